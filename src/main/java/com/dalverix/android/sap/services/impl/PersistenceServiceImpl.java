package com.dalverix.android.sap.services.impl;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;
import android.preference.PreferenceManager;

import com.dalverix.android.sap.R;
import com.dalverix.android.sap.database.DatabaseOpenHelper;
import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.materials.SapBackendCredentialsImpl;
import com.dalverix.android.sap.materials.TranslationImpl;
import com.dalverix.android.sap.materials.dataservices.DataServiceConfigImpl;
import com.dalverix.android.sap.materials.themes.SapColorImpl;
import com.dalverix.android.sap.services.PersistenceService;
import com.dalverix.android.sap.services.binder.LocalBinder;
import com.dalverix.android.sap.services.handler.PersistenceServiceListenerHandler;
import com.dalverix.sap.shared.materials.SapBackendCredentials;
import com.dalverix.sap.shared.materials.dataservices.DataServiceBackend;
import com.dalverix.sap.shared.materials.dataservices.DataServiceConfig;
import com.dalverix.sap.shared.materials.themes.SapColor;
import com.dalverix.sap.shared.materials.themes.SapTheme;
import com.dalverix.sap.shared.options.Translation;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public class PersistenceServiceImpl extends Service implements PersistenceService {

	private static final String LOG_TAG = "PersistenceService";
	public static final String DEMO_PSW = "<demo-password>";

	private static final String LICENSE_ALLOWED_MODULES = "allowed_modules";
	private static final String LICENSE_BRANDING_CONFIG_URL = "branding_config_url";
	private static final String LICENSE_DEMO = "demo";
	private static final String LICENSE_LAST_SUCCESSFUL_CHECK = "license_last_successful_check";
	private static final String LICENSE_MESSAGE = "license_message";
	private static final String LICENSE_STATE = "license_state";
	private static final String LICENSE_TRIAL_START = "trial_start";
	private static final String LICENSE_VALID_UNTIL = "license_valid_until";
	private static final String OPTIONS_ATTACHMENT_STORAGE_PATH = "attachment_storage_path";
	private static final String OPTIONS_IS_CHECK_FOR_MAINTENANCE_WINDOW = "is_check_for_maintenance_window";
	private static final String OPTION_ACCOUNTS_VISIBLE = "accounts_visible";
	private static final String OPTION_AUTO_RELOAD_PAGE_INTERVAL = "auto_reload_page_interval";
	private static final String OPTION_BRANDING_CARRIER_LOGO_URL = "branding_carrier_logo_url";
	private static final String OPTION_BRANDING_DEFAULT_THEME_NAME = "branding_default_theme_name";
	private static final String OPTION_CLIENT_CONFIGURATION_ALLOWED = "client_configuration_allowed";
	private static final String OPTION_CONFIGS_CACHE_NEEDED = "configs_cache_needed";
	private static final String OPTION_CONFIGS_UPDATE_TIME = "configs_update_time";
	private static final String OPTION_CONFIG_URL_UPDATE_TIME = "config_url_update_time";
	private static final String OPTION_DATASERVICES_VISIBLE = "dataservices_visible";
	private static final String OPTION_DATASERVICE_FOR_ADDRESSBOOKINTEGRATION = "dataservice_for_addressbookintegration";
	private static final String OPTION_DATASERVICE_PUSH_PORT = "dataservice_push_port";
	private static final String OPTION_DEFAULT_TIME_TO_LIVE = "default_time_to_live";
	private static final String OPTION_DELETE_TEMP_FILES_ON_EXIT = "delete_temp_files_on_exit";
	private static final String OPTION_DEMO_HINT_WORKFLOWS = "demo_hint_workflows";
	private static final String OPTION_FILE_DOWNLOAD_MAX_RESPONSE = "file_download_max_response";
	private static final String OPTION_FORCE_BRANDING_COLORS = "force_branding_colors";
	private static final String OPTION_FORCE_INTERNAL_COLORS = "force_internal_colors";
	private static final String OPTION_FORCE_SPLASH_SCREEN = "force_splash_screen";
	private static final String OPTION_FORCE_XML_COLORS = "force_xml_colors";
	private static final String OPTION_HTTP_PSW = "option_http_password";
	private static final String OPTION_HTTP_USERNAME = "option_http_username";
	private static final String OPTION_INTERNAL_DEFAULT_THEME_NAME = "internal_default_theme_name";
	private static final String OPTION_INVENTORY_VISIBLE = "inventory_visible";
	private static final String OPTION_LEADS_VISIBLE = "leads_visible";
	private static final String OPTION_MAINTENANCE_INFORMATION_TEXT = "maintenance_information_text";
	private static final String OPTION_MAXIMUM_TIME_IN_CACHE = "maximum_time_in_cache";
	private static final String OPTION_NAVIGATION_MODE = "navigation_mode";
	private static final String OPTION_OPPORTUNITIES_VISIBLE = "opportunities_visible";
	private static final String OPTION_PSW_STORAGE_ALLOWED_DEFAULT = "client_configuration_allowed_default";
	private static final String OPTION_RELOAD_PAGES_CHECK_INTERVAL_NEEDED = "reload_pages_check_needed";
	private static final String OPTION_RELOAD_PAGES_REFRESH_NEEDED = "reload_pages_refresh_needed";
	private static final String OPTION_SELECTED_THEME_NAME = "selected_theme_name";
	private static final String OPTION_SSO_LOGIN_COOKIE = "option_sso_login_cookie";
	private static final String OPTION_TOOLTIP_DELAY = "tooltip_delay";
	private static final String OPTION_USE_PUSH_NOTIFICATIONS = "use_push_notifications";
	private static final String OPTION_WEBSERVICE_BACKEND_AUTH_TYPE = "webservice_backend_auth_type";
	private static final String OPTION_WEBSERVICE_BACKEND_URL_FROM_XML = "webservice_backend_url_from_xml";
	private static final String OPTION_WEBSERVICE_RETRY_INTERVAL = "webservice_retry_interval";
	private static final String OPTION_WORKFLOWS_VISIBLE = "workflows_visible";
	private static final String OPTION_WORKFLOW_PARSER_DELIMITER = "workflow_parser_delimiter";
	private static final String OPTION_XML_DEFAULT_THEME_NAME = "xml_default_theme_name";

	private DatabaseOpenHelper databaseOpenHelper;
	private final IBinder persistenceServiceBinder = new LocalBinder<PersistenceService>(this);
	private Vector<PersistenceServiceListenerHandler> listeners = new Vector<PersistenceServiceListenerHandler>();
	private Properties options;
	private Properties licenseSettings;
	private Vector<String> licenseAllowedModules;
	private SharedPreferences sharedPrefs;
	private SharedPreferences.Editor prefsEditor;
	private PersistenceServiceHandler handler;
	private Looper serviceLooper;
	private boolean initialized;
	private SapTheme internalDefaultTheme;
	private Hashtable<String, SapColor> internalColors;
	private SapTheme xmlDefaultTheme;
	private Hashtable<String, SapColor> xmlColors;
	private SapTheme brandingDefaultTheme;
	private Hashtable<String, SapColor> brandingColors;
	private SapColor noAutoGradientValue;
	private Hashtable<String, Translation> translations;
	private Vector<DataServiceBackend> backends;
	private Hashtable<Integer, DataServiceConfig> configs;
	private Hashtable<String, SapBackendCredentials> transientCredentialsTable;
	private Hashtable<String, SapBackendCredentials> ssoAuthSessionCredentialsTable;
	private SapBackendCredentials demoCredentialsDataServices;
	private SapTheme activeTheme;

	@Override
	public IBinder onBind(Intent intent) {
		Logger.v(LOG_TAG, "binding with action: " + intent.getAction());
		return persistenceServiceBinder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Logger.v(LOG_TAG, "unbinding from action: " + intent.getAction());
		return super.onUnbind(intent);
	}

	@Override
	public void onCreate() {
		Logger.v(LOG_TAG, "onCreate() started");

		// Start up the thread running the service. We create a
		// separate thread because the service normally runs in the process's
		// main thread, which we don't want to block. We also make it
		// background priority so CPU-intensive work will not disrupt our UI.
		HandlerThread thread = new HandlerThread("PersistenceServiceHandlerThread", Process.THREAD_PRIORITY_BACKGROUND);
		thread.start();

		// Get the HandlerThread's Looper and use it for our Handler
		serviceLooper = thread.getLooper();
		// The handler runs on the background HandlerThread's looper, so work posted to it never
		// runs on the main thread.
		handler = new PersistenceServiceHandler(serviceLooper);

		// get preferences
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefsEditor = sharedPrefs.edit();

		// initialize database helper
		databaseOpenHelper = new DatabaseOpenHelper(this);
		Logger.d(LOG_TAG, "database open helper initialized");

		// These collections are created before initialize starts its thread, so the loader only
		// fills them and other code never sees them as null; the remaining tables are assigned by
		// the loader itself and stay null until it reaches them.
		options = new Properties();
		licenseAllowedModules = new Vector<String>();
		translations = new Hashtable<String, Translation>();
		backends = new Vector<DataServiceBackend>();
		configs = new Hashtable<Integer, DataServiceConfig>();

		// load persisted data from database in the background
		initialize();
	}

	/**
	 * Loads options, colors, license settings, translations, backends and data service configs on
	 * a separate thread so onCreate returns at once. Each table is read in its own try block, so
	 * one failing query is logged and skipped while the rest still load; the finally block
	 * guarantees listeners are told initialization ended even if everything failed.
	 */
	private void initialize() {

		new Thread() {

			@Override
			public void run() {
				try {
					long initializeBegin = System.currentTimeMillis();

					SQLiteDatabase database = null;
					try {

						// load database
						database = databaseOpenHelper.getReadableDatabase();

						// get options
						Cursor cursor = null;
						try {
							cursor = database.query("options", null, null, null, null, null, null);
							while (cursor != null && cursor.moveToNext()) {
								String theKey = cursor.getString(0);
								String theValue = cursor.getString(1);
								if (theKey != null && theValue != null) {
									options.setProperty(theKey, theValue);
								}
							}
						} catch (Exception e) {
							Logger.e(LOG_TAG, "load options failed", e);
						} finally {
							if (cursor != null) {
								try {
									cursor.close();
								} catch (Exception e) {
									Logger.w(LOG_TAG, "close cursor failed", e);
								}
							}
						}

						// get default internal theme
						internalColors = null;
						initInternalTheme();
						// initInternalTheme may fill internalColors itself; when it does, internal
						// colors stored in the database (type 3) are ignored so they cannot
						// overwrite those values.
						boolean internalColorsLoaded = (internalColors != null);
						if (!internalColorsLoaded) {
							internalColors = new Hashtable<String, SapColor>();
						}

						// prepare xml and branding color tables
						xmlColors = new Hashtable<String, SapColor>();
						brandingColors = new Hashtable<String, SapColor>();

						// get theme colors
						cursor = null;
						try {
							cursor = database.query("sap_color", null, null, null, null, null, null);
							while (cursor != null && cursor.moveToNext()) {
								SapColor sapColor = new SapColorImpl();
								sapColor.setName(cursor.getString(1));
								sapColor.setDescription(cursor.getString(2));
								sapColor.setValue(cursor.getInt(3));

								// 1 = branding, 2 = xml, 3 = internal
								int type = cursor.getInt(0);
								switch (type) {
								case 3:
									if (!internalColorsLoaded) {
										internalColors.put(sapColor.getName(), sapColor);
									}
									break;
								case 2:
									xmlColors.put(sapColor.getName(), sapColor);
									break;
								case 1:
									brandingColors.put(sapColor.getName(), sapColor);
									break;
								default:
									Logger.w(LOG_TAG, "color of unknown type in database: " + sapColor.getName() + ", type: " + type);
								}
							}
						} catch (Exception e) {
							Logger.e(LOG_TAG, "get colors failed", e);
						} finally {
							if (cursor != null) {
								try {
									cursor.close();
								} catch (Exception e) {
									Logger.w(LOG_TAG, "close cursor failed", e);
								}
							}
						}

						// get license values
						cursor = null;
						licenseSettings = new Properties();
						try {
							cursor = database.query("license", null, null, null, null, null, null);
							while (cursor != null && cursor.moveToNext()) {
								String theKey = cursor.getString(0);
								String theValue = cursor.getString(1);
								// Unlike options, null keys or values are not filtered here, so a
								// row with either null makes setProperty throw and aborts reading
								// the remaining license rows.
								licenseSettings.setProperty(theKey, theValue);
							}
						} catch (Exception e) {
							Logger.e(LOG_TAG, "load license settings failed", e);
						} finally {
							if (cursor != null) {
								try {
									cursor.close();
								} catch (Exception e) {
									Logger.w(LOG_TAG, "close cursor failed", e);
								}
							}
						}
						if (licenseSettings.containsKey(LICENSE_ALLOWED_MODULES)) {
							// The allowed modules are stored as one semicolon-separated string,
							// e.g. "a;b" yields two modules; empty segments such as in "a;;b" are
							// skipped by StringTokenizer.
							StringTokenizer tokenizer = new StringTokenizer(licenseSettings.getProperty(LICENSE_ALLOWED_MODULES), ";");
							while (tokenizer.hasMoreElements()) {
								licenseAllowedModules.add(tokenizer.nextToken());
							}
						}

						// get translations
						cursor = null;
						try {
							cursor = database.query("translations", null, null, null, null, null, null);
							while (cursor != null && cursor.moveToNext()) {
								String name = cursor.getString(0);
								String languageId = cursor.getString(1);
								String value = cursor.getString(2);

								Translation translation;
								// Translations arrive as one row per name and language, so rows
								// sharing a name are merged into a single Translation holding
								// every language.
								if (translations.containsKey(name)) {
									translation = translations.get(name);
								} else {
									translation = new TranslationImpl();
									translations.put(name, translation);
								}
								translation.setTranslation(languageId, value);
							}
						} catch (Exception e) {
							Logger.e(LOG_TAG, "load translations failed", e);
						} finally {
							if (cursor != null) {
								try {
									cursor.close();
								} catch (Exception e) {
									Logger.w(LOG_TAG, "close cursor failed", e);
								}
							}
						}

						// get backends
						cursor = null;
						try {
							// Ordering by ROWID keeps backends in insertion order. Visibility is
							// not stored in the table but in shared preferences under
							// "backend_visible_" plus the internal id, defaulting to visible when
							// no entry exists.
							cursor = database.query("data_services_backend", null, null, null, null, null, "ROWID");
							while (cursor != null && cursor.moveToNext()) {
								DataServiceBackend backend = loadDataServiceBackendFromCursor(cursor);
								backend.setVisible(sharedPrefs.getBoolean("backend_visible_" + backend.getInternalId(), true));
								backends.addElement(backend);
							}
						} catch (Exception e) {
							Logger.e(LOG_TAG, "load backends failed", e);
						} finally {
							if (cursor != null) {
								try {
									cursor.close();
								} catch (Exception e) {
									Logger.w(LOG_TAG, "close cursor failed", e);
								}
							}
						}

						// get data service configs from database
						cursor = null;
						try {
							long getDataServiceConfigsBegin = System.currentTimeMillis();
							cursor = database.query("data_services_config", null, null, null, null, null, null);
							while (cursor != null && cursor.moveToNext()) {

								int locationId = cursor.getInt(0);
								DataServiceConfigImpl config = new DataServiceConfigImpl();
								config.setConfigVersion(cursor.getInt(1));
								config.setUserLanguage(cursor.getString(2));
								config.setIconBaseURL(cursor.getString(3));

								// Configs are keyed by location id, so a repeated id keeps only
								// the last row read.
								configs.put(locationId, config);
							}
							// Runs only after every config row is in the map, since the content is
							// attached to these entries; if it throws, the catch below skips the
							// remaining timing log.
							loadDataServiceConfigContent(database);
							Logger.v(LOG_TAG, "loading configs took " + (System.currentTimeMillis() - getDataServiceConfigsBegin) + " ms");
						} catch (Exception e) {
							Logger.e(LOG_TAG, "loading configs failed", e);
						} finally {
							if (cursor != null) {
								try {
									cursor.close();
								} catch (Exception e) {
									Logger.w(LOG_TAG, "close cursor failed", e);
								}
							}
							Logger.v(LOG_TAG, "getDataServiceConfig() took " + (System.currentTimeMillis() - initializeBegin) + " ms");
						}

						// init transient credentials table
						transientCredentialsTable = new Hashtable<String, SapBackendCredentials>();

						// init sso session credentials table
						ssoAuthSessionCredentialsTable = new Hashtable<String, SapBackendCredentials>();

						// init demo credentials
						demoCredentialsDataServices = new SapBackendCredentialsImpl();
						demoCredentialsDataServices.setUsername(getResources().getString(R.string.demoUsername));
						demoCredentialsDataServices.setPassword(DEMO_PSW);
						demoCredentialsDataServices.setValid(true);

					} catch (Exception e) {
						Logger.e(LOG_TAG, "load database failed", e);
					}

					// Runs after the database block even when loading failed, resetting the update
					// time to 0 and clearing the version hash so the config XML is fetched again,
					// then clearing the flag so this happens once.
					if (isConfigXMLReloadNeeded()) {
						setConfigUpdateTime(0L);
						setConfigUrlVersionHash(null);
						setConfigXMLReloadNeeded(false);
					}

					Logger.v(LOG_TAG, "initialize() finished (" + (System.currentTimeMillis() - initializeBegin) + ")");

				} finally {
					// notify all registered listeners
					synchronized (listeners) {
						// The flag is set and listeners are notified under the same lock that
						// registerListener takes, so a listener is either added before this loop
						// runs and gets sendInitialized here, or is refused because initialized is
						// already true; it can never be added after the loop and miss the
						// notification.
						initialized = true;
						for (int i = 0; i < listeners.size(); i++) {
							listeners.get(i).sendInitialized();
						}
					}
				}
			}
		}.start();
	}

	@Override
	public void onDestroy() {
		// Closes the database even if the loader thread is still running, which is not stopped
		// here.
		databaseOpenHelper.close();
		Logger.d(LOG_TAG, "database closed");
		Logger.v(LOG_TAG, "destroyed");
	}

	@Override
	public void deregisterListener(PersistenceServiceListenerHandler listener) {
		// Synchronized on the same list the loader iterates while notifying, so removal cannot
		// interleave with that loop.
		synchronized (listeners) {
			if (listeners.contains(listener)) {
				listeners.remove(listener);
			}
		}
	}

	@Override
	public boolean registerListener(PersistenceServiceListenerHandler listener) {
		// add given listener if not already present, unless already initialized
		synchronized (listeners) {
			boolean success;
			if (initialized) {
				success = false;
			} else {
				if (!listeners.contains(listener)) {
					listeners.add(listener);
				}
				success = true;
			}
			return success;
		}
	}

}
