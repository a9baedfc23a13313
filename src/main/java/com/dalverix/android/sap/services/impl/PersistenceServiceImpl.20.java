package com.dalverix.android.sap.services.impl;

import android.app.Service;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import com.dalverix.android.sap.database.DatabaseOpenHelper;
import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.materials.themes.SapColorImpl;
import com.dalverix.android.sap.materials.themes.SapThemeImpl;
import com.dalverix.android.sap.services.PersistenceService;
import com.dalverix.sap.shared.materials.themes.SapColor;
import com.dalverix.sap.shared.materials.themes.SapStyle;
import com.dalverix.sap.shared.materials.themes.SapTheme;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;

public class PersistenceServiceImpl extends Service implements
		PersistenceService {

	private SapTheme activeTheme;
	private Hashtable<String, SapColor> brandingColors;
	private SapTheme brandingDefaultTheme;
	private DatabaseOpenHelper databaseOpenHelper;
	private Hashtable<String, SapColor> internalColors;
	private SapTheme internalDefaultTheme;
	private SapColor noAutoGradientValue;
	private Properties options;
	private SharedPreferences.Editor prefsEditor;
	private SharedPreferences sharedPrefs;
	private Hashtable<String, SapColor> xmlColors;
	private SapTheme xmlDefaultTheme;

	@Override
	public Hashtable getBrandingColors() {
		return brandingColors;
	}

	@Override
	public void setBrandingColors(Hashtable brandingColors) {
		// The field is assigned before the database write, so a failed write leaves memory holding
		// the new colors while the database keeps the old ones.
		this.brandingColors = brandingColors;
		
		// Save the branding colors to database
		SQLiteDatabase database = null;
		try {
			database = databaseOpenHelper.getWritableDatabase();
			database.beginTransaction();
			// Type 1 marks branding rows in sap_color (2 is xml, 3 is internal). Deleting and
			// reinserting inside one transaction replaces the whole branding set at once: if any
			// insert throws, setTransactionSuccessful is skipped and endTransaction rolls back, so
			// the old rows stay.
			database.delete("sap_color", "type = 1", null);
			for (Iterator<SapColor> i = brandingColors.values().iterator(); i.hasNext();) {
				SapColor currentColor = i.next();
				ContentValues values = new ContentValues();
				values.put("type", 1);
				values.put("name", currentColor.getName());
				values.put("description", currentColor.getDescription());
				values.put("value", currentColor.getValue());
				database.insert("sap_color", null, values);
			}
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Logger.e("PersistenceService", "set branding themes failed", e);
		} finally {
			if (database != null) {
				try {
					// Runs on success and failure alike; without a prior setTransactionSuccessful
					// it rolls the transaction back.
					database.endTransaction();
				} catch (Exception e) {
					Logger.w("PersistenceService", "Ending set branding colors transaction failed", e);
				}
			}
		}
	}

	@Override
	public Hashtable getXmlColors() {
		return xmlColors;
	}

	@Override
	public void setXmlColors(Hashtable xmlColors) {
		this.xmlColors = xmlColors;
		
		// Save the xml colors to database
		SQLiteDatabase database = null;
		try {
			database = databaseOpenHelper.getWritableDatabase();
			database.beginTransaction();
			// Type 2 marks xml rows. A null table still clears the stored xml colors and commits
			// an empty set.
			database.delete("sap_color", "type = 2", null);
			if (xmlColors != null) {
				for (Iterator<SapColor> i = xmlColors.values().iterator(); i.hasNext();) {
					SapColor currentColor = i.next();
					ContentValues values = new ContentValues();
					values.put("type", 2);
					values.put("name", currentColor.getName());
					values.put("description", currentColor.getDescription());
					values.put("value", currentColor.getValue());
					database.insert("sap_color", null, values);
				}
			}
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Logger.e("PersistenceService", "set xml themes failed", e);
		} finally {
			if (database != null) {
				try {
					database.endTransaction();
				} catch (Exception e) {
					Logger.w("PersistenceService", "Ending set xml colors transaction failed", e);
				}
			}
		}
	}

	@Override
	public Hashtable getInternalColors() {
		return internalColors;
	}

	@Override
	public void setInternalColors(Hashtable internalColors) {
		this.internalColors = internalColors;
		
		// Save the internal colors to database
		SQLiteDatabase database = null;
		try {
			database = databaseOpenHelper.getWritableDatabase();
			database.beginTransaction();
			// Type 3 marks internal rows, replaced as a whole set in the same way as branding and
			// xml colors.
			database.delete("sap_color", "type = 3", null);
			for (Iterator<SapColor> i = internalColors.values().iterator(); i.hasNext();) {
				SapColor currentColor = i.next();
				ContentValues values = new ContentValues();
				values.put("type", 3);
				values.put("name", currentColor.getName());
				values.put("description", currentColor.getDescription());
				values.put("value", currentColor.getValue());
				database.insert("sap_color", null, values);
			}
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Logger.e("PersistenceService", "set internal themes failed", e);
		} finally {
			if (database != null) {
				try {
					database.endTransaction();
				} catch (Exception e) {
					Logger.w("PersistenceService", "Ending set internal colors transaction failed", e);
				}
			}
		}
	}

	@Override
	public SapColor getColor(String colorName) {
		SapColor result = null;

		// Matched case-insensitively and checked before the null test, so a null name falls
		// through to the error placeholder.
		if ("com.dalverix.sap.shared.materials.themes.NO_AUTO_GRADIENT"
				.equalsIgnoreCase(colorName)) {
			result = noAutoGradientValue;
		} else if ((colorName == null) || ("".equals(colorName))){
			Logger.e("PersistenceService", "no color defined for color name " + colorName);
			result = new SapColorImpl();
			result.setDescription("Error: Color Definition Missing");
			result.setName("ErrorColorDefinitionMissing");
			result.setValue(0);
		} else if (internalColors.containsKey(colorName)) {
			result = (SapColor) internalColors.get(colorName);
		} else if (brandingColors != null && brandingColors.containsKey(colorName)) {
			result = (SapColor) brandingColors.get(colorName);
		} else if (xmlColors != null && xmlColors.containsKey(colorName)) {
			result = (SapColor) xmlColors.get(colorName);
		} else if (colorName.startsWith("INTERNAL")) {
			// Retry without the prefix
			String shortenedColorName = colorName.substring("INTERNAL".length());
			if (internalColors.containsKey(shortenedColorName)) {
				result = (SapColor) internalColors.get(shortenedColorName);
			} else {
				Logger.e("PersistenceService", "no color defined for color name " + colorName);
				result = new SapColorImpl();
				result.setDescription("Error: Color Definition Missing");
				result.setName("ErrorColorDefinitionMissing");
				result.setValue(0);
			}
		} else if (colorName.startsWith("BRANDING")) {
			String shortenedColorName = colorName.substring("BRANDING".length());
			// The stripped name is looked up in the internal colors.
			if (internalColors.containsKey(shortenedColorName)) {
				result = (SapColor) internalColors.get(shortenedColorName);
			} else {
				Logger.e("PersistenceService", "no color defined for color name " + colorName);
				result = new SapColorImpl();
				result.setDescription("Error: Color Definition Missing");
				result.setName("ErrorColorDefinitionMissing");
				result.setValue(0);
			}
		} else {
			Logger.e("PersistenceService", "no color defined for color name " + colorName);
			result = new SapColorImpl();
			result.setDescription("Error: Color Definition Missing");
			result.setName("ErrorColorDefinitionMissing");
			result.setValue(0);
		}

		return result;
	}

	@Override
	public String getSelectedThemeName() {
		// An empty string means no theme is selected; getActiveTheme treats it like a missing
		// name.
		return sharedPrefs.getString("theme", "");
	}

	@Override
	public void setSelectedThemeName(String selectedTheme) {
		// Changes go to the editor only. This method does not commit or apply them.
		if (selectedTheme != null) {
			prefsEditor.putString("theme", selectedTheme);
		} else {
			if (options.containsKey("selected_theme_name")) {
				prefsEditor.remove("theme");
			}
		}
		resetActiveTheme();
	}

	@Override
	public void resetActiveTheme() {
		activeTheme = null;
	}

	private void resetXmlDefaultTheme() {
		xmlDefaultTheme = null;
	}
	
	private void resetBrandingDefaultTheme() {
		brandingDefaultTheme = null;
	}
	
	private void resetInternalDefaultTheme() {
		internalDefaultTheme = null;
	}
	
	@Override
	public SapTheme getCurrentDefaultTheme() {
		SapTheme result = null;
		
		// Check for XML default theme name
		String themeName = getXmlDefaultThemeName();
		if ((themeName != null) && !isForceBrandingColors() && !isForceInternalColors()) {
			Hashtable themes = getXmlThemes();
			if (themes != null) {
				result = (SapTheme)themes.get(themeName);
				if (result != null) {
					return result;
				}
				else {
					Logger.e("PersistenceService", "XML default theme name defined, but no such theme found");
				}
			}
			else {
				Logger.e("PersistenceService", "XML default theme name defined, but no XML themes found");
			}
		}
		
		// Check for branding default theme name
		themeName = getBrandingDefaultThemeName();
		if ((themeName != null) && !isForceInternalColors()) {
			Hashtable<String, SapTheme> themes = getBrandingThemes();
			if (themes != null) {
				result = themes.get(themeName);
				if (result != null) {
					return result;
				}
				else {
					Logger.e("PersistenceService", "Branding default theme name defined, but no such theme found");
				}
			}
			else {
				Logger.e("PersistenceService", "Branding default theme name defined, but no branding themes found");
			}
		}

		// Check for internal default theme name
		themeName = getInternalDefaultThemeName();
		if (themeName != null) {
			Hashtable themes = getInternalThemes();
			if (themes != null) {
				result = (SapTheme)themes.get(themeName);
				if (result != null) {
					return result;
				}
				else {
					Logger.e("PersistenceService", "Internal default theme name defined, but no such theme found");
				}
			}
			else {
				Logger.e("PersistenceService", "Internal default theme name defined, but no branding themes found");
			}
		}

		// Last resort: the first key a Hashtable enumeration yields. That order is unspecified, so
		// which internal theme is picked is not stable. An empty table gives a fresh SapThemeImpl.
		Hashtable themes = getInternalThemes();
		if (themes.size() > 0) {
			Enumeration keys = themes.keys();
			result = (SapTheme) themes.get(keys.nextElement());
		} else {
			result = new SapThemeImpl();
		}
		return result;
	}

	
	@Override
	public Hashtable getInternalThemes() {
		return getThemes(3);
	}

	@Override
	public void setInternalThemes(Hashtable themesTable) {
		setThemes(themesTable, 3);
	}

	@Override
	public String getInternalDefaultThemeName() {
		return (options.containsKey("internal_default_theme_name")) ? (String) options
				.get("internal_default_theme_name")
				:
				null;
	}

	@Override
	public void setInternalDefaultThemeName(String defaultThemeName) {
		// A null name clears the option, so the internal default level is skipped by the cascades.
		if (defaultThemeName != null) {
			options.setProperty("internal_default_theme_name",
					defaultThemeName);
		} else {
			if (options.containsKey("internal_default_theme_name")) {
				options.remove("internal_default_theme_name");
			}
		}
		// Both caches depend on this name and must be cleared, or stale themes keep being
		// returned.
		resetActiveTheme();
		resetInternalDefaultTheme();
	}

	@Override
	public boolean isForceInternalColors() {
		// parseBoolean accepts "true" in any case. An absent or unparsable value counts as false.
		return (options.containsKey("force_internal_colors")) ? Boolean
				.parseBoolean((String) options.get("force_internal_colors"))
				:
				false;
	}

	@Override
	public void setForceInternalColors(boolean forceInternalColors) {
		options.setProperty("force_internal_colors", Boolean
				.toString(forceInternalColors));
		// Forcing changes which table getActiveTheme searches, so the cached theme is dropped.
		resetActiveTheme();
	}

	@Override
	public SapStyle getStyle(String name) {
		if (!TextUtils.isEmpty(name)) {
			SapTheme theme = getActiveTheme();
			SapStyle result = theme.getStyle(name);
			if (result != null) {
				return result;
			} else {
				if (theme.getLevel() >= 2) {
					String themeName = getXmlDefaultThemeName();
					if ((themeName != null)
							&& !themeName.equals(theme.getName())) {
						Hashtable themes = getXmlThemes();
						if (themes != null) {
							SapTheme t = (SapTheme) themes.get(themeName);
							if (t != null) {
								result = t.getStyle(name);
								if (result != null) {
									return result;
								}
							}
						}
					}
				}
				if (theme.getLevel() >= 1) {
					// Check for branding default theme name
					String themeName = getBrandingDefaultThemeName();
					if ((themeName != null)
							&& !themeName.equals(theme.getName())) {
						Hashtable<String, SapTheme> themes = getBrandingThemes();
						if (themes != null) {
							SapTheme t = themes.get(themeName);
							if (t != null) {
								result = t.getStyle(name);
								if (result != null) {
									return result;
								}
							}
						}
					}
				}

				// Check for internal default theme name
				String themeName = getInternalDefaultThemeName();
				if ((themeName != null) && !themeName.equals(theme.getName())) {
					Hashtable themes = getInternalThemes();
					if (themes != null) {
						SapTheme t = (SapTheme) themes.get(themeName);
						if (t != null) {
							result = t.getStyle(name);
							if (result != null) {
								return result;
							}
						}
					}
				}
			}
		}
		return null;
	}

	@Override
	public SapStyle getDefaultStyle(String name, int level) {
		if (level >= 2) {
			String themeName = getXmlDefaultThemeName();
			if (themeName != null) {
				Hashtable themes = getXmlThemes();
				if (themes != null) {
					SapTheme t = (SapTheme) themes.get(themeName);
					if (t != null) {
						SapStyle result = t.getStyle(name);
						if (result != null) {
							return result;
						}
					}
				}
			}
		}

		if (level >= 1) {
			// Check for branding default theme name
			String themeName = getBrandingDefaultThemeName();
			if (themeName != null) {
				Hashtable<String, SapTheme> themes = getBrandingThemes();
				if (themes != null) {
					SapTheme t = themes.get(themeName);
					if (t != null) {
						SapStyle result = t.getStyle(name);
						if (result != null) {
							return result;
						}
					}
				}
			}
		}

		// Check for internal default theme name
		String themeName = getInternalDefaultThemeName();
		if (themeName != null) {
			Hashtable themes = getInternalThemes();
			if (themes != null) {
				SapTheme t = (SapTheme) themes.get(themeName);
				if (t != null) {
					SapStyle result = t.getStyle(name);
					if (result != null) {
						return result;
					}
				}
			}
		}

		return null;
	}

	@Override
	public Object[] getThemes() {
		
		// Check for forced themes
		Hashtable allThemes = null;
		// Only one forced type applies, with precedence internal, branding, xml.
		if (isForceInternalColors()) {
			allThemes = getInternalThemes();
		}
		else if (isForceBrandingColors()) {
			allThemes = getBrandingThemes();
		}
		else if (isForceXmlColors()) {
			allThemes = getXmlThemes();
		}
		
		// If a theme type is forced and has themes, use only the forced themes
		if (allThemes != null && allThemes.size() > 0) {
			Object[] result = new Object[allThemes.size()];
			int index = 0;
			for (Enumeration e = allThemes.elements(); e.hasMoreElements(); ++index) {
				result[index] = e.nextElement();
			}
			return result;
		}
		// otherwise we'll need one big collection of all the themes...
		else {
			Hashtable internalThemes = getInternalThemes();
			Hashtable<String, SapTheme> brandingThemes = getBrandingThemes();
			Hashtable xmlThemes = getXmlThemes();

			// Sizes are summed first so the array is filled exactly. The result holds internal
			// themes, then branding, then xml. Duplicate names across types appear more than once.
			int size = 0;

			if (internalThemes != null) {
				size += internalThemes.size();
			}

			if (brandingThemes != null) {
				size += brandingThemes.size();
			}
			if (xmlThemes != null) {
				size += xmlThemes.size();
			}

			Object[] result = new Object[size];

			int index = 0;
			if (internalThemes != null) {
				for (Enumeration e = internalThemes.elements(); e
						.hasMoreElements(); ++index) {
					result[index] = e.nextElement();
				}
			}
			
			if (brandingThemes != null) {
				for (Enumeration<SapTheme> e = brandingThemes.elements(); e
						.hasMoreElements(); ++index) {
					result[index] = e.nextElement();
				}
			}
			if (xmlThemes != null) {
				for (Enumeration e = xmlThemes.elements(); e
						.hasMoreElements(); ++index) {
					result[index] = e.nextElement();
				}
			}
			return result;
		}
	}

	@Override
	public SapTheme getActiveTheme() {
		if (activeTheme == null) {
			SapTheme theme = null;
			String name = getSelectedThemeName();
			if (!TextUtils.isEmpty(name)) {
				
				Hashtable themes = null;
				
				// Check for forced themes
				if (isForceInternalColors()) {
					themes = getInternalThemes();
				}
				else if (isForceBrandingColors()) {
					themes = getBrandingThemes();
				}
				else if (isForceXmlColors()) {
					themes = getXmlThemes();
				}
				
				// When a type is forced, only that table is searched. A name missing from it falls
				// through to the default theme rather than to other types.
				if (themes != null) {
					if (themes.containsKey(name)) {
						theme = (SapTheme) themes.get(name);
					}
				} else {
					// Without forcing, internal themes win over branding and xml themes with the
					// same name.
					themes = getInternalThemes();
					if (themes != null && themes.containsKey(name)) {
						theme = (SapTheme) themes.get(name);
					} else {
						
						// Check for branding themes
						Hashtable<String, SapTheme> brandingThemes = getBrandingThemes();
						if (brandingThemes != null && brandingThemes.containsKey(name)) {
							theme = (SapTheme)brandingThemes.get(name);
						}
						else {
							themes = getXmlThemes();
							if (themes != null && themes.containsKey(name)) {
								theme = (SapTheme) themes.get(name);
							}
						}
					}
				}
			}
			if (theme != null) {
				activeTheme = theme;
			} else {
				// An empty or unmatched selection always resolves to the current default theme.
				activeTheme = getCurrentDefaultTheme();
			}
		}
		return activeTheme;
	}

	@Override
	public String getFontStyle(SapStyle style) {
		if (style != null) {
			String result = style.getFontStyle();
			if (result != null) {
				return result;
			} else if (style.getName() != null) {
				if (style.getThemeLevel() >= 2) {
					// A null cache is retried on every call, so a default theme that appears later
					// is still picked up.
					if (xmlDefaultTheme == null) {
						String themeName = getXmlDefaultThemeName();
						if (themeName != null) {
							Hashtable themes = getXmlThemes();
							if (themes != null) {
								xmlDefaultTheme = (SapTheme) themes
										.get(themeName);
							}
						}
					}

					if (xmlDefaultTheme != null) {
						SapStyle tempStyle = xmlDefaultTheme.getStyle(style
								.getName());
						if (tempStyle != null) {
							result = tempStyle.getFontStyle();
							if (result != null) {
								return result;
							}
						}
					}
				}
				if (style.getThemeLevel() >= 1) {
					// Check for branding default theme name
					if (brandingDefaultTheme == null) {
						String themeName = getBrandingDefaultThemeName();
						if (themeName != null) {
							Hashtable<String, SapTheme> themes = getBrandingThemes();
							if (themes != null) {
								brandingDefaultTheme = themes.get(themeName);
							}
						}
					}

					if (brandingDefaultTheme != null) {
						SapStyle tempStyle = brandingDefaultTheme.getStyle(style
								.getName());
						if (tempStyle != null) {
							result = tempStyle.getFontStyle();
							if (result != null) {
								return result;
							}
						}
					}
				}

				// Check for internal default theme name
				if (internalDefaultTheme == null) {
					String themeName = getInternalDefaultThemeName();
					if (themeName != null) {
						Hashtable themes = getInternalThemes();
						if (themes != null) {
							internalDefaultTheme = (SapTheme) themes
									.get(themeName);
						}
					}
				}

				if (internalDefaultTheme != null) {
					SapStyle tempStyle = internalDefaultTheme.getStyle(style
							.getName());
					if (tempStyle != null) {
						result = tempStyle.getFontStyle();
						if (result != null) {
							return result;
						}
					}
				}
			}
		}

		return null;
	}


}
