package com.dalverix.android.sap.services.impl;

import android.app.Service;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.dalverix.android.sap.database.DatabaseOpenHelper;
import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.materials.themes.SapStyleImpl;
import com.dalverix.android.sap.materials.themes.SapThemeImpl;
import com.dalverix.android.sap.services.PersistenceService;
import com.dalverix.sap.shared.materials.themes.SapStyle;
import com.dalverix.sap.shared.materials.themes.SapTheme;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

public class PersistenceServiceImpl extends Service implements PersistenceService {

	private SharedPreferences sharedPrefs;
	private SharedPreferences.Editor prefsEditor;
	private DatabaseOpenHelper databaseOpenHelper;
	private Properties options;

	@Override
	public void cacheImage(String url, byte[] data) {
		SQLiteDatabase db = databaseOpenHelper.getWritableDatabase();
		try {
			db.beginTransaction();
			Cursor c = null;
			try {
				// Delete and insert share one transaction so a failed insert does not lose the
				// previous entry for the url.
				c = db.query("image_cache", null, "(url = ?)", new String[]{url}, null, null, null);
				// an existing entry for this url is replaced
				if (c != null && c.moveToFirst()) {
					db.delete("image_cache", "(url = ?)", new String[]{url});
				}
			} finally {
				if (c != null) {
					try {
						c.close();
					} catch (Exception e) {
						Logger.w("PersistenceService", "close cursor failed", e);
					}
				}
			}
			ContentValues cv = new ContentValues();
			cv.put("url", url);
			cv.put("data", data);
			db.insert("image_cache", null, cv);
			// Errors are logged and swallowed; on failure the transaction rolls back and the
			// earlier cached image stays.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Logger.e("PersistenceService", "cacheImage() failed", e);
		} finally {
			if (db != null) {
				try {
					db.endTransaction();
				} catch (Exception e) {
					Logger.w("PersistenceService", "Ending cache image transaction failed", e);
				}
			}
		}
	}

	@Override
	public String getBrandingDefaultThemeName() {
		return options.containsKey("branding_default_theme_name") ? (String) options
			.get("branding_default_theme_name") : null;
	}

	@Override
	public void setBrandingDefaultThemeName(String name) {
		if (name != null) {
			options.setProperty("branding_default_theme_name", name);
		} else if (options.containsKey("branding_default_theme_name")) {
			options.remove("branding_default_theme_name");
		}
		// Changing a default theme name invalidates the active theme and the cached default theme
		// so they are resolved again.
		resetActiveTheme();
		resetBrandingDefaultTheme();
	}

	@Override
	public String getCarrierBrandingLogoURL() {
		return options.containsKey("branding_carrier_logo_url") ? (String) options
			.get("branding_carrier_logo_url") : null;
	}

	@Override
	public void setCarrierBrandingLogoURL(String url) {
		if (url != null) {
			options.put("branding_carrier_logo_url", url);
		} else if (options.containsKey("branding_carrier_logo_url")) {
			options.remove("branding_carrier_logo_url");
		}
	}

	@Override
	public int getDataServicePushPort() {
		// A non-numeric stored value throws NumberFormatException to the caller; 0 is returned
		// only when the key is absent.
		return options.containsKey("dataservice_push_port") ? Integer.parseInt((String) options
			.get("dataservice_push_port")) : 0;
	}

	@Override
	public void setDataServicePushPort(Integer port) {
		if (port != null) {
			options.setProperty("dataservice_push_port", Integer.toString(port));
		} else if (options.containsKey("dataservice_push_port")) {
			options.remove("dataservice_push_port");
		}
	}

	@Override
	public String getMaintenanceInformationText() {
		return options.containsKey("maintenance_information_text") ? (String) options
			.get("maintenance_information_text") : null;
	}

	@Override
	public void setMaintenanceInformationText(String mit) {
		if (mit != null) {
			options.setProperty("maintenance_information_text", mit);
		} else if (options.containsKey("maintenance_information_text")) {
			options.remove("maintenance_information_text");
		}
	}

	@Override
	public int getDefaultAutoReloadPageIntervalMinutes() {
		return options.containsKey("auto_reload_page_interval") ? Integer
			.parseInt((String) options.get("auto_reload_page_interval")) : 30;
	}

	@Override
	public void setDefaultAutoReloadPageIntervalMinutes(int newValue) {
		options.setProperty("auto_reload_page_interval", Integer.toString(newValue));
	}

	@Override
	public int getUserAutoReloadPageInterval() {
		// -1 means the user has set no interval; getAutoReloadPageInterval then falls back to the
		// default. An unparsable stored value also yields -1.
		int userAutoPageReloadInterval = -1;
		String storedValue = sharedPrefs.getString("user_reload_interval", Integer.toString(-1));
		try {
			userAutoPageReloadInterval = Integer.parseInt(storedValue);
		} catch (NumberFormatException e) {
			Logger.e("PersistenceService", "error parsing stored user auto reload page interval value");
		}
		return userAutoPageReloadInterval;
	}

	@Override
	public void setUserAutoReloadPageInterval(int newValue) {
		// Only staged on the shared editor; the value is not persisted until that editor is
		// committed or applied elsewhere.
		prefsEditor.putString("user_reload_interval", Integer.toString(newValue));
	}

	@Override
	public int getAutoReloadPageInterval() {
		int userInterval = getUserAutoReloadPageInterval();
		// Example: no user value stored and no option set gives the 30 minute default.
		return userInterval == -1 ? getDefaultAutoReloadPageIntervalMinutes()
			: userInterval;
	}

	@Override
	public long getFileDownloadMaxResponseSize() {
		return options.containsKey("file_download_max_response") ? Long.parseLong((String) options
			.get("file_download_max_response")) : 200000;
	}

	@Override
	public void setFileDownloadMaxResponseSize(long maxresponse) {
		options.setProperty("file_download_max_response", Long.toString(maxresponse));
	}

	@Override
	public long getWebserviceRetryInterval() {
		return options.containsKey("webservice_retry_interval") ? Long.parseLong((String) options
			.get("webservice_retry_interval")) : 6666;
	}

	@Override
	public void setWebserviceRetryInterval(long millisecs) {
		options.setProperty("webservice_retry_interval", Long.toString(millisecs));
	}

	@Override
	public String getXmlDefaultThemeName() {
		return options.containsKey("xml_default_theme_name") ? (String) options
			.get("xml_default_theme_name") : null;
	}

	@Override
	public void setXmlDefaultThemeName(String name) {
		if (name != null) {
			options.setProperty("xml_default_theme_name", name);
		} else if (options.containsKey("xml_default_theme_name")) {
			options.remove("xml_default_theme_name");
		}
		resetActiveTheme();
		resetXmlDefaultTheme();
	}

	@Override
	public boolean isForceBrandingColors() {
		return options.containsKey("force_branding_colors") ? Boolean
			.parseBoolean((String) options.get("force_branding_colors")) : false;
	}

	/**
	 * Toggling forced colors changes which colors the active theme uses, so it is reset.
	 */
	@Override
	public void setForceBrandingColors(boolean forceBrandingColors) {
		options.setProperty("force_branding_colors", Boolean.toString(forceBrandingColors));
		resetActiveTheme();
	}

	@Override
	public boolean isForceSplashScreen() {
		return options.containsKey("force_splash_screen") ? Boolean.parseBoolean((String) options
			.get("force_splash_screen")) : false;
	}

	@Override
	public void setForceSplashScreen(boolean forceSplashScreen) {
		options.setProperty("force_splash_screen", Boolean.toString(forceSplashScreen));
	}

	@Override
	public boolean isForceXmlColors() {
		return options.containsKey("force_xml_colors") ? Boolean.parseBoolean((String) options
			.get("force_xml_colors")) : false;
	}

	@Override
	public void setForceXmlColors(boolean forceXmlColors) {
		options.setProperty("force_xml_colors", Boolean.toString(forceXmlColors));
		resetActiveTheme();
	}

	@Override
	public boolean isUsePushNotifications() {
		return options.containsKey("use_push_notifications") ? Boolean
			.parseBoolean((String) options.get("use_push_notifications")) : false;
	}

	@Override
	public void setUsePushNotifications(boolean use_push_notifications) {
		options.put("use_push_notifications", Boolean.toString(use_push_notifications));
	}

	@Override
	public int getDefaultNavigationMode() {
		return options.containsKey("navigation_mode") ? Integer.parseInt(options
			.getProperty("navigation_mode")) : 0;
	}

	@Override
	public void setDefaultNavigationMode(int mode) {
		options.put("navigation_mode", Integer.toString(mode));
	}

	@Override
	public long getDefaultToolTipDelay() {
		return options.containsKey("tooltip_delay") ? Long
			.parseLong(options.getProperty("tooltip_delay")) : 0;
	}

	@Override
	public void setDefaultToolTipDelay(long delay) {
		options.put("tooltip_delay", Long.toString(delay));
	}

	/**
	 * Restores every value taken from the XML configuration to its built-in default; the size and
	 * retry numbers here match the fallbacks in their getters (200000 and 6666).
	 */
	@Override
	public void resetXMLConfigValues() {
		setConfigUrlVersionHash(null);
		setMaintenanceInformationText(null);
		setMaintenanceWindows(null);
		setIsCheckForMaintenanceWindow(false);
		setUsePushNotifications(false);
		setDataServicePushPort(null);
		setAccountsVisible(true);
		setInventoryVisible(true);
		setWorkflowsVisible(true);
		setOpportunitiesVisible(true);
		setLeadsVisible(true);
		setDataServicesVisible(true);
		setDemoHintDemoWorkflows(false);
		setClientConfigurationAllowed(true);
		setWebserviceBackendUrlFromXML(null);
		setWebserviceBackendAuthType(null);
		setFileDownloadMaxResponseSize(200000);
		setWebserviceRetryInterval(6666);
		setDefaultTimeToLive(Long.MAX_VALUE);
		setMaximumTimeInCache(Long.MAX_VALUE);
		// An empty Vector rather than null, so the stored backend list is cleared but present.
		setDataServiceBackends(new Vector());
		setXmlColors(null);
		setXmlDefaultThemeName(null);
		setXmlThemes(null);
		setAlternateAppTitle(null);
	}

	/**
	 * Null and -1 mark the user settings as unset.
	 */
	@Override
	public void resetUserClientSettings() {
		setPasswordStorageAllowed(null);
		setUserTimeToLive(-1);
	}

	@Override
	public int getFontSize() {
		// Font size 0 is returned when nothing is stored or the value cannot be parsed.
		String storedValue = sharedPrefs.getString("font_size", Integer.toString(0));
		int fontSize;
		try {
			fontSize = Integer.parseInt(storedValue);
		} catch (NumberFormatException e) {
			Logger.e("PersistenceService", "error parsing stored font size");
			fontSize = 0;
		}
		return fontSize;
	}

	@Override
	public void setFontSize(int newValue) {
		// Staged on the shared editor only, like the reload interval.
		prefsEditor.putString("font_size", Integer.toString(newValue));
	}

	@Override
	public void setBrandingThemes(Hashtable brandingThemes) {
		setThemes(brandingThemes, 1);
	}

	@Override
	public Hashtable<String, SapTheme> getBrandingThemes() {
		return getThemes(1);
	}

	@Override
	public void setXmlThemes(Hashtable xmlThemes) {
		setThemes(xmlThemes, 2);
	}

	@Override
	public Hashtable getXmlThemes() {
		return getThemes(2);
	}

	/**
	 * type 1 holds branding themes, type 2 XML themes; the two sets are stored in the same tables
	 * and never overwrite each other.
	 */
	@SuppressWarnings("unchecked")
	public void setThemes(Hashtable themes, int type) {
		SQLiteDatabase db = null;
		try {
			db = databaseOpenHelper.getWritableDatabase();
			db.beginTransaction();
			// Both theme and style rows of this type are deleted before inserting, so the call
			// replaces the whole set; passing null just clears it. Everything runs in one
			// transaction, so a failure part way leaves the previous themes in place.
			db.delete("sap_theme", "type = " + type, null);
			db.delete("sap_style", "themeType = " + type, null);
			if (themes != null) {
				Iterator i = themes.values().iterator();
				while (i.hasNext()) {
					SapTheme theme = (SapTheme) i.next();
					ContentValues cv = new ContentValues();
					cv.put("type", type);
					cv.put("name", theme.getName());
					cv.put("description", theme.getDescription());
					cv.put("level", theme.getLevel());
					cv.put("splashScreenLogoUrl", theme.getSplashScreenLogoURL());
					cv.put("backgroundLogoUrl", theme.getBackgroundLogoURL());
					cv.put("smartphoneBackgroundLogoURL", theme.getSmartphoneBackgroundLogoURL());
					cv.put("tabletBackgroundLogoURL", theme.getTabletBackgroundLogoURL());
					cv.put("transparency", theme.getTransparency());
					cv.put("iconSet", theme.getIconSet());
					cv.put("androidTheme", theme.getAndroidTheme());
					// The row id returned here links each style row to its theme; styles are read
					// back by this id, not by name.
					long themeId = db.insert("sap_theme", null, cv);
					Hashtable<String, SapStyle> styles = theme.getStyles();
					Iterator j = styles.values().iterator();
					while (j.hasNext()) {
						SapStyle style = (SapStyle) j.next();
						cv = new ContentValues();
						cv.put("themeId", themeId);
						// themeType lets the delete above remove all styles of a type without
						// joining on sap_theme.
						cv.put("themeType", type);
						cv.put("name", style.getName());
						cv.put("description", style.getDescription());
						cv.put("level", style.getThemeLevel());
						cv.put("backgroundColor", style.getBackgroundColor());
						cv.put("backgroundColorGradient", style
							.getBackgroundColorGradient());
						cv.put("borderColor", style.getBorderColor());
						// -1 marks a missing border width
						if (style.getBorderWidth() != null) {
							cv.put("borderWidth", style.getBorderWidth());
						} else {
							cv.put("borderWidth", -1);
						}
						cv.put("focusColor", style.getFocusColor());
						cv.put("fontStyle", style.getFontStyle());
						cv.put("labelTextColor", style.getLabelTextColor());
						cv.put("textColor", style.getTextColor());
						cv.put("sortOrder", style.getSortOrder());
						db.insert("sap_style", null, cv);
					}
				}
			}
			// Reached only if every insert call returned without throwing; any exception skips it
			// and endTransaction rolls back.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Logger.e("PersistenceService", "set themes failed", e);
		} finally {
			if (db != null) {
				try {
					db.endTransaction();
				} catch (Exception e) {
					Logger.w("PersistenceService", "Ending set themes transaction failed", e);
				}
			}
		}
	}

	@SuppressWarnings("unchecked")
	public Hashtable getThemes(int type) {
		Hashtable<String, SapTheme> themes = new Hashtable<String, SapTheme>();
		SQLiteDatabase db = null;
		try {
			db = databaseOpenHelper.getReadableDatabase();
		} catch (Exception e) {
			Logger.e("PersistenceService", "get themes failed (1)", e);
			// If the database cannot be opened, callers get an empty table rather than an
			// exception.
			return themes;
		}
		Cursor c = null;
		try {
			// Column indexes below follow the sap_theme table layout: index 0 is the row id used
			// to look up its styles, index 1 (type) is skipped. Reordering table columns breaks
			// these reads.
			c = db.query("sap_theme", null, "type = " + type, null, null, null, null);
			while (c != null && c.moveToNext()) {
				long id = c.getLong(0);
				SapTheme theme = new SapThemeImpl();
				theme.setName(c.getString(2));
				theme.setDescription(c.getString(3));
				theme.setLevel(c.getInt(4));
				theme.setSplashScreenLogoURL(c.getString(5));
				theme.setBackgroundLogoURL(c.getString(6));
				theme.setSmartphoneBackgroundLogoURL(c.getString(7));
				theme.setTabletBackgroundLogoURL(c.getString(8));
				theme.setTransparency(c.getInt(9));
				theme.setIconSet(c.getString(10));
				theme.setAndroidTheme(c.getString(11));

				Cursor d = null;
				try {
					// A failure while reading one theme's styles is logged and the theme is still
					// added, possibly with only some styles.
					d = db.query("sap_style", null, "themeId = " + id, null, null, null, null);
					while (d != null && d.moveToNext()) {
						SapStyle style = new SapStyleImpl();
						style.setName(d.getString(2));
						style.setDescription(d.getString(3));
						style.setThemeLevel(new Integer(d.getInt(4)));
						style.setBackgroundColor(d.getString(5));
						style.setBackgroundColorGradient(d.getString(6));
						style.setBorderColor(d.getString(7));
						int borderWidth = d.getInt(8);
						if (borderWidth >= 0) {
							style.setBorderWidth(new Integer(borderWidth));
						}
						style.setFocusColor(d.getString(9));
						style.setFontStyle(d.getString(10));
						style.setLabelTextColor(d.getString(11));
						style.setTextColor(d.getString(12));
						style.setSortOrder(d.getInt(13));
						theme.getStyles().put(style.getName(), style);
					}
				} catch (Exception e) {
					Logger.e("PersistenceService", "get themes failed (3)", e);
				} finally {
					if (d != null) {
						try {
							// A stored borderWidth of -1 (written when the style had none) leaves
							// the border width unset, so a null width survives a round trip.
							d.close();
						} catch (Exception e) {
							Logger.w("PersistenceService", "close cursor failed", e);
						}
					}
				}
				// Themes are keyed by name, so two rows with the same name collapse into one, the
				// later row winning.
				themes.put(theme.getName(), theme);
			}
		} catch (Exception e) {
			Logger.e("PersistenceService", "get themes failed (2)", e);
		} finally {
			if (c != null) {
				try {
					c.close();
				} catch (Exception e) {
					Logger.w("PersistenceService", "close cursor failed", e);
				}
			}
		}
		return themes;
	}

}
