/*
 * Turns a summary template, an XHTML string holding custom mfs_* tags, into XHTML filled from the
 * current page's inputs, boxes, images and signatures. The public methods fit into a chain: parse
 * the string into a DOM, optionally read signature placeholders and icon URLs from it, rewrite it
 * in place with evaluateXHTMLDocument, then serialize it back to a string; buildXHTML wraps a body
 * fragment in a full page. Evaluation first drops conditional blocks whose conditions fail and
 * unwraps the rest, then swaps the remaining placeholder tags for plain text, line breaks or img
 * elements with base64 data URIs. Every method is static and the only shared state is the log tag.
 */
package com.dalverix.android.sap.util;

import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.Spinner;

import com.dalverix.android.sap.R;
import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.materials.SummarySignature;
import com.dalverix.android.sap.materials.dataservices.DataServicePageData;
import com.dalverix.android.sap.services.PersistenceService;
import com.dalverix.android.sap.ui.meta.BoxDisplay;
import com.dalverix.android.sap.ui.meta.DataServiceInputLayout;
import com.dalverix.android.sap.ui.meta.DateInputView;
import com.dalverix.android.sap.ui.meta.GPSInputView;
import com.dalverix.android.sap.ui.meta.PhotoInputView;
import com.dalverix.sap.shared.materials.dataservices.DataServiceImage;
import com.dalverix.sap.shared.materials.dataservices.inputs.ChoiceOption;
import com.dalverix.sap.shared.materials.dataservices.inputs.Input;
import com.dalverix.sap.shared.materials.dataservices.inputs.PhotoInput;
import com.dalverix.sap.shared.materials.dataservices.inputs.SummaryInput;
import com.dalverix.sap.shared.materials.dataservices.inputs.TextInput;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Holds only static helpers; all DOM edits happen in place on the Document the caller passes in.
 */
public final class SummaryInputUtils {

	private static final String LOG_TAG = "SummaryInputUtils";

	/**
	 * Private so the helper class cannot be instantiated.
	 */
	private SummaryInputUtils() {
	}

	/**
	 * Parses a whole XHTML string into a DOM; the markup must be well-formed XML, otherwise the
	 * parser throws SAXException.
	 */
	public static Document loadDocumentFromXHTMLString(String xhtml) throws ParserConfigurationException, SAXException,
			IOException {
		final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Namespace awareness makes element names resolve by local name and namespace, which
		// matters for templates with an xmlns on the html root.
		factory.setNamespaceAware(true);
		// Each setFeature call can throw on parsers that do not know the feature; the catch lets
		// parsing go on with the parser's defaults.
		try {
			// do not resolve external entities
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			// features not supported by this parser
		}
		final DocumentBuilder builder = factory.newDocumentBuilder();
		// The StringReader feeds the in-memory string directly, so no file or URL is opened to
		// read the document itself.
		final Document doc = builder.parse(new InputSource(new StringReader(xhtml)));
		return doc;
	}

	/**
	 * Serializes the DOM with an identity transformer and no output properties set, so the result
	 * uses the transformer's default formatting.
	 */
	public static String transformDocumentToXHTMLString(Document doc) throws TransformerException {
		final DOMSource domSource = new DOMSource(doc);
		final StringWriter writer = new StringWriter();
		final StreamResult result = new StreamResult(writer);
		final TransformerFactory tf = TransformerFactory.newInstance();
		final Transformer transformer = tf.newTransformer();
		transformer.transform(domSource, result);
		return writer.toString();
	}

	/**
	 * Collects one SummarySignature per mfs_signature element anywhere under the root, in document
	 * order, so callers know which signatures the summary expects.
	 */
	public static List<SummarySignature> parseSignatures(Document doc, String summaryInputName) {
		List<SummarySignature> signatures = new ArrayList<SummarySignature>();
		NodeList signatureElements = doc.getDocumentElement().getElementsByTagName("mfs_signature");
		for (int i = 0; i < signatureElements.getLength(); i++) {
			if (signatureElements.item(i).getNodeType() == Node.ELEMENT_NODE) {
				Element signatureElement = (Element) signatureElements.item(i);
				SummarySignature signature = new SummarySignature();
				// The internal id is the summary input name plus the signature's position, e.g.
				// input "sum" with three signatures gives "sum0", "sum1", "sum2";
				// evaluateXHTMLElements rebuilds the same ids to match signatures to tags.
				signature.setInternalId(summaryInputName + signatures.size());
				// getAttribute returns an empty string, not null, when the attribute is absent, so
				// ids and descriptions can be empty.
				signature.setExternalId(signatureElement.getAttribute("id"));
				signature.setDescription(signatureElement.getAttribute("description"));
				signatures.add(signature);
			}
		}
		return signatures;
	}

	/**
	 * Returns the distinct icon URLs for every mfs_image tag, in document order, that the given
	 * icon set resolves, e.g. to know which images to fetch before evaluation.
	 */
	public static List<String> parseIconURLs(Document doc, Hashtable<String, DataServiceImage> imageData, String iconSet) {
		List<String> iconURLs = new ArrayList<String>();
		NodeList imageElements = doc.getDocumentElement().getElementsByTagName("mfs_image");
		for (int i = 0; i < imageElements.getLength(); i++) {
			if (imageElements.item(i).getNodeType() == Node.ELEMENT_NODE) {
				String imageName = ((Element) imageElements.item(i)).getAttribute("imagename");
				// Tags without an imagename, or whose name has no entry in imageData, are skipped
				// rather than failing the whole list.
				if (!TextUtils.isEmpty(imageName) && imageData.containsKey(imageName)) {
					DataServiceImage image = imageData.get(imageName);
					String url = image.getURL(iconSet);
					// The contains check removes duplicates: two tags naming the same image, or
					// two images sharing one URL, add the URL once.
					if (!TextUtils.isEmpty(url) && !iconURLs.contains(url)) {
						iconURLs.add(url);
					}
				}
			}
		}
		return iconURLs;
	}

	/**
	 * Rewrites the parsed template in place: removes all mfs_page_if blocks, then resolves every
	 * other mfs_* tag against the page data.
	 */
	public static void evaluateXHTMLDocument(Document doc, String summaryInputName, DataServicePageData pageData, PersistenceService persistenceService) {
		// The flag is a constant false, so the element pass below always runs, and always without
		// the pagename/pageid checks.
		final boolean activeBoxHasTransaction = false;
		final NodeList pageIfElements = doc.getElementsByTagName("mfs_page_if");
		// getElementsByTagName returns a live list that shrinks as elements are removed; walking
		// from the end keeps the indices still to visit valid.
		for (int i = pageIfElements.getLength() - 1; i >= 0; i--) {
			if (pageIfElements.item(i).getNodeType() == Node.ELEMENT_NODE) {
				final Element pageElement = (Element) pageIfElements.item(i);
				final String pagePageName = pageElement.getAttribute("pagename");
				if (TextUtils.isEmpty(pagePageName)) {
					Logger.w(LOG_TAG, "discovered mfs_page_if tag without pagename - removing from xml");
					// Removing the element also removes everything nested in it, including other
					// mfs_* tags.
					pageElement.getParentNode().removeChild(pageElement);
				} else {
					final String pagePageId = pageElement.getAttribute("pageid");
					if (TextUtils.isEmpty(pagePageId)) {
						Logger.w(LOG_TAG, "discovered mfs_page_if tag without pageid - removing from xml");
						pageElement.getParentNode().removeChild(pageElement);
					} else {
						// All three branches remove the element; only the logged warning differs.
						pageElement.getParentNode().removeChild(pageElement);
					}
				}
			}
		}
		if (!activeBoxHasTransaction) {
			evaluateXHTMLElements(doc.getDocumentElement(), summaryInputName, pageData, persistenceService, false);
		}
	}

	/**
	 * Resolves the tags under rootElement in a fixed order: mfs_input_if, mfs_box_if,
	 * mfs_box_title, mfs_input_label, mfs_input_value, mfs_image, mfs_signature. Conditionals go
	 * first so placeholders inside a failed condition are deleted with it and never looked up, and
	 * the box_if test for remaining label or value tags still sees them because they are replaced
	 * only afterwards.
	 */
	private static void evaluateXHTMLElements(Element rootElement, String summaryInputName, DataServicePageData pageData, PersistenceService persistenceService,
			boolean useTransactionHandling) {
		NodeList inputIfElements = rootElement.getElementsByTagName("mfs_input_if");
		// Backward iteration over the live list, as in evaluateXHTMLDocument; nested conditionals
		// are handled inner first because document order puts the outer one earlier.
		for (int i = inputIfElements.getLength() - 1; i >= 0; i--) {
			if (inputIfElements.item(i).getNodeType() == Node.ELEMENT_NODE) {
				Element element = ((Element) inputIfElements.item(i));
				String boxName = element.getAttribute("boxname");
				if (TextUtils.isEmpty(boxName)) {
					// no boxname set => delete node
					Logger.w(LOG_TAG, "discovered mfs_input_if tag without boxname - removing from xml");
					element.getParentNode().removeChild(element);
				} else {
					String inputName = element.getAttribute("inputname");
					if (TextUtils.isEmpty(inputName)) {
						// no inputname set => delete node
						Logger.w(LOG_TAG, "discovered mfs_input_if tag without inputname - removing from xml");
						element.getParentNode().removeChild(element);
					} else {
						// Inputs are looked up by the composed key "box:input", e.g. boxname
						// "addr" and inputname "city" give "addr:city".
						Input input = pageData.inputname2input(boxName + ":" + inputName);
						if (input == null) {
							// there is no input with the name
							Logger.w(LOG_TAG, "discovered mfs_input_if tag with unknown input - removing from xml, " + inputName);
							element.getParentNode().removeChild(element);
						} else {
							View inputView = pageData.inputname2inputView(boxName + ":" + inputName);
							if (inputView == null) {
								// there is no input view associated
								Logger.w(LOG_TAG, "discovered mfs_input_if tag without input view - removing from xml, " + inputName);
								element.getParentNode().removeChild(element);
							} else {
								// With transaction handling, a tag also needs non-empty pagename
								// and pageid attributes; continue skips the rest once the element
								// is gone.
								if (useTransactionHandling) {
									String pageName = element.getAttribute("pagename");
									if (TextUtils.isEmpty(pageName)) {
										// there is no pagename set => delete node
										Logger.w(LOG_TAG, "discovered mfs_input_if tag without pagename - removing from xml, " + inputName);
										element.getParentNode().removeChild(element);
										continue;
									} else {
										String pageId = element.getAttribute("pageid");
										if (TextUtils.isEmpty(pageId)) {
											// there is no pageid set => delete node
											Logger.w(LOG_TAG, "discovered mfs_input_if tag without pageid - removing from xml " + inputName);
											element.getParentNode().removeChild(element);
											continue;
										}
									}
								}
								// ifVisibility defaults to "visible"; only the exact values
								// "always" and "notvisible" change it, anything else keeps the
								// default.
								String ifVisibility = "visible";
								String elementIfVisibility = element.getAttribute("ifVisibility");
								if ("always".equals(elementIfVisibility)) {
									ifVisibility = "always";
								}
								if ("notvisible".equals(elementIfVisibility)) {
									ifVisibility = "notvisible";
								}
								// ifValue defaults to "always" and may be set to "notempty" or
								// "empty".
								String ifValue = "always";
								String elementIfValue = element.getAttribute("ifValue");
								if ("notempty".equals(elementIfValue)) {
									ifValue = "notempty";
								}
								if ("empty".equals(elementIfValue)) {
									ifValue = "empty";
								}
								// A "visibility" attribute of "notempty" or "empty" overrides
								// ifValue, e.g. ifValue="empty" with visibility="notempty" ends as
								// "notempty".
								String elementVisibility = element.getAttribute("visibility");
								if ("notempty".equals(elementVisibility)) {
									ifValue = "notempty";
								}
								if ("empty".equals(elementVisibility)) {
									ifValue = "empty";
								}
								// Both states are read at evaluation time from the live views and
								// page data, so the result reflects what the user has entered so
								// far.
								boolean isValueSet = DataServiceUtils.isInputValueSet(inputView, pageData);
								boolean isVisible = DataServiceUtils.isInputVisible(input, pageData);
								// The block is kept when the visibility rule holds and the value
								// rule holds. Example: defaults "visible"/"always" keep it only
								// when the input is visible; "always"/"empty" keep it when the
								// input has no value regardless of visibility;
								// "notvisible"/"notempty" need a hidden input that still has a
								// value.
								if (("always".equals(ifVisibility) && (("always".equals(ifValue))
										|| ("notempty".equals(ifValue) && isValueSet) || ("empty".equals(ifValue) && !isValueSet)))
										|| ("visible".equals(ifVisibility) && isVisible
												&& (("always".equals(ifValue)) || ("notempty".equals(ifValue) && isValueSet) || ("empty".equals(ifValue) && !isValueSet)))
										|| ("notvisible".equals(ifVisibility) && !isVisible
												&& (("always".equals(ifValue)) || ("notempty".equals(ifValue) && isValueSet) || ("empty".equals(ifValue) && !isValueSet)))) {
									// Keeping a block means unwrapping it: its children stay in
									// place and the mfs_input_if tag itself disappears.
									replaceNodeWithChildNodes(element);
								} else {
									element.getParentNode().removeChild(element);
								}
							}
						}
					}
				}
			}
		}

		// Box conditionals test the box display and its input layout rather than a single input.
		NodeList boxIfElements = rootElement.getElementsByTagName("mfs_box_if");
		for (int i = boxIfElements.getLength() - 1; i >= 0; i--) {
			if (boxIfElements.item(i).getNodeType() == Node.ELEMENT_NODE) {
				Element element = ((Element) boxIfElements.item(i));
				String boxName = element.getAttribute("boxname");
				if (TextUtils.isEmpty(boxName)) {
					// no boxname set => delete node
					Logger.w(LOG_TAG, "discovered mfs_box_if tag without boxname - removing from xml");
					element.getParentNode().removeChild(element);
				} else {
					BoxDisplay boxDisplay = pageData.boxname2boxdisplay(boxName);
					if (boxDisplay == null) {
						// there is no box with boxname
						Logger.w(LOG_TAG, "discovered mfs_box_if tag with unknown box - removing from xml, " + boxName);
						element.getParentNode().removeChild(element);
					} else {
						DataServiceInputLayout boxInputLayout = pageData.boxname2inputlayout(boxName);
						if (boxInputLayout == null) {
							// there is no box input layout for box with boxname
							Logger.w(LOG_TAG, "discovered mfs_box_if tag without box input layout - removing from xml, " + boxName);
							element.getParentNode().removeChild(element);
						} else {
							if (useTransactionHandling) {
								String pageName = element.getAttribute("pagename");
								if (TextUtils.isEmpty(pageName)) {
									// no pagename set => delete node
									Logger.w(LOG_TAG, "discovered mfs_box_if tag without pagename - removing from xml, " + boxName);
									element.getParentNode().removeChild(element);
									continue;
								} else {
									String pageId = element.getAttribute("pageid");
									if (TextUtils.isEmpty(pageId)) {
										// no pageid set => delete node
										Logger.w(LOG_TAG, "discovered mfs_box_if tag without pageid - removing from xml, " + boxName);
										element.getParentNode().removeChild(element);
										continue;
									}
								}
							}
							// A box counts as visible only when its view is exactly VISIBLE;
							// INVISIBLE and GONE both count as hidden.
							boolean isVisible = boxDisplay.getVisibility() == View.VISIBLE;
							// The visibility attribute defaults to "always"; "notempty" and
							// "empty" are the only other recognised values.
							String visibility = "always";
							String elementVisibility = element.getAttribute("visibility");
							if ("notempty".equals(elementVisibility)) {
								visibility = "notempty";
							}
							if ("empty".equals(elementVisibility)) {
								visibility = "empty";
							}
							// Whether any input in the box has a value, as reported by the box's
							// input layout.
							boolean isValueSetForBox = boxInputLayout.isValueSetForBox();
							// A hidden box always drops its block. For a visible box, "always"
							// unwraps it; "notempty" and "empty" are treated alike: the block is
							// unwrapped when the box has values, or when it still contains
							// mfs_input_label or mfs_input_value tags, and removed otherwise.
							// Example: visible box, visibility="empty", no values, block holding
							// only static text gives removal.
							if (!isVisible || "visible".equals(visibility)) {
								// box is not visible => delete
								element.getParentNode().removeChild(element);
							} else if (!("notempty".equals(visibility) || "empty".equals(visibility))) {
								// current element is visible and we don't have
								// to check for values => clear out and keep children
								replaceNodeWithChildNodes(element);
							} else {
								// we have to do an additional value-check for this node
								if (isValueSetForBox) {
									// we have values => add children
									replaceNodeWithChildNodes(element);
								} else {
									// we don't have values => check children
									if ((element.getElementsByTagName("mfs_input_label").getLength() > 0)
											|| (element.getElementsByTagName("mfs_input_value").getLength() > 0)) {
										// replace with children (which is basically just
										// removing the if tags)
										replaceNodeWithChildNodes(element);
									} else {
										// no children with labels or values => delete
										element.getParentNode().removeChild(element);
									}
								}
							}
						}
					}
				}
			}
		}

		// box_title elements
		NodeList boxTitleElements = rootElement.getElementsByTagName("mfs_box_title");
		// Each title tag is swapped for a text node with the box's current title; a tag naming an
		// unknown box is removed.
		for (int i = boxTitleElements.getLength() - 1; i >= 0; i--) {
			if (boxTitleElements.item(i).getNodeType() == Node.ELEMENT_NODE) {
				Element element = ((Element) boxTitleElements.item(i));
				String boxName = element.getAttribute("boxname");
				if (TextUtils.isEmpty(boxName)) {
					// no boxname set => delete node
					Logger.w(LOG_TAG, "discovered mfs_box_title tag without boxname - removing from xml");
					element.getParentNode().removeChild(element);
				} else {
					BoxDisplay boxDisplay = pageData.boxname2boxdisplay(boxName);
					if (boxDisplay == null) {
						Logger.w(LOG_TAG, "discovered mfs_box_title tag with unknown box - removing from xml, " + boxName);
						element.getParentNode().removeChild(element);
					} else {
						if (useTransactionHandling) {
							String pageName = element.getAttribute("pagename");
							if (TextUtils.isEmpty(pageName)) {
								// there is no pagename set => delete node
								Logger.w(LOG_TAG, "discovered mfs_box_title tag without pagename - removing from xml, " + boxName);
								element.getParentNode().removeChild(element);
								continue;
							} else {
								String pageId = element.getAttribute("pageid");
								if (TextUtils.isEmpty(pageId)) {
									// no pageid set => delete node
									Logger.w(LOG_TAG, "discovered mfs_box_title tag without pageid - removing from xml, " + boxName);
									element.getParentNode().removeChild(element);
									continue;
								}
							}
						}
						// createTextNode stores the title as text, so markup characters in it are
						// escaped on serialization rather than parsed as tags.
						element.getParentNode().replaceChild(rootElement.getOwnerDocument().createTextNode(boxDisplay.getTitle()), element);
					}
				}
			}
		}
		// input_label elements
		NodeList inputLabelElements = rootElement.getElementsByTagName("mfs_input_label");
		// Label tags become the input's label text; tags missing names, naming an unknown input,
		// or whose input has no label are removed.
		for (int i = inputLabelElements.getLength() - 1; i >= 0; i--) {
			if (inputLabelElements.item(i).getNodeType() == Node.ELEMENT_NODE) {
				Element element = ((Element) inputLabelElements.item(i));
				String boxName = element.getAttribute("boxname");
				if (TextUtils.isEmpty(boxName)) {
					// no boxname set => delete node
					Logger.w(LOG_TAG, "discovered mfs_input_label tag without boxname - removing from xml");
					element.getParentNode().removeChild(element);
				} else {
					String inputName = element.getAttribute("inputname");
					if (TextUtils.isEmpty(inputName)) {
						// no inputname set => delete node
						Logger.w(LOG_TAG, "discovered mfs_input_label tag without inputname - removing from xml");
						element.getParentNode().removeChild(element);
					} else if (TextUtils.isEmpty(boxName) || TextUtils.isEmpty(inputName)) {
						// empty values set => delete node
						Logger.w(LOG_TAG, "discovered mfs_input_label tag without inputname - removing from xml");
						element.getParentNode().removeChild(element);
					} else {
						if (useTransactionHandling) {
							String pageName = element.getAttribute("pagename");
							if (TextUtils.isEmpty(pageName)) {
								// there is no pagename set => delete node
								Logger.w(LOG_TAG, "discovered mfs_input_label tag without pagename - removing from xml, " + inputName);
								element.getParentNode().removeChild(element);
								continue;
							} else {
								String pageId = element.getAttribute("pageid");
								if (TextUtils.isEmpty(pageId)) {
									// there is no pageid set => delete node
									Logger.w(LOG_TAG, "discovered mfs_input_label tag without pageid - removing from xml, " + inputName);
									element.getParentNode().removeChild(element);
									continue;
								}
							}
						}
						// Unlike the value pass, labels need only the Input definition, not its
						// view.
						Input input = pageData.inputname2input(boxName + ":" + inputName);
						if (input == null) {
							// there is no input with the name
							Logger.w(LOG_TAG, "discovered mfs_input_label tag with unknown input - removing from xml, " + inputName);
							element.getParentNode().removeChild(element);
						} else {
							if (TextUtils.isEmpty(input.getLabel())) {
								// there is no label set
								Logger.w(LOG_TAG, "discovered mfs_input_label tag without input label - removing from xml, " + inputName);
								element.getParentNode().removeChild(element);
							} else {
								// Replacing keeps the label at the exact position of the tag
								// within its parent.
								element.getParentNode().replaceChild(rootElement.getOwnerDocument().createTextNode(input.getLabel()), element);
							}
						}
					}
				}
			}
		}
		// input_value elements
		NodeList inputValueElements = rootElement.getElementsByTagName("mfs_input_value");
		// Value tags become the current value of the referenced input, shaped by input type: text
		// with line breaks, photos as images, others as plain text.
		for (int i = inputValueElements.getLength() - 1; i >= 0; i--) {
			if (inputValueElements.item(i).getNodeType() == Node.ELEMENT_NODE) {
				Element element = ((Element) inputValueElements.item(i));
				String boxName = element.getAttribute("boxname");
				if (TextUtils.isEmpty(boxName)) {
					// no boxname set => delete node
					Logger.w(LOG_TAG, "discovered mfs_input_value tag without boxname - removing from xml");
					element.getParentNode().removeChild(element);
				} else {
					String inputName = element.getAttribute("inputname");
					if (TextUtils.isEmpty(inputName)) {
						// no inputname set => delete node
						Logger.w(LOG_TAG, "discovered mfs_input_value tag without inputname - removing from xml");
						element.getParentNode().removeChild(element);
					} else {
						if (useTransactionHandling) {
							String pageName = element.getAttribute("pagename");
							if (TextUtils.isEmpty(pageName)) {
								// there is no pagename set => delete node
								Logger.w(LOG_TAG, "discovered mfs_input_value tag without pagename - removing from xml, " + inputName);
								element.getParentNode().removeChild(element);
								continue;
							} else {
								String pageId = element.getAttribute("pageid");
								if (TextUtils.isEmpty(pageId)) {
									// there is no pageid set => delete node
									Logger.w(LOG_TAG, "discovered mfs_input_value tag without pageid - removing from xml, " + inputName);
									element.getParentNode().removeChild(element);
									continue;
								}
							}
						}
						// Both names were already checked as non-empty above, so this branch only
						// removes elements for inputs that then fail a lookup below.
						if (TextUtils.isEmpty(boxName) || TextUtils.isEmpty(inputName)) {
							// empty values set => delete node
							Logger.w(LOG_TAG, "discovered mfs_input_value tag without inputname - removing from xml");
							element.getParentNode().removeChild(element);
						} else {
							Input input = pageData.inputname2input(boxName + ":" + inputName);
							if (input == null) {
								// there is no input with the name
								Logger.w(LOG_TAG, "discovered mfs_input_value tag with unknown input - removing from xml, " + inputName);
								element.getParentNode().removeChild(element);
							} else {
								View inputView = pageData.inputname2inputView(boxName + ":" + inputName);
								if (inputView == null) {
									// there is no input view associated
									Logger.w(LOG_TAG, "discovered mfs_input_value tag without input view - removing from xml, " + inputName);
									element.getParentNode().removeChild(element);
								} else {
									// The value string is derived from the view type, see
									// getInputValueDescription; an empty result removes the tag,
									// so unset inputs leave no trace.
									String value = getInputValueDescription(inputView, pageData);
									if (TextUtils.isEmpty(value)) {
										// there is no value set
										Logger.w(LOG_TAG, "discovered mfs_input_value tag without input value - removing from xml, " + inputName);
										element.getParentNode().removeChild(element);
									} else {
										// A summary input referenced from a summary is removed
										// rather than expanded, so one summary never embeds
										// another.
										if (input instanceof SummaryInput) {
											// not allowed to add summary to summary
											Logger.w(LOG_TAG, "discovered mfs_input_value tag referencing summary input which can not be added to another summary - removing from xml, " + inputName);
											element.getParentNode().removeChild(element);
										} else if (input instanceof TextInput) {
											// generate a sequence of text nodes
											// separated by <br/> for each line break
											// if there are no line breaks just append simple text to output node
											if ((value != null) && (value.contains("\n"))) {
												// Splits on each newline, e.g. "a\nb" becomes text
												// "a", a br element, text "b", all inserted before
												// the tag in that order.
												String[] lines = value.split("\\n");
												for (int line = 0; line < lines.length; line++) {
													// add new line if this is not the first line
													if (line > 0) {
														// A br goes before every line except the first, so n
														// lines get n-1 breaks.
														Element lineBreak = rootElement.getOwnerDocument().createElement("br");
														element.getParentNode().insertBefore(lineBreak, element);
													}
													// replace with text node
													Text textElement = rootElement.getOwnerDocument().createTextNode(lines[line]);
													element.getParentNode().insertBefore(textElement, element);
												}
												// remove original value
												element.getParentNode().removeChild(element);
											} else {
												// replace with just a text node
												element.getParentNode().replaceChild(rootElement.getOwnerDocument().createTextNode(value), element);
											}
										} else if (input instanceof PhotoInput) {
											// replace with image
											Element imageElement = rootElement.getOwnerDocument().createElement("img");
											// 100% width
											imageElement.setAttribute("style", "width:100%;");
											// The photo's own format picks the MIME type: "PNG" in
											// any case gives image/png, every other format
											// image/jpeg; the value is the base64 photo data.
											if ("PNG".equalsIgnoreCase(((PhotoInput) input).getPhotoFormat())) {
												imageElement.setAttribute("src", "data:image/png;base64," + value);
											} else {
												imageElement.setAttribute("src", "data:image/jpeg;base64," + value);
											}
											// The generated img scales to the full container width
											// via its inline style.
											element.getParentNode().replaceChild(imageElement, element);
										} else {
											// Remaining input types, such as dates, choices,
											// booleans and GPS locations, are written as plain
											// text.
											element.getParentNode().replaceChild(rootElement.getOwnerDocument().createTextNode(value), element);
										}
									}
								}
							}
						}
					}
				}
			}
		}
		// image elements
		NodeList imageElements = rootElement.getElementsByTagName("mfs_image");
		// Image tags become inline img elements whose bytes come from the image cache; when a step
		// fails the tag is replaced with the image name as text, so the name stays visible in
		// place of the picture.
		for (int i = imageElements.getLength() - 1; i >= 0; i--) {
			if (imageElements.item(i).getNodeType() == Node.ELEMENT_NODE) {
				Element element = ((Element) imageElements.item(i));
				String imageName = element.getAttribute("imagename");
				if (TextUtils.isEmpty(imageName)) {
					// no imagename set => delete node
					Logger.w(LOG_TAG, "discovered mfs_image tag without imagename - removing from xml");
					element.getParentNode().removeChild(element);
				} else {
					Hashtable<String, DataServiceImage> imageData = pageData.getImageData();
					if (!imageData.containsKey(imageName)) {
						// there is no image info set with the name
						Logger.w(LOG_TAG, "discovered mfs_image tag without image info - removing from xml, " + imageName);
						element.getParentNode().replaceChild(rootElement.getOwnerDocument().createTextNode(imageName), element);
					} else {
						DataServiceImage image = imageData.get(imageName);
						// The active theme's icon set picks which URL of the image is used,
						// matching how parseIconURLs resolves URLs.
						String iconSet = persistenceService.getActiveTheme().getIconSet();
						if ((image == null) || (image.getURLs() == null) || (image.getURL(iconSet) == null)) {
							// there is no url set
							Logger.w(LOG_TAG, "discovered mfs_image tag without image URL - removing from xml, " + imageName);
							element.getParentNode().replaceChild(rootElement.getOwnerDocument().createTextNode(imageName), element);
						} else {
							// Only cached bytes are used; nothing is downloaded here, so an image
							// not yet in the cache shows its name instead.
							byte[] imageBytes = persistenceService.getImageFromCache(image.getURL(iconSet));
							if (imageBytes == null || imageBytes.length == 0) {
								Logger.w(LOG_TAG, "discovered mfs_image tag without image data - removing from xml, " + imageName);
								element.getParentNode().replaceChild(rootElement.getOwnerDocument().createTextNode(imageName), element);
							} else {
								// encode with base64 and show
								String base64 = IOUtils.bytesToBase64(imageBytes);
								Element imageElement = rootElement.getOwnerDocument().createElement("img");
								// The data URI always declares image/png, whatever the cached
								// bytes' format.
								imageElement.setAttribute("src", "data:image/png;base64," + base64);
								element.getParentNode().replaceChild(imageElement, element);
							}
						}
					}
				}
			}
		}
		// signature elements
		NodeList signatureElements = rootElement.getElementsByTagName("mfs_signature");
		// Signatures stored for this summary input, whose internal ids were built by
		// parseSignatures.
		List<SummarySignature> signatures = pageData.inputname2Signatures(summaryInputName);
		for (int i = signatureElements.getLength() - 1; i >= 0; i--) {
			if (signatureElements.item(i).getNodeType() == Node.ELEMENT_NODE) {
				Element element = ((Element) signatureElements.item(i));
				// The id is the summary name plus the tag's index, e.g. the third mfs_signature
				// under "sum" gives "sum2"; this matches parseSignatures because both count the
				// same tags in document order.
				String internalId = summaryInputName + i;
				for (int j = 0; j < signatures.size(); j++) {
					SummarySignature signature = signatures.get(j);
					// Only a signature that has been captured replaces its tag; tags without one
					// stay in the output unchanged.
					if (internalId.equals(signature.getInternalId())
							&& signature.getSignatureImage() != null) {
						try {
							byte[] signatureImage = signature.getSignatureImage();
							String base64 = IOUtils.bytesToBase64(signatureImage);
							Element imageElement = rootElement.getOwnerDocument().createElement("img");
							// 100% width
							imageElement.setAttribute("style", "width:100%;");
							if ("png".equalsIgnoreCase(signature.getFormat())) {
								imageElement.setAttribute("src", "data:image/png;base64," + base64);
							} else {
								imageElement.setAttribute("src", "data:image/jpeg;base64," + base64);
							}
							// A failure here is logged and that tag is left in place so the other
							// signatures still render.
							element.getParentNode().replaceChild(imageElement, element);
						} catch (Exception e) {
							// log and go on
							Logger.e(LOG_TAG, "error replacing signature tag with signature image", e);
						}
						// Ids are unique per tag, so the search stops at the first match.
						break;
					}
				}
			}
		}
	}

	/**
	 * Unwraps a node: its children move, in their original order, to its position, and the node
	 * itself is removed. The node must have a parent.
	 */
	private static void replaceNodeWithChildNodes(Node node) {
		// Taking the first child each time and inserting it before the node keeps the children in
		// their original order.
		while (node.hasChildNodes()) {
			Node childNode = node.getFirstChild();
			childNode.getParentNode().removeChild(childNode);
			node.getParentNode().insertBefore(childNode, node);
		}
		// The node is empty at this point, so only the wrapper tag is removed.
		node.getParentNode().removeChild(node);
	}

	/**
	 * Wraps a style sheet and a body fragment into a complete page; the body is inserted verbatim
	 * inside a div with id "content".
	 */
	public static String buildXHTML(String htmlStyle, String htmlBody) {
		final StringBuffer sb = new StringBuffer();
		sb.append("<html>");
		sb.append("<head>");
		// The viewport meta tag fixes the scale at 1.0 and disables user zoom in a web view.
		sb.append("<meta name='viewport' content='initial-scale=1.0,minimum-scale=1.0,user-scalable=no' />");
		// A null or empty style omits the style element entirely instead of emitting an empty one.
		if (!TextUtils.isEmpty(htmlStyle)) {
			sb.append("<style type=\"text/css\">");
			sb.append(htmlStyle);
			sb.append("</style>");
		}
		sb.append("</head>");
		sb.append("<body>");
		sb.append("<div id=\"content\">");
		// htmlBody is appended unescaped, so it must already be valid markup, for example the
		// string produced by transformDocumentToXHTMLString.
		sb.append(htmlBody);
		sb.append("</div>");
		sb.append("</body>");
		sb.append("</html>");
		return sb.toString();
	}

	/**
	 * Evaluates the value set for a given input.
	 * <p>
	 * The evaluation of an input value depends on the type of the input.
	 * <h2>Date</h2> The date is returned as a string.
	 * <h2>Text</h2> The text input is returned as a string.
	 * <h2>Numeric</h2> The numeric input is returned as a string.
	 * <h2>Choices</h2> The selected option of the combo box is returned.
	 * <h2>Boolean</h2> A checked boolean input is returned as "Yes", an
	 * unchecked one as "No" in the current language.
	 * <h2>GPS</h2> If a GPS location is present, it is returned.
	 * <h2>Photo</h2> The photo is returned as a base64 string.
	 * </p>
	 * 
	 * @param inputView the view of the input
	 * @param pageData the data of the current page
	 */
	private static String getInputValueDescription(View inputView, DataServicePageData pageData) {
		// Spinner items are cast to ChoiceOption, so a spinner passed here must be backed by
		// ChoiceOption items; without a selection the method falls through to the empty string.
		if (inputView instanceof Spinner) {
			// combo box => return selected object
			int position = ((Spinner) inputView).getSelectedItemPosition();
			if (position != Spinner.INVALID_POSITION) {
				ChoiceOption choice = (ChoiceOption) ((Spinner) inputView).getItemAtPosition(position);
				return choice.getValue();
			}
		} else if (inputView instanceof DateInputView) {
			// Date views return their displayed text as is, without reformatting.
			return ((DateInputView)inputView).getText().toString();
		} else if (inputView instanceof TextInputLayout) {
			// For a text layout the value comes from its inner EditText; a layout without one
			// yields an empty string.
			EditText view = ((TextInputLayout) inputView).getEditText();
			if (view != null) {
				return view.getText().toString();
			} else {
				return "";
			}
		} else if (inputView instanceof CheckedTextView) {
			// Yes and No come from string resources, so the wording follows the device language.
			if (((CheckedTextView) inputView).isChecked()) {
				return inputView.getResources().getString(R.string.yes);
			} else {
				return inputView.getResources().getString(R.string.no);
			}
		} else if (inputView instanceof PhotoInputView) {
			PhotoInputView photoInputView = (PhotoInputView) inputView;
			// The photo data is returned as base64 text, which the value pass embeds in an img
			// data URI.
			return photoInputView.getBase64(false);
		} else if (inputView instanceof GPSInputView) {
			String location = ((GPSInputView) inputView).getLocation();
			return location != null ? location : "";
		} else if (inputView instanceof Button) {
			// Buttons report a value only while pressed; the fixed marker string lets
			// isInputValueSet-style checks see a non-empty value.
			boolean clicked = ((Button) inputView).isPressed();
			return clicked ? "ButtonClickedTrue" : ""; 
		} 
		// Any other view type, and a spinner without a selection, yields an empty string, which
		// the value pass treats as no value.
		return "";
	}	

}
