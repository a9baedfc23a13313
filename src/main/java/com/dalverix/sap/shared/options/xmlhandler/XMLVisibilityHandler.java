/*
 * Applies visibility settings from an XML document to the persisted visibility options through SAX
 * callbacks. When VisibilityOptions opens, the current options table and a table translating
 * setting texts to Integer codes are fetched from the persistence service. Each visibilitySetting
 * builds a PropertyKey from its titleKey and key texts, then its value text is translated and
 * stored under that key. Closing VisibilityOptions writes the table back and saves it, and each
 * stored value that differs from the previous one is reported through configChanged.
 */
package com.dalverix.sap.shared.options.xmlhandler;

import com.dalverix.sap.shared.materials.MaterialFactory;
import com.dalverix.sap.shared.options.erp.PropertyKey;
import com.dalverix.sap.shared.services.PersistenceService;

import java.util.Hashtable;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class XMLVisibilityHandler extends DefaultHandler{
    private XMLConfigHandlerCallback callback;

	private MaterialFactory materialFactory;
	private PersistenceService persistenceService;
	
    private Hashtable optionsTable;
    private Hashtable visibilitySettingValues;
    private PropertyKey propertyKey;
    /**
     * Cleared when the titleKey or key text has no translation, so the rest of that setting is
     * skipped.
     */
    private boolean propertyKeyIsValid;

    /**
     * Only these tags start and clear the text buffer; text outside them is not collected.
     */
    private Vector usedTags;
    private StringBuffer sb;

	public XMLVisibilityHandler(XMLConfigHandlerCallback callback, MaterialFactory materialFactory, PersistenceService persistenceService) {
		this.callback = callback;
		this.materialFactory = materialFactory;
		this.persistenceService = persistenceService;

		usedTags = new Vector();
        usedTags.addElement("VisibilityOptions");
        usedTags.addElement("visibilitySetting");

        usedTags.addElement("titleKey");
        usedTags.addElement("key");
        usedTags.addElement("value");
    }

    public void startDocument(){
        callback.logInfo("started parsing of visibility configuration");
    }

    public void startElement(String uri, String name, String qName, Attributes atts){
        if(usedTags.contains(name)){
            sb = new StringBuffer();

            if("VisibilityOptions".equals(name)){
                // Both tables are only fetched here, so titleKey, key and value must appear inside
                // VisibilityOptions.
                optionsTable = persistenceService.getVisibilityOptionsTable();
                visibilitySettingValues = persistenceService.getVisibilitySettingValues();
            }
            else if("visibilitySetting".equals(name)){
                // Starts an empty key for each setting and marks it valid until a lookup fails.
                propertyKey = materialFactory.createPropertyKey(null, null);
                propertyKeyIsValid = true;
            }
        }
    }

    public void characters(char[] chars, int begin, int end){
        if(sb != null)
            sb.append(chars, begin, end);
    }

    public void endElement(String uri, String name, String qName){
        // Writing and saving happen once, when the root element closes, after all settings were
        // applied to the table.
        if("VisibilityOptions".equals(name)){
            persistenceService.setVisibilityOptionsTable(optionsTable);
            persistenceService.saveVisibilityOptions();

            callback.logDebug("visibility options updated.");
        }
        else if("titleKey".equals(name)){
            // Element text is looked up as-is, without trimming, so it must match a table entry
            // exactly.
            Object obj = visibilitySettingValues.get(sb.toString());
            if(obj != null)
                propertyKey.setTitleKey((Integer)obj);
            else{
                propertyKeyIsValid = false;
                callback.logWarn("error parsing visibility setting: invalid title key " + sb.toString());
            }
        }
        else if("key".equals(name)){
            if(propertyKeyIsValid){
                Object obj = visibilitySettingValues.get(sb.toString());
                if(obj != null)
                    propertyKey.setKey((Integer)obj);
                else{
                    propertyKeyIsValid = false;
                    callback.logWarn("error parsing visibility setting: invalid key " + sb.toString());
                }
            }
        }
        else if("value".equals(name)){
            if(propertyKeyIsValid){
                Object obj = visibilitySettingValues.get(sb.toString());
                if(obj != null){
                    // A missing previous value also counts as a change, since obj is non-null and
                    // equals(null) is false.
                    Object prevValue = optionsTable.get(propertyKey);
                    optionsTable.put(propertyKey, (Integer)obj);

                    if(!obj.equals(prevValue)){
                        callback.configChanged();
                        callback.logDebug("visibility setting: value changed to " + sb.toString());
                    }
                }
                else{
                    // An unknown value only logs a warning; the table entry for this key stays as
                    // it was.
                    callback.logWarn("error parsing visibility setting: invalid value " + sb.toString());
                }
            }
        }

        if(usedTags.contains(name))
            sb = null;
    }

    public void endDocument(){
        callback.logInfo("parsing of visibility config done.");
    }
}
