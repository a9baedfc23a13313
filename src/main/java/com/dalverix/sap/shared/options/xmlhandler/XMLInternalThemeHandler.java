/*
 * Reads an internal theme XML document through SAX callbacks and stores the result in the
 * persistence service. Color definitions inside ColorSettings become SapColor objects keyed by a
 * prefixed lowercase name. Each Theme inside ThemeConfig becomes a SapTheme holding one SapStyle
 * per S element, and the style's color references carry the same prefix so they match the color
 * keys. Boolean fields track which enclosing element is open, and text is gathered into a buffer
 * between a recognized start tag and its end tag. At endDocument the parsed colors, themes,
 * default theme name and force-colors flag are compared with the persisted ones for logging, then
 * written back and saved.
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

public class XMLInternalThemeHandler extends DefaultHandler {
	private XMLInternalThemeHandlerCallback callback;

	private MaterialFactory materialFactory;
	private PersistenceService persistenceService;

	/**
	 * Open-element flags: themeConfig gates Themes and Theme, theme gates S, and themestyle gates
	 * the style child tags; colorSettings gates CN, CD, CV and CS at their end tags.
	 */
	private boolean themeConfig;
	private boolean themes;
	private boolean theme;
	private boolean colorSettings;
	private boolean themestyle;
	private boolean forceColor;
	/**
	 * Local names for which a text buffer is started and later dropped; elements outside this list
	 * neither reset nor clear the buffer.
	 */
	private Vector usedTags;

	/**
	 * Parsed themes keyed by theme name; a new table is created each time a Themes element opens
	 * inside ThemeConfig.
	 */
	private Hashtable internalThemes;
	/**
	 * Parsed colors keyed by "INTERNAL" plus the lowercase color name, created fresh in
	 * startDocument.
	 */
	private Hashtable colors;

	private SapTheme sapTheme;
	private SapStyle sapStyle;

	private String colorName;
	private String colorDescription;
	private int colorValue;
	private String defaultThemeName;
	/**
	 * Name of the first Theme that has a name attribute; endDocument uses it as the default when
	 * forceColors is set and no defaultTheme is given.
	 */
	private String firstThemeName;

	/**
	 * Position given to the next style of the current theme; it is reset to 0 per Theme and
	 * incremented per S, so styles get 0, 1, 2 in document order.
	 */
	private int sortOrder;

	/**
	 * Per-style values collected from the S child elements, reset to null at each S start and
	 * turned into SapStyle settings at the S end tag.
	 */
	private String styleBackgroundColor;
	private String styleTextColor;
	private String styleBackgroundColorGradient;
	private String styleFontStyle;
	private String styleFocusColor;
	private Integer styleBorderWidth;
	private String styleBorderColor;
	private String styleLabelTextColor;

	/**
	 * Text collected for the current recognized element; null between elements so stray text is
	 * ignored.
	 */
	private StringBuffer sb;

	public XMLInternalThemeHandler(
			XMLInternalThemeHandlerCallback callback,
			MaterialFactory materialFactory,
			PersistenceService persistenceService) {
		this.callback = callback;
		this.materialFactory = materialFactory;
		this.persistenceService = persistenceService;

		this.usedTags = new Vector();
		usedTags.addElement("ThemeConfig");
		usedTags.addElement("ColorSettings");
		usedTags.addElement("CS");
		usedTags.addElement("CN");
		usedTags.addElement("CD");
		usedTags.addElement("CV");
		usedTags.addElement("Themes");
		usedTags.addElement("Theme");
		usedTags.addElement("S");
		usedTags.addElement("BC");
		usedTags.addElement("TC");
		usedTags.addElement("BCG");
		usedTags.addElement("FS");
		usedTags.addElement("FC");
		usedTags.addElement("BW");
		usedTags.addElement("BOC");
		usedTags.addElement("LTC");
	}

	public void startDocument() {
		  // Resets the parse flags and the color table so each document starts from an empty color
		  // set; colorSettings, the theme table and the first theme name are not reset here.
		  try {
			callback.logInfo("loading internal XML. starting parsing");
			themeConfig = false;
			themes = false;
			theme = false;
			themestyle = false;
			forceColor = false;

			colors = new Hashtable();

			colorName = "";
			colorDescription = "";
			colorValue = 0;
		  } catch(RuntimeException e) {
		     callback.logError("Exception in startDocument while parsing branding XML", e);
		     throw e;
		  }
	}

	public void startElement(String uri, String name, String qName,
			Attributes atts) {
		try{
		// Matching uses the local-name argument; any recognized tag starts a fresh buffer, which
		// also discards text gathered for an enclosing element.
		if (this.usedTags.contains(name)) {
			this.sb = new StringBuffer();
			if ("ThemeConfig".equals(name)) {
				this.themeConfig = true;
			} else if ("ColorSettings".equals(name)) {
				this.colorSettings = true;
			} else if ("CS".equals(name)) {
				// Clears the previous color's fields so values from one CS cannot carry into the
				// next; a CS without CV keeps value 0.
				this.colorName = null;
				this.colorDescription = null;
				this.colorValue = 0;
			} else if ("Themes".equals(name) && this.themeConfig) {
				this.themes = true;
				this.internalThemes = new Hashtable();

				for (int i = 0; i < atts.getLength(); i++) {
					String localName = atts.getLocalName(i);

					if ("forceColors".equals(localName)) {
						// Only the exact string "true" enables forced colors; any other value or a
						// missing attribute leaves it false.
						this.forceColor = "true".equals(atts.getValue(i));
						this.callback.logDebug("parsed internal force colors status");
					} else if ("defaultTheme".equals(localName)) {
						defaultThemeName = atts.getValue(i).trim();
						this.callback.logDebug("parsed internal default theme name");
					}
				}
			} else if ("Theme".equals(name) && this.themeConfig) {
				this.theme = true;
				this.sortOrder = 0;
				this.sapTheme = this.materialFactory.createSapTheme();

				for (int i = 0; i < atts.getLength(); i++) {
					String localName = atts.getLocalName(i);

					if ("name".equals(localName)) {
						this.sapTheme.setName(atts.getValue(i).trim());
						// Only the first named theme is remembered, since the field is set only
						// while it is null.
						if(firstThemeName==null){
							this.firstThemeName = atts.getValue(i).trim();
						}
					} else if ("description".equals(localName))
						this.sapTheme.setDescription(atts.getValue(i));
					else if( "splashScreenCustomerLogo".equals(localName) ){
						sapTheme.setSplashScreenLogoURL(atts.getValue(i));
						this.callback.logDebug("parsed internal splash screen customer logo url");
					}else if( "backgroundCustomerLogo".equals(localName) ){
						sapTheme.setBackgroundLogoURL(atts.getValue(i));
						this.callback.logDebug("parsed internal background customer logo url");
					}else if ("smartphoneBackgroundCustomerLogo".equals(localName)) {
						this.sapTheme.setSmartphoneBackgroundLogoURL(atts.getValue(i));
						this.callback.logDebug("parsed internal smartphone background customer logo url");
					} else if ("tabletBackgroundCustomerLogo".equals(localName)) {
						this.sapTheme.setTabletBackgroundLogoURL(atts.getValue(i));
						this.callback.logDebug("parsed internal tablet background customer logo url");
					} else if ("transparency".equals(localName)) {
						// A non-numeric transparency is logged and skipped; the theme is still
						// built with its other attributes.
						try{
							int transparency =
							    Integer.parseInt(atts.getValue(i).trim());
							sapTheme.setTransparency(transparency);
							this.callback.logDebug("parsed internal global transparency value");
						} catch(NumberFormatException  e){
                            this.callback.logError("error parsing internal global transparency value", e);
						}
					} else if ("IconSet".equals(localName)) {
						this.sapTheme.setIconSet(atts.getValue(i));
					} else if ("AndroidTheme".equals(localName)) {
						this.sapTheme.setAndroidTheme(atts.getValue(i));
					}
				}
				this.sapTheme.setLevel(0);
			} else if ("S".equals(name) && this.theme) {
				this.themestyle = true;
				this.sapStyle = this.materialFactory.createSapStyle();

				for (int i = 0; i < atts.getLength(); i++) {
					String localName = atts.getLocalName(i);

					if ("name".equals(localName))
						this.sapStyle.setName(atts.getValue(i).toLowerCase().trim());
					else if ("description".equals(localName))
						this.sapStyle.setDescription(atts.getValue(i));
				}
				this.sapStyle.setThemeLevel(0);
				this.sapStyle.setSortOrder(this.sortOrder);
				this.sortOrder += 1;
				this.styleBackgroundColor = null;
				this.styleTextColor = null;
				this.styleBackgroundColorGradient = null;
				this.styleFontStyle = null;
				this.styleFocusColor = null;
				this.styleBorderWidth = null;
				this.styleBorderColor = null;
				this.styleLabelTextColor = null;
			}
		}
		} catch(RuntimeException e) {
		     callback.logError("Exception in startElement while parsing internal theme XML: " + name, e);
		     throw e;
		  }
	}

	/**
	 * SAX delivers text in chunks; the third argument is used as a count of characters starting at
	 * begin, and chunks are appended until the element ends.
	 */
	public void characters(char[] chars, int begin, int end) {
		if(sb != null){
			sb.append(chars, begin, end);
		}
	}

	public void endElement(String uri, String name, String qName) {
		try {
			// End tags are matched against the same open-element flags, so a child tag outside its
			// parent is ignored.
			if ("ThemeConfig".equals(name)) {
				this.themeConfig = false;
				this.callback.logDebug("parsed internal theme config");
			} else if ("Themes".equals(name) && this.themes) {
				this.themes = false;
			} else if ("Theme".equals(name) && this.theme) {
				this.theme = false;
				// Themes without a name are dropped with a warning; a repeated name replaces the
				// earlier theme in the table.
				if (sapTheme.getName() != null)
					this.internalThemes.put(sapTheme.getName(), sapTheme);
				else
					this.callback.logWarn("error parsing internal theme, name is missing");
			} else if ("S".equals(name) && this.themestyle) {
				this.themestyle = false;
				// Color references get the "INTERNAL" prefix so they match the color-table keys,
				// e.g. BC text "Red" becomes "red" and then "INTERNALred", the key of a CS whose
				// CN is red.
				if (this.styleBackgroundColor != null)
					this.sapStyle.setBackgroundColor("INTERNAL"
							+ this.styleBackgroundColor);
				if (this.styleTextColor != null)
					this.sapStyle.setTextColor("INTERNAL" + this.styleTextColor);
				// title bars whose gradient equals the background get no automatic gradient
				if ((!"titlebar".equalsIgnoreCase(this.sapStyle.getName())
						&& !"boxtitlebar".equalsIgnoreCase(this.sapStyle
								.getName()))
						|| this.styleBackgroundColorGradient == null
						|| !this.styleBackgroundColorGradient
								.equalsIgnoreCase(this.styleBackgroundColor)) {
					// Without an explicit BCG the gradient falls back to the background, e.g. BC
					// blue alone gives gradient INTERNALblue; with neither set, no gradient is
					// assigned.
					if (this.styleBackgroundColorGradient != null)
						this.sapStyle
								.setBackgroundColorGradient("INTERNAL"
										+ this.styleBackgroundColorGradient);
					else if (this.styleBackgroundColorGradient == null
							&& this.styleBackgroundColor != null)
						this.sapStyle.setBackgroundColorGradient("INTERNAL"
								+ this.styleBackgroundColor);
				} else
					this.sapStyle
							.setBackgroundColorGradient("com.dalverix.sap.shared.materials.themes.NO_AUTO_GRADIENT");
				// Font style and border width are set even when null, unlike the color fields,
				// which are only set when present.
				this.sapStyle.setFontStyle(this.styleFontStyle);
				if (this.styleFocusColor != null)
					this.sapStyle.setFocusColor("INTERNAL"
							+ this.styleFocusColor);
				this.sapStyle.setBorderWidth(this.styleBorderWidth);
				if (this.styleBorderColor != null)
					this.sapStyle.setBorderColor("INTERNAL"
							+ this.styleBorderColor);
				if (this.styleLabelTextColor != null)
					this.sapStyle.setLabelTextColor("INTERNAL"
							+ this.styleLabelTextColor);
				// The style is attached to the theme open at this point; an unnamed style is
				// dropped with a warning.
				if (this.sapStyle.getName() != null)
					this.sapTheme.addStyle(this.sapStyle);
				else
					this.callback.logWarn("error parsing internal style, name is missing");
			} else if ("BC".equals(name) && this.themestyle) {
				// Each style child stores its trimmed, lowercased text only when non-empty, so an
				// empty element leaves the value set earlier in this style, or null.
				String bc = this.sb.toString().toLowerCase().trim();
				if (!"".equals(bc))
					this.styleBackgroundColor = bc;
			} else if ("TC".equals(name) && this.themestyle) {
				String tc = this.sb.toString().toLowerCase().trim();
				if (!"".equals(tc))
					this.styleTextColor = tc;
			} else if ("BCG".equals(name) && this.themestyle) {
				String bcg = this.sb.toString().toLowerCase().trim();
				if (!"".equals(bcg))
					this.styleBackgroundColorGradient = bcg;
			} else if ("FS".equals(name) && this.themestyle) {
				String fs = this.sb.toString().toLowerCase().trim();
				if (!"".equals(fs))
					this.styleFontStyle = fs;
			} else if ("FC".equals(name) && this.themestyle) {
				String fc = this.sb.toString().toLowerCase().trim();
				if (!"".equals(fc))
					this.styleFocusColor = fc;
			} else if ("BW".equals(name) && this.themestyle) {
				// Border width is parsed as a decimal integer without lowercasing; on failure the
				// error is logged and the earlier value, null unless set before in this style, is
				// kept.
				String bw = this.sb.toString().trim();
				if (!"".equals(bw)) {
					try {
						this.styleBorderWidth = new Integer(Integer
								.parseInt(bw));
					} catch (NumberFormatException nfe) {
                        StringBuffer errorMsg = new StringBuffer("error parsing border width \"");
                        errorMsg.append(this.sb.toString().trim());
                        errorMsg.append("\" for style");
						this.callback.logError(errorMsg.toString(), nfe);
					}
				}
			} else if ("BOC".equals(name) && this.themestyle) {
				String boc = this.sb.toString().toLowerCase().trim();
				if (!"".equals(boc))
					this.styleBorderColor = boc;
			} else if ("LTC".equals(name) && this.themestyle) {
				String ltc = this.sb.toString().toLowerCase().trim();
				if (!"".equals(ltc))
					this.styleLabelTextColor = ltc;
			} else if ("ColorSettings".equals(name)) {
				this.colorSettings = false;
				this.callback.logDebug("parsed internal color settings");
			} else if ("CS".equals(name) && this.colorSettings) {
				// Builds the color when its CS closes, after CN, CD and CV have filled the fields;
				// a repeated name replaces the earlier color.
				SapColor sapColor = this.materialFactory.createSapColor();
				sapColor.setName("INTERNAL" + this.colorName);
				sapColor.setDescription(this.colorDescription);
				sapColor.setValue(this.colorValue);
				this.colors.put(sapColor.getName(), sapColor);
			} else if ("CN".equals(name) && this.colorSettings) {
				// Color names are lowercased like the style color references so the prefixed keys
				// line up.
				this.colorName = this.sb.toString().toLowerCase().trim();
			} else if ("CD".equals(name) && this.colorSettings) {
				this.colorDescription = this.sb.toString().trim();
			} else if ("CV".equals(name) && this.colorSettings) {
				try {
					// CV is read as hexadecimal, e.g. "FF0000" gives 16711680; on failure
					// colorValue keeps its earlier value, 0 if CS just reset it.
					this.colorValue = Integer.parseInt(this.sb.toString()
							.trim(), 16);
				} catch (NumberFormatException nfe) {
                    StringBuffer errorMsg = new StringBuffer("error parsing internal color value \"");
					errorMsg.append(this.sb.toString().trim());
					errorMsg.append("\" for color name \"");
                    errorMsg.append(this.colorName);
					errorMsg.append("\" with description \"");
					errorMsg.append(this.colorDescription);
					errorMsg.append("\"");
					this.callback.logError(errorMsg.toString(), nfe);
				}
			} 
			// Dropping the buffer after each recognized end tag means text between sibling tags is
			// not collected.
			if (this.usedTags.contains(name)) {
				this.sb = null;
			}
		} catch(RuntimeException e) {
		     callback.logError("Exception in endElement while parsing internal theme XML: " + name, e);
		     throw e;
		  }
	}

	public void endDocument() {
		// The change flags only decide which debug messages are written; the parsed values are
		// stored and saved in every case.
		boolean colorsChanged = false;
		
		boolean defaultThemeNameChanged = false;
		boolean themesChanged = false;
		
		try{
		
		if (this.persistenceService.isForceInternalColors() != this.forceColor)
			this.callback.logDebug("internal colors force status changed to "
					+ this.forceColor);
	
		this.persistenceService.setForceInternalColors(this.forceColor);
	
		// With forced colors and no default theme named, the first named theme becomes the
		// default, e.g. themes A then B give A.
		if((this.defaultThemeName == null || "".equals(this.defaultThemeName)) && this.forceColor){
			this.defaultThemeName = this.firstThemeName;
		}
	
		String persistedDefaultThemeName = persistenceService.getInternalDefaultThemeName();
		
		// Change is detected null-safely: one side null and the other not, or two differing names.
		if((this.defaultThemeName == null && persistedDefaultThemeName != null) || (this.defaultThemeName != null && !this.defaultThemeName.equals(persistedDefaultThemeName))){
			defaultThemeNameChanged = true;
			callback.logDebug("default internal theme name changed to " + this.defaultThemeName);
		}
		this.persistenceService.setInternalDefaultThemeName(this.defaultThemeName);
	
		// Colors count as changed when nothing was persisted, when a new color is missing from or
		// differs by equals from the stored one of the same name, or when stored colors remain
		// after matched ones are removed from the returned table, meaning some were dropped.
		Hashtable oldColors = this.persistenceService.getInternalColors();
		if (oldColors == null && this.colors != null)
			colorsChanged = true;
		else if (oldColors != null) {
			Enumeration newColors = this.colors.elements();
			while (newColors.hasMoreElements()) {
				SapColor newColor = (SapColor) newColors.nextElement();
				SapColor oldColor = (SapColor) oldColors.get(newColor.getName());
	
				if ((oldColor == null && newColor != null)
						|| (oldColor != null && !oldColor.equals(newColor)))
					colorsChanged = true;
				if (oldColor != null)
					oldColors.remove(oldColor.getName());
			}
			if (oldColors.size() > 0)
				colorsChanged = true;
		}
	
		if (colorsChanged)
			this.callback.logDebug("internal colors changed");
		this.persistenceService.setInternalColors(this.colors);
	
		// Themes use the same comparison as colors, keyed by theme name.
		Hashtable oldThemes = this.persistenceService.getInternalThemes();
		if (oldThemes == null && this.internalThemes != null)
			themesChanged = true;
		else if (oldThemes != null) {
			Enumeration newThemes = this.internalThemes.elements();
			while (newThemes.hasMoreElements()) {
				SapTheme newTheme = (SapTheme) newThemes.nextElement();
				SapTheme oldTheme = (SapTheme) oldThemes.get(newTheme.getName());
	
				if ((oldTheme == null && newTheme != null)
						|| (oldTheme != null && !oldTheme.equals(newTheme)))
					themesChanged = true;
				if (oldTheme != null)
					oldThemes.remove(oldTheme.getName());
			}
			if (oldThemes.size() > 0)
				themesChanged = true;
		}
	
		if (themesChanged || defaultThemeNameChanged)
			callback.logDebug("internal themes changed");
		this.persistenceService.setInternalThemes(this.internalThemes);
	
		callback.logInfo("parsing of internal theme XML done.");
		// Persists all values set above in one save at the end of the document.
		this.persistenceService.saveInternalThemeOptions();
		} catch(RuntimeException e) {
		     callback.logError("Exception in endDocument while parsing internal theme XML", e);
		     throw e;
		  }
	}
}
