package com.dalverix.android.sap.services.impl;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.dalverix.android.sap.R;
import com.dalverix.android.sap.comm.communications.DataServiceGetData;
import com.dalverix.android.sap.comm.communications.DataServiceGetDataCallback;
import com.dalverix.android.sap.comm.cookie.Cookie;
import com.dalverix.android.sap.database.DatabaseOpenHelper;
import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.materials.DataServiceConfigPageAttributesImpl;
import com.dalverix.android.sap.materials.DataServiceOfflineQueueItem;
import com.dalverix.android.sap.materials.MaintenanceWindowImpl;
import com.dalverix.android.sap.materials.MaterialFactoryImpl;
import com.dalverix.android.sap.materials.ParentPageData;
import com.dalverix.android.sap.materials.ProxyData;
import com.dalverix.android.sap.materials.SSOLoginConfigurationImpl;
import com.dalverix.android.sap.materials.SapBackendCredentialsImpl;
import com.dalverix.android.sap.materials.TranslationImpl;
import com.dalverix.android.sap.materials.dataservices.DataServiceActionImpl;
import com.dalverix.android.sap.materials.dataservices.DataServiceBackendImpl;
import com.dalverix.android.sap.materials.dataservices.DataServiceBoxImpl;
import com.dalverix.android.sap.materials.dataservices.DataServiceConditionImpl;
import com.dalverix.android.sap.materials.dataservices.DataServiceConfigImpl;
import com.dalverix.android.sap.materials.dataservices.DataServiceContactImpl;
import com.dalverix.android.sap.materials.dataservices.DataServiceFileImpl;
import com.dalverix.android.sap.materials.dataservices.DataServiceFormulaImpl;
import com.dalverix.android.sap.materials.dataservices.DataServiceImageImpl;
import com.dalverix.android.sap.materials.dataservices.DataServiceInputValueImpl;
import com.dalverix.android.sap.materials.dataservices.DataServiceLastHitImpl;
import com.dalverix.android.sap.materials.dataservices.DataServiceLineImpl;
import com.dalverix.android.sap.materials.dataservices.DataServiceLineProfileImpl;
import com.dalverix.android.sap.materials.dataservices.DataServicePageImpl;
import com.dalverix.android.sap.materials.dataservices.DataServiceTabImpl;
import com.dalverix.android.sap.materials.dataservices.inputs.ButtonInputImpl;
import com.dalverix.android.sap.materials.dataservices.inputs.CheckboxInputImpl;
import com.dalverix.android.sap.materials.dataservices.inputs.ChoiceInputImpl;
import com.dalverix.android.sap.materials.dataservices.inputs.ChoiceOptionImpl;
import com.dalverix.android.sap.materials.dataservices.inputs.DateInputImpl;
import com.dalverix.android.sap.materials.dataservices.inputs.GPSInputImpl;
import com.dalverix.android.sap.materials.dataservices.inputs.OutgoingInputsImpl;
import com.dalverix.android.sap.materials.dataservices.inputs.PersistableInputBoxImpl;
import com.dalverix.android.sap.materials.dataservices.inputs.PersistableInputsImpl;
import com.dalverix.android.sap.materials.dataservices.inputs.PhotoInputImpl;
import com.dalverix.android.sap.materials.dataservices.inputs.SummaryInputImpl;
import com.dalverix.android.sap.materials.dataservices.inputs.TextInputImpl;
import com.dalverix.android.sap.materials.themes.SapColorImpl;
import com.dalverix.android.sap.materials.themes.SapStyleImpl;
import com.dalverix.android.sap.materials.themes.SapThemeImpl;
import com.dalverix.android.sap.services.PersistenceService;
import com.dalverix.android.sap.services.binder.LocalBinder;
import com.dalverix.android.sap.services.callback.FindCachedDataServiceFileCallback;
import com.dalverix.android.sap.services.callback.StoreDataServiceFileCallback;
import com.dalverix.android.sap.services.handler.PersistenceServiceListenerHandler;
import com.dalverix.android.sap.util.CacheUtils;
import com.dalverix.android.sap.util.DataServiceUtils;
import com.dalverix.android.sap.util.FileStorageUtils;
import com.dalverix.android.sap.util.IOUtils;
import com.dalverix.android.sap.util.SharedPrefsUtils;
import com.dalverix.sap.shared.materials.MaintenanceWindow;
import com.dalverix.sap.shared.materials.MaterialFactory;
import com.dalverix.sap.shared.materials.SSOLoginConfiguration;
import com.dalverix.sap.shared.materials.SapBackendCredentials;
import com.dalverix.sap.shared.materials.dataservices.DataServiceAction;
import com.dalverix.sap.shared.materials.dataservices.DataServiceBackend;
import com.dalverix.sap.shared.materials.dataservices.DataServiceBox;
import com.dalverix.sap.shared.materials.dataservices.DataServiceCondition;
import com.dalverix.sap.shared.materials.dataservices.DataServiceConfig;
import com.dalverix.sap.shared.materials.dataservices.DataServiceConfigPageAttributes;
import com.dalverix.sap.shared.materials.dataservices.DataServiceContact;
import com.dalverix.sap.shared.materials.dataservices.DataServiceFile;
import com.dalverix.sap.shared.materials.dataservices.DataServiceFormula;
import com.dalverix.sap.shared.materials.dataservices.DataServiceImage;
import com.dalverix.sap.shared.materials.dataservices.DataServiceInputValue;
import com.dalverix.sap.shared.materials.dataservices.DataServiceLastHit;
import com.dalverix.sap.shared.materials.dataservices.DataServiceLine;
import com.dalverix.sap.shared.materials.dataservices.DataServiceLineProfile;
import com.dalverix.sap.shared.materials.dataservices.DataServicePage;
import com.dalverix.sap.shared.materials.dataservices.DataServiceTab;
import com.dalverix.sap.shared.materials.dataservices.IllegalBackendException;
import com.dalverix.sap.shared.materials.dataservices.inputs.ButtonInput;
import com.dalverix.sap.shared.materials.dataservices.inputs.CheckboxInput;
import com.dalverix.sap.shared.materials.dataservices.inputs.ChoiceInput;
import com.dalverix.sap.shared.materials.dataservices.inputs.ChoiceOption;
import com.dalverix.sap.shared.materials.dataservices.inputs.DateInput;
import com.dalverix.sap.shared.materials.dataservices.inputs.GPSInput;
import com.dalverix.sap.shared.materials.dataservices.inputs.Input;
import com.dalverix.sap.shared.materials.dataservices.inputs.OutgoingInputs;
import com.dalverix.sap.shared.materials.dataservices.inputs.PersistableInputBox;
import com.dalverix.sap.shared.materials.dataservices.inputs.PersistableInputs;
import com.dalverix.sap.shared.materials.dataservices.inputs.PhotoInput;
import com.dalverix.sap.shared.materials.dataservices.inputs.SortedInputBox;
import com.dalverix.sap.shared.materials.dataservices.inputs.SortedInputs;
import com.dalverix.sap.shared.materials.dataservices.inputs.SummaryInput;
import com.dalverix.sap.shared.materials.dataservices.inputs.TextInput;
import com.dalverix.sap.shared.materials.erp.InventoryLocation;
import com.dalverix.sap.shared.materials.erp.SalesOrderFilter;
import com.dalverix.sap.shared.materials.mwa.MWANotification;
import com.dalverix.sap.shared.materials.mwa.MWAWorkflow;
import com.dalverix.sap.shared.materials.themes.SapColor;
import com.dalverix.sap.shared.materials.themes.SapStyle;
import com.dalverix.sap.shared.materials.themes.SapTheme;
import com.dalverix.sap.shared.options.Translation;
import com.dalverix.sap.shared.options.erp.PropertyKey;
import com.dalverix.sap.shared.options.xmlhandler.XMLInternalThemeHandler;
import com.dalverix.sap.shared.options.xmlhandler.XMLInternalThemeHandlerCallback;
import com.dalverix.sap.shared.util.DataUtils;
import de.drarivel.sap.comm.ws.callback.BytesLoadedCallback;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Persistence service implementation. Reads and writes data service backends,
 * translations, options and configuration URLs through the local database and
 * shared preferences.
 */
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

	// Members
	/**
	 * Internal database.
	 */
	private DatabaseOpenHelper databaseOpenHelper;
	private final IBinder persistenceServiceBinder = new LocalBinder<PersistenceService>(this);
	private Vector<PersistenceServiceListenerHandler> listeners = new Vector<PersistenceServiceListenerHandler>();
	// Options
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
	// translations: Key = lower case name, value = translation
	private Hashtable<String, Translation> translations;
	// Data Services
	private Vector<DataServiceBackend> backends;
	// memory cache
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

	/**
	 * Check whether configuration XML download is set to "reload XML" for forced reload.
	 * 
	 * @return whether XML reload was set to needed
	 */
	private boolean isConfigXMLReloadNeeded() {
		try {
			SQLiteDatabase db = databaseOpenHelper.getReadableDatabase();
			Cursor cursor = db.query("data_services_reload_config", null, null, null, null, null, null);
			if (cursor != null) {
				try {
					if (cursor.moveToFirst()) {
						// Only the first row is read; the flag is the second column, and any value
						// other than 1 counts as not needed. An empty table, a null cursor or any
						// database error all yield false.
						return cursor.getInt(1) == 1; // reloadNeeded = 1 (else = 0)
					}
				}
				finally {
					if (cursor != null) {
						try {
							cursor.close();
						}
						catch (Exception e) {
							Logger.w("PersistenceService", "close cursor failed", e);
						}
					}
				}
			}
		}
		catch (Exception e) {
			Logger.e("PersistenceService", "isConfigXMLReloadNeeded() failed", e);
		}
		
		return false;
	}
	
	/**
	 * Set whether configuration XML needs to be downloaded again.
	 * 
	 * @param isReloadNeeded
	 *            whether XML shall be reloaded once (then need to be set to false)
	 */
	private void setConfigXMLReloadNeeded(boolean isReloadNeeded) {
		try {
			SQLiteDatabase db = databaseOpenHelper.getWritableDatabase();
			
			ContentValues values = new ContentValues();
			// The row is always written with id 0, so replace keeps a single flag row instead of
			// adding a new one per call.
			values.put("id", Integer.toString(0));
			values.put("reloadNeeded", isReloadNeeded);
			
			// insert or replace entry with id = 0
			db.replace("data_services_reload_config", null, values);
			
		}
		catch (Exception e) {
			Logger.e("PersistenceService", "setConfigXMLReloadNeeded() failed", e);
		}
	}
	
	/**
	 * Load backend object from cursor.
	 * 
	 * @param cursor
	 *            containing all attributes
	 * @return DataServiceBackendImplementation
	 */
	private DataServiceBackendImpl loadDataServiceBackendFromCursor(Cursor cursor) {
		// Columns 2 to 5 go to the constructor and are set again below through the setters, so a
		// change to the column order has to be made in both places.
		DataServiceBackendImpl backend = new DataServiceBackendImpl(cursor.getString(4), cursor.getString(5),
				cursor.getString(2), cursor.getString(3));
		backend.setName(cursor.getString(1));
		backend.setDescription(cursor.getString(2));
		backend.setAuthType(cursor.getString(3));
		backend.setDataUrl(cursor.getString(4));
		backend.setConfigUrl(cursor.getString(5));
		backend.setSSOLoginSystemName(cursor.getString(6));
		// Stored booleans are read back as integers, and only 1 counts as true.
		backend.setVisibilityChoice((cursor.getInt(7) == 1) ? true : false);
		backend.setShowDataUrlInOptions((cursor.getInt(8) == 1) ? true : false);
		backend.setShowConfigUrlInOptions((cursor.getInt(9) == 1) ? true : false);
		backend.setVisibilityStatusSetByUser((cursor.getInt(10) == 1) ? true : false);
		
		Vector<String> releaseVersions = new Vector<String>();
		// The release versions are stored joined by ";". Splitting "7.0;7.1" gives the two entries
		// "7.0" and "7.1", and an empty string gives an empty list. Empty tokens are dropped, so
		// ";;" also gives an empty list.
		StringTokenizer tokenizer = new StringTokenizer(cursor.getString(11), ";");
		while (tokenizer.hasMoreElements()) {
			releaseVersions.addElement(tokenizer.nextToken());
		}
		backend.setReleaseVersions(releaseVersions);
		
		backend.setDemoUsername(cursor.getString(12));
		backend.setOfflineQueueStopped(cursor.getInt(13) == 1);
		
		return backend;
	}
	
	@Override
	public Vector<DataServiceBackend> getDataServiceBackends() {
		return backends;
	}
	
	@Override
	public synchronized void setDataServiceBackends(final Vector backends) {
		// The contents are copied into the existing vector instead of replacing the reference, so
		// callers that already hold the vector from getDataServiceBackends() see the new list.
		// Nothing is written to the database here; saveDataServiceBackends() does that.
		this.backends.clear();
		for (int i = 0; i < backends.size(); i++) {
			DataServiceBackend backend = (DataServiceBackend) backends.elementAt(i);
			this.backends.addElement(backend);
		}
	}
	
	@Override
	public synchronized void updateDataServiceBackend(final DataServiceBackend backend) {
		for (int i = 0; i < backends.size(); i++) {
			// Two null internal IDs count as a match. Every entry that matches is replaced, not
			// only the first one.
			if ((backend.getInternalId() == null && backends.elementAt(i).getInternalId() == null)
					|| (backend.getInternalId() != null && backend.getInternalId()
							.equals(backends.elementAt(i).getInternalId()))) {
				backends.setElementAt(backend, i);
			}
		}
		
		SQLiteDatabase db = null;
		try {
			db = databaseOpenHelper.getWritableDatabase();
			db.beginTransaction();
			
			ContentValues values = new ContentValues();
			values.put("name", backend.getName());
			values.put("description", backend.getDescription());
			values.put("authType", backend.getAuthType());
			values.put("dataUrl", backend.getDataUrl());
			values.put("configUrl", backend.getConfigUrl());
			values.put("ssoLoginSystemName", backend.getSSOLoginSystemName());
			values.put("isVisibilityChoice", backend.isVisibilityChoice());
			values.put("showDataUrlInOptions", backend.isShowDataUrlInOptions());
			values.put("showConfigUrlInOptions", backend.isShowConfigUrlInOptions());
			values.put("visibilityStatusSetByUser", backend.isVisibilityStatusSetByUser());
			
			StringBuffer strReleaseVersions = new StringBuffer();
			for (int i = 0; i < backend.getReleaseVersions().size(); i++) {
				if (i > 0) {
					strReleaseVersions.append(";");
				}
				strReleaseVersions.append(backend.getReleaseVersions().elementAt(i));
			}
			values.put("releaseVersions", strReleaseVersions.toString());
			
			values.put("demoUsername", backend.getDemoUsername());
			
			values.put("offlineQueueStopped", backend.isOfflineQueueStopped());
			
			// The row is matched by the text form of the internal ID, so a null ID looks for the
			// string "null". If no row matches, nothing is inserted.
			db.update("data_services_backend", values, "internalId = ?",
					new String[] { String.valueOf(backend.getInternalId()) });
			
			// save visibility to preferences
			prefsEditor.putBoolean("backend_visible_" + backend.getInternalId(), backend.isVisible());
			
			db.setTransactionSuccessful();
			
			prefsEditor.commit();
			
		}
		catch (Exception e) {
			Logger.e("PersistenceService", "updateDataServiceBackend failed", e);
		}
		finally {
			if (db != null) {
				try {
					// endTransaction rolls back unless setTransactionSuccessful was reached.
					// Exceptions are logged and not passed on, so callers get no sign of a failed
					// update.
					db.endTransaction();
				}
				catch (Exception e) {
					Logger.w("PersistenceService", "Ending update data service backend transaction failed", e);
				}
			}
		}
	}
	
	@Override
	public synchronized DataServiceBackend getDataServiceBackendByInternalId(final String backendId) {
		for (int i = 0; i < backends.size(); i++) {
			DataServiceBackend backend = backends.elementAt(i);
			if ((backend.getInternalId() == null && backendId == null)
					|| (backend.getInternalId() != null && backend.getInternalId().equals(backendId))) {
				return backend;
			}
		}
		
		return null;
	}
	
	@Override
	public synchronized DataServiceBackend getDataServiceBackendByName(final String name)
			throws IllegalBackendException {
		
		DataServiceBackend ret = null;
		if (name != null) {
			for (int i = 0; i < backends.size(); i++) {
				DataServiceBackend backend = backends.elementAt(i);
				
				// Only visible backends are taken into account. A second visible backend with the
				// same name is an error, while invisible duplicates are ignored.
				if (backend.isVisible() && name.equals(backend.getName())) {
					if (ret != null) {
						throw new IllegalBackendException("More than one backend with name " + name + " is visible!");
					}
					ret = backend;
				}
			}
		}
		
		return ret;
	}
	
	@Override
	public String getDataServiceBackendForAddressbookIntegration() {
		if (options.containsKey("dataservice_for_addressbookintegration")) {
			return (String) options.get("dataservice_for_addressbookintegration");
		}
		else {
			return null;
		}
	}
	
	@Override
	public void setDataServiceBackendForAddressbookIntegration(final String dataserviceForAddressbookIntegration) {
		if (dataserviceForAddressbookIntegration != null) {
			options.put("dataservice_for_addressbookintegration", dataserviceForAddressbookIntegration);
		}
		else {
			if (options.containsKey("dataservice_for_addressbookintegration")) {
				options.remove("dataservice_for_addressbookintegration");
			}
		}
	}
	
	// Options
	
	@Override
	public long getDefaultTimeToLive() {
		if (options.containsKey("default_time_to_live")) {
			// The option is stored as text. A value that does not parse throws
			// NumberFormatException to the caller. When the option is missing, Long.MAX_VALUE is
			// returned, so entries never expire.
			return Long.parseLong((String) options.get("default_time_to_live"));
		}
		return Long.MAX_VALUE;
	}
	
	@Override
	public void setDefaultTimeToLive(final long defaultTimeToLive) {
		options.put("default_time_to_live", Long.toString(defaultTimeToLive));
	}
	
	@Override
	public Vector<InventoryLocation> getInventoryLocations() {
		Vector<InventoryLocation> inventoryLocations = new Vector<InventoryLocation>();
		
		return inventoryLocations;
	}
	
	@Override
	public void setInventoryLocations(final Vector inventoryLocations) {
		
	}
	
	@Override
	public Vector<SalesOrderFilter> getSalesOrderFilters() {
		return new Vector<SalesOrderFilter>();
	}
	
	@Override
	public void setSalesOrderFilters(final Vector salesOrderFilters) {
		
	}
	
	@Override
	public Hashtable<String, Translation> getTranslations() {
		return translations;
	}
	
	@Override
	public void resetTranslations() {
		// This changes only the in-memory table. The stored rows stay until saveTranslations()
		// runs.
		translations.clear();
	}
	
	@Override
	public void setTranslations(final Hashtable translations) {
		// The given table is used directly and is not copied. Its keys are expected to be lower
		// case, because lookups lower-case the text before searching.
		this.translations = translations;
	}
	
	@Override
	public void setTranslation(final Translation translation, final String text) {
		if (translation == null || text == null) {
			return;
		}
		
		// Keys are lower-cased with the default locale, so "Name" and "NAME" share one entry. The
		// later call wins.
		translations.put(text.toLowerCase(), translation);
	}
	
	/**
	 * Get translation for text.
	 * 
	 * @param text
	 *            original text
	 * @return translation
	 */
	private Translation getTranslation(final String text) {
		if (text == null) {
			return null;
		}
		return translations.get(text.toLowerCase());
	}
	
	@Override
	public void saveTranslations() {
		SQLiteDatabase db = null;
		try {
			db = databaseOpenHelper.getWritableDatabase();
			db.beginTransaction();
			
			// The table is emptied and then fully rewritten in the same transaction. If any insert
			// fails, the rollback keeps the old rows.
			db.delete("translations", null, null);
			
			Enumeration e = translations.keys();
			// iterate through Hashtable keys Enumeration
			while (e.hasMoreElements()) {
				String text = (String) e.nextElement();
				TranslationImpl translation = (TranslationImpl) translations.get(text);
				
				Enumeration e2 = translation.getTranslations().keys();
				while (e2.hasMoreElements()) {
					String language = (String) e2.nextElement();
					
					// The lookup key variable is reused here to hold the translated value.
					text = (String) translation.getTranslations().get(language);
					
					ContentValues values = new ContentValues();
					// Each row stores the translation's own name, not the lower-cased lookup key.
					values.put("name", translation.getName());
					values.put("languageId", language);
					values.put("value", text);
					
					db.insert("translations", null, values);
				}
			}
			
			db.setTransactionSuccessful();
		}
		catch (Exception e) {
			Logger.e("PersistenceService", "saveTranslations() failed", e);
		}
		finally {
			if (db != null) {
				try {
					db.endTransaction();
				}
				catch (Exception e) {
					Logger.w("PersistenceService", "Ending save translations transaction failed", e);
				}
			}
		}
		
		// inform listeners
		for (int i = 0; i < listeners.size(); i++) {
			// Listeners are told the translations were saved even when the save failed and was
			// rolled back.
			listeners.get(i).sendTranslationsSaved();
		}
	}
	
	@Override
	public String getTranslatedString(final String text) {
		Translation translation = getTranslation(text);
		
		Locale locale = Locale.getDefault();
		String retValue = null;
		if (translation != null) {
			retValue = translation.getTranslation(locale.getLanguage());
		}
		// If there is no translation for the language, the original text is returned, so the
		// result is null only when the text is null.
		if (retValue == null) {
			retValue = text;
		}
		
		return retValue;
	}
	
	@Override
	public String getTranslatedString(final String text, final String languageId) {
		Translation translation = getTranslation(text);
		
		String retValue = null;
		if (translation != null) {
			retValue = translation.getTranslation(languageId);
		}
		if (retValue == null) {
			retValue = text;
		}
		
		return retValue;
	}
	
	@Override
	public Hashtable<PropertyKey, Integer> getVisibilityOptionsTable() {
		return new Hashtable<PropertyKey, Integer>();
	}
	
	@Override
	public Hashtable<String, Integer> getVisibilitySettingValues() {
		return new Hashtable<String, Integer>();
	}
	
	@Override
	public String getWebserviceBackendAuthType() {
		if (options.containsKey("webservice_backend_auth_type")) {
			return options.getProperty("webservice_backend_auth_type");
		}
		else {
			return null;
		}
	}
	
	@Override
	public void setWebserviceBackendAuthType(final String wsBackendAuthType) {
		// Passing null removes the option, so later reads return null rather than a stored value.
		if (wsBackendAuthType != null) {
			options.put("webservice_backend_auth_type", wsBackendAuthType);
		}
		else {
			if (options.containsKey("webservice_backend_auth_type")) {
				options.remove("webservice_backend_auth_type");
			}
		}
	}
	
	@Override
	public String getWebserviceBackendUrlFromXml() {
		if (options.containsKey("webservice_backend_url_from_xml")) {
			return options.getProperty("webservice_backend_url_from_xml");
		}
		else {
			return null;
		}
	}
	
	@Override
	public void setWebserviceBackendUrlFromXML(final String wsBackendFromXml) {
		if (wsBackendFromXml != null) {
			options.put("webservice_backend_url_from_xml", wsBackendFromXml);
		}
		else {
			if (options.containsKey("webservice_backend_url_from_xml")) {
				options.remove("webservice_backend_url_from_xml");
			}
		}
	}
	
	@Override
	public String getWebserviceEndpointName(final String serviceName) {
		return null;
	}
	
	@Override
	public void setWebserviceEndpointName(final String serviceName, final String fullWSDL) {
		
	}
	
	@Override
	public boolean isAccountsVisible() {
		if (options.containsKey("accounts_visible")) {
			// Only the exact string "true" counts as true. When the option is missing, the default
			// is visible.
			return "true".equals(options.get("accounts_visible"));
		}
		else {
			return true;
		}
	}
	
	@Override
	public void setAccountsVisible(final boolean accountsVisibility) {
		options.put("accounts_visible", Boolean.toString(accountsVisibility));
	}
	
	@Override
	public boolean isDataServicesVisible() {
		if (options.containsKey("dataservices_visible")) {
			return "true".equals(options.get("dataservices_visible"));
		}
		else {
			return true;
		}
	}
	
	@Override
	public void setDataServicesVisible(final boolean dataServicesVisibility) {
		options.put("dataservices_visible", Boolean.toString(dataServicesVisibility));
	}
	
	@Override
	public boolean isDemoHintDemoWorkflows() {
		if (options.containsKey("demo_hint_workflows")) {
			return "true".equals(options.get("demo_hint_workflows"));
		}
		else {
			// Unlike the visibility flags, this option defaults to false.
			return false;
		}
	}
	
	@Override
	public void setDemoHintDemoWorkflows(final boolean demoHintWorkflows) {
		options.put("demo_hint_workflows", Boolean.toString(demoHintWorkflows));
	}
	
	@Override
	public boolean isInventoryVisible() {
		if (options.containsKey("inventory_visible")) {
			return "true".equals(options.get("inventory_visible"));
		}
		else {
			return true;
		}
	}
	
	@Override
	public void setInventoryVisible(final boolean inventoryVisibility) {
		options.put("inventory_visible", Boolean.toString(inventoryVisibility));
	}
	
	@Override
	public boolean isLeadsVisible() {
		if (options.containsKey("leads_visible")) {
			return "true".equals(options.get("leads_visible"));
		}
		else {
			return true;
		}
	}
	
	@Override
	public void setLeadsVisible(final boolean leadsVisibility) {
		options.put("leads_visible", Boolean.toString(leadsVisibility));
	}
	
	@Override
	public boolean isOpportunitiesVisible() {
		if (options.containsKey("opportunities_visible")) {
			return "true".equals(options.get("opportunities_visible"));
		}
		else {
			return true;
		}
	}
	
	@Override
	public void setOpportunitiesVisible(final boolean opportunitiesVisibility) {
		options.put("opportunities_visible", Boolean.toString(opportunitiesVisibility));
	}
	
	@Override
	public boolean isWorkflowsVisible() {
		if (options.containsKey("workflows_visible")) {
			return "true".equals(options.get("workflows_visible"));
		}
		else {
			return true;
		}
	}
	
	@Override
	public void setWorkflowsVisible(final boolean workflowVisibility) {
		options.put("workflows_visible", Boolean.toString(workflowVisibility));
	}
	
	@Override
	public void saveOptions() {
		// Preferences are committed before the database write and apart from it. A failed options
		// transaction does not undo them; they include a config URL set through setConfigUrl().
		prefsEditor.commit(); // save preferences
		
		SQLiteDatabase db = null;
		try {
			db = databaseOpenHelper.getWritableDatabase();
			db.beginTransaction();
			
			// All options are replaced in one transaction, so an exception in the loop rolls back
			// to the previous set of options.
			db.delete("options", null, null);
			Enumeration e = options.keys();
			while (e.hasMoreElements()) {
				String key = (String) e.nextElement();
				String value = options.getProperty(key);
				
				ContentValues values = new ContentValues();
				values.put("theKey", key);
				values.put("theValue", value);
				
				db.insert("options", null, values);
			}
			
			db.setTransactionSuccessful();
		}
		catch (Exception e) {
			Logger.e("PersistenceService", "saveOptions() failed", e);
		}
		finally {
			if (db != null) {
				try {
					db.endTransaction();
				}
				catch (Exception e) {
					Logger.w("PersistenceService", "Ending save options transaction failed", e);
				}
			}
		}
		
		// inform listeners
		for (int i = 0; i < listeners.size(); i++) {
			// Listeners are notified even when the save failed.
			listeners.get(i).sendOptionsSaved();
		}
	}
	
	@Override
	public void saveBrandingOptions() {
		saveOptions();
	}
	
	@Override
	public void saveBrandingThemeOptions() {
		saveOptions();
	}
	
	@Override
	public void saveInternalThemeOptions() {
		saveOptions();
	}
	
	@Override
	public void saveXmlThemeOptions() {
	}
	
	@Override
	public void saveDataServiceBackends() {
		SQLiteDatabase db = null;
		try {
			db = databaseOpenHelper.getWritableDatabase();
			db.beginTransaction();
			
			// Deleting and reinserting in one transaction keeps the table in step with the
			// in-memory list. On failure the rollback restores the old rows, and the preference
			// changes made in the loop are not committed.
			db.delete("data_services_backend", null, null);
			for (int i = 0; i < backends.size(); i++) {
				DataServiceBackend backend = backends.elementAt(i);
				
				ContentValues values = new ContentValues();
				values.put("internalId", backend.getInternalId());
				values.put("name", backend.getName());
				values.put("description", backend.getDescription());
				values.put("authType", backend.getAuthType());
				values.put("dataUrl", backend.getDataUrl());
				values.put("configUrl", backend.getConfigUrl());
				values.put("ssoLoginSystemName", backend.getSSOLoginSystemName());
				values.put("isVisibilityChoice", backend.isVisibilityChoice());
				values.put("showDataUrlInOptions", backend.isShowDataUrlInOptions());
				values.put("showConfigUrlInOptions", backend.isShowConfigUrlInOptions());
				values.put("visibilityStatusSetByUser", backend.isVisibilityStatusSetByUser());
				
				StringBuffer strReleaseVersions = new StringBuffer();
				for (int i2 = 0; i2 < backend.getReleaseVersions().size(); i2++) {
					if (i2 > 0) {
						strReleaseVersions.append(";");
					}
					strReleaseVersions.append(backend.getReleaseVersions().elementAt(i2));
				}
				values.put("releaseVersions", strReleaseVersions.toString());
				
				values.put("demoUsername", backend.getDemoUsername());
				
				values.put("offlineQueueStopped", backend.isOfflineQueueStopped());
				
				db.insert("data_services_backend", null, values);
				
				// save visibility to preferences
				prefsEditor.putBoolean("backend_visible_" + backend.getInternalId(), backend.isVisible());
			}
			
			db.setTransactionSuccessful();
			
			prefsEditor.commit();
			
		}
		catch (Exception e) {
			Logger.e("PersistenceService", "saveDataServiceBackends failed", e);
		}
		finally {
			if (db != null) {
				try {
					db.endTransaction();
				}
				catch (Exception e) {
					Logger.w("PersistenceService", "Ending dataservice backend transaction failed", e);
				}
			}
		}
	}
	
	@Override
	public String getConfigUrl() {
		return sharedPrefs.getString("configxml", null);
	}
	
	@Override
	public void setConfigUrl(final String configUrl) {
		String url;
		// A short URL ID is expanded into a full URL before it is stored, so getConfigUrl() always
		// returns a URL, not an ID.
		if (DataUtils.isTinyURLId(configUrl)) {
			url = DataUtils.buildTinyURL(configUrl);
		}
		else {
			url = configUrl;
		}
		
		if (url != null) {
			// This is only staged in the editor and reaches disk on the next commit, for example
			// in saveOptions().
			prefsEditor.putString("configxml", url);
		}
		else {
			prefsEditor.remove("configxml");
		}
	}
	
	@Override
	public String getConfigUrlVersionHash() {
		return sharedPrefs.getString("configxmlversionhash", null);
	}	

	@Override
	public void setConfigUrlVersionHash(String hash) {
		if(hash != null) {
			prefsEditor.putString("configxmlversionhash", hash);
		} else {
			prefsEditor.remove("configxmlversionhash");
		}
		// Only this setter commits. The other prefsEditor setters only stage their change until
		// some later commit.
		prefsEditor.commit();
	}
	
	@Override
	public long getConfigUpdateTime() {
		// Returns 0 when unset. A stored value that is not a number throws NumberFormatException.
		return options.containsKey("config_url_update_time") ? Long.parseLong(options.getProperty("config_url_update_time")) : 0;
	}
	
	@Override
	public void setConfigUpdateTime(long time) {
		// 0 means "unset". Passing 0 clears the entry instead of storing "0".
		if(time != 0) {
			options.put("config_url_update_time", Long.toString(time));
		} else {
			if(options.containsKey("config_url_update_time")) {
				options.remove("config_url_update_time");
			}
		}
	}
	
	@Override
	public Vector<String> getAllowedModules() {
		return licenseAllowedModules;
	}

	@Override
	public void setAllowedModules(Vector<String> modules) {
		licenseAllowedModules = modules;
	}
	
	@Override
	public String getLicenseMessage() {
		// An unset message reads as "", never null.
		return licenseSettings.containsKey("license_message") ? licenseSettings.getProperty("license_message") : "";
	}
	
	@Override
	public void setLicenseMessage(String licenseMessage) {
		if(licenseMessage != null) {
			licenseSettings.setProperty("license_message", licenseMessage);
		} else {
			if(licenseSettings.containsKey("license_message")) {
				licenseSettings.remove("license_message");
			}
		}
	}
	
	@Override
	public long getLastSuccessfulLicenseCheck() {
		return licenseSettings.containsKey("license_last_successful_check") ? Long.parseLong(licenseSettings.getProperty("license_last_successful_check")) : 0;
	}
	
	@Override
	public void setLastSuccessfulLicenseCheck(long time) {
		licenseSettings.setProperty("license_last_successful_check", Long.toString(time));
	}
	
	@Override
	public int getLicenseState() {
		// An unset state reads as 0.
		return licenseSettings.containsKey("license_state") ? Integer.parseInt(licenseSettings.getProperty("license_state")) : 0;
	}

	@Override
	public void setLicenseState(int licenseState) {
		licenseSettings.setProperty("license_state", Integer.toString(licenseState));
	}
	
	@Override
	public long getLicenseValidUntilDate() {
		return licenseSettings.containsKey("license_valid_until") ? Long.parseLong(licenseSettings.getProperty("license_valid_until")) : 0;
	}

	@Override
	public void setLicenseValidUntilDate(long date) {
		licenseSettings.setProperty("license_valid_until", Long.toString(date));
	}

	@Override
	public String getLicenseCustomerId() {
		return sharedPrefs.getString("customer_id", null);
	}
	
	@Override
	public boolean isDemo() {
		return licenseSettings.containsKey("demo") ? Boolean.parseBoolean(licenseSettings.getProperty("demo")) : false;
	}

	@Override
	public boolean isTrial() {
		// license state 3 marks a trial license
		return getLicenseState() == 3;
	}
	
	@Override
	public boolean isTrialRequested() {
		return sharedPrefs.getBoolean("user_has_requested_trial", false);
	}
	
	@Override
	public void setDemo(boolean demo) {
		licenseSettings.setProperty("demo", Boolean.toString(demo));
	}
	
	@Override
	public void setTrialRequested(Boolean requested) {
		if(requested != null) {
			// A null Boolean removes the key, so isTrialRequested falls back to false.
			prefsEditor.putBoolean("user_has_requested_trial", requested);
		} else {
			prefsEditor.remove("user_has_requested_trial");
		}
	}
	
	@Override
	public void setLicenseCustomerId(String licenseCustomerId) {
		prefsEditor.putString("customer_id", licenseCustomerId);
	}
	
	@Override
	public void saveLicense() {
		// Modules are stored as one string joined with ";", e.g. ["ERP","workflow"] becomes
		// "ERP;workflow". An empty vector stores "". A module name containing ";" would split
		// wrongly when read back.
		StringBuffer allowedModules = new StringBuffer();
		for (int i = 0; i < licenseAllowedModules.size(); i++) {
			if (i > 0) {
				allowedModules.append(";");
			}
			allowedModules.append(licenseAllowedModules.get(i));
		}
		licenseSettings.setProperty("allowed_modules", allowedModules.toString());
		
		SQLiteDatabase db = null;
		try {
			db = databaseOpenHelper.getWritableDatabase();
			db.beginTransaction();
			// The table is cleared inside the same transaction as the inserts. If an insert
			// throws, the transaction is never marked successful and the old license rows survive
			// unchanged.
			db.delete("license", null, null);

			Enumeration<Object> keys = licenseSettings.keys();
			while (keys.hasMoreElements()) {
				// The cast holds only while licenseSettings gets its entries through setProperty,
				// which only stores String keys.
				final String theKey = (String) keys.nextElement();
				final String theValue = licenseSettings.getProperty(theKey);
				final ContentValues values = new ContentValues();
				values.put("theKey", theKey);
				values.put("theValue", theValue);
				db.insert("license", null, values);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Logger.e("PersistenceService", "saveLicenseSettings() failed", e);
		} finally {
			// db stays null when getWritableDatabase throws, and then there is no transaction to
			// end.
			if (db != null) {
				try {
					db.endTransaction();
				} catch (final Exception e) {
					Logger.w("PersistenceService", "Ending save license transaction failed", e);
				}
			}
		}
		// Listeners hear about the save even when the database write failed and was rolled back,
		// so the event does not prove the rows were stored.
		for (int i = 0; i < listeners.size(); ++i) {
			listeners.get(i).sendLicenseSaved();
		}
	}
	
	@Override
	public long getMaximumTimeInCache() {
		// With no stored limit, the cache time is unlimited (Long.MAX_VALUE).
		return options.containsKey("maximum_time_in_cache") ? Long.parseLong(options.getProperty("maximum_time_in_cache")) : Long.MAX_VALUE;
	}
	
	@Override
	public long getTimeToLive() {
		// Stored -1 or a disallowed client configuration gives the default, and -2 gives the
		// maximum time in cache. Any other value, including other negatives, is returned as it is.
		long ttl = getUserTimeToLive();
		// -1 means the default time-to-live, -2 the maximum time in cache
		if(ttl == -1L || !isClientConfigurationAllowed()) {
			ttl = getDefaultTimeToLive();
		} else if(ttl == -2L) {
			ttl = getMaximumTimeInCache();
		}
		return ttl;
	}
	
	@Override
	public long getUserTimeToLive() {
		long ttl = -1L;
		// A missing preference reads as "-1", which is the default-TTL marker. An unparsable value
		// also leaves -1.
		String ttl_s = sharedPrefs.getString("user_time_to_live", Long.toString(-1L));
		try {
			ttl = Long.parseLong(ttl_s);
		} catch(NumberFormatException nfe) {
			Logger.e("PersistenceService", "error parsing stored user time-to-live value");
		}
		return ttl;
	}

	@Override
	public void setMaximumTimeInCache(final long tic) {
		options.setProperty("maximum_time_in_cache", Long.toString(tic));
	}
	
	@Override
	public void setUserTimeToLive(long ttl) {
		prefsEditor.putString("user_time_to_live",  Long.toString(ttl));
	}
	
	@Override
	public boolean isDataServicesAllowed() {
		return licenseAllowedModules.contains("single backend") || licenseAllowedModules.contains("multi backend");
	}
	
	@Override
	public boolean isErpAllowed() {
		return licenseAllowedModules.contains("ERP");
	}
	
	@Override
	public boolean isInventoryAllowed() {
		return licenseAllowedModules.contains("inventory");
	}
	
	@Override
	public boolean isWorkflowAllowed() {
		return licenseAllowedModules.contains("workflow");
	}

	@Override
	public boolean isQuickstart() {
		return licenseAllowedModules.contains("quickstart");
	}

	@Override
	public boolean isMultiBackendAllowed() {
		// A trial allows multi-backend only when the license is not a quickstart license. Demo
		// mode allows it in every case.
		return licenseAllowedModules.contains("multi backend") || isDemo() || (isTrial() && !isQuickstart());
	}

	@Override
	public boolean isOneForAllBackendConfigured() {
		final Vector<DataServiceBackend> dataBackends = getDataServiceBackends();
		final boolean isMultiBackend = isMultiBackendAllowed();
		// Without multi-backend rights, only the first backend is looked at, because the others
		// would not be in use.
		for (int i = 0; i < dataBackends.size(); ++i) {
			if (i != 0 && !isMultiBackend) {
				break;
			}
			final DataServiceBackend dsBackend = dataBackends.elementAt(i);
			if ("oneforall".equals(dsBackend.getAuthType())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean isOneForAllBackendsInDifferentModules()
	{
		int numberOfModulesWithOneForAllBackends = 0;

		// The web service backend counts as a single module
		if("oneforall".equals(getWebserviceBackendAuthType()))
		{
			++numberOfModulesWithOneForAllBackends;
		}

		// Data service backends count as one module at most ...
		final Vector<DataServiceBackend> dataBackends = getDataServiceBackends();
		final boolean isMultiBackend = isMultiBackendAllowed();

		for (int i = 0; i < dataBackends.size(); ++i)
		{
			// ... and only the first backend counts unless multi-backend is allowed
			if (i != 0 && !isMultiBackend)
			{
				break;
			}

			final DataServiceBackend dsBackend = dataBackends.elementAt(i);
			// A hidden backend counts only if the user can choose to show it.
			if ("oneforall".equals(dsBackend.getAuthType()) && (dsBackend.isVisible() || dsBackend.isVisibilityChoice()))
			{
				++numberOfModulesWithOneForAllBackends;
				// Several one-for-all data backends still count as one module.
				break;
			}
		}

		// Also count the workflow module if it is active ...
		if (getWorkflow() != null)
		{
			// ... once at most
			for (int i = 0; i < getWorkflow().getWebServiceURLBackendCount(); ++i)
			{
				if("oneforall".equals(getWorkflow().getWebServiceURLBackendAt(i).getAuthType()))
				{
					++numberOfModulesWithOneForAllBackends;
					break;
				}
			}
		}

		// True only when at least two distinct modules (web service, data services, workflow) each
		// use one-for-all authentication.
		return numberOfModulesWithOneForAllBackends > 1;
	}
	
	@Override
	public HashMap<String, List<String>> getVisibleAutoReloadPages()	{
		final HashMap<String, List<String>> result = new HashMap<String, List<String>>();
		for (int i = 0; i < backends.size(); ++i) {
			final DataServiceBackend backend = backends.elementAt(i);
			if (backend.isVisible()) {
				// Configs are looked up per backend and user, so the user's name for each backend
				// is part of the key.
				final DataServiceConfig config = getDataServiceConfig(backend.getInternalId(), getUsernameForBackendId(backend.getInternalId()));
				if (config != null) {
					// The map is keyed by the backend's internal id. Visible backends with no
					// config are left out.
					result.put(backend.getInternalId(), config.getAutoReloadPages());
				}
			}
		}
		return result;
	}
	
	@Override
	public boolean autoReloadPagesAvailable() {
		boolean result = false;
		for (int i = 0; i < backends.size(); ++i) {
			final DataServiceBackend backend = backends.elementAt(i);
			if (backend.isVisible()) {
				final DataServiceConfig config = getDataServiceConfig(backend.getInternalId(), getUsernameForBackendId(backend.getInternalId()));
				if (config != null) {
					final List<String> autoReloadPages = config.getAutoReloadPages();
					if (autoReloadPages.size() > 0) {
						result = true;
						break;
					}
				}
			}
		}
		return result;
	}
	
	@Override
	public int getAutoReloadPagesAlarmActive()	{
		return sharedPrefs.getInt("auto_reload_pages_alarm_active", 0);
	}
	
	@Override
	public void setAutoReloadPagesAlarmActive(int interval) {
		prefsEditor.putInt("auto_reload_pages_alarm_active", interval);
	}
	
	@Override
	public DataServiceConfig getDataServiceConfig(String backendId, String userName) {
		final int dataServiceConfigKeyHash = getDataServiceConfigKey(backendId, userName);
		// The key is a hash of backendId and userName. Two pairs with the same hash would share
		// one entry.
		return configs.containsKey(dataServiceConfigKeyHash) ? configs.get(dataServiceConfigKeyHash) : null;
	}

  // ****************************************************************************************
  // Data Service Config related database logic
  private void loadDataServiceConfigContent(final SQLiteDatabase database)
  {
    // Cursors are declared outside the try so the finally block can close whichever one was open
    // when an exception occurred.
    Cursor cursor = null;
    Cursor cursor_box = null;
    Cursor cursor_inputs = null;
    Cursor cursor_choice_input2 = null;

    try
    {
      // Load page attributes
      cursor = database.query("data_services_config_page_attributes", null, null, null, null, null, null);

      while (cursor != null && cursor.moveToNext())
      {
        // Config rows are keyed by the integer in column 0; the configs table has to be filled
        // before this method runs.
        final DataServiceConfig config = configs.get(cursor.getInt(0));

        if (config != null)
        {
          final DataServiceConfigPageAttributes pageAttributes = new DataServiceConfigPageAttributesImpl();
          pageAttributes.setLoadFromCache(cursor.getString(2));

          // Nullable flag columns are only applied when present, so a NULL keeps the default of
          // DataServiceConfigPageAttributesImpl rather than becoming false. The other boolean
          // columns in this method are read with getInt, which gives 0 for NULL and so false.
          if (!cursor.isNull(3))
          {
            pageAttributes.setAllowUIRefreshFromBackground(cursor.getInt(3) == 1);
          }
          if (!cursor.isNull(4))
          {
            pageAttributes.setWizardMode(cursor.getInt(4) == 1);
          }
          if (!cursor.isNull(5))
          {
            pageAttributes.setForceDisableAllInputs(cursor.getInt(5) == 1);
          }
          if (!cursor.isNull(6))
          {
            pageAttributes.setLoadNonCachedChildPages(cursor.getInt(6) == 1);
          }
          if (!cursor.isNull(7))
          {
            pageAttributes.setIgnoreInputValuesForCaching(cursor.getInt(7) == 1);
          }

          pageAttributes.setCloseDataChangeTitle(cursor.getString(8));
          pageAttributes.setCloseDataChangeText(cursor.getString(9));

          // Page attributes are keyed by the page name in column 1. A second row with the same
          // config and page replaces the earlier entry.
          config.getPageAttributes().put(cursor.getString(1), pageAttributes);
        }
        else
        {
          Logger.w("PersistenceService", "unable to load page attributes for configId " + cursor.getInt(0) + " from database, no config found!");
        }
      }

      // The close happens inside its own try so a failed close is only logged and the loading goes
      // on.
      try
      {
        cursor.close();
      }
      catch (Exception e1)
      {
        Logger.w("PersistenceService", "close cursor failed for config page attributes", e1);
      }
      // Setting the field to null after each close stops the outer finally block from closing it a
      // second time.
      cursor = null;

      // Load auto reload pages
      cursor = database.query("data_services_config_auto_reload_pages", null, null, null, null, null, null);

      // Auto reload pages are appended, so loading twice for the same config would list each page
      // twice.
      while (cursor != null && cursor.moveToNext())
      {
        final DataServiceConfig config = configs.get(cursor.getInt(0));

        if (config != null)
        {
          config.getAutoReloadPages().add(cursor.getString(1));
        }
        else
        {
          Logger.w("PersistenceService", "unable to load reload page for configId " + cursor.getInt(0) + " from database, no config found!");
        }
      }

      try
      {
        cursor.close();
      }
      catch (Exception e1)
      {
        Logger.w("PersistenceService", "close cursor failed for config page attributes", e1);
      }
      cursor = null;

      // Build line profile table for later usage
      final Hashtable<Long, DataServiceLineProfile> lineProfileTable = new Hashtable<Long, DataServiceLineProfile>();
      // Load line profiles, this is needed for data_services_formula_profile_line
      cursor = database.query("data_services_profile_line", null, null, null, null, null, null);

      while (cursor != null && cursor.moveToNext())
      {
        final DataServiceConfig config = configs.get(cursor.getInt(0));

        if (config != null)
        {
          // The profile id and the config lookup above both read column 0. The id becomes the key
          // in lineProfileTable, which the line profile formula rows resolve through their column
          // 2.
          final long profileId = cursor.getLong(0);
          final DataServiceLineProfile profile = new DataServiceLineProfileImpl(cursor.getString(1));
          profile.setTextWrap(cursor.getInt(2) == 1);
          profile.setDrawBorderMode(cursor.getString(3));
          profile.setIsShowOnlyInDemo(cursor.getInt(4) == 1);
          profile.setIsSendInputs(cursor.getInt(5) == 1);
          profile.setLineVisible(cursor.getInt(6) == 1);
          profile.setLineIndentCount(cursor.getInt(7));
          profile.setLineMarginTop(cursor.getInt(8));
          profile.setLineMarginBottom(cursor.getInt(9));
          profile.setLineHorizontalRuler(cursor.getInt(10) == 1);
          // add line visible formula (formula type 2 = visibility)
          profile.setLineVisibleFormula(loadLineProfileFormula(database, profileId, 2));

          config.getLineProfiles().put(profile.getName(), profile);

          lineProfileTable.put(profileId, profile);
        }
        else
        {
          Logger.w("PersistenceService", "unable to load line profiles for configId " + cursor.getInt(0) + " from database, no config found!");
        }
      }

      try
      {
        cursor.close();
      }
      catch (Exception e1)
      {
        Logger.w("PersistenceService", "close cursor failed for config line profiles", e1);
      }
      cursor = null;

      // Build formula table for later usage
      final Hashtable<Long, DataServiceFormula> lineFormulaTable = new Hashtable<Long, DataServiceFormula>();
      // Load line profile formulas
      Cursor formulaCursor = null;
      // These inner try/finally blocks close the formula and condition cursors even when reading
      // throws. The exception then still reaches the outer catch, and the rest of the load is
      // skipped.
      try
      {
        formulaCursor = database.query("data_services_formula_profile_line", null, null, null, null, null, null);

        while (formulaCursor != null && formulaCursor.moveToNext())
        {
          // A line profile formula attaches through column 2 to the profile id from
          // data_services_profile_line, so profiles must be loaded first.
          final DataServiceLineProfile lineProfile = lineProfileTable.get(formulaCursor.getLong(2));

          if (lineProfile != null)
          {
            final long formulaId = formulaCursor.getLong(0);

            final DataServiceFormula formula = new DataServiceFormulaImpl();
            formula.setFormula(formulaCursor.getString(4));

            // This formula goes only into lineFormulaTable; the conditions below need it, and it
            // is not assigned to the profile here.
            lineFormulaTable.put(formulaId, formula);
          }
          else
          {
            Logger.w("PersistenceService", "unable to load formula for line profile id " + formulaCursor.getLong(2) + " from database, no line profile found!");
          }
        }
      }
      finally
      {
        if (formulaCursor != null)
        {
          try
          {
            formulaCursor.close();
          }
          catch (Exception e1)
          {
            Logger.w("PersistenceService", "close cursor failed", e1);
          }
        }
      }
      formulaCursor = null;

      // Load line profile formula conditions
      Cursor conditionCursor = null;
      try
      {
        conditionCursor = database.query("data_services_condition_profile_line", null, null, null, null, null, null);

        while (conditionCursor != null && conditionCursor.moveToNext())
        {
          // Conditions find their formula by column 1. A formula missing from the table means the
          // condition is dropped with a warning.
          final DataServiceFormula formula = lineFormulaTable.get(conditionCursor.getLong(1));

          if (formula != null)
          {
            final DataServiceCondition condition = new DataServiceConditionImpl();
            condition.setOperator(conditionCursor.getString(2));
            condition.setName(conditionCursor.getString(3));
            condition.setInputName(conditionCursor.getString(4));
            condition.setInputValue(conditionCursor.getString(5));

            // Conditions are keyed by their name, so a second condition with the same name on one
            // formula can replace the first, depending on addCondition.
            formula.addCondition(condition.getName(), condition);
          }
          else
          {
            Logger.w("PersistenceService", "unable to load conditions for line formula id " + conditionCursor.getLong(1) + " from database, no formula found!");
          }
        }
      }
      finally
      {
        if (conditionCursor != null)
        {
          try
          {
            conditionCursor.close();
          }
          catch (Exception e1)
          {
            Logger.w("PersistenceService", "close cursor failed", e1);
          }
        }
      }
      conditionCursor = null;

      // Load images
      cursor = database.query("data_services_config_image", null, null, null, null, null, null);

      while (cursor != null && cursor.moveToNext())
      {
        final DataServiceConfig config = configs.get(cursor.getInt(0));

        if (config != null)
        {
          DataServiceImage dsImage = null;
          final String imageName = cursor.getString(1);
          // One config image can have several rows, one per URL. The first row creates the image
          // and later rows reuse it, so name and size end up with the values of the last row read
          // while every URL is kept.
          if (config.getImageData().containsKey(imageName))
          {
            dsImage = (DataServiceImage) config.getImageData().get(imageName);
          }
          else
          {
            dsImage = new DataServiceImageImpl();
            config.getImageData().put(imageName, dsImage);
          }
          dsImage.setName(imageName);
          dsImage.setSize(cursor.getString(3));
          dsImage.addURL(cursor.getString(4), cursor.getString(2));
        }
        else
        {
          Logger.w("PersistenceService", "unable to load image data for configId " + cursor.getInt(0) + " from database, no config found!");
        }
      }

      try
      {
        cursor.close();
      }
      catch (Exception e1)
      {
        Logger.w("PersistenceService", "close cursor failed for config images", e1);
      }
      cursor = null;

      // Load tabs
      final Hashtable<String, DataServiceTab> tabTable = new Hashtable<String, DataServiceTab>();
      cursor = database.query("data_services_tab", null, null, null, null, null, null);

      while (cursor != null && cursor.moveToNext())
      {
        final DataServiceConfig config = configs.get(cursor.getInt(0));

        if (config != null)
        {
          final DataServiceTab tab = new DataServiceTabImpl();
          tab.setPageName(cursor.getString(1));
          tab.setLabel(cursor.getString(2));
          tab.setTooltip(cursor.getString(3));

          // Tabs are appended to the config in the order the query returns them.
          config.getTabs().add(tab);

          // The key joins the config id and the page name with ";", for example config 7 and page
          // "orders" give "7;orders". The icon URL loops below rebuild this exact string, so the
          // format has to stay the same in all three places.
          tabTable.put(cursor.getInt(0) + ";" + tab.getPageName(), tab);
        }
        else
        {
          Logger.w("PersistenceService", "unable to load tabs for configId " + cursor.getInt(0) + " from database, no config found!");
        }
      }

      try
      {
        cursor.close();
      }
      catch (Exception e1)
      {
        Logger.w("PersistenceService", "close cursor failed", e1);
      }
      cursor = null;

      // The table is already build above from the query
      Cursor iconUrlCursor = database.query("data_services_tab_icon_url", null, null, null, null, null, null);

      while (iconUrlCursor != null && iconUrlCursor.moveToNext())
      {
        // The lookup rebuilds the "configId;pageName" key from columns 0 and 1; rows whose tab was
        // skipped are only logged.
        final DataServiceTab tab = tabTable.get(iconUrlCursor.getInt(0) + ";" + iconUrlCursor.getString(1));

        if (tab != null)
        {
          // The icon URL goes in as column 3 first, then column 2; the mouse-over loop below uses
          // the same order.
          tab.addIconURL(iconUrlCursor.getString(3), iconUrlCursor.getString(2));
        }
        else
        {
          Logger.w("PersistenceService", "unable to load tab icon url for configId " + iconUrlCursor.getInt(0) + " and PageName " + iconUrlCursor.getString(1)
              + " from database, no tab found!");
        }
      }

      try
      {
        iconUrlCursor.close();
      }
      catch (Exception e1)
      {
        Logger.w("PersistenceService", "close icon cursor failed", e1);
      }

      // The table is already build above from the query
      iconUrlCursor = database.query("data_services_tab_mouse_over_icon_url", null, null, null, null, null, null);

      while (iconUrlCursor != null && iconUrlCursor.moveToNext())
      {
        final DataServiceTab tab = tabTable.get(iconUrlCursor.getInt(0) + ";" + iconUrlCursor.getString(1));

        if (tab != null)
        {
          tab.addMouseOverIconURL(iconUrlCursor.getString(3), iconUrlCursor.getString(2));
        }
        else
        {
          Logger.w("PersistenceService",
              "unable to load tab mouse over icon url for configId " + iconUrlCursor.getInt(0) + " and PageName " + iconUrlCursor.getString(1) + " from database, no tab found!");
        }
      }

      try
      {
        iconUrlCursor.close();
      }
      catch (Exception e1)
      {
        Logger.w("PersistenceService", "close icon cursor failed", e1);
      }

      // Build box table for later usage
      final Hashtable<Long, PersistableInputBox> boxTable = new Hashtable<Long, PersistableInputBox>();
      // Load boxes
      cursor = database.query("data_services_persitable_input_box", null, null, null, null, null, null);

      while (cursor != null && cursor.moveToNext())
      {
        // Unlike the other config tables, the box table holds the config id in column 1; column 0
        // is the box id.
        final DataServiceConfig config = configs.get(cursor.getInt(1));

        if (config != null)
        {
          // The box id is needed as the key for boxTable before the box exists.
          long boxId = cursor.getLong(0);

          final PersistableInputBox box = new PersistableInputBoxImpl();
          box.setTitle(cursor.getString(2));
          box.setName(cursor.getString(3));
          box.setStartOpen(cursor.getInt(4) == 1);
          box.setSetFocus(cursor.getInt(5) == 1);
          box.setFollowLinkIfOnlyOneLine(cursor.getInt(6) == 1);
          box.setLastHitsLabel(cursor.getString(7));
          box.setFavoritesLabel(cursor.getString(8));
          box.setStyle(cursor.getString(9));
          box.setVisible(cursor.getInt(10) == 1);
          box.setLinesPerEntry(cursor.getInt(11));
          box.setEntriesPerBox(cursor.getInt(12));
          box.setLastHitsCount(cursor.getInt(13));
          box.setLastHitsLineCount(cursor.getInt(14));
          box.setFavoritesCount(cursor.getInt(15));
          box.setEntriesVisible(cursor.getInt(16));
          box.setCountertext(cursor.getString(17));
          box.setLoadNonCachedChildPages(cursor.getInt(18) == 1);

          config.getBoxConfigs().put(box.getName(), box);

          boxTable.put(boxId, box);
        }
        else
        {
          Logger.w("PersistenceService", "unable to load box for configId " + cursor.getInt(1) + " from database, no config found!");
        }
      }

      try
      {
        cursor.close();
      }
      catch (Exception e1)
      {
        Logger.w("PersistenceService", "close cursor failed", e1);
      }

      cursor = null;

      // Build formula table for later usage
      final Hashtable<Long, DataServiceFormula> boxFormulaTable = new Hashtable<Long, DataServiceFormula>();
      // Load box formulas, this is needed for conditions
      try
      {
        formulaCursor = database.query("data_services_persitable_input_box_formula", null, null, null, null, null, null);

        while (formulaCursor != null && formulaCursor.moveToNext())
        {
          // Column 2 of a box formula row names the box. Each formula found replaces the box's
          // visible formula, so with several rows only the last one read stays on the box.
          final PersistableInputBox box = boxTable.get(formulaCursor.getLong(2));

          if (box != null)
          {
            final long formulaId = formulaCursor.getLong(0);

            final DataServiceFormula formula = new DataServiceFormulaImpl();
            formula.setFormula(formulaCursor.getString(4));

            box.setVisibleFormula(formula);

            // Conditions attach through this table, so box formulas must be read before
            // data_services_persitable_input_box_condition.
            boxFormulaTable.put(formulaId, formula);
          }
          else
          {
            Logger.w("PersistenceService", "unable to load formula for box id " + formulaCursor.getLong(2) + " from database, no box found!");
          }
        }
      }
      finally
      {
        if (formulaCursor != null)
        {
          try
          {
            formulaCursor.close();
          }
          catch (Exception e1)
          {
            Logger.w("PersistenceService", "close cursor failed", e1);
          }
        }
      }

      // Load box formula conditions
      try
      {
        // The formula cursor from the step before is closed in its finally block; the same
        // variable is reused here.
        conditionCursor = database.query("data_services_persitable_input_box_condition", null, null, null, null, null, null);

        while (conditionCursor.moveToNext())
        {
          // Box conditions use boxFormulaTable only, so they cannot match formulas from the line
          // profile or input tables.
          final DataServiceFormula formula = boxFormulaTable.get(conditionCursor.getLong(1));

          if (formula != null)
          {
            final DataServiceCondition condition = new DataServiceConditionImpl();
            condition.setOperator(conditionCursor.getString(2));
            condition.setName(conditionCursor.getString(3));
            condition.setInputName(conditionCursor.getString(4));
            condition.setInputValue(conditionCursor.getString(5));

            formula.addCondition(condition.getName(), condition);
          }
          else
          {
            Logger.w("PersistenceService", "unable to load conditions for box formula id " + conditionCursor.getLong(1) + " from database, no formula found!");
          }
        }
      }
      finally
      {
        if (conditionCursor != null)
        {
          try
          {
            conditionCursor.close();
          }
          catch (Exception e1)
          {
            Logger.w("PersistenceService", "close cursor failed", e1);
          }
        }
      }

      // Build inputs table for later usage
      final Hashtable<Long, PersistableInputsImpl> inputsTable = new Hashtable<Long, PersistableInputsImpl>();
      // Load inputs
      cursor_box = database.query("data_services_persitable_inputs", null, null, null, null, null, null);

      while (cursor_box != null && cursor_box.moveToNext())
      {
        final PersistableInputBox box = boxTable.get(cursor_box.getLong(1));

        if (box != null)
        {
          // The inputs container is stored under the value of column 1, the same key used to find
          // the owning box. Input rows look it up by their column 2, so that column has to hold
          // this same value for inputs to attach.
          final long persistableInputsId = cursor_box.getLong(1);

          final PersistableInputsImpl inputs = new PersistableInputsImpl();
          inputs.setCategoryName(cursor_box.getString(3));

          box.setInputs(inputs);

          inputsTable.put(persistableInputsId, inputs);
        }
        else
        {
          Logger.w("PersistenceService", "unable to load inputs for box id " + cursor_box.getLong(1) + " from database, no box found!");
        }
      }

      try
      {
        cursor_box.close();
      }
      catch (Exception e1)
      {
        Logger.w("PersistenceService", "close cursor failed", e1);
      }
      // cursor_box is only used for this table, and resetting it keeps the outer finally block
      // from closing it twice.
      cursor_box = null;

      // Load button inputs
      final Hashtable<Long, ButtonInput> buttonInputTable = new Hashtable<Long, ButtonInput>();
      cursor_inputs = database.query("data_services_button_input", null, null, null, null, null, null);

      while (cursor_inputs != null && cursor_inputs.moveToNext())
      {
        // In every input table column 2 refers to the inputs container, and only rows with a known
        // container are built.
        final PersistableInputsImpl inputs = inputsTable.get(cursor_inputs.getLong(2));

        if (inputs != null)
        {
          final long buttonInputId = cursor_inputs.getLong(0);

          final ButtonInputImpl buttonInput = new ButtonInputImpl();
          buttonInput.setBoxname(cursor_inputs.getString(3));
          buttonInput.setName(cursor_inputs.getString(4));
          buttonInput.setLabel(cursor_inputs.getString(5));
          buttonInput.setSortorder(cursor_inputs.getInt(6));
          buttonInput.setInputDisplay(cursor_inputs.getString(7));
          buttonInput.setStyle(cursor_inputs.getString(8));
          buttonInput.setMaxLength(cursor_inputs.getInt(9));
          buttonInput.setSize(cursor_inputs.getInt(10));
          buttonInput.setReloadOnChange(cursor_inputs.getInt(11) == 1);
          buttonInput.setVisible(cursor_inputs.getInt(12) == 1);
          buttonInput.setNewLine(cursor_inputs.getInt(13) == 1);
          buttonInput.setReadOnly(cursor_inputs.getInt(14) == 1);
          buttonInput.setNumericOnly(cursor_inputs.getInt(15) == 1);
          buttonInput.setMandatory(cursor_inputs.getInt(16) == 1);
          buttonInput.setPasswordChar(cursor_inputs.getInt(17) == 1);
          buttonInput.setValue(cursor_inputs.getString(18));
          buttonInput.setLinkUrl(cursor_inputs.getString(19));
          buttonInput.setInAppLinkUrl(cursor_inputs.getString(20));
          buttonInput.setLinkPageName(cursor_inputs.getString(21));
          buttonInput.setLinkPageId(cursor_inputs.getString(22));
          buttonInput.setLinkOnlineOnly(cursor_inputs.getInt(23) == 1);
          buttonInput.setFlushCacheOfThisPage(cursor_inputs.getInt(24) == 1);
          buttonInput.setFlushCacheOfParentPage(cursor_inputs.getInt(25) == 1);
          buttonInput.setEnabendOnChangeData(cursor_inputs.getInt(26) == 1);
          buttonInput.setDisableInDemoMode(cursor_inputs.getInt(27) == 1);
          buttonInput.setOnEnterButtonClick(cursor_inputs.getInt(28) == 1);
          buttonInput.setEnabled(cursor_inputs.getInt(29) == 1);
          buttonInput.setOnBarcodeScan(cursor_inputs.getInt(30) == 1);
          buttonInput.setInAppLinkUrlUseAuth(cursor_inputs.getString(31));
          buttonInput.setInAppLinkReloadOnBack(cursor_inputs.getInt(32) == 1);
          buttonInput.setConfirmationText(cursor_inputs.getString(33));
          buttonInput.setConfirmationTitle(cursor_inputs.getString(34));
          buttonInput.setInAppLinkSendDeviceId(cursor_inputs.getInt(35) == 1);
          buttonInput.setAssignedF4PageName(cursor_inputs.getString(36));
          buttonInput.setAssignedF4PageId(cursor_inputs.getString(37));
          buttonInput.setAssignedF4GeneratePageId(cursor_inputs.getInt(38) == 1);
          buttonInput.setAssignedF4SendInputs(cursor_inputs.getInt(39) == 1);
          buttonInput.setAssignedF4IconURL(cursor_inputs.getString(40));
          buttonInput.setInAppLinkSendInputValues(cursor_inputs.getInt(41) == 1);
          buttonInput.setSendInputs(cursor_inputs.getInt(42) == 1);
          buttonInput.setValidationErrorText(cursor_inputs.getString(43));
          buttonInput.setUploadBackground(cursor_inputs.getInt(44) == 1);
          buttonInput.setUploadBackgroundOriginPage(cursor_inputs.getString(45));
          buttonInput.setUploadBackgroundDescription(cursor_inputs.getString(46));
          buttonInput.setUploadBackgroundSendModeMultiple(cursor_inputs.getInt(47) == 1);
          buttonInput.setLoadNonCachedChildLink(cursor_inputs.getInt(48) == 1);
          buttonInput.setInAppLinkOpenFullscreen(cursor_inputs.getInt(49) == 1);
          buttonInput.setIconPosition(cursor_inputs.getString(50));
          buttonInput.setMarginTop(cursor_inputs.getInt(51));
          buttonInput.setMarginBottom(cursor_inputs.getInt(52));
          buttonInput.setPaddingVertical(cursor_inputs.getInt(53));

          // GET parameters are loaded with their own query for each button while the outer cursor
          // stays open.
          Hashtable<String, String> urlGetParameter = loadLinkUrlGETParameter(database, buttonInputId);
          buttonInput.setLinkUrlGETParameters(urlGetParameter);

          // Load upload reload pages
          final List<String> reloadPages = new ArrayList<String>();

          // Both per-button queries filter by buttonInputId built into the selection string. The
          // id comes from a long column, so the text is only digits and an optional sign.
          Cursor reloadPagesCursor = database.query("data_services_button_upload_background_reload_page_input", null, "buttonInputId = " + buttonInputId, null, null,
              null, null);

          while (reloadPagesCursor != null && reloadPagesCursor.moveToNext())
          {
            // Only column 3 of each reload page row is used; an empty result gives the button an
            // empty list rather than null.
            reloadPages.add(reloadPagesCursor.getString(3));
          }

          buttonInput.setUploadBackgroundReloadPages(reloadPages);

          try
          {
            reloadPagesCursor.close();
          }
          catch (Exception e1)
          {
            Logger.w("PersistenceService", "close upload background reload page cursor failed", e1);
          }

          // Load button icon url
          iconUrlCursor = database.query("data_services_button_icon_url_input", null, "buttonInputId = " + buttonInputId, null, null, null, null);

          while (iconUrlCursor != null && iconUrlCursor.moveToNext())
          {
            // Arguments go in as column 4, then column 3, the same order used for the checkbox
            // icons. The tab icon loops instead pass column 3, then column 2.
            buttonInput.addIconUrl(iconUrlCursor.getString(4), iconUrlCursor.getString(3));
          }

          try
          {
            iconUrlCursor.close();
          }
          catch (Exception e1)
          {
            Logger.w("PersistenceService", "close icon cursor failed", e1);
          }
          inputs.addInput(buttonInput);
          // The button enters buttonInputTable only once it is fully built and added to its
          // container.
          buttonInputTable.put(buttonInputId, buttonInput);
        }
        else
        {
          Logger.w("PersistenceService", "unable to load button input for inputs id " + cursor_inputs.getLong(2) + " from database, no inputs found!");
        }
      }

      try
      {
        cursor_inputs.close();
      }
      catch (Exception e1)
      {
        Logger.w("PersistenceService", "close cursor failed", e1);
      }
      cursor_inputs = null;

      // Load text inputs
      final Hashtable<Long, TextInput> textInputTable = new Hashtable<Long, TextInput>();
      cursor_inputs = database.query("data_services_text_input", null, null, null, null, null, null);

      while (cursor_inputs != null && cursor_inputs.moveToNext())
      {
        final PersistableInputsImpl inputs = inputsTable.get(cursor_inputs.getLong(2));

        if (inputs != null)
        {
          final long textInputId = cursor_inputs.getLong(0);

          final TextInputImpl textInput = new TextInputImpl();
          textInput.setBoxname(cursor_inputs.getString(3));
          textInput.setName(cursor_inputs.getString(4));
          textInput.setLabel(cursor_inputs.getString(5));
          textInput.setSortorder(cursor_inputs.getInt(6));
          textInput.setInputDisplay(cursor_inputs.getString(7));
          textInput.setStyle(cursor_inputs.getString(8));
          textInput.setMaxLength(cursor_inputs.getInt(9));
          textInput.setSize(cursor_inputs.getInt(10));
          textInput.setReloadOnChange(cursor_inputs.getInt(11) == 1);
          textInput.setVisible(cursor_inputs.getInt(12) == 1);
          textInput.setNewLine(cursor_inputs.getInt(13) == 1);
          textInput.setReadOnly(cursor_inputs.getInt(14) == 1);
          textInput.setNumericOnly(cursor_inputs.getInt(15) == 1);
          textInput.setMandatory(cursor_inputs.getInt(16) == 1);
          textInput.setPasswordChar(cursor_inputs.getInt(17) == 1);
          textInput.setValue(cursor_inputs.getString(18));
          textInput.setTextFilter(cursor_inputs.getString(19));
          textInput.setMultiline(cursor_inputs.getInt(20));
          textInput.setIsBarcodeField(cursor_inputs.getInt(21) == 1);
          textInput.setAlwaysShowLabel(cursor_inputs.getInt(22) == 1);
          textInput.setAssignedF4PageName(cursor_inputs.getString(23));
          textInput.setAssignedF4PageId(cursor_inputs.getString(24));
          textInput.setAssignedF4GeneratePageId(cursor_inputs.getInt(25) == 1);
          textInput.setAssignedF4SendInputs(cursor_inputs.getInt(26) == 1);
          textInput.setAssignedF4IconURL(cursor_inputs.getString(27));
          textInput.setType(cursor_inputs.getString(28));
          textInput.setNumberDecimalPlaces(cursor_inputs.getInt(29));
          textInput.setNumberMaxPlaces(cursor_inputs.getInt(30));
          textInput.setNumberSigned(cursor_inputs.getInt(31) == 1);
          textInput.setTextFilterRegex(cursor_inputs.getString(32));
          textInput.setValidationErrorText(cursor_inputs.getString(33));
          textInput.setMarginTop(cursor_inputs.getInt(34));
          textInput.setMarginBottom(cursor_inputs.getInt(35));
          textInput.setBarcodeAssumeGS1(cursor_inputs.getInt(36) == 1);
          inputs.addInput(textInput);
          textInputTable.put(textInputId, textInput);
        }
        else
        {
          Logger.w("PersistenceService", "unable to load text input for inputs id " + cursor_inputs.getLong(2) + " from database, no inputs found!");
        }
      }

      try
      {
        cursor_inputs.close();
      }
      catch (Exception e1)
      {
        Logger.w("PersistenceService", "close cursor failed", e1);
      }
      cursor_inputs = null;

      // Load date inputs
      final Hashtable<Long, DateInput> dateInputTable = new Hashtable<Long, DateInput>();
      cursor_inputs = database.query("data_services_date_input", null, null, null, null, null, null);

      while (cursor_inputs != null && cursor_inputs.moveToNext())
      {
        final PersistableInputsImpl inputs = inputsTable.get(cursor_inputs.getLong(2));

        if (inputs != null)
        {
          final long dateInputId = cursor_inputs.getLong(0);

          final DateInputImpl dateInput = new DateInputImpl();
          dateInput.setBoxname(cursor_inputs.getString(3));
          dateInput.setName(cursor_inputs.getString(4));
          dateInput.setLabel(cursor_inputs.getString(5));
          dateInput.setSortorder(cursor_inputs.getInt(6));
          dateInput.setInputDisplay(cursor_inputs.getString(7));
          dateInput.setStyle(cursor_inputs.getString(8));
          dateInput.setMaxLength(cursor_inputs.getInt(9));
          dateInput.setSize(cursor_inputs.getInt(10));
          dateInput.setReloadOnChange(cursor_inputs.getInt(11) == 1);
          dateInput.setVisible(cursor_inputs.getInt(12) == 1);
          dateInput.setNewLine(cursor_inputs.getInt(13) == 1);
          dateInput.setReadOnly(cursor_inputs.getInt(14) == 1);
          dateInput.setNumericOnly(cursor_inputs.getInt(15) == 1);
          dateInput.setMandatory(cursor_inputs.getInt(16) == 1);
          dateInput.setPasswordChar(cursor_inputs.getInt(17) == 1);

          dateInput.setDateFormat(cursor_inputs.getString(18));
          dateInput.setMinuteIncrement(cursor_inputs.getInt(19));
          dateInput.setShowDayOfWeek(cursor_inputs.getInt(20) == 1);
          // The date column is read as a long; a NULL there becomes 0.
          dateInput.setDate(cursor_inputs.getLong(21));
          dateInput.setAssignedF4PageName(cursor_inputs.getString(22));
          dateInput.setAssignedF4PageId(cursor_inputs.getString(23));
          dateInput.setAssignedF4GeneratePageId(cursor_inputs.getInt(24) == 1);
          dateInput.setAssignedF4SendInputs(cursor_inputs.getInt(25) == 1);
          dateInput.setAssignedF4IconURL(cursor_inputs.getString(26));
          dateInput.setValidationErrorText(cursor_inputs.getString(27));
          dateInput.setMarginTop(cursor_inputs.getInt(28));
          dateInput.setMarginBottom(cursor_inputs.getInt(29));

          inputs.addInput(dateInput);
          dateInputTable.put(dateInputId, dateInput);
        }
        else
        {
          Logger.w("PersistenceService", "unable to load date input for inputs id " + cursor_inputs.getLong(2) + " from database, no inputs found!");
        }
      }

      try
      {
        cursor_inputs.close();
      }
      catch (Exception e1)
      {
        Logger.w("PersistenceService", "close cursor failed", e1);
      }
      cursor_inputs = null;

      // Load checkbox inputs
      final Hashtable<Long, CheckboxInput> checkboxInputTable = new Hashtable<Long, CheckboxInput>();
      cursor_inputs = database.query("data_services_checkbox_input", null, null, null, null, null, null);

      while (cursor_inputs != null && cursor_inputs.moveToNext())
      {
        final PersistableInputsImpl inputs = inputsTable.get(cursor_inputs.getLong(2));

        if (inputs != null)
        {
          final long checkboxInputId = cursor_inputs.getLong(0);

          final CheckboxInputImpl checkboxInput = new CheckboxInputImpl();
          checkboxInput.setBoxname(cursor_inputs.getString(3));
          checkboxInput.setName(cursor_inputs.getString(4));
          checkboxInput.setLabel(cursor_inputs.getString(5));
          checkboxInput.setSortorder(cursor_inputs.getInt(6));
          checkboxInput.setInputDisplay(cursor_inputs.getString(7));
          checkboxInput.setStyle(cursor_inputs.getString(8));
          checkboxInput.setMaxLength(cursor_inputs.getInt(9));
          checkboxInput.setSize(cursor_inputs.getInt(10));
          checkboxInput.setReloadOnChange(cursor_inputs.getInt(11) == 1);
          checkboxInput.setVisible(cursor_inputs.getInt(12) == 1);
          checkboxInput.setNewLine(cursor_inputs.getInt(13) == 1);
          checkboxInput.setReadOnly(cursor_inputs.getInt(14) == 1);
          checkboxInput.setNumericOnly(cursor_inputs.getInt(15) == 1);
          checkboxInput.setMandatory(cursor_inputs.getInt(16) == 1);
          checkboxInput.setPasswordChar(cursor_inputs.getInt(17) == 1);
          checkboxInput.setValue(cursor_inputs.getString(18));
          checkboxInput.setAssignedF4PageName(cursor_inputs.getString(19));
          checkboxInput.setAssignedF4PageId(cursor_inputs.getString(20));
          checkboxInput.setAssignedF4GeneratePageId(cursor_inputs.getInt(21) == 1);
          checkboxInput.setAssignedF4SendInputs(cursor_inputs.getInt(22) == 1);
          checkboxInput.setAssignedF4IconURL(cursor_inputs.getString(23));
          checkboxInput.setValidationErrorText(cursor_inputs.getString(24));
          checkboxInput.setMarginTop(cursor_inputs.getInt(25));
          checkboxInput.setMarginBottom(cursor_inputs.getInt(26));

          // Load checkbox icon url
          iconUrlCursor = database.query("data_services_checkbox_input_icon_url", null, "checkboxInputId = " + checkboxInputId, null, null, null, null);

          while (iconUrlCursor != null && iconUrlCursor.moveToNext())
          {
            checkboxInput.addIconUrl(iconUrlCursor.getString(4), iconUrlCursor.getString(3));
          }

          try
          {
            iconUrlCursor.close();
          }
          catch (Exception e1)
          {
            Logger.w("PersistenceService", "close icon cursor failed", e1);
          }

          inputs.addInput(checkboxInput);
          checkboxInputTable.put(checkboxInputId, checkboxInput);
        }
        else
        {
          Logger.w("PersistenceService", "unable to load checkbox input for inputs id " + cursor_inputs.getLong(2) + " from database, no inputs found!");
        }
      }

      try
      {
        cursor_inputs.close();
      }
      catch (Exception e1)
      {
        Logger.w("PersistenceService", "close cursor failed", e1);
      }
      cursor_inputs = null;

      // Load choice inputs
      final Hashtable<Long, ChoiceInputImpl> choiceInputTable = new Hashtable<Long, ChoiceInputImpl>();
      cursor_inputs = database.query("data_services_choice_input", null, null, null, null, null, null);

      while (cursor_inputs != null && cursor_inputs.moveToNext())
      {
        final PersistableInputsImpl inputs = inputsTable.get(cursor_inputs.getLong(2));

        if (inputs != null)
        {
          final long choiceInputId = cursor_inputs.getLong(0);

          final ChoiceInputImpl choiceInput = new ChoiceInputImpl();
          choiceInput.setBoxname(cursor_inputs.getString(3));
          choiceInput.setName(cursor_inputs.getString(4));
          choiceInput.setLabel(cursor_inputs.getString(5));
          choiceInput.setSortorder(cursor_inputs.getInt(6));
          choiceInput.setInputDisplay(cursor_inputs.getString(7));
          choiceInput.setStyle(cursor_inputs.getString(8));
          choiceInput.setMaxLength(cursor_inputs.getInt(9));
          choiceInput.setSize(cursor_inputs.getInt(10));
          choiceInput.setReloadOnChange(cursor_inputs.getInt(11) == 1);
          choiceInput.setVisible(cursor_inputs.getInt(12) == 1);
          choiceInput.setNewLine(cursor_inputs.getInt(13) == 1);
          choiceInput.setReadOnly(cursor_inputs.getInt(14) == 1);
          choiceInput.setNumericOnly(cursor_inputs.getInt(15) == 1);
          choiceInput.setMandatory(cursor_inputs.getInt(16) == 1);
          choiceInput.setPasswordChar(cursor_inputs.getInt(17) == 1);
          choiceInput.setChoice(cursor_inputs.getString(18));
          choiceInput.setDependingOn(cursor_inputs.getString(19));
          choiceInput.setAssignedF4PageName(cursor_inputs.getString(20));
          choiceInput.setAssignedF4PageId(cursor_inputs.getString(21));
          choiceInput.setAssignedF4GeneratePageId(cursor_inputs.getInt(22) == 1);
          choiceInput.setAssignedF4SendInputs(cursor_inputs.getInt(23) == 1);
          choiceInput.setAssignedF4IconURL(cursor_inputs.getString(24));
          choiceInput.setType(cursor_inputs.getString(25));
          choiceInput.setShowKeys(cursor_inputs.getInt(26) == 1);
          choiceInput.setShowSearchBar(cursor_inputs.getInt(27) == 1);
          choiceInput.setShowSearchBarWildcardFormat(cursor_inputs.getString(28));
          choiceInput.setShowIndex(cursor_inputs.getInt(29) == 1);
          choiceInput.setStartWithEmptyList(cursor_inputs.getInt(30) == 1);
          choiceInput.setValueConnectedTo(cursor_inputs.getString(31));
          choiceInput.setValidationErrorText(cursor_inputs.getString(32));
          choiceInput.setCopyInputFrom(cursor_inputs.getString(33));
          choiceInput.setMarginTop(cursor_inputs.getInt(34));
          choiceInput.setMarginBottom(cursor_inputs.getInt(35));

          inputs.addInput(choiceInput);
          choiceInputTable.put(choiceInputId, choiceInput);
        }
        else
        {
          Logger.w("PersistenceService", "unable to load choice input for inputs id " + cursor_inputs.getLong(2) + " from database, no inputs found!");
        }
      }

      try
      {
        cursor_inputs.close();
      }
      catch (Exception e1)
      {
        Logger.w("PersistenceService", "close cursor failed", e1);
      }
      cursor_inputs = null;

      // Load choice options
      cursor_choice_input2 = database.query("data_services_choice_option", null, null, null, null, null, null);

      while (cursor_choice_input2 != null && cursor_choice_input2.moveToNext())
      {
        // Options find their choice input through column 0 of the option row. choiceInputTable has
        // to be filled completely before this loop, which is why options load after all choice
        // inputs.
        final ChoiceInputImpl choiceInput = choiceInputTable.get(cursor_choice_input2.getLong(0));

        if (choiceInput != null)
        {
          final ChoiceOptionImpl choice = new ChoiceOptionImpl();
          choice.setKey(cursor_choice_input2.getString(2));
          choice.setValue(cursor_choice_input2.getString(3));
          choice.setDefaultValue(cursor_choice_input2.getInt(4) == 1);

          // Options are added in the order the query returns them; no ORDER BY is given, so the
          // database decides that order.
          choiceInput.addChoice(choice);
        }
        else
        {
          Logger.w("PersistenceService", "unable to load choice option for choice input id " + cursor_choice_input2.getLong(0)
              + " from database, no choice input found!");
        }
      }

      try
      {
        cursor_choice_input2.close();
      }
      catch (Exception e1)
      {
        Logger.w("PersistenceService", "close cursor failed", e1);
      }
      cursor_choice_input2 = null;

      // Load photo inputs
      final Hashtable<Long, PhotoInput> photoInputTable = new Hashtable<Long, PhotoInput>();
      cursor_inputs = database.query("data_services_photo_input", null, null, null, null, null, null);

      while (cursor_inputs != null && cursor_inputs.moveToNext())
      {
        final PersistableInputsImpl inputs = inputsTable.get(cursor_inputs.getLong(2));

        if (inputs != null)
        {
          final long photoInputId = cursor_inputs.getLong(0);

          final PhotoInputImpl photoInput = new PhotoInputImpl();
          photoInput.setBoxname(cursor_inputs.getString(3));
          photoInput.setName(cursor_inputs.getString(4));
          photoInput.setLabel(cursor_inputs.getString(5));
          photoInput.setSortorder(cursor_inputs.getInt(6));
          photoInput.setInputDisplay(cursor_inputs.getString(7));
          photoInput.setStyle(cursor_inputs.getString(8));
          photoInput.setMaxLength(cursor_inputs.getInt(9));
          photoInput.setSize(cursor_inputs.getInt(10));
          photoInput.setReloadOnChange(cursor_inputs.getInt(11) == 1);
          photoInput.setVisible(cursor_inputs.getInt(12) == 1);
          photoInput.setNewLine(cursor_inputs.getInt(13) == 1);
          photoInput.setReadOnly(cursor_inputs.getInt(14) == 1);
          photoInput.setNumericOnly(cursor_inputs.getInt(15) == 1);
          photoInput.setMandatory(cursor_inputs.getInt(16) == 1);
          photoInput.setPasswordChar(cursor_inputs.getInt(17) == 1);
          photoInput.setPhotoMaxSize(cursor_inputs.getInt(18));
          photoInput.setPhotoEnableCamera(cursor_inputs.getInt(19) == 1);
          photoInput.setPhotoEnableAlbum(cursor_inputs.getInt(20) == 1);
          photoInput.setPhotoFormat(cursor_inputs.getString(21));
          photoInput.setAssignedF4PageName(cursor_inputs.getString(22));
          photoInput.setAssignedF4PageId(cursor_inputs.getString(23));
          photoInput.setAssignedF4GeneratePageId(cursor_inputs.getInt(24) == 1);
          photoInput.setAssignedF4SendInputs(cursor_inputs.getInt(25) == 1);
          photoInput.setAssignedF4IconURL(cursor_inputs.getString(26));
          photoInput.setValidationErrorText(cursor_inputs.getString(27));
          photoInput.setMarginTop(cursor_inputs.getInt(28));
          photoInput.setMarginBottom(cursor_inputs.getInt(29));

          inputs.addInput(photoInput);
          photoInputTable.put(photoInputId, photoInput);
        }
        else
        {
          Logger.w("PersistenceService", "unable to load photo input for inputs id " + cursor_inputs.getLong(2) + " from database, no inputs found!");
        }
      }

      try
      {
        cursor_inputs.close();
      }
      catch (Exception e1)
      {
        Logger.w("PersistenceService", "close cursor failed", e1);
      }
      cursor_inputs = null;

      // Load gps inputs
      final Hashtable<Long, GPSInput> gpsInputTable = new Hashtable<Long, GPSInput>();
      cursor_inputs = database.query("data_services_gps_input", null, null, null, null, null, null);

      while (cursor_inputs != null && cursor_inputs.moveToNext())
      {
        final PersistableInputsImpl inputs = inputsTable.get(cursor_inputs.getLong(2));

        if (inputs != null)
        {
          final long gpsInputId = cursor_inputs.getLong(0);

          final GPSInputImpl gpsInput = new GPSInputImpl();
          gpsInput.setBoxname(cursor_inputs.getString(3));
          gpsInput.setName(cursor_inputs.getString(4));
          gpsInput.setLabel(cursor_inputs.getString(5));
          gpsInput.setSortorder(cursor_inputs.getInt(6));
          gpsInput.setInputDisplay(cursor_inputs.getString(7));
          gpsInput.setStyle(cursor_inputs.getString(8));
          gpsInput.setMaxLength(cursor_inputs.getInt(9));
          gpsInput.setSize(cursor_inputs.getInt(10));
          gpsInput.setReloadOnChange(cursor_inputs.getInt(11) == 1);
          gpsInput.setVisible(cursor_inputs.getInt(12) == 1);
          gpsInput.setNewLine(cursor_inputs.getInt(13) == 1);
          gpsInput.setReadOnly(cursor_inputs.getInt(14) == 1);
          gpsInput.setNumericOnly(cursor_inputs.getInt(15) == 1);
          gpsInput.setMandatory(cursor_inputs.getInt(16) == 1);
          gpsInput.setPasswordChar(cursor_inputs.getInt(17) == 1);
          gpsInput.setAssignedF4PageName(cursor_inputs.getString(18));
          gpsInput.setAssignedF4PageId(cursor_inputs.getString(19));
          gpsInput.setAssignedF4GeneratePageId(cursor_inputs.getInt(20) == 1);
          gpsInput.setAssignedF4SendInputs(cursor_inputs.getInt(21) == 1);
          gpsInput.setAssignedF4IconURL(cursor_inputs.getString(22));
          gpsInput.setValidationErrorText(cursor_inputs.getString(23));
          gpsInput.setMarginTop(cursor_inputs.getInt(24));
          gpsInput.setMarginBottom(cursor_inputs.getInt(25));

          inputs.addInput(gpsInput);
          gpsInputTable.put(gpsInputId, gpsInput);
        }
        else
        {
          Logger.w("PersistenceService", "unable to load gps input for inputs id " + cursor_inputs.getLong(2) + " from database, no inputs found!");
        }
      }

      try
      {
        cursor_inputs.close();
      }
      catch (Exception e1)
      {
        Logger.w("PersistenceService", "close cursor failed", e1);
      }
      cursor_inputs = null;

      // Load summary inputs
      cursor_inputs = database.query("data_services_summary_input", null, null, null, null, null, null);

      while (cursor_inputs != null && cursor_inputs.moveToNext())
      {
        final PersistableInputsImpl inputs = inputsTable.get(cursor_inputs.getLong(2));

        if (inputs != null)
        {
          final SummaryInputImpl summaryInput = new SummaryInputImpl();
          summaryInput.setBoxname(cursor_inputs.getString(3));
          summaryInput.setName(cursor_inputs.getString(4));
          summaryInput.setLabel(cursor_inputs.getString(5));
          summaryInput.setSortorder(cursor_inputs.getInt(6));
          summaryInput.setInputDisplay(cursor_inputs.getString(7));
          summaryInput.setStyle(cursor_inputs.getString(8));
          summaryInput.setMaxLength(cursor_inputs.getInt(9));
          summaryInput.setSize(cursor_inputs.getInt(10));
          summaryInput.setReloadOnChange(cursor_inputs.getInt(11) == 1);
          summaryInput.setVisible(cursor_inputs.getInt(12) == 1);
          summaryInput.setNewLine(cursor_inputs.getInt(13) == 1);
          summaryInput.setReadOnly(cursor_inputs.getInt(14) == 1);
          summaryInput.setNumericOnly(cursor_inputs.getInt(15) == 1);
          summaryInput.setMandatory(cursor_inputs.getInt(16) == 1);
          summaryInput.setPasswordChar(cursor_inputs.getInt(17) == 1);
          summaryInput.setAssignedF4PageName(cursor_inputs.getString(18));
          summaryInput.setAssignedF4PageId(cursor_inputs.getString(19));
          summaryInput.setAssignedF4GeneratePageId(cursor_inputs.getInt(20) == 1);
          summaryInput.setAssignedF4SendInputs(cursor_inputs.getInt(21) == 1);
          summaryInput.setAssignedF4IconURL(cursor_inputs.getString(22));
          summaryInput.setValidationErrorText(cursor_inputs.getString(23));
          summaryInput.setSummaryHTMLBodyTemplate(cursor_inputs.getString(24));
          summaryInput.setSummaryHTMLStyle(cursor_inputs.getString(25));
          summaryInput.setSummaryFormat(cursor_inputs.getString(26));
          summaryInput.setSummaryImageFormat(cursor_inputs.getString(27));
          summaryInput.setSummaryImageMaxSize(cursor_inputs.getInt(28));
          summaryInput.setSummaryImageJpegCompression(cursor_inputs.getInt(29));
          summaryInput.setSummarySignatureFormat(cursor_inputs.getString(30));
          summaryInput.setSummarySignatureMaxSize(cursor_inputs.getInt(31));
          summaryInput.setSummarySignatureJpegCompression(cursor_inputs.getInt(32));
          summaryInput.setMarginTop(cursor_inputs.getInt(33));
          summaryInput.setMarginBottom(cursor_inputs.getInt(34));

          inputs.addInput(summaryInput);
        }
        else
        {
          Logger.w("PersistenceService", "unable to load summary input for inputs id " + cursor_inputs.getLong(2) + " from database, no inputs found!");
        }
      }

      try
      {
        cursor_inputs.close();
      }
      catch (Exception e1)
      {
        Logger.w("PersistenceService", "close cursor failed", e1);
      }
      cursor_inputs = null;

      // Build formula table for later usage
      final Hashtable<Long, DataServiceFormula> formulaTable = new Hashtable<Long, DataServiceFormula>();
      // Load formulas, this is needed for conditions
      try
      {
        // Input formulas are read after every input table is built, because each row is sent to
        // its input by type code and input id.
        formulaCursor = database.query("data_services_formula", null, null, null, null, null, null);

        while (formulaCursor != null && formulaCursor.moveToNext())
        {
          final long formulaId = formulaCursor.getLong(0);

          final DataServiceFormula formula = new DataServiceFormulaImpl();
          formula.setFormula(formulaCursor.getString(5));

          // Column 2 holds the input id and column 3 the input type; the pair is needed because
          // ids from different input tables can overlap.
          final long inputId = formulaCursor.getLong(2);
          final int inputType = formulaCursor.getInt(3);
          final int formulaType = formulaCursor.getInt(4);

          // input types: 1 button, 2 text, 3 checkbox, 4 choice, 5 date, 6 photo, 7 gps
          // formula types: 1 mandatory, 2 visible, 3 read only, 4 enabled, 5 validation
          switch (inputType)
          {
            case 1:
            {
              final ButtonInput buttonInput = buttonInputTable.get(inputId);

              if (buttonInput != null)
              {
                // The formula type decides which slot of the button it fills. Buttons are the only
                // input type that accepts type 4 (enabled).
                switch (formulaType)
                {
                  case 1:
                    buttonInput.setMandatoryFormula(formula);
                    break;
                  case 2:
                    buttonInput.setVisibleFormula(formula);
                    break;
                  case 3:
                    buttonInput.setReadOnlyFormula(formula);
                    break;
                  case 4:
                    buttonInput.setEnabledFormula(formula);
                    break;
                  case 5:
                    buttonInput.setValidationFormula(formula);
                    break;
                  default:
                    Logger.w("PersistenceService", "formula of unknown type in database: " + formula.getFormula() + ", type: " + formulaType + ", input name: "
                        + buttonInput.getName());
                    break;
                }
              }
              else
              {
                Logger.w("PersistenceService", "unable to load formula for button input id " + inputId + " from database, no button input found!");
              }
            }
              break;
            case 2:
            {
              final TextInput textInput = textInputTable.get(inputId);

              if (textInput != null)
              {
                switch (formulaType)
                {
                  case 1:
                    textInput.setMandatoryFormula(formula);
                    break;
                  case 2:
                    textInput.setVisibleFormula(formula);
                    break;
                  case 3:
                    textInput.setReadOnlyFormula(formula);
                    break;
                  // Text inputs have no enabled formula. A type 4 row is only logged, but the
                  // formula is still added to formulaTable below.
                  case 4:
                    Logger.w("PersistenceService", "enabled formula found in database which is not supported for text input: " + formula.getFormula()
                        + ", input name: " + textInput.getName());
                    break;
                  case 5:
                    textInput.setValidationFormula(formula);
                    break;
                  default:
                    Logger.w("PersistenceService", "formula of unknown type in database: " + formula.getFormula() + ", type: " + formulaType + ", input name: "
                        + textInput.getName());
                    break;
                }
              }
              else
              {
                Logger.w("PersistenceService", "unable to load formula for text input id " + inputId + " from database, no text input found!");
              }
            }
              break;
            case 3:
            {
              final CheckboxInput checkboxInput = checkboxInputTable.get(inputId);

              if (checkboxInput != null)
              {
                switch (formulaType)
                {
                  case 1:
                    checkboxInput.setMandatoryFormula(formula);
                    break;
                  case 2:
                    checkboxInput.setVisibleFormula(formula);
                    break;
                  case 3:
                    checkboxInput.setReadOnlyFormula(formula);
                    break;
                  case 4:
                    Logger.w("PersistenceService", "enabled formula found in database which is not supported for checkbox input: " + formula.getFormula()
                        + ", input name: " + checkboxInput.getName());
                    break;
                  case 5:
                    checkboxInput.setValidationFormula(formula);
                    break;
                  default:
                    Logger.w("PersistenceService", "formula of unknown type in database: " + formula.getFormula() + ", type: " + formulaType + ", input name: "
                        + checkboxInput.getName());
                    break;
                }
              }
              else
              {
                Logger.w("PersistenceService", "unable to load formula for checkbox input id " + inputId + " from database, no checkbox input found!");
              }
            }
              break;
            case 4:
            {
              final ChoiceInput choiceInput = choiceInputTable.get(inputId);

              if (choiceInput != null)
              {
                switch (formulaType)
                {
                  case 1:
                    choiceInput.setMandatoryFormula(formula);
                    break;
                  case 2:
                    choiceInput.setVisibleFormula(formula);
                    break;
                  case 3:
                    choiceInput.setReadOnlyFormula(formula);
                    break;
                  case 4:
                    Logger.w("PersistenceService", "enabled formula found in database which is not supported for choice input: " + formula.getFormula() + ", input name: "
                        + choiceInput.getName());
                    break;
                  case 5:
                    choiceInput.setValidationFormula(formula);
                    break;
                  default:
                    Logger.w("PersistenceService", "formula of unknown type in database: " + formula.getFormula() + ", type: " + formulaType + ", input name: "
                        + choiceInput.getName());
                    break;
                }
              }
              else
              {
                Logger.w("PersistenceService", "unable to load formula for choice input id " + inputId + " from database, no choice input found!");
              }
            }
              break;
            case 5:
            {
              final DateInput dateInput = dateInputTable.get(inputId);

              if (dateInput != null)
              {
                switch (formulaType)
                {
                  case 1:
                    dateInput.setMandatoryFormula(formula);
                    break;
                  case 2:
                    dateInput.setVisibleFormula(formula);
                    break;
                  case 3:
                    dateInput.setReadOnlyFormula(formula);
                    break;
                  case 4:
                    Logger.w("PersistenceService", "enabled formula found in database which is not supported for date input: " + formula.getFormula() + ", input name: "
                        + dateInput.getName());
                    break;
                  case 5:
                    dateInput.setValidationFormula(formula);
                    break;
                  default:
                    Logger.w("PersistenceService", "formula of unknown type in database: " + formula.getFormula() + ", type: " + formulaType + ", input name: "
                        + dateInput.getName());
                    break;
                }
              }
              else
              {
                Logger.w("PersistenceService", "unable to load formula for date input id " + inputId + " from database, no date input found!");
              }
            }
              break;
            case 6:
            {
              final PhotoInput photoInput = photoInputTable.get(inputId);

              if (photoInput != null)
              {
                switch (formulaType)
                {
                  case 1:
                    photoInput.setMandatoryFormula(formula);
                    break;
                  case 2:
                    photoInput.setVisibleFormula(formula);
                    break;
                  case 3:
                    photoInput.setReadOnlyFormula(formula);
                    break;
                  case 4:
                    Logger.w("PersistenceService", "enabled formula found in database which is not supported for photo input: " + formula.getFormula() + ", input name: "
                        + photoInput.getName());
                    break;
                  case 5:
                    photoInput.setValidationFormula(formula);
                    break;
                  default:
                    Logger.w("PersistenceService", "formula of unknown type in database: " + formula.getFormula() + ", type: " + formulaType + ", input name: "
                        + photoInput.getName());
                    break;
                }
              }
              else
              {
                Logger.w("PersistenceService", "unable to load formula for photo input id " + inputId + " from database, no date input found!");
              }
            }
              break;
            case 7:
            {
              final GPSInput gpsInput = gpsInputTable.get(inputId);

              if (gpsInput != null)
              {
                switch (formulaType)
                {
                  case 1:
                    gpsInput.setMandatoryFormula(formula);
                    break;
                  case 2:
                    gpsInput.setVisibleFormula(formula);
                    break;
                  case 3:
                    gpsInput.setReadOnlyFormula(formula);
                    break;
                  case 4:
                    Logger.w("PersistenceService", "enabled formula found in database which is not supported for gps input: " + formula.getFormula() + ", input name: "
                        + gpsInput.getName());
                    break;
                  case 5:
                    gpsInput.setValidationFormula(formula);
                    break;
                  default:
                    Logger.w("PersistenceService", "formula of unknown type in database: " + formula.getFormula() + ", type: " + formulaType + ", input name: "
                        + gpsInput.getName());
                    break;
                }
              }
              else
              {
                Logger.w("PersistenceService", "unable to load formula for gps input id " + inputId + " from database, no date input found!");
              }
            }
              break;
            default:
              Logger.w("PersistenceService", "formula for unknown input type in database: " + formula.getFormula() + ", type: " + inputType);
              break;
          }

          // Every formula row is registered here under its id, even when the input type, formula
          // type or input lookup did not match, so conditions can still attach to a formula that
          // was never assigned to an input.
          formulaTable.put(formulaId, formula);
        }
      }
      finally
      {
        if (formulaCursor != null)
        {
          try
          {
            formulaCursor.close();
          }
          catch (Exception e1)
          {
            Logger.w("PersistenceService", "close cursor failed", e1);
          }
        }
      }

      // Load formula conditions
      try
      {
        conditionCursor = database.query("data_services_condition", null, null, null, null, null, null);

        while (conditionCursor != null && conditionCursor.moveToNext())
        {
          // Input conditions resolve only through formulaTable, which includes the formulas that
          // were never assigned to an input.
          final DataServiceFormula formula = formulaTable.get(conditionCursor.getLong(1));

          if (formula != null)
          {
            final DataServiceCondition condition = new DataServiceConditionImpl();
            condition.setOperator(conditionCursor.getString(2));
            condition.setName(conditionCursor.getString(3));
            condition.setInputName(conditionCursor.getString(4));
            condition.setInputValue(conditionCursor.getString(5));

            formula.addCondition(condition.getName(), condition);
          }
          else
          {
            Logger.w("PersistenceService", "unable to load conditions for formula id " + conditionCursor.getLong(1) + " from database, no formula found!");
          }
        }
      }
      finally
      {
        if (conditionCursor != null)
        {
          try
          {
            conditionCursor.close();
          }
          catch (Exception e1)
          {
            Logger.w("PersistenceService", "close cursor failed", e1);
          }
        }
      }

    }
    catch (final Exception e)
    {
      Logger.e("PersistenceService", "loadDataServiceConfig failed", e);
    }
    finally
    {
      if (cursor != null)
      {
        try
        {
          cursor.close();
        }
        catch (Exception e1)
        {
          Logger.w("PersistenceService", "close cursor failed", e1);
        }
      }
      if (cursor_box != null)
      {
        try
        {
          cursor_box.close();
        }
        catch (Exception e1)
        {
          Logger.w("PersistenceService", "close cursor failed", e1);
        }
      }
      if (cursor_inputs != null)
      {
        try
        {
          cursor_inputs.close();
        }
        catch (Exception e1)
        {
          Logger.w("PersistenceService", "close cursor failed", e1);
        }
      }
      if (cursor_choice_input2 != null)
      {
        try
        {
          cursor_choice_input2.close();
        }
        catch (Exception e1)
        {
          Logger.w("PersistenceService", "close cursor failed", e1);
        }
      }
    }
  }

	/*
	 * Android service that writes data-service configs to SQLite and keeps them in an in-memory table
	 * keyed by the int from getDataServiceConfigKey(backendId, userName); each stored row carries that
	 * key as configId (or id in data_services_config).
	 */
	/**
	 * Loads the formula of the given type attached to a line profile, together with its
	 * conditions. Returns null when no such formula row exists; if several match, only the first
	 * is used.
	 */
	private DataServiceFormula loadLineProfileFormula(SQLiteDatabase database, long profileId, int formulaType) {
		Cursor cursor = null;
		
		try {
			String whereClause = "profileId = ? AND formulaType = ?";
			String[] whereArgs = new String[] { Long.toString(profileId), Integer.toString(formulaType) };
			cursor = database.query("data_services_formula_profile_line", null, whereClause, whereArgs, null, null, null);
			
			if (!cursor.moveToFirst()) {
				return null;
			}
			
			// Columns are read by position: 0 must be the formula row id and 4 the formula text,
			// so any change to the column order of data_services_formula_profile_line breaks this.
			long formulaId = cursor.getLong(0);
			DataServiceFormula dataServiceFormula = new DataServiceFormulaImpl();
			dataServiceFormula.setFormula(cursor.getString(4));
			
			Cursor conditionCursor = null;
			
			try {
				whereClause = "formulaId = ?";
				whereArgs = new String[] { Long.toString(formulaId) };
				conditionCursor = database.query("data_services_condition_profile_line", null, whereClause, whereArgs, null, null, null);
					
				// Conditions are keyed by name in the formula, so two condition rows with the same
				// name leave only the later one.
				while (conditionCursor.moveToNext()) {
					DataServiceCondition dataServiceCondition = new DataServiceConditionImpl();
					// Positions 2 to 5 must match operator, name, inputName and inputValue in
					// data_services_condition_profile_line.
					dataServiceCondition.setOperator(conditionCursor.getString(2));
					dataServiceCondition.setName(conditionCursor.getString(3));
					dataServiceCondition.setInputName(conditionCursor.getString(4));
					dataServiceCondition.setInputValue(conditionCursor.getString(5));
					dataServiceFormula.addCondition(dataServiceCondition.getName(), dataServiceCondition);
				}
				
				return dataServiceFormula;
			}
			finally {
				if (conditionCursor != null) {
					try {
						conditionCursor.close();
					}
					catch (final Exception ex) {
						Logger.w("PersistenceService", "close cursor failed", ex);
					}
				}
			}		
		}
		finally {
			if (cursor != null) {
				try {
					cursor.close();
				}
				catch (final Exception ex) {
					Logger.w("PersistenceService", "close cursor failed", ex);
				}
			}
		}
	}
	
	/**
	 * Returns the GET parameters stored for one input as key to value; an empty table when there
	 * are none, never null.
	 */
	private Hashtable<String, String> loadLinkUrlGETParameter(SQLiteDatabase database, long inputId) {
		Cursor cursor = null;
		
		try {
			Hashtable<String, String> linkUrlGETParameter;
			String whereClause = "inputId = ?";
			String[] whereArgs = new String[] { Long.toString(inputId) };
			cursor = database.query("data_services_link_url_get_parameter", null, whereClause, whereArgs, null, null, null);
			linkUrlGETParameter = new Hashtable<String, String>();
				
			while (cursor != null && cursor.moveToNext()) {
				// Columns 3 and 4 must be the parameter key and value. A duplicate key keeps the
				// last row read; since Hashtable rejects nulls, a null key or value makes put
				// throw.
				String key = cursor.getString(3);
				String value = cursor.getString(4);
				linkUrlGETParameter.put(key, value);
			}
			
			return linkUrlGETParameter;
		}
		finally {
			if (cursor != null) {
				try {
					cursor.close();
				}
				catch (final Exception ex) {
					Logger.w("PersistenceService", "close cursor failed", ex);
				}
			}
		}
	}
	
	@Override
	public synchronized void putDataServiceConfig(String backendId, String userName, DataServiceConfig config) {
		// The database is opened before the try, so a failure to open it propagates to the caller
		// instead of being logged, and endTransaction is not reached.
		SQLiteDatabase database = databaseOpenHelper.getWritableDatabase();
		
		try {
			int configKey = getDataServiceConfigKey(backendId, userName);
			// The in-memory table is updated before the transaction starts, so if any database
			// step fails and the transaction is rolled back, memory keeps the new config while the
			// database keeps the old rows.
			configs.put(configKey, config);
			database.beginTransaction();
			// Replace-by-delete: every row belonging to this key is removed first, so a put fully
			// overwrites an earlier config instead of merging with it. A table that gains a
			// configId column has to be added here and in removeDataServiceConfig, or its rows
			// pile up across puts.
			database.delete("data_services_config", "id = " + configKey, null);
			database.delete("data_services_config_page_attributes", "configId = " + configKey, null);
			database.delete("data_services_config_auto_reload_pages", "configId = " + configKey, null);
			database.delete("data_services_profile_line", "configId = " + configKey, null);
			database.delete("data_services_formula_profile_line", "configId = " + configKey, null);
			database.delete("data_services_condition_profile_line", "configId = " + configKey, null);
			database.delete("data_services_config_image", "configId = " + configKey, null);
			database.delete("data_services_tab", "configId = " + configKey, null);
			database.delete("data_services_tab_icon_url", "configId = " + configKey, null);
			database.delete("data_services_tab_mouse_over_icon_url", "configId = " + configKey, null);
			database.delete("data_services_persitable_input_box", "configId = " + configKey, null);
			database.delete("data_services_persitable_input_box_formula", "configId = " + configKey, null);
			database.delete("data_services_persitable_input_box_condition", "configId = " + configKey, null);
			database.delete("data_services_persitable_inputs", "configId = " + configKey, null);
			database.delete("data_services_button_input", "configId = " + configKey, null);
			database.delete("data_services_button_icon_url_input", "configId = " + configKey, null);
			database.delete("data_services_button_upload_background_reload_page_input", "configId = " + configKey, null);
			database.delete("data_services_text_input", "configId = " + configKey, null);
			database.delete("data_services_date_input", "configId = " + configKey, null);
			database.delete("data_services_photo_input", "configId = " + configKey, null);
			database.delete("data_services_gps_input", "configId = " + configKey, null);
			database.delete("data_services_summary_input", "configId = " + configKey, null);
			database.delete("data_services_checkbox_input", "configId = " + configKey, null);
			database.delete("data_services_checkbox_input_icon_url", "configId = " + configKey, null);
			database.delete("data_services_choice_input", "configId = " + configKey, null);
			database.delete("data_services_choice_option", "configId = " + configKey, null);
			database.delete("data_services_link_url_get_parameter", "configId = " + configKey, null);
			database.delete("data_services_formula", "configId = " + configKey, null);
			database.delete("data_services_condition", "configId = " + configKey, null);
			
			ContentValues values = new ContentValues();
			values.put("id", configKey);
			values.put("version", config.getConfigVersion());
			values.put("userLanguage", config.getUserLanguage());
			values.put("iconBaseUrl", config.getIconBaseURL());
			// The config row uses the key itself as its id, which is why the child tables can be
			// deleted by configId without first looking up a generated id.
			database.insert("data_services_config", null, values);
			
			Hashtable<String, DataServiceConfigPageAttributes> pageAttributesTable = config.getPageAttributes();
			Enumeration<String> keys = pageAttributesTable.keys();
			
			while (keys.hasMoreElements()) {
				String key = keys.nextElement();
				addDataServiceConfigPageAttributes(database, configKey, key, pageAttributesTable.get(key));
			}
			
			List<String> reloadPages = config.getAutoReloadPages();
			
			for (int i = 0; i < reloadPages.size(); i++) {
				addDataServiceConfigReloadPage(database, configKey, reloadPages.get(i));
			}
			
			for (Iterator<DataServiceLineProfile> iter = config.getLineProfiles().values().iterator(); iter.hasNext();) {
				addDataServiceConfigLineProfile(database, configKey, iter.next());
			}
			
			for (Iterator<DataServiceImage> iter = config.getImageData().values().iterator(); iter.hasNext();) {
				addDataServiceConfigImage(database, configKey, iter.next());
			}
			
			for (Iterator<DataServiceTab> iter = config.getTabs().iterator(); iter.hasNext();) {
				addDataServiceConfigTab(database, configKey, iter.next());
			}
			
			for (Iterator<PersistableInputBox> iter = config.getBoxConfigs().values().iterator(); iter.hasNext();) {
				addPersistableInputBox(database, configKey, iter.next());
			}
			
			// Marking success only after every insert means any exception in the try leaves the
			// transaction unmarked, so endTransaction rolls back the deletes too and the previous
			// rows survive.
			database.setTransactionSuccessful();
		}
		catch (Exception e) {
			Logger.e("PersistenceService", "addDataServiceConfig failed", e);
		}
		finally {
			// endTransaction runs even if beginTransaction was never reached (for example,
			// getDataServiceConfigKey threw); that case fails and is only logged as a warning.
			try {
				database.endTransaction();
			}
			catch (final Exception ex) {
				Logger.w("PersistenceService", "Ending put data service config transaction failed", ex);
			}
		}
	}
	
	@Override
	public synchronized void removeDataServiceConfig(String backendId, String userName) {
		SQLiteDatabase database = databaseOpenHelper.getWritableDatabase();
		
		try {
			int configKey = getDataServiceConfigKey(backendId, userName);
			// As with put, the cache entry is dropped before the delete, so a rolled-back delete
			// leaves the rows on disk but not in memory.
			configs.remove(configKey);
			database.beginTransaction();
			// This must list the same tables as putDataServiceConfig so a removed config leaves no
			// child rows behind.
			database.delete("data_services_config", "id = " + configKey, null);
			database.delete("data_services_config_page_attributes", "configId = " + configKey, null);
			database.delete("data_services_config_auto_reload_pages", "configId = " + configKey, null);
			database.delete("data_services_profile_line", "configId = " + configKey, null);
			database.delete("data_services_formula_profile_line", "configId = " + configKey, null);
			database.delete("data_services_condition_profile_line", "configId = " + configKey, null);
			database.delete("data_services_config_image", "configId = " + configKey, null);
			database.delete("data_services_tab", "configId = " + configKey, null);
			database.delete("data_services_tab_icon_url", "configId = " + configKey, null);
			database.delete("data_services_tab_mouse_over_icon_url", "configId = " + configKey, null);
			database.delete("data_services_persitable_input_box", "configId = " + configKey, null);
			database.delete("data_services_persitable_input_box_formula", "configId = " + configKey, null);
			database.delete("data_services_persitable_input_box_condition", "configId = " + configKey, null);
			database.delete("data_services_persitable_inputs", "configId = " + configKey, null);
			database.delete("data_services_button_input", "configId = " + configKey, null);
			database.delete("data_services_button_icon_url_input", "configId = " + configKey, null);
			database.delete("data_services_button_upload_background_reload_page_input", "configId = " + configKey, null);
			database.delete("data_services_text_input", "configId = " + configKey, null);
			database.delete("data_services_date_input", "configId = " + configKey, null);
			database.delete("data_services_photo_input", "configId = " + configKey, null);
			database.delete("data_services_gps_input", "configId = " + configKey, null);
			database.delete("data_services_summary_input", "configId = " + configKey, null);
			database.delete("data_services_checkbox_input", "configId = " + configKey, null);
			database.delete("data_services_checkbox_input_icon_url", "configId = " + configKey, null);
			database.delete("data_services_choice_input", "configId = " + configKey, null);
			database.delete("data_services_choice_option", "configId = " + configKey, null);
			database.delete("data_services_link_url_get_parameter", "configId = " + configKey, null);
			database.delete("data_services_formula", "configId = " + configKey, null);
			database.delete("data_services_condition", "configId = " + configKey, null);
			
			database.setTransactionSuccessful();
		}
		catch (Exception e) {
			Logger.e("PersistenceService", "removeDataServiceConfig failed", e);
		}
		finally {
			try {
				database.endTransaction();
			}
			catch (final Exception ex) {
				Logger.w("PersistenceService", "Ending remove data service config transaction failed", ex);
			}
		}
	}
	
	/**
	 * objectName is the page-attributes table key; one row per page.
	 */
	private void addDataServiceConfigPageAttributes(SQLiteDatabase database, int configKey, String objectName, DataServiceConfigPageAttributes pageAttributes) {
		ContentValues values = new ContentValues();
		values.put("configId", configKey);
		values.put("objectName", objectName);
		values.put("loadFromCacheValue", pageAttributes.getLoadFromCache());
		values.put("allowUIRefreshFromBackground", pageAttributes.isAllowUIRefreshFromBackground());
		values.put("wizardMode", pageAttributes.isWizardMode());
		values.put("forceDisableAllInputs", pageAttributes.isForceDisableAllInputs());
		values.put("loadNonCachedChildPages", pageAttributes.isLoadNonCachedChildPages());
		values.put("ignoreInputValuesForCaching", pageAttributes.isIgnoreInputValuesForCaching());
		values.put("closeDataChangeTitle", pageAttributes.getCloseDataChangeTitle());
		values.put("closeDataChangeText", pageAttributes.getCloseDataChangeText());
		database.insert("data_services_config_page_attributes", null, values);
	}
	
	private void addDataServiceConfigReloadPage(SQLiteDatabase database, int configKey, String reloadPageName) {
		ContentValues values = new ContentValues();
		values.put("configId", configKey);
		values.put("pageName", reloadPageName);
		database.insert("data_services_config_auto_reload_pages", null, values);
	}
	
	private void addDataServiceConfigLineProfile(SQLiteDatabase database, int configKey, DataServiceLineProfile lineProfile) {
		ContentValues values = new ContentValues();
		values.put("configId", configKey);
		values.put("name", lineProfile.getName());
		values.put("textWrap", lineProfile.isTextWrap());
		values.put("drawBorderMode", lineProfile.getDrawBorderMode());
		values.put("isShowOnlyInDemo", lineProfile.isShowOnlyInDemo());
		values.put("isSendInputs", lineProfile.isSendInputs());
		values.put("lineVisible", lineProfile.isLineVisible());
		values.put("lineIndentCount", lineProfile.getLineIndentCount());
		values.put("lineMarginTop", lineProfile.getLineMarginTop());
		values.put("lineMarginBottom", lineProfile.getLineMarginBottom());
		values.put("lineHorizontalRuler", lineProfile.isLineHorizontalRuler());
		// insert returns the new row id, or -1 on failure; that id links the visibility formula to
		// this profile, so a -1 here would attach the formula to no real profile.
		long profileId = database.insert("data_services_profile_line", null, values);
		
		if (lineProfile.getLineVisibleFormula() != null) {
			// 2 is the formulaType used for the line-visible formula; loadLineProfileFormula must
			// be queried with the same value to find it.
			addDataServiceConfigLineProfileFormula(database, configKey, profileId, 2, lineProfile.getLineVisibleFormula());
		}
	}
	
	/**
	 * Writes one formula row, then one condition row per condition, each pointing back by the
	 * generated formulaId.
	 */
	private void addDataServiceConfigLineProfileFormula(SQLiteDatabase database, int configId, long profileId, int formulaType, DataServiceFormula formula) {
		ContentValues values = new ContentValues();
		values.put("configId", configId);
		values.put("profileId", profileId);
		values.put("formulaType", formulaType);
		values.put("formula", formula.getFormula());
		long formulaId = database.insert("data_services_formula_profile_line", null, values);
		
		for (Enumeration<DataServiceCondition> e = formula.getConditions().elements(); e.hasMoreElements();) {
			DataServiceCondition condition = e.nextElement();
			addDataServiceConfigLineProfileFormulaCondition(database, configId, formulaId, condition);
		}
	}
	
	private void addDataServiceConfigLineProfileFormulaCondition(SQLiteDatabase database, int configId, long formulaId, DataServiceCondition condition) {
		ContentValues values = new ContentValues();
		values.put("configId", configId);
		values.put("formulaId", formulaId);
		values.put("operator", condition.getOperator());
		values.put("name", condition.getName());
		values.put("inputName", condition.getInputName());
		values.put("inputValue", condition.getInputValue());
		database.insert("data_services_condition_profile_line", null, values);
	}
	
	/**
	 * Writes one row per icon set, repeating the image name and size on each, so an image with
	 * three icon-set URLs yields three rows and one with no URLs yields none.
	 */
	private void addDataServiceConfigImage(SQLiteDatabase database, int configKey, DataServiceImage dsImage) {
		Hashtable<String, String> urls = dsImage.getURLs();
		
		for (Enumeration<String> keys = urls.keys(); keys.hasMoreElements();) {
			String iconSet = keys.nextElement();
			String url = urls.get(iconSet);
			ContentValues values = new ContentValues();
			values.put("configId", configKey);
			values.put("name", dsImage.getName());
			values.put("url", url);
			values.put("size", dsImage.getSize());
			values.put("iconSet", iconSet);
			database.insert("data_services_config_image", null, values);
		}
	}
	
	/**
	 * Icon and mouse-over rows are tied to their tab by pageName, not by a row id, so two tabs
	 * with the same page name cannot be told apart.
	 */
	private void addDataServiceConfigTab(SQLiteDatabase database, int configKey, DataServiceTab tab) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("configId", configKey);
		contentValues.put("pageName", tab.getPageName());
		contentValues.put("label", tab.getLabel());
		contentValues.put("tooltip", tab.getTooltip());
		database.insert("data_services_tab", null, contentValues);
		Hashtable<String, String> iconUrls = tab.getIconURLs();
		Enumeration<String> keys = iconUrls.keys();
		
		while (keys.hasMoreElements()) {
			String iconSet = keys.nextElement();
			String url = iconUrls.get(iconSet);
			ContentValues values = new ContentValues();
			values.put("configId", configKey);
			values.put("pageName", tab.getPageName());
			values.put("iconUrl", url);
			values.put("iconSet", iconSet);
			database.insert("data_services_tab_icon_url", null, values);
		}
		
		Hashtable<String, String> mouseOverIconURLs = tab.getMouseOverIconURLs();
		keys = mouseOverIconURLs.keys();
		
		while (keys.hasMoreElements()) {
			String iconSet = keys.nextElement();
			String url = mouseOverIconURLs.get(iconSet);
			ContentValues values = new ContentValues();
			values.put("configId", configKey);
			values.put("pageName", tab.getPageName());
			values.put("mouseOverIconUrl", url);
			values.put("iconSet", iconSet);
			database.insert("data_services_tab_mouse_over_icon_url", null, values);
		}
	}
	
	private void addPersistableInputBox(SQLiteDatabase database, int configKey, PersistableInputBox box) {
		ContentValues values = new ContentValues();
		values.put("configId", configKey);
		values.put("title", box.getTitle());
		values.put("name", box.getName());
		values.put("startOpen", box.isStartOpen());
		values.put("setfocus", box.isSetFocus());
		values.put("followLinkIfOnlyOneLine", box.isFollowLinkIfOnlyOneLine());
		values.put("lastHitsLabel", box.getLastHitsLabel());
		values.put("favoritesLabel", box.getFavoritesLabel());
		values.put("style", box.getStyle());
		values.put("visible", box.isVisible());
		values.put("linesPerEntry", box.getLinesPerEntry());
		values.put("entriesPerBox", box.getEntriesPerBox());
		values.put("lastHitsCount", box.getLastHitsCount());
		values.put("lastHitsLineCount", box.getLastHitsLineCount());
		values.put("favoritesCount", box.getFavoritesCount());
		values.put("entriesVisible", box.getEntriesVisible());
		values.put("countertext", box.getCountertext());
		values.put("loadNonCachedChildPages", box.isLoadNonCachedChildPages());
		// boxId links the box formula and its inputs to this box row.
		long boxId = database.insert("data_services_persitable_input_box", null, values);
		
		if (box.getVisibleFormula() != null) {
			// Same type 2 convention as for line profiles: the visible formula.
			addPersistableBoxFormula(database, configKey, boxId, 2, box.getVisibleFormula());
		}
		
		addPersistableInputs(database, boxId, configKey, box.getInputs());
	}
	
	/**
	 * Mirrors addDataServiceConfigLineProfileFormula, but links to a persistable input box through
	 * boxId.
	 */
	private void addPersistableBoxFormula(SQLiteDatabase database, int configId, long boxId, int formulaType, DataServiceFormula formula) {
		ContentValues values = new ContentValues();
		values.put("configId", configId);
		values.put("boxId", boxId);
		values.put("formulaType", formulaType);
		values.put("formula", formula.getFormula());
		long formulaId = database.insert("data_services_persitable_input_box_formula", null, values);
		
		for (Enumeration<DataServiceCondition> e = formula.getConditions().elements(); e.hasMoreElements();) {
			DataServiceCondition condition = e.nextElement();
			addPersistableBoxFormulaCondition(database, configId, formulaId, condition);
		}
	}

        /**
         * Stores one condition of a box formula as its own row, linked to the formula by formulaId
         * and to the configuration by configId. Condition fields are written as returned; null
         * values go in as SQL NULL.
         */
        private void addPersistableBoxFormulaCondition(SQLiteDatabase db, final int configId, final long formulaId, final DataServiceCondition condition) {
            final ContentValues args = new ContentValues();
            args.put("configId", configId);
            args.put("formulaId", formulaId);
            args.put("operator", condition.getOperator());
            args.put("name", condition.getName());
            args.put("inputName", condition.getInputName());
            args.put("inputValue", condition.getInputValue());

            db.insert("data_services_persitable_input_box_condition", null, args);
        }

        private void addPersistableInputs(SQLiteDatabase db, long lpi, int configId, PersistableInputs pis) {
            ContentValues args = new ContentValues();
            args.put("configId", configId);
            args.put("boxId", lpi);
            args.put("categoryName", pis.getCategoryName());
            // The parent row goes in first because its generated row id becomes the
            // persistableInputsId of every child input. If the insert fails, db.insert returns -1
            // and the children are still written, carrying -1 as their parent id.
            long persistableInputsId = db.insert("data_services_persitable_inputs", null, args);

            // Inputs are written in index order, from 0 to getInputSize() - 1. An empty category
            // still leaves its parent row.
            for (int inputIndex = 0; inputIndex < pis.getInputSize(); inputIndex++) {
                addPersistableInput(db, persistableInputsId, configId, pis.getInputAt(inputIndex));
            }
        }

        // Formulas are stored with an input type (1 button, 2 text, 3 checkbox, 4 choice, 5 date,
        // 6 photo, 7 GPS) and a formula type (1 mandatory, 2 visible, 3 read-only, 4 enabled, 5 validation).
        private void addPersistableInput(SQLiteDatabase db, long persistableInputsId, int configId, Input input) {
            // These columns are shared by every input type. The same ContentValues then gets the
            // type-specific columns and goes into that type's own table. If an input matches none
            // of the branches below, nothing is inserted for it.
            ContentValues args = new ContentValues();
            args.put("configId", configId);
            args.put("persistableInputsId", persistableInputsId);
            args.put("boxname", input.getBoxname());
            args.put("name", input.getName());
            args.put("label", input.getLabel());
            args.put("sortorder", input.getSortorder());
            args.put("inputDisplay", input.getInputDisplay());
            args.put("style", input.getStyle());
            args.put("maxLength", input.getMaxLength());
            args.put("size", input.getSize());
            // Boolean values are stored by SQLite as integer 1 or 0.
            args.put("reloadOnChange", input.isReloadOnChange());
            args.put("visible", input.isVisible());
            args.put("newLine", input.isNewLine());
            args.put("readOnly", input.isReadOnly());
            args.put("numericOnly", input.isNumericOnly());
            args.put("mandatory", input.isMandatory());
            args.put("assignedF4PageName", input.getAssignedF4PageName());
            args.put("assignedF4PageId", input.getAssignedF4PageId());
            args.put("assignedF4GeneratePageId", input.isAssignedF4GeneratePageId());
            args.put("assignedF4SendInputs", input.isAssignedF4SendInputs());
            args.put("assignedF4IconURL", input.getAssignedF4IconURL());
            args.put("validationErrorText", input.getValidationErrorText());
            args.put("marginTop", input.getMarginTop());
            args.put("marginBottom", input.getMarginBottom());

            // Only the first matching instanceof branch runs. If an input type extends another
            // checked type, it must be tested before that type or it will be stored in the wrong
            // table.
            if (input instanceof ButtonInput) {
                ButtonInput button = (ButtonInput) input;
                args.put("passwordChar", button.isPasswordChar());
                args.put("value", button.getValue());
                args.put("linkUrl", button.getLinkUrl());
                args.put("inAppLinkUrl", button.getInAppLinkUrl());

                args.put("linkPageName", button.getLinkPageName());
                args.put("linkPageId", button.getLinkPageId());
                args.put("linkOnlineOnly", button.isLinkOnlineOnly());
                args.put("flushCacheOfThisPage", button.isFlushCacheOfThisPage());
                args.put("flushCacheOfParentPage", button.isFlushCacheOfParentPage());
                args.put("enabendOnChangeData", button.isEnabendOnChangeData());
                args.put("disableInDemoMode", button.isDisableInDemoMode());
                args.put("onEnterButtonClick", button.isOnEnterButtonClick());
                args.put("enabled", button.isEnabled());
                args.put("onBarcodeScan", button.isOnBarcodeScan());

                args.put("inAppLinkUrlUseAuth", button.getInAppLinkUrlUseAuth());
                args.put("inAppLinkReloadOnBack", button.isInAppLinkReloadOnBack());
                args.put("confirmationText", button.getConfirmationText());
                args.put("confirmationTitle", button.getConfirmationTitle());
                args.put("inAppLinkSendDeviceId", button.isInAppLinkSendDeviceId());
                args.put("inAppLinkSendInputValues", button.isInAppLinkSendInputValues());
                args.put("sendInputs", button.isSendInputs());
                args.put("uploadBackground", button.isUploadBackground());
                args.put("uploadBackgroundOriginPage", button.getUploadBackgroundOriginPage());
                args.put("uploadBackgroundDescription", button.getUploadBackgroundDescription());
                args.put("uploadBackgroundSendModeMultiple", button.isUploadBackgroundSendModeMultiple());
                args.put("loadNonCachedChildLink", button.isLoadNonCachedChildLink());
                args.put("inAppLinkOpenFullscreen", button.isInAppLinkOpenFullscreen());

                args.put("iconPosition",button.getIconPosition());
                args.put("paddingVertical", button.getPaddingVertical());

                // The button row must exist before its child rows, since each child references the
                // returned buttonInputId. That id is -1 if the insert failed.
                long buttonInputId = db.insert("data_services_button_input", null, args);

                // A missing GET parameter table is allowed and simply adds no rows. Every value
                // must be a String, or the cast throws ClassCastException.
                if (button.getLinkUrlGETParameters() != null) {
                    Enumeration<String> linkUrlGETParametersEnumeration = button.getLinkUrlGETParameters().keys();
                    while (linkUrlGETParametersEnumeration.hasMoreElements()) {
                        String key = linkUrlGETParametersEnumeration.nextElement();
                        String value = (String) button.getLinkUrlGETParameters().get(key);
                        addLinkUrlGETParameter(db, configId, buttonInputId, key, value);
                    }
                }

                // getIconUrls() is dereferenced without a null check, so it must return a non-null
                // table here. One row is written per icon set, and every value must be a String.
                Enumeration<String> buttonIconURLEnumeration = button.getIconUrls().keys();
                while (buttonIconURLEnumeration.hasMoreElements()) {
                    String iconSet = buttonIconURLEnumeration.nextElement();
                    String iconURL = (String) button.getIconUrls().get(iconSet);
                    addButtonIconUrl(db, configId, buttonInputId, iconSet, iconURL);
                }

                // A null reload-page list adds no rows. Pages keep their list order.
                final List<String> uploadBackgroundReloadPages = button.getUploadBackgroundReloadPages();
                if (uploadBackgroundReloadPages != null) {
                    for (int k = 0; k < uploadBackgroundReloadPages.size(); k++) {
                        addButtonUploadBackgroundReloadPage(db, configId, buttonInputId, uploadBackgroundReloadPages.get(k));
                    }
                }

                // Buttons are the only input type here that store an enabled formula (type 4).
                // Each formula is written only when it is present.
                if (button.getEnabledFormula() != null) {
                    addFormula(db, configId, buttonInputId, 1, 4, button.getEnabledFormula());
                }
                if (button.getVisibleFormula() != null) {
                    addFormula(db, configId, buttonInputId, 1, 2, button.getVisibleFormula());
                }
                if (button.getReadOnlyFormula() != null) {
                    addFormula(db, configId, buttonInputId, 1, 3, button.getReadOnlyFormula());
                }
                if (button.getMandatoryFormula() != null) {
                    addFormula(db, configId, buttonInputId, 1, 1, button.getMandatoryFormula());
                }
                if (button.getValidationFormula() != null) {
                    addFormula(db, configId, buttonInputId, 1, 5, button.getValidationFormula());
                }

            } else if (input instanceof TextInput) {
                TextInput textInput = (TextInput) input;
                args.put("passwordChar", textInput.isPasswordChar());
                args.put("value", textInput.getValue());
                args.put("textFilter", textInput.getTextFilter());
                args.put("multiline", textInput.getMultiline());
                args.put("isBarcodeField", textInput.isBarcodeField());
                args.put("alwaysShowLabel", textInput.isAlwaysShowLabel());
                args.put("type", textInput.getType());
                args.put("numberDecimalPlaces", textInput.getNumberDecimalPlaces());
                args.put("numberMaxPlaces", textInput.getNumberMaxPlaces());
                args.put("numberSigned", textInput.isNumberSigned());
                args.put("textFilterRegex", textInput.getTextFilterRegex());
                args.put("barcodeAssumeGS1", textInput.isBarcodeField());

                // Text inputs use input type 2 in their formula rows. The row id links each
                // formula to this text input.
                long textInputId = db.insert("data_services_text_input", null, args);
                if (textInput.getVisibleFormula() != null) {
                    addFormula(db, configId, textInputId, 2, 2, textInput.getVisibleFormula());
                }
                if (textInput.getReadOnlyFormula() != null) {
                    addFormula(db, configId, textInputId, 2, 3, textInput.getReadOnlyFormula());
                }
                if (textInput.getMandatoryFormula() != null) {
                    addFormula(db, configId, textInputId, 2, 1, textInput.getMandatoryFormula());
                }
                if (textInput.getValidationFormula() != null) {
                    addFormula(db, configId, textInputId, 2, 5, textInput.getValidationFormula());
                }
            }

             else if (input instanceof DateInput) {
                DateInput dateInput = (DateInput) input;
                args.put("passwordChar", dateInput.isPasswordChar());
                args.put("dateFormat", dateInput.getDateFormat());
                args.put("minuteIncrement", dateInput.getMinuteIncrement());
                args.put("showDayOfWeek", dateInput.isShowDayOfWeek());
                args.put("date", dateInput.getDate());

                // Date inputs use input type 5. Only visible, read-only, mandatory and validation
                // formulas are kept.
                long dateInputId = db.insert("data_services_date_input", null, args);

                if (dateInput.getVisibleFormula() != null) {
                    addFormula(db, configId, dateInputId, 5, 2, dateInput.getVisibleFormula());
                }
                if (dateInput.getReadOnlyFormula() != null) {
                    addFormula(db, configId, dateInputId, 5, 3, dateInput.getReadOnlyFormula());
                }
                if (dateInput.getMandatoryFormula() != null) {
                    addFormula(db, configId, dateInputId, 5, 1, dateInput.getMandatoryFormula());
                }
                if (dateInput.getValidationFormula() != null) {
                    addFormula(db, configId, dateInputId, 5, 5, dateInput.getValidationFormula());
                }
            }

             else if (input instanceof CheckboxInput) {
                CheckboxInput checkboxInput = (CheckboxInput) input;
                args.put("passwordChar", checkboxInput.isPasswordChar());
                args.put("value", checkboxInput.getValue());

                // The checkbox row is inserted before its icon URLs, because they reference
                // checkboxinputId.
                long checkboxinputId = db.insert("data_services_checkbox_input", null, args);

                // Same rule as for buttons: getIconUrls() must not be null, and every value must
                // be a String.
                Enumeration<String> iconUrlsEnumeration = checkboxInput.getIconUrls().keys();
                while (iconUrlsEnumeration.hasMoreElements()) {
                    String iconSet = iconUrlsEnumeration.nextElement();
                    String iconURL = (String) checkboxInput.getIconUrls().get(iconSet);
                    addCheckboxIconUrl(db, configId, checkboxinputId, iconSet, iconURL);
                }

                if (checkboxInput.getVisibleFormula() != null) {
                    addFormula(db, configId, checkboxinputId, 3, 2, checkboxInput.getVisibleFormula());
                }
                if (checkboxInput.getReadOnlyFormula() != null) {
                    addFormula(db, configId, checkboxinputId, 3, 3, checkboxInput.getReadOnlyFormula());
                }
                if (checkboxInput.getMandatoryFormula() != null) {
                    addFormula(db, configId, checkboxinputId, 3, 1, checkboxInput.getMandatoryFormula());
                }
                if (checkboxInput.getValidationFormula() != null) {
                    addFormula(db, configId, checkboxinputId, 3, 5, checkboxInput.getValidationFormula());
                }
            }

             else if (input instanceof ChoiceInput) {
                 ChoiceInput choiceInput = (ChoiceInput) input;
                 args.put("passwordChar", choiceInput.isPasswordChar());
                 args.put("choice", choiceInput.getChoice());
                 args.put("dependingOn", choiceInput.getDependingOn());

                 args.put("type", choiceInput.getType());
                 args.put("showKeys", choiceInput.isShowKeys());
                 args.put("showSearchBar", choiceInput.isShowSearchBar());
                 args.put("showSearchBarWildcardFormat", choiceInput.getShowSearchBarWildcardFormat());
                 args.put("showIndex", choiceInput.isShowIndex());
                 args.put("startWithEmptyList", choiceInput.isStartWithEmptyList());
                 args.put("valueConnectedTo", choiceInput.getValueConnectedTo());
                 args.put("copyInputFrom", choiceInput.getCopyInputFrom());

                 // The choice input row id is the parent for all of its options and formulas.
                 long choiceInputId = db.insert("data_services_choice_input", null, args);

                 // Every element of getChoices() must be a ChoiceOptionImpl, or the cast throws
                 // ClassCastException. Options are added in iteration order.
                 for (Object o : choiceInput.getChoices()) {
                     ChoiceOptionImpl choiceOption = (ChoiceOptionImpl) o;
                     addChoiceOption(db, choiceInputId, configId, choiceOption);
                 }

                 if (choiceInput.getVisibleFormula() != null) {
                     addFormula(db, configId, choiceInputId, 4, 2, choiceInput.getVisibleFormula());
                 }
                 if (choiceInput.getReadOnlyFormula() != null) {
                     addFormula(db, configId, choiceInputId, 4, 3, choiceInput.getReadOnlyFormula());
                 }
                 if (choiceInput.getMandatoryFormula() != null) {
                     addFormula(db, configId, choiceInputId, 4, 1, choiceInput.getMandatoryFormula());
                 }
                 if (choiceInput.getValidationFormula() != null) {
                     addFormula(db, configId, choiceInputId, 4, 5, choiceInput.getValidationFormula());
                 }
             }

              else if (input instanceof PhotoInput) {
                  PhotoInput photoInput = (PhotoInput) input;
                  args.put("passwordChar", photoInput.isPasswordChar());
                  args.put("photoMaxSize", photoInput.getPhotoMaxSize());
                  args.put("photoEnableCamera", photoInput.isPhotoEnableCamera());
                  args.put("photoEnableAlbum", photoInput.isPhotoEnableAlbum());
                  args.put("photoFormat", photoInput.getPhotoFormat());

                  // Photo inputs use input type 6 for their formulas.
                  long photoInputId = db.insert("data_services_photo_input", null, args);
                  if (photoInput.getVisibleFormula() != null) {
                      addFormula(db, configId, photoInputId, 6, 2, photoInput.getVisibleFormula());
                  }
                  if (photoInput.getReadOnlyFormula() != null) {
                      addFormula(db, configId, photoInputId, 6, 3, photoInput.getReadOnlyFormula());
                  }
                  if (photoInput.getMandatoryFormula() != null) {
                      addFormula(db, configId, photoInputId, 6, 1, photoInput.getMandatoryFormula());
                  }
                  if (photoInput.getValidationFormula() != null) {
                      addFormula(db, configId, photoInputId, 6, 5, photoInput.getValidationFormula());
                  }
              }

             else if (input instanceof GPSInput) {
                GPSInput gpsInput = (GPSInput) input;
                args.put("passwordChar", gpsInput.isPasswordChar());

                // A GPS input has no columns of its own beyond passwordChar and the shared ones.
                // Its formulas use input type 7.
                long gpsInputId = db.insert("data_services_gps_input", null, args);
                if (gpsInput.getVisibleFormula() != null) {
                    addFormula(db, configId, gpsInputId, 7, 2, gpsInput.getVisibleFormula());
                }
                if (gpsInput.getReadOnlyFormula() != null) {
                    addFormula(db, configId, gpsInputId, 7, 3, gpsInput.getReadOnlyFormula());
                }
                if (gpsInput.getMandatoryFormula() != null) {
                    addFormula(db, configId, gpsInputId, 7, 1, gpsInput.getMandatoryFormula());
                }
                if (gpsInput.getValidationFormula() != null) {
                    addFormula(db, configId, gpsInputId, 7, 5, gpsInput.getValidationFormula());
                }
            }

             else if (input instanceof SummaryInput) {
                SummaryInput summInput = (SummaryInput) input;
                args.put("passwordChar", summInput.isPasswordChar());
                args.put("summaryHTMLBodyTemplate", summInput.getSummaryHTMLBodyTemplate());
                args.put("summaryHTMLStyle", summInput.getSummaryHTMLStyle());
                args.put("summaryFormat", summInput.getSummaryFormat());
                args.put("summaryImageFormat", summInput.getSummaryImageFormat());
                args.put("summaryImageMaxSize", summInput.getSummaryImageMaxSize());
                args.put("summaryImageJpegCompression", summInput.getSummaryImageJpegCompression());
                args.put("summarySignatureFormat", summInput.getSummarySignatureFormat());
                args.put("summarySignatureMaxSize", summInput.getSummarySignatureMaxSize());
                args.put("summarySignatureJpegCompression", summInput.getSummarySignatureJpegCompression());

                // Summary inputs get no formulas and no child rows, so the returned id is not
                // needed.
                db.insert("data_services_summary_input", null, args);
            }
        }

        /**
         * The button's GET parameters are stored one key/value pair per row under inputId, which
         * holds the button row id.
         */
        private void addLinkUrlGETParameter(SQLiteDatabase db, int configId, long buttonInputId, String theKey, String theValue) {
            ContentValues newValues = new ContentValues();
            newValues.put("configId", configId);
            newValues.put("inputId", buttonInputId);
            newValues.put("theKey", theKey);
            newValues.put("theValue", theValue);
            db.insert("data_services_link_url_get_parameter", null, newValues);
        }

        /**
         * Each row maps one icon set name to one URL for a single button.
         */
        private void addButtonIconUrl(SQLiteDatabase db, int configId, long buttonInputId, String key, String value) {
            ContentValues newValues = new ContentValues();
            newValues.put("configId", configId);
            newValues.put("buttonInputId", buttonInputId);
            newValues.put("iconURL", value);
            newValues.put("iconSet", key);
            db.insert("data_services_button_icon_url_input", null, newValues);
        }

        /**
         * Each row stores one page name for a button's background upload.
         */
        private void addButtonUploadBackgroundReloadPage(SQLiteDatabase db, int configId, long buttonInputId, String pageName) {
            ContentValues newValues = new ContentValues();
            newValues.put("configId", configId);
            newValues.put("buttonInputId", buttonInputId);
            newValues.put("pageName", pageName);
            db.insert("data_services_button_upload_background_reload_page_input", null, newValues);
        }

        /**
         * This works like addButtonIconUrl, but the rows go into the checkbox table and are keyed
         * by checkboxInputId.
         */
        private void addCheckboxIconUrl(SQLiteDatabase db, int configId, long checkboxinputId, String key, String value) {
            ContentValues newValues = new ContentValues();
            newValues.put("configId", configId);
            newValues.put("checkboxInputId", checkboxinputId);
            newValues.put("iconURL", value);
            newValues.put("iconSet", key);
            db.insert("data_services_checkbox_input_icon_url", null, newValues);
        }

        /**
         * These rows are keyed by pageKey, pageIdKey and inputsKey rather than by configId. That
         * ties them to a stored page's input value instead of to the configuration.
         */
        private void addButtonInputValueIconUrl(SQLiteDatabase db, int pageKey, int pageIdKey, int inputsKey, long buttonInputValueId, String iconSet, String iconUrl) {
            ContentValues newValues = new ContentValues();
            newValues.put("pageKey", pageKey);
            newValues.put("pageIdKey", pageIdKey);
            newValues.put("inputsKey", inputsKey);
            newValues.put("inputValueId", buttonInputValueId);
            newValues.put("iconURL", iconUrl);
            newValues.put("iconSet", iconSet);
            db.insert("data_services_button_input_value_icon_url", null, newValues);
        }

        /**
         * This uses the same page-based keys as addButtonInputValueIconUrl, with one row per
         * reload page name.
         */
        private void addButtonInputValueUploadBackgroundReloadPage(SQLiteDatabase db, int pageKey, int pageIdKey, int inputsKey, long buttonInputValueId, String pageName) {
            ContentValues newValues = new ContentValues();
            newValues.put("pageKey", pageKey);
            newValues.put("pageIdKey", pageIdKey);
            newValues.put("inputsKey", inputsKey);
            newValues.put("inputValueId", buttonInputValueId);
            newValues.put("pageName", pageName);
            db.insert("data_services_button_input_value_upload_background_reload_page", null, newValues);
        }

	/**
	 * Stores one icon URL for a checkbox value, keyed by page, page id, inputs key and value id.
	 */
	private void addCheckboxInputValueIconUrl(SQLiteDatabase db, int pageKey,
			int pageIdKey, int inputsKey, long inputValueId, String iconSet,
			String iconUrl) {
		ContentValues values = new ContentValues();
		values.put("pageKey", pageKey);
		values.put("pageIdKey", pageIdKey);
		values.put("inputsKey", inputsKey);
		values.put("inputValueId", inputValueId);
		values.put("iconURL", iconUrl);
		values.put("iconSet", iconSet);
		db.insert("data_services_checkbox_input_value_icon_url", null, values);
	}

	private void addFormula(SQLiteDatabase db, int configId, long inputId,
			int inputType, int formulaType, DataServiceFormula formula) {
		ContentValues values = new ContentValues();
		values.put("configId", configId);
		values.put("inputId", inputId);
		values.put("inputType", inputType);
		values.put("formulaType", formulaType);
		values.put("formula", formula.getFormula());
		// The new row id links each condition to this formula; it is -1 if the insert failed, and
		// the conditions are still written with that id.
		long formulaId = db.insert("data_services_formula", null, values);

		// store the conditions of the formula referencing the new row
		Enumeration<DataServiceCondition> conditions = formula.getConditions()
				.elements();
		while (conditions.hasMoreElements()) {
			addFormulaCondition(db, configId, formulaId,
					conditions.nextElement());
		}
	}

	private void addFormulaCondition(SQLiteDatabase db, int configId,
			long formulaId, DataServiceCondition condition) {
		ContentValues values = new ContentValues();
		values.put("configId", configId);
		values.put("formulaId", formulaId);
		values.put("operator", condition.getOperator());
		values.put("name", condition.getName());
		values.put("inputName", condition.getInputName());
		values.put("inputValue", condition.getInputValue());
		db.insert("data_services_condition", null, values);
	}

	@Override
	public void updateConfigChoiceOptions(String backendId, String boxName,
			String inputName, Object[] options) {
		long start = System.currentTimeMillis();
		SQLiteDatabase db = null;
		try {
			db = databaseOpenHelper.getWritableDatabase();
			db.beginTransaction();
			/* get backend username */
			String userName = getUsernameForBackendId(backendId);
			int configId = getDataServiceConfigKey(backendId, userName);
			Cursor cursor = null;

			/* the choice input itself: update */
			try {
				String selection = "configId = ? AND boxname = ? AND name = ?";
				String[] selectionArgs = { Integer.toString(configId), boxName,
						inputName };
				cursor = db.query("data_services_choice_input", null,
						selection, selectionArgs, null, null, null);
				if (cursor == null || !cursor.moveToFirst()) {
					Logger.w("PersistenceService",
							"unable to update config ChoiceOptions, no ChoiceInput found for configId "
									+ configId + ", boxname " + boxName
									+ ", inputName " + inputName);
				} else {
					// Column 0 is taken as the choice input's row id; only the first matching row
					// is used even if several match.
					long choiceInputId = cursor.getLong(0);

					updateChoiceOptionsInDatabase(db, choiceInputId, configId,
							options);
					// The in-memory copy is updated inside the database transaction; if a later
					// step fails and the transaction rolls back, the cached config still holds the
					// new options.
					updateChoiceOptionsInMemory(db, backendId, userName, boxName,
							inputName, options);

					/* inputs copying their choices from this one: update them as well */
					selection = "configId = ? AND copyInputFrom = ?";
					// Dependent inputs reference their source as "boxName:inputName", e.g. box
					// "order" and input "unit" give "order:unit".
					selectionArgs = new String[] { Integer.toString(configId),
							boxName + ":" + inputName };
					Cursor copyInputFromCursor = null;
					try {
						copyInputFromCursor = db.query("data_services_choice_input",
								null, selection, selectionArgs, null, null, null);
						while (copyInputFromCursor != null
								&& copyInputFromCursor.moveToNext()) {
							choiceInputId = copyInputFromCursor.getLong(0);
							// Columns 3 and 4 are read as the dependent input's box name and input
							// name; the query selects all columns, so this relies on the table's
							// column order.
							String choiceInputBoxName = copyInputFromCursor.getString(3);
							String choiceInputName = copyInputFromCursor.getString(4);
							updateChoiceOptionsInDatabase(db, choiceInputId,
									configId, options);
							updateChoiceOptionsInMemory(db, backendId, userName,
									choiceInputBoxName, choiceInputName, options);
						}
					} finally {
						if (copyInputFromCursor != null) {
							try {
								copyInputFromCursor.close();
							} catch (Exception e) {
								Logger.w("PersistenceService",
										"close copy input cursor failed", e);
							}
						}
					}
				}
			} finally {
				if (cursor != null) {
					try {
						cursor.close();
					} catch (Exception e) {
						Logger.w("PersistenceService", "close cursor failed", e);
					}
				}
			}

			// Reached only if no exception was thrown; otherwise endTransaction rolls back all
			// option changes.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Logger.e("PersistenceService", "updateConfigChoiceOptions() failed", e);
		} finally {
			if (db != null) {
				try {
					// Always ends the transaction opened above, whether it was marked successful
					// or not.
					db.endTransaction();
				} catch (Exception e) {
					Logger.w("PersistenceService",
							"Ending update config choice options transaction failed", e);
				}
			}
			Logger.v("PersistenceService", "updateConfigChoiceOptions() took "
					+ (System.currentTimeMillis() - start) + " ms");
		}
	}

	private void updateChoiceOptionsInDatabase(SQLiteDatabase db,
			long choiceInputId, int configId, Object[] options) {
		// Errors are logged here and not rethrown, so the caller still commits the transaction
		// even if the delete or some inserts failed.
		try {
			/* replace choice options */
			String selection = "choiceInputId = ? AND configId = ?";
			String[] selectionArgs = { Long.toString(choiceInputId),
					Integer.toString(configId) };
			// All existing options of this input under this config are removed first, so the
			// stored list becomes exactly the given array; an empty array leaves the input with no
			// options.
			int rowsAffected = db.delete("data_services_choice_option",
					selection, selectionArgs);
			Logger.v("PersistenceService",
					"updateChoiceOptionsInDatabase(), old choices removed (rows affected: "
							+ rowsAffected + ")");

			for (int i = 0; i < options.length; i++) {
				// Every element must be a ChoiceOptionImpl, otherwise the cast throws and is
				// caught above with the remaining options left unwritten.
				addChoiceOption(db, choiceInputId, configId,
						(ChoiceOptionImpl) options[i]);
			}
		} catch (Exception e) {
			Logger.e("PersistenceService", "updateChoiceOptionsInDatabase() failed", e);
		}
	}

	private void updateChoiceOptionsInMemory(SQLiteDatabase db,
			String backendId, String userName, String boxName,
			String inputName, Object[] options) {
		/* update in memory */
		DataServiceConfig conf = getDataServiceConfig(backendId, userName);
		// The box is expected to be in the cache; if the lookup returns null, getInputs() throws
		// and the outer method logs the failure and skips the commit.
		SortedInputBox box = CacheUtils.getBoxesConfigFromCache(conf, boxName);
		SortedInputs inputs = box.getInputs();
		for (int j = 0; j < inputs.getInputSize(); j++) {
			Input input = inputs.getInputAt(j);
			if (inputName.equals(input.getName())
					&& input instanceof ChoiceInput) {
				ChoiceInput choiceInput = (ChoiceInput) input;
				choiceInput.removeChoices();
				for (int i = 0; i < options.length; i++) {
					choiceInput.addChoice((ChoiceOptionImpl) options[i]);
				}
				// Only the first input with a matching name is updated.
				break;
			}
		}
	}

	private void addChoiceOption(SQLiteDatabase db, long choiceInputId,
			int configId, ChoiceOption choiceOption) {

		ContentValues values = new ContentValues();
		values.put("choiceInputId", choiceInputId);
		values.put("configId", configId);
		values.put("theKey", choiceOption.getKey());
		values.put("theValue", choiceOption.getValue());
		values.put("defaultValue", choiceOption.isDefaultValue());
		db.insert("data_services_choice_option", null, values);
	}

	@Override
	public void clearDataServiceConfigs() {
		// Obtained outside the try, so a failure to open the database propagates to the caller and
		// no options are saved.
		SQLiteDatabase db = databaseOpenHelper.getWritableDatabase();

		try {
			db.beginTransaction();

			int rowsAffected = 0;

			// All config tables are cleared in one transaction, so either every table is emptied
			// or none is.
			rowsAffected += db.delete("data_services_config", null, null);

			rowsAffected += db.delete("data_services_config_page_attributes",
					null, null);

			rowsAffected += db.delete("data_services_config_auto_reload_pages",
					null, null);

			rowsAffected += db.delete("data_services_profile_line", null, null);

			rowsAffected += db.delete("data_services_formula_profile_line",
					null, null);

			rowsAffected += db.delete("data_services_condition_profile_line",
					null, null);

			rowsAffected += db.delete("data_services_config_image", null, null);

			rowsAffected += db.delete("data_services_tab", null, null);

			rowsAffected += db.delete("data_services_tab_icon_url", null, null);

			rowsAffected += db.delete("data_services_tab_mouse_over_icon_url",
					null, null);

			rowsAffected += db.delete("data_services_persitable_input_box",
					null, null);

			rowsAffected += db.delete(
					"data_services_persitable_input_box_formula", null, null);

			rowsAffected += db.delete(
					"data_services_persitable_input_box_condition", null, null);

			rowsAffected += db.delete("data_services_persitable_inputs", null,
					null);

			rowsAffected += db.delete("data_services_button_input", null, null);

			rowsAffected += db.delete("data_services_button_icon_url_input",
					null, null);

			rowsAffected += db.delete(
					"data_services_button_upload_background_reload_page_input",
					null, null);

			rowsAffected += db.delete("data_services_text_input", null, null);

			rowsAffected += db.delete("data_services_date_input", null, null);

			rowsAffected += db.delete("data_services_checkbox_input", null,
					null);

			rowsAffected += db.delete("data_services_checkbox_input_icon_url",
					null, null);

			rowsAffected += db.delete("data_services_choice_input", null, null);

			rowsAffected += db.delete("data_services_choice_option", null,
					null);

			rowsAffected += db.delete("data_services_photo_input", null, null);

			rowsAffected += db.delete("data_services_gps_input", null, null);

			rowsAffected += db.delete("data_services_summary_input", null,
					null);

			rowsAffected += db.delete("data_services_link_url_get_parameter",
					null, null);

			rowsAffected += db.delete("data_services_formula", null, null);

			rowsAffected += db.delete("data_services_condition", null, null);
			Logger.v("PersistenceService", "clearDataServiceConfigs() (rows affected: "
					+ rowsAffected + ")");

			// Marked successful before the cache and preference resets; an exception in those
			// resets is caught, yet the deletes still commit.
			db.setTransactionSuccessful();

			/* memory cache stuff */
			// remove all elements from hashtables
			configs.clear();

			// remove values from hashtables stored in the preferences
			setConfigUrlVersionHash(null);
			setDataServiceConfigsUpdateTime(0);
			setDataServiceConfigsReloadNeeded(true);
		} catch (Exception e) {
			Logger.e("PersistenceService", "clearDataServiceConfigs failed", e);
		} finally {
			try {
				db.endTransaction();
			} catch (Exception e) {
				Logger.w("PersistenceService",
						"Ending clear data service configs transaction failed", e);
			}
			// Runs even on failure, so whatever option changes were made before the exception are
			// persisted.
			saveOptions();
		}
	}

	@Override
	public void flushSingleEntryFromCache(String backendId, String pageName,
			String dataServiceConfigId, OutgoingInputs inputs) {
		// Converts the outgoing inputs to their stored key and delegates to the int overload.
		int dataServiceInputKey = getDataServiceInputKey(inputs);
		flushSingleEntryFromCache(backendId, pageName, dataServiceConfigId,
				dataServiceInputKey);
	}

	@Override
	public void flushSingleEntryFromCache(String backendId, String pageName,
			String dataServiceConfigId, int dataServiceInputKey) {
		long start = System.currentTimeMillis();
		DataServiceBackend backend = getDataServiceBackendByInternalId(backendId);

		/*
		 * if the back end was removed, don't consider this call and ignore it
		 */
		if (backend != null) {
			SQLiteDatabase db = null;
			try {
				db = databaseOpenHelper.getWritableDatabase();
				db.beginTransaction();
				int pageKey = getDataServicePageKey(backendId,
						getUsernameForBackendId(backendId), pageName);
				int pageIdKey = getDataServicePageIdKey(dataServiceConfigId);

				// The last argument selects the variant that deletes only the entry for the given
				// input key within the page.
				deleteDataServicePage(db, pageKey, pageIdKey,
						dataServiceInputKey, true);
				db.setTransactionSuccessful();
			} catch (Exception e) {
				Logger.e("PersistenceService", "flushSingleEntryFromCache() failed", e);
			} finally {
				if (db != null) {
					try {
						db.endTransaction();
					} catch (Exception e) {
						Logger.w("PersistenceService",
								"Ending flush single entry from cache transaction failed", e);
					}
				}
			}
		} else {
			Logger.w("PersistenceService",
					"unable to flush entry from cache - no backend for #"
							+ backendId);
		}
		Logger.v("PersistenceService", "flushSingleEntryFromCache() took "
				+ (System.currentTimeMillis() - start) + " ms");
	}

	@Override
	public void flushPreviousVersionsFromCache(String backendId,
			String pageName, String dataServiceConfigIdPrefix,
			String dataServiceConfigIdVersion) {
		long start = System.currentTimeMillis();
		DataServiceBackend backend = getDataServiceBackendByInternalId(backendId);

		/*
		 * if the backend was removed in the meantime, don't consider this call
		 * and ignore it
		 */
		if (backend != null) {
			SQLiteDatabase db = null;
			try {
				db = databaseOpenHelper.getWritableDatabase();
				db.beginTransaction();
				int pageKey = getDataServicePageKey(backendId,
						getUsernameForBackendId(backendId), pageName);

				// Removes stored entries of this page whose config id has the given prefix but a
				// different version than the one given.
				deleteDataServicePagePreviousVersions(db, pageKey,
						dataServiceConfigIdPrefix, dataServiceConfigIdVersion);
				db.setTransactionSuccessful();
			} catch (Exception e) {
				Logger.e("PersistenceService", "flushPreviousVersionsFromCache() failed", e);
			} finally {
				if (db != null) {
					try {
						db.endTransaction();
					} catch (Exception e) {
						Logger.w("PersistenceService",
								"Ending flush previous versions from cache transaction failed", e);
					}
				}
			}
		} else {
			Logger
					.w("PersistenceService",
							"unable to flush previous versions from cache - no backend for #"
									+ backendId);
		}
		Logger.v("PersistenceService", "flushPreviousVersionsFromCache() took "
				+ (System.currentTimeMillis() - start) + " ms");
	}

	@Override
	public void flushDataServiceCache(String backendId, String pageName,
			String dataServiceConfigId) {
		long start = System.currentTimeMillis();
		DataServiceBackend backend = getDataServiceBackendByInternalId(backendId);

		if (backend != null) {
			SQLiteDatabase db = null;
			try {
				db = databaseOpenHelper.getWritableDatabase();
				db.beginTransaction();
				int pageKey = getDataServicePageKey(backendId,
						getUsernameForBackendId(backendId), pageName);

				// A null or empty config id flushes every cached entry of the page instead of a
				// single config id.
				if (dataServiceConfigId != null
						&& !"".equals(dataServiceConfigId)) {
					int pageIdKey = getDataServicePageIdKey(dataServiceConfigId);
					deleteDataServicePage(db, pageKey, pageIdKey);
				} else {
					deleteDataServicePage(db, pageKey);
				}
				db.setTransactionSuccessful();
			} catch (Exception e) {
				Logger.e("PersistenceService", "flushDataServiceCache() failed", e);
			} finally {
				if (db != null) {
					try {
						db.endTransaction();
					} catch (Exception e) {
						Logger.w("PersistenceService",
								"Ending flush data service cache transaction failed", e);
					}
				}
			}
		} else {
			Logger.w("PersistenceService", "unable to flush cache - no backend for #"
					+ backendId);
		}
		Logger.v("PersistenceService", "flushDataServicePageFromCache() took "
				+ (System.currentTimeMillis() - start) + " ms");
	}

	@Override
	public void cleanUpDataServicePageCache() {
		long time = System.currentTimeMillis();
		try {
			// The handle is readable, but deleteDataServicePage writes through it; with
			// SQLiteOpenHelper this is normally the same writable database.
			SQLiteDatabase db = databaseOpenHelper.getReadableDatabase();
			String selection = "state = ?";
			String[] selectionArgs = {Integer.toString(1)};
			List<int[]> dataServicePageKeysToDelete = new ArrayList<int[]>();
			Cursor cursor = db.query("data_services_page", null, selection, selectionArgs, null, null, null);
			try {
				// Collect cached pages in state 1 that no line of their parent page links to any more
				while (cursor != null && cursor.moveToNext()) {
					String linkPageName = cursor.getString(3);
					String linkPageId = cursor.getString(4);
					int parentPageKey = cursor.getInt(23);

					String selectionLink = "pageKey = ? AND linkpagename = ? AND linkpageid = ?";
					String[] selectionArgsLink = {Integer.toString(parentPageKey), linkPageName, linkPageId};
					Cursor cursorLink = db.query("data_services_line", null, selectionLink, selectionArgsLink, null, null, null); 
					try {
						// A parent page with no matching line means the link to this page was
						// removed, so the cached child is stale.
						if (cursorLink == null || !cursorLink.moveToNext()) {
							int pageKey = cursor.getInt(0);
							int pageIdKey = cursor.getInt(1);
							int inputsKey = cursor.getInt(2);
							dataServicePageKeysToDelete.add(new int[] {pageKey, pageIdKey, inputsKey});
						}
					} finally {
						if (cursorLink != null) {
							try {
								cursorLink.close();
							} catch (Exception e) {
								Logger.w("PersistenceService", "close line link cursor failed", e);
							}
						}
					}
				}
			} finally {
				if (cursor != null) {
					try {
						cursor.close();
					} catch (Exception e) {
						Logger.w("PersistenceService", "close cursor failed", e);
					}
				}
			}
			// Deletion happens only after the outer cursor is closed, so rows are not removed
			// while still being iterated. This runs without a transaction; a failure partway
			// leaves the earlier pages already deleted.
			for (int i = 0; i < dataServicePageKeysToDelete.size(); i++) {
				int[] keys = dataServicePageKeysToDelete.get(i);
				deleteDataServicePage(db, keys[0], keys[1], keys[2], true);
			}
		} catch (Exception e) {
			Logger.e("PersistenceService", "cleanUpDataServicePageCache() failed", e);
		} finally {
			time = System.currentTimeMillis() - time;
			Logger.v("PersistenceService", "cleanUpDataServicePageCache() took " + time + " ms");
		}
	}

	@Override
	public void clearDataServiceCache() {
		SQLiteDatabase db = null;
		try {
			int rowsAffected = 0;
			db = databaseOpenHelper.getWritableDatabase();
			// All tables are cleared in one transaction, so a failing delete rolls back the whole
			// clear instead of leaving a half-empty cache.
			db.beginTransaction();
			rowsAffected += db.delete("data_services_page", null, null);
			rowsAffected += db.delete("data_services_image", null, null);
			rowsAffected += db.delete("data_services_file_data", null, null);
			rowsAffected += db.delete("data_services_page_profile_line_table_name", null, null);
			rowsAffected += db.delete("data_services_formula_page_profile_line", null, null);
			rowsAffected += db.delete("data_services_condition_page_profile_line", null, null);
			rowsAffected += db.delete("data_services_box", null, null);
			rowsAffected += db.delete("data_services_formula_box", null, null);
			rowsAffected += db.delete("data_services_condition_box", null, null);
			rowsAffected += db.delete("data_services_line", null, null);
			rowsAffected += db.delete("data_services_action", null, null);
			rowsAffected += db.delete("data_services_contact", null, null);
			rowsAffected += db.delete("data_services_input_value", null, null);
			rowsAffected += db.delete("data_services_input_value_attributes", null, null);
			rowsAffected += db.delete("data_services_input_value_multi_attributes", null, null);
			rowsAffected += db.delete("data_services_input_value_conditions", null, null);
			rowsAffected += db.delete("data_services_button_input_value", null, null);
			rowsAffected += db.delete("data_services_button_input_value_icon_url", null, null);
			rowsAffected += db.delete("data_services_button_input_value_upload_background_reload_page", null, null);
			rowsAffected += db.delete("data_services_checkbox_input_value", null, null);
			rowsAffected += db.delete("data_services_checkbox_input_value_icon_url", null, null);
			rowsAffected += db.delete("data_services_choice_input_value", null, null);
			rowsAffected += db.delete("data_services_choice_option_value", null, null);
			rowsAffected += db.delete("data_services_text_input_value", null, null);
			rowsAffected += db.delete("data_services_date_input_value", null, null);
			rowsAffected += db.delete("data_services_photo_input_value", null, null);
			rowsAffected += db.delete("data_services_gps_input_value", null, null);
			rowsAffected += db.delete("data_services_summary_input_value", null, null);
			rowsAffected += db.delete("data_services_link_url_get_parameter_input_value", null, null);
			rowsAffected += db.delete("data_services_formula_input_value", null, null);
			rowsAffected += db.delete("data_services_condition_input_value", null, null);
			Logger.v("PersistenceService", "clearDataServiceCache() (rows affected: " + rowsAffected + ")");
			// The broadcast fires only once every delete has succeeded; listeners reload the page
			// state after the commit in the finally block.
			db.setTransactionSuccessful();
			Intent intent = new Intent("com.dalverix.android.sap.page_state_cached");
			LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		} catch (Exception e) {
			Logger.e("PersistenceService", "clearDataServiceCache() failed", e);
		} finally {
			if (db != null) {
				try {
					db.endTransaction();
				} catch (Exception e) {
					Logger.w("PersistenceService", "Ending clear data service cache transaction failed", e);
				}
			}
		}
	}

	@Override
	public void clearDataServiceLastHits() {
		SQLiteDatabase db = null;
		try {
			int rowsAffected = 0;
			db = databaseOpenHelper.getWritableDatabase();
			db.beginTransaction();
			rowsAffected += db.delete("data_services_lasthit_action", null, null);
			rowsAffected += db.delete("data_services_lasthit_contact", null, null);
			rowsAffected += db.delete("data_services_lasthit_image", null, null);
			rowsAffected += db.delete("data_services_lasthit_line", null, null);
			Logger.v("PersistenceService", "clearDataServiceLastHits() (rows affected: " + rowsAffected + ")");
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Logger.e("PersistenceService", "clearDataServiceLastHits() failed", e);
		} finally {
			if (db != null) {
				try {
					db.endTransaction();
				} catch (Exception e) {
					Logger.w("PersistenceService", "Ending clear data service last hits transaction failed", e);
				}
			}
		}
	}

	@Override
	public int getDataServicePageKey(String backendId, String thePersistenceServiceUsername, String pagename){

	    // Demo and trial (non-quickstart) pages are keyed by the demo user name
		String theUserName = null;
		// Parsed as isDemo() || (isTrial() && !isQuickstart()); a quickstart trial keeps the real
		// user name.
		if(this.isDemo() || this.isTrial() && !isQuickstart())
		{
			DataServiceBackend dataServiceBackend = getDataServiceBackendByInternalId(backendId);
			// Falls back to the shared demo user name when the backend is unknown or has no demo
			// user of its own, so all such pages land under one key.
			if (dataServiceBackend == null || dataServiceBackend.getDemoUsername() == null || "".equals(dataServiceBackend.getDemoUsername())) {
				theUserName = getResources().getString(R.string.demoUsername);
			} else {
				theUserName = dataServiceBackend.getDemoUsername();
			}
		}
		else{
			theUserName = thePersistenceServiceUsername;
		}
	
	    // Page key mixes backend id, the resolved user name and page name the way a typical
	    // hashCode does; a null part adds 0. Two pages can collide, since this is an int hash and
	    // not a unique id. Changing the seed or multiplier orphans every row already cached.
	    int result = 31;

	    result = 31 * result + ((backendId == null) ? 0 : backendId.hashCode());
	    result = 31 * result + ((theUserName == null) ? 0 : theUserName.hashCode());
	    result = 31 * result + ((pagename == null) ? 0 : pagename.hashCode());

	    return result;
	}
	
	public int getDataServicePageIdKey(String pageid){
	    int result = 31;
	
	    // Result is always 31 plus the id's hash, so a null pageid gives 31, the same as an id
	    // whose hashCode is 0. The assignment above is overwritten.
	    result = 31 + ((pageid == null) ? 0 : pageid.hashCode());
	
	    return result;
	}
	
	@Override
	public String getUsernameForBackendId(String backendId){
		String username = "";
		DataServiceBackend dataServiceBackend = getDataServiceBackendByInternalId(backendId);
		if (dataServiceBackend != null) {
			// Must pick the same user as getDataServicePageKey, otherwise pages written and later
			// looked up would hash to different keys. Unlike there, an unknown backend yields ""
			// here rather than the demo name.
			if (this.isDemo() || this.isTrial() && !isQuickstart()) {
				if (dataServiceBackend.getDemoUsername() == null || "".equals(dataServiceBackend.getDemoUsername())) {
					username = getResources().getString(R.string.demoUsername);
				} else {
					username = dataServiceBackend.getDemoUsername();
				}
			} else {
				SapBackendCredentials sapBackendCredentials = null;
				// "oneforall" backends share one global credential set; "sso" ones read
				// credentials from the SSO system configuration; any other auth type uses
				// credentials stored under the backend's own internal id.
				if ("oneforall".equals(dataServiceBackend.getAuthType())) {
					String id = "com.dalverix.sap.shared.services.PersistenceService.CREDENTIALS_ID_GLOBAL";
					sapBackendCredentials = getCredentials(id);
				} else if ("sso".equals(dataServiceBackend.getAuthType())) {
					SSOLoginConfiguration ssoLoginConfiguration = getSSOConfigBySystemName(dataServiceBackend.getSSOLoginSystemName());
					// No SSO configuration leaves the credentials null, so the method returns ""
					// rather than failing.
					if (ssoLoginConfiguration == null) {
						String msg = "Error getting username for backend id, because config_service can't be retrieved. Unexpected error: No SSO system configuration is defined for "
								+ dataServiceBackend.getSSOLoginSystemName();
						Logger.e("PersistenceService", msg);
					} else {
						sapBackendCredentials = getSSOCredentials(ssoLoginConfiguration);
					}
				} else {
					sapBackendCredentials = getCredentials(dataServiceBackend.getInternalId());
				}

				// Missing credentials or user name leave the result as "", which still hashes into
				// a page key distinct from null.
				if (sapBackendCredentials == null || sapBackendCredentials.getUsername() == null) {
					// Empty string
				} else {
					username = sapBackendCredentials.getUsername();
				}
			}
		}
		
		return username;
	}

	@Override
	public int getDataServiceInputKey(OutgoingInputs inputs) {
	    int result = 31;

	    // Null and empty inputs both map to 31, so a page requested with no inputs and with an
	    // empty input set share one cache row.
	    result = 31 + (inputs == null || inputs.size() == 0 ? 0 : inputs.hashCode());

	    return result;
	}

	private int getDataServiceLastHitKey(DataServiceLastHit dsLastHit) {
		int result = 31;
		
		// A last hit that is null or has no lines maps to 31, like an empty input set.
		result = 31 + (dsLastHit == null || dsLastHit.getLineCount() == 0 ? 0 : dsLastHit.hashCode());
		
		return result;
	}
	
	@Override
	public void addDataServicePageToCache(String backendId, String pagename, String pageid, OutgoingInputs inputs, DataServicePage dsp,
			Hashtable<String, DataServiceLineProfile> lineProfilesForPage) {
		long time = System.currentTimeMillis();
		SQLiteDatabase db = null;
		try {
			db = databaseOpenHelper.getWritableDatabase();
			db.beginTransaction();
			
			int pageKey = getDataServicePageKey(backendId, getUsernameForBackendId(backendId), pagename);
			int pageIdKey = getDataServicePageIdKey(pageid);
			int inputsKey = getDataServiceInputKey(inputs);
			
			// A stored state other than -1 and 0 is carried over to the new page, so re-caching
			// fresh content keeps a pending state (for example 3 or 4) that would otherwise be
			// lost by the delete below.
			int state = getDataServicePageState(db, pageKey, pageIdKey, inputsKey);
			if (state != -1 && state != 0) {
				dsp.setState(state);
			}
			
			// The old page and its children go first so the insert replaces them rather than
			// adding a second row under the same three keys. The false flag is passed on to
			// deleteDataServicePage, whose effect is not visible here.
			deleteDataServicePage(db, pageKey, pageIdKey, inputsKey, false);

			ContentValues dspValues = new ContentValues();
			dspValues.put("pageKey", pageKey);
			dspValues.put("pageIdKey", pageIdKey);
			dspValues.put("inputsKey", inputsKey);
			dspValues.put("pageName", pagename);
			dspValues.put("pageId", pageid);
			dspValues.put("timestamp", dsp.getTimestamp());
			dspValues.put("loadFromCache", dsp.getLoadFromCache());
			dspValues.put("isWorkflowItem", dsp.isWorkflowItem());
			dspValues.put("workflowId", dsp.getWorkflowID());
			dspValues.put("inboxSender", dsp.getInboxSender());
			dspValues.put("inboxSubject", dsp.getInboxSubject());
			dspValues.put("barcodeFormats", dsp.getBarcodeFormats());
			dspValues.put("forceDisableAllInputs", dsp.isForceDisableAllInputs());
			dspValues.put("ignoreInputValuesForCaching", dsp.isIgnoreInputValuesForCaching());
			dspValues.put("allowUIRefreshFromBackground", dsp.isAllowUIRefreshFromBackground());
			dspValues.put("wizardMode", dsp.isWizardMode());
			dspValues.put("closeDataChangeTitle", dsp.getCloseDataChangeTitle());
			dspValues.put("closeDataChangeText", dsp.getCloseDataChangeText());
			dspValues.put("timezone", dsp.getTimezone());
			dspValues.put("timezoneWarning", dsp.isTimezoneWarning());
			dspValues.put("state", dsp.getState());
			dspValues.put("parentPageName", dsp.getParentPageName());
			dspValues.put("parentPageId", dsp.getParentPageId());
			dspValues.put("parentPageKey", dsp.getParentPageKey());
			db.insert("data_services_page", null, dspValues);

			Iterator<DataServiceImage> imageIterator = dsp.getImages().values().iterator();
			while (imageIterator.hasNext()) {
				DataServiceImage dataServiceImage = imageIterator.next();
				addDataServiceImage(db, dataServiceImage, pageKey, pageIdKey, inputsKey);
			}

			Iterator<DataServiceFile> fileDataIterator = dsp.getFileData().values().iterator();
			while (fileDataIterator.hasNext()) {
				DataServiceFile dataServiceFileData = fileDataIterator.next();
				addDataServiceFileData(db, dataServiceFileData, pageKey, pageIdKey, inputsKey);
			}

			// Boxes are added by index to keep the page's box order.
			for (int i = 0; i < dsp.getBoxCount(); i++) {
				DataServiceBox dataServiceBox = dsp.getBoxAt(i);
				addDataServiceBox(db, dataServiceBox, pageKey, pageIdKey, inputsKey);
			}

			addDataServiceUserInputValues(db, dsp.getUserInputValues(), pageKey, pageIdKey, inputsKey);
			addDataServiceLineProfilesForPage(db, lineProfilesForPage, pageKey, pageIdKey, inputsKey);

			// Images, files, boxes, inputs and profiles are committed together with the page row;
			// any exception rolls all of them back and skips the broadcast.
			db.setTransactionSuccessful();
			Intent intent = new Intent("com.dalverix.android.sap.page_state_cached");
			// The parent page key goes with the broadcast so the parent screen can refresh the
			// link to this page.
			intent.putExtra("com.dalverix.android.sap.extra_state_changed_parent_page_key", dsp.getParentPageKey());
			LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		} catch (Exception e) {
			Logger.e("PersistenceService", "addDataServicePageToCache failed", e);
		} finally {
			if (db != null) {
				try {
					db.endTransaction();
				} catch (Exception e) {
					Logger.w("PersistenceService", "Ending add data service page to cache transaction failed", e);
				}
			}
		}
		time = System.currentTimeMillis() - time;
		Logger.v("PersistenceService", "addDataServicePageToCache() took " + time + " ms");
	}
	
	@Override
	public void updatePageStateInCache(String backendId, String pagename, String pageid, OutgoingInputs inputs, OutgoingInputs outgoingInputs, int state) {
		long time = System.currentTimeMillis();
		SQLiteDatabase db = null;
		int rowsAffected = 0;
		try {
			db = databaseOpenHelper.getWritableDatabase();
			db.beginTransaction();
			
			int pageKey = getDataServicePageKey(backendId, getUsernameForBackendId(backendId), pagename);
			int pageIdKey = getDataServicePageIdKey(pageid);
			int inputsKey = getDataServiceInputKey(inputs);

			ContentValues values = new ContentValues();
			values.put("state", state);
			String selection = "pageKey = ? AND pageIdKey = ? AND inputsKey = ?";
			String[] selectionArgs = {Integer.toString(pageKey), Integer.toString(pageIdKey), Integer.toString(inputsKey)};
			// Keys must be computed the same way as in addDataServicePageToCache, or the update
			// matches no row.
			rowsAffected += db.update("data_services_page", values, selection, selectionArgs);
			// Stored user input values are always dropped and only rewritten for states 3 and 4,
			// so any other state leaves the page with none.
			db.delete("data_services_user_input_value", selection, selectionArgs);
			if (state == 3 || state == 4) {
				addDataServiceUserInputValues(db, outgoingInputs, pageKey, pageIdKey, inputsKey);
			}
			
			db.setTransactionSuccessful();
			// No broadcast when no cached page matched, since no visible state changed.
			if (rowsAffected > 0) {
				Intent intent = new Intent("com.dalverix.android.sap.page_state_cached");
				LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
			}
		} catch (Exception e) {
			Logger.e("PersistenceService", "updatePageStateInCache failed", e);
		} finally {
			if (db != null) {
				try {
					db.endTransaction();
				} catch (Exception e) {
					Logger.w("PersistenceService", "Ending update page state in cache transaction failed", e);
				}
			}
		}
		time = System.currentTimeMillis() - time;
		Logger.v("PersistenceService", "updatePageStateInCache() took " + time + " ms (rows affected: " + rowsAffected + ")");
	}

	private void deleteDataServicePage(SQLiteDatabase db, int pageKey) {
		// Zero keys are passed through as values; whether deleteDataServicePage treats 0 as a
		// wildcard is decided there.
		deleteDataServicePage(db, pageKey, 0, 0, true);
	}

	private void deleteDataServicePage(SQLiteDatabase db, int pageKey, int pageIdKey){
		deleteDataServicePage(db, pageKey, pageIdKey, 0, true);
	}

    /**
     * Removes every cached row of one page from all page tables, narrowing the scope by whichever
     * keys are non-zero: pageIdKey 0 means all rows of pageKey, inputsKey 0 means all input sets
     * of that pageIdKey. Stored user input values survive unless deleteUserValues is true.
     */
    private void deleteDataServicePage(SQLiteDatabase database, int pageKey, int pageIdKey, int inputsKey, boolean deleteUserValues) {
        String whereClause;
        String[] whereArgs;
        // Zero acts as a wildcard here, so callers must never use 0 as a real pageIdKey or
        // inputsKey, or this would delete more than the single page they meant.
        if (pageIdKey == 0) {
            whereClause = "pageKey = ?";
            whereArgs = new String[]{Integer.toString(pageKey)};
        } else if (inputsKey == 0) {
            whereClause = "pageKey = ? AND pageIdKey = ?";
            whereArgs = new String[]{Integer.toString(pageKey), Integer.toString(pageIdKey)};
        } else {
            whereClause = "pageKey = ? AND pageIdKey = ? AND inputsKey = ?";
            whereArgs = new String[]{Integer.toString(pageKey), Integer.toString(pageIdKey), Integer.toString(inputsKey)};
        }
        // The count sums rows over all tables and is used only for the log line and the broadcast
        // check below.
        int rowsAffected = 0;
        rowsAffected += database.delete("data_services_page", whereClause, whereArgs);
        // The broadcast depends only on rows removed from data_services_page, because it runs
        // before any other table is deleted from. Rows removed only from child tables send no
        // broadcast.
        if (rowsAffected > 0)
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.dalverix.android.sap.page_state_cached"));
        rowsAffected += database.delete("data_services_image", whereClause, whereArgs);
        rowsAffected += database.delete("data_services_file_data", whereClause, whereArgs);
        rowsAffected += database.delete("data_services_page_profile_line_table_name", whereClause, whereArgs);
        rowsAffected += database.delete("data_services_formula_page_profile_line", whereClause, whereArgs);
        rowsAffected += database.delete("data_services_condition_page_profile_line", whereClause, whereArgs);
        rowsAffected += database.delete("data_services_box", whereClause, whereArgs);
        rowsAffected += database.delete("data_services_formula_box", whereClause, whereArgs);
        rowsAffected += database.delete("data_services_condition_box", whereClause, whereArgs);
        rowsAffected += database.delete("data_services_line", whereClause, whereArgs);
        rowsAffected += database.delete("data_services_action", whereClause, whereArgs);
        rowsAffected += database.delete("data_services_contact", whereClause, whereArgs);
        rowsAffected += database.delete("data_services_input_value", whereClause, whereArgs);
        rowsAffected += database.delete("data_services_input_value_attributes", whereClause, whereArgs);
        rowsAffected += database.delete("data_services_input_value_multi_attributes", whereClause, whereArgs);
        rowsAffected += database.delete("data_services_input_value_conditions", whereClause, whereArgs);
        rowsAffected += database.delete("data_services_button_input_value", whereClause, whereArgs);
        rowsAffected += database.delete("data_services_button_input_value_icon_url", whereClause, whereArgs);
        rowsAffected += database.delete("data_services_button_input_value_upload_background_reload_page", whereClause, whereArgs);
        rowsAffected += database.delete("data_services_checkbox_input_value", whereClause, whereArgs);
        rowsAffected += database.delete("data_services_checkbox_input_value_icon_url", whereClause, whereArgs);
        rowsAffected += database.delete("data_services_choice_input_value", whereClause, whereArgs);
        rowsAffected += database.delete("data_services_choice_option_value", whereClause, whereArgs);
        rowsAffected += database.delete("data_services_text_input_value", whereClause, whereArgs);
        rowsAffected += database.delete("data_services_date_input_value", whereClause, whereArgs);
        rowsAffected += database.delete("data_services_photo_input_value", whereClause, whereArgs);
        rowsAffected += database.delete("data_services_gps_input_value" , whereClause, whereArgs);
        rowsAffected += database.delete("data_services_summary_input_value", whereClause, whereArgs);
        rowsAffected += database.delete("data_services_link_url_get_parameter_input_value" , whereClause, whereArgs);
        rowsAffected += database.delete("data_services_formula_input_value", whereClause, whereArgs);
        rowsAffected += database.delete("data_services_condition_input_value", whereClause, whereArgs);
        // User input values are kept by default so that entries typed by the user outlive a reload
        // of the page definition.
        if (deleteUserValues)
            rowsAffected += database.delete("data_services_user_input_value", whereClause, whereArgs);
        Logger.v("PersistenceService", "deleteDataServicePage() delete page (rows affected: " + rowsAffected + ")");
    }

    /**
     * Removes all stored versions of a page except the one whose pageId ends with "#VERSION#"
     * followed by pageIdPartAfter. Unlike deleteDataServicePage, this always deletes user input
     * values for the removed versions too.
     */
    private void deleteDataServicePagePreviousVersions(SQLiteDatabase database, int pageKey, String pageIdPartBefore, String pageIdPartAfter) {
        String whereClausePage = "pageKey = ? AND pageId like ? AND pageId not like ?";
        // LIKE patterns: the first matches any pageId starting with pageIdPartBefore, the second
        // excludes the current version. For example, with pageIdPartBefore "P1" and
        // pageIdPartAfter "3", "P1#VERSION#2" is deleted and "P1#VERSION#3" is kept. A '%' or '_'
        // in either part acts as a wildcard too.
        String[] whereArgsPage = new String[]{Integer.toString(pageKey), pageIdPartBefore + "%", "%#VERSION#" + pageIdPartAfter};
        List<String> persistedPageIdKeys = new ArrayList<>();
        Cursor cursor = database.query(
                "data_services_page",
                null,
                whereClausePage, whereArgsPage,
                null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        // Column index 1 is read as the pageIdKey, so this depends on the column
                        // order of data_services_page, since the query selects all columns.
                        persistedPageIdKeys.add(cursor.getString(1));
                    } while (cursor.moveToNext());
                }
            } finally {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception e) {
                        Logger.w("PersistenceService", "close cursor failed", e);
                    }
                }
            }
        }
        // With no older versions found, nothing is deleted and no broadcast is sent.
        if (persistedPageIdKeys.size() > 0) {
            // Builds "pageKey = ? AND (pageIdKey = ? OR pageIdKey = ? ...)" with one placeholder
            // per version found. Slot 0 of the argument array holds pageKey, so version i goes to
            // slot i + 1. For two versions, the clause has three placeholders.
            StringBuffer whereClausePageIdKey = new StringBuffer("pageKey = ? AND (");
            String[] whereArgsPageIdKeys = new String[persistedPageIdKeys.size() + 1];
            whereArgsPageIdKeys[0] = Integer.toString(pageKey);
            for (int i = 0; i < persistedPageIdKeys.size(); i++) {
                if (i > 0)
                    whereClausePageIdKey.append(" OR ");
                whereClausePageIdKey.append("pageIdKey = ?");
                whereArgsPageIdKeys[i + 1] = persistedPageIdKeys.get(i);
            }
            whereClausePageIdKey.append(")");
            String whereClause = whereClausePageIdKey.toString();
            int rowsAffected = 0;
            rowsAffected += database.delete("data_services_page", whereClause, whereArgsPageIdKeys);
            // As in deleteDataServicePage, the broadcast is sent only when page rows themselves
            // were removed.
            if (rowsAffected > 0)
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.dalverix.android.sap.page_state_cached"));
            rowsAffected += database.delete("data_services_image", whereClause, whereArgsPageIdKeys);
            rowsAffected += database.delete("data_services_file_data", whereClause, whereArgsPageIdKeys);
            rowsAffected += database.delete("data_services_page_profile_line_table_name", whereClause, whereArgsPageIdKeys);
            rowsAffected += database.delete("data_services_formula_page_profile_line", whereClause, whereArgsPageIdKeys);
            rowsAffected += database.delete("data_services_condition_page_profile_line", whereClause, whereArgsPageIdKeys);
            rowsAffected += database.delete("data_services_box", whereClause, whereArgsPageIdKeys);
            rowsAffected += database.delete("data_services_formula_box", whereClause, whereArgsPageIdKeys);
            rowsAffected += database.delete("data_services_condition_box", whereClause, whereArgsPageIdKeys);
            rowsAffected += database.delete("data_services_line", whereClause, whereArgsPageIdKeys);
            rowsAffected += database.delete("data_services_action", whereClause, whereArgsPageIdKeys);
            rowsAffected += database.delete("data_services_contact", whereClause, whereArgsPageIdKeys);
            rowsAffected += database.delete("data_services_input_value", whereClause, whereArgsPageIdKeys);
            rowsAffected += database.delete("data_services_input_value_attributes", whereClause, whereArgsPageIdKeys);
            rowsAffected += database.delete("data_services_input_value_multi_attributes", whereClause, whereArgsPageIdKeys);
            rowsAffected += database.delete("data_services_input_value_conditions", whereClause, whereArgsPageIdKeys);
            rowsAffected += database.delete("data_services_button_input_value", whereClause, whereArgsPageIdKeys);
            rowsAffected += database.delete("data_services_button_input_value_icon_url", whereClause, whereArgsPageIdKeys);
            rowsAffected += database.delete("data_services_button_input_value_upload_background_reload_page", whereClause, whereArgsPageIdKeys);
            rowsAffected += database.delete("data_services_checkbox_input_value", whereClause, whereArgsPageIdKeys);
            rowsAffected += database.delete("data_services_checkbox_input_value_icon_url", whereClause, whereArgsPageIdKeys);
            rowsAffected += database.delete("data_services_choice_input_value", whereClause, whereArgsPageIdKeys);
            rowsAffected += database.delete("data_services_choice_option_value", whereClause, whereArgsPageIdKeys);
            rowsAffected += database.delete("data_services_text_input_value", whereClause, whereArgsPageIdKeys);
            rowsAffected += database.delete("data_services_date_input_value", whereClause, whereArgsPageIdKeys);
            rowsAffected += database.delete("data_services_photo_input_value", whereClause, whereArgsPageIdKeys);
            rowsAffected += database.delete("data_services_gps_input_value" , whereClause, whereArgsPageIdKeys);
            rowsAffected += database.delete("data_services_summary_input_value", whereClause, whereArgsPageIdKeys);
            rowsAffected += database.delete("data_services_link_url_get_parameter_input_value" , whereClause, whereArgsPageIdKeys);
            rowsAffected += database.delete("data_services_formula_input_value", whereClause, whereArgsPageIdKeys);
            rowsAffected += database.delete("data_services_condition_input_value", whereClause, whereArgsPageIdKeys);
            rowsAffected += database.delete("data_services_user_input_value", whereClause, whereArgsPageIdKeys);
            Logger.v("PersistenceService", "deleteDataServicePagePreviousVersions() delete page (rows affected: " + rowsAffected + ")");
        }
    }

    /**
     * Writes one row for each icon set in the image's URL table, repeating name and size in every
     * row. An empty table stores nothing for the image.
     */
    private void addDataServiceImage(SQLiteDatabase database, DataServiceImage image, int pageKey, int pageIdKey, int inputsKey) {
        Hashtable<String, String> imageURLs = image.getURLs();
        Enumeration<String> e = imageURLs.keys();
        while (e.hasMoreElements()) {
            String iconSet = e.nextElement();
            ContentValues values = new ContentValues();
            values.put("pageKey", pageKey);
            values.put("pageIdKey", pageIdKey);
            values.put("inputsKey", inputsKey);
            values.put("name", image.getName());
            values.put("url", imageURLs.get(iconSet));
            values.put("size", image.getSize());
            values.put("iconSet", iconSet);
            database.insert("data_services_image", null, values);

        }
    }

    private void addDataServiceFileData(SQLiteDatabase database, DataServiceFile fileData, int pageKey, int pageIdKey, int inputsKey) {
        ContentValues values = new ContentValues();
        values.put("pageKey", pageKey);
        values.put("pageIdKey", pageIdKey);
        values.put("inputsKey", inputsKey);
        values.put("fileKey", fileData.getKey());
        values.put("filename", fileData.getFilename());
        values.put("filetype", fileData.getFiletype());
        values.put("filesize", fileData.getFilesize());
        // The booleans are stored through ContentValues' Boolean overload, which SQLite keeps as 1
        // or 0.
        values.put("saveOnFileSystem", fileData.isSaveOnFileSystem());
        values.put("autoLoad", fileData.isAutoLoad());
        database.insert("data_services_file_data", null, values);
    }

    /**
     * The box row is inserted first because its generated row id is the boxId that links the
     * formula, line, action and input value rows written after it.
     */
    private void addDataServiceBox(SQLiteDatabase database, DataServiceBox box, int pageKey, int pageIdKey, int inputsKey) {
        ContentValues values = new ContentValues();
        values.put("pageKey", pageKey);
        values.put("pageIdKey", pageIdKey);
        values.put("inputsKey", inputsKey);
        values.put("name", box.getName());
        values.put("title", box.getTitle());
        values.put("maxLinesPerPage", box.getMaxLinesPerPage());
        values.put("style", box.getStyle());
        values.put("visible", box.isVisible());
        values.put("favoritesCount", box.getFavoritesCount());
        values.put("entriesVisible", box.getEntriesVisible());
        values.put("lastHitsLabel", box.getLastHitsLabel());
        values.put("lastHitsCount", box.getLastHitsCount());
        values.put("lastHitsLineCount", box.getLastHitsLineCount());
        values.put("favoritesLabel", box.getFavoritesLabel());
        values.put("followLinkIfOnlyOneLine", box.getFollowLinkIfOnlyOneLine());
        values.put("startOpen", box.getStartOpen());
        values.put("setFocus", box.getSetFocus());
        values.put("countertext", box.getCountertext());
        values.put("loadNonCachedChildPages", box.isLoadNonCachedChildPages());
        // insert returns -1 on failure. That value is still passed on as boxId, so the child rows
        // would point at no box.
        long boxId = database.insert("data_services_box", null, values);
        // formula type 2: visibility formula of the box
        if (box.getVisibleFormula() != null)
            addDataServiceBoxFormula(database, pageKey, pageIdKey, inputsKey, boxId, 2, box.getVisibleFormula());
        for (int i = 0; i < box.getLineCount(); i++) {
            DataServiceLine line = box.getLineAt(i);
            addDataServiceLine(database, line, pageKey, pageIdKey, inputsKey, boxId);
        }
        for (int i = 0; i < box.actionCount(); i++) {
            DataServiceAction action = box.getActionAt(i);
            addDataServiceAction(database, action, pageKey, pageIdKey, inputsKey, boxId, 0);
        }
        // Input values are written in the iteration order of the box's map, which need not match
        // the order they were added in.
        Iterator<DataServiceInputValue> iter = box.getInputValues().values().iterator();
        while (iter.hasNext()) {
            DataServiceInputValue inputValue = iter.next();
            addDataServiceInputValue(database, inputValue, pageKey, pageIdKey, inputsKey, boxId);
        }
    }

    /**
     * Flattens all kinds of user input into data_services_user_input_value, telling them apart by
     * the "type" string. A null inputs writes nothing.
     */
    private void addDataServiceUserInputValues(SQLiteDatabase database, OutgoingInputs inputs, int pageKey, int pageIdKey, int inputsKey) {
        if (inputs != null) {
            // One ContentValues object is reused for every insert. Each loop overwrites all five
            // per-row keys, so no value from an earlier row can leak into a later one. A new
            // column set in only one loop would break this.
            ContentValues values = new ContentValues();
            values.put("pageKey", pageKey);
            values.put("pageIdKey", pageIdKey);
            values.put("inputsKey", inputsKey);
            for (int i = 0; i < inputs.getButtonInputSize(); i++) {
                ButtonInput buttonInput = inputs.getButtonInputAt(i);
                values.put("type", "ButtonInput");
                values.put("boxname", buttonInput.getBoxname());
                values.put("name", buttonInput.getName());
                values.put("value", buttonInput.getValue());
                // Only DateInput has a date format. The other kinds store an empty string rather
                // than leaving the column unset.
                values.put("dateFormat", "");
                database.insert("data_services_user_input_value", null, values);
            }
            for (int i = 0; i < inputs.getCheckboxInputSize(); i++) {
                CheckboxInput checkboxInput = inputs.getCheckboxInputAt(i);
                values.put("type", "CheckboxInput");
                values.put("boxname", checkboxInput.getBoxname());
                values.put("name", checkboxInput.getName());
                values.put("value", checkboxInput.getValue());
                values.put("dateFormat", "");
                database.insert("data_services_user_input_value", null, values);
            }
            for (int i = 0; i < inputs.getChoiceInputSize(); i++) {
                ChoiceInput choiceInput = inputs.getChoiceInputAt(i);
                values.put("type", "ChoiceInput");
                values.put("boxname", choiceInput.getBoxname());
                values.put("name", choiceInput.getName());
                // A choice input's selection is stored in the common "value" column.
                values.put("value", choiceInput.getChoice());
                values.put("dateFormat", "");
                database.insert("data_services_user_input_value", null, values);
            }
            for (int i = 0; i < inputs.getDateInputSize(); i++) {
                DateInput dateInput = inputs.getDateInputAt(i);
                values.put("type", "DateInput");
                values.put("boxname", dateInput.getBoxname());
                values.put("name", dateInput.getName());
                // The date is stored as the decimal text of its long value, since "value" holds
                // text for every input type.
                values.put("value", Long.toString(dateInput.getDate()));
                values.put("dateFormat", dateInput.getDateFormat());
                database.insert("data_services_user_input_value", null, values);
            }
            for (int i = 0; i < inputs.getTextInputSize(); i++) {
                TextInput textInput = inputs.getTextInputAt(i);
                values.put("type", "TextInput");
                values.put("boxname", textInput.getBoxname());
                values.put("name", textInput.getName());
                values.put("value", textInput.getValue());
                values.put("dateFormat", "");
                database.insert("data_services_user_input_value", null, values);
            }
            for (int i = 0; i < inputs.getPhotoInputSize(); i++) {
                PhotoInput photoInput = inputs.getPhotoInputAt(i);
                values.put("type", "PhotoInput");
                values.put("boxname", photoInput.getBoxname());
                values.put("name", photoInput.getName());
                values.put("value", photoInput.getValue());
                values.put("dateFormat", "");
                database.insert("data_services_user_input_value", null, values);
            }
            for (int i = 0; i < inputs.getGPSInputSize(); i++) {
                GPSInput gpsInput = inputs.getGPSInputAt(i);
                values.put("type", "GPSInput");
                values.put("boxname", gpsInput.getBoxname());
                values.put("name", gpsInput.getName());
                values.put("value", gpsInput.getValue());
                values.put("dateFormat", "");
                database.insert("data_services_user_input_value", null, values);
            }
            for (int i = 0; i < inputs.getSummaryInputSize(); i++) {
                SummaryInput summaryInput = inputs.getSummaryInputAt(i);
                values.put("type", "SummaryInput");
                values.put("boxname", summaryInput.getBoxname());
                values.put("name", summaryInput.getName());
                values.put("value", summaryInput.getValue());
                values.put("dateFormat", "");
                database.insert("data_services_user_input_value", null, values);
            }
        }
    }

    /**
     * Stores one formula tied to a box, tagged with formulaType (2 is the box visibility formula).
     * Its conditions are then written, keyed by the new formula row id.
     */
    private void addDataServiceBoxFormula(SQLiteDatabase database, int pageKey, int pageIdKey,
                                          int inputsKey, long boxId, int formulaType, DataServiceFormula formula) {
        ContentValues values = new ContentValues();
        values.put("pageKey", pageKey);
        values.put("pageIdKey", pageIdKey);
        values.put("inputsKey", inputsKey);
        values.put("boxId", boxId);
        values.put("formulaType", formulaType);
        values.put("formula", formula.getFormula());
        // The id returned by the insert becomes the formulaId of each condition, so this insert
        // must come before the condition inserts.
        long id = database.insert("data_services_formula_box", null, values);
        Enumeration<DataServiceCondition> elements = formula.getConditions().elements();
        while (elements.hasMoreElements()) {
            addDataServiceBoxFormulaCondition(database, pageKey, pageIdKey, inputsKey, id, elements.nextElement());
        }
    }

    /**
     * Stores one condition of a box formula. pageKey, pageIdKey and inputsKey are copied onto the
     * row so that the page-wide deletes also remove it.
     */
    private void addDataServiceBoxFormulaCondition(SQLiteDatabase database, int pageKey, int pageIdKey,
                                                   int inputsKey, long formulaId, DataServiceCondition condition) {
        ContentValues values = new ContentValues();
        values.put("pageKey", pageKey);
        values.put("pageIdKey", pageIdKey);
        values.put("inputsKey", inputsKey);
        values.put("formulaId", formulaId);
        values.put("operator", condition.getOperator());
        values.put("name", condition.getName());
        values.put("inputName", condition.getInputName());
        values.put("inputValue", condition.getInputValue());
        database.insert("data_services_condition_box", null, values);
    }

	/*
	 * Writes data-service page structures into SQLite. Each row carries pageKey, pageIdKey and
	 * inputsKey, so everything saved for one page can be selected or deleted by those three columns.
	 * Child rows point to their parent through the row id that the parent insert returned. None of
	 * these methods opens a transaction, so a failure part way through leaves the rows already
	 * written.
	 */
    /**
     * Writes one row per named line profile, keyed by page, page id and inputs key, followed by
     * that profile's visibility formula if it has one. A null or empty table writes nothing. The
     * order of the rows follows Hashtable enumeration, which is unordered.
     */
    private void addDataServiceLineProfilesForPage(SQLiteDatabase db,
            Hashtable<String, DataServiceLineProfile> lineProfiles, int pageKey, int pageIdKey, int inputsKey) {
        // The size check only skips the setup for an empty table. The loop would do nothing in
        // that case anyway.
        if (lineProfiles != null && lineProfiles.size() > 0) {
            Enumeration<String> keys = lineProfiles.keys();
            while (keys.hasMoreElements()) {
                String key = keys.nextElement();
                DataServiceLineProfile lineProfile = lineProfiles.get(key);
                ContentValues dataServicePageLineProfileValues = new ContentValues();
                dataServicePageLineProfileValues.put("pageKey", pageKey);
                dataServicePageLineProfileValues.put("pageIdKey", pageIdKey);
                dataServicePageLineProfileValues.put("inputsKey", inputsKey);
                // The hashtable key, not a field of the profile, is stored as the profile's name.
                dataServicePageLineProfileValues.put("name", key);
                dataServicePageLineProfileValues.put("textWrap", lineProfile.isTextWrap());
                dataServicePageLineProfileValues.put("drawBorderMode", lineProfile.getDrawBorderMode());
                dataServicePageLineProfileValues.put("isShowOnlyInDemo", lineProfile.isShowOnlyInDemo());
                dataServicePageLineProfileValues.put("isSendInputs", lineProfile.isSendInputs());
                dataServicePageLineProfileValues.put("lineVisible", lineProfile.isLineVisible());
                dataServicePageLineProfileValues.put("lineIndentCount", lineProfile.getLineIndentCount());
                dataServicePageLineProfileValues.put("lineMarginTop", lineProfile.getLineMarginTop());
                dataServicePageLineProfileValues.put("lineMarginBottom", lineProfile.getLineMarginBottom());
                dataServicePageLineProfileValues.put("lineHorizontalRuler", lineProfile.isLineHorizontalRuler());
                // The row id that insert returns here is used as profileId on the formula row, so
                // the formula must be written after its line profile. SQLiteDatabase.insert
                // returns -1 on error instead of throwing, and that value is passed on unchanged.
                long lastInsertId = db.insert("data_services_page_profile_line_table_name", null,
                        dataServicePageLineProfileValues);
                if (lineProfile.getLineVisibleFormula() != null) {
                    // formula type 2: visible
                    addDataServiceLineProfileFormulaForPage(db, pageKey, pageIdKey, inputsKey, lastInsertId,
                            2, lineProfile.getLineVisibleFormula());
                }
            }
        }
    }

    /**
     * Stores one formula for a line profile, then all its conditions under the new formula row id.
     * formulaType tells the kinds apart; this class passes only 2 for visibility.
     */
    private void addDataServiceLineProfileFormulaForPage(SQLiteDatabase db, int pageKey, int pageIdKey, int inputsKey,
            long lineProfileId,
            int formulaType, DataServiceFormula formula) {
        ContentValues dataServiceFormulaForPageValues = new ContentValues();
        dataServiceFormulaForPageValues.put("pageKey", pageKey);
        dataServiceFormulaForPageValues.put("pageIdKey", pageIdKey);
        dataServiceFormulaForPageValues.put("inputsKey", inputsKey);
        dataServiceFormulaForPageValues.put("profileId", lineProfileId);
        dataServiceFormulaForPageValues.put("formulaType", formulaType);
        dataServiceFormulaForPageValues.put("formula", formula.getFormula());
        // This id becomes formulaId on every condition row below, so the formula row has to exist
        // before its conditions are written.
        long lastInsertId = db
                .insert("data_services_formula_page_profile_line", null, dataServiceFormulaForPageValues);
        // Conditions are stored in the order the vector enumerates them. A formula with no
        // conditions still gets its own row.
        Enumeration<DataServiceCondition> elements = formula.getConditions().elements();
        while (elements.hasMoreElements()) {
            DataServiceCondition condition = elements.nextElement();
            addDataServiceLineProfileFormulaConditionForPage(db, pageKey, pageIdKey, inputsKey, lastInsertId, condition);
        }
    }

    /**
     * Writes one condition row, carrying the page keys again so conditions can be looked up by
     * page without joining through the formula table.
     */
    private void addDataServiceLineProfileFormulaConditionForPage(SQLiteDatabase db, int pageKey, int pageIdKey,
            int inputsKey, long formulaId,
            DataServiceCondition condition) {
        ContentValues dataServiceFormulaConditionForPageValues = new ContentValues();
        dataServiceFormulaConditionForPageValues.put("pageKey", pageKey);
        dataServiceFormulaConditionForPageValues.put("pageIdKey", pageIdKey);
        dataServiceFormulaConditionForPageValues.put("inputsKey", inputsKey);
        dataServiceFormulaConditionForPageValues.put("formulaId", formulaId);
        dataServiceFormulaConditionForPageValues.put("operator", condition.getOperator());
        dataServiceFormulaConditionForPageValues.put("name", condition.getName());
        dataServiceFormulaConditionForPageValues.put("inputName", condition.getInputName());
        dataServiceFormulaConditionForPageValues.put("inputValue", condition.getInputValue());
        db.insert("data_services_condition_page_profile_line", null, dataServiceFormulaConditionForPageValues);
    }

    /**
     * Stores one input value and everything that hangs off it: attributes, multi-attributes,
     * grouped conditions and one row for its input type. A null value writes nothing. inputId is
     * stored as boxId, the id of the box that holds the value.
     */
    private void addDataServiceInputValue(SQLiteDatabase db, DataServiceInputValue inputValue, int pageKey,
            int pageIdKey,
            int inputsKey, long inputId) {
        if (inputValue != null) {
            ContentValues inputValueValues = new ContentValues();
            inputValueValues.put("pageKey", pageKey);
            inputValueValues.put("pageIdKey", pageIdKey);
            inputValueValues.put("inputsKey", inputsKey);
            inputValueValues.put("boxId", inputId);
            inputValueValues.put("name", inputValue.getName());
            inputValueValues.put("value", inputValue.getValue());
            inputValueValues.put("secondValue", inputValue.getSecondValue());
            // Attribute, multi-attribute, condition and type-specific rows all point back to this
            // row through lastInputValueId, so it has to be inserted first.
            long lastInputValueId = db.insert("data_services_input_value", null, inputValueValues);
            Enumeration<String> attribKeys = inputValue.getAttributes().keys();
            while (attribKeys.hasMoreElements()) {
                String key = attribKeys.nextElement();
                // The attribute table is read as String values, so a non-String value here throws
                // ClassCastException part way through and leaves the rows already written in
                // place.
                String value = (String) inputValue.getAttributes().get(key);
                addDataServiceInputValueAttribute(db, key, value, pageKey, pageIdKey, inputsKey, lastInputValueId);
            }
            attribKeys = inputValue.getMultiAttributes().keys();
            while (attribKeys.hasMoreElements()) {
                String key = attribKeys.nextElement();
                // Every multi-attribute value is expected to be a Vector of Strings. The raw cast
                // is not checked element by element, so a wrong element type only fails later, in
                // the callee.
                Vector<String> value = (Vector) inputValue.getMultiAttributes().get(key);
                addDataServiceInputValueMultiAttribute(db, key, value, pageKey, pageIdKey, inputsKey, lastInputValueId);
            }
            attribKeys = inputValue.getConditions().keys();
            while (attribKeys.hasMoreElements()) {
                String key = attribKeys.nextElement();
                // Conditions are grouped per attribute name, and each group's key is stored as
                // attributeName on every one of its rows.
                Vector<DataServiceCondition> value = (Vector) inputValue.getConditions().get(key);
                addDataServiceInputValueConditions(db, key, value, pageKey, pageIdKey, inputsKey, lastInputValueId);
            }
            // Only the first matching type is written. The instanceof checks run in this order, so
            // if one input type extends another, the earlier branch wins. An input of any other
            // type, or a null input, gets no type-specific row.
            if (inputValue.getInput() instanceof ButtonInput) {
                addDataServiceButtonInputValue(db, (ButtonInput) inputValue.getInput(), pageKey, pageIdKey, inputsKey,
                        lastInputValueId);
            } else if (inputValue.getInput() instanceof TextInput) {
                addDataServiceTextInputValue(db, (TextInput) inputValue.getInput(), pageKey, pageIdKey, inputsKey,
                        lastInputValueId);
            } else if (inputValue.getInput() instanceof DateInput) {
                addDataServiceDateInputValue(db, (DateInput) inputValue.getInput(), pageKey, pageIdKey, inputsKey,
                        lastInputValueId);
            } else if (inputValue.getInput() instanceof CheckboxInput) {
                addDataServiceCheckboxInputValue(db, (CheckboxInput) inputValue.getInput(), pageKey, pageIdKey,
                        inputsKey,
                        lastInputValueId);
            } else if (inputValue.getInput() instanceof ChoiceInput) {
                addDataServiceChoiceInputValue(db, (ChoiceInput) inputValue.getInput(), pageKey, pageIdKey, inputsKey,
                        lastInputValueId);
            } else if (inputValue.getInput() instanceof PhotoInput) {
                addDataServicePhotoInputValue(db, (PhotoInput) inputValue.getInput(), pageKey, pageIdKey, inputsKey,
                        lastInputValueId);
            } else if (inputValue.getInput() instanceof GPSInput) {
                addDataServiceGpsInputValue(db, (GPSInput) inputValue.getInput(), pageKey, pageIdKey, inputsKey,
                        lastInputValueId);
            } else if (inputValue.getInput() instanceof SummaryInput) {
                addDataServiceSummaryInputValue(db, (SummaryInput) inputValue.getInput(), pageKey, pageIdKey, inputsKey,
                        lastInputValueId);
            }
        }
    }

    /**
     * Writes one row per condition in the group. The key passed in becomes the attributeName
     * column on every row.
     */
    private void addDataServiceInputValueConditions(SQLiteDatabase db, String key,
            Vector<DataServiceCondition> value,
            int pageKey, int pageIdKey, int inputsKey, long inputId) {
        // An empty vector writes nothing. A null vector throws NullPointerException.
        for (int i = 0; i < value.size(); i++) {
            DataServiceCondition condition = value.get(i);
            ContentValues dataServiceConditionValues = new ContentValues();
            dataServiceConditionValues.put("pageKey", pageKey);
            dataServiceConditionValues.put("pageIdKey", pageIdKey);
            dataServiceConditionValues.put("inputsKey", inputsKey);
            dataServiceConditionValues.put("inputValueId", inputId);
            // All conditions of one group share the same attributeName and inputValueId, so they
            // are told apart only by their own columns and row ids.
            dataServiceConditionValues.put("attributeName", key);
            dataServiceConditionValues.put("operator", condition.getOperator());
            dataServiceConditionValues.put("name", condition.getName());
            dataServiceConditionValues.put("inputName", condition.getInputName());
            dataServiceConditionValues.put("inputValue", condition.getInputValue());
            db.insert("data_services_input_value_conditions", null, dataServiceConditionValues);
        }
    }

    /**
     * Writes the choice input's settings, then one row per option, then up to four formulas, all
     * linked to the new choice row id.
     */
    private void addDataServiceChoiceInputValue(SQLiteDatabase db, ChoiceInput choiceInput, int pageKey, int pageIdKey,
            int inputsKey, long inputId) {
        ContentValues choiceInputValues = new ContentValues();
        choiceInputValues.put("pageKey", pageKey);
        choiceInputValues.put("pageIdKey", pageIdKey);
        choiceInputValues.put("inputsKey", inputsKey);
        choiceInputValues.put("inputValueId", inputId);
        choiceInputValues.put("boxname", choiceInput.getBoxname());
        choiceInputValues.put("name", choiceInput.getName());
        choiceInputValues.put("label", choiceInput.getLabel());
        choiceInputValues.put("sortorder", choiceInput.getSortorder());
        choiceInputValues.put("inputDisplay", choiceInput.getInputDisplay());
        choiceInputValues.put("style", choiceInput.getStyle());
        choiceInputValues.put("maxLength", choiceInput.getMaxLength());
        choiceInputValues.put("size", choiceInput.getSize());
        choiceInputValues.put("reloadOnChange", choiceInput.isReloadOnChange());
        choiceInputValues.put("visible", choiceInput.isVisible());
        choiceInputValues.put("newLine", choiceInput.isNewLine());
        choiceInputValues.put("readOnly", choiceInput.isReadOnly());
        choiceInputValues.put("numericOnly", choiceInput.isNumericOnly());
        choiceInputValues.put("mandatory", choiceInput.isMandatory());
        choiceInputValues.put("passwordChar", choiceInput.isPasswordChar());
        choiceInputValues.put("choice", choiceInput.getChoice());
        choiceInputValues.put("dependingOn", choiceInput.getDependingOn());
        choiceInputValues.put("assignedF4PageName", choiceInput.getAssignedF4PageName());
        choiceInputValues.put("assignedF4PageId", choiceInput.getAssignedF4PageId());
        choiceInputValues.put("assignedF4GeneratePageId", choiceInput.isAssignedF4GeneratePageId());
        choiceInputValues.put("assignedF4SendInputs", choiceInput.isAssignedF4SendInputs());
        choiceInputValues.put("assignedF4IconURL", choiceInput.getAssignedF4IconURL());
        choiceInputValues.put("type", choiceInput.getType());
        choiceInputValues.put("showKeys", choiceInput.isShowKeys());
        choiceInputValues.put("showSearchBar", choiceInput.isShowSearchBar());
        choiceInputValues.put("showSearchBarWildcardFormat", choiceInput.getShowSearchBarWildcardFormat());
        choiceInputValues.put("showIndex", choiceInput.isShowIndex());
        choiceInputValues.put("startWithEmptyList", choiceInput.isStartWithEmptyList());
        choiceInputValues.put("valueConnectedTo", choiceInput.getValueConnectedTo());
        choiceInputValues.put("validationErrorText", choiceInput.getValidationErrorText());
        choiceInputValues.put("marginTop", choiceInput.getMarginTop());
        choiceInputValues.put("marginBottom", choiceInput.getMarginBottom());
        // Option rows are linked through choiceInputId to this row id, so the options have to be
        // written after the choice row.
        long lastChoiceInputValueId = db.insert("data_services_choice_input_value", null, choiceInputValues);
        // Every element must be a ChoiceOptionImpl. An option of another class throws
        // ClassCastException after the choice row has already been inserted.
        Object[] choiceInputValueValues = choiceInput.getChoices();
        for (int i = 0; i < choiceInputValueValues.length; i++) {
            addChoiceInputValue(db, lastChoiceInputValueId, pageKey, pageIdKey, inputsKey,
                    (ChoiceOptionImpl) choiceInputValueValues[i]);
        }
        // input type 4: choice; formula types 2 visible, 3 read-only, 1 mandatory, 5 validation
        if (choiceInput.getVisibleFormula() != null) {
            // The same row id links all four formula kinds to this choice row. The second number
            // is the input type (4, choice) and the third the formula type, so the pair says which
            // table and which rule a formula row belongs to.
            addFormulaInputValue(db, pageKey, pageIdKey, inputsKey, lastChoiceInputValueId,
                    4,
                    2, choiceInput.getVisibleFormula());
        }
        if (choiceInput.getReadOnlyFormula() != null) {
            addFormulaInputValue(db, pageKey, pageIdKey, inputsKey, lastChoiceInputValueId,
                    4,
                    3, choiceInput.getReadOnlyFormula());
        }
        if (choiceInput.getMandatoryFormula() != null) {
            addFormulaInputValue(db, pageKey, pageIdKey, inputsKey, lastChoiceInputValueId,
                    4,
                    1, choiceInput.getMandatoryFormula());
        }
        if (choiceInput.getValidationFormula() != null) {
            addFormulaInputValue(db, pageKey, pageIdKey, inputsKey, lastChoiceInputValueId,
                    4,
                    5, choiceInput.getValidationFormula());
        }
    }

    /**
     * Writes one selectable option. defaultValue marks whether this option starts selected.
     */
    private void addChoiceInputValue(SQLiteDatabase db, long lastInputValueId, int pageKey, int pageIdKey,
            int inputsKey,
            ChoiceOptionImpl theChoice) {
        ContentValues choiceOptionValues = new ContentValues();
        // choiceInputId refers to the row in data_services_choice_input_value, not to the generic
        // input-value row.
        choiceOptionValues.put("choiceInputId", lastInputValueId);
        choiceOptionValues.put("pageKey", pageKey);
        choiceOptionValues.put("pageIdKey", pageIdKey);
        choiceOptionValues.put("inputsKey", inputsKey);
        choiceOptionValues.put("theKey", theChoice.getKey());
        choiceOptionValues.put("theValue", theChoice.getValue());
        // ContentValues keeps a boolean as a boolean. SQLite stores it as the integer 1 or 0.
        choiceOptionValues.put("defaultValue", theChoice.isDefaultValue());
        db.insert("data_services_choice_option_value", null, choiceOptionValues);
    }

    /**
     * Writes the checkbox's settings, its icon URLs (one row per icon set) and up to four
     * formulas.
     */
    private void addDataServiceCheckboxInputValue(SQLiteDatabase db, CheckboxInput checkboxInput, int pageKey,
            int pageIdKey,
            int inputsKey, long inputId) {
        ContentValues checkboxInputValues = new ContentValues();
        checkboxInputValues.put("pageKey", pageKey);
        checkboxInputValues.put("pageIdKey", pageIdKey);
        checkboxInputValues.put("inputsKey", inputsKey);
        checkboxInputValues.put("inputValueId", inputId);
        checkboxInputValues.put("boxname", checkboxInput.getBoxname());
        checkboxInputValues.put("name", checkboxInput.getName());
        checkboxInputValues.put("label", checkboxInput.getLabel());
        checkboxInputValues.put("sortorder", checkboxInput.getSortorder());
        checkboxInputValues.put("inputDisplay", checkboxInput.getInputDisplay());
        checkboxInputValues.put("style", checkboxInput.getStyle());
        checkboxInputValues.put("maxLength", checkboxInput.getMaxLength());
        checkboxInputValues.put("size", checkboxInput.getSize());
        checkboxInputValues.put("reloadOnChange", checkboxInput.isReloadOnChange());
        checkboxInputValues.put("visible", checkboxInput.isVisible());
        checkboxInputValues.put("newLine", checkboxInput.isNewLine());
        checkboxInputValues.put("readOnly", checkboxInput.isReadOnly());
        checkboxInputValues.put("numericOnly", checkboxInput.isNumericOnly());
        checkboxInputValues.put("mandatory", checkboxInput.isMandatory());
        checkboxInputValues.put("passwordChar", checkboxInput.isPasswordChar());
        checkboxInputValues.put("value", checkboxInput.getValue());
        checkboxInputValues.put("assignedF4PageName", checkboxInput.getAssignedF4PageName());
        checkboxInputValues.put("assignedF4PageId", checkboxInput.getAssignedF4PageId());
        checkboxInputValues.put("assignedF4GeneratePageId", checkboxInput.isAssignedF4GeneratePageId());
        checkboxInputValues.put("assignedF4SendInputs", checkboxInput.isAssignedF4SendInputs());
        checkboxInputValues.put("assignedF4IconURL", checkboxInput.getAssignedF4IconURL());
        checkboxInputValues.put("validationErrorText", checkboxInput.getValidationErrorText());
        checkboxInputValues.put("marginTop", checkboxInput.getMarginTop());
        checkboxInputValues.put("marginBottom", checkboxInput.getMarginBottom());
        long lastInputValueId = db.insert("data_services_checkbox_input_value", null, checkboxInputValues);
        // An empty icon table writes no icon rows. A null table throws NullPointerException after
        // the checkbox row has been written.
        Hashtable<String, String> theIconUrls = checkboxInput.getIconUrls();
        Enumeration<String> keys = theIconUrls.keys();
        while (keys.hasMoreElements()) {
            String iconSet = keys.nextElement();
            String iconUrl = theIconUrls.get(iconSet);
            // Each icon-URL row is keyed by inputId, the id of the parent input-value row passed
            // in, not by the checkbox row id returned above.
            addCheckboxInputValueIconUrl(db, pageKey, pageIdKey, inputsKey, inputId, iconSet, iconUrl);
        }
        // input type 3: checkbox; formula types 2 visible, 3 read-only, 1 mandatory, 5 validation
        if (checkboxInput.getVisibleFormula() != null) {
            // Input type 3 marks a checkbox. Formula rows are told apart from choice and date rows
            // only by this number, so it must stay the same on reading and writing.
            addFormulaInputValue(db, pageKey, pageIdKey, inputsKey, lastInputValueId,
                    3,
                    2, checkboxInput.getVisibleFormula());
        }
        if (checkboxInput.getReadOnlyFormula() != null) {
            addFormulaInputValue(db, pageKey, pageIdKey, inputsKey, lastInputValueId,
                    3,
                    3, checkboxInput.getReadOnlyFormula());
        }
        if (checkboxInput.getMandatoryFormula() != null) {
            addFormulaInputValue(db, pageKey, pageIdKey, inputsKey, lastInputValueId,
                    3,
                    1, checkboxInput.getMandatoryFormula());
        }
        if (checkboxInput.getValidationFormula() != null) {
            addFormulaInputValue(db, pageKey, pageIdKey, inputsKey, lastInputValueId,
                    3,
                    5, checkboxInput.getValidationFormula());
        }
    }

    /**
     * Writes the date input's settings, including its format, minute step and weekday flag, and
     * then up to four formulas linked to the new date row id. A date input has no child rows other
     * than formulas.
     */
    private void addDataServiceDateInputValue(SQLiteDatabase db, DateInput dateInput, int pageKey, int pageIdKey,
            int inputsKey, long inputId) {
        ContentValues dateInputValues = new ContentValues();
        dateInputValues.put("pageKey", pageKey);
        dateInputValues.put("pageIdKey", pageIdKey);
        dateInputValues.put("inputsKey", inputsKey);
        dateInputValues.put("inputValueId", inputId);
        dateInputValues.put("boxname", dateInput.getBoxname());
        dateInputValues.put("name", dateInput.getName());
        dateInputValues.put("label", dateInput.getLabel());
        dateInputValues.put("sortorder", dateInput.getSortorder());
        dateInputValues.put("inputDisplay", dateInput.getInputDisplay());
        dateInputValues.put("style", dateInput.getStyle());
        dateInputValues.put("maxLength", dateInput.getMaxLength());
        dateInputValues.put("size", dateInput.getSize());
        dateInputValues.put("reloadOnChange", dateInput.isReloadOnChange());
        dateInputValues.put("visible", dateInput.isVisible());
        dateInputValues.put("newLine", dateInput.isNewLine());
        dateInputValues.put("readOnly", dateInput.isReadOnly());
        dateInputValues.put("numericOnly", dateInput.isNumericOnly());
        dateInputValues.put("mandatory", dateInput.isMandatory());
        dateInputValues.put("passwordChar", dateInput.isPasswordChar());
        dateInputValues.put("dateFormat", dateInput.getDateFormat());
        dateInputValues.put("minuteIncrement", dateInput.getMinuteIncrement());
        dateInputValues.put("showDayOfWeek", dateInput.isShowDayOfWeek());
        dateInputValues.put("date", dateInput.getDate());
        dateInputValues.put("assignedF4PageName", dateInput.getAssignedF4PageName());
        dateInputValues.put("assignedF4PageId", dateInput.getAssignedF4PageId());
        dateInputValues.put("assignedF4GeneratePageId", dateInput.isAssignedF4GeneratePageId());
        dateInputValues.put("assignedF4SendInputs", dateInput.isAssignedF4SendInputs());
        dateInputValues.put("assignedF4IconURL", dateInput.getAssignedF4IconURL());
        dateInputValues.put("validationErrorText", dateInput.getValidationErrorText());
        dateInputValues.put("marginTop", dateInput.getMarginTop());
        dateInputValues.put("marginBottom", dateInput.getMarginBottom());
        long lastInputValueId = db.insert("data_services_date_input_value", null, dateInputValues);
        // input type 5: date; formula types 2 visible, 3 read-only, 1 mandatory, 5 validation
        if (dateInput.getVisibleFormula() != null) {
            // Input type 5 marks a date input. Each formula is written only when its getter is
            // non-null, so an input may have zero to four formula rows.
            addFormulaInputValue(db, pageKey, pageIdKey, inputsKey, lastInputValueId, 5,
                    2, dateInput.getVisibleFormula());
        }
        if (dateInput.getReadOnlyFormula() != null) {
            addFormulaInputValue(db, pageKey, pageIdKey, inputsKey, lastInputValueId, 5,
                    3, dateInput.getReadOnlyFormula());
        }
        if (dateInput.getMandatoryFormula() != null) {
            addFormulaInputValue(db, pageKey, pageIdKey, inputsKey, lastInputValueId, 5,
                    1, dateInput.getMandatoryFormula());
        }
        if (dateInput.getValidationFormula() != null) {
            addFormulaInputValue(db, pageKey, pageIdKey, inputsKey, lastInputValueId, 5,
                    5, dateInput.getValidationFormula());
        }
    }

	/*
	 * Writes page input definitions to SQLite, one table per input kind. Every row carries the same
	 * four keys (pageKey, pageIdKey, inputsKey, inputValueId) so the inputs of one page can be found
	 * again across all the per-kind tables.
	 */
	/**
	 * Stores one text input together with its optional formulas. The formula rows point at the row
	 * id that this insert returns, so the formulas must be written after the input row.
	 */
	private void addDataServiceTextInputValue(final SQLiteDatabase database, final TextInput textInputValue, final int pageKey, final int pageIdKey, final int inputsKey, final long inputValueId) {
		final ContentValues values = new ContentValues();
		values.put("pageKey", pageKey);
		values.put("pageIdKey", pageIdKey);
		values.put("inputsKey", inputsKey);
		values.put("inputValueId", inputValueId);
		values.put("boxname", textInputValue.getBoxname());
		values.put("name", textInputValue.getName());
		values.put("label", textInputValue.getLabel());
		values.put("sortorder", textInputValue.getSortorder());
		values.put("inputDisplay", textInputValue.getInputDisplay());
		values.put("style", textInputValue.getStyle());
		values.put("maxLength", textInputValue.getMaxLength());
		values.put("size", textInputValue.getSize());
		values.put("reloadOnChange", textInputValue.isReloadOnChange());
		values.put("visible", textInputValue.isVisible());
		values.put("newLine", textInputValue.isNewLine());
		values.put("readOnly", textInputValue.isReadOnly());
		values.put("numericOnly", textInputValue.isNumericOnly());
		values.put("mandatory", textInputValue.isMandatory());
		values.put("passwordChar", textInputValue.isPasswordChar());
		
		values.put("value", textInputValue.getValue());
		values.put("textFilter", textInputValue.getTextFilter());
		values.put("multiline", textInputValue.getMultiline());
		values.put("isBarcodeField", textInputValue.isBarcodeField());
		values.put("alwaysShowLabel", textInputValue.isAlwaysShowLabel());
		
		values.put("assignedF4PageName", textInputValue.getAssignedF4PageName());
		values.put("assignedF4PageId", textInputValue.getAssignedF4PageId());
		values.put("assignedF4GeneratePageId", textInputValue.isAssignedF4GeneratePageId());
		values.put("assignedF4SendInputs", textInputValue.isAssignedF4SendInputs());
		values.put("assignedF4IconURL", textInputValue.getAssignedF4IconURL());
		values.put("type", textInputValue.getType());
		values.put("numberDecimalPlaces", textInputValue.getNumberDecimalPlaces());
		values.put("numberMaxPlaces", textInputValue.getNumberMaxPlaces());
		values.put("numberSigned", textInputValue.isNumberSigned());
		values.put("textFilterRegex", textInputValue.getTextFilterRegex());
		values.put("validationErrorText", textInputValue.getValidationErrorText());
		values.put("marginTop", textInputValue.getMarginTop());
		values.put("marginBottom", textInputValue.getMarginBottom());
		values.put("barcodeAssumeGS1", textInputValue.isBarcodeAssumeGS1());

		// SQLiteDatabase.insert returns the new row id, or -1 if the insert fails. That value is
		// passed to the formula rows below without being checked.
		final long textInputId = database.insert("data_services_text_input_value", null, values);

		// In the formula calls, the fifth argument identifies the input kind and is 2 for text
		// inputs. The sixth identifies the formula kind and is the same for every input kind:
		// mandatory 1, visible 2, read-only 3, enabled 4, validation 5. A null formula writes no
		// row.
		if (textInputValue.getVisibleFormula() != null)
			addFormulaInputValue(database, pageKey, pageIdKey, inputsKey, textInputId, 2, 2, textInputValue.getVisibleFormula());
		if (textInputValue.getReadOnlyFormula() != null)
			addFormulaInputValue(database, pageKey, pageIdKey, inputsKey, textInputId, 2, 3, textInputValue.getReadOnlyFormula());				
		if (textInputValue.getMandatoryFormula() != null)
			addFormulaInputValue(database, pageKey, pageIdKey, inputsKey, textInputId, 2, 1, textInputValue.getMandatoryFormula());				
		if (textInputValue.getValidationFormula() != null)
			addFormulaInputValue(database, pageKey, pageIdKey, inputsKey, textInputId, 2, 5, textInputValue.getValidationFormula());				
	}

	/**
	 * Stores one photo input and its optional formulas, using the same column layout as the text
	 * input for the shared fields. The photo-specific columns take the place of the text columns.
	 */
	private void addDataServicePhotoInputValue(final SQLiteDatabase database, final PhotoInput photoInputValue, final int pageKey, final int pageIdKey, final int inputsKey, final long inputValueId) {
		final ContentValues values = new ContentValues();
		values.put("pageKey", pageKey);
		values.put("pageIdKey", pageIdKey);
		values.put("inputsKey", inputsKey);
		values.put("inputValueId", inputValueId);
		values.put("boxname", photoInputValue.getBoxname());
		values.put("name", photoInputValue.getName());
		values.put("label", photoInputValue.getLabel());
		values.put("sortorder", photoInputValue.getSortorder());
		values.put("inputDisplay", photoInputValue.getInputDisplay());
		values.put("style", photoInputValue.getStyle());
		values.put("maxLength", photoInputValue.getMaxLength());
		values.put("size", photoInputValue.getSize());
		values.put("reloadOnChange", photoInputValue.isReloadOnChange());
		values.put("visible", photoInputValue.isVisible());
		values.put("newLine", photoInputValue.isNewLine());
		values.put("readOnly", photoInputValue.isReadOnly());
		values.put("numericOnly", photoInputValue.isNumericOnly());
		values.put("mandatory", photoInputValue.isMandatory());
		values.put("passwordChar", photoInputValue.isPasswordChar());

		values.put("photoMaxSize", photoInputValue.getPhotoMaxSize());
		values.put("photoEnableCamera", photoInputValue.isPhotoEnableCamera());
		values.put("photoEnableAlbum", photoInputValue.isPhotoEnableAlbum());
		values.put("photoFormat", photoInputValue.getPhotoFormat());
		
		values.put("assignedF4PageName", photoInputValue.getAssignedF4PageName());
		values.put("assignedF4PageId", photoInputValue.getAssignedF4PageId());
		values.put("assignedF4GeneratePageId", photoInputValue.isAssignedF4GeneratePageId());
		values.put("assignedF4SendInputs", photoInputValue.isAssignedF4SendInputs());
		values.put("assignedF4IconURL", photoInputValue.getAssignedF4IconURL());
		values.put("validationErrorText", photoInputValue.getValidationErrorText());
		values.put("marginTop", photoInputValue.getMarginTop());
		values.put("marginBottom", photoInputValue.getMarginBottom());

		// This row id becomes the owner key of the formula rows, so this insert has to run first.
		final long photoInputId = database.insert("data_services_photo_input_value", null, values);

		// Photo inputs use input kind 6 in the formula rows. The formula kinds keep the same
		// numbers as for the other input kinds.
		if (photoInputValue.getVisibleFormula() != null)
			addFormulaInputValue(database, pageKey, pageIdKey, inputsKey, photoInputId, 6, 2, photoInputValue.getVisibleFormula());
		if (photoInputValue.getReadOnlyFormula() != null)
			addFormulaInputValue(database, pageKey, pageIdKey, inputsKey, photoInputId, 6, 3, photoInputValue.getReadOnlyFormula());				
		if (photoInputValue.getMandatoryFormula() != null)
			addFormulaInputValue(database, pageKey, pageIdKey, inputsKey, photoInputId, 6, 1, photoInputValue.getMandatoryFormula());				
		if (photoInputValue.getValidationFormula() != null)
			addFormulaInputValue(database, pageKey, pageIdKey, inputsKey, photoInputId, 6, 5, photoInputValue.getValidationFormula());				
	}

	/**
	 * Stores one GPS input and its optional formulas. Only the shared columns are written, because
	 * this input kind has no columns of its own.
	 */
	private void addDataServiceGpsInputValue(final SQLiteDatabase database, final GPSInput gpsInputValue, final int pageKey, final int pageIdKey, final int inputsKey, final long inputValueId) {
		final ContentValues values = new ContentValues();
		values.put("pageKey", pageKey);
		values.put("pageIdKey", pageIdKey);
		values.put("inputsKey", inputsKey);
		values.put("inputValueId", inputValueId);
		values.put("boxname", gpsInputValue.getBoxname());
		values.put("name", gpsInputValue.getName());
		values.put("label", gpsInputValue.getLabel());
		values.put("sortorder", gpsInputValue.getSortorder());
		values.put("inputDisplay", gpsInputValue.getInputDisplay());
		values.put("style", gpsInputValue.getStyle());
		values.put("maxLength", gpsInputValue.getMaxLength());
		values.put("size", gpsInputValue.getSize());
		values.put("reloadOnChange", gpsInputValue.isReloadOnChange());
		values.put("visible", gpsInputValue.isVisible());
		values.put("newLine", gpsInputValue.isNewLine());
		values.put("readOnly", gpsInputValue.isReadOnly());
		values.put("numericOnly", gpsInputValue.isNumericOnly());
		values.put("mandatory", gpsInputValue.isMandatory());
		values.put("passwordChar", gpsInputValue.isPasswordChar());

		values.put("assignedF4PageName", gpsInputValue.getAssignedF4PageName());
		values.put("assignedF4PageId", gpsInputValue.getAssignedF4PageId());
		values.put("assignedF4GeneratePageId", gpsInputValue.isAssignedF4GeneratePageId());
		values.put("assignedF4SendInputs", gpsInputValue.isAssignedF4SendInputs());
		values.put("assignedF4IconURL", gpsInputValue.getAssignedF4IconURL());
		values.put("validationErrorText", gpsInputValue.getValidationErrorText());
		values.put("marginTop", gpsInputValue.getMarginTop());
		values.put("marginBottom", gpsInputValue.getMarginBottom());

		// This row id becomes the owner key of the formula rows that follow.
		final long gpsInputId = database.insert("data_services_gps_input_value", null, values);

		// GPS inputs use input kind 7 in the formula rows.
		if (gpsInputValue.getVisibleFormula() != null)
			addFormulaInputValue(database, pageKey, pageIdKey, inputsKey, gpsInputId, 7, 2, gpsInputValue.getVisibleFormula());
		if (gpsInputValue.getReadOnlyFormula() != null)
			addFormulaInputValue(database, pageKey, pageIdKey, inputsKey, gpsInputId, 7, 3, gpsInputValue.getReadOnlyFormula());				
		if (gpsInputValue.getMandatoryFormula() != null)
			addFormulaInputValue(database, pageKey, pageIdKey, inputsKey, gpsInputId, 7, 1, gpsInputValue.getMandatoryFormula());				
		if (gpsInputValue.getValidationFormula() != null)
			addFormulaInputValue(database, pageKey, pageIdKey, inputsKey, gpsInputId, 7, 5, gpsInputValue.getValidationFormula());				
	}

	/**
	 * Stores one summary input. No formula rows are written for this kind, so the id returned by
	 * the insert is not needed.
	 */
	private void addDataServiceSummaryInputValue(final SQLiteDatabase database, final SummaryInput summaryInputValue, final int pageKey, final int pageIdKey, final int inputsKey, final long inputValueId) {
		final ContentValues values = new ContentValues();
		values.put("pageKey", pageKey);
		values.put("pageIdKey", pageIdKey);
		values.put("inputsKey", inputsKey);
		values.put("inputValueId", inputValueId);
		values.put("boxname", summaryInputValue.getBoxname());
		values.put("name", summaryInputValue.getName());
		values.put("label", summaryInputValue.getLabel());
		values.put("sortorder", summaryInputValue.getSortorder());
		values.put("inputDisplay", summaryInputValue.getInputDisplay());
		values.put("style", summaryInputValue.getStyle());
		values.put("maxLength", summaryInputValue.getMaxLength());
		values.put("size", summaryInputValue.getSize());
		values.put("reloadOnChange", summaryInputValue.isReloadOnChange());
		values.put("visible", summaryInputValue.isVisible());
		values.put("newLine", summaryInputValue.isNewLine());
		values.put("readOnly", summaryInputValue.isReadOnly());
		values.put("numericOnly", summaryInputValue.isNumericOnly());
		values.put("mandatory", summaryInputValue.isMandatory());
		values.put("passwordChar", summaryInputValue.isPasswordChar());

		values.put("assignedF4PageName", summaryInputValue.getAssignedF4PageName());
		values.put("assignedF4PageId", summaryInputValue.getAssignedF4PageId());
		values.put("assignedF4GeneratePageId", summaryInputValue.isAssignedF4GeneratePageId());
		values.put("assignedF4SendInputs", summaryInputValue.isAssignedF4SendInputs());
		values.put("assignedF4IconURL", summaryInputValue.getAssignedF4IconURL());
		values.put("validationErrorText", summaryInputValue.getValidationErrorText());

		values.put("summaryHTMLBodyTemplate", summaryInputValue.getSummaryHTMLBodyTemplate());
		values.put("summaryHTMLStyle", summaryInputValue.getSummaryHTMLStyle());
		values.put("summaryFormat", summaryInputValue.getSummaryFormat());
		values.put("summaryImageFormat", summaryInputValue.getSummaryImageFormat());
		values.put("summaryImageMaxSize", summaryInputValue.getSummaryImageMaxSize());
		// Compression settings for images and for signatures are stored in separate columns, so
		// the two can be configured independently.
		values.put("summaryImageJpegCompression", summaryInputValue.getSummaryImageJpegCompression());
		
		values.put("summarySignatureFormat", summaryInputValue.getSummarySignatureFormat());
		values.put("summarySignatureMaxSize", summaryInputValue.getSummarySignatureMaxSize());
		values.put("summarySignatureJpegCompression", summaryInputValue.getSummarySignatureJpegCompression());
		
		values.put("marginTop", summaryInputValue.getMarginTop());
		values.put("marginBottom", summaryInputValue.getMarginBottom());

		database.insert("data_services_summary_input_value", null, values);
	}

	// Store a button input in the database.
	private void addDataServiceButtonInputValue(final SQLiteDatabase database, final ButtonInput buttonInputValue, final int pageKey, final int pageIdKey, final int inputsKey, final long inputValueId) {
		// Before ContentValues reaches SQLite, the boolean columns are stored as the integers 0
		// and 1. A null getter result is stored as SQL NULL.
		final ContentValues values = new ContentValues();
		values.put("pageKey", pageKey);
		values.put("pageIdKey", pageIdKey);
		values.put("inputsKey", inputsKey);
		values.put("inputValueId", inputValueId);
		values.put("boxname", buttonInputValue.getBoxname());
		values.put("name", buttonInputValue.getName());
		values.put("label", buttonInputValue.getLabel());
		values.put("sortorder", buttonInputValue.getSortorder());
		values.put("inputDisplay", buttonInputValue.getInputDisplay());
		values.put("style", buttonInputValue.getStyle());
		values.put("maxLength", buttonInputValue.getMaxLength());
		values.put("size", buttonInputValue.getSize());
		values.put("reloadOnChange", buttonInputValue.isReloadOnChange());
		values.put("visible", buttonInputValue.isVisible());
		values.put("newLine", buttonInputValue.isNewLine());
		values.put("readOnly", buttonInputValue.isReadOnly());
		values.put("numericOnly", buttonInputValue.isNumericOnly());
		values.put("mandatory", buttonInputValue.isMandatory());
		values.put("passwordChar", buttonInputValue.isPasswordChar());
		
		values.put("value", buttonInputValue.getValue());
		values.put("linkUrl", buttonInputValue.getLinkUrl());
		values.put("inAppLinkUrl", buttonInputValue.getInAppLinkUrl());
		values.put("linkPageName", buttonInputValue.getLinkPageName());
		values.put("linkPageId", buttonInputValue.getLinkPageId());
		values.put("linkOnlineOnly", buttonInputValue.isLinkOnlineOnly());
		values.put("flushCacheOfThisPage", buttonInputValue.isFlushCacheOfThisPage());
		values.put("flushCacheOfParentPage", buttonInputValue.isFlushCacheOfParentPage());
		values.put("enabendOnChangeData", buttonInputValue.isEnabendOnChangeData());
		values.put("disableInDemoMode", buttonInputValue.isDisableInDemoMode());
		values.put("onEnterButtonClick", buttonInputValue.isOnEnterButtonClick());
		values.put("enabled", buttonInputValue.isEnabled());
		
		values.put("onBarcodeScan", buttonInputValue.isOnBarcodeScan());
		values.put("inAppLinkUrlUseAuth", buttonInputValue.getInAppLinkUrlUseAuth());
		values.put("inAppLinkReloadOnBack", buttonInputValue.isInAppLinkReloadOnBack());
		values.put("confirmationText", buttonInputValue.getConfirmationText());
		values.put("confirmationTitle", buttonInputValue.getConfirmationTitle());
		values.put("inAppLinkSendDeviceId", buttonInputValue.isInAppLinkSendDeviceId());
		
		values.put("assignedF4PageName", buttonInputValue.getAssignedF4PageName());
		values.put("assignedF4PageId", buttonInputValue.getAssignedF4PageId());
		values.put("assignedF4GeneratePageId", buttonInputValue.isAssignedF4GeneratePageId());
		values.put("assignedF4SendInputs", buttonInputValue.isAssignedF4SendInputs());
		values.put("assignedF4IconURL", buttonInputValue.getAssignedF4IconURL());
		
		values.put("inAppLinkSendInputValues", buttonInputValue.isInAppLinkSendInputValues());
		values.put("sendInputs", buttonInputValue.isSendInputs());
		values.put("validationErrorText", buttonInputValue.getValidationErrorText());
		
		values.put("uploadBackground", buttonInputValue.isUploadBackground());
		values.put("uploadBackgroundOriginPage", buttonInputValue.getUploadBackgroundOriginPage());
		values.put("uploadBackgroundDescription", buttonInputValue.getUploadBackgroundDescription());
		values.put("uploadBackgroundSendModeMultiple", buttonInputValue.isUploadBackgroundSendModeMultiple());
		
		values.put("loadNonCachedChildLink", buttonInputValue.isLoadNonCachedChildLink());
		values.put("inAppLinkOpenFullscreen", buttonInputValue.isInAppLinkOpenFullscreen());
		values.put("iconPosition", buttonInputValue.getIconPosition());
		
		values.put("marginTop", buttonInputValue.getMarginTop());
		values.put("marginBottom", buttonInputValue.getMarginBottom());
		values.put("paddingVertical", buttonInputValue.getPaddingVertical());

		// The GET parameter rows and the formula rows below use this returned row id as their
		// owner key.
		final long buttonInputId = database.insert("data_services_button_input_value", null, values);

		// add icon URLs
		final Hashtable<String, String> iconURLs = buttonInputValue.getIconUrls();
		// The icon map is read without a null check, so getIconUrls() must return a map, even an
		// empty one. Hashtable enumeration order is unspecified, so the icon rows are written in
		// no fixed order.
		final Enumeration<String> iconURLKeys = iconURLs.keys();
		while(iconURLKeys.hasMoreElements()) {
			final String key = iconURLKeys.nextElement();
			final String iconURL = iconURLs.get(key);
			// Icon URL rows are keyed by the caller's inputValueId, not by the row id that the
			// insert returned.
			addButtonInputValueIconUrl(database, pageKey, pageIdKey, inputsKey, inputValueId, key, iconURL);
		}

		// add upload background reload pages
		final List<String> uploadBackgroundReloadPages = buttonInputValue.getUploadBackgroundReloadPages();
		// A null list and an empty list both write no reload-page rows. Rows follow the order of
		// the list.
		if (uploadBackgroundReloadPages != null) {
			for (int i = 0; i < uploadBackgroundReloadPages.size(); i++) {
				// Reload-page rows are also keyed by inputValueId.
				addButtonInputValueUploadBackgroundReloadPage(database, pageKey, pageIdKey, inputsKey, inputValueId, uploadBackgroundReloadPages.get(i));
			}
		}

		// add GET link parameters
		if (buttonInputValue.getLinkUrlGETParameters() != null) {
			// The parameter map is fetched again on every pass, so a getter that builds a new map
			// on each call would cost one copy per key. Hashtable allows neither null keys nor
			// null values, so every written key and value is non-null.
			final Enumeration<String> parameters = buttonInputValue.getLinkUrlGETParameters().keys();
			while(parameters.hasMoreElements()) {
				final String key = parameters.nextElement();
				final String value = (String) buttonInputValue.getLinkUrlGETParameters().get(key);
				// Parameter rows are keyed by buttonInputId, the row id that the insert returned.
				addLinkUrlGETParameterInputValue(database, pageKey, pageIdKey, inputsKey, buttonInputId, key, value);
			}
		}
		
		// add formulas
		if (buttonInputValue.getEnabledFormula() != null)
			addFormulaInputValue(database, pageKey, pageIdKey, inputsKey, buttonInputId, 1, 4, buttonInputValue.getEnabledFormula());
		// Button inputs use input kind 1. They are the only kind here that can carry an enabled
		// formula, which is formula kind 4.
		if (buttonInputValue.getVisibleFormula() != null)
			addFormulaInputValue(database, pageKey, pageIdKey, inputsKey, buttonInputId, 1, 2, buttonInputValue.getVisibleFormula());
		if (buttonInputValue.getReadOnlyFormula() != null)
			addFormulaInputValue(database, pageKey, pageIdKey, inputsKey, buttonInputId, 1, 3, buttonInputValue.getReadOnlyFormula());				
		if (buttonInputValue.getMandatoryFormula() != null)
			addFormulaInputValue(database, pageKey, pageIdKey, inputsKey, buttonInputId, 1, 1, buttonInputValue.getMandatoryFormula());				
		if (buttonInputValue.getValidationFormula() != null)
			addFormulaInputValue(database, pageKey, pageIdKey, inputsKey, buttonInputId, 1, 5, buttonInputValue.getValidationFormula());				
	}

	/**
	 * Writes one key/value row for a link URL GET parameter, scoped by the page, page-id and
	 * inputs keys like every other row in this class.
	 */
	private void addLinkUrlGETParameterInputValue(SQLiteDatabase database, int pageKey, int pageIdKey, int inputsKey, long inputId, String key, String value) {
		ContentValues values = new ContentValues();
		
		values.put("pageKey", pageKey);
		values.put("pageIdKey", pageIdKey);
		values.put("inputsKey", inputsKey);
		values.put("inputId", inputId);
		values.put("theKey", key);
		values.put("theValue", value);
		
		database.insert("data_services_link_url_get_parameter_input_value", null, values);
	}
	
	/**
	 * Stores the formula row first, then one condition row per condition, all under the same page,
	 * page-id and inputs keys.
	 */
	private void addFormulaInputValue(SQLiteDatabase database, int pageKey, int pageIdKey, int inputsKey, long inputId, 
			int inputType, int formulaType, DataServiceFormula formula) {
		
		ContentValues values = new ContentValues();
		
		values.put("pageKey", pageKey);
		values.put("pageIdKey", pageIdKey);
		values.put("inputsKey", inputsKey);
		values.put("inputId", inputId);
		values.put("inputType", inputType);
		values.put("formulaType", formulaType);
		values.put("formula", formula.getFormula());
		
		// The returned row id links the conditions below to this formula. If the insert fails,
		// insert returns -1 and the conditions are still written with that id.
		long formulaId = database.insert("data_services_formula_input_value", null, values);
		
		Enumeration<DataServiceCondition> conditions = formula.getConditions().elements();
		while (conditions.hasMoreElements()) {
			addFormulaConditionInputValue(database, pageKey, pageIdKey, inputsKey, formulaId, conditions.nextElement());
		}
	}
	
	private void addFormulaConditionInputValue(SQLiteDatabase database, int pageKey, int pageIdKey, int inputsKey, long formulaId, DataServiceCondition condition) {
		ContentValues values = new ContentValues();
		
		values.put("pageKey", pageKey);
		values.put("pageIdKey", pageIdKey);
		values.put("inputsKey", inputsKey);
		values.put("formulaId", formulaId);
		values.put("name", condition.getName());
		values.put("operator", condition.getOperator());
		values.put("inputName", condition.getInputName());
		values.put("inputValue", condition.getInputValue());
		
		database.insert("data_services_condition_input_value", null, values);
	}
	
	/**
	 * Writes a single key/value attribute for the input value row given by inputValueId.
	 */
	private void addDataServiceInputValueAttribute(SQLiteDatabase database, String theKey, String theValue,
			int pageKey, int pageIdKey, int inputsKey, long inputValueId) {
		
		ContentValues values = new ContentValues();
		
		values.put("pageKey", pageKey);
		values.put("pageIdKey", pageIdKey);
		values.put("inputsKey", inputsKey);
		values.put("inputValueId", inputValueId);
		values.put("theKey", theKey);
		values.put("theValue", theValue);
		
		database.insert("data_services_input_value_attributes", null, values);
	}
	
	/**
	 * Writes one row per value, all under the same attributeName. An empty vector writes nothing.
	 */
	private void addDataServiceInputValueMultiAttribute(SQLiteDatabase database, String attributeName, Vector<String> attributeValues, int pageKey, int pageIdKey, int inputsKey, long inputValueId) {
		for (int i = 0; i < attributeValues.size(); i++) {
			String attributeValue = attributeValues.get(i);
			
			ContentValues values = new ContentValues();
			
			values.put("pageKey", pageKey);
			values.put("pageIdKey", pageIdKey);
			values.put("inputsKey", inputsKey);
			values.put("inputValueId", inputValueId);
			values.put("attributeName", attributeName);
			values.put("attributeValue", attributeValue);
			
			database.insert("data_services_input_value_multi_attributes", null, values);
		}
	}
	
	private void addDataServiceAction(SQLiteDatabase database, DataServiceAction action, int pageKey, int pageIdKey, int inputsKey, long boxId, long lineId) {
		ContentValues values = new ContentValues();
		
		values.put("pageKey", pageKey);
		values.put("pageIdKey", pageIdKey);
		values.put("inputsKey", inputsKey);
		// A zero or negative id leaves the column out of the row, so an action is tied to a box or
		// to a line, not both. addDataServiceLine passes 0 for boxId for exactly this reason.
		if (boxId > 0) values.put("boxId", boxId);
		if (lineId > 0) values.put("lineId", lineId);
		values.put("target", action.getTarget());
		values.put("type", action.getType());
		values.put("title", action.getTitle());
		
		// The new action's row id becomes the contact's actionId. An action without a contact
		// writes only this row.
		long actionId = database.insert("data_services_action", null, values);
		
		if (action.getContact() != null) {
			addDataServiceContact(database, action.getContact(), pageKey, pageIdKey, inputsKey, actionId);
		}
	}
	
	private void addDataServiceContact(SQLiteDatabase database, DataServiceContact contact, int pageKey, int pageIdKey, int inputsKey, long actionId) {
		ContentValues values = new ContentValues();
		
		values.put("pageKey", pageKey);
		values.put("pageIdKey", pageIdKey);
		values.put("inputsKey", inputsKey);
		values.put("actionId", actionId);
		values.put("label", contact.getLabel());
		values.put("lastname", contact.getLastname());
		values.put("firstname", contact.getFirstname());
		values.put("companyname", contact.getCompanyname());
		values.put("contactId", contact.getContactId());
		values.put("accountName", contact.getAccountName());
		values.put("accountId", contact.getAccountId());
		values.put("street", contact.getStreet());
		values.put("postalCode", contact.getPostalCode());
		values.put("city", contact.getCity());
		values.put("region", contact.getRegion());
		values.put("country", contact.getCountry());
		values.put("phone", contact.getPhone());
		values.put("mobile", contact.getMobile());
		values.put("mail", contact.getMail());
		values.put("employeeId", contact.getEmployeeId());
		
		database.insert("data_services_contact", null, values);
	}
	
	private void addDataServiceLine(SQLiteDatabase database, DataServiceLine line, int pageKey, int pageIdKey, int inputsKey, long boxId) {
		ContentValues values = new ContentValues();
		
		values.put("pageKey", pageKey);
		values.put("pageIdKey", pageIdKey);
		values.put("inputsKey", inputsKey);
		values.put("boxId", boxId);
		values.put("linkpagename", line.getLinkpagename());
		values.put("linkpageid", line.getLinkpageid());
		values.put("text", line.getText());
		values.put("style", line.getStyle());
		values.put("sortOrder", line.getSortOrder());
		values.put("isNewEntry", line.isNewEntry());
		values.put("textWrap", line.isTextWrap());
		values.put("drawBorderMode", line.getDrawBorderMode());
		values.put("isShowOnlyInDemo", line.isShowOnlyInDemo());
		values.put("isSendInputs", line.isSendInputs());
		values.put("lineProfileName", line.getLineProfileName());
		
		// The row id of the new line is passed as lineId so each action is stored against this
		// line and not against a box.
		long lineId = database.insert("data_services_line", null, values);
		
		for (int i = 0; i < line.actionCount(); i++) {
			DataServiceAction action = line.getActionAt(i);
			addDataServiceAction(database, action, pageKey, pageIdKey, inputsKey, 0, lineId);
		}
	}
	
	/**
	 * Returns the state column of the first matching page row, or -1 when no row matches.
	 */
	private int getDataServicePageState(SQLiteDatabase database, int pageKey, int pageIdKey, int inputsKey) {
		String whereClause = "pageKey = ? AND pageIdKey = ? AND inputsKey = ?";
		String[] whereArgs = new String[]{Integer.toString(pageKey), Integer.toString(pageIdKey), Integer.toString(inputsKey)};
		Cursor cursor = null;
		
		try {
			cursor = database.query("data_services_page", null, whereClause, whereArgs, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				// Column 20 is read by position because the query passes a null projection (all
				// columns). This breaks silently if the column order of data_services_page
				// changes.
				return cursor.getInt(20);
			} else {
				return -1;
			}
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
					Logger.w("PersistenceService", "close cursor failed", e);
				}
			}
		}
	}

	
	@Override
	public Hashtable<String, Integer> getLinkPageStatesForPage(int parentPageKey, String parentPageId) {
		long startTime = System.currentTimeMillis();
		Hashtable<String, Integer> result = new Hashtable<String, Integer>();
		try {
			SQLiteDatabase database = databaseOpenHelper.getReadableDatabase();
			// SQL never matches "= NULL", so a null parentPageId switches to IS NULL. The argument
			// array then has one element fewer to match the placeholders.
			String whereClause = "parentPageKey = ? AND parentPageId" + (parentPageId != null ? " = ?" : " IS NULL");
			String[] whereArgs = parentPageId != null
					? new String[]{Integer.toString(parentPageKey), parentPageId}
					: new String[]{Integer.toString(parentPageKey)};
			Cursor cursor = null;
			try {
				cursor = database.query("data_services_page", null, whereClause, whereArgs, null, null, null);
				while (cursor != null && cursor.moveToNext()) {
					// Columns 3, 4 and 20 are positional reads on a full-row query, so they depend
					// on the table's column order. Rows that give the same page identifier
					// overwrite each other, and the last one read wins.
					result.put(DataServiceUtils.getPageIdentifier(cursor.getString(3), cursor.getString(4)), cursor.getInt(20));
				}
			} finally {
				if (cursor != null) {
					try {
						cursor.close();
					} catch (Exception e) {
						Logger.w("PersistenceService", "close cursor failed", e);
					}
				}
			}
		} catch (Exception e) {
			Logger.e("PersistenceService", "getLinkPageStatesForPage() failed", e);
		} finally {
			long endTime = System.currentTimeMillis();
			// The difference is in milliseconds, despite the variable name.
			long sec = endTime - startTime;
			Logger.v("PersistenceService", "getLinkPageStatesForPage() took " + sec + " ms");
		}
		return result;
	}
	
	@Override
	public Hashtable<Integer, Integer> getNewPageLinkNumbers() {
		long startTime = System.currentTimeMillis();
		Hashtable<Integer, Integer> result = new Hashtable<Integer, Integer>();
		try {
			SQLiteDatabase database = databaseOpenHelper.getReadableDatabase();
			String whereClause = "state = ?";
			// Only pages in state 1 are counted, grouped by their parent page key.
			String[] whereArgs = new String[]{Integer.toString(1)};
			Cursor cursor = null;
			try {
				cursor = database.query("data_services_page", null, whereClause, whereArgs, null, null, null);
				while (cursor != null && cursor.moveToNext()) {
					// Column 23 is read by position as the parent page key. Parents with no page
					// in state 1 get no entry, so callers must treat a missing key as zero.
					int parentPageKey = cursor.getInt(23);
					if (result.containsKey(parentPageKey)) {
						int counter = result.get(parentPageKey).intValue();
						result.put(parentPageKey, counter + 1);
					} else {
						result.put(parentPageKey, 1);
					}
				}
			} finally {
				if (cursor != null) {
					try {
						cursor.close();
					} catch (Exception e) {
						Logger.w("PersistenceService", "close cursor failed", e);
					}
				}
			}
		} catch (Exception e) {
			Logger.e("PersistenceService", "getNewPageLinkNumbers() failed", e);
		} finally {
			long endTime = System.currentTimeMillis();
			long sec = endTime - startTime;
			Logger.v("PersistenceService", "getNewPageLinkNumbers() took " + sec + " ms");
		}
		return result;
	}
	
	@Override
	public void addDataServiceOfflineQueueCommunication(String offlineId, String backendId, String pageName, String pageId, OutgoingInputs inputs, String messageId, ParentPageData parentPageData, int type, String description, boolean flushCacheAfterSuccess, List<String> reloadPageNames, String userItemTitle) {
		SQLiteDatabase database = null;
		try {
			database = databaseOpenHelper.getWritableDatabase();
			database.beginTransaction();
			
			// Deleting any existing entry for this offlineId first makes a repeated add replace
			// the queued item. Because this runs inside the transaction, the old entry survives if
			// the new insert fails.
			deleteDataServiceOfflineQueueCommunication(database, offlineId);
			
			ContentValues values = new ContentValues();
			values.put("offlineId", offlineId);
			values.put("backendId", backendId);
			values.put("pageName", pageName);
			// The page key is derived from the backend, that backend's user name and the page
			// name, so the same page name under another backend or user gets a different key.
			values.put("pageKey", getDataServicePageKey(backendId, getUsernameForBackendId(backendId), pageName));
			values.put("pageId", pageId);
			values.put("pageIdKey", getDataServicePageIdKey(pageId));
			values.put("inputsKey", getDataServiceInputKey(inputs));
			values.put("messageId", messageId);
			values.put("parentPageName", parentPageData != null ? parentPageData.getPageName() : null);
			values.put("parentPageId", parentPageData != null ? parentPageData.getPageId() : null);
			// With no parent page, the key columns hold 0 and the name and id columns hold null.
			values.put("parentPageKey", parentPageData != null ? parentPageData.getPageKey() : 0);
			values.put("parentPageIdKey", getDataServicePageIdKey(parentPageData != null ? parentPageData.getPageId() : null));
			values.put("parentInputsKey", parentPageData != null ? parentPageData.getInputKey() : 0);
			// Wall-clock milliseconds at the moment of queuing.
			values.put("timestamp", System.currentTimeMillis());
			values.put("type", type);
			values.put("description", description);
			values.put("userItemTitle", userItemTitle);
			values.put("flushCacheAfterSuccess", flushCacheAfterSuccess);
			// Every new or replaced entry starts as not executed, even if an earlier entry with
			// this offlineId had finished.
			values.put("successfullyExecuted", false);
			database.insert("offline_queue_communication", null, values);
			
			Logger.v("PersistenceService", "addDataServiceOfflineQueueCommunication() added new entry");
			
			addDataServiceOfflineQueueCommunicationUserInputValues(database, inputs, offlineId);
			
			if (reloadPageNames != null) {
				for (int i = 0; i < reloadPageNames.size(); i++) {
					String pageNameToReload = reloadPageNames.get(i);
					values = new ContentValues();
					values.put("offlineId", offlineId);
					values.put("pageName", pageNameToReload);
					database.insert("offline_queue_communication_reload_pages", null, values);
				}
			}
			
			// Without this call, endTransaction rolls back the delete and every insert above. Any
			// exception therefore leaves the queue as it was. The exception is only logged, so the
			// caller is not told.
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Logger.e("PersistenceService", "addDataServiceOfflineQueueCommunication failed", e);
		} finally {
			if (database != null) {
				try {
					// This runs even after a failure, to close the transaction opened above; with
					// no successful mark it rolls back.
					database.endTransaction();
				} catch (Exception e) {
					Logger.w("PersistenceService", "Ending add data service offline queue communication transaction failed", e);
				}
			}
		}
	}
	
	private void addDataServiceOfflineQueueCommunicationUserInputValues(SQLiteDatabase database, OutgoingInputs inputs, String offlineId) {
		// Null inputs store no input rows; the queue entry itself is still written.
		if (inputs != null) {
			// One ContentValues is reused for every input row. Each loop overwrites the same five
			// keys before its insert, and offlineId is set once for all of them. Non-date inputs
			// put "" into dateFormat so a DateInput's format never carries over into the next row;
			// keep that reset if you add an input type.
			ContentValues values = new ContentValues();
			values.put("offlineId", offlineId);
			
			for (int i = 0; i < inputs.getButtonInputSize(); i++) {
				ButtonInput input = inputs.getButtonInputAt(i);
				values.put("type", "ButtonInput");
				values.put("boxname", input.getBoxname());
				values.put("name", input.getName());
				values.put("value", input.getValue());
				values.put("dateFormat", "");
				database.insert("offline_queue_communication_user_input_values", null, values);
			}
			
			for (int i = 0; i < inputs.getCheckboxInputSize(); i++) {
				CheckboxInput input = inputs.getCheckboxInputAt(i);
				values.put("type", "CheckboxInput");
				values.put("boxname", input.getBoxname());
				values.put("name", input.getName());
				values.put("value", input.getValue());
				values.put("dateFormat", "");
				database.insert("offline_queue_communication_user_input_values", null, values);
			}
			
			for (int i = 0; i < inputs.getChoiceInputSize(); i++) {
				ChoiceInput input = inputs.getChoiceInputAt(i);
				values.put("type", "ChoiceInput");
				values.put("boxname", input.getBoxname());
				values.put("name", input.getName());
				// For choice inputs the stored value is the selected choice.
				values.put("value", input.getChoice());
				values.put("dateFormat", "");
				database.insert("offline_queue_communication_user_input_values", null, values);
			}
			
			for (int i = 0; i < inputs.getDateInputSize(); i++) {
				DateInput input = inputs.getDateInputAt(i);
				values.put("type", "DateInput");
				values.put("boxname", input.getBoxname());
				values.put("name", input.getName());
				// The date is stored as the decimal string of its long value, for example
				// 1500000000000 becomes "1500000000000". Its format goes in its own column.
				values.put("value", Long.toString(input.getDate()));
				values.put("dateFormat", input.getDateFormat());
				database.insert("offline_queue_communication_user_input_values", null, values);
			}
			
			for (int i = 0; i < inputs.getTextInputSize(); i++) {
				TextInput input = inputs.getTextInputAt(i);
				values.put("type", "TextInput");
				values.put("boxname", input.getBoxname());
				values.put("name", input.getName());
				values.put("value", input.getValue());
				values.put("dateFormat", "");
				database.insert("offline_queue_communication_user_input_values", null, values);
			}
			
			for (int i = 0; i < inputs.getPhotoInputSize(); i++) {
				PhotoInput input = inputs.getPhotoInputAt(i);
				values.put("type", "PhotoInput");
				values.put("boxname", input.getBoxname());
				values.put("name", input.getName());
				values.put("value", input.getValue());
				values.put("dateFormat", "");
				database.insert("offline_queue_communication_user_input_values", null, values);
			}
			
			for (int i = 0; i < inputs.getGPSInputSize(); i++) {
				GPSInput input = inputs.getGPSInputAt(i);
				values.put("type", "GPSInput");
				values.put("boxname", input.getBoxname());
				values.put("name", input.getName());
				values.put("value", input.getValue());
				values.put("dateFormat", "");
				database.insert("offline_queue_communication_user_input_values", null, values);
			}
			
			for (int i = 0; i < inputs.getSummaryInputSize(); i++) {
				SummaryInput input = inputs.getSummaryInputAt(i);
				values.put("type", "SummaryInput");
				values.put("boxname", input.getBoxname());
				values.put("name", input.getName());
				values.put("value", input.getValue());
				values.put("dateFormat", "");
				database.insert("offline_queue_communication_user_input_values", null, values);
			}
		}
	}
	
	@Override
	public void setDataServiceOfflineQueueItemToFinished(String offlineId) {
		try {
			SQLiteDatabase database = databaseOpenHelper.getWritableDatabase();
			String whereClause = "offlineId = ?";
			String[] whereArgs = new String[]{offlineId};
			
			ContentValues values = new ContentValues();
			values.put("successfullyExecuted", true);
			
			int affectedRows = database.update("offline_queue_communication", values, whereClause, whereArgs);
			Logger.v("PersistenceService", "setDataServiceOfflineQueueItemToFinished() finished, rows affected: " + affectedRows);
		} catch (Exception e) {
			Logger.e("PersistenceService", "setDataServiceOfflineQueueItemToFinished failed", e);
		}
	}
	
	@Override
	public void setDataServiceOfflineQueueItemErrorMessage(String offlineId, String errorMessage) {
		try {
			SQLiteDatabase database = databaseOpenHelper.getWritableDatabase();
			String whereClause = "offlineId = ?";
			String[] whereArgs = new String[]{offlineId};
			
			ContentValues values = new ContentValues();
			values.put("errorMessage", errorMessage);
			
			int affectedRows = database.update("offline_queue_communication", values, whereClause, whereArgs);
			Logger.v("PersistenceService", "setDataServiceOfflineQueueItemErrorMessage() finished, rows affected: " + affectedRows);
		} catch (Exception e) {
			Logger.e("PersistenceService", "setDataServiceOfflineQueueItemErrorMessage failed", e);
		}
	}

	/*
	 * Android service that reads and deletes cached data service pages, line profiles and offline
	 * queue entries in the local SQLite database. Public methods catch and log failures and return a
	 * neutral value (false, null or an empty or partial table) instead of throwing.
	 */
	// ################################################################################
	// Method: isValidUserCommunicationInQueue()
	// ################################################################################
	@Override
	public boolean isValidUserCommunicationInQueue() {

		Cursor cursor = null;
		try {

			SQLiteDatabase currentDb = databaseOpenHelper.getReadableDatabase();

			String whereClause = "type = ?";
			// Only queue rows with type 1 are checked.
			String[] selectionArgs = { Integer.toString(1) };

			cursor = currentDb.query("offline_queue_communication", null, whereClause, selectionArgs, null, null,
					null);

			// Look for a queued communication whose backend is still known
			while (cursor != null && cursor.moveToNext()) {

				// Column 1 holds the internal backend id.
				String internalBackendId = cursor.getString(1);
				DataServiceBackend backend = getDataServiceBackendByInternalId(internalBackendId);
				// Returns on the first row whose backend still resolves. Rows whose backend is
				// unknown are skipped, so a queue holding only such rows counts as empty.
				if (backend != null) {

					return true;
				}
			}
		} catch (Exception e) {

			Logger.e("PersistenceService", "isValidUserCommunicationInQueue() failed", e);
		} finally {

			if (cursor != null) {

				try {

					cursor.close();
				} catch (Exception e) {

					Logger.w("PersistenceService", "close cursor failed", e);
				}
			}
		}

		// Reached when there are no rows, no row has a known backend, or the query failed.
		return false;
	}

	// ################################################################################
	// Method: deleteDataServiceOfflineQueueCommunication()
	// ################################################################################
	@Override
	public void deleteDataServiceOfflineQueueCommunication(String offlineId) {

		SQLiteDatabase currentDb = null;
		try {

			currentDb = databaseOpenHelper.getWritableDatabase();
			// All three deletes run in one transaction. If any delete throws,
			// setTransactionSuccessful is skipped and endTransaction rolls back all of them, so
			// the queue tables stay consistent.
			currentDb.beginTransaction();

			deleteDataServiceOfflineQueueCommunication(currentDb, offlineId);

			currentDb.setTransactionSuccessful();
		} catch (Exception e) {

			Logger.e("PersistenceService", "deleteDataServiceOfflineQueueCommunication failed", e);
		} finally {

			if (currentDb != null) {

				try {

					currentDb.endTransaction();
				} catch (Exception e) {

					Logger.w("PersistenceService",
							"Ending delete data service offline queue communication transaction failed", e);
				}
			}
		}
	}

	/**
	 * Removes every row for this offlineId from the queue table and its two child tables. The
	 * caller owns the transaction. An id with no rows deletes nothing and does not fail.
	 */
	private void deleteDataServiceOfflineQueueCommunication(SQLiteDatabase currentDb, String offlineId) {

		String whereClause = "offlineId = ?";
		String[] selectionArgs = { offlineId };

		currentDb.delete("offline_queue_communication", whereClause, selectionArgs);
		currentDb.delete("offline_queue_communication_user_input_values", whereClause, selectionArgs);
		currentDb.delete("offline_queue_communication_reload_pages", whereClause, selectionArgs);
	}

	// ################################################################################
	// Method: isDataServicePageInCache()
	// ################################################################################
	@Override
	public boolean isDataServicePageInCache(String internalBackendId, String pageName, String pageId,
			OutgoingInputs inputs, boolean listenForTIC) {

		long startTime = System.currentTimeMillis();

		// Determine DataServiceBackend used to load page
		DataServiceBackend backend = getDataServiceBackendByInternalId(internalBackendId);
		// Without a resolvable backend, the cache is not queried at all.
		if (backend == null) {

			Logger.w("PersistenceService", "isDataServicePageInCache() - unable to check data in cache - no backend for #"
					+ internalBackendId);

			return false;
		}

		// Search page in cache
		SQLiteDatabase currentDb;
		Cursor cursor = null;
		try {
			currentDb = databaseOpenHelper.getReadableDatabase();

			// Load pageKey..
			int pageKey = getDataServicePageKey(internalBackendId, getUsernameForBackendId(internalBackendId), pageName);
			int pageIdKey = getDataServicePageIdKey(pageId);
			int inputKey = getDataServiceInputKey(inputs);

			String whereClause = "pageKey = ? AND pageIdKey = ? AND inputsKey = ?";
			String[] selectionArgs = { Integer.toString(pageKey), Integer.toString(pageIdKey), Integer.toString(inputKey) };

			cursor = currentDb.query("data_services_page", null, whereClause, selectionArgs, null,
					null, null);

			// Skip if page does not exist
			if ((cursor == null) || !cursor.moveToFirst()) {

				return false;
			}

			// Load page
			DataServicePage page = new DataServicePageImpl();
			page.setPagename(cursor.getString(3));
			page.setPageid(cursor.getString(4));
			page.setTimestamp(cursor.getLong(5));
			page.setLoadFromCache(cursor.getString(6));

			// The fixed setting "always" is passed here, not the page's own cache setting, so this
			// check can report true for a page that getDataServicePageFromCache would refuse
			// without ignoreCacheSetting.
			if (isLoadPageFromCache(page, "always", listenForTIC)) {

				return true;
			} else {

				// Delete page if max TIC is exceeded
				deletePageIfOutsideMaxTIC(page, currentDb, pageKey, pageIdKey, inputKey);
				return false;
			}
		} catch (Exception e) {

			Logger.e("PersistenceService", "isDataServicePageInCache() failed", e);
		} finally {

			if (cursor != null) {

				try {

					cursor.close();
				} catch (Exception e) {

					Logger.w("PersistenceService", "close cursor failed", e);
				}
			}

			// This runs in finally, so the timing is logged for early returns and for failures
			// too.
			Logger.d("PersistenceService", "isDataServicePageInCache() took " + (System.currentTimeMillis() - startTime)
					+ " ms");
		}

		return false;
	}	

	// ################################################################################
	// Method: isNewerDataServicePageInCache()
	// ################################################################################
	@Override
	public boolean isNewerDataServicePageInCache(String internalBackendId, String pageName, String pageId, OutgoingInputs inputs,
			long timestampOfCurrentPage) {

		long startTime = System.currentTimeMillis();

		// Determine DataServiceBackend used to load page
		DataServiceBackend backend = getDataServiceBackendByInternalId(internalBackendId);
		if (backend == null) {

			Logger.w("PersistenceService",
					"isNewerDataServicePageInCache() - unable to check data in cache - no backend for #" + internalBackendId);

			return false;
		}

		// Search page in cache
		SQLiteDatabase currentDb;
		Cursor cursor = null;
		try {

			currentDb = databaseOpenHelper.getReadableDatabase();

			// Load pageKey..
			int pageKey = getDataServicePageKey(internalBackendId, getUsernameForBackendId(internalBackendId), pageName);
			int pageIdKey = getDataServicePageIdKey(pageId);
			int inputKey = getDataServiceInputKey(inputs);

			String whereClause = "pageKey = ? AND pageIdKey = ? AND inputsKey = ?";
			String[] selectionArgs = { Integer.toString(pageKey), Integer.toString(pageIdKey), Integer.toString(inputKey) };

			cursor = currentDb.query("data_services_page", null, whereClause, selectionArgs, null,
					null, null);

			// Skip if page does not exist
			if ((cursor == null) || !cursor.moveToFirst()) {

				return false;
			}

			// Load timestamp
			long timestampOfPageInCache = cursor.getLong(5);

			// Return if timestamp in cache is newer than timestamp of current
			// page
			return timestampOfPageInCache > timestampOfCurrentPage;
		} catch (Exception e) {

			Logger.e("PersistenceService", "isNewerDataServicePageInCache() failed", e);
		} finally {

			if (cursor != null) {

				try {

					cursor.close();
				} catch (Exception e) {

					Logger.w("PersistenceService", "close cursor failed", e);
				}
			}

			Logger.d("PersistenceService",
					"isNewerDataServicePageInCache() took " + (System.currentTimeMillis() - startTime) + " ms");
		}

		return false;
	}

	// ################################################################################
	// Method: getDataServicePageFromCache()
	// ################################################################################
	@Override
	public DataServicePage getDataServicePageFromCache(String internalBackendId, String pageName, String pageId,
			OutgoingInputs inputs, boolean listenForTIC, boolean ignoreCacheSetting) {

		long startTime = System.currentTimeMillis();

		// Determine DataServiceBackend used to load page
		DataServiceBackend backend = getDataServiceBackendByInternalId(internalBackendId);
		if (backend == null) {

			Logger.w("PersistenceService",
					"getDataServicePageFromCache() - unable to get data from cache - no backend for #" + internalBackendId);

			return null;
		}

		// Search page in cache
		SQLiteDatabase currentDb;
		Cursor cursor = null;
		try {
			currentDb = databaseOpenHelper.getReadableDatabase();

			// Load pageKey..
			int pageKey = getDataServicePageKey(internalBackendId, getUsernameForBackendId(internalBackendId), pageName);
			int pageIdKey = getDataServicePageIdKey(pageId);
			int inputKey = getDataServiceInputKey(inputs);

			String whereClause = "pageKey = ? AND pageIdKey = ? AND inputsKey = ?";
			String[] selectionArgs = { Integer.toString(pageKey), Integer.toString(pageIdKey), Integer.toString(inputKey) };

			cursor = currentDb.query("data_services_page", null, whereClause, selectionArgs, null,
					null, null);

			// Skip if page does not exist
			if ((cursor == null) || !cursor.moveToFirst()) {

				return null;
			}

			// Load page
			DataServicePage page = new DataServicePageImpl();
			page.setPagename(cursor.getString(3));
			page.setPageid(cursor.getString(4));
			page.setTimestamp(cursor.getLong(5));
			page.setLoadFromCache(cursor.getString(6));
			page.setIsWorkflowItem(cursor.getInt(7) == 1);
			page.setWorkflowID(cursor.getString(8));
			page.setInboxSender(cursor.getString(9));
			page.setInboxSubject(cursor.getString(10));
			page.setBarcodeFormats(cursor.getString(11));
			
			// These four columns may be NULL. In that case the setter is skipped and the page
			// keeps the default from DataServicePageImpl rather than being set to false.
			if(!cursor.isNull(12))
				page.setForceDisableAllInputs(cursor.getInt(12) == 1);
			
			if(!cursor.isNull(13))
				page.setIgnoreInputValuesForCaching(cursor.getInt(13) == 1);
			
			if(!cursor.isNull(14))
				page.setAllowUIRefreshFromBackground(cursor.getInt(14) == 1);
			
			if(!cursor.isNull(15))
				page.setWizardMode(cursor.getInt(15) == 1);
			
			page.setCloseDataChangeTitle(cursor.getString(16));
			page.setCloseDataChangeText(cursor.getString(17));
			page.setTimezone(cursor.getString(18));
			page.setTimezoneWarning(cursor.getInt(19) == 1);
			page.setState(cursor.getInt(20));
			page.setParentPageName(cursor.getString(21));
			page.setParentPageId(cursor.getString(22));
			page.setParentPageKey(cursor.getInt(23));
			
			// Load images, file data, boxes and user input fields..
			loadDataServiceImagesForPage(pageKey, pageIdKey, inputKey, currentDb, page);
			loadDataServiceFileDataForPage(pageKey, pageIdKey, inputKey, currentDb, page);
			loadDataServiceBoxesForPage(pageKey, pageIdKey, inputKey, currentDb, page);
			loadDataServiceUserInputValuesForPage(pageKey, pageIdKey, inputKey, currentDb, page);

			// Load CacheSetting from Table
			String loadFromCacheValue = CacheUtils.getLoadFromCacheValue(page,
					getDataServicePageAttributesFromCache(internalBackendId, pageName, pageId));
			// The state is derived from the effective cache setting. With "offline", a state of 0
			// becomes 1 and any other non-zero state is kept. With any other setting, the state is
			// forced to 0.
			if ("offline".equalsIgnoreCase(loadFromCacheValue)) {

				if (page.getState() == 0) {

					page.setState(1);
				}
			} else {

				page.setState(0);
			}

			// Skip if page should not be loaded from cache
			if (ignoreCacheSetting)
				loadFromCacheValue = "always";
			// When the page may not be served, it may also be removed from the database, so a
			// later lookup with the same keys can find nothing.
			if (!isLoadPageFromCache(page, loadFromCacheValue, listenForTIC)) {

				// Delete page if max TIC is exceeded
				deletePageIfOutsideMaxTIC(page, currentDb, pageKey, pageIdKey, inputKey);
				return null;
			}

			return page;
		} catch (Exception e) {

			Logger.e("PersistenceService", "getDataServicePageFromCache() failed", e);
		} finally {

			if (cursor != null) {

				try {

					cursor.close();
				} catch (Exception e) {

					Logger.w("PersistenceService", "close cursor failed", e);
				}
			}

			Logger.d("PersistenceService",
					"getDataServicePageFromCache() took " + (System.currentTimeMillis() - startTime) + " ms");
		}

		return null;
	}

	/**
	 * Unlike the page methods, this one does not check that the backend exists before querying.
	 */
	@Override
	public Hashtable<String, DataServiceLineProfile> getDataServiceLineProfilesForPage(String internalBackendId,
			String pageName, String pageId, OutgoingInputs inputs) {

		long startTime = System.currentTimeMillis();

		Hashtable<String, DataServiceLineProfile> lineProfilesForPage = new Hashtable<String, DataServiceLineProfile>();

		// Search page in cache
		SQLiteDatabase currentDb;
		Cursor cursor = null;
		try {

			currentDb = databaseOpenHelper.getReadableDatabase();

			// Load pageKey..
			int pageKey = getDataServicePageKey(internalBackendId, getUsernameForBackendId(internalBackendId), pageName);
			int pageIdKey = getDataServicePageIdKey(pageId);
			int inputKey = getDataServiceInputKey(inputs);

			String whereClause = "pageKey = ? AND pageIdKey = ? AND inputsKey = ?";
			String[] selectionArgs = { Integer.toString(pageKey), Integer.toString(pageIdKey), Integer.toString(inputKey) };

			// Each row is one line profile for the page identified by the three keys. Column 0 is
			// the row key that links formulas to the profile.
			cursor = currentDb.query("data_services_page_profile_line_table_name", null, whereClause, selectionArgs,
					null, null, null);

			// Get LineProfile information
			while (cursor != null && cursor.moveToNext()) {

				long lineProfileKey = cursor.getLong(0);
				String name = cursor.getString(4);

				DataServiceLineProfile lineProfile = new DataServiceLineProfileImpl(name);

				lineProfile.setTextWrap(cursor.getInt(5) == 1);
				lineProfile.setDrawBorderMode(cursor.getString(6));
				lineProfile.setIsShowOnlyInDemo(cursor.getInt(7) == 1);
				lineProfile.setIsSendInputs(cursor.getInt(8) == 1);
				lineProfile.setLineVisible(cursor.getInt(9) == 1);
				lineProfile.setLineIndentCount(cursor.getInt(10));
				lineProfile.setLineMarginTop(cursor.getInt(11));
				lineProfile.setLineMarginBottom(cursor.getInt(12));
				lineProfile.setLineHorizontalRuler(cursor.getInt(13) == 1);
				// Formula type 2 is the line-visible formula. The result is null when the profile
				// has none.
				lineProfile.setLineVisibleFormula(loadLineProfileFormulaForPage(currentDb, lineProfileKey, 2));

				// Profiles are keyed by name, so a later row with the same name replaces an
				// earlier one.
				lineProfilesForPage.put(name, lineProfile);
			}
		} catch (Exception e) {

			// An exception from a formula lookup also lands here, so the table returned may hold
			// only the profiles read before the failure.
			Logger.e("PersistenceService", "getDataServiceLineProfilesforPage() failed", e);
		} finally {

			if (cursor != null) {

				try {

					cursor.close();
				} catch (Exception e) {

					Logger.w("PersistenceService", "close cursor failed", e);
				}
			}

			Logger.d("PersistenceService",
					"getDataServiceLineProfilesforPage() took " + (System.currentTimeMillis() - startTime) + " ms");
		}
		// The returned table is never null. It is empty when nothing matched or the first read
		// failed.
		return lineProfilesForPage;
	}

	/**
	 * Returns the first formula of the given type for the profile, with its conditions, or null.
	 * Exceptions are not caught here and reach the caller. Both cursors are still closed.
	 */
	private DataServiceFormula loadLineProfileFormulaForPage(SQLiteDatabase currentDb, long profileKey, int formulaType) {

		Cursor formulaCursor = null;
		try {

			// Get formula information based on profile
			String whereClause = "profileId = ? AND formulaType = ?";
			String[] selectionArgs = { Long.toString(profileKey), Integer.toString(formulaType) };

			formulaCursor = currentDb.query("data_services_formula_page_profile_line", null, whereClause,
					selectionArgs, null, null, null);

			// Only the first matching formula row is used.
			if (formulaCursor.moveToFirst()) {

				long formulaKey = formulaCursor.getLong(0);

				DataServiceFormula dataServiceLineVisibleFormula = new DataServiceFormulaImpl();
				dataServiceLineVisibleFormula.setFormula(formulaCursor.getString(6));

				// Get condition information based on formula
				Cursor conditionCursor = null;
				try {

					whereClause = "formulaId = ?";
					selectionArgs = new String[] { Long.toString(formulaKey) };

					conditionCursor = currentDb.query(
							"data_services_condition_page_profile_line", null, whereClause,
							selectionArgs, null, null, null);

					// No matching conditions leaves a formula with an empty condition set.
					while (conditionCursor.moveToNext()) {

						DataServiceCondition condition = new DataServiceConditionImpl();

						condition.setOperator(conditionCursor.getString(4));
						condition.setName(conditionCursor.getString(5));
						condition.setInputName(conditionCursor.getString(6));
						condition.setInputValue(conditionCursor.getString(7));

						// Conditions are keyed by name, so a repeated name keeps only one
						// condition.
						dataServiceLineVisibleFormula.addCondition(condition.getName(), condition);
					}
				} finally {

					if (conditionCursor != null) {

						try {

							conditionCursor.close();
						} catch (Exception e) {

							Logger.w("PersistenceService", "close cursor failed", e);
						}
					}
				}

				return dataServiceLineVisibleFormula;
			}
		} finally {

			if (formulaCursor != null) {

				try {

					formulaCursor.close();
				} catch (Exception e) {

					Logger.w("PersistenceService", "close cursor failed", e);
				}
			}
		}

		return null;
	}

	/*
	 * Android Service that reads the offline queue and cached data service pages from SQLite through
	 * databaseOpenHelper. Every cursor column is read by position, so these methods depend on the
	 * column order of each table; reordering or inserting columns in the schema silently shifts every
	 * getString/getInt index below.
	 */
	@Override
	public DataServiceGetData getDataServiceOfflineQueueCommunication(String offlineId, DataServiceGetDataCallback callback, BytesLoadedCallback bytesLoadedCallback) {
		Cursor cursorDataServicesCommunication = null;
		Cursor cursorDataServicesCommunicationReloadPages = null;
		try {
			SQLiteDatabase db = databaseOpenHelper.getReadableDatabase();
			String selection = "offlineId = ?";
			String[] selectionArgs = new String[] { offlineId };
			cursorDataServicesCommunication = db.query("offline_queue_communication", null, selection, selectionArgs, null, null, null);
			if (cursorDataServicesCommunication != null) {
				if (cursorDataServicesCommunication.moveToFirst()) {
					String backendId = cursorDataServicesCommunication.getString(1);
					// Empty column values become null so later code only has to test for null; the
					// same rule applies to pageId and to the parent page name and id.
					String pageName = TextUtils.isEmpty(cursorDataServicesCommunication.getString(2)) ? null : cursorDataServicesCommunication.getString(2);
					String pageId = TextUtils.isEmpty(cursorDataServicesCommunication.getString(4)) ? null : cursorDataServicesCommunication.getString(4);
					String startUpPageName = cursorDataServicesCommunication.getString(7);
					long offlineSaveTimestamp = cursorDataServicesCommunication.getLong(13);
					int offlineType = cursorDataServicesCommunication.getInt(14);
					String offlineDescription = cursorDataServicesCommunication.getString(15);
					// Stored as an integer flag; only the value 1 counts as true, and every other
					// value reads as false.
					boolean offlineFlushCacheAfterSuccess = cursorDataServicesCommunication.getInt(18) == 1;
					// construct parentPageData object
					ParentPageData parentPageData = new ParentPageData();
					parentPageData.setPageName(TextUtils.isEmpty(cursorDataServicesCommunication.getString(8)) ? null : cursorDataServicesCommunication.getString(8));
					parentPageData.setPageId(TextUtils.isEmpty(cursorDataServicesCommunication.getString(9)) ? null : cursorDataServicesCommunication.getString(9));
					parentPageData.setPageKey(cursorDataServicesCommunication.getInt(10));
					parentPageData.setInputKey(cursorDataServicesCommunication.getInt(12));
					OutgoingInputs outgoingInputs;
					outgoingInputs = getDataServiceOfflineQueueCommunicationUserInputValuesForPage(offlineId, db);
					DataServiceGetData dataServiceGetData = new DataServiceGetData(offlineType, backendId, pageName, pageId, outgoingInputs, startUpPageName, getResources()
							.getBoolean(R.bool.has_two_panes), parentPageData, callback, bytesLoadedCallback, this);
					dataServiceGetData.setOfflineId(offlineId);
					dataServiceGetData.setOfflineSaveTimestamp(offlineSaveTimestamp);
					dataServiceGetData.setOfflineDescription(offlineDescription);
					dataServiceGetData.setOfflineFlushCacheAfterSuccess(offlineFlushCacheAfterSuccess);
					// add/set offline reload pages
					cursorDataServicesCommunicationReloadPages = db.query("offline_queue_communication_reload_pages", null, selection, selectionArgs, null, null, null);
					while (cursorDataServicesCommunicationReloadPages != null && cursorDataServicesCommunicationReloadPages.moveToNext()) {
						dataServiceGetData.getOfflineReloadPages().add(cursorDataServicesCommunicationReloadPages.getString(1));
					}
					// Returning inside the try still runs the finally block, so both cursors are
					// closed before the caller gets the object.
					return dataServiceGetData;
				}
			}
		} catch (Exception e) {
			Logger.e("PersistenceService", "getDataServiceOfflineQueueCommunication() failed", e);
		} finally {
			// close open cursors
			if (cursorDataServicesCommunication != null) {
				try {
					cursorDataServicesCommunication.close();
				} catch (Exception e) {
					Logger.w("PersistenceService", "close cursor failed", e);
				}
			}
			if (cursorDataServicesCommunicationReloadPages != null) {
				try {
					cursorDataServicesCommunicationReloadPages.close();
				} catch (Exception e) {
					Logger.w("PersistenceService", "close reload pages cursor failed", e);
				}
			}
		}
		// Reached when no row matches offlineId or when an exception was caught and logged; the
		// caller sees null rather than an exception.
		return null;
	}

	/**
	 * The caller owns db and must not close it here; only this method's own cursor is closed. The
	 * query runs outside the try, so if it throws there is no cursor to close and the exception
	 * goes to the caller's catch. Type names match case-insensitively, and rows with an unknown
	 * type are skipped without notice.
	 */
	private OutgoingInputs getDataServiceOfflineQueueCommunicationUserInputValuesForPage(String offlineId, SQLiteDatabase db) {
		// build user input values from database
		String selection;
		Cursor cursorOfflineQueueCommunicationUserInputValues;
		selection = "offlineId = ?";
		String[] selectionArgs = new String[] { offlineId };
		cursorOfflineQueueCommunicationUserInputValues = db.query("offline_queue_communication_user_input_values", null, selection, selectionArgs, null, null, null);
		OutgoingInputs outgoingInputs;
		try {
			outgoingInputs = new OutgoingInputsImpl();
			while (cursorOfflineQueueCommunicationUserInputValues != null && cursorOfflineQueueCommunicationUserInputValues.moveToNext()) {
				String type = cursorOfflineQueueCommunicationUserInputValues.getString(1);
				if ("buttoninput".equalsIgnoreCase(type)) {
					ButtonInput buttonInput = new ButtonInputImpl();
					buttonInput.setBoxname(cursorOfflineQueueCommunicationUserInputValues.getString(2));
					buttonInput.setName(cursorOfflineQueueCommunicationUserInputValues.getString(3));
					buttonInput.setValue(cursorOfflineQueueCommunicationUserInputValues.getString(4));
					outgoingInputs.addButtonInput(buttonInput);
				} else if ("choiceinput".equalsIgnoreCase(type)) {
					ChoiceInput choiceInput = new ChoiceInputImpl();
					choiceInput.setBoxname(cursorOfflineQueueCommunicationUserInputValues.getString(2));
					choiceInput.setName(cursorOfflineQueueCommunicationUserInputValues.getString(3));
					choiceInput.setChoice(cursorOfflineQueueCommunicationUserInputValues.getString(4));
					outgoingInputs.addChoiceInput(choiceInput);
				} else if ("dateinput".equalsIgnoreCase(type)) {
					DateInput dateInput = new DateInputImpl();
					dateInput.setBoxname(cursorOfflineQueueCommunicationUserInputValues.getString(2));
					dateInput.setName(cursorOfflineQueueCommunicationUserInputValues.getString(3));
					// Declared outside the try so the catch block can log the raw value.
					String cachedValue = null;
					try {
						cachedValue = cursorOfflineQueueCommunicationUserInputValues.getString(4);
						// A null or empty value leaves the date unset. A non-numeric value is
						// logged and skipped. In both cases the input is still added with its date
						// format.
						if (cachedValue != null && !"".equals(cachedValue)) {
							dateInput.setDate(Long.parseLong(cachedValue));
						}
					} catch (NumberFormatException e) {
						Logger.e("PersistenceService", "error parsing cached user input value for DateInput: " + cachedValue, e);
					}
					dateInput.setDateFormat(cursorOfflineQueueCommunicationUserInputValues.getString(5));
					outgoingInputs.addDateInput(dateInput);
				} else if ("textinput".equalsIgnoreCase(type)) {
					TextInput textInput = new TextInputImpl();
					textInput.setBoxname(cursorOfflineQueueCommunicationUserInputValues.getString(2));
					textInput.setName(cursorOfflineQueueCommunicationUserInputValues.getString(3));
					textInput.setValue(cursorOfflineQueueCommunicationUserInputValues.getString(4));
					outgoingInputs.addTextInput(textInput);
				} else if ("checkboxinput".equalsIgnoreCase(type)) {
					CheckboxInput checkboxInput = new CheckboxInputImpl();
					checkboxInput.setBoxname(cursorOfflineQueueCommunicationUserInputValues.getString(2));
					checkboxInput.setName(cursorOfflineQueueCommunicationUserInputValues.getString(3));
					checkboxInput.setValue(cursorOfflineQueueCommunicationUserInputValues.getString(4));
					outgoingInputs.addCheckboxInput(checkboxInput);
				} else if ("photoinput".equalsIgnoreCase(type)) {
					PhotoInput photoInput = new PhotoInputImpl();
					photoInput.setBoxname(cursorOfflineQueueCommunicationUserInputValues.getString(2));
					photoInput.setName(cursorOfflineQueueCommunicationUserInputValues.getString(3));
					photoInput.setValue(cursorOfflineQueueCommunicationUserInputValues.getString(4));
					outgoingInputs.addPhotoInput(photoInput);
				} else if ("gpsinput".equalsIgnoreCase(type)) {
					GPSInput gpsInput = new GPSInputImpl();
					gpsInput.setBoxname(cursorOfflineQueueCommunicationUserInputValues.getString(2));
					gpsInput.setName(cursorOfflineQueueCommunicationUserInputValues.getString(3));
					gpsInput.setValue(cursorOfflineQueueCommunicationUserInputValues.getString(4));
					outgoingInputs.addGPSInput(gpsInput);
				} else if ("summaryinput".equalsIgnoreCase(type)) {
					SummaryInput summaryInput = new SummaryInputImpl();
					summaryInput.setBoxname(cursorOfflineQueueCommunicationUserInputValues.getString(2));
					summaryInput.setName(cursorOfflineQueueCommunicationUserInputValues.getString(3));
					summaryInput.setValue(cursorOfflineQueueCommunicationUserInputValues.getString(4));
					outgoingInputs.addSummaryInput(summaryInput);
				}
			}
		} finally {
			if (cursorOfflineQueueCommunicationUserInputValues != null) {
				try {
					cursorOfflineQueueCommunicationUserInputValues.close();
				} catch (Exception e) {
					Logger.w("PersistenceService", "close cursor failed", e);
				}
			}
		}
		return outgoingInputs;
	}

	@Override
	public boolean containsDataServiceOfflineQueueCommunication(String backendId, String pageName, String pageId) {
		try {
			SQLiteDatabase db = databaseOpenHelper.getReadableDatabase();
			Cursor cursor = null;
			if (backendId == null) {
				Logger.e("PersistenceService", "containsDataServiceOfflineQueueCommunication() failed, backendId is null");
				return false;
			} else if (pageName == null) {
				Logger.e("PersistenceService", "containsDataServiceOfflineQueueCommunication() failed, pageName is null");
				return false;
			} else {
				String selection;
				String[] selectionArgs;
				// With a null pageId the match widens to any page id stored for that backend and
				// page name.
				if (pageId == null) {
					selection = "backendId = ? AND pageName = ?";
					selectionArgs = new String[] { backendId, pageName };
				} else {
					selection = "backendId = ? AND pageName = ? AND pageId = ?";
					selectionArgs = new String[] { backendId, pageName, pageId };
				}
				cursor = db.query("offline_queue_communication", null, selection, selectionArgs, null, null, null);
				if (cursor != null) {
					try {
						if (cursor.moveToFirst()) {
							// The finally block closes the cursor before this value is returned.
							return true;
						}
					} finally {
						if (cursor != null) {
							try {
								cursor.close();
							} catch (Exception e) {
								Logger.w("PersistenceService", "close cursor failed", e);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			Logger.e("PersistenceService", "containsDataServiceOfflineQueueCommunication() failed", e);
		}
		return false;
	}

	@Override
	public HashMap<String, List<DataServiceOfflineQueueItem>> getDataServiceOfflineQueue() {
		Cursor cursor = null;
		long startTimestamp = System.currentTimeMillis();
		HashMap<String, List<DataServiceOfflineQueueItem>> items = new HashMap<String, List<DataServiceOfflineQueueItem>>();
		try {
			SQLiteDatabase db = databaseOpenHelper.getReadableDatabase();
			// Ordering by ROWID keeps each backend's list in ascending row id order.
			cursor = db.query("offline_queue_communication", null, null, null, null, null, "ROWID"); // sorted by row id
			while (cursor != null && cursor.moveToNext()) {
				String backendId = cursor.getString(1);
				DataServiceOfflineQueueItem item = new DataServiceOfflineQueueItem();
				item.setOfflineId(cursor.getString(0));
				item.setPageName(cursor.getString(2));
				item.setPageId(cursor.getString(4));
				item.setTimestamp(cursor.getLong(13));
				item.setType(cursor.getInt(14));
				item.setDescription(cursor.getString(15));
				item.setUserItemTitle(cursor.getString(16));
				item.setErrorMessage(cursor.getString(17));
				item.setSuccessfullyExecuted(cursor.getInt(19) == 1);
				// Groups items by the backendId column; a list is created only for a backend that
				// has at least one row, so backends without queued items have no key.
				List<DataServiceOfflineQueueItem> itemsList = items.get(backendId);
				if (itemsList == null) {
					itemsList = new ArrayList<DataServiceOfflineQueueItem>();
					items.put(backendId, itemsList);
				}
				itemsList.add(item);
			}
		} catch (Exception e) {
			Logger.e("PersistenceService", "getDataServiceOfflineQueue() failed", e);
			// Null on failure lets callers tell a failed read from an empty queue; the finally
			// block still closes the cursor and logs the duration.
			return null;
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
					Logger.w("PersistenceService", "close cursor failed", e);
				}
			}
			Logger.d("PersistenceService", "getDataServiceOfflineQueue() took " + (System.currentTimeMillis() - startTimestamp) + " ms");
		}
		return items;
	}

	@Override
	public int getDataServiceOfflineQueueItemCount() {
		Cursor cursor = null;
		int count = 0;
		// get all internal backend ids, don't count items of backends, which were not retrieved from server
		List<String> backends = new ArrayList<String>();
		// Rows are counted only when their backendId is one of these internal ids, e.g. 5 queued
		// rows of which 3 belong to known backends give a count of 3.
		Vector<DataServiceBackend> allBackends = getDataServiceBackends();
		for (int i = 0; i < allBackends.size(); i++) {
			backends.add(allBackends.elementAt(i).getInternalId());
		}
		try {
			SQLiteDatabase db = databaseOpenHelper.getReadableDatabase();
			cursor = db.query("offline_queue_communication", null, null, null, null, null, "ROWID"); // sorted by row id
			while (cursor != null && cursor.moveToNext()) {
				String backendId = cursor.getString(1);
				if (backends.contains(backendId)) {
					count++;
				}
			}
		} catch (Exception e) {
			Logger.e("PersistenceService", "getDataServiceOfflineQueueItemCount() failed", e);
			return 0;
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
					Logger.w("PersistenceService", "close cursor failed", e);
				}
			}
		}
		return count;
	}

	@Override
	public boolean isErrorItemInDataServiceOfflineQueue() {
		Cursor cursor = null;
		// get all internal backend ids, don't count items of backends, which were not retrieved from server
		List<String> backends = new ArrayList<String>();
		Vector<DataServiceBackend> allBackends = getDataServiceBackends();
		for (int i = 0; i < allBackends.size(); i++) {
			backends.add(allBackends.elementAt(i).getInternalId());
		}
		try {
			SQLiteDatabase db = databaseOpenHelper.getReadableDatabase();
			// Excludes both NULL and empty error messages, so only rows carrying real error text
			// are considered.
			String selection = "errorMessage IS NOT NULL AND errorMessage != ''";
			cursor = db.query("offline_queue_communication", null, selection, null, null, null, "ROWID"); // sorted by row id
			while (cursor != null && cursor.moveToNext()) {
				String backendId = cursor.getString(1);
				// The first error row of a known backend ends the search; the finally block still
				// closes the cursor.
				if (backends.contains(backendId)) {
					return true;
				}
			}
		} catch (Exception e) {
			Logger.e("PersistenceService", "getDataServiceOfflineQueueItemCount() failed", e);
			return false;
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
					Logger.w("PersistenceService", "close cursor failed", e);
				}
			}
		}
		return false;
	}

	/**
	 * Returns true when the cached page may be used. "always" wins in both modes. With TTL,
	 * "preferserver" forces a server load. Otherwise a page older than the window is rejected,
	 * e.g. TTL 60000 ms, now 1000000, page timestamp 930000 < 940000, so the result is false.
	 */
	private boolean isLoadPageFromCache(DataServicePage page, String loadFromCache, boolean useTTL) {
		// useTTL = ttl is used
		// !useTTL = maxTIC is used
		if (useTTL) {
			// ttl is used
			if ("always".equalsIgnoreCase(loadFromCache)) {
				// always load from cache
			} else if ("preferserver".equalsIgnoreCase(loadFromCache)) {
				// do not load from cache
				return false;
			} else if (page.getTimestamp() < System.currentTimeMillis() - getTimeToLive()) {
				// time to live is expired
				return false;
			}
		} else {
			// maxTIC is used
			if ("always".equalsIgnoreCase(loadFromCache)) {
				// always load from cache
			} else if (page.getTimestamp() < System.currentTimeMillis() - getMaximumTimeInCache()) {
				// maximum time in cache is expired
				return false;
			}
		}
		return true;
	}

	private void deletePageIfOutsideMaxTIC(DataServicePage page, SQLiteDatabase db, int pageKey, int pageIdKey, int inputsKey) {
		// Same age test as isLoadPageFromCache, written the other way round; the comparison is
		// strict, so a page whose age equals the maximum time in cache exactly is kept.
		if (System.currentTimeMillis() - getMaximumTimeInCache() > page.getTimestamp()) {
			// maximum time in cache is expired -> remove database entries
			deleteDataServicePage(db, pageKey, pageIdKey, inputsKey, true);
		}
	}

	private void loadDataServiceImagesForPage(int pageKey, int pageIdKey, int inputsKey, SQLiteDatabase db, DataServicePage page) {
		// get data services images table
		String selection = "pageKey = ? AND pageIdKey = ? AND inputsKey = ?";
		String[] selectionArgs = new String[] { Integer.toString(pageKey), Integer.toString(pageIdKey), Integer.toString(inputsKey) };
		Cursor cursorDataServicesImage = db.query("data_services_image", null, selection, selectionArgs, null, null, null);
		try {
			Hashtable<String, DataServiceImage> images = new Hashtable<String, DataServiceImage>();
			while (cursorDataServicesImage != null && cursorDataServicesImage.moveToNext()) {
				String id = cursorDataServicesImage.getString(4);
				DataServiceImage image;
				// Rows sharing the same id merge into one image: each row adds one URL, while name
				// and size are overwritten by the last row read.
				if (images.containsKey(id)) {
					image = images.get(id);
				} else {
					image = new DataServiceImageImpl();
					images.put(id, image);
				}
				image.setName(id);
				image.setSize(cursorDataServicesImage.getString(6));
				image.addURL(cursorDataServicesImage.getString(7), cursorDataServicesImage.getString(5));
			}
			// set images in page object
			page.setImages(images);
		} finally {
			if (cursorDataServicesImage != null) {
				try {
					cursorDataServicesImage.close();
				} catch (Exception ee) {
					Logger.w("PersistenceService", "close cursor failed", ee);
				}
			}
		}
	}

	/*
	 * Android Service that rebuilds cached data-service pages from SQLite. Every loader opens its own
	 * cursor and closes it in a finally block, and a failure on close is only logged, so a close error
	 * never hides the result or an earlier exception.
	 */
    /**
     * Fills the page's file data from rows matching the page's key, idKey and inputsKey. Rows are
     * keyed by their file key, so a duplicate key keeps only the last row read. No matching rows
     * still sets an empty table on the page.
     */
    private void loadDataServiceFileDataForPage(int key, int idKey, int inputsKey, SQLiteDatabase db, DataServicePage page) {
        String whereFileData = "pageKey = ? AND pageIdKey = ? AND inputsKey = ?";
        String[] whereArgsFileData = new String[]{Integer.toString(key), Integer.toString(idKey), Integer.toString(inputsKey)};
        Cursor cursorFileData = db.query("data_services_file_data", null, whereFileData, whereArgsFileData, null, null, null);
        try {
            Hashtable<String, DataServiceFile> hashtableFileData = new Hashtable<String, DataServiceFile>();
            // The null check lets a null cursor yield an empty result instead of throwing.
            while (cursorFileData != null && cursorFileData.moveToNext()) {
                DataServiceFile fileData = new DataServiceFileImpl();
                // Columns 0 to 3 are skipped here, while the file fields are read by fixed
                // position from column 4 on. Changing the table's column order breaks this
                // mapping.
                fileData.setKey(cursorFileData.getString(4));
                fileData.setFilename(cursorFileData.getString(5));
                fileData.setFiletype(cursorFileData.getString(6));
                fileData.setFilesize(cursorFileData.getLong(7));
                // Flags are stored as integers and only the value 1 counts as true.
                fileData.setSaveOnFileSystem(cursorFileData.getInt(8) == 1);
                fileData.setAutoLoad(cursorFileData.getInt(9) == 1);
                hashtableFileData.put(fileData.getKey(), fileData);
            }
            page.setFileData(hashtableFileData);
        } finally {
            try {
                if (cursorFileData != null) {
                    cursorFileData.close();
                }
            } catch (Exception e) {
                Logger.w("PersistenceService", "close cursor failed", e);
            }
        }
    }

    /**
     * Builds every box of the page in query order. Each box then loads its visibility formula,
     * actions, lines and input values by the box row id, so boxes are added to the page fully
     * populated.
     */
    private void loadDataServiceBoxesForPage(int key, int idKey, int inputsKey, SQLiteDatabase db, DataServicePage page) {
        String where = "pageKey = ? AND pageIdKey = ? AND inputsKey = ?";
        String[] whereArgs = new String[]{Integer.toString(key), Integer.toString(idKey), Integer.toString(inputsKey)};
        Cursor cursor = db.query("data_services_box", null, where, whereArgs, null, null, null);
        try {
            while (cursor != null && cursor.moveToNext()) {
                DataServiceBox box = new DataServiceBoxImpl();
                // Column 0 is the row id that links the box to its child tables, and it is never
                // set on the box itself.
                long boxId = cursor.getLong(0);
                box.setName(cursor.getString(4));
                box.setTitle(cursor.getString(5));
                box.setMaxLinesPerPage(cursor.getInt(6));
                box.setStyle(cursor.getString(7));
                box.setVisible(cursor.getInt(8) == 1);
                box.setFavoritesCount(cursor.getInt(9));
                box.setEntriesVisible(cursor.getInt(10));
                // Optional columns are applied only when not null, so a null column leaves the
                // box's own default in place instead of writing an empty string or zero.
                if (!cursor.isNull(11)) {
                    box.setLastHitsLabel(cursor.getString(11));
                }
                if (!cursor.isNull(12)) {
                    box.setLastHitsCount(cursor.getInt(12));
                }
                if (!cursor.isNull(13)) {
                    box.setLastHitsLineCount(cursor.getInt(13));
                }
                if (!cursor.isNull(14)) {
                    box.setFavoritesLabel(cursor.getString(14));
                }
                if (!cursor.isNull(15)) {
                    box.setFollowLinkIfOnlyOneLine(cursor.getInt(15) == 1);
                }
                if (!cursor.isNull(16)) {
                    box.setStartOpen(cursor.getInt(16) == 1);
                }
                if (!cursor.isNull(17)) {
                    box.setSetFocus(cursor.getInt(17) == 1);
                }
                if (!cursor.isNull(18)) {
                    box.setCountertext(cursor.getString(18));
                }
                // Read without a null check, and a null integer column reads as 0 under SQLite,
                // which gives false here.
                box.setLoadNonCachedChildPages(cursor.getInt(19) == 1);
                // Formula type 2 is the type queried for the box's visible formula.
                box.setVisibleFormula(loadFormulaForBox(db, boxId, 2));
                loadDataServiceActionsForBox(key, idKey, inputsKey, db, box, boxId);
                // The page is passed in as well, since line loading takes it as an argument.
                loadDataServiceLinesForBox(key, idKey, inputsKey, db, box, boxId, page);
                loadDataServiceInputValuesForBox(key, idKey, inputsKey, db, box, boxId);
                page.addDsBox(box);
            }
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                Logger.w("PersistenceService", "close cursor failed", e);
            }
        }
    }

    /**
     * The user input values are attached only when at least one was stored, so a page with none
     * keeps whatever it already held.
     */
    private void loadDataServiceUserInputValuesForPage(int key, int idKey, int inputsKey, SQLiteDatabase db, DataServicePage page) {
        OutgoingInputs userInputValues = getDataServiceUserInputValuesForPage(key, idKey, inputsKey, db);
        if (userInputValues.size() > 0) {
            page.setUserInputValues(userInputValues);
        }
    }

    /**
     * Rebuilds the cached user inputs of a page. Column 4 names the input class and is matched
     * case-insensitively. Rows whose class matches none of the branches, including a null class,
     * are skipped silently. The result is never null, and it is empty when no rows match.
     */
    private OutgoingInputs getDataServiceUserInputValuesForPage(int key, int idKey, int inputsKey, SQLiteDatabase db) {
        String where = "pageKey = ? AND pageIdKey = ? AND inputsKey = ?";
        String[] whereArgs = new String[]{Integer.toString(key), Integer.toString(idKey), Integer.toString(inputsKey)};
        Cursor cursor = db.query("data_services_user_input_value", null, where, whereArgs, null, null, null);
        try {
            OutgoingInputs outgoingInputs = new OutgoingInputsImpl();
            while (cursor != null && cursor.moveToNext()) {
                String inputClass = cursor.getString(4);
                if ("buttoninput".equalsIgnoreCase(inputClass)) {
                    ButtonInput userInputValue = new ButtonInputImpl();
                    userInputValue.setBoxname(cursor.getString(5));
                    userInputValue.setName(cursor.getString(6));
                    userInputValue.setValue(cursor.getString(7));
                    outgoingInputs.addButtonInput(userInputValue);
                } else if ("choiceinput".equalsIgnoreCase(inputClass)) {
                    ChoiceInput userInputValue = new ChoiceInputImpl();
                    userInputValue.setBoxname(cursor.getString(5));
                    userInputValue.setName(cursor.getString(6));
                    userInputValue.setChoice(cursor.getString(7));
                    outgoingInputs.addChoiceInput(userInputValue);
                } else if ("dateinput".equalsIgnoreCase(inputClass)) {
                    DateInput userInputValue = new DateInputImpl();
                    userInputValue.setBoxname(cursor.getString(5));
                    userInputValue.setName(cursor.getString(6));
                    // Declared outside the try so the log message can still show the raw text that
                    // failed to parse.
                    String dateString = null;
                    try {
                        // The date is stored as the text form of a long, for example
                        // "1700000000000". An empty value leaves the date unset. Text that is not
                        // a number is logged and the input is still added, with no date set.
                        dateString = cursor.getString(7);
                        if (!TextUtils.isEmpty(dateString)) {
                            userInputValue.setDate(Long.parseLong(dateString));
                        }
                    } catch (NumberFormatException e) {
                        Logger.e("PersistenceService", "error parsing cached user input value for DateInput: " + dateString, e);
                    }
                    // Column 8 holds the date format and exists only for date inputs. Every other
                    // class reads columns 5 to 7 only.
                    userInputValue.setDateFormat(cursor.getString(8));
                    outgoingInputs.addDateInput(userInputValue);
                } else if ("textinput".equalsIgnoreCase(inputClass)) {
                    TextInput userInputValue = new TextInputImpl();
                    userInputValue.setBoxname(cursor.getString(5));
                    userInputValue.setName(cursor.getString(6));
                    userInputValue.setValue(cursor.getString(7));
                    outgoingInputs.addTextInput(userInputValue);
                } else if ("checkboxinput".equalsIgnoreCase(inputClass)) {
                    CheckboxInput userInputValue = new CheckboxInputImpl();
                    userInputValue.setBoxname(cursor.getString(5));
                    userInputValue.setName(cursor.getString(6));
                    userInputValue.setValue(cursor.getString(7));
                    outgoingInputs.addCheckboxInput(userInputValue);
                } else if ("photoinput".equalsIgnoreCase(inputClass)) {
                    PhotoInput userInputValue = new PhotoInputImpl();
                    userInputValue.setBoxname(cursor.getString(5));
                    userInputValue.setName(cursor.getString(6));
                    userInputValue.setValue(cursor.getString(7));
                    outgoingInputs.addPhotoInput(userInputValue);
                } else if ("gpsinput".equalsIgnoreCase(inputClass)) {
                    GPSInput userInputValue = new GPSInputImpl();
                    userInputValue.setBoxname(cursor.getString(5));
                    userInputValue.setName(cursor.getString(6));
                    userInputValue.setValue(cursor.getString(7));
                    outgoingInputs.addGPSInput(userInputValue);
                } else if ("summaryinput".equalsIgnoreCase(inputClass)) {
                    SummaryInput userInputValue = new SummaryInputImpl();
                    userInputValue.setBoxname(cursor.getString(5));
                    userInputValue.setName(cursor.getString(6));
                    userInputValue.setValue(cursor.getString(7));
                    outgoingInputs.addSummaryInput(userInputValue);
                }
            }
            return outgoingInputs;
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                Logger.w("PersistenceService", "close cursor failed", e);
            }
        }
    }

    /**
     * Returns the first formula row for the given box and type, together with its conditions, or
     * null when there is none. Any further matching rows are ignored.
     */
    private DataServiceFormula loadFormulaForBox(SQLiteDatabase db, long boxId, int formulaType) {

        Cursor cursor = null;

        try {
            String where = "boxId = ? AND formulaType = ?";
            String[] whereArgs = new String[]{Long.toString(boxId), Integer.toString(formulaType)};
            cursor = db.query("data_services_formula_box", null, where, whereArgs, null, null, null);

            // Unlike the page loaders, this assumes query returned a non-null cursor.
            if (cursor.moveToFirst()) {

                long formulaId = cursor.getLong(0);
                DataServiceFormula formula = new DataServiceFormulaImpl();
                formula.setFormula(cursor.getString(6));

                Cursor cursorCondition = null;
                try {
                    where = "formulaId = ?";
                    whereArgs = new String[]{Long.toString(formulaId)};
                    cursorCondition = db.query("data_services_condition_box", null, where, whereArgs, null, null, null);
                    // Conditions are keyed by their name, so a second condition with the same name
                    // takes the place of the first.
                    while (cursorCondition.moveToNext()) {
                        DataServiceCondition condition = new DataServiceConditionImpl();
                        condition.setOperator(cursorCondition.getString(4));
                        condition.setName(cursorCondition.getString(5));
                        condition.setInputName(cursorCondition.getString(6));
                        condition.setInputValue(cursorCondition.getString(7));
                        formula.addCondition(condition.getName(), condition);
                    }
                } finally {
                    try {
                        if (cursorCondition != null) {
                            cursorCondition.close();
                        }
                    } catch (Exception e) {
                        Logger.w("PersistenceService", "close cursor failed", e);
                    }
                }

                // The inner finally closes the condition cursor before this returns, and the outer
                // finally then closes the formula cursor.
                return formula;

            }

            return null;

        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                Logger.w("PersistenceService", "close cursor failed", e);
            }
        }

    }

	/**
	 * Loads every stored input value of one box and adds it to boxImpl in the order the database
	 * returns the rows. For each row it attaches plain attributes, multi-valued attributes and
	 * conditions, then at most one typed input. The typed tables are probed in a fixed order:
	 * button, text, date, checkbox, choice, photo, gps, summary. The first table that has a row
	 * for the value wins, and the later tables are not queried.
	 */
	private void loadDataServiceInputValuesForBox(int pageKey, int pageIdKey, int inputsKey, SQLiteDatabase dbRead,
			DataServiceBox boxImpl, long boxId)
	{
		String sql = "pageKey = ? AND pageIdKey = ? AND inputsKey = ? AND boxId = ?";
		String[] selArgs =
			{ Integer.toString(pageKey), Integer.toString(pageIdKey), Integer.toString(inputsKey),
					Long.toString(boxId) };
		
		// A null projection returns all columns, so every numeric index read below depends on the
		// column order of each table; adding or reordering a column shifts every later index. No
		// orderBy is passed, so row order is whatever SQLite returns.
		Cursor selectInputValues = dbRead.query("data_services_input_value", null, sql, selArgs, null, null, null);
		try
		{
			while (selectInputValues != null && selectInputValues.moveToNext())
			{
				// Column 0 is the row id. The child tables below are matched on it through
				// inputValueId, together with the same pageKey, pageIdKey and inputsKey.
				long dataServicesInputValueId = selectInputValues.getLong(0);
				DataServiceInputValue inputValue = new DataServiceInputValueImpl();
				inputValue.setName(selectInputValues.getString(5));
				inputValue.setValue(selectInputValues.getString(6));
				inputValue.setSecondValue(selectInputValues.getString(7));
				
				// data_services_input_value_attributes
				sql = "pageKey = ? AND pageIdKey = ? AND inputsKey = ? AND inputValueId = ?";
				selArgs =
					new String[]
				{ Integer.toString(pageKey), Integer.toString(pageIdKey), Integer.toString(inputsKey),
						Long.toString(dataServicesInputValueId) };
				Cursor selectInputValuesAttributes =
					dbRead.query("data_services_input_value_attributes", null, sql, selArgs, null, null, null);
				try
				{
					while (selectInputValuesAttributes != null && selectInputValuesAttributes.moveToNext())
					{
						String attributeName = selectInputValuesAttributes.getString(4);
						String attributeValue = selectInputValuesAttributes.getString(5);
						
						inputValue.addAttribute(attributeName, attributeValue);
					}
				}
				finally
				{
					if (selectInputValuesAttributes != null)
					{
						try
						{
							selectInputValuesAttributes.close();
						}
						catch (Exception e)
						{
							Logger.w("PersistenceService", "close cursor failed", e);
						}
					}
				}
				
				// data_services_input_value_multi_attributes
				Cursor selectInputMultiValuesAttributes =
					dbRead.query("data_services_input_value_multi_attributes", null, sql, selArgs, null, null, null);
				try
				{
					while (selectInputMultiValuesAttributes != null && selectInputMultiValuesAttributes.moveToNext())
					{
						String attributeName = selectInputMultiValuesAttributes.getString(4);
						String attributeValue = selectInputMultiValuesAttributes.getString(5);
						
						// Values are grouped per attribute name in cursor order, and repeated rows
						// are all kept. For example, rows (a,x), (a,y), (b,z) give a -> [x, y] and
						// b -> [z].
						if (!inputValue.getMultiAttributes().containsKey(attributeName))
						{
							inputValue.getMultiAttributes().put(attributeName, new Vector<String>());
						}
						((Vector<String>) inputValue.getMultiAttributes().get(attributeName)).add(attributeValue);
					}
				}
				finally
				{
					if (selectInputMultiValuesAttributes != null)
					{
						try
						{
							selectInputMultiValuesAttributes.close();
						}
						catch (Exception e)
						{
							Logger.w("PersistenceService", "close cursor failed", e);
						}
					}
				}
				
				// data_services_input_value_conditions
				Cursor selectInputValueConditions =
					dbRead.query("data_services_input_value_conditions", null, sql, selArgs, null, null, null);
				try
				{
					while (selectInputValueConditions.moveToNext())
					{
						String attributeName = selectInputValueConditions.getString(4);
						DataServiceCondition condition = new DataServiceConditionImpl();
						condition.setOperator(selectInputValueConditions.getString(5));
						condition.setName(selectInputValueConditions.getString(6));
						condition.setInputName(selectInputValueConditions.getString(7));
						condition.setInputValue(selectInputValueConditions.getString(8));
						// Conditions are grouped by attribute name the same way, so several
						// conditions under one name keep their row order.
						if (!inputValue.getConditions().containsKey(attributeName))
						{
							inputValue.getConditions().put(attributeName, new Vector<DataServiceCondition>());
						}
						((Vector<DataServiceCondition>) inputValue.getConditions().get(attributeName)).add(condition);
					}
				}
				finally
				{
					if (selectInputValueConditions != null)
					{
						try
						{
							selectInputValueConditions.close();
						}
						catch (Exception e)
						{
							Logger.w("PersistenceService", "close cursor failed", e);
						}
					}
				}
				
				// data_services_button_input_value
				boolean hasLoadedInput = false;
				sql = "pageKey = ? AND pageIdKey = ? AND inputsKey = ? AND inputValueId = ?";
				selArgs =
					new String[]
				{ Integer.toString(pageKey), Integer.toString(pageIdKey), Integer.toString(inputsKey),
						Long.toString(dataServicesInputValueId) };
				Cursor selectInputValueButton =
					dbRead.query("data_services_button_input_value", null, sql, selArgs, null, null, null);
				try
				{
					// Only the first matching row is used; any further rows for the same value are
					// ignored.
					if (selectInputValueButton != null && selectInputValueButton.moveToFirst())
					{
						long dataServicesButtonInputValueId = selectInputValueButton.getLong(0);
						ButtonInputImpl buttonInput = new ButtonInputImpl();
						buttonInput.setBoxname(selectInputValueButton.getString(5));
						buttonInput.setName(selectInputValueButton.getString(6));
						buttonInput.setLabel(selectInputValueButton.getString(7));
						buttonInput.setSortorder(selectInputValueButton.getInt(8));
						buttonInput.setInputDisplay(selectInputValueButton.getString(9));
						buttonInput.setStyle(selectInputValueButton.getString(10));
						buttonInput.setMaxLength(selectInputValueButton.getInt(11));
						buttonInput.setSize(selectInputValueButton.getInt(12));
						// Flags are stored as integers, and only exactly 1 reads as true; 0, any
						// other number or NULL (which getInt returns as 0) reads as false.
						buttonInput.setReloadOnChange(selectInputValueButton.getInt(13) == 1);
						buttonInput.setVisible(selectInputValueButton.getInt(14) == 1);
						buttonInput.setNewLine(selectInputValueButton.getInt(15) == 1);
						buttonInput.setReadOnly(selectInputValueButton.getInt(16) == 1);
						buttonInput.setNumericOnly(selectInputValueButton.getInt(17) == 1);
						buttonInput.setMandatory(selectInputValueButton.getInt(18) == 1);
						buttonInput.setPasswordChar(selectInputValueButton.getInt(19) == 1);
						buttonInput.setValue(selectInputValueButton.getString(20));
						buttonInput.setLinkUrl(selectInputValueButton.getString(21));
						buttonInput.setInAppLinkUrl(selectInputValueButton.getString(22));
						buttonInput.setLinkPageName(selectInputValueButton.getString(23));
						buttonInput.setLinkPageId(selectInputValueButton.getString(24));
						buttonInput.setLinkOnlineOnly(selectInputValueButton.getInt(25) == 1);
						buttonInput.setFlushCacheOfThisPage(selectInputValueButton.getInt(26) == 1);
						buttonInput.setFlushCacheOfParentPage(selectInputValueButton.getInt(27) == 1);
						buttonInput.setEnabendOnChangeData(selectInputValueButton.getInt(28) == 1);
						buttonInput.setDisableInDemoMode(selectInputValueButton.getInt(29) == 1);
						buttonInput.setOnEnterButtonClick(selectInputValueButton.getInt(30) == 1);
						buttonInput.setEnabled(selectInputValueButton.getInt(31) == 1);
						buttonInput.setOnBarcodeScan(selectInputValueButton.getInt(32) == 1);
						buttonInput.setInAppLinkUrlUseAuth(selectInputValueButton.getString(33));
						buttonInput.setInAppLinkReloadOnBack(selectInputValueButton.getInt(34) == 1);
						buttonInput.setConfirmationText(selectInputValueButton.getString(35));
						buttonInput.setConfirmationTitle(selectInputValueButton.getString(36));
						buttonInput.setInAppLinkSendDeviceId(selectInputValueButton.getInt(37) == 1);
						buttonInput.setAssignedF4PageName(selectInputValueButton.getString(38));
						buttonInput.setAssignedF4PageId(selectInputValueButton.getString(39));
						buttonInput.setAssignedF4GeneratePageId(selectInputValueButton.getInt(40) == 1);
						buttonInput.setAssignedF4SendInputs(selectInputValueButton.getInt(41) == 1);
						buttonInput.setAssignedF4IconURL(selectInputValueButton.getString(42));
						buttonInput.setInAppLinkSendInputValues(selectInputValueButton.getInt(43) == 1);
						buttonInput.setSendInputs(selectInputValueButton.getInt(44) == 1);
						buttonInput.setValidationErrorText(selectInputValueButton.getString(45));
						buttonInput.setUploadBackground(selectInputValueButton.getInt(46) == 1);
						buttonInput.setUploadBackgroundOriginPage(selectInputValueButton.getString(47));
						buttonInput.setUploadBackgroundDescription(selectInputValueButton.getString(48));
						buttonInput.setUploadBackgroundSendModeMultiple(selectInputValueButton.getInt(49) == 1);
						buttonInput.setLoadNonCachedChildLink(selectInputValueButton.getInt(50) == 1);
						buttonInput.setInAppLinkOpenFullscreen(selectInputValueButton.getInt(51) == 1);
						buttonInput.setIconPosition(selectInputValueButton.getString(52));
						buttonInput.setMarginTop(selectInputValueButton.getInt(53));
						buttonInput.setMarginBottom(selectInputValueButton.getInt(54));
						buttonInput.setPaddingVertical(selectInputValueButton.getInt(55));
						
						// GET parameters are keyed by the button row's own id from column 0, not
						// by the input value id.
						buttonInput.setLinkUrlGETParameters(loadLinkUrlGETParameterInputValue(dbRead, pageKey,
							pageIdKey, inputsKey, dataServicesButtonInputValueId));
						
						// formula input types: 1 button, 2 text, 3 checkbox, 4 choice, 5 date, 6 photo, 7 gps;
						// triggers: 1 mandatory, 2 visible, 3 read only, 4 enabled, 5 validation
						buttonInput.setEnabledFormula(loadFormulaInputValue(dbRead, dataServicesButtonInputValueId,
							1, 4));
						buttonInput.setVisibleFormula(loadFormulaInputValue(dbRead, dataServicesButtonInputValueId,
							1, 2));
						buttonInput.setReadOnlyFormula(loadFormulaInputValue(dbRead, dataServicesButtonInputValueId,
							1, 3));
						buttonInput
								.setMandatoryFormula(loadFormulaInputValue(dbRead, dataServicesButtonInputValueId,
									1,
									1));
						buttonInput.setValidationFormula(loadFormulaInputValue(dbRead, dataServicesButtonInputValueId,
							1,
							5));
						
						// data_services_button_input_value_upload_background_reload_page
						List<String> uploadBackgroundReloadPages = new ArrayList<String>();
						// Unlike the GET parameters, the reload pages are matched by the input
						// value keys in sql and selArgs, not by the button row id.
						Cursor selectInputBackgroundReloadPage =
							dbRead.query("data_services_button_input_value_upload_background_reload_page", null, sql,
								selArgs, null, null, null);
						while (selectInputBackgroundReloadPage != null && selectInputBackgroundReloadPage.moveToNext())
						{
							uploadBackgroundReloadPages.add(selectInputBackgroundReloadPage.getString(5));
						}
						buttonInput.setUploadBackgroundReloadPages(uploadBackgroundReloadPages);
						try
						{
							selectInputBackgroundReloadPage.close();
						}
						catch (Exception e)
						{
							Logger.w("PersistenceService", "close upload background reload page cursor failed", e);
						}
						
						// data_services_button_input_value_icon_url
						Cursor selectInputValueButtonIcons =
							dbRead.query("data_services_button_input_value_icon_url", null, sql, selArgs, null, null,
								null);
						while (selectInputValueButtonIcons != null && selectInputValueButtonIcons.moveToNext())
						{
							// Here the key comes from column 6 and the value from column 5, the
							// reverse of the attribute tables, where the name is in column 4 and
							// the value in column 5.
							String attributeKey = selectInputValueButtonIcons.getString(6);
							String attributeValue = selectInputValueButtonIcons.getString(5);
							
							buttonInput.addIconUrl(attributeKey, attributeValue);
						}
						if (selectInputValueButtonIcons != null)
						{
							try
							{
								selectInputValueButtonIcons.close();
							}
							catch (Exception e)
							{
								Logger.w("PersistenceService", "close icon cursor failed", e);
							}
						}
						
						// Attaching the input before setting the flag means that any exception
						// thrown above leaves the value without an input; the finally block still
						// closes the cursor.
						inputValue.setInput(buttonInput);
						
						hasLoadedInput = true;
					}
				}
				finally
				{
					if (selectInputValueButton != null)
					{
						try
						{
							selectInputValueButton.close();
						}
						catch (Exception e)
						{
							Logger.w("PersistenceService", "close cursor failed", e);
						}
					}
				}
				
				if (!hasLoadedInput)
				{
					sql = "pageKey = ? AND pageIdKey = ? AND inputsKey = ? AND inputValueId = ?";
					selArgs =
						new String[]
					{ Integer.toString(pageKey), Integer.toString(pageIdKey), Integer.toString(inputsKey),
							Long.toString(dataServicesInputValueId) };
					// data_services_text_input_value
					Cursor selectInputValueText =
						dbRead.query("data_services_text_input_value", null, sql, selArgs, null, null, null, null);
					try
					{
						if (selectInputValueText != null && selectInputValueText.moveToFirst())
						{
							long dataServicesTextInputValueId = selectInputValueText.getLong(0);
							TextInputImpl textInput = new TextInputImpl();
							textInput.setBoxname(selectInputValueText.getString(5));
							textInput.setName(selectInputValueText.getString(6));
							textInput.setLabel(selectInputValueText.getString(7));
							textInput.setSortorder(selectInputValueText.getInt(8));
							textInput.setInputDisplay(selectInputValueText.getString(9));
							textInput.setStyle(selectInputValueText.getString(10));
							textInput.setMaxLength(selectInputValueText.getInt(11));
							textInput.setSize(selectInputValueText.getInt(12));
							textInput.setReloadOnChange(selectInputValueText.getInt(13) == 1);
							textInput.setVisible(selectInputValueText.getInt(14) == 1);
							textInput.setNewLine(selectInputValueText.getInt(15) == 1);
							textInput.setReadOnly(selectInputValueText.getInt(16) == 1);
							textInput.setNumericOnly(selectInputValueText.getInt(17) == 1);
							textInput.setMandatory(selectInputValueText.getInt(18) == 1);
							textInput.setPasswordChar(selectInputValueText.getInt(19) == 1);
							textInput.setValue(selectInputValueText.getString(20));
							textInput.setTextFilter(selectInputValueText.getString(21));
							textInput.setMultiline(selectInputValueText.getInt(22));
							textInput.setIsBarcodeField(selectInputValueText.getInt(23) == 1);
							textInput.setAlwaysShowLabel(selectInputValueText.getInt(24) == 1);
							textInput.setAssignedF4PageName(selectInputValueText.getString(25));
							textInput.setAssignedF4PageId(selectInputValueText.getString(26));
							textInput.setAssignedF4GeneratePageId(selectInputValueText.getInt(27) == 1);
							textInput.setAssignedF4SendInputs(selectInputValueText.getInt(28) == 1);
							textInput.setAssignedF4IconURL(selectInputValueText.getString(29));
							textInput.setType(selectInputValueText.getString(30));
							textInput.setNumberDecimalPlaces(selectInputValueText.getInt(31));
							textInput.setNumberMaxPlaces(selectInputValueText.getInt(32));
							textInput.setNumberSigned(selectInputValueText.getInt(33) == 1);
							textInput.setTextFilterRegex(selectInputValueText.getString(34));
							textInput.setValidationErrorText(selectInputValueText.getString(35));
							textInput.setMarginTop(selectInputValueText.getInt(36));
							textInput.setMarginBottom(selectInputValueText.getInt(37));
							textInput.setBarcodeAssumeGS1(selectInputValueText.getInt(38) == 1);
							
							textInput.setVisibleFormula(loadFormulaInputValue(dbRead, dataServicesTextInputValueId,
								2, 2));
							textInput.setReadOnlyFormula(loadFormulaInputValue(dbRead, dataServicesTextInputValueId,
								2,
								3));
							textInput.setMandatoryFormula(loadFormulaInputValue(dbRead, dataServicesTextInputValueId,
								2,
								1));
							textInput.setValidationFormula(loadFormulaInputValue(dbRead, dataServicesTextInputValueId,
								2,
								5));
							
							inputValue.setInput(textInput);
							
							hasLoadedInput = true;
						}
					}
					finally
					{
						if (selectInputValueText != null)
						{
							try
							{
								selectInputValueText.close();
							}
							catch (Exception e)
							{
								Logger.w("PersistenceService", "close cursor failed", e);
							}
						}
					}
				}
				
				if (!hasLoadedInput)
				{
					sql = "pageKey = ? AND pageIdKey = ? AND inputsKey = ? AND inputValueId = ?";
					selArgs =
						new String[]
					{ Integer.toString(pageKey), Integer.toString(pageIdKey), Integer.toString(inputsKey),
							Long.toString(dataServicesInputValueId) };
					// data_services_date_input_value
					Cursor selectInputValueDate =
						dbRead.query("data_services_date_input_value", null, sql, selArgs, null, null, null);
					try
					{
						if (selectInputValueDate != null && selectInputValueDate.moveToFirst())
						{
							long dataServicesDateInputValueId = selectInputValueDate.getLong(0);
							DateInputImpl dateInput = new DateInputImpl();
							dateInput.setBoxname(selectInputValueDate.getString(5));
							dateInput.setName(selectInputValueDate.getString(6));
							dateInput.setLabel(selectInputValueDate.getString(7));
							dateInput.setSortorder(selectInputValueDate.getInt(8));
							dateInput.setInputDisplay(selectInputValueDate.getString(9));
							dateInput.setStyle(selectInputValueDate.getString(10));
							dateInput.setMaxLength(selectInputValueDate.getInt(11));
							dateInput.setSize(selectInputValueDate.getInt(12));
							dateInput.setReloadOnChange(selectInputValueDate.getInt(13) == 1);
							dateInput.setVisible(selectInputValueDate.getInt(14) == 1);
							dateInput.setNewLine(selectInputValueDate.getInt(15) == 1);
							dateInput.setReadOnly(selectInputValueDate.getInt(16) == 1);
							dateInput.setNumericOnly(selectInputValueDate.getInt(17) == 1);
							dateInput.setMandatory(selectInputValueDate.getInt(18) == 1);
							dateInput.setPasswordChar(selectInputValueDate.getInt(19) == 1);
							dateInput.setDateFormat(selectInputValueDate.getString(20));
							dateInput.setMinuteIncrement(selectInputValueDate.getInt(21));
							dateInput.setShowDayOfWeek(selectInputValueDate.getInt(22) == 1);
							// The date is stored as a long and read back unchanged, with no
							// conversion.
							dateInput.setDate(selectInputValueDate.getLong(23));
							dateInput.setAssignedF4PageName(selectInputValueDate.getString(24));
							dateInput.setAssignedF4PageId(selectInputValueDate.getString(25));
							
							// Column indexes continue in sequence after 25; no column is skipped
							// here.
							dateInput.setAssignedF4GeneratePageId(selectInputValueDate.getInt(26) == 1);
							dateInput.setAssignedF4SendInputs(selectInputValueDate.getInt(27) == 1);
							dateInput.setAssignedF4IconURL(selectInputValueDate.getString(28));
							dateInput.setValidationErrorText(selectInputValueDate.getString(29));
							dateInput.setMarginTop(selectInputValueDate.getInt(30));
							dateInput.setMarginBottom(selectInputValueDate.getInt(31));
							
							dateInput.setVisibleFormula(loadFormulaInputValue(dbRead, dataServicesDateInputValueId,
								5, 2));
							dateInput.setReadOnlyFormula(loadFormulaInputValue(dbRead, dataServicesDateInputValueId,
								5,
								3));
							dateInput.setMandatoryFormula(loadFormulaInputValue(dbRead, dataServicesDateInputValueId,
								5,
								1));
							dateInput.setValidationFormula(loadFormulaInputValue(dbRead, dataServicesDateInputValueId,
								5,
								5));
							
							inputValue.setInput(dateInput);
							
							hasLoadedInput = true;
						}
					}
					finally
					{
						if (selectInputValueDate != null)
						{
							try
							{
								selectInputValueDate.close();
							}
							catch (Exception e)
							{
								Logger.w("PersistenceService", "close cursor failed", e);
							}
						}
					}
				}
				
				if (!hasLoadedInput)
				{
					sql = "pageKey = ? AND pageIdKey = ? AND inputsKey = ? AND inputValueId = ?";
					selArgs =
						new String[]
					{ Integer.toString(pageKey), Integer.toString(pageIdKey), Integer.toString(inputsKey),
							Long.toString(dataServicesInputValueId) };
					// data_services_checkbox_input_value
					Cursor selectInputValueCheckBox =
						dbRead.query("data_services_checkbox_input_value", null, sql, selArgs, null, null, null);
					try
					{
						if (selectInputValueCheckBox != null && selectInputValueCheckBox.moveToFirst())
						{
							long dataServicesCheckboxInputValueId = selectInputValueCheckBox.getLong(0);
							CheckboxInputImpl checkboxInput = new CheckboxInputImpl();
							checkboxInput.setBoxname(selectInputValueCheckBox.getString(5));
							checkboxInput.setName(selectInputValueCheckBox.getString(6));
							checkboxInput.setLabel(selectInputValueCheckBox.getString(7));
							checkboxInput.setSortorder(selectInputValueCheckBox.getInt(8));
							checkboxInput.setInputDisplay(selectInputValueCheckBox.getString(9));
							checkboxInput.setStyle(selectInputValueCheckBox.getString(10));
							checkboxInput.setMaxLength(selectInputValueCheckBox.getInt(11));
							checkboxInput.setSize(selectInputValueCheckBox.getInt(12));
							checkboxInput.setReloadOnChange(selectInputValueCheckBox.getInt(13) == 1);
							checkboxInput.setVisible(selectInputValueCheckBox.getInt(14) == 1);
							checkboxInput.setNewLine(selectInputValueCheckBox.getInt(15) == 1);
							checkboxInput.setReadOnly(selectInputValueCheckBox.getInt(16) == 1);
							checkboxInput.setNumericOnly(selectInputValueCheckBox.getInt(17) == 1);
							checkboxInput.setMandatory(selectInputValueCheckBox.getInt(18) == 1);
							checkboxInput.setPasswordChar(selectInputValueCheckBox.getInt(19) == 1);
							checkboxInput.setValue(selectInputValueCheckBox.getString(20));
							checkboxInput.setAssignedF4PageName(selectInputValueCheckBox.getString(21));
							checkboxInput.setAssignedF4PageId(selectInputValueCheckBox.getString(22));
							checkboxInput.setAssignedF4GeneratePageId(selectInputValueCheckBox.getInt(23) == 1);
							checkboxInput.setAssignedF4SendInputs(selectInputValueCheckBox.getInt(24) == 1);
							checkboxInput.setAssignedF4IconURL(selectInputValueCheckBox.getString(25));
							checkboxInput.setValidationErrorText(selectInputValueCheckBox.getString(26));
							checkboxInput.setMarginTop(selectInputValueCheckBox.getInt(27));
							checkboxInput.setMarginBottom(selectInputValueCheckBox.getInt(28));
							
							checkboxInput.setVisibleFormula(loadFormulaInputValue(dbRead,
								dataServicesCheckboxInputValueId, 3,
								2));
							checkboxInput.setReadOnlyFormula(loadFormulaInputValue(dbRead,
								dataServicesCheckboxInputValueId, 3,
								3));
							checkboxInput.setMandatoryFormula(loadFormulaInputValue(dbRead,
								dataServicesCheckboxInputValueId, 3,
								1));
							checkboxInput.setValidationFormula(loadFormulaInputValue(dbRead,
								dataServicesCheckboxInputValueId, 3,
								5));
							
							// data_services_checkbox_input_value_icon_url
							Cursor selectInputValueCheckBoxIcons =
								dbRead.query("data_services_checkbox_input_value_icon_url", null, sql, selArgs, null,
									null, null);
							while (selectInputValueCheckBoxIcons != null && selectInputValueCheckBoxIcons.moveToNext())
							{
								String attributeKey = selectInputValueCheckBoxIcons.getString(6);
								String attributeValue = selectInputValueCheckBoxIcons.getString(5);
								
								checkboxInput.addIconUrl(attributeKey, attributeValue);
							}
							try
							{
								selectInputValueCheckBoxIcons.close();
							}
							catch (Exception e)
							{
								Logger.w("PersistenceService", "close icon cursor failed", e);
							}
							
							inputValue.setInput(checkboxInput);
							
							hasLoadedInput = true;
						}
					}
					finally
					{
						if (selectInputValueCheckBox != null)
						{
							try
							{
								selectInputValueCheckBox.close();
							}
							catch (Exception e)
							{
								Logger.w("PersistenceService", "close cursor failed", e);
							}
						}
					}
				}
				
				if (!hasLoadedInput)
				{
					sql = "pageKey = ? AND pageIdKey = ? AND inputsKey = ? AND inputValueId = ?";
					selArgs =
						new String[]
					{ Integer.toString(pageKey), Integer.toString(pageIdKey), Integer.toString(inputsKey),
							Long.toString(dataServicesInputValueId) };
					// data_services_choice_input_value
					Cursor selectInputValueChoice =
						dbRead.query("data_services_choice_input_value", null, sql, selArgs, null, null, null);
					try
					{
						if (selectInputValueChoice != null && selectInputValueChoice.moveToFirst())
						{
							long dataServicesChoiceInputValueId = selectInputValueChoice.getLong(0);
							ChoiceInputImpl choiceInput = new ChoiceInputImpl();
							choiceInput.setBoxname(selectInputValueChoice.getString(5));
							choiceInput.setName(selectInputValueChoice.getString(6));
							choiceInput.setLabel(selectInputValueChoice.getString(7));
							choiceInput.setSortorder(selectInputValueChoice.getInt(8));
							choiceInput.setInputDisplay(selectInputValueChoice.getString(9));
							choiceInput.setStyle(selectInputValueChoice.getString(10));
							choiceInput.setMaxLength(selectInputValueChoice.getInt(11));
							choiceInput.setSize(selectInputValueChoice.getInt(12));
							choiceInput.setReloadOnChange(selectInputValueChoice.getInt(13) == 1);
							choiceInput.setVisible(selectInputValueChoice.getInt(14) == 1);
							choiceInput.setNewLine(selectInputValueChoice.getInt(15) == 1);
							choiceInput.setReadOnly(selectInputValueChoice.getInt(16) == 1);
							choiceInput.setNumericOnly(selectInputValueChoice.getInt(17) == 1);
							choiceInput.setMandatory(selectInputValueChoice.getInt(18) == 1);
							choiceInput.setPasswordChar(selectInputValueChoice.getInt(19) == 1);
							choiceInput.setChoice(selectInputValueChoice.getString(20));
							choiceInput.setDependingOn(selectInputValueChoice.getString(21));
							choiceInput.setAssignedF4PageName(selectInputValueChoice.getString(22));
							choiceInput.setAssignedF4PageId(selectInputValueChoice.getString(23));
							choiceInput.setAssignedF4GeneratePageId(selectInputValueChoice.getInt(24) == 1);
							choiceInput.setAssignedF4SendInputs(selectInputValueChoice.getInt(25) == 1);
							choiceInput.setAssignedF4IconURL(selectInputValueChoice.getString(26));
							choiceInput.setType(selectInputValueChoice.getString(27));
							choiceInput.setShowKeys(selectInputValueChoice.getInt(28) == 1);
							choiceInput.setShowSearchBar(selectInputValueChoice.getInt(29) == 1);
							choiceInput.setShowSearchBarWildcardFormat(selectInputValueChoice.getString(30));
							choiceInput.setShowIndex(selectInputValueChoice.getInt(31) == 1);
							choiceInput.setStartWithEmptyList(selectInputValueChoice.getInt(32) == 1);
							choiceInput.setValueConnectedTo(selectInputValueChoice.getString(33));
							choiceInput.setValidationErrorText(selectInputValueChoice.getString(34));
							choiceInput.setMarginTop(selectInputValueChoice.getInt(35));
							choiceInput.setMarginBottom(selectInputValueChoice.getInt(36));
							
							// data_services_choice_option_value
							Cursor selectInputValueChoiceOption =
								dbRead.query("data_services_choice_option_value", null, "choiceInputId = ?",
									new String[] { Long.toString(dataServicesChoiceInputValueId) }, null, null, null);
							while (selectInputValueChoiceOption != null && selectInputValueChoiceOption.moveToNext())
							{
								ChoiceOptionImpl option = new ChoiceOptionImpl();
								option.setKey(selectInputValueChoiceOption.getString(4));
								option.setValue(selectInputValueChoiceOption.getString(5));
								// Only a stored 1 marks an option as the default, so several
								// options can carry the flag at once; this loop does not limit it
								// to one.
								option.setDefaultValue(selectInputValueChoiceOption.getInt(6) == 1);
								choiceInput.addChoice(option);
							}
							try
							{
								selectInputValueChoiceOption.close();
							}
							catch (Exception e)
							{
								Logger.w("PersistenceService", "close cursor failed", e);
							}
							
							choiceInput.setVisibleFormula(loadFormulaInputValue(dbRead, dataServicesChoiceInputValueId,
								4, 2));
							choiceInput.setReadOnlyFormula(loadFormulaInputValue(dbRead,
								dataServicesChoiceInputValueId, 4,
								3));
							choiceInput.setMandatoryFormula(loadFormulaInputValue(dbRead,
								dataServicesChoiceInputValueId, 4,
								1));
							choiceInput.setValidationFormula(loadFormulaInputValue(dbRead,
								dataServicesChoiceInputValueId, 4,
								5));
							
							inputValue.setInput(choiceInput);
							
							hasLoadedInput = true;
						}
					}
					finally
					{
						if (selectInputValueChoice != null)
						{
							try
							{
								selectInputValueChoice.close();
							}
							catch (Exception e)
							{
								Logger.w("PersistenceService", "close cursor failed", e);
							}
						}
					}
				}
				
				if (!hasLoadedInput)
				{
					sql = "pageKey = ? AND pageIdKey = ? AND inputsKey = ? AND inputValueId = ?";
					selArgs =
						new String[]
					{ Integer.toString(pageKey), Integer.toString(pageIdKey), Integer.toString(inputsKey),
							Long.toString(dataServicesInputValueId) };
					// data_services_photo_input_value
					Cursor selectInputValuePhoto =
						dbRead.query("data_services_photo_input_value", null, sql, selArgs, null, null, null);
					try
					{
						if (selectInputValuePhoto != null && selectInputValuePhoto.moveToFirst())
						{
							long dataServicesPhotoInputValueId = selectInputValuePhoto.getLong(0);
							PhotoInputImpl photoInput = new PhotoInputImpl();
							photoInput.setBoxname(selectInputValuePhoto.getString(5));
							photoInput.setName(selectInputValuePhoto.getString(6));
							photoInput.setLabel(selectInputValuePhoto.getString(7));
							photoInput.setSortorder(selectInputValuePhoto.getInt(8));
							photoInput.setInputDisplay(selectInputValuePhoto.getString(9));
							photoInput.setStyle(selectInputValuePhoto.getString(10));
							photoInput.setMaxLength(selectInputValuePhoto.getInt(11));
							photoInput.setSize(selectInputValuePhoto.getInt(12));
							photoInput.setReloadOnChange(selectInputValuePhoto.getInt(13) == 1);
							photoInput.setVisible(selectInputValuePhoto.getInt(14) == 1);
							photoInput.setNewLine(selectInputValuePhoto.getInt(15) == 1);
							photoInput.setReadOnly(selectInputValuePhoto.getInt(16) == 1);
							photoInput.setNumericOnly(selectInputValuePhoto.getInt(17) == 1);
							photoInput.setMandatory(selectInputValuePhoto.getInt(18) == 1);
							photoInput.setPasswordChar(selectInputValuePhoto.getInt(19) == 1);
							photoInput.setPhotoMaxSize(selectInputValuePhoto.getInt(20));
							photoInput.setPhotoEnableCamera(selectInputValuePhoto.getInt(21) == 1);
							photoInput.setPhotoEnableAlbum(selectInputValuePhoto.getInt(22) == 1);
							photoInput.setPhotoFormat(selectInputValuePhoto.getString(23));
							photoInput.setAssignedF4PageName(selectInputValuePhoto.getString(24));
							photoInput.setAssignedF4PageId(selectInputValuePhoto.getString(25));
							photoInput.setAssignedF4GeneratePageId(selectInputValuePhoto.getInt(26) == 1);
							photoInput.setAssignedF4SendInputs(selectInputValuePhoto.getInt(27) == 1);
							photoInput.setAssignedF4IconURL(selectInputValuePhoto.getString(28));
							photoInput.setValidationErrorText(selectInputValuePhoto.getString(29));
							photoInput.setMarginTop(selectInputValuePhoto.getInt(30));
							photoInput.setMarginBottom(selectInputValuePhoto.getInt(31));
							
							photoInput.setVisibleFormula(loadFormulaInputValue(dbRead, dataServicesPhotoInputValueId,
								6, 2));
							photoInput.setReadOnlyFormula(loadFormulaInputValue(dbRead, dataServicesPhotoInputValueId,
								6,
								3));
							photoInput.setMandatoryFormula(loadFormulaInputValue(dbRead, dataServicesPhotoInputValueId,
								6,
								1));
							photoInput
									.setValidationFormula(loadFormulaInputValue(dbRead, dataServicesPhotoInputValueId,
										6,
										5));
							
							inputValue.setInput(photoInput);
							
							hasLoadedInput = true;
						}
					}
					finally
					{
						if (selectInputValuePhoto != null)
						{
							try
							{
								selectInputValuePhoto.close();
							}
							catch (Exception e)
							{
								Logger.w("PersistenceService", "close cursor failed", e);
							}
						}
					}
				}
				
				if (!hasLoadedInput)
				{
					sql = "pageKey = ? AND pageIdKey = ? AND inputsKey = ? AND inputValueId = ?";
					selArgs =
						new String[]
					{ Integer.toString(pageKey), Integer.toString(pageIdKey), Integer.toString(inputsKey),
							Long.toString(dataServicesInputValueId) };
					// data_services_gps_input_value
					Cursor selectInputValueGPS =
						dbRead.query("data_services_gps_input_value", null, sql, selArgs, null, null, null);
					try
					{
						if (selectInputValueGPS != null && selectInputValueGPS.moveToFirst())
						{
							long dataServicesGPSInputValueId = selectInputValueGPS.getLong(0);
							GPSInputImpl gpsInput = new GPSInputImpl();
							gpsInput.setBoxname(selectInputValueGPS.getString(5));
							gpsInput.setName(selectInputValueGPS.getString(6));
							gpsInput.setLabel(selectInputValueGPS.getString(7));
							gpsInput.setSortorder(selectInputValueGPS.getInt(8));
							gpsInput.setInputDisplay(selectInputValueGPS.getString(9));
							gpsInput.setStyle(selectInputValueGPS.getString(10));
							gpsInput.setMaxLength(selectInputValueGPS.getInt(11));
							gpsInput.setSize(selectInputValueGPS.getInt(12));
							gpsInput.setReloadOnChange(selectInputValueGPS.getInt(13) == 1);
							gpsInput.setVisible(selectInputValueGPS.getInt(14) == 1);
							gpsInput.setNewLine(selectInputValueGPS.getInt(15) == 1);
							gpsInput.setReadOnly(selectInputValueGPS.getInt(16) == 1);
							gpsInput.setNumericOnly(selectInputValueGPS.getInt(17) == 1);
							gpsInput.setMandatory(selectInputValueGPS.getInt(18) == 1);
							gpsInput.setPasswordChar(selectInputValueGPS.getInt(19) == 1);
							gpsInput.setAssignedF4PageName(selectInputValueGPS.getString(20));
							gpsInput.setAssignedF4PageId(selectInputValueGPS.getString(21));
							gpsInput.setAssignedF4GeneratePageId(selectInputValueGPS.getInt(22) == 1);
							gpsInput.setAssignedF4SendInputs(selectInputValueGPS.getInt(23) == 1);
							gpsInput.setAssignedF4IconURL(selectInputValueGPS.getString(24));
							gpsInput.setValidationErrorText(selectInputValueGPS.getString(25));
							gpsInput.setMarginTop(selectInputValueGPS.getInt(26));
							gpsInput.setMarginBottom(selectInputValueGPS.getInt(27));
							
							gpsInput.setVisibleFormula(loadFormulaInputValue(dbRead, dataServicesGPSInputValueId,
								7, 2));
							gpsInput.setReadOnlyFormula(loadFormulaInputValue(dbRead, dataServicesGPSInputValueId,
								7,
								3));
							gpsInput.setMandatoryFormula(loadFormulaInputValue(dbRead, dataServicesGPSInputValueId,
								7,
								1));
							gpsInput.setValidationFormula(loadFormulaInputValue(dbRead, dataServicesGPSInputValueId,
								7,
								5));
							
							inputValue.setInput(gpsInput);
							
							hasLoadedInput = true;
						}
					}
					finally
					{
						if (selectInputValueGPS != null)
						{
							try
							{
								selectInputValueGPS.close();
							}
							catch (Exception e)
							{
								Logger.w("PersistenceService", "close cursor failed", e);
							}
						}
					}
				}
				
				if (!hasLoadedInput)
				{
					sql = "pageKey = ? AND pageIdKey = ? AND inputsKey = ? AND inputValueId = ?";
					selArgs =
						new String[]
					{ Integer.toString(pageKey), Integer.toString(pageIdKey), Integer.toString(inputsKey),
							Long.toString(dataServicesInputValueId) };
					// data_services_summary_input_value
					Cursor selectInputValueSummary =
						dbRead.query("data_services_summary_input_value", null, sql, selArgs, null, null, null);
					try
					{
						// This is the last probe, so no flag is set after it. Summary inputs also
						// load no formulas, GET parameters or icons.
						if (selectInputValueSummary != null && selectInputValueSummary.moveToFirst())
						{
							SummaryInputImpl summaryInput = new SummaryInputImpl();
							summaryInput.setBoxname(selectInputValueSummary.getString(5));
							summaryInput.setName(selectInputValueSummary.getString(6));
							summaryInput.setLabel(selectInputValueSummary.getString(7));
							summaryInput.setSortorder(selectInputValueSummary.getInt(8));
							summaryInput.setInputDisplay(selectInputValueSummary.getString(9));
							summaryInput.setStyle(selectInputValueSummary.getString(10));
							summaryInput.setMaxLength(selectInputValueSummary.getInt(11));
							summaryInput.setSize(selectInputValueSummary.getInt(12));
							summaryInput.setReloadOnChange(selectInputValueSummary.getInt(13) == 1);
							summaryInput.setVisible(selectInputValueSummary.getInt(14) == 1);
							summaryInput.setNewLine(selectInputValueSummary.getInt(15) == 1);
							summaryInput.setReadOnly(selectInputValueSummary.getInt(16) == 1);
							summaryInput.setNumericOnly(selectInputValueSummary.getInt(17) == 1);
							summaryInput.setMandatory(selectInputValueSummary.getInt(18) == 1);
							summaryInput.setPasswordChar(selectInputValueSummary.getInt(19) == 1);
							summaryInput.setAssignedF4PageName(selectInputValueSummary.getString(20));
							summaryInput.setAssignedF4PageId(selectInputValueSummary.getString(21));
							summaryInput.setAssignedF4GeneratePageId(selectInputValueSummary.getInt(22) == 1);
							summaryInput.setAssignedF4SendInputs(selectInputValueSummary.getInt(23) == 1);
							summaryInput.setAssignedF4IconURL(selectInputValueSummary.getString(24));
							summaryInput.setValidationErrorText(selectInputValueSummary.getString(25));
							summaryInput.setSummaryHTMLBodyTemplate(selectInputValueSummary.getString(26));
							summaryInput.setSummaryHTMLStyle(selectInputValueSummary.getString(27));
							summaryInput.setSummaryFormat(selectInputValueSummary.getString(28));
							summaryInput.setSummaryImageFormat(selectInputValueSummary.getString(29));
							summaryInput.setSummaryImageMaxSize(selectInputValueSummary.getInt(30));
							summaryInput.setSummaryImageJpegCompression(selectInputValueSummary.getInt(31));
							summaryInput.setSummarySignatureFormat(selectInputValueSummary.getString(32));
							summaryInput.setSummarySignatureMaxSize(selectInputValueSummary.getInt(33));
							summaryInput.setSummarySignatureJpegCompression(selectInputValueSummary.getInt(34));
							summaryInput.setMarginTop(selectInputValueSummary.getInt(35));
							summaryInput.setMarginBottom(selectInputValueSummary.getInt(36));
							
							inputValue.setInput(summaryInput);
						}
					}
					finally
					{
						if (selectInputValueSummary != null)
						{
							try
							{
								selectInputValueSummary.close();
							}
							catch (Exception e)
							{
								Logger.w("PersistenceService", "close cursor failed", e);
							}
						}
					}
				}
				
				// The value is added even when no typed table matched; in that case its input is
				// simply never set. Callers should expect an input value without an input.
				boxImpl.addInputValue(inputValue);
			}// while
		}
		finally
		{
			if (selectInputValues != null)
			{
				try
				{
					// Failures on close are only logged, so they never replace an exception that
					// is already leaving the try block, and they never stop the method from
					// returning normally.
					selectInputValues.close();
				}
				catch (Exception e)
				{
					Logger.w("PersistenceService", "close cursor failed", e);
				}
			}
		}
	}

	/**
	 * Returns the GET parameters stored for one input, keyed by parameter name.
	 */
	private Hashtable<String, String> loadLinkUrlGETParameterInputValue(SQLiteDatabase database, int pageKey, int pageIdKey, int inputsKey, long inputId) {
		Cursor linkUrlGETParamsCursor = null;
		Hashtable<String, String> linkUrlGETParams = null;

		try {
			String where = "pageKey = ? AND pageIdKey = ? AND inputsKey = ? AND inputId = ?";
			String[] whereArgs = new String[] { Integer.toString(pageKey), Integer.toString(pageIdKey), Integer.toString(inputsKey), Long.toString(inputId) };
			
			linkUrlGETParamsCursor = database.query("data_services_link_url_get_parameter_input_value", null, where, whereArgs, null, null, null);

			// The table is created only after the query succeeds. No matching rows give an empty
			// table, not null.
			linkUrlGETParams = new Hashtable<String, String>();

			// load GET parameters of the link url
			while (linkUrlGETParamsCursor != null && linkUrlGETParamsCursor.moveToNext()) {
				// Columns 5 and 6 hold the parameter name and value. A repeated name keeps the
				// last row read, and a null name or value makes Hashtable.put throw.
				String key = linkUrlGETParamsCursor.getString(5);
				String value = linkUrlGETParamsCursor.getString(6);
				linkUrlGETParams.put(key, value);
			}
		} finally {
			if (linkUrlGETParamsCursor != null) {
				try {
					linkUrlGETParamsCursor.close();
				} catch (Exception e) {
					// A failed close is only logged so it cannot replace an exception already
					// thrown from the try block.
					Logger.w("PersistenceService", "close cursor failed", e);
				}
			}
		}

		return linkUrlGETParams;
	}

	
	/**
	 * Rebuilds a formula and its conditions for one input, or returns null if none is stored.
	 */
	private DataServiceFormula loadFormulaInputValue(SQLiteDatabase database, long inputId, int inputType, int formulaType) {
		Cursor formulaCursor = null;
		try {
			String where = "inputId = ? AND inputType = ? AND formulaType = ?";
			String[] whereArgs = new String[] { Long.toString(inputId), Integer.toString(inputType), Integer.toString(formulaType) };
			
			formulaCursor = database.query("data_services_formula_input_value", null, where, whereArgs, null, null, null);
	
			// Only the first matching row is used; further rows for the same input, type and
			// formula type are ignored.
			if (formulaCursor.moveToFirst()) {
				// Column 0 is the row id that the condition rows refer to through formulaID.
				long currentFormulaId = formulaCursor.getLong(0);
				DataServiceFormula formula = new DataServiceFormulaImpl();
				formula.setFormula(formulaCursor.getString(6));

				Cursor conditionCursor = null;
				
				try {
					// load conditions of formula
					where = "formulaID = ?";
					whereArgs = new String[] { Long.toString(currentFormulaId) };
					
					conditionCursor = database.query("data_services_condition_input_value", null, where, whereArgs, null, null, null);
					
					while (conditionCursor.moveToNext()) {
						DataServiceCondition condition = new DataServiceConditionImpl();
						
						condition.setName(conditionCursor.getString(4));
						condition.setOperator(conditionCursor.getString(5));
						condition.setInputName(conditionCursor.getString(6));
						condition.setInputValue(conditionCursor.getString(7));
						
						// Conditions are keyed by name, so a later condition with the same name
						// replaces an earlier one.
						formula.addCondition(condition.getName(), condition);
					}
				} finally {
					if (conditionCursor != null) {
						try {
							conditionCursor.close();
						} catch (Exception e) {
							Logger.w("PersistenceService", "close cursor failed", e);
						}
					}
				}

				// Returning from inside the try still runs both finally blocks, so both cursors
				// are closed.
				return formula;
			}
		} finally {
			if (formulaCursor != null) {
				try {
					formulaCursor.close();
				} catch (Exception e) {
					Logger.w("PersistenceService", "close cursor failed", e);
				}
			}
		}

		// Null when no formula row matches.
		return null;
	}

	/**
	 * Builds the lines of one box, each with its actions, from rows filtered by the page keys and
	 * box id. Rows are read in whatever order the query returns; sortOrder is only stored, not
	 * applied here.
	 */
	private void loadDataServiceLinesForBox(int pageKey, int pageIdKey, int inputsKey, SQLiteDatabase database,
			DataServiceBox box, long boxId, DataServicePage page) {

		String where = "pageKey = ? AND pageIdKey = ? AND inputsKey = ? AND boxId = ?";
		String[] whereArgs = new String[] { Integer.toString(pageKey), Integer.toString(pageIdKey), Integer.toString(inputsKey), Long.toString(boxId)};

		Cursor lineCursor = database.query("data_services_line", null, where, whereArgs, null, null, null);

		try {
			while (lineCursor != null && lineCursor.moveToNext()) {
				long lineId = lineCursor.getLong(0);
	
				// Each line carries the owning box's name plus columns 5 to 8 of the line row.
				DataServiceLine line = new DataServiceLineImpl(box.getName(), lineCursor.getString(5),
						lineCursor.getString(6), lineCursor.getString(7), lineCursor.getString(8));
	
				line.setSortOrder(lineCursor.getInt(9));
				// Flag columns count as true only when they hold exactly 1; any other value is
				// false.
				line.setIsNewEntry((lineCursor.getInt(10) == 1) ? true : false);
				line.setTextWrap((lineCursor.getInt(11) == 1) ? true : false);
				line.setDrawBorderMode(lineCursor.getString(12));
				line.setIsShowOnlyInDemo((lineCursor.getInt(13) == 1) ? true : false);
				line.setIsSendInputs((lineCursor.getInt(14) == 1) ? true : false);
				line.setLineProfileName(lineCursor.getString(15));
	
				// Actions are attached before the line is added to the box, so the box never holds
				// a line without its actions.
				loadDataServiceActionsForLine(pageKey, pageIdKey, inputsKey, database, line, lineId);
	
				box.addLine(line);
			}
		} finally {
			if (lineCursor != null) {
				try {
					lineCursor.close();
				} catch (Exception e) {
					Logger.w("PersistenceService", "close cursor failed", e);
				}
			}
		}

	}

	/**
	 * Loads actions attached directly to a box, as opposed to loadDataServiceActionsForLine, which
	 * loads those attached to a line. Both read the same table and the same columns.
	 */
	private void loadDataServiceActionsForBox(int pageKey, int pageIdKey, int inputsKey, SQLiteDatabase database,
			DataServiceBox box, long boxId) {
		String where = "pageKey = ? AND pageIdKey = ? AND inputsKey = ? AND boxId = ?";
		String[] whereArgs = new String[] { Integer.toString(pageKey), Integer.toString(pageIdKey), Integer.toString(inputsKey), Long.toString(boxId) };
		
		Cursor actionCursor = database.query("data_services_action", null, where, whereArgs, null, null, null);

		try {
			while (actionCursor != null && actionCursor.moveToNext()) {
				long actionId = actionCursor.getLong(0);
	
				DataServiceAction action = new DataServiceActionImpl();
				action.setTarget(actionCursor.getString(6));
				action.setType(actionCursor.getString(7));
				action.setTitle(actionCursor.getString(8));
	
				// Each action gets at most one contact, taken from the first matching contact row.
				loadDataServiceContactForAction(pageKey, pageIdKey, inputsKey, database, actionId, action);
	
				box.addAction(action);
			}
		} finally {
			if (actionCursor != null) {
				try {
					actionCursor.close();
				} catch (Exception e) {
					Logger.w("PersistenceService", "close cursor failed", e);
				}
			}
		}
	}

	private void loadDataServiceActionsForLine(int pageKey, int pageIdKey, int inputsKey, SQLiteDatabase database,
			DataServiceLine line, long lineId) {
		String where = "pageKey = ? AND pageIdKey = ? AND inputsKey = ? AND lineId = ?";
		String[] whereArgs = new String[] { Integer.toString(pageKey), Integer.toString(pageIdKey), Integer.toString(inputsKey), Long.toString(lineId) };
		
		Cursor actionCursor = database.query("data_services_action", null, where, whereArgs, null, null, null);

		try {
			while (actionCursor != null && actionCursor.moveToNext()) {
				long actionId = actionCursor.getLong(0);

				DataServiceAction action = new DataServiceActionImpl();
				action.setTarget(actionCursor.getString(6));
				action.setType(actionCursor.getString(7));
				action.setTitle(actionCursor.getString(8));

				loadDataServiceContactForAction(pageKey, pageIdKey, inputsKey, database, actionId, action);

				line.addAction(action);
			}
		} finally {
			if (actionCursor != null) {
				try {
					actionCursor.close();
				} catch (Exception e) {
					Logger.w("PersistenceService", "close cursor failed", e);
				}
			}
		}
	}
	
	private void loadDataServiceContactForAction(int pageKey, int pageIdKey, int inputsKey, SQLiteDatabase database, 
			long actionId, DataServiceAction action) {
		String where = "pageKey = ? AND pageIdKey = ? AND inputsKey = ? AND actionId = ?";
		String[] whereArgs = new String[] { Integer.toString(pageKey), Integer.toString(pageIdKey), Integer.toString(inputsKey), Long.toString(actionId) };
		
		
		Cursor contactCursor = database.query("data_services_contact", null, where, whereArgs, null, null, null);
		
		try {
			// When no contact row matches, the action's contact is left as it was.
			if (contactCursor != null && contactCursor.moveToFirst()) {
		
				DataServiceContact contact = new DataServiceContactImpl();
				contact.setLabel(contactCursor.getString(5));
				contact.setLastname(contactCursor.getString(6));
				contact.setFirstname(contactCursor.getString(7));
				contact.setCompanyname(contactCursor.getString(8));
				contact.setContactId(contactCursor.getString(9));
				contact.setAccountName(contactCursor.getString(10));
				contact.setAccountId(contactCursor.getString(11));
				contact.setStreet(contactCursor.getString(12));
				contact.setPostalCode(contactCursor.getString(13));
				contact.setCity(contactCursor.getString(14));
				contact.setRegion(contactCursor.getString(15));
				contact.setCountry(contactCursor.getString(16));
				contact.setPhone(contactCursor.getString(17));
				contact.setMobile(contactCursor.getString(18));
				contact.setMail(contactCursor.getString(19));
				contact.setEmployeeId(contactCursor.getString(20));
		
				action.setContact(contact);
			}
		} finally {
			if (contactCursor != null) {
				try {
					contactCursor.close();
				} catch (Exception e) {
					Logger.w("PersistenceService", "close cursor failed", e);
				}
			}
		}
	}

    private int getDataServiceConfigKey(String internalId, String username) {
        final int prime = 31;
        int result = 1;
        // Same 31-based mixing as a generated hashCode: 31*(31*1 + h(internalId)) + h(username),
        // with null counting as 0. Two different pairs can collide and then share one cached
        // config.
        result = prime * result + ((internalId == null) ? 0 : internalId.hashCode());
        // use selected DEMO username
        if (isDemo() || (isTrial() && !isQuickstart())) {
            DataServiceBackend backend = getDataServiceBackendByInternalId(internalId);
            username = (backend != null && backend.getDemoUsername() != null && !"".equals(backend
                    .getDemoUsername())) ? backend.getDemoUsername() : getResources().getString(
                    R.string.demoUsername);
        }
        result = prime * result + ((username == null) ? 0 : username.hashCode());
        return result;
    }
    
	
	@Override
	public String getUserLanguageFromCache(String backendId) {
		DataServiceConfig config = null;
		DataServiceBackend backend = getDataServiceBackendByInternalId(backendId);
		if (backend != null) {
			config = getDataServiceConfig(backendId, getUsernameForBackendId(backendId));
		} else {
			Logger.w("PersistenceService", "unable to get user language from cache - no backend for #" + backendId);
		}

		if (config != null) {
			return config.getUserLanguage();
		}

		// Falls back to "en" when the backend or its config is missing.
		return "en";
	}
    
    
    
    @Override
    public String getIconBaseURLFromCache(String backendId) {
    	// Demo and quickstart use the fixed icon base URL and skip the config entirely.
    	if (isUseDemoIconBaseURL()) {
            return "http://icons.vendor.example/ico/";
    	}

		DataServiceConfig config = null;
		DataServiceBackend backend = getDataServiceBackendByInternalId(backendId);
		if (backend != null) {
			config = getDataServiceConfig(backendId, getUsernameForBackendId(backendId));
		} else {
			Logger.w("PersistenceService", "unable to get icon base url from cache - no backend for #" + backendId);
		}

		if (config != null) {
			return config.getIconBaseURL();
		}
        // Null when the backend or its config is missing.
        return null;
    }
    
    @Override
    public boolean isUseDemoIconBaseURL() {
    	return isDemo() || isQuickstart();
    }

    @Override
    public DataServiceConfigPageAttributes getDataServicePageAttributesFromCache(String backendId, String pageName, String criteria) {
    	String id;

    	// Rejects null as well as empty page names before any lookup.
    	if (TextUtils.isEmpty(pageName)) {
			Logger.w("PersistenceService", "unable to get page attributes from cache - PageName is empty");
    		return null;
    	}
    	
        DataServiceConfig config = null;
		DataServiceBackend backend = getDataServiceBackendByInternalId(backendId);
		if (backend != null) {
			config = getDataServiceConfig(backendId, getUsernameForBackendId(backendId));
		} else {
			Logger.w("PersistenceService", "unable to get page attributes from cache - no backend for #" + backendId);
		}

        if( config != null ) {
        	Hashtable<String, DataServiceConfigPageAttributes> pageAttributes = config.getPageAttributes();
            // Attribute keys have the form "pageName;criteria". With null criteria the key is just
            // "pageName;", so the fallback below looks up the same key again.
            id = pageName + ";";
            
            //criteria are optional
            if (criteria != null) {
    	        id += criteria; 
            }

            //First try with criteria
            DataServiceConfigPageAttributes attributes = pageAttributes.get(id);
            
            //try without criteria
            if( attributes == null ) {
            	// Fallback to the criteria-less entry when no entry matches the given criteria.
            	id = pageName + ";";
    	        attributes = pageAttributes.get(id);
            }
            return attributes;
        }

        return null;
    }

 
    @Override
    public DataServiceLineProfile getDataServiceLineProfileFromCache(String backendId, String lineprofilename) {
		DataServiceConfig config = null;
		DataServiceBackend backend = getDataServiceBackendByInternalId(backendId);
		if (backend != null) {
			config = getDataServiceConfig(backendId, getUsernameForBackendId(backendId));
		} else {
			Logger.w("PersistenceService", "unable to get line profile from cache - no backend for #" + backendId);
		}

		if (config != null) {
			return (DataServiceLineProfile) config.getLineProfiles().get(lineprofilename);
		}

		return null;
    }
    
    @Override
    public Hashtable<String, DataServiceImage> getDataServiceImageDataFromCache(String backendId) {
		DataServiceConfig config = null;
		DataServiceBackend backend = getDataServiceBackendByInternalId(backendId);
		if (backend != null) {
			config = getDataServiceConfig(backendId, getUsernameForBackendId(backendId));
		} else {
			Logger.w("PersistenceService", "unable to get image data from cache - no backend for #" + backendId);
		}

		if (config != null) {
			return config.getImageData();
		}

		return null;
    }
    
    
    @Override
    public int getEntriesVisibleFromCachedBox(String backendId, String boxname) {
    	DataServiceConfig config = null;

		DataServiceBackend backend = getDataServiceBackendByInternalId(backendId);
		if (backend != null) {
	        String key = getUsernameForBackendId(backendId);
	        // Reads the config table directly instead of going through getDataServiceConfig, so
	        // only an already cached config is seen here.
	        config = configs.get(getDataServiceConfigKey(backendId, key));
		} else {
			Logger.w("PersistenceService", "unable to get config from cache - no backend for #" + backendId);
		}

		// -1 is returned when there is no backend, no cached config or no box of that name.
		int value = -1;
        if (config != null && config.getBoxConfigs().containsKey(boxname)) {
            // The cast assumes every box config stored under this name is a PersistableInputBox.
            PersistableInputBox box = (PersistableInputBox) config.getBoxConfigs().get(boxname);
            value = box.getEntriesVisible();
        }
        return value;
    }

    @Override
    public void addLastDataServiceHit(String backendId,
                                        String pageName,
                                        String pageId,
                                        DataServiceLastHit dsLastHit) {

        DataServiceBackend dsBackend = this.getDataServiceBackendByInternalId(backendId);

        if (dsBackend != null) {

            SQLiteDatabase database = this.databaseOpenHelper.getWritableDatabase();
            try {
                // This page key is built from the backend, the backend's user and the page name.
                // Together with pageIdKey and lasthitKey it scopes every row this method deletes
                // or inserts.
                int username = this.getDataServicePageKey(backendId, this.getUsernameForBackendId(backendId), pageName);
                int pageIdKey = this.getDataServicePageIdKey(pageId);
                int lasthitKey = this.getDataServiceLastHitKey(dsLastHit);
                // first remove all entries that match pagekey, pageIdKey and lasthitKey
                database.beginTransaction();
                String whereClause = "pageKey = ? AND pageIdKey = ? AND lasthitKey = ?";
                String[] whereArgs = {Integer.toString(username),
                                        Integer.toString(pageIdKey),
                                        Integer.toString(lasthitKey)};
                // This count covers all four tables and is used only for the log message below.
                int rows = 0;
                rows += database.delete("data_services_lasthit_line", whereClause, whereArgs);
                rows += database.delete("data_services_lasthit_action", whereClause, whereArgs);
                rows += database.delete("data_services_lasthit_contact", whereClause, whereArgs);
                rows += database.delete("data_services_lasthit_image", whereClause, whereArgs);
                Logger.v("PersistenceService", 
                        "addLastDataServiceHit() removing old entry affected " + rows + " rows");
                // Every line of this hit gets the same timestamp. getLastDataServiceHits sorts by
                // it to group lines into hits and to decide which hits are the newest.
                long creationTs = System.currentTimeMillis();
                for (int l = 0; l < dsLastHit.getLineCount(); l++) {
                    DataServiceLine line = dsLastHit.getLineAt(l);
                    ContentValues cvLine = new ContentValues();
                    cvLine.put("pageKey", Integer.valueOf(username));
                    cvLine.put("pageIdKey", Integer.valueOf(pageIdKey));
                    cvLine.put("lasthitKey", Integer.valueOf(lasthitKey));
                    cvLine.put("saveTimestamp", Long.valueOf(creationTs));
                    cvLine.put("linkpagename", line.getLinkpagename());
                    cvLine.put("linkpageid", line.getLinkpageid());
                    cvLine.put("text", line.getText());
                    cvLine.put("style", line.getStyle());
                    cvLine.put("sortOrder", Integer.valueOf(line.getSortOrder()));
                    cvLine.put("isNewEntry", Boolean.valueOf(line.isNewEntry()));
                    cvLine.put("textWrap", Boolean.valueOf(line.isTextWrap()));
                    cvLine.put("drawBorderMode", line.getDrawBorderMode());
                    cvLine.put("isShowOnlyInDemo", Boolean.valueOf(line.isShowOnlyInDemo()));
                    cvLine.put("isSendInputs", Boolean.valueOf(line.isSendInputs()));
                    cvLine.put("lineProfileName", line.getLineProfileName());
                    // The row id returned here links the action rows below to this line. If the
                    // insert fails, the value is -1 and the actions are stored under that id.
                    long lineId = database.insert("data_services_lasthit_line", null, cvLine);
                    for (int a = 0; a < line.actionCount(); a++) {
                        DataServiceAction action = line.getActionAt(a);
                        ContentValues cvAction = new ContentValues();
                        cvAction.put("pageKey", Integer.valueOf(username));
                        cvAction.put("pageIdKey", Integer.valueOf(pageIdKey));
                        cvAction.put("lasthitKey", Integer.valueOf(lasthitKey));
                        cvAction.put("lineId", Long.valueOf(lineId));
                        cvAction.put("target", action.getTarget());
                        cvAction.put("type", action.getType());
                        cvAction.put("title", action.getTitle());
                        // The action's row id links exactly one contact row to it.
                        // loadDataServiceContact reads only the first matching contact.
                        long actionId = database.insert("data_services_lasthit_action", null, cvAction);
                        ContentValues cvContact = new ContentValues();
                        cvContact.put("pageKey", Integer.valueOf(username));
                        cvContact.put("pageIdKey", Integer.valueOf(pageIdKey));
                        cvContact.put("lasthitKey", Integer.valueOf(lasthitKey));
                        // Each action is stored with its contact, so getContact() must return a
                        // contact for every action.
                        cvContact.put("actionId", Long.valueOf(actionId));
                        cvContact.put("label", action.getContact().getLabel());
                        cvContact.put("lastname", action.getContact().getLastname());
                        cvContact.put("firstname", action.getContact().getFirstname());
                        cvContact.put("companyname",
                                action.getContact().getCompanyname());
                        cvContact.put("contactId", action.getContact().getContactId());
                        cvContact.put("accountName", action.getContact().getAccountName());
                        cvContact.put("accountId", action.getContact().getAccountId());
                        cvContact.put("street", action.getContact().getStreet());
                        cvContact.put("postalCode", action.getContact().getPostalCode());
                        cvContact.put("city", action.getContact().getCity());
                        cvContact.put("region", action.getContact().getRegion());
                        cvContact.put("country", action.getContact().getCountry());
                        cvContact.put("phone", action.getContact().getPhone());
                        cvContact.put("mobile", action.getContact().getMobile());
                        cvContact.put("mail", action.getContact().getMail());
                        cvContact.put("employeeId", action.getContact().getEmployeeId());
                        database.insert("data_services_lasthit_contact",
                                                        null,
                                                        cvContact);
                    }
                }
                // save images
                Iterator<DataServiceImage> images = dsLastHit.getImageData().values().iterator();
                while (images.hasNext()) {
                    DataServiceImage image = images.next();

                    Hashtable<String, String> urls = image.getURLs();
                    Enumeration<String> e = urls.keys();
                    while (e.hasMoreElements()) {
                        String iconset = e.nextElement();
                        String url = urls.get(iconset);

                        ContentValues cvImage = new ContentValues();
                        cvImage.put("pageKey", Integer.valueOf(username));
                        cvImage.put("pageIdKey", Integer.valueOf(pageIdKey));
                        cvImage.put("lasthitKey", Integer.valueOf(lasthitKey));
                        cvImage.put("name", image.getName());
                        cvImage.put("url", url);
                        cvImage.put("size", image.getSize());
                        cvImage.put("iconSet", iconset);
                        database.insert("data_services_lasthit_image",
                                                        null,
                                                        cvImage);
                    }
                }
                // This is reached only when every insert ran without throwing. Without it,
                // endTransaction discards all changes made above.
                database.setTransactionSuccessful();
            } catch (Exception ex) {
                Logger.e("PersistenceService",
                            "addLastDataServiceHit() failed",
                            ex);
            } finally {
                if (database != null) {
                    try {
                        // endTransaction runs on both success and failure, and it ends the
                        // transaction begun above. If getKey calls throw before beginTransaction,
                        // no transaction is open here.
                        database.endTransaction();
                    } catch (Exception ex) {
                        Logger.w("PersistenceService",
                                    "Ending add last data service hit transaction failed",
                                    ex);
                    }
                }
            }
        }
        else {
            Logger.w("PersistenceService", 
                    "unable to add last hit - no backend for #" + backendId);
        }
    }


    @Override
    public Vector<DataServiceLastHit> getLastDataServiceHits(String backendId,
                                            String pageName,
                                            String pageId,
                                            String pageTitle,
                                            int numberOfLastHits) {
        // An empty vector is returned when the backend is unknown or any step fails. It never
        // returns null.
        Vector<DataServiceLastHit> vReturn = new Vector<DataServiceLastHit>();
        Vector<Integer> vDeleteLasthits = new Vector<Integer>();

        DataServiceBackend dsBackend = this.getDataServiceBackendByInternalId(backendId);

        if (dsBackend != null) {

            SQLiteDatabase database = this.databaseOpenHelper.getWritableDatabase();
            try {
                int username = this.getDataServicePageKey(backendId, this.getUsernameForBackendId(backendId), pageName);
                int pageIdKey = this.getDataServicePageIdKey(pageId);
                // The transaction is opened on the writable database because this read may also
                // delete surplus hits.
                database.beginTransaction();
                // load all lines, newest saveTimestamp first
                String selection = "pageKey = ? AND pageIdKey = ?";
                String[] selectionArgs = {Integer.toString(username), Integer.toString(pageIdKey)};
                Cursor cursorLine = database.query("data_services_lasthit_line", 
                                                    null, 
                                                    selection, 
                                                    selectionArgs, 
                                                    null, 
                                                    null, 
                                                    "saveTimestamp DESC");
                DataServiceLastHit lashHit = null;
                int lastHitKeyTmp = 0;
                try {
                    while ((cursorLine != null) && cursorLine.moveToNext()) {
                        long lineId = cursorLine.getLong(0);
                        // The projection is null, so every index read here follows the table's
                        // column order. Index 0 is taken as the line id that action rows store in
                        // lineId, and index 3 as lasthitKey. Reordering the table's columns breaks
                        // these reads without any error.
                        int lasthitKey = cursorLine.getInt(3);
                        // new dataservicelastHit?
                        if ((lashHit == null) || (lasthitKey != lastHitKeyTmp)) {
                            lashHit = new DataServiceLastHitImpl();
                            // The first numberOfLastHits distinct keys are kept and every older
                            // key is queued for deletion. With a limit of 3 and keys in the order
                            // 7, 7, 5, 9, 4, hits 7, 5 and 9 are returned and 4 is deleted. A
                            // limit of zero or less returns nothing and queues every stored hit
                            // for deletion.
                            if (vReturn.size() < numberOfLastHits) {
                                vReturn.add(lashHit);
                                // only load images for new lastHits
                                Hashtable<String, DataServiceImage> images = this.loadLastHitImages(
                                                database,
                                                username,
                                                pageIdKey,
                                                lasthitKey);
                                // Images are loaded once per returned hit, keyed by the hit's
                                // lasthitKey, not once per line.
                                lashHit.setImageData(images);
                            }
                            else {
                                vDeleteLasthits.addElement(Integer.valueOf(lasthitKey));
                            }
                            lastHitKeyTmp = lasthitKey;
                        }
                        // After the first key has been queued for deletion, all later rows are
                        // older still, so lines are no longer built.
                        if (vDeleteLasthits.size() > 0) {
                            // we already have more lasthits in the vDeleteLasthits vector
                            // than we need -> no need to load the lines
                            continue;
                        }
                        DataServiceLine line = new DataServiceLineImpl(pageTitle, 
                                                                        cursorLine.getString(5),
                                                                        cursorLine.getString(6),
                                                                        cursorLine.getString(7),
                                                                        cursorLine.getString(8));
                        // Flag columns hold 1 for true. Any other stored value reads as false.
                        line.setSortOrder(cursorLine.getInt(9));
                        line.setIsNewEntry(cursorLine.getInt(10) == 1);
                        line.setTextWrap(cursorLine.getInt(11) == 1);
                        line.setDrawBorderMode(cursorLine.getString(12));
                        line.setIsShowOnlyInDemo(cursorLine.getInt(13) == 1);
                        line.setIsSendInputs(cursorLine.getInt(14) == 1);
                        line.setLineProfileName(cursorLine.getString(15));
                        this.loadDataServiceAction(database,
                                                    username,
                                                    pageIdKey,
                                                    lineId,
                                                    line);
                        lashHit.addLine(line);
                    }
                    // clear all lasthits we have already too much
                    for (int i = 0; i < vDeleteLasthits.size(); i++) {
                        int lasthitKey = vDeleteLasthits.elementAt(i).intValue();
                        String whereClause = "pageKey = ? AND pageIdKey = ? AND lasthitKey = ?";
                        String[] whereArgs = new String[]{Integer.toString(username),
                                                                Integer.toString(pageIdKey),
                                                                Integer.toString(lasthitKey)};
                        int rows = 0;
                        rows += database.delete("data_services_lasthit_line", whereClause, whereArgs);
                        rows += database.delete("data_services_lasthit_action", whereClause, whereArgs);
                        rows += database.delete("data_services_lasthit_contact", whereClause, whereArgs);
                        rows += database.delete("data_services_lasthit_image", whereClause, whereArgs);

                        Logger.v("PersistenceService", 
                                "addLastDataServiceHit() removing old entry with lasthitKey: " 
                                + lasthitKey + " affected " + rows + " rows");
                    }
                    // This commits the deletions. The reads themselves change nothing.
                    database.setTransactionSuccessful();
                }
                finally {
                    try {
                        cursorLine.close();
                    }
                    catch (Exception ex) {
                        Logger.w("PersistenceService",
                                    "close cursor failed",
                                    ex);
                    }
                }
            }
            catch (Exception ex) {
                Logger.e("PersistenceService",
                            "getLastDataServiceHirs() failed",
                            ex);
            }
            finally {
                if (database != null) {
                    try {
                        database.endTransaction();
                    }
                    catch (Exception ex) {
                        Logger.w("PersistenceService",
                                    "Ending get last data service hits transaction failed",
                                    ex);
                    }
                }
            }
        }
        else {
            Logger.w("PersistenceService",
                        "unable to get last hits - no backend for #" + backendId);
        }
        // Hits come back newest first. Each hit holds its lines in stored row order, grouped by
        // the newest timestamp.
        return vReturn;
    }


    /**
     * This attaches every action stored for one line, in query order. Rows are matched by lineId
     * within the same page keys.
     */
    private void loadDataServiceAction(SQLiteDatabase database,
                                        int username,
                                        int pageIdKey,
                                        long lineId,
                                        DataServiceLine line) {
        String selection = "pageKey = ? AND pageIdKey = ? AND lineId = ?";
        String[] selectionArgs = {Integer.toString(username),
                                    Integer.toString(pageIdKey),
                                    Long.toString(lineId)};
        Cursor cursorAction = database.query("data_services_lasthit_action",
                                                        null,
                                                        selection,
                                                        selectionArgs,
                                                        null,
                                                        null,
                                                        null);
        try {
            // A line without action rows is left with no actions.
            while (cursorAction.moveToNext()) {
                long actionId = cursorAction.getLong(0);
                DataServiceAction action = new DataServiceActionImpl();
                action.setTarget(cursorAction.getString(5));
                action.setType(cursorAction.getString(6));
                action.setTitle(cursorAction.getString(7));
                this.loadDataServiceContact(database,
                                            username,
                                            pageIdKey,
                                            actionId,
                                            action);
                line.addAction(action);
            }
        }
        finally {
            try {
                cursorAction.close();
            }
            catch (Exception ex) {
                Logger.w("PersistenceService",
                            "close cursor failed",
                            ex);
            }
        }
    }


    private void loadDataServiceContact(SQLiteDatabase database,
                                        int username, 
                                        int pageIdKey, 
                                        long actionId,
                                        DataServiceAction action) {
        String selection = "pageKey = ? AND pageIdKey = ? AND actionId = ?";
        String[] selectionArgs = {Integer.toString(username),
                                    Integer.toString(pageIdKey),
                                    Long.toString(actionId)};
        Cursor cursorContact = database.query("data_services_lasthit_contact",
                                                        null,
                                                        selection,
                                                        selectionArgs,
                                                        null,
                                                        null,
                                                        null);
        try {
            // Only the first contact row is used. If no row exists, the action keeps whatever
            // contact it already had.
            if (cursorContact.moveToFirst()) {
                DataServiceContact contact = new DataServiceContactImpl();
                contact.setLabel(cursorContact.getString(5));
                contact.setLastname(cursorContact.getString(6));
                contact.setFirstname(cursorContact.getString(7));
                contact.setCompanyname(cursorContact.getString(8));
                contact.setContactId(cursorContact.getString(9));
                contact.setAccountName(cursorContact.getString(10));
                contact.setAccountId(cursorContact.getString(11));
                contact.setStreet(cursorContact.getString(12));
                contact.setPostalCode(cursorContact.getString(13));
                contact.setCity(cursorContact.getString(14));
                contact.setRegion(cursorContact.getString(15));
                contact.setCountry(cursorContact.getString(16));
                contact.setPhone(cursorContact.getString(17));
                contact.setMobile(cursorContact.getString(18));
                contact.setMail(cursorContact.getString(19));
                contact.setEmployeeId(cursorContact.getString(20));
                action.setContact(contact);
            }
        }
        finally {
            try {
                cursorContact.close();
            }
            catch (Exception ex) {
                Logger.w("PersistenceService",
                            "close cursor failed",
                            ex);
            }
        }
    }


    /**
     * This rebuilds the images of one hit, keyed by image name. Each row adds one icon set's url.
     */
    private Hashtable<String, DataServiceImage> loadLastHitImages(SQLiteDatabase database,
                                                                    int username,
                                                                    int pageIdKey,
                                                                    int lasthitKey) {
        Hashtable<String, DataServiceImage> hshReturn = new Hashtable<String, DataServiceImage>();
        Cursor cursorChild = null;
        try {
            String selection = "pageKey = ? AND pageIdKey = ? AND lasthitKey = ?";
            String[] selectionArgs = {Integer.toString(username),
                                        Integer.toString(pageIdKey),
                                        Integer.toString(lasthitKey)};
            cursorChild = database.query("data_services_lasthit_image",
                                                            null,
                                                            selection,
                                                            selectionArgs,
                                                            null,
                                                            null,
                                                            null);
            while (cursorChild.moveToNext()) {
                String imageName = cursorChild.getString(4);
                DataServiceImage imageData;
                // Rows that share a name fold into one image. Name and size are overwritten by
                // each row, so the last row's size wins.
                if (hshReturn.containsKey(imageName)) {
                    imageData = hshReturn.get(imageName);
                }
                else {
                    imageData = new DataServiceImageImpl();
                    hshReturn.put(imageName, imageData);
                }
                imageData.setName(imageName);
                imageData.setSize(cursorChild.getString(6));
                // The arguments are iconSet from index 7 and url from index 5, which is the
                // reverse of the table's column order.
                imageData.addURL(cursorChild.getString(7), cursorChild.getString(5));
            }
        }
        finally {
            if (cursorChild != null) {
                try {
                    cursorChild.close();
                }
                catch (Exception ex) {
                    Logger.w("PersistenceService",
                                "close cursor failed",
                                ex);
                }
            }
        }
        return hshReturn;
    }


    @Override
    public long getTrialStart() {
        // -1 means no trial start has been recorded. A stored value that is not a long makes
        // parseLong throw NumberFormatException.
        if (this.licenseSettings.containsKey("trial_start")) {
            return Long.parseLong(this.licenseSettings.getProperty("trial_start"));
        }
        else {
            return -1;
        }
    }


    @Override
    public void setTrialStart(long trialStart) {
        // This only changes the in-memory properties. Nothing in this method writes them to
        // storage.
        this.licenseSettings.setProperty("trial_start", Long.toString(trialStart));
    }


    @Override
    public void clearImageCache() {

        SQLiteDatabase database = this.databaseOpenHelper.getWritableDatabase();
        try {
            database.beginTransaction();
            // A null where clause deletes every cached image in a single transaction.
            database.delete("image_cache", null, null);
            database.setTransactionSuccessful();
        }
        catch (Exception ex) {
            Logger.e("PersistenceService",
                        "clearImageCache() failed",
                        ex);
        }
        finally {
            if (database != null) {
                try {
                    database.endTransaction();
                }
                catch (Exception ex) {
                    Logger.w("PersistenceService",
                                "Ending clear image cache transaction failed",
                                ex);
                }
            }
        }
    }


    @Override
    public boolean isImageInCache(String url) {

        boolean bReturn = false;
        // A failing query is logged and reported as not cached.
        SQLiteDatabase database = this.databaseOpenHelper.getReadableDatabase();
        try {
            String selection = "(url = ?)";
            String[] selectionArgs = new String[]{url};
            Cursor cursor = database.query(
                                            "image_cache",
                                            null,
                                            selection,
                                            selectionArgs,
                                            null,
                                            null,
                                            null);
            if (cursor != null) {
                try {
                    // Any row with this url counts as cached. The number of duplicates does not
                    // matter.
                    bReturn = cursor.getCount() > 0;
                }
                finally {
                    if (cursor != null) {
                        try {
                            cursor.close();
                        }
                        catch (Exception ex) {
                            Logger.w("PersistenceService",
                                        "close cursor failed",
                                        ex);
                        }
                    }
                }
            }
        }
        catch (Exception ex) {
            Logger.e("PersistenceService",
                        "isImageInCache() failed",
                        ex);
        }
        return bReturn;
    }


    @Override
    public byte[] getImageFromCache(String url) {

        // The result is null when the url is not cached or the lookup fails.
        byte[] bytReturn = null;
        SQLiteDatabase database = this.databaseOpenHelper.getReadableDatabase();
        try {
            String selection = "(url = ?)";
            String[] selectionArgs = new String[]{url};
            Cursor cursor = database.query("image_cache",
                                                        null,
                                                        selection,
                                                        selectionArgs,
                                                        null,
                                                        null,
                                                        null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        // Index 1 is taken as the image bytes, so this depends on the column order
                        // of image_cache.
                        bytReturn = cursor.getBlob(1);
                    }
                }
                finally {
                    if (cursor != null) {
                        try {
                            cursor.close();
                        }
                        catch (Exception ex) {
                            Logger.w("PersistenceService",
                                        "close cursor failed",
                                        ex);
                        }
                    }
                }
            }
        }
        catch (Exception ex) {
            Logger.e("PersistenceService",
                        "getImageFromCache() failed",
                        ex);
        }
        return bytReturn;
    }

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

    /**
     * Fallback order is the style itself, then the XML default theme from level 2, then the
     * branding default theme from level 1, then the internal default theme at every level. The
     * first non-null width wins; null means no layer defines it.
     */
    @Override
    public Integer getBorderWidth(SapStyle style){
        if(style != null){
            Integer value = style.getBorderWidth();
            if(value != null)
                return value;
            else if(style.getName() != null){
                // Value not defined, look up in XML theme
                if(style.getThemeLevel() >= 2){
                    // The default theme is cached on first successful lookup; while the name or
                    // theme stays missing the lookup is retried on every call.
                    if(xmlDefaultTheme == null){
                        String defaultThemeName = getXmlDefaultThemeName();
                        if(defaultThemeName != null){
                            Hashtable<String, SapTheme> xmlThemes = (Hashtable<String, SapTheme>) getXmlThemes();
                            if(xmlThemes != null)
                                xmlDefaultTheme = xmlThemes.get(defaultThemeName);
                        }
                    }
                    
                    if(xmlDefaultTheme != null){
                        SapStyle xmlStyle = xmlDefaultTheme.getStyle(style.getName());
                        if(xmlStyle != null){
                            value = xmlStyle.getBorderWidth();
                            if(value != null)
                                return value;
                        }
                    }
                }
                
                // Value not defined, look up in branding theme
                if(style.getThemeLevel() >= 1){
                    if(brandingDefaultTheme == null){
                        String defaultThemeName = getBrandingDefaultThemeName();
                        if(defaultThemeName != null){
                            Hashtable<String, SapTheme> brandingThemes = getBrandingThemes();
                            if(brandingThemes != null)
                                brandingDefaultTheme = brandingThemes.get(defaultThemeName);
                        }
                    }
                    
                    if(brandingDefaultTheme != null){
                        SapStyle brandingStyle = brandingDefaultTheme.getStyle(style.getName());
                        if(brandingStyle != null){
                            value = brandingStyle.getBorderWidth();
                            if(value != null)
                                return value;
                        }
                    }
                }

                // Value not defined, look up in internal theme
                if(internalDefaultTheme == null){
                    String defaultThemeName = getInternalDefaultThemeName();
                    if(defaultThemeName != null){
                        Hashtable<String, SapTheme> internalThemes = (Hashtable<String, SapTheme>) getInternalThemes();
                        if(internalThemes != null)
                            internalDefaultTheme = internalThemes.get(defaultThemeName);
                    }
                }
                
                if(internalDefaultTheme != null){
                    SapStyle internalStyle = internalDefaultTheme.getStyle(style.getName());
                    if(internalStyle != null){
                        value = internalStyle.getBorderWidth();
                        if(value != null)
                            return value;
                    }
                }
            }
        }
        return null;
    }

    /**
     * The no-auto-gradient marker color is created before parsing so it exists even if the
     * internal theme fails to load.
     */
    private void initInternalTheme() {
        noAutoGradientValue = new SapColorImpl("com.dalverix.sap.shared.materials.themes.NO_AUTO_GRADIENT", "com.dalverix.sap.shared.materials.themes.NO_AUTO_GRADIENT", 0);
        
        InputStream themeInputStream = null;
        try {
            themeInputStream = getResources().openRawResource(R.raw.internal_theme);
            byte[] themeBuffer = IOUtils.streamToBytes(themeInputStream);
            // The bytes are decoded with the platform default charset, which is UTF-8 on Android.
            String xmlStr = new String(themeBuffer);
            
            MaterialFactory materialFactory = new MaterialFactoryImpl();
            XMLInternalThemeHandlerCallback cb = new XMLInternalThemeHandlerCallback() {
                @Override
                public void logWarn(String message, Throwable th) {
                    Logger.w("PersistenceService", message, th);
                }
                @Override
                public void logWarn(String msg) {
                    Logger.w("PersistenceService", msg);
                }
                @Override
                public void logInfo(String msg) {
                    Logger.i("PersistenceService", msg);
                }
                @Override
                public void logError(String message, Throwable th) {
                    Logger.e("PersistenceService", message, th);
                }
                @Override
                public void logError(String msg) {
                    Logger.e("PersistenceService", msg);
                }
                @Override
                public void logDebug(String msg) {
                    Logger.d("PersistenceService", msg);
                }
            };
            SAXParserFactory spf = SAXParserFactory.newInstance();
            spf.setNamespaceAware(true);
            SAXParser sp = spf.newSAXParser();
            // The handler receives this service, so parsed themes are handed back here rather than
            // returned.
            sp.parse(new InputSource(new StringReader(xmlStr)), new XMLInternalThemeHandler(cb, materialFactory, this));
        } 
        catch (IOException ioex) {
            Logger.e("PersistenceService", "error reading internal theme", ioex);
        }
        catch(ParserConfigurationException pcex){
            Logger.e("PersistenceService", "parsing error while reading internal theme", pcex);
        }
        catch(SAXException saxex){
            Logger.e("PersistenceService", "parsing error while reading internal theme", saxex);
        }
        catch(Exception ex){
            Logger.e("PersistenceService", "unknown error while reading internal theme", ex);
        }
        finally {
            if(themeInputStream != null){
                try {
                    themeInputStream.close();
                } 
                catch (IOException e) {
                    Logger.w("PersistenceService", "closing input stream failed", e);
                }
            }
        }
    }

    // LICENSE SETTINGS
    @Override
    public String getBrandingConfigUrl() {
        return licenseSettings.getProperty("branding_config_url");
    }

    @Override
    public void setBrandingConfigUrl(String url) {
        // A null url removes the key so getBrandingConfigUrl returns null again rather than a
        // stale value.
        if (url != null) {
            licenseSettings.setProperty("branding_config_url", url);
        } else if (licenseSettings.containsKey("branding_config_url")) {
            licenseSettings.remove("branding_config_url");
        }
    }
    
    // CREDENTIALS
	@Override
	public void cleanUpStoredCredentials(){
        cleanUpPersistentCredentials();
        cleanUpTransientCredentials();
	}
	
	/**
	 * Only keys that begin with the username prefix are scanned, so a password or valid flag with
	 * no username key under the same id is never removed here. Removal is collected first and
	 * applied after the loop, so the map from getAll is not modified while it is iterated.
	 */
	private void cleanUpPersistentCredentials(){
	    List<String> toRemove = new ArrayList<String>();
        
        Map<String, ?> allEntries = sharedPrefs.getAll();
        for(String key : allEntries.keySet()){
            if(key.startsWith("backend_username_")){
                String internalId = key.substring("backend_username_".length());
                DataServiceBackend ds = getDataServiceBackendByInternalId(internalId);
                if(ds != null){
                    // data service backend exists
                    if(!isPasswordStorageAllowed()){
                        toRemove.add(internalId);
                    }
                }
                else if("com.dalverix.sap.shared.services.PersistenceService.CREDENTIALS_ID_GLOBAL".equals(internalId)){
                    // check whether this is allowed
                    if(!isPasswordStorageAllowed() || !isOneForAllBackendConfigured()){
                        toRemove.add(internalId);
                    }
                }
                else{
                    // check for SSO
                    SSOLoginConfiguration ssoLoginConfig = getSSOConfigByInternalId(internalId);
                    if(ssoLoginConfig != null){
                        // configuration exists, check all relevant values
                        if( "None".equalsIgnoreCase(ssoLoginConfig.getCredentialsStorageMethod()) 
                            || "Transient".equalsIgnoreCase(ssoLoginConfig.getCredentialsStorageMethod()) 
                            || (!"Persistent".equalsIgnoreCase(ssoLoginConfig.getCredentialsStorageMethod())
                                && !isPasswordStorageAllowed()) ){
                            toRemove.add(internalId);
                        }
                    }
                    else{
                        // no matching data service backend or one-for-all configuration found
                        toRemove.add(internalId);
                    }
                }
            }
        }
        // A single commit covers all removals; nothing is written when no id qualifies.
        if(toRemove.size() > 0) {
            for(int i = 0; i < toRemove.size(); i++) {
                String id = toRemove.get(i);
                prefsEditor.remove("backend_username_" + id);
                prefsEditor.remove("backend_password_" + id);
                prefsEditor.remove("backend_valid_" + id);
            }
            prefsEditor.commit();
        }
	}
	
	/**
	 * This is the mirror image of cleanUpPersistentCredentials: an entry is dropped here exactly
	 * when the persistent side would keep it, so each id lives in at most one store after both
	 * run.
	 */
	private void cleanUpTransientCredentials(){
        if (transientCredentialsTable.size() != 0) {
            List<String> toRemove = new ArrayList<String>();
            for(String key : transientCredentialsTable.keySet()){
                DataServiceBackend ds = getDataServiceBackendByInternalId(key);
                if(ds != null){
                    // data service backend exists
                    if(isPasswordStorageAllowed()){
                        toRemove.add(key);
                    }
                }
                else if("com.dalverix.sap.shared.services.PersistenceService.CREDENTIALS_ID_GLOBAL".equals(key)){
                    // check whether this is allowed
                    if(isPasswordStorageAllowed() || !isOneForAllBackendConfigured()){
                        toRemove.add(key);
                    }
                }
                else{
                    // check for SSO
                    SSOLoginConfiguration ssoLoginConfig = getSSOConfigByInternalId(key);
                    if(ssoLoginConfig != null){
                        // configuration exists, check all relevant values
                        if( "None".equalsIgnoreCase(ssoLoginConfig.getCredentialsStorageMethod()) 
                                || "Persistent".equalsIgnoreCase(ssoLoginConfig.getCredentialsStorageMethod())
                                    || (!"Transient".equalsIgnoreCase(ssoLoginConfig.getCredentialsStorageMethod())
                                        && isPasswordStorageAllowed()) ){
                            toRemove.add(key);
                        }
                    }
                    else{
                        // no matching data service backend or one-for-all configuration found
                        toRemove.add(key);
                    }
                }
            }
            // Removal runs after the key loop so the Hashtable is not changed while its key set is
            // iterated.
            for(int i = 0; i < toRemove.size(); i++){
                transientCredentialsTable.remove(toRemove.get(i));
            }
        }
	}
	
	@Override
    public void clearNonPersistentCredentials() {
        transientCredentialsTable.clear();
        ssoAuthSessionCredentialsTable.clear();
    }

    @Override
    public void invalidateCredentials(SapBackendCredentials sapBackendCredentials, String dsBackendInternalId) {
        sapBackendCredentials.setValid(false);
        if (isPasswordStorageAllowed()) {
            prefsEditor.putBoolean("backend_valid_" + dsBackendInternalId, false);
            prefsEditor.commit();
        }
    }

    @Override
    public void invalidateSSOCredentials(SapBackendCredentials sapBackendCredentials, SSOLoginConfiguration ssoLoginConfig) {
        sapBackendCredentials.setValid(false);
        if(ssoLoginConfig != null){
            // This follows the same rule as cleanUpPersistentCredentials: Persistent always
            // writes, Transient and None never write, and any other method defers to the global
            // setting. Only the stored valid flag is touched; username and password stay.
            boolean passwordStorageAllowed = false;
            String passwordStorageMethod = ssoLoginConfig.getCredentialsStorageMethod();
            // A null storage method throws here, unlike the constant-first comparisons in the
            // clean-up methods.
            if(passwordStorageMethod.equalsIgnoreCase("Persistent")){
                passwordStorageAllowed = true;
            } 
            else if(!passwordStorageMethod.equalsIgnoreCase("Transient") && !passwordStorageMethod.equalsIgnoreCase("None")) {
                passwordStorageAllowed = isPasswordStorageAllowed();
            }
            if(passwordStorageAllowed){
                prefsEditor.putBoolean("backend_valid_" + ssoLoginConfig.getInternalId(), false);
                prefsEditor.commit();
            }
        }
        else{
            Logger.e("PersistenceService", "error invalidating SSO credentials - SSO system is null!");
        }
    }

    @Override
    public SapBackendCredentials getCredentials(String dsBackendInternalId) {
        SapBackendCredentials credentials;
        // Demo, or trial outside quickstart, never reads stored credentials. A backend with a
        // non-empty demo username gets a fresh object pairing that name with the shared demo
        // password; otherwise the shared demo object itself is returned, so changes to it affect
        // every caller.
        if (isDemo() || (isTrial() && !isQuickstart())) {
            DataServiceBackend dsb = getDataServiceBackendByInternalId(dsBackendInternalId);
            if(dsb != null && dsb.getDemoUsername() != null && !"".equals(dsb.getDemoUsername())){
                credentials = new SapBackendCredentialsImpl();
                credentials.setUsername(dsb.getDemoUsername());
                credentials.setPassword(demoCredentialsDataServices.getPassword());
                credentials.setValid(true);
            }
            else{
                credentials = demoCredentialsDataServices;
            }
        } 
        else {
            if (isPasswordStorageAllowed()) {
                credentials = getPersistentCredentials(dsBackendInternalId);
            } else {
                credentials = getTransientCredentials(dsBackendInternalId);
            }
        }
        return credentials;
    }
    
    @Override
    public void setCredentials(String id, String username, String passwd) {
        SapBackendCredentials credentials = new SapBackendCredentialsImpl();
        credentials.setUsername(username);
        credentials.setPassword(passwd);
        credentials.setValid(true);

        // The lookup goes through getCredentials, so in demo or trial mode the comparison is
        // against the demo credentials rather than anything stored for this id.
        SapBackendCredentials oldCredentials = getCredentials(id);
        
        // A change from a stored username to null, or from one value to another, counts as a
        // change; null to null and equal strings do not. Only a real change sets the two reload
        // flags.
        if((username == null && oldCredentials.getUsername() != null) || (username != null && !username.equals(oldCredentials.getUsername()))){
            // setting new username for first time or changing username -> set options
            setDataServicesRefreshAutoReloadPagesNeeded(true);
            setDataServicesCheckReloadIntervalNeeded(true);
        }
        
        // The storage target follows the current global setting at the moment of the call; entries
        // written under the other setting stay where they are until cleanUpStoredCredentials moves
        // past them.
        if (isPasswordStorageAllowed()) {
            prefsEditor.putString("backend_username_" + id, SharedPrefsUtils.encrypt(credentials.getUsername(), this));
            prefsEditor.putString("backend_password_" + id, SharedPrefsUtils.encrypt(credentials.getPassword(), this));
            prefsEditor.putBoolean("backend_valid_" + id, credentials.isValid());
            prefsEditor.commit();
        } else {
            transientCredentialsTable.put(id, credentials);
        }
    }
    
    @Override
    public SapBackendCredentials getSSOCredentials(SSOLoginConfiguration ssoLoginConfig) {
        SapBackendCredentials credentials;
        if(ssoLoginConfig != null){
            String storageType = ssoLoginConfig.getCredentialsStorageMethod();
            if (storageType.equalsIgnoreCase("Persistent")) {
                credentials = getPersistentCredentials(ssoLoginConfig.getInternalId());
            }
            else if (storageType.equalsIgnoreCase("Transient")) {
                credentials = getTransientCredentials(ssoLoginConfig.getInternalId());
            }
            else if (storageType.equalsIgnoreCase("None")) {
                credentials = getSSOAuthSessionCredentials(ssoLoginConfig.getInternalId());
            }
            else { // fallback to normal mechanism, internal id is used to identify
                credentials = getCredentials(ssoLoginConfig.getInternalId());
            }
        }
        else{
            Logger.e("PersistenceService", "error retrieving SSO credentials - SSO system is null!");
            // On a null configuration an empty credentials object is returned so callers never get
            // null.
            credentials = new SapBackendCredentialsImpl();
        }
        return credentials;
    }

    @Override
    public void setSSOCredentials(SSOLoginConfiguration ssoLoginConfig, String username, String passwd) {
        SapBackendCredentials credentials = new SapBackendCredentialsImpl();
        credentials.setUsername(username);
        credentials.setPassword(passwd);
        credentials.setValid(true);
        
        if(ssoLoginConfig != null){
            // The old value is read through the same storage method that will be written, so the
            // username change check compares like with like.
            SapBackendCredentials oldCredentials = getSSOCredentials(ssoLoginConfig);
            
            if((username == null && oldCredentials.getUsername() != null) 
                || (username != null && !username.equals(oldCredentials.getUsername()))){
                // setting new username for first time or changing username -> set options
                setDataServicesRefreshAutoReloadPagesNeeded(true);
                setDataServicesCheckReloadIntervalNeeded(true);
            }
            
            String storageType = ssoLoginConfig.getCredentialsStorageMethod();
            if (storageType.equalsIgnoreCase("Persistent")) {
                prefsEditor.putString("backend_username_" + ssoLoginConfig.getInternalId(), SharedPrefsUtils.encrypt(credentials.getUsername(), this));
                prefsEditor.putString("backend_password_" + ssoLoginConfig.getInternalId(), SharedPrefsUtils.encrypt(credentials.getPassword(), this));
                prefsEditor.putBoolean("backend_valid_" + ssoLoginConfig.getInternalId(), credentials.isValid());
                prefsEditor.commit();
            } 
            else if (storageType.equalsIgnoreCase("Transient")) {
                transientCredentialsTable.put(ssoLoginConfig.getInternalId(), credentials);
            } 
            else if (storageType.equalsIgnoreCase("None")) {
                ssoAuthSessionCredentialsTable.put(ssoLoginConfig.getInternalId(), credentials);
            }
            else { // fallback to normal mechanism, internal id is used to identify
                setCredentials(ssoLoginConfig.getInternalId(), username, passwd);
            }
        }
        else{
            Logger.e("PersistenceService", "error setting SSO credentials - SSO system is null!");
        }
    }
    
    @Override
    public void endSSOAuthSession(String ssoSystemName){
        // Only the None-method session table is cleared; the key is the SSO internal id used in
        // setSSOCredentials.
        ssoAuthSessionCredentialsTable.remove(ssoSystemName);
    }

    @Override
    public SapBackendCredentials getPersistentCredentials(String dsBackendInternalId) {
        // Missing keys read as empty strings and are returned unencrypted; only non-empty values
        // are decrypted. A missing valid flag reads as false, so an absent entry is never valid.
        String username = "";
        String password = "";
        SapBackendCredentials credentials = new SapBackendCredentialsImpl();
        username = sharedPrefs.getString("backend_username_" + dsBackendInternalId, "");
        password = sharedPrefs.getString("backend_password_" + dsBackendInternalId, "");
        if (!"".equals(username)) {
            username = SharedPrefsUtils.decrypt(username, this);
        }
        if (!"".equals(password)) {
            password = SharedPrefsUtils.decrypt(password, this);
        }
        credentials.setUsername(username);
        credentials.setPassword(password);
        boolean isValid = sharedPrefs.getBoolean("backend_valid_" + dsBackendInternalId, false);
        credentials.setValid(isValid);
        return credentials;
    }

    /**
     * Only entries with no SSO configuration, or with a method outside the three known values, are
     * copied; SSO entries with an explicit method keep their own storage. The transient table is
     * left as it is, and cleanUpTransientCredentials removes the copies once storage is allowed.
     */
    @Override
    public void makeTransientCredentialsPersistent() {
        Enumeration<String> systemNames = transientCredentialsTable.keys();
        while (systemNames.hasMoreElements()) {
            String systemName = systemNames.nextElement();
            SapBackendCredentials credentials = null;
            
            // Keys here are the ids from setCredentials, yet they are looked up as SSO system
            // names.
            SSOLoginConfiguration ssoLoginConfig = getSSOConfigBySystemName(systemName);
            if(ssoLoginConfig == null || (!"Persistent".equalsIgnoreCase(ssoLoginConfig.getCredentialsStorageMethod()) && 
                                          !"Transient".equalsIgnoreCase(ssoLoginConfig.getCredentialsStorageMethod()) &&
                                          !"None".equalsIgnoreCase(ssoLoginConfig.getCredentialsStorageMethod()))){
                credentials = transientCredentialsTable.get(systemName);
            }
            if(credentials != null){
                prefsEditor.putString("backend_username_" + systemName, SharedPrefsUtils.encrypt(credentials.getUsername(), this));
                prefsEditor.putString("backend_password_" + systemName, SharedPrefsUtils.encrypt(credentials.getPassword(), this));
                prefsEditor.putBoolean("backend_valid_" + systemName, credentials.isValid());
            }
        }
        // One commit writes every copied entry; it also runs when nothing was copied.
        prefsEditor.commit();
    }

	/*
	 * Android Service that holds app settings in three places: SharedPreferences (proxy, certificate
	 * alias and chain, logging and password flags), an in-memory Properties object (options), and
	 * SQLite tables (client certificate, maintenance windows). Credentials are also kept in two
	 * in-memory tables keyed by id.
	 */
    /**
     * Copies stored credentials into the transient table so later lookups need no database read.
     * "username" backends are keyed by their internal id. All "oneforall" backends share one
     * global entry. SSO systems are handled once per system name.
     */
    @Override
    public void makePersistentCredentialsTransient() {
        Vector<DataServiceBackend> backends = getDataServiceBackends();
        // Set while scanning and used after the loop, so the global entry is loaded at most once
        // however many "oneforall" backends exist.
        boolean needsUsernameOneForAllCredentials = false;
        Vector<String> ssoLoginSystemNames = new Vector<String>();
        for (int i = 0; i < backends.size(); i++) {
            DataServiceBackend backend = backends.elementAt(i);
            if ("username".equals(backend.getAuthType())) {
                transientCredentialsTable.put(backend.getInternalId(), getPersistentCredentials(backend.getInternalId()));
            } else if ("oneforall".equals(backend.getAuthType())) {
                needsUsernameOneForAllCredentials = true;
            } else if ("sso".equals(backend.getAuthType()) && backend.getSSOLoginSystemName() != null) {
                // Several backends can point to the same SSO login system. This keeps each system
                // name once, so its config is looked up once.
                if (ssoLoginSystemNames.contains(backend.getSSOLoginSystemName()) == false) {
                    ssoLoginSystemNames.addElement(backend.getSSOLoginSystemName());
                }
            }
        }
        if (needsUsernameOneForAllCredentials) {
            transientCredentialsTable.put("com.dalverix.sap.shared.services.PersistenceService.CREDENTIALS_ID_GLOBAL",
                getPersistentCredentials("com.dalverix.sap.shared.services.PersistenceService.CREDENTIALS_ID_GLOBAL"));
        }
        for (int i = 0; i < ssoLoginSystemNames.size(); i++) {
            SSOLoginConfiguration ssoLoginConfig = getSSOConfigBySystemName(ssoLoginSystemNames.elementAt(i));
            // Only SSO configs whose storage method is none of Persistent, Transient or None are
            // copied; a config with one of those three values is skipped. A null config is also
            // skipped. A null storage method counts as "none of the three" and is copied.
            if (ssoLoginConfig != null && !"Persistent".equalsIgnoreCase(ssoLoginConfig.getCredentialsStorageMethod())
                    && !"Transient".equalsIgnoreCase(ssoLoginConfig.getCredentialsStorageMethod())
                    && !"None".equalsIgnoreCase(ssoLoginConfig.getCredentialsStorageMethod())) {
                transientCredentialsTable.put(ssoLoginConfig.getInternalId(), getPersistentCredentials(ssoLoginConfig.getInternalId()));
            }
        }
    }

    /**
     * Never returns null. A missing id gets a new empty credentials object, which is stored so
     * later callers get the same instance. The cast requires every stored value to be a
     * SapBackendCredentialsImpl.
     */
    private SapBackendCredentials getTransientCredentials(String id) {
        SapBackendCredentialsImpl result = (SapBackendCredentialsImpl) transientCredentialsTable.get(id);
        if (result == null) {
            result = new SapBackendCredentialsImpl();
            transientCredentialsTable.put(id, result);
        }
        return result;
    }

    /**
     * Works the same way as getTransientCredentials, but keyed by SSO login system id in its own
     * table, so session credentials stay apart from transient ones.
     */
    private SapBackendCredentials getSSOAuthSessionCredentials(String ssoLoginSystemId) {
        SapBackendCredentialsImpl result = (SapBackendCredentialsImpl) ssoAuthSessionCredentialsTable.get(ssoLoginSystemId);
        if (result == null) {
            result = new SapBackendCredentialsImpl();
            ssoAuthSessionCredentialsTable.put(ssoLoginSystemId, result);
        }
        return result;
    }

    /**
     * Returns the blob in column 0 of the first row, or null when the table is empty or the query
     * fails. Errors are logged, not thrown.
     */
    @Override
    public byte[] getClientAuthenticationCertificate() {
        byte[] result = null;

        SQLiteDatabase db = databaseOpenHelper.getReadableDatabase();

        // get certificate from database
        Cursor cursor = null;
        try {
            cursor = db.query("client_auth_certificate", null, null, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                result = cursor.getBlob(0);
            }
        } catch (Exception e) {
            Logger.e("PersistenceService", "getClientAuthenticationCertificate() failed", e);
        } finally {
            // close the cursor
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                Logger.w("PersistenceService", "close cursor failed", e);
            }
        }

        return result;
    }

    @Override
    public void setClientAuthenticationCertificate(byte[] cert) {
        // Replaces the stored certificate in one transaction, so the table never has more than one
        // row. Passing null only clears it.
        SQLiteDatabase db = databaseOpenHelper.getWritableDatabase();

        // get already stored certificates
        Cursor cursor = null;
        try {
            db.beginTransaction();
            cursor = db.query("client_auth_certificate", null, null, null, null, null, null);
            // The query only decides whether a delete is needed. Deleting an empty table would
            // give the same result.
            if (cursor != null && cursor.moveToFirst()) {
                // delete all stored certificates, ensure there is only one
                db.delete("client_auth_certificate", null, null);
            }

            // store new certificate
            if (cert != null) {
                ContentValues values = new ContentValues();
                values.put("data", cert);
                db.insert("client_auth_certificate", null, values);
            }
            // If any step throws, this line is skipped, so endTransaction rolls back and the old
            // certificate stays.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.e("PersistenceService", "setClientAuthenticationCertificate() failed", e);
        } finally {
            // close the cursor
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                Logger.w("PersistenceService", "close cursor failed", e);
            }
            // end transaction
            try {
                if (db != null) {
                    db.endTransaction();
                }
            } catch (Exception e) {
                Logger.w("PersistenceService", "Ending set client authentication certificate transaction failed", e);
            }
        }
    }

    @Override
    public String getClientAuthenticationCertificateAlias() {
        // Stored encrypted. An empty string is returned as it is, without decryption, since there
        // is nothing to decrypt.
        String result = sharedPrefs.getString("client_auth_certificate_alias", null);
        if (result != null && !"".equals(result)) {
            result = SharedPrefsUtils.decrypt(result, this);
        }
        return result;
    }

    @Override
    public void setClientAuthenticationCertificateAlias(String alias) {
        // Null removes the key instead of encrypting it, so reading it back gives null.
        if (alias != null) {
            prefsEditor.putString("client_auth_certificate_alias", SharedPrefsUtils.encrypt(alias, this));
        } else {
            prefsEditor.remove("client_auth_certificate_alias");
        }
        // commit writes synchronously, so the value is on disk when the setter returns.
        prefsEditor.commit();
    }

    @Override
    public Vector<String> getClientAuthenticationCertificateChain() {
        Vector<String> result = new Vector<String>();
        String encoded = sharedPrefs.getString("client_auth_certificate_chain", null);
        // The chain is one encrypted string with names joined by ";;". Missing or empty gives an
        // empty vector, never null.
        if (encoded != null && !"".equals(encoded)) {
            encoded = SharedPrefsUtils.decrypt(encoded, this);
            // StringTokenizer treats each ';' as a delimiter and drops empty tokens. A name that
            // itself holds ';' would be split, and "a;;b" reads back as ["a","b"].
            StringTokenizer certificates = new StringTokenizer(encoded, ";;");
            while (certificates.hasMoreTokens()) {
                result.addElement(certificates.nextToken());
            }
        }
        return result;
    }

    @Override
    public void setClientAuthenticationCertificateChain(Vector<String> certificateNames) {
        // A null or empty list removes the key, which reads back as an empty vector.
        if (certificateNames != null && certificateNames.size() > 0) {
            StringBuffer encoded = new StringBuffer();
            for (int i = 0; i < certificateNames.size(); i++) {
                if (i > 0) {
                    encoded.append(";;");
                }
                encoded.append(certificateNames.elementAt(i));
            }
            prefsEditor.putString("client_auth_certificate_chain", SharedPrefsUtils.encrypt(encoded.toString(), this));
        } else {
            prefsEditor.remove("client_auth_certificate_chain");
        }
        prefsEditor.commit();
    }

    @Override
    public boolean isUseSystemProxySettings() {
        // With nothing stored, the system proxy settings are used.
        return sharedPrefs.getBoolean("proxy_use_system_settings", true);
    }

    @Override
    public String getProxyHost() {
        return sharedPrefs.getString("proxy_host", null);
    }

    @Override
    public int getProxyPort() {
        // The port is stored as a string. With nothing stored, or a value that is not a number,
        // the result is -1. A bad value is logged.
        String portString = sharedPrefs.getString("proxy_port", "-1");
        int result = -1;
        try {
            result = Integer.parseInt(portString);
        } catch (NumberFormatException nfe) {
            Logger.e("PersistenceService", "error parsing proxy port", nfe);
        }
        return result;
    }

    @Override
    public String getProxyUsername() {
        String result = sharedPrefs.getString("proxy_auth_user", null);
        // TextUtils.isEmpty covers both null and "", the same as the explicit checks in the other
        // getters.
        if (!TextUtils.isEmpty(result)) {
            result = SharedPrefsUtils.decrypt(result, this);
        }
        return result;
    }

    @Override
    public void setProxyUsername(String username) {
        if (username != null) {
            prefsEditor.putString("proxy_auth_user", SharedPrefsUtils.encrypt(username, this));
        } else {
            prefsEditor.remove("proxy_auth_user");
        }
        prefsEditor.commit();
    }

    @Override
    public String getProxyPassword() {
        String result = sharedPrefs.getString("proxy_auth_pass", null);
        if (result != null && !"".equals(result)) {
            result = SharedPrefsUtils.decrypt(result, this);
        }
        return result;
    }

    @Override
    public void setProxyPassword(String password) {
        if (password != null) {
            prefsEditor.putString("proxy_auth_pass", SharedPrefsUtils.encrypt(password, this));
        } else {
            prefsEditor.remove("proxy_auth_pass");
        }
        prefsEditor.commit();
    }

    @Override
    public ProxyData getProxyData() {
        ProxyData result = new ProxyData();
        result.setHost(getProxyHost());
        result.setPort(getProxyPort());
        result.setUsername(getProxyUsername());
        result.setPassword(getProxyPassword());
        result.setUseSystemSettings(isUseSystemProxySettings());
        return result;
    }

    @Override
    public String getWorkflowParserLineDelimiter() {
        // Defaults to a single backslash when no delimiter has been set.
        return options.containsKey("workflow_parser_delimiter")
              ? (String) options.get("workflow_parser_delimiter")
              : "\\";
    }

    @Override
    public void setWorkflowParserLineDelimiter(String lineDelimiter) {
        // Null removes the option, so the getter falls back to the backslash default.
        if (lineDelimiter != null) {
            options.put("workflow_parser_delimiter", lineDelimiter);
        } else if (options.containsKey("workflow_parser_delimiter")) {
            options.remove("workflow_parser_delimiter");
        }
    }

    @Override
    public boolean isShowSplashDefault() {
        return true;
    }

    @Override
    public void setShowSplashDefault(boolean isShowSplashDefault) {
        // ignore, value is fixed to true
    }

    @Override
    public boolean isDeleteTempFilesOnExit() {
        // Only the exact string "true" counts as true. Any other stored value is false. With
        // nothing stored, the result is true.
        return options.containsKey("delete_temp_files_on_exit")
              ? Boolean.toString(true).equals(options.getProperty("delete_temp_files_on_exit"))
              : true;
    }

    @Override
    public void setDeleteTempFilesOnExit(boolean value) {
        options.setProperty("delete_temp_files_on_exit", Boolean.toString(value));
    }

    @Override
    public boolean isTraceLoggingAllowed() {
        return sharedPrefs.getBoolean("extended_logging", false);
    }

    @Override
    public void setTraceLoggingAllowed(boolean value) {
        // Nothing here calls commit, so this value reaches disk only when a later setter on the
        // same editor commits.
        prefsEditor.putBoolean("extended_logging", value);
    }

    @Override
    public String getAttachmentStoragePath() {
        return options.getProperty("attachment_storage_path");
    }

    @Override
    public void setAttachmentStoragePath(String path) {
        if (path != null) {
            options.setProperty("attachment_storage_path", path);
        } else {
            options.remove("attachment_storage_path");
        }
    }

    @Override
    public boolean isClientConfigurationAllowed() {
        return options.containsKey("client_configuration_allowed")
              ? Boolean.toString(true).equals(options.getProperty("client_configuration_allowed"))
              : true;
    }

    @Override
    public void setClientConfigurationAllowed(boolean allowClientConfiguration) {
        options.setProperty("client_configuration_allowed", Boolean.toString(allowClientConfiguration));
    }

    @Override
    public void setPasswordStorageAllowed(Boolean isPasswordStorageAllowed) {
        // Null removes the stored choice so the default applies again. As with trace logging,
        // there is no commit here.
        if (isPasswordStorageAllowed != null) {
            prefsEditor.putBoolean("allow_password_storage", isPasswordStorageAllowed.booleanValue());
        } else {
            prefsEditor.remove("allow_password_storage");
        }
    }

    /**
     * The user's stored choice counts only while client configuration is allowed. Otherwise the
     * default applies.
     */
    @Override
    public boolean isPasswordStorageAllowed() {
        boolean result = isPasswordStorageAllowedDefault();
        if (isClientConfigurationAllowed()) {
            result = sharedPrefs.getBoolean("allow_password_storage", result);
        }
        return result;
    }

    @Override
    public boolean isPasswordStorageAllowedDefault() {
        // Reads the "client_configuration_allowed_default" option, which is also what
        // setPasswordStorageAllowedDefault writes.
        return options.containsKey("client_configuration_allowed_default")
              ? "true".equals(options.get("client_configuration_allowed_default"))
              : true;
    }

    @Override
    public void setPasswordStorageAllowedDefault(boolean isAllowed) {
        options.setProperty("client_configuration_allowed_default", Boolean.toString(isAllowed));
    }

    @Override
    public Vector getMaintenanceWindows() {
        Vector result = new Vector();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = databaseOpenHelper.getReadableDatabase();
            cursor = db.query("maintenance_window", null, null, null, null, null, null);
            while (cursor.moveToNext()) {
                MaintenanceWindow maintenanceWindow = new MaintenanceWindowImpl();
                maintenanceWindow.setFrom(cursor.getLong(0));
                maintenanceWindow.setTo(cursor.getLong(1));
                maintenanceWindow.setInfoText(cursor.getString(2));
                result.addElement(maintenanceWindow);
            }
        } catch (Exception e) {
            Logger.e("PersistenceService", "get maintenance windows failed", e);
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    Logger.w("PersistenceService", "close cursor failed", e);
                }
            }
        }
        return result;
    }

    @Override
    public void setMaintenanceWindows(Vector result) {
        SQLiteDatabase db = null;
        try {
            db = databaseOpenHelper.getWritableDatabase();

            // remove already stored windows
            db.beginTransaction();
            db.delete("maintenance_window", null, null);

            // insert new values
            if (result != null) {
                for (int i = 0; i < result.size(); i++) {
                    final MaintenanceWindow maintenanceWindow = (MaintenanceWindow) result.elementAt(i);
                    final ContentValues values = new ContentValues();
                    values.put("fromTime", Long.valueOf(maintenanceWindow.getFrom()));
                    values.put("toTime", Long.valueOf(maintenanceWindow.getTo()));
                    values.put("infoText", maintenanceWindow.getInfoText());
                    db.insert("maintenance_window", null, values);
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.e("PersistenceService", "set maintenance windows failed", e);
        } finally {
            try {
                if (db != null) {
                    db.endTransaction();
                }
            } catch (Exception e) {
                Logger.w("PersistenceService", "Ending set maintenance windows transaction failed", e);
            }
        }
    }

    @Override
    public boolean isCheckForMaintenanceWindow() {
        // Boolean.parseBoolean ignores case, unlike the exact "true" check used by the other
        // flags.
        return options.containsKey("is_check_for_maintenance_window")
              ? Boolean.parseBoolean(options.getProperty("is_check_for_maintenance_window"))
              : false;
    }

    @Override
    public void setIsCheckForMaintenanceWindow(boolean isCheckForMaintenanceWindow) {
        options.put("is_check_for_maintenance_window", Boolean.toString(isCheckForMaintenanceWindow));
    }

    @Override
    public String getCurrentMaintenanceText() {
        // A non-null stored information text always wins over the windows. Windows are checked
        // only when that option is enabled.
        String maintenanceText = getMaintenanceInformationText();
        if (maintenanceText == null) {
            if (isCheckForMaintenanceWindow()) {
                Vector<MaintenanceWindow> maintenanceWindows = getMaintenanceWindows();
                for (int i = 0; i < maintenanceWindows.size(); i++) {
                    MaintenanceWindow maintenanceWindow = maintenanceWindows.elementAt(i);
                    try {
                        long currentTime = System.currentTimeMillis();
                        // Both ends of a window are inclusive. The first matching window wins. A
                        // match with no text returns "" rather than null, so callers can tell "in
                        // maintenance" from "not in maintenance".
                        if (currentTime >= maintenanceWindow.getFrom() && currentTime <= maintenanceWindow.getTo()) {
                            if (maintenanceWindow.getInfoText() != null) {
                                maintenanceText = maintenanceWindow.getInfoText();
                            } else {
                                maintenanceText = "";
                            }
                            break;
                        }
                    } catch (Exception e) {
                        Logger.e("PersistenceService", "error processing maintenance window", e);
                    }
                }
            }
        }
        return maintenanceText;
    }

    @Override
    public String getHttpUsername(String url) {
        String result = null;
        // The option key is "option_http_username" with the URL appended, so each URL has its own
        // entry.
        if (options.containsKey("option_http_username" + url)) {
            result = (String) options.get("option_http_username" + url);
            if (result != null && !"".equals(result)) {
                result = SharedPrefsUtils.decrypt(result, this);
            }
        }
        return result;
    }

    @Override
    public long getDataServiceConfigsUpdateTime() {
        // Long.parseLong throws NumberFormatException if the stored value is not a number. A
        // missing value gives 0.
        return options.containsKey("configs_update_time")
              ? Long.parseLong(options.getProperty("configs_update_time"))
              : 0;
    }

    @Override
    public void setDataServiceConfigsUpdateTime(long timestamp) {
        // 0 means "unset" and removes the option, which matches the getter's default of 0.
        if (timestamp != 0) {
            options.put("configs_update_time", Long.toString(timestamp));
        } else if (options.containsKey("configs_update_time")) {
            options.remove("configs_update_time");
        }
    }

    @Override
    public boolean isDataServiceConfigsReloadNeeded() {
        return options.containsKey("configs_cache_needed")
              ? Boolean.parseBoolean(options.getProperty("configs_cache_needed"))
              : false;
    }

    @Override
    public void setDataServiceConfigsReloadNeeded(boolean require) {
        options.setProperty("configs_cache_needed", Boolean.toString(require));
    }

    @Override
    public boolean isDataServiceRefreshAutoReloadPagesNeeded() {
        return options.containsKey("reload_pages_refresh_needed")
              ? Boolean.parseBoolean(options.getProperty("reload_pages_refresh_needed"))
              : false;
    }

    @Override
    public void setDataServicesRefreshAutoReloadPagesNeeded(boolean refresh) {
        options.setProperty("reload_pages_refresh_needed", Boolean.toString(refresh));
    }

    @Override
    public boolean isDataServicesCheckReloadIntervalNeeded() {
        return options.containsKey("reload_pages_check_needed")
              ? Boolean.parseBoolean(options.getProperty("reload_pages_check_needed"))
              : false;
    }

    @Override
    public void setDataServicesCheckReloadIntervalNeeded(boolean check) {
        options.setProperty("reload_pages_check_needed", Boolean.toString(check));
    }

    @Override
    public DataServiceBackend getDataServiceBackendForWorkflowIntegration()
          throws IllegalBackendException {
        return null;
    }

    @Override
    public Vector getDataServiceBackendsForWorkflowIntegration() {
        return null;
    }

    @Override
    public void setDataServiceBackendsForWorkflowIntegration(Vector workflowBackendIds) {
    }

    @Override
    public String getDataServiceAccountPageNameForAddressBookIntegration() {
        return null;
    }

    @Override
    public String getDataServiceAccountSearchPageNameForAddressBookIntegration() {
        return null;
    }

    @Override
    public String getDataServiceAccountSearchButtonNameForAddressBookIntegration() {
        return null;
    }

    @Override
    public String getDataServiceAccountSearchInputNameForAddressBookIntegration() {
        return null;
    }

    @Override
    public MWANotification getNotification() {
        return null;
    }

    @Override
    public void setNotification(MWANotification notification) {
    }

    @Override
    public void setVisibilityOptionsTable(Hashtable table) {
    }

    @Override
    public void saveVisibilityOptions() {
    }

	// ------------------------------ GET/SET OPTIONS ------------------------------
	@Override
	public void setHttpUsername(String systemName, String httpUsername) {
		// The username is stored encrypted under a key that ends with the system name, so each
		// system has its own entry. Null removes the entry.
		if (httpUsername != null) {
			this.options.setProperty("option_http_username" + systemName, SharedPrefsUtils.encrypt(httpUsername, this));
		} else {
			if (this.options.containsKey("option_http_username" + systemName)) {
				this.options.remove("option_http_username" + systemName);
			}
		}
	}

	@Override
	public String getHttpPassword(String systemName) {
		String httpPassword = null;

		// Null and empty stored values are returned as they are, without decryption. A missing key
		// gives null.
		if (this.options.containsKey("option_http_password" + systemName)) {
			httpPassword = (String) this.options.get("option_http_password" + systemName);
			if ((httpPassword != null) && !"".equals(httpPassword)) {
				httpPassword = SharedPrefsUtils.decrypt(httpPassword, this);
			}
		}

		return httpPassword;
	}

	@Override
	public void setHttpPassword(String systemName, String httpPassword) {

		if (httpPassword != null) {
			// Null removes the stored password instead of encrypting it.
			this.options.setProperty("option_http_password" + systemName, SharedPrefsUtils.encrypt(httpPassword, this));
		} else {
			if (this.options.containsKey("option_http_password" + systemName)) {
				this.options.remove("option_http_password" + systemName);
			}
		}
	}

	@Override
	public Vector getSSOConfigurations() {

		Vector<SSOLoginConfiguration> ssoLoginConfigs = new Vector<SSOLoginConfiguration>();
		Cursor cursor = null;
		try {
			SQLiteDatabase database = databaseOpenHelper.getReadableDatabase();
			cursor = database.query("sso_configurations", null, null, null, null, null, null);

			// Columns are read by position, so this loop relies on the table's column order: name,
			// loginURL, postParamUser, postParamPassword, cookieName, userAgent,
			// tokenStorageMethod, credentialsStorageMethod, credentialType. Reordering the schema
			// silently swaps fields.
			while (cursor.moveToNext()) {
				SSOLoginConfiguration ssoLoginConfig = new SSOLoginConfigurationImpl(cursor.getString(1));
				ssoLoginConfig.setName(cursor.getString(0));
				ssoLoginConfig.setPostParamUser(cursor.getString(2));
				ssoLoginConfig.setPostParamPassword(cursor.getString(3));
				ssoLoginConfig.setCookieName(cursor.getString(4));
				ssoLoginConfig.setUserAgent(cursor.getString(5));
				ssoLoginConfig.setTokenStorageMethod(cursor.getString(6));
				ssoLoginConfig.setCredentialsStorageMethod(cursor.getString(7));
				ssoLoginConfig.setCredentialType(cursor.getString(8));

				// load additional post params
				Cursor additionalPostParamsCursor = null;

				// The inner cursor gets its own finally so it is closed on every row, even when
				// building a later row throws.
				try {
					String sqlCondition = "name = ?";
					String[] sqlParams = new String[] { ssoLoginConfig.getName() };
					// Extra post params are joined to their configuration by name, so two
					// configurations with the same name would share each other's params.
					additionalPostParamsCursor = database
							.query("sso_configurations_additional_post_params", null, sqlCondition, sqlParams, null, null, null);
					while ((additionalPostParamsCursor != null) && additionalPostParamsCursor.moveToNext()) {
						String key = additionalPostParamsCursor.getString(1);
						String value = additionalPostParamsCursor.getString(2);
						ssoLoginConfig.getAdditionalPostParams().put(key, value);
					}
				} finally {
					if (additionalPostParamsCursor != null) {
						try {
							additionalPostParamsCursor.close();
						} catch (Exception e) {
							Logger.w("PersistenceService", "close cursor failed", e);
						}
					}
				}

				ssoLoginConfigs.addElement(ssoLoginConfig);
			}
		} catch (Exception e) {
			Logger.e("PersistenceService", "get SSO configurations failed", e);
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
					Logger.w("PersistenceService", "close cursor failed", e);
				}
			}
		}

		return ssoLoginConfigs;
	}

	@Override
	public void setSSOConfigurations(Vector ssoLoginConfigs) {
		SQLiteDatabase database = null;

		try {
			database = databaseOpenHelper.getWritableDatabase();
			// Both tables are cleared and refilled in one transaction. If any insert throws,
			// setTransactionSuccessful is skipped and endTransaction rolls back, keeping the old
			// rows.
			database.beginTransaction();

			// delete old entries
			database.delete("sso_configurations", null, null);
			// Params are removed together with their configurations so no rows stay behind for
			// names that are no longer stored.
			database.delete("sso_configurations_additional_post_params", null, null);

			for (int i = 0; i < ssoLoginConfigs.size(); i++) {
				SSOLoginConfiguration ssoLoginConfig = (SSOLoginConfiguration) ssoLoginConfigs.elementAt(i);
				ContentValues values = new ContentValues();
				values.put("name", ssoLoginConfig.getName());
				values.put("loginURL", ssoLoginConfig.getLoginURL());
				values.put("postParamUser", ssoLoginConfig.getPostParamUser());
				values.put("postParamPassword", ssoLoginConfig.getPostParamPassword());
				values.put("cookieName", ssoLoginConfig.getCookieName());
				values.put("userAgent", ssoLoginConfig.getUserAgent());
				values.put("tokenStorageMethod", ssoLoginConfig.getTokenStorageMethod());
				values.put("credentialsStorageMethod", ssoLoginConfig.getCredentialsStorageMethod());
				values.put("credentialType", ssoLoginConfig.getCredentialType());
				database.insert("sso_configurations", null, values);

				// insert additional post params
				Enumeration<String> keys = ssoLoginConfig.getAdditionalPostParams().keys();
				while (keys.hasMoreElements()) {
					String key = keys.nextElement();
					String value = (String) ssoLoginConfig.getAdditionalPostParams().get(key);
					// The params rows take the configuration's name as their link back, matching
					// the lookup in getSSOConfigurations.
					addSSOConfigurationAdditionalPostParam(database, key, value, ssoLoginConfig.getName());
				}
			}

			database.setTransactionSuccessful();
		} catch (Exception e) {
			Logger.e("PersistenceService", "set SSO configurations failed", e);
		} finally {
			// endTransaction runs only when the database was obtained; a failure in
			// getWritableDatabase leaves nothing to end.
			if (database != null) {
				try {
					database.endTransaction();
				} catch (Exception e) {
					Logger.w("PersistenceService", "Ending set sso configurations transaction failed", e);
				}
			}
		}
	}

	private void addSSOConfigurationAdditionalPostParam(SQLiteDatabase database, String key, String value, String ssoConfigName) {
		// STORE SSO CONFIGURATION ADDITIONAL POST PARAM IN DATABASE
		ContentValues values = new ContentValues();
		values.put("name", ssoConfigName);
		values.put("theKey", key);
		values.put("theValue", value);
		database.insert("sso_configurations_additional_post_params", null, values);
	}

	@Override
	public SSOLoginConfiguration getSSOConfigByInternalId(String internalId) {
		SSOLoginConfiguration currentSSOLoginConfig = null;
		Vector<SSOLoginConfiguration> ssoLoginConfigs = getSSOConfigurations();

		// iterate through list and get SSO config based on the internal id
		for (int i = 0; i < ssoLoginConfigs.size(); i++) {
			// internalId must not be null, since equals is called on it. The first match wins.
			if (internalId.equals(ssoLoginConfigs.elementAt(i).getInternalId())) {
				currentSSOLoginConfig = ssoLoginConfigs.elementAt(i);
				break;
			}
		}

		return currentSSOLoginConfig;
	}

	@Override
	public SSOLoginConfiguration getSSOConfigBySystemName(String ssoSystemName) {

		if (ssoSystemName != null) {
			Vector<SSOLoginConfiguration> ssoLoginConfigs = getSSOConfigurations();
			if (ssoLoginConfigs != null) {

				// iterate through list and get SSO config based on the system name
				for (int i = 0; i < ssoLoginConfigs.size(); i++) {
					if (ssoSystemName.equals(ssoLoginConfigs.elementAt(i).getName())) {
						return ssoLoginConfigs.elementAt(i);
					}
				}
			}
		}

		return null;
	}

	@Override
	public String getSSOLoginCookie(String ssoSystemName) {
		// The cookie is stored in plain form, unlike the HTTP credentials, which are encrypted.
		return this.options.containsKey("option_sso_login_cookie" + ssoSystemName) ? (String) this.options.get("option_sso_login_cookie"
				+ ssoSystemName) : null;
	}

	@Override
	public void setSSOLoginCookie(String ssoSystemName, String ssoCookie) {
		// A null system name is ignored, so no option key ending in "null" is written.
		if (ssoSystemName != null) {
			if (ssoCookie != null) {
				this.options.setProperty("option_sso_login_cookie" + ssoSystemName, ssoCookie);
			} else {
				if (this.options.containsKey("option_sso_login_cookie" + ssoSystemName)) {
					this.options.remove("option_sso_login_cookie" + ssoSystemName);
				}
			}
		}
	}

	@Override
	public void setCookies(Vector<Cookie> cookies) {
		SQLiteDatabase db = null;

		try {
			db = databaseOpenHelper.getWritableDatabase();
			// A handle that comes back closed is closed again and fetched once more before the
			// transaction starts.
			if (!db.isOpen()) {
				db.close();
				db = databaseOpenHelper.getWritableDatabase();
			}
			// Cookies are replaced as a whole inside one transaction. A failed insert rolls back
			// and the previous cookies stay.
			db.beginTransaction();

			// delete old entries
			db.delete("cookies", null, null);

			// write new entries
			for (int i = 0; i < cookies.size(); i++) {
				Cookie cookie = cookies.elementAt(i);
				ContentValues values = new ContentValues();
				values.put("name", cookie.getName());
				values.put("value", cookie.getValue());
				values.put("domain", cookie.getDomain());
				values.put("path", cookie.getPath());
				// A missing expiry date is stored as -1; getCookies turns any value above -1 back
				// into a Date.
				if (cookie.getExpires() != null) {
					values.put("expires", cookie.getExpires().getTime());
				} else {
					values.put("expires", -1);
				}
				// The boolean is stored by SQLite as 1 or 0, which getCookies reads back as an
				// int.
				values.put("secure", cookie.isSecure());
				db.insert("cookies", null, values);
			}

			db.setTransactionSuccessful();
		} catch (Exception e) {
			Logger.e("PersistenceService", "set cookies failed", e);
		} finally {
			if (db != null) {
				try {
					db.endTransaction();
				} catch (Exception e) {
					Logger.w("PersistenceService", "Ending set cookies transaction failed", e);
				}
			}
		}
	}

	@Override
	public Vector<Cookie> getCookies() {
		Vector<Cookie> cookies = new Vector<Cookie>();
		Cursor cursor = null;
		try {
			SQLiteDatabase db = databaseOpenHelper.getReadableDatabase();
			cursor = db.query("cookies", null, null, null, null, null, null);
			// Columns are read by position: name, value, domain, path, expires, secure. This must
			// match the insert order in setCookies.
			while (cursor.moveToNext()) {
				Cookie cookie = new Cookie();
				cookie.setName(cursor.getString(0));
				cookie.setValue(cursor.getString(1));
				cookie.setDomain(cursor.getString(2));
				cookie.setPath(cursor.getString(3));

				// A value of -1 leaves expires unset, so the cookie keeps the null expiry it was
				// saved with.
				long expires = cursor.getLong(4);
				if (expires > -1) {
					cookie.setExpires(new Date(expires));
				}

				cookie.setSecure(cursor.getInt(5) == 1 ? true : false);

				cookies.addElement(cookie);
			}
		} catch (Exception e) {
			Logger.e("PersistenceService", "get cookies failed", e);
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
					Logger.w("PersistenceService", "close cursor failed", e);
				}
			}
		}

		return cookies;
	}

	// Mobile Iron

	@Override
	public boolean isMobileIronConfigRequested() {
		return sharedPrefs.getBoolean("mobileiron_config_requested", false);
	}

	@Override
	public void setMobileIronConfigRequested(boolean miRequested) {
		// Only the editor is changed here. The value shows up in sharedPrefs after the editor is
		// committed or applied somewhere else.
		prefsEditor.putBoolean("mobileiron_config_requested", miRequested);
	}

	@Override
	public boolean hasMobileIronConfigChanged() {

		// changed if either a config url or a customer id is available
		String miConfig = sharedPrefs.getString("mobileiron_configxml", null);
		if (TextUtils.isEmpty(miConfig)) {
			miConfig = sharedPrefs.getString("mobileiron_customer_id", null);
			if (TextUtils.isEmpty(miConfig)) {
				return false;
			}
		}

		return true;
	}

	@Override
	public void setMobileIronConfigProcessed() {
		// Clearing both keys makes hasMobileIronConfigChanged return false once the editor is
		// committed.
		prefsEditor.remove("mobileiron_customer_id");
		prefsEditor.remove("mobileiron_configxml");
	}

	@Override
	public String getMobileIronConfigUrl() {
		return sharedPrefs.getString("mobileiron_configxml", null);
	}

	@Override
	public String getMobileIronCustomerId() {
		return sharedPrefs.getString("mobileiron_customer_id", null);
	}

	// Android For Work

	@Override
	public String getAndroidForWorkConfigUrl() {
		return sharedPrefs.getString("app_restriction_configxml", null);
	}

	@Override
	public void setAndroidForWorkConfigUrl(String url) {
		// Like the MobileIron setters, this only stages the value on the editor.
		prefsEditor.putString("app_restriction_configxml", url);
	}

	@Override
	public String getAndroidForWorkCustomerId() {
		return sharedPrefs.getString("app_restriction_customer_id", null);
	}

	@Override
	public void setAndroidForWorkCustomerId(String customerId) {
		prefsEditor.putString("app_restriction_customer_id", customerId);
	}

	// address book integration

	@Override
	public void setDataServiceAccountSearchInputNameForAddressBookIntegration(String accountSearchInputName) {
	}

	@Override
	public void setDataServiceAccountSearchPageNameForAddressBookIntegration(String accountSearchPageName) {
	}

	@Override
	public void setDataServiceAccountSearchButtonNameForAddressBookIntegration(String accountSearchButtonName) {
	}

	@Override
	public void setDataServiceAccountPageNameForAddressBookIntegration(String accountPageName) {
	}

	@Override
	public String getDataServiceContactPageNameForAddressBookIntegration() {
		return null;
	}

	@Override
	public void setDataServiceContactPageNameForAddressBookIntegration(String contactPageName) {
	}

	@Override
	public String getDataServiceEmployeePageNameForAddressBookIntegration() {
		return null;
	}

	@Override
	public void setDataServiceEmployeePageNameForAddressBookIntegration(String employeePageName) {
	}

	// Workflow

	@Override
	public MWAWorkflow getWorkflow() {
		return null;
	}

	@Override
	public void setWorkflow(MWAWorkflow workflow) {

		// rts workflow saved
		for (int i = 0; i < listeners.size(); i++) {
			listeners.elementAt(i).sendWorkflowSaved();
		}
	}

	@Override
	public boolean isDefaultApprovalsInInbox() {
		return false;
	}

	@Override
	public void setDefaultApprovalInInbox(boolean add) {
	}

	// data service workflow integration

	public void setDataServiceBackendForWorkflowIntegration(String data) {
	}

	@Override
	public boolean isDataServiceWorkflowIntegrationEnabled() {
		return false;
	}

	@Override
	public void setDataServiceWorkflowIntegrationEnabled(boolean enabled) {
	}

	// BB integration

	@Override
	public String getBBIntegrationDefaultSubject() {
		return null;
	}

	@Override
	public void setBBIntegrationDefaultSubject(String subject) {
	}

	@Override
	public String getBBIntegrationDefaultSender() {
		return null;
	}

	@Override
	public void setBBIntegrationDefaultSender(String sender) {
	}

	// Caching

	@Override
	public void findFileOnFileSystem(Vector<String> registeredPaths, String key, String fileName, FindCachedDataServiceFileCallback callback,
			boolean downloadFile) {
		// File lookups and stores are queued to the handler as messages and run there, so results
		// arrive only through the callbacks.
		addCacheRequest(new CacheRequest(key, fileName, callback, registeredPaths, downloadFile));
	}

	@Override
	public void storeInTemporaryCache(String key, String fileName, byte[] data, StoreDataServiceFileCallback callback) {
		// A null directory marks a temporary cache store; storePersistent passes its directory in
		// the same place.
		addCacheRequest(new CacheRequest(key, fileName, data, callback, null));
	}

	@Override
	public void storePersistent(String directory, String key, String fileName, byte[] data, StoreDataServiceFileCallback callback) {
		addCacheRequest(new CacheRequest(key, fileName, data, callback, directory));
	}

	// hands the request to the service handler as message 3
	private void addCacheRequest(CacheRequest request) {
		Message msg = new Message();
		msg.what = 3;
		msg.obj = request;
		// The handler is used without a null check, so cache requests made before it is set up
		// will throw.
		handler.sendMessage(msg);
	}

	/*
	 * Implementation of the local cache service.
	 * <p>
	 * Files are stored in a subdirectory named after their unique file key, either below a given storage path or below
	 * the internal temporary files path. Files are looked up in the given retrieval paths first and in the internal
	 * temporary files path last.
	 * 
	 * @see PersistenceService
	 * 
	 */
	private void storeFile(CacheRequest request) {
		FileOutputStream fos = null;
		try {
			String uniqueFileKey = request.getUniqueFileKey();
			String fileName = request.getFileName();

			// Null and empty key or name are rejected up front; an empty key would place the file
			// directly in the base directory.
			if (uniqueFileKey == null || "".equals(uniqueFileKey) || fileName == null || "".equals(fileName)) {
				StringBuffer errorMsg = new StringBuffer("storing file");
				if (request.getStoragePath() == null) {
					errorMsg.append(" in cache");
				}
				errorMsg.append(" failed, file key or name empty, ");
				errorMsg.append(request.getUniqueFileKey()).append(", ").append(request.getFileName());

				Logger.e("PersistenceService", errorMsg.toString());

				if (request.getStoreCallback() != null) {
					request.getStoreCallback().storageFailed(request.getUniqueFileKey(), request.getFileName());
				}
				return;
			}

			String basePath;
			if (request.getStoragePath() != null) {
				basePath = request.getStoragePath();
			} else {
				Logger.d("PersistenceService", "storeFile - storing file in temporary cache");
				basePath = FileStorageUtils.getInternalTemporaryFilesPath(this);
			}
			// Base paths are concatenated without adding a separator, so storage and retrieval
			// paths are expected to end with one; e.g. "/data/tmp/" + "k1" + "/" + "a.bin" gives
			// "/data/tmp/k1/a.bin".
			String path = basePath + uniqueFileKey + File.separator;

			String filePath = path + fileName;

			// Checked before any directory is created or file deleted, so a key like "../x" has no
			// side effect on disk.
			if (!isInsideDirectory(basePath, new File(filePath))) {
				Logger.e("PersistenceService", "storing file failed, file key or name leads outside of base path, "
						+ request.getUniqueFileKey() + ", " + request.getFileName());

				if (request.getStoreCallback() != null) {
					request.getStoreCallback().storageFailed(request.getUniqueFileKey(), request.getFileName());
				}
				return;
			}

			File f = new File(path);
			if (!f.exists()) {
				Logger.d("PersistenceService", "storeFile - trying to create path: " + path);
				makeDir(path);
			}

			// An existing file with the same key and name is deleted first, so a store always
			// replaces, never appends.
			File f2 = new File(filePath);
			if (f2.exists()) {
				Logger.d("PersistenceService", "storeFile - file already exists, deleting");
				f2.delete();
			}

			Logger.d("PersistenceService", "storeFile - creating file");
			fos = new FileOutputStream(f2);

			Logger.d("PersistenceService", "storeFile - writing data");
			fos.write(request.getFileData());
			Logger.d("PersistenceService", "storeFile - file written");

			// Drops the reference to the written bytes so the request no longer holds the data
			// after the callback runs.
			request.setFileData(null);

			if (request.getStoreCallback() != null) {
				request.getStoreCallback().storageFinished(request.getUniqueFileKey(), request.getFileName(),
						filePath);
			}
		} catch (IOException e) {
			StringBuffer errorMsg = new StringBuffer("storing file");
			if (request.getStoragePath() == null) {
				errorMsg.append(" in cache");
			}
			errorMsg.append(" failed, ");
			errorMsg.append(request.getUniqueFileKey()).append(", ").append(request.getFileName());

			Logger.e("PersistenceService", errorMsg.toString(), e);

			if (request.getStoreCallback() != null) {
				request.getStoreCallback().storageFailed(request.getUniqueFileKey(), request.getFileName());
			}
		} finally {
			// The stream is closed after the callback has been called; a close failure is ignored
			// and does not turn a success into a failure.
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					// ignore
				}
			}
		}
	}

	private void findFile(CacheRequest request) {
		FileInputStream fis = null;
		try {
			String uniqueFileKey = request.getUniqueFileKey();
			String fileName = request.getFileName();

			// paths and basePaths are parallel lists; index i of both must always refer to the
			// same root, since the containment check pairs them by index.
			Vector<String> paths = new Vector<String>();
			Vector<String> basePaths = new Vector<String>();

			if (request.getRetrievalPaths() != null) {
				Vector<String> addPaths = request.getRetrievalPaths();
				for (int i = 0; i < addPaths.size(); ++i) {
					// if path is somewhere on sd card but it's not mounted, skip path
					if (Environment.getExternalStorageDirectory() != null
							&& addPaths.elementAt(i).startsWith(
									Environment.getExternalStorageDirectory().getAbsolutePath())
							&& !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

						Logger.d("PersistenceService", "findFile - skipping path " + addPaths.elementAt(i)
								+ ", external storage not present");
					} else {
						String path = addPaths.elementAt(i) + uniqueFileKey + File.separator;
						paths.addElement(path);
						basePaths.addElement(addPaths.elementAt(i));
					}
				}
			}
			// The internal temporary directory is always searched last, so a copy in any given
			// retrieval path wins over the cached one.
			String tempFilesPath = FileStorageUtils.getInternalTemporaryFilesPath(this);
			paths.addElement(tempFilesPath + uniqueFileKey + File.separator);
			basePaths.addElement(tempFilesPath);

			String path;
			String filePath = null;
			File f = null;
			boolean fileExists = false;
			long lastModified = 0;
			// The first root holding the file wins; f and filePath keep that match after the
			// break.
			for (int i = 0; i < paths.size(); ++i) {
				path = paths.elementAt(i);

				filePath = path + fileName;
				f = new File(filePath);
				if (!isInsideDirectory(basePaths.elementAt(i), f)) {
					Logger.d("PersistenceService", "findFile - skipping path " + path
							+ ", file key or name leads outside of base path");
					continue;
				}
				if (f.exists()) {
					fileExists = true;
					lastModified = f.lastModified();
					break;
				}
			}

			// Without loadData the callback gets the path and modification time but null data.
			if (fileExists) {
				byte[] fileData = null;
				if (request.isLoadData()) {
					Logger.d("PersistenceService", "findFile - reading data");

					fis = new FileInputStream(f);
					fileData = IOUtils.streamToBytes(fis);

					Logger.d("PersistenceService", "findFile - file read");
				}

				if (request.getFindCallback() != null) {
					request.getFindCallback().fileFound(uniqueFileKey, fileName, filePath, fileData, lastModified);
				}
			} else {
				Logger.d("PersistenceService", "findFile - file doesn't exist");

				if (request.getFindCallback() != null) {
					request.getFindCallback().fileNotFound(uniqueFileKey, fileName);
				}
			}
		} catch (IOException e) {
			Logger.e("PersistenceService", "getting file from file system failed, " + request.getUniqueFileKey()
					+ ", " + request.getFileName(), e);
			
			if (request.getFindCallback() != null) {
				request.getFindCallback().fileNotFound(request.getUniqueFileKey(), request.getFileName());
			}
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					// ignore
				}
			}
		}
	}

	/**
	 * Runs all cache requests on the looper it was given, one at a time, so stores and finds never
	 * overlap with each other on this handler.
	 */
	private class PersistenceServiceHandler extends Handler {

		public PersistenceServiceHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message message) {
			// Only messages with what 3 carry a CacheRequest; others are ignored.
			if (message.what == 3) {
				CacheRequest request = (CacheRequest) message.obj;

				if (request != null) {

					try {
						switch (request.getType()) {
						case CacheRequest.TYPE_FIND:
							findFile(request);
							break;
						case CacheRequest.TYPE_STORE:
							storeFile(request);
							break;
						}
					} catch (Exception e) {
						StringBuffer errorMessage = new StringBuffer(
								"error processing data service file cache request");
						errorMessage.append(" for: ").append(request.getUniqueFileKey()).append(" / ").append(
								request.getFileName());

						switch (request.getType()) {
						case CacheRequest.TYPE_FIND:
							errorMessage.append(" while: trying to receive file from cache");
							break;
						case CacheRequest.TYPE_STORE:
							errorMessage.append(" while: trying to store file in cache");
							break;
						}

						Logger.e("PersistenceService", errorMessage.toString(), e);
					}
				}
			}
		}
	}

	/**
	 * One request type for both operations: store requests use fileData, storeCallback and
	 * storagePath; find requests use findCallback, retrievalPaths and loadData. Fields of the
	 * other kind stay null or false.
	 */
	private static class CacheRequest {

		public final static int TYPE_STORE = 0;

		public final static int TYPE_FIND = 1;

		private int type;

		private String uniqueFileKey;

		private String fileName;

		private byte[] fileData;

		private StoreDataServiceFileCallback storeCallback;

		private FindCachedDataServiceFileCallback findCallback;

		private String storagePath;

		private Vector<String> retrievalPaths;

		private boolean loadData;

		public CacheRequest(String uniqueFileKey, String fileName, byte[] fileData,
				StoreDataServiceFileCallback callback, String storagePath) {
			this.type = TYPE_STORE;
			this.uniqueFileKey = uniqueFileKey;
			this.fileName = fileName;
			this.fileData = fileData;
			this.storeCallback = callback;
			this.storagePath = storagePath;
		}

		public CacheRequest(String uniqueFileKey, String fileName, FindCachedDataServiceFileCallback callback,
				Vector<String> retrievalPaths, boolean loadData) {
			this.type = TYPE_FIND;
			this.uniqueFileKey = uniqueFileKey;
			this.fileName = fileName;
			this.findCallback = callback;
			this.retrievalPaths = retrievalPaths;
			this.loadData = loadData;
		}

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		public String getUniqueFileKey() {
			return uniqueFileKey;
		}

		public void setUniqueFileKey(String uniqueFileKey) {
			this.uniqueFileKey = uniqueFileKey;
		}

		public String getFileName() {
			return fileName;
		}

		public void setFileName(String fileName) {
			this.fileName = fileName;
		}

		public byte[] getFileData() {
			return fileData;
		}

		public void setFileData(byte[] fileData) {
			this.fileData = fileData;
		}

		public StoreDataServiceFileCallback getStoreCallback() {
			return storeCallback;
		}

		public void setStoreCallback(StoreDataServiceFileCallback storeCallback) {
			this.storeCallback = storeCallback;
		}

		public FindCachedDataServiceFileCallback getFindCallback() {
			return findCallback;
		}

		public void setFindCallback(FindCachedDataServiceFileCallback findCallback) {
			this.findCallback = findCallback;
		}

		public String getStoragePath() {
			return storagePath;
		}

		public void setStoragePath(String storagePath) {
			this.storagePath = storagePath;
		}

		public Vector<String> getRetrievalPaths() {
			return retrievalPaths;
		}

		public void setRetrievalPaths(Vector<String> retrievalPaths) {
			this.retrievalPaths = retrievalPaths;
		}

		public boolean isLoadData() {
			return loadData;
		}

		public void setLoadData(boolean loadData) {
			this.loadData = loadData;
		}
	}

	/**
	 * Rejects paths that escape the base directory after canonicalisation, so ".." segments or
	 * symlinks in the key or file name cannot reach other folders. The separator is appended so
	 * that a sibling such as "/cache2/x" does not match base "/cache".
	 */
	private static boolean isInsideDirectory(String basePath, File file) throws IOException {
		String base = new File(basePath).getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}

	/**
	 * Creates the directory and any missing parents recursively. The path must end with '/' and
	 * contain another '/', or false is returned; e.g. "/a/b/" first ensures "/a/" exists, then
	 * creates "/a/b/".
	 */
	private boolean makeDir(String path) {
		boolean result;

		try {
			if (true == path.endsWith("/")) {
				String tmp = path.substring(0, path.length() - 1);
				if (tmp.indexOf('/') != -1) {
					tmp = tmp.substring(0, tmp.lastIndexOf('/') + 1);

					File f = new File(tmp);
					if (!f.exists()) {
						result = makeDir(tmp);
						// When the parent could not be created, the child is not attempted and
						// false is passed up.
						if (result == true) {
							File f2 = new File(path);
							Logger.d("PersistenceService", "makeDir - creating directory: " + path);
							// The result of mkdir is not checked; true is returned from the branch
							// below even if creation failed.
							f2.mkdir();
						}
					} else {
						File f2 = new File(path);
						if (!f2.exists()) {
							Logger.d("PersistenceService", "makeDir - creating directory: " + path);
							f2.mkdir();
						}
						result = true;
					}
				} else {
					Logger.e("PersistenceService", "makeDir - unable to create, directory doesn't contain '/': "
							+ path);
					result = false;
				}
			} else {
				Logger.e("PersistenceService", "makeDir - unable to create, directory doesn't end with '/': " + path);
				result = false;
			}
		} catch (Exception e) {
			Logger.e("PersistenceService", "makeDir - creating directory failed: " + path, e);
			result = false;
		}

		return result;
	}

	@Override
	public int getWorkflowInboxRefreshIntervalMinutes() {
		return 0;
	}

	@Override
	public void setWorkflowInboxRefreshIntervalMinutes(int workflowInboxRefreshIntervalMinutes) {
	}

	@Override
	public String getAlternateAppTitle() {
		return sharedPrefs.getString("alternate_app_title", null);
	}

	@Override
	public void setAlternateAppTitle(String alternateAppTitle) {
		// Null or empty clears the stored title, so the getter then returns null.
		if (TextUtils.isEmpty(alternateAppTitle)) {
			// Changes are only staged in the editor; they take effect once the editor is committed
			// or applied.
			prefsEditor.remove("alternate_app_title");
		} else {
			prefsEditor.putString("alternate_app_title", alternateAppTitle);
		}
	}

}
