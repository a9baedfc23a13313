/*
 * SAX content handler that pulls a customer ID out of an XML document and reports it to a
 * callback. Text is buffered only between the start and end of a tracked element, matched by local
 * name. When the CustomerID element ends, its trimmed text is kept, and endDocument hands it on
 * only if it is not empty.
 */
package com.dalverix.android.sap.license.xmlhandler;

import com.dalverix.sap.shared.options.xmlhandler.XMLConfigHandlerCallback;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class XMLCheckConfigHandler extends DefaultHandler {
	
	private XMLConfigHandlerCallback callback;
	private StringBuffer sb;
	private Attributes atts;
	private String customerID;
	private Vector usedTags;	

	public XMLCheckConfigHandler(XMLConfigHandlerCallback callback) {
		super();
		this.callback = callback;
		usedTags = new Vector();
		usedTags.addElement("CustomerID");
	}
	
	public void startDocument() {
		// Reset at the start of each parse so a value from an earlier document handled by the same
		// instance is not reported again.
		customerID = "";
	}
	
	public void startElement(	String namespaceURI,
							    String  localName,
							    String  qName , 
							    Attributes atts) {
		
		if (usedTags.contains(localName)) {
			sb = new StringBuffer();
			this.atts = atts;
		}
	}
	
	public void characters(char buf[],
		        			int offset,
		        			int len) {
		
		// sb is non-null only inside a tracked element, so text outside it is dropped.
		if (sb != null) {
			sb.append(buf, offset, len);
		}
	}
	
	public void endElement(String namespaceURI,
            				String  localName,
            				String  qName ) {
		
		if ("CustomerID".equals(localName)) {
			customerID = sb.toString().trim();
			callback.logDebug("parsed customer ID");
		}

		if (usedTags.contains(localName)) {
			sb = null;
			atts = null;
		} 
	}

	public void endDocument () {
		if (customerID != null && !"".equals(customerID)) {
			callback.customerIdSetInXML(customerID);
		}
	}

}
