/*
 * Reads a branding XML document through SAX callbacks and turns it into a color table, a table of
 * themes with their styles, a splash-screen logo URL and two force flags, then writes all of them
 * to the persistence service. startElement sets context flags (branding, ThemeConfig,
 * ColorSettings, Theme, S) and builds theme and style objects from attributes. characters buffers
 * text only while a listed tag is open, and endElement turns that text into pending values and
 * adds finished colors, styles and themes to their tables. Color names, theme names and most style
 * color references get a BRANDING prefix. endDocument compares each value with the persisted one,
 * stores it, fires brandingChanged for some kinds of change and saves; startDocument must run
 * first because it creates the color table.
 */
package com.dalverix.sap.shared.options.xmlhandler;

import com.dalverix.sap.shared.materials.MaterialFactory;
import com.dalverix.sap.shared.materials.themes.SapColor;
import com.dalverix.sap.shared.materials.themes.SapStyle;
import com.dalverix.sap.shared.materials.themes.SapTheme;
import com.dalverix.sap.shared.services.PersistenceService;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class XMLBrandingHandler extends DefaultHandler {

	// data to save from this xml
	private Hashtable colors;
	/**
	 * Themes keyed by their prefixed name; created when a Themes element inside ThemeConfig opens,
	 * otherwise left null, and endDocument stores it as it is.
	 */
	private Hashtable brandingThemes;
	/**
	 * Taken from the splashScreenBrandingLogo attribute of the branding element.
	 */
	private String brandingLogoURL;
	/**
	 * Prefixed value of the defaultTheme attribute; endDocument replaces it with firstThemeName
	 * when it is empty and forceColor is set.
	 */
	private String defaultThemeName;
	/**
	 * Prefixed name of the first Theme element that has a name attribute.
	 */
	private String firstThemeName;
	/**
	 * Set only when the forceColors attribute is exactly "true", so "TRUE" gives false;
	 * forceSplashScreen below follows the same rule.
	 */
	private boolean forceColor;
	private boolean forceSplashScreen;

	// parsing help data
	private boolean themeConfig;
	/**
	 * True inside branding; ColorSettings and Theme are only recognised while it is set.
	 */
	private boolean branding;
	/**
	 * CS, CN, CD and CV end tags are only processed while this is true.
	 */
	private boolean colorSettings;
	private boolean themes;
	/**
	 * Guards S elements so a style is only built inside a Theme.
	 */
	private boolean theme;
	/**
	 * Guards the BC to LTC end tags so their text is only taken inside an S element.
	 */
	private boolean themestyle;
	/**
	 * Values of the current CS element, cleared when each CS starts; colorValue is parsed as
	 * hexadecimal.
	 */
	private String colorName;
	private String colorDescription;
	private int colorValue;
	private SapStyle sapStyle;
	private SapTheme sapTheme;
	/**
	 * Reset for each Theme and given to each S in document order as 0, 1, 2 and so on.
	 */
	private int sortOrder;
	/**
	 * Text of the innermost listed element: a new buffer at each listed start tag and null after
	 * each listed end tag, so text after a nested listed element closes is not collected.
	 */
	private StringBuffer sb;
	/**
	 * Local names matched against the name parameter; only these tags open or discard the text
	 * buffer.
	 */
	private Vector usedTags;

	/**
	 * Receives log output and the brandingChanged notice.
	 */
	private XMLBrandingHandlerCallback callback;
	/**
	 * Supplies the persisted values for change detection and stores the new ones.
	 */
	private PersistenceService persistenceService;
	private MaterialFactory materialFactory;

	/**
	 * Raw lowercased values from the BC to LTC children of the current S, reset when each S starts
	 * and applied when it ends.
	 */
	private String styleBackgroundColor;
	private String styleTextColor;
	private String styleBackgroundColorGradient;
	private String styleFontStyle;
	private String styleFocusColor;
	/**
	 * Stays null when BW is missing or not a number, and is passed on as null in that case.
	 */
	private Integer styleBorderWidth;
	private String styleBorderColor;
	private String styleLabelTextColor;

	/**
	 * Registers the tag names that get a text buffer; text inside any other tag is appended to the
	 * enclosing listed tag's buffer.
	 */
	public XMLBrandingHandler(XMLBrandingHandlerCallback callback, MaterialFactory materialFactory, PersistenceService persistenceService) {
		this.callback = callback;
		this.materialFactory = materialFactory;
		this.persistenceService = persistenceService;

		usedTags = new Vector();
		this.usedTags.addElement("branding");
		this.usedTags.addElement("ThemeConfig");
		this.usedTags.addElement("ColorSettings");
		this.usedTags.addElement("CS");
		this.usedTags.addElement("CN");
		this.usedTags.addElement("CD");
		this.usedTags.addElement("CV");
		this.usedTags.addElement("Themes");
		this.usedTags.addElement("Theme");
		this.usedTags.addElement("S");
		this.usedTags.addElement("BC");
		this.usedTags.addElement("TC");
		this.usedTags.addElement("BCG");
		this.usedTags.addElement("FS");
		this.usedTags.addElement("FC");
		this.usedTags.addElement("BW");
		this.usedTags.addElement("BOC");
		this.usedTags.addElement("LTC");
	}

	/**
	 * Empfang der Notification des Start des Dokuments
	 */

	public void startDocument() {
		// Resets the per-document state so one handler can parse several documents; colors gets a
		// fresh empty table, while brandingThemes stays null until a Themes element appears.
		try {
			callback.logInfo("new branding XML found. starting parsing");

			branding = false;
			themeConfig = false;
			themes = false;
			theme = false;
			themestyle = false;
			forceColor = false;
			forceSplashScreen = false;
			brandingLogoURL = null;
			firstThemeName = null;
			defaultThemeName = null;
			brandingThemes = null;
			colors = new Hashtable();
			colorName = "";
			colorDescription = "";
			colorValue = 0;
		} catch (RuntimeException runExc) {
			callback.logError("Exception in startDocument while parsing branding XML", runExc);
			// Logged and rethrown so the parser stops with the original exception; every callback
			// method here does the same.
			throw runExc;
		}
	}

	/**
	 * Empfang der Notification des Start eines Elementes
	 */

	public void startElement(String uri, String name, String qName, Attributes atts) {
		try {
			// An unlisted tag leaves sb alone, so its text goes into the buffer of the enclosing
			// listed element.
			if (usedTags.contains(name)) {
				sb = new StringBuffer();

				if ("branding".equals(name)) {
					branding = true;
					// Attributes are matched by local name; unknown ones are ignored.
					for (int i = 0; i < atts.getLength(); i++) {
						String localName = atts.getLocalName(i);
						if ("splashScreenBrandingLogo".equals(localName)) {
							brandingLogoURL = atts.getValue(i);
							callback.logDebug("parsed branding splash screen logo url");
						} else if ("forceSplashScreen".equals(localName)) {
							forceSplashScreen = "true".equals(atts.getValue(i));
							callback.logDebug("parsed splash screen force status");
						}
					}
				}

				else if ("ThemeConfig".equals(name))
					themeConfig = true;
				else if ("ColorSettings".equals(name) && branding)
					colorSettings = true;
				else if ("CS".equals(name)) {
					// Name and description start as null, so a CS with no CN element produces the
					// color name "BRANDINGnull" through string concatenation.
					colorName = null;
					colorDescription = null;
					colorValue = 0;
				}

				else if ("Themes".equals(name) && themeConfig) {
					// A second Themes element replaces the table, dropping the themes collected
					// under the first.
					themes = true;
					brandingThemes = new Hashtable();
					for (int i = 0; i < atts.getLength(); i++) {
						String localName = atts.getLocalName(i);
						if ("forceColors".equals(localName)) {
							forceColor = "true".equals(atts.getValue(i));
							callback.logDebug("parsed force colors status");
						} else if ("defaultTheme".equals(localName)) {
							// Trimmed and prefixed, e.g. " blue " becomes "BRANDINGblue", matching
							// how theme names are stored.
							defaultThemeName = "BRANDING" + atts.getValue(i).trim();
							callback.logDebug("parsed default theme name");
						}
					}

				} else if ("Theme".equals(name) && branding) {

					// A Theme is accepted anywhere inside branding, and its style sort order
					// restarts at 0.
					theme = true;
					sortOrder = 0;
					sapTheme = materialFactory.createSapTheme();

					for (int i = 0; i < atts.getLength(); i++) {
						String localName = atts.getLocalName(i);

						if ("name".equals(localName)) {
							// The trimmed, prefixed name is both the theme's name and its key in
							// brandingThemes.
							sapTheme.setName("BRANDING" + atts.getValue(i).trim());
							if (firstThemeName == null)
								firstThemeName = "BRANDING" + atts.getValue(i).trim();
						} else if ("description".equals(localName))
							sapTheme.setDescription(atts.getValue(i));
						else if ("splashScreenCustomerLogo".equals(localName)) {
							sapTheme.setSplashScreenLogoURL(atts.getValue(i));
							callback.logDebug("parsed branding splash screen customer logo url");
						} else if ("backgroundCustomerLogo".equals(localName)) {
							sapTheme.setBackgroundLogoURL(atts.getValue(i));
							callback.logDebug("parsed branding background customer logo url");
						} else if ("smartphoneBackgroundCustomerLogo".equals(localName)) {
							sapTheme.setSmartphoneBackgroundLogoURL(atts.getValue(i));
							callback.logDebug("parsed branding smartphone background customer logo url");
						} else if ("tabletBackgroundCustomerLogo".equals(localName)) {
							sapTheme.setTabletBackgroundLogoURL(atts.getValue(i));
							callback.logDebug("parsed branding tablet background customer logo url");
						} else if ("transparency".equals(localName)) {
							try {
								// Parsed as a decimal integer; an invalid value is logged and
								// setTransparency is skipped.
								int transparency = Integer.parseInt(atts.getValue(i).trim());
								sapTheme.setTransparency(transparency);
								callback.logDebug("parsed branding global transparency value");
							} catch (NumberFormatException nfe) {
								callback.logError("error parsing branding global transparency value", nfe);
							}
						} else if ("IconSet".equals(localName)) {
							sapTheme.setIconSet(atts.getValue(i));
						}
					}

					sapTheme.setLevel(1);
				} else if ("S".equals(name) && theme) {
					themestyle = true;
					sapStyle = materialFactory.createSapStyle();
					for (int i = 0; i < atts.getLength(); i++) {
						String localName = atts.getLocalName(i);
						if ("name".equals(localName))
							sapStyle.setName(atts.getValue(i).toLowerCase().trim());
						else if ("description".equals(localName))
							sapStyle.setDescription(atts.getValue(i));
					}
					sapStyle.setThemeLevel(1);
					sapStyle.setSortOrder(sortOrder++);
					// Cleared so values from the previous style do not carry over into this one.
					styleBackgroundColor = null;
					styleTextColor = null;
					styleBackgroundColorGradient = null;
					styleFontStyle = null;
					styleFocusColor = null;
					styleBorderWidth = null;
					styleBorderColor = null;
					styleLabelTextColor = null;
				}
			}
		} catch (RuntimeException runExc) {
			callback.logError("Exception in startElement while parsing branding XML: " + name, runExc);
			throw runExc;
		}
	}

	public void characters(char[] chars, int begin, int end) {
		// Text outside any listed tag is dropped because sb is null there; one element's text may
		// arrive in several calls, so it is collected until the end tag.
		if (sb != null)
			sb.append(chars, begin, end);
	}

	/**
	 * Empfang der Notification des Ende eines Elementes
	 */

	public void endElement(String uri, String name, String qName) {
		try {
			// The else-if chain handles at most one branch per end tag.
			if ("branding".equals(name))
				branding = false;

			else if ("ThemeConfig".equals(name)) {
				themeConfig = false;
				callback.logDebug("parsed theme config");
			} else if ("Themes".equals(name) && themes)
				themes = false;

			else if ("Theme".equals(name) && theme) {
				theme = false;
				// A later theme with the same name replaces the earlier entry; a theme with no
				// name is left out with a warning.
				if (sapTheme.getName() != null)
					brandingThemes.put(sapTheme.getName(), sapTheme);
				else
					callback.logWarn("error parsing theme, name is missing");
			} else if ("S".equals(name) && themestyle) {
				// Color values that were never given leave the style's own value untouched, while
				// font style and border width are set even when null.
				themestyle = false;
				if (styleBackgroundColor != null)
					sapStyle.setBackgroundColor("BRANDING" + styleBackgroundColor);
				if (styleTextColor != null)
					sapStyle.setTextColor("BRANDING" + styleTextColor);
				// For titlebar or boxtitlebar a gradient equal to the background becomes the
				// NO_AUTO_GRADIENT marker; otherwise an explicit gradient is prefixed, and with
				// none the background is reused, e.g. a button with BC "red" gets the gradient
				// "BRANDINGred".
				if (("titlebar".equalsIgnoreCase(sapStyle.getName()) || "boxtitlebar".equalsIgnoreCase(sapStyle.getName()))
						&& styleBackgroundColorGradient != null && styleBackgroundColorGradient.equalsIgnoreCase(styleBackgroundColor))
					sapStyle.setBackgroundColorGradient("com.dalverix.sap.shared.materials.themes.NO_AUTO_GRADIENT");
				else if (styleBackgroundColorGradient != null)
					sapStyle.setBackgroundColorGradient("BRANDING" + styleBackgroundColorGradient);
				else if (styleBackgroundColorGradient == null && styleBackgroundColor != null)
					sapStyle.setBackgroundColorGradient("BRANDING" + styleBackgroundColor);
				sapStyle.setFontStyle(styleFontStyle);
				if (styleFocusColor != null)
					sapStyle.setFocusColor("BRANDING" + styleFocusColor);
				sapStyle.setBorderWidth(styleBorderWidth);
				if (styleBorderColor != null)
					sapStyle.setBorderColor("BRANDING" + styleBorderColor);
				if (styleLabelTextColor != null)
					sapStyle.setLabelTextColor("BRANDING" + styleLabelTextColor);

				// A style with no name is left out with a warning; otherwise it joins the theme
				// currently being built.
				if (sapStyle.getName() != null)
					sapTheme.addStyle(sapStyle);
				else
					callback.logWarn("error parsing branding style, name is missing");

			} else if ("BC".equals(name) && themestyle) {
				// Lowercased and trimmed so it matches color names; blank text keeps the earlier
				// value.
				String bc = sb.toString().toLowerCase().trim();
				if (!"".equals(bc))
					styleBackgroundColor = bc;
			} else if ("TC".equals(name) && themestyle) {
				String tc = sb.toString().toLowerCase().trim();
				if (!"".equals(tc))
					styleTextColor = tc;
			} else if ("BCG".equals(name) && themestyle) {
				String bcg = sb.toString().toLowerCase().trim();
				if (!"".equals(bcg))
					styleBackgroundColorGradient = bcg;
			} else if ("FS".equals(name) && themestyle) {
				String fs = sb.toString().toLowerCase().trim();
				if (!"".equals(fs))
					styleFontStyle = fs;
			} else if ("FC".equals(name) && themestyle) {
				String fc = sb.toString().toLowerCase().trim();
				if (!"".equals(fc))
					styleFocusColor = fc;
			} else if ("BW".equals(name) && themestyle) {
				// Not lowercased and parsed as decimal; an invalid width is logged and the width
				// stays null.
				String bw = sb.toString().trim();
				if (!"".equals(bw)) {
					try {
						styleBorderWidth = new Integer(Integer.parseInt(bw));
					} catch (NumberFormatException nfe) {
						StringBuffer errorMsg = new StringBuffer("error parsing border width \"");
						errorMsg.append(sb.toString().trim());
						errorMsg.append("\" for style");
						callback.logError(errorMsg.toString(), nfe);
					}
				}
			} else if ("BOC".equals(name) && themestyle) {
				String boc = sb.toString().toLowerCase().trim();
				if (!"".equals(boc))
					styleBorderColor = boc;
			} else if ("LTC".equals(name) && themestyle) {
				String ltc = sb.toString().toLowerCase().trim();
				if (!"".equals(ltc))
					styleLabelTextColor = ltc;
			}

			else if ("ColorSettings".equals(name)) {
				colorSettings = false;
				callback.logDebug("parsed branding color settings");
			} else if ("CS".equals(name) && colorSettings) {
				// Keyed by the prefixed name, so a later CS with the same CN replaces the earlier
				// color.
				SapColor sapColor = materialFactory.createSapColor();
				sapColor.setName("BRANDING" + colorName);
				sapColor.setDescription(colorDescription);
				sapColor.setValue(colorValue);
				colors.put(sapColor.getName(), sapColor);
			} else if ("CN".equals(name) && colorSettings) {
				// Lowercased like the style references, so CN "Red" and BC "RED" both resolve to
				// "BRANDINGred".
				colorName = sb.toString().toLowerCase().trim();
			} else if ("CD".equals(name) && colorSettings) {
				colorDescription = sb.toString().trim();
			} else if ("CV".equals(name) && colorSettings) {

				try {
					// Hexadecimal, so "FF8000" gives 16744448; a leading "#" fails, is logged, and
					// the value keeps the 0 set at the CS start.
					colorValue = Integer.parseInt(sb.toString().trim(), 16);
				} catch (NumberFormatException nfe) {
					StringBuffer errorMsg = new StringBuffer("error parsing branding color value \"");
					errorMsg.append(sb.toString().trim());
					errorMsg.append("\" for color name \"");
					errorMsg.append(colorName);
					errorMsg.append("\" with description \"");
					errorMsg.append(colorDescription);
					errorMsg.append("\"");
					callback.logError(errorMsg.toString(), nfe);
				}
			}

			// Discarding the buffer keeps text that follows from being collected until the next
			// listed start tag.
			if (usedTags.contains(name)) {
				sb = null;
			}
		} catch (RuntimeException runExc) {
			callback.logError("Exception in endElement while parsing branding XML: " + name, runExc);
			throw runExc;
		}
	}

	/**
	 * Empfang der Notifikation des Endes des XML Dokuments
	 */

	public void endDocument() {
		boolean colorsChanged = false, colorForceChanged = false;

		try {
			// Each setting follows one pattern: compare with the persisted value to note a change,
			// then store the new value either way.
			boolean defaultThemeNameChanged = false, themesChanged = false, brandingLogoURLChanged = false, forceSplashScreenChanged = false;

			// update force colors
			if (persistenceService.isForceBrandingColors() != forceColor) {
				colorForceChanged = true;
				callback.logDebug("branding colors force status changed to " + forceColor);
			}
			persistenceService.setForceBrandingColors(forceColor);

			// update default theme name
			if ((defaultThemeName == null || "".equals(defaultThemeName)) && forceColor)
				defaultThemeName = firstThemeName; // fall back to the first
													// parsed theme
			String persistedDefaultThemeName = persistenceService.getBrandingDefaultThemeName();
			// Null-aware comparison: both null counts as unchanged, one side null as changed.
			if ((defaultThemeName == null && persistedDefaultThemeName != null)
					|| (defaultThemeName != null && (!defaultThemeName.equals(persistedDefaultThemeName)))) {
				defaultThemeNameChanged = true;
				callback.logDebug("default branding theme name changed to " + defaultThemeName);
			}
			persistenceService.setBrandingDefaultThemeName(defaultThemeName);

			// find out whether the colors have changed...
			Hashtable oldColors = persistenceService.getBrandingColors();
			// With no persisted table this always counts as a change, since colors is a fresh
			// table after startDocument.
			if (oldColors == null && colors != null)
				colorsChanged = true;
			else if (oldColors != null) {
				// A new color that is missing or differs from the old table marks a change, and
				// matched old entries are removed so any left over show deleted colors.
				for (Enumeration newColors = colors.elements(); newColors.hasMoreElements();) {
					SapColor newColor = (SapColor) newColors.nextElement();
					SapColor oldColor = (SapColor) oldColors.get(newColor.getName());
					if ((oldColor == null && newColor != null) || (oldColor != null && !oldColor.equals(newColor)))
						colorsChanged = true;
					if (oldColor != null)
						oldColors.remove(oldColor.getName()); // to check
																// afterwards
																// whether new
																// colors are
																// just a
																// superset of
																// old color
																// table
				}
				if (oldColors.size() > 0)
					colorsChanged = true; // if there are old colors not found
											// as well in the new table, the
											// colors have changed
			}
			// ...and update colors
			if (colorsChanged)
				callback.logDebug("branding colors changed");
			persistenceService.setBrandingColors(colors);

			// find out whether the themes have changed
			Hashtable oldThemes = persistenceService.getBrandingThemes();
			// brandingThemes is null when no Themes element appeared; then any persisted themes
			// left over mark a change, and two null tables count as unchanged.
			if (oldThemes == null && brandingThemes != null)
				themesChanged = true;
			else if (oldThemes != null) {
				if (brandingThemes != null) {
					for (Enumeration newThemes = brandingThemes.elements(); newThemes.hasMoreElements();) {
						SapTheme newTheme = (SapTheme) newThemes.nextElement();
						SapTheme oldTheme = (SapTheme) oldThemes.get(newTheme.getName());
						if ((oldTheme == null && newTheme != null) || (oldTheme != null && !oldTheme.equals(newTheme)))
							themesChanged = true;
						if (oldTheme != null)
							oldThemes.remove(oldTheme.getName());
					}
				}
				if (oldThemes.size() > 0)
					themesChanged = true; // if there are old themes not found
											// as well in the new table, the
											// themes have changed
			}
			// ...and update themes
			if (themesChanged || defaultThemeNameChanged)
				callback.logDebug("branding themes changed");
			persistenceService.setBrandingThemes(brandingThemes);

			// update logo url
			String persistedBrandingLogoURL = persistenceService.getCarrierBrandingLogoURL();
			persistenceService.setCarrierBrandingLogoURL(brandingLogoURL);
			if ((brandingLogoURL == null && persistedBrandingLogoURL != null)
					|| (brandingLogoURL != null && (!brandingLogoURL.equals(persistedBrandingLogoURL)))) {
				brandingLogoURLChanged = true;
				callback.logDebug("splash screen branding logo url changed");
			}

			// update splashscreen force
			if (persistenceService.isForceSplashScreen() != forceSplashScreen) {
				forceSplashScreenChanged = true;
				callback.logDebug("splash screen force status changed to " + forceSplashScreen);
			}
			persistenceService.setForceSplashScreen(forceSplashScreen);

			// notify about a branding change
			if (colorsChanged || colorForceChanged || brandingLogoURLChanged || forceSplashScreenChanged)
				callback.brandingChanged();

			// The brandingChanged call above covers colors, color forcing, logo URL and splash
			// forcing only; theme and default-theme changes are logged but do not trigger it.
			callback.logInfo("parsing of branding XML done.");

			// Both saves run after every setter above, so they include all values from this
			// document.
			persistenceService.saveBrandingThemeOptions();

			persistenceService.saveBrandingOptions();
		} catch (RuntimeException runExc) {
			callback.logError("Exception in endDocument while parsing branding XML", runExc);
			throw runExc;
		}
	}
}
