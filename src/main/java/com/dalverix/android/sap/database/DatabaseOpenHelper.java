/*
 * Defines the local SQLite schema and carries databases stored under older schema numbers forward
 * to it. The constructor only binds a file name and a version. The platform later calls onCreate
 * on the first open of a new file, which builds every current table and index, or calls onUpgrade
 * with the stored number when that number is lower. onUpgrade either drops a fixed list of tables
 * and reruns onCreate, or runs, in ascending order, each threshold block whose number exceeds the
 * stored version. The SQL spells table names as literals, and the public constants repeat those
 * names for other classes.
 */
package com.dalverix.android.sap.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalverix.android.sap.logging.Logger;

/**
 * Opening is lazy: constructing the helper touches no file. onCreate or onUpgrade runs inside the
 * platform's own transaction the first time getWritableDatabase or getReadableDatabase is called.
 * An exception thrown out of either callback rolls that transaction back and leaves the stored
 * version unchanged, so the same callback runs again on the next open. An exception swallowed
 * inside a callback lets the transaction commit with whatever statements had already run.
 */
public class DatabaseOpenHelper extends SQLiteOpenHelper {

	/**
	 * Name of the database file, which the platform creates in the app's private databases
	 * directory. Changing this value makes the helper open a different, empty file and run
	 * onCreate there. The file under the old name stays on disk untouched and is no longer read.
	 */
	private static final String DATABASE_NAME = "SAP";
	/**
	 * Schema number stored in the file after a successful create or upgrade. It must equal the
	 * highest threshold tested in onUpgrade, here 253. Raising it needs a new if (oldVersion < N)
	 * block at the end of onUpgrade and the matching change in onCreate. Lowering it makes opening
	 * an existing file fail, because onDowngrade is not overridden and the platform's default
	 * implementation throws.
	 */
	private static final int DATABASE_VERSION = 253;

	/**
	 * Public names of the tables, for code outside this class. The SQL in onCreate and onUpgrade
	 * spells every table name as a literal instead of using these constants. Renaming a table
	 * therefore means changing the constant, every literal, and adding an upgrade step that
	 * renames the existing table. Changing only the constant would point callers at a table that
	 * neither method creates.
	 */
	public static final String
			// license
			LICENSE_TABLE_NAME = "license",
	// cookies table
			COOKIES_TABLE_NAME = "cookies",
	// options table
			OPTIONS_TABLE_NAME = "options",
	// translations table
			TRANSLATIONS_TABLE_NAME = "translations",
	// maintenance windows table
			MAINTENANCE_WINDOW_TABLE_NAME = "maintenance_window";


	//Image Cache Table Names
	public static final String IMAGE_CACHE_TABLE_NAME = "image_cache";

	// Color Cache Table Names
	public static final String SAP_COLOR_TABLE_NAME = "sap_color";

	// Style Cache Table Names
	public static final String SAP_STYLE_TABLE_NAME = "sap_style";

	// Theme Cache Table Names
	public static final String SAP_THEME_TABLE_NAME = "sap_theme";

	// Offline queue for communication
	public static final String OFFLINE_QUEUE_COMMUNICATION_TABLE_NAME = "offline_queue_communication",
	// user input values
	OFFLINE_QUEUE_COMMUNICATION_USER_INPUT_VALUE_TABLE_NAME = "offline_queue_communication_user_input_values",
	// reload pages
	OFFLINE_QUEUE_COMMUNICATION_RELOAD_PAGES_TABLE_NAME = "offline_queue_communication_reload_pages";

	// Client Certificate Table Name
	public static final String CLIENT_AUTH_CERTIFICATE_TABLE_NAME = "client_auth_certificate";

	// Data Services Table Names
	public static final String
			// data services config
			DATA_SERVICES_CONFIG_TABLE_NAME = "data_services_config",
	// data services auto reload page names
	DATA_SERVICES_CONFIG_AUTO_RELOAD_PAGES_TABLE_NAME = "data_services_config_auto_reload_pages",
	// data services page attributes
	DATA_SERVICES_CONFIG_PAGE_ATTRIBUTES_TABLE_NAME = "data_services_config_page_attributes",
	// data services config with images
	DATA_SERVICES_CONFIG_IMAGE_TABLE_NAME = "data_services_config_image",
	// data services persistable inputs
	DATA_SERVICES_PERSISTABLE_INPUTS_TABLE_NAME = "data_services_persitable_inputs",
	// data services persistable input boxes
	DATA_SERVICES_PERSISTABLE_INPUT_BOX_TABLE_NAME = "data_services_persitable_input_box",
	// data services persistable input box formulas
	DATA_SERVICES_PERSISTABLE_INPUT_BOX_FORMULA_TABLE_NAME = "data_services_persitable_input_box_formula",
	// data services persistable input box conditions
	DATA_SERVICES_PERSISTABLE_INPUT_BOX_CONDITION_TABLE_NAME = "data_services_persitable_input_box_condition",
	// data services page
	DATA_SERVICES_PAGE_TABLE_NAME = "data_services_page",
	// data services tab
	DATA_SERVICES_TAB_TABLE_NAME = "data_services_tab",
	// data services line
	DATA_SERVICES_LINE_TABLE_NAME = "data_services_line",

	// data services page profile line
	DATA_SERVICES_PAGE_PROFILE_LINE_TABLE_NAME = "data_services_page_profile_line_table_name",

	// data services formula page profile line
	DATA_SERVICES_FORMULA_PAGE_PROFILE_LINE_TABLE_NAME = "data_services_formula_page_profile_line",

	// data services condition page profile line
	DATA_SERVICES_CONDITION_PAGE_PROFILE_LINE_TABLE_NAME = "data_services_condition_page_profile_line",

	// data services box
	DATA_SERVICES_BOX_TABLE_NAME = "data_services_box",
	// data services formula box
	DATA_SERVICES_FORMULA_BOX_TABLE_NAME = "data_services_formula_box",

	// data services profile line
	DATA_SERVICES_PROFILE_LINE_TABLE_NAME = "data_services_profile_line",
	// data services formula profile line
	DATA_SERVICES_FORMULA_PROFILE_LINE_TABLE_NAME = "data_services_formula_profile_line",
	// data services condition profile line
	DATA_SERVICES_CONDITION_PROFILE_LINE_TABLE_NAME = "data_services_condition_profile_line",
	// data services condition box
	DATA_SERVICES_CONDITION_BOX_TABLE_NAME = "data_services_condition_box",
	// data services action
	DATA_SERVICES_ACTION_TABLE_NAME = "data_services_action",
	// data services contact
	DATA_SERVICES_CONTACT_TABLE_NAME = "data_services_contact",
	// data services text input
	DATA_SERVICES_TEXT_INPUT_TABLE_NAME = "data_services_text_input",
	// data services photo input
	DATA_SERVICES_PHOTO_INPUT_TABLE_NAME = "data_services_photo_input",
	// data services formula
	DATA_SERVICES_FORMULA_INPUT_TABLE_NAME = "data_services_formula",
	// data services condition
	DATA_SERVICES_CONDITION_INPUT_TABLE_NAME = "data_services_condition",
	// data services input drop down (choice)
	DATA_SERVICES_CHOICE_INPUT_TABLE_NAME = "data_services_choice_input",
	// data services summary
	DATA_SERVICES_SUMMARY_INPUT_TABLE_NAME = "data_services_summary_input",
	// data services date
	DATA_SERVICES_DATE_INPUT_TABLE_NAME = "data_services_date_input",
	// data services gps
	DATA_SERVICES_GPS_INPUT_TABLE_NAME = "data_services_gps_input",
	// data services input button
	DATA_SERVICES_BUTTON_INPUT_TABLE_NAME = "data_services_button_input",
	// data services input upload background reload page button
	DATA_SERVICES_BUTTON_INPUT_UPLOAD_BACKGROUND_RELOAD_PAGE_TABLE_NAME = "data_services_button_upload_background_reload_page_input",
	// data services input checkbox
	DATA_SERVICES_CHECKBOX_INPUT_TABLE_NAME = "data_services_checkbox_input",
	// data services input checkbox icon url parameter
	DATA_SERVICES_CHECKBOX_INPUT_ICON_URL_TABLE_NAME = "data_services_checkbox_input_icon_url",
	// data services input button icon url parameter
	DATA_SERVICES_BUTTON_INPUT_ICON_URL_TABLE_NAME = "data_services_button_icon_url_input",
	// data services input value
	DATA_SERVICES_INPUT_VALUE_TABLE_NAME = "data_services_input_value",
	// data services input values attributes
	DATA_SERVICES_INPUT_VALUE_ATTRIBUTES_TABLE_NAME = "data_services_input_value_attributes",
	// data services input value multi attributes
	DATA_SERVICES_INPUT_VALUE_MULTI_ATTRIBUTES_TABLE_NAME = "data_services_input_value_multi_attributes",

	// data services input additional conditions
	DATA_SERVICES_INPUT_VALUE_CONDITIONS_TABLE_NAME = "data_services_input_value_conditions",

	// data services input text value
	DATA_SERVICES_TEXT_INPUT_VALUE_TABLE_NAME = "data_services_text_input_value",
	// data services input photo value
	DATA_SERVICES_PHOTO_INPUT_VALUE_TABLE_NAME = "data_services_photo_input_value",
	// data services input formula value
	DATA_SERVICES_FORMULA_INPUT_VALUE_TABLE_NAME = "data_services_formula_input_value",
	// data services input condition value
	DATA_SERVICES_CONDITION_INPUT_VALUE_TABLE_NAME = "data_services_condition_input_value",
	// data services input drop down value
	DATA_SERVICES_CHOICE_INPUT_VALUE_TABLE_NAME = "data_services_choice_input_value",
	// data services input summary value
	DATA_SERVICES_SUMMARY_INPUT_VALUE_TABLE_NAME = "data_services_summary_input_value",
	// data services input date value
	DATA_SERVICES_DATE_INPUT_VALUE_TABLE_NAME = "data_services_date_input_value",
	// data services input gps value
	DATA_SERVICES_GPS_INPUT_VALUE_TABLE_NAME = "data_services_gps_input_value",
	// data services input button value
	DATA_SERVICES_BUTTON_INPUT_VALUE_TABLE_NAME = "data_services_button_input_value",
	// data services input button value icon url parameter
	DATA_SERVICES_BUTTON_INPUT_VALUE_ICON_URL_TABLE_NAME = "data_services_button_input_value_icon_url",
	// data services input upload background reload page button value
	DATA_SERVICES_BUTTON_INPUT_VALUE_UPLOAD_BACKGROUND_RELOAD_PAGE_TABLE_NAME = "data_services_button_input_value_upload_background_reload_page",
	// data services input checkbox value
	DATA_SERVICES_CHECKBOX_INPUT_VALUE_TABLE_NAME = "data_services_checkbox_input_value",
	// data services input checkbox value icon url parameter
	DATA_SERVICES_CHECKBOX_INPUT_VALUE_ICON_URL_TABLE_NAME = "data_services_checkbox_input_value_icon_url",
	// data services input drop down option
	DATA_SERVICES_CHOICE_OPTION_TABLE_NAME = "data_services_choice_option",
	// data services input drop down option value
	DATA_SERVICES_CHOICE_INPUT_VALUE_OPTION_TABLE_NAME = "data_services_choice_option_value",
	// data services user input saving
	DATA_SERVICES_USER_INPUT_VALUE_TABLE_NAME = "data_services_user_input_value",
	// data services url get parameters
	DATA_SERVICES_LINK_URL_GET_PARAMETER_TABLE_NAME = "data_services_link_url_get_parameter",
	// data services url get parameters input
	DATA_SERVICES_LINK_URL_GET_PARAMETER_INPUT_VALUE_TABLE_NAME = "data_services_link_url_get_parameter_input_value",
	// data services tab icon url parameter
	DATA_SERVICES_TAB_ICON_URL_TABLE_NAME = "data_services_tab_icon_url",
	// data services tab mouse over icon url parameter
	DATA_SERVICES_TAB_MOUSE_OVER_ICON_URL_TABLE_NAME = "data_services_tab_mouse_over_icon_url",
	// data services image
	DATA_SERVICES_IMAGE_TABLE_NAME = "data_services_image",
	// data services lasthit line
	DATA_SERVICES_LASTHIT_LINE_TABLE_NAME = "data_services_lasthit_line",
	// data services lasthit action
	DATA_SERVICES_LASTHIT_ACTION_TABLE_NAME = "data_services_lasthit_action",
	// data services lasthit contact
	DATA_SERVICES_LASTHIT_CONTACT_TABLE_NAME = "data_services_lasthit_contact",
	// data services lasthit image
	DATA_SERVICES_LASTHIT_IMAGE_TABLE_NAME = "data_services_lasthit_image",
	// data services reload config
	DATA_SERVICES_RELOAD_CONFIG_TABLE_NAME = "data_services_reload_config",
	// data services file saving
	DATA_SERVICES_FILE_DATA_TABLE_NAME = "data_services_file_data", SSO_CONFIGURATIONS_TABLE_NAME = "sso_configurations", SSO_CONFIGURATIONS_ADDITIONAL_POST_PARAMS_TABLE_NAME = "sso_configurations_additional_post_params",
			DATA_SERVICES_BACKEND_TABLE_NAME = "data_services_backend",
			DATA_SERVICES_BACKEND_CREDENTIALS_TABLE_NAME_DEPRECATED = "data_services_backend_credentials";

	/**
	 * Each constant holds one schema number, and every value here appears as a threshold in
	 * onUpgrade, which writes those numbers as literals. 27, the cut-off for a full rebuild, has
	 * no constant. Two constants share 32, so both names map to the same schema, and the last one
	 * equals DATABASE_VERSION. Editing a value here changes nothing in onUpgrade.
	 */
	private static final int DB_APP_VERSION_3_3_3 = 29,
            DB_APP_VERSION_3_3_4 = 32, DB_APP_VERSION_4_0_0 = 32, DB_APP_VERSION_4_0_1 = 33,
            DB_APP_VERSION_4_1_0 = 44, DB_APP_VERSION_4_1_2 = 45, DB_APP_VERSION_4_1_3 = 46,
            DB_APP_VERSION_4_1_6 = 47, DB_APP_VERSION_4_1_7 = 48, DB_APP_VERSION_4_1_8 = 49,
            DB_APP_VERSION_4_1_10_1 = 50, DB_APP_VERSION_4_1_10_3 = 51, DB_APP_VERSION_4_2_0_1 = 70,
            DB_APP_VERSION_4_2_1_1 = 71, DB_APP_VERSION_4_2_2_1 = 72, DB_APP_VERSION_4_3_0_1 = 80,
            DB_APP_VERSION_5_0_0_1 = 200, DB_APP_VERSION_5_0_0_2 = 201, DB_APP_VERSION_5_0_0_3 = 202,
            DB_APP_VERSION_5_0_0_4 = 203, DB_APP_VERSION_5_0_0_6 = 204, DB_APP_VERSION_5_0_0_7 = 205,
            DB_APP_VERSION_5_0_0_8 = 206, DB_APP_VERSION_5_1_0_1 = 220, DB_APP_VERSION_5_1_0_6 = 221,
            DB_APP_VERSION_5_1_3_1 = 222, DB_APP_VERSION_5_1_8_1 = 223, DB_APP_VERSION_6_0_0_0 = 250,
            DB_APP_VERSION_6_0_0_1 = 251, DB_APP_VERSION_6_0_0_3 = 252, DB_APP_VERSION_6_0_2_0 = 253;

	/**
	 * Stores only the context, file name and version. No database work happens here, so
	 * constructing the helper is cheap and cannot fail because of schema problems; those surface
	 * on the first open.
	 */
	public DatabaseOpenHelper(Context context) {
		// A null CursorFactory makes every query through this helper return the platform's default
		// cursor type.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * SQLiteOpenHelper calls onCreate when the database file is first created, and this method lays
	 * out every table and index in one pass. No table declares foreign keys or UNIQUE constraints.
	 * Links between tables are plain integer or text columns that must be kept consistent by the code
	 * that writes them, and deleting a row never removes the rows that point at it.
	 */
	// Creates all tables and indexes; a failure is logged and the remaining statements are skipped.
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Wall-clock start in milliseconds, used only to log how long building the schema took.
		long start = System.currentTimeMillis();
		Logger.v("DatabaseOpenHelper", "onCreate()");
		// Every statement runs inside this one try. Because the catch keeps the exception inside
		// the method, onCreate always returns normally, and the platform then commits and stores
		// DATABASE_VERSION. Later opens therefore never call onCreate again for this file, even if
		// the catch fired partway through. The same holds when onUpgrade calls onCreate for stored
		// versions below 27.
		try {
			// Backend definitions. No column is declared PRIMARY KEY, so SQLite identifies rows
			// only by its hidden rowid, and nothing prevents two rows from sharing an internalId.
			// Updates and deletes must pick rows by column values, and every matching row is
			// affected.
			StringBuffer createBackendQuery = new StringBuffer();
			createBackendQuery.append("CREATE TABLE IF NOT EXISTS ");
			createBackendQuery.append("data_services_backend");
			createBackendQuery.append(" (");
			createBackendQuery.append("internalId TEXT, ");
			createBackendQuery.append("name TEXT, ");
			createBackendQuery.append("description TEXT, ");
			createBackendQuery.append("authType TEXT, ");
			createBackendQuery.append("dataUrl TEXT, ");
			createBackendQuery.append("configUrl TEXT, ");
			createBackendQuery.append("ssoLoginSystemName TEXT, ");
			// SQLite has no boolean storage class. A column declared BOOLEAN gets NUMERIC
			// affinity, so a Boolean written through ContentValues is stored as the integer 1 or
			// 0, while text that does not look numeric is kept as text. The same holds for every
			// BOOLEAN column created in this method and in onUpgrade.
			createBackendQuery.append("isVisibilityChoice BOOLEAN, ");
			createBackendQuery.append("showDataUrlInOptions BOOLEAN, ");
			createBackendQuery.append("showConfigUrlInOptions BOOLEAN, ");
			createBackendQuery.append("visibilityStatusSetByUser BOOLEAN, ");
			createBackendQuery.append("releaseVersions TEXT, ");
			createBackendQuery.append("demoUsername TEXT, ");
			// demoUsername and offlineQueueStopped are the two columns onUpgrade appends to this
			// table, at its version 32 and 200 steps. ALTER TABLE ADD COLUMN always adds at the
			// end, so listing them last here gives fresh and upgraded tables the same trailing
			// columns in the same order.
			createBackendQuery.append("offlineQueueStopped BOOLEAN");
			createBackendQuery.append(")");

			// execSQL runs exactly one statement and returns nothing. A syntax or schema error
			// throws an SQLException, which jumps to the catch at the end and skips every
			// statement below it.
			db.execSQL(createBackendQuery.toString());

			// Configuration header rows. id is a plain INTEGER, not a primary key, so SQLite
			// neither enforces one row per id nor assigns ids; whoever inserts must supply the
			// value.
			StringBuffer createConfigQuery = new StringBuffer();
			createConfigQuery.append("CREATE TABLE IF NOT EXISTS ");
			createConfigQuery.append("data_services_config");
			createConfigQuery.append(" (");
			createConfigQuery.append("id INTEGER, ");
			// The version 48, 70, 80, 206, 220, 221, 223 and 253 steps of onUpgrade set this
			// column to 0 in every row. Because that statement writes a constant, running it
			// several times in one upgrade gives the same result as running it once. onCreate
			// inserts no rows anywhere, so a fresh database starts with this table empty.
			createConfigQuery.append("version INTEGER, ");
			createConfigQuery.append("userLanguage TEXT, ");
			createConfigQuery.append("iconBaseUrl TEXT");
			createConfigQuery.append(")");

			db.execSQL(createConfigQuery.toString());

			// Reload flags keyed by id. Declaring id INTEGER PRIMARY KEY makes it an alias of the
			// rowid, so ids are unique, and a REPLACE on an existing id overwrites that row.
			// onCreate inserts nothing here, while the version 252 step of onUpgrade seeds a row
			// with id 0 and reloadNeeded 1. A fresh database and an upgraded one therefore start
			// with different contents in this table.
			StringBuffer createReloadConfigQuery = new StringBuffer();
			createReloadConfigQuery.append("CREATE TABLE IF NOT EXISTS ");
			createReloadConfigQuery.append("data_services_reload_config");
			createReloadConfigQuery.append(" (");
			createReloadConfigQuery.append("id INTEGER PRIMARY KEY, ");
			createReloadConfigQuery.append("reloadNeeded BOOLEAN");
			createReloadConfigQuery.append(")");

			db.execSQL(createReloadConfigQuery.toString());

			// Per-object attributes of a configuration, located by configId and objectName.
			// Nothing enforces uniqueness, so two rows for the same pair can coexist. Most
			// attribute columns share their names with columns of data_services_page. Rows copied
			// by the version 70 upgrade step hold '' instead of NULL in every column after
			// loadFromCacheValue.
			StringBuffer createPageAttributesQuery = new StringBuffer();
			createPageAttributesQuery.append("CREATE TABLE IF NOT EXISTS ");
			createPageAttributesQuery.append("data_services_config_page_attributes");
			createPageAttributesQuery.append(" (");
			createPageAttributesQuery.append("configId INTEGER, ");
			createPageAttributesQuery.append("objectName TEXT, ");
			createPageAttributesQuery.append("loadFromCacheValue TEXT, ");
			createPageAttributesQuery.append("allowUIRefreshFromBackground BOOLEAN, ");
			createPageAttributesQuery.append("wizardMode BOOLEAN, ");
			createPageAttributesQuery.append("forceDisableAllInputs BOOLEAN, ");
			createPageAttributesQuery.append("loadNonCachedChildPages BOOLEAN, ");
			createPageAttributesQuery.append("ignoreInputValuesForCaching BOOLEAN, ");
			createPageAttributesQuery.append("closeDataChangeTitle TEXT, ");
			createPageAttributesQuery.append("closeDataChangeText TEXT");
			createPageAttributesQuery.append(")");

			db.execSQL(createPageAttributesQuery.toString());

			// Page names attached to a configuration. A configuration with several pages gets
			// several rows with the same configId, and a duplicate pageName row is stored as a
			// second row rather than rejected.
			StringBuffer createConfigReloadPagesQuery = new StringBuffer();
			createConfigReloadPagesQuery.append("CREATE TABLE IF NOT EXISTS ");
			createConfigReloadPagesQuery.append("data_services_config_auto_reload_pages");
			createConfigReloadPagesQuery.append(" (");
			createConfigReloadPagesQuery.append("configId INTEGER, ");
			createConfigReloadPagesQuery.append("pageName TEXT");
			createConfigReloadPagesQuery.append(")");

			db.execSQL(createConfigReloadPagesQuery.toString());

			// Line profiles defined by a configuration. Rows have no id of their own and are told
			// apart only by configId and name. In upgraded tables lineVisible comes from the
			// version 49 step with a declared default, so an insert that omits it takes that
			// default there. In this fresh definition the same omission leaves NULL.
			StringBuffer createLineProfileQuery = new StringBuffer();
			createLineProfileQuery.append("CREATE TABLE IF NOT EXISTS ");
			createLineProfileQuery.append("data_services_profile_line");
			createLineProfileQuery.append(" (");
			createLineProfileQuery.append("configId INTEGER, ");
			createLineProfileQuery.append("name TEXT, ");
			createLineProfileQuery.append("textWrap BOOLEAN, ");
			createLineProfileQuery.append("drawBorderMode TEXT, ");
			createLineProfileQuery.append("isShowOnlyInDemo BOOLEAN, ");
			createLineProfileQuery.append("isSendInputs BOOLEAN, ");
			createLineProfileQuery.append("lineVisible BOOLEAN, ");
			// The columns from lineIndentCount onward are appended in upgraded databases by the
			// version 71 and 250 steps, in exactly this order. As a result, fresh and upgraded
			// tables end with the same column sequence.
			createLineProfileQuery.append("lineIndentCount INTEGER, ");
			createLineProfileQuery.append("lineMarginTop INTEGER, ");
			createLineProfileQuery.append("lineMarginBottom INTEGER, ");
			createLineProfileQuery.append("lineHorizontalRuler BOOLEAN");
			createLineProfileQuery.append(")");

			db.execSQL(createLineProfileQuery.toString());

			// Formulas attached to a line profile. id INTEGER PRIMARY KEY aliases the rowid: an
			// insert that leaves id out receives one more than the current largest id, and
			// SQLiteDatabase.insert returns that value. Condition rows can carry that value in
			// their formulaId column. Without AUTOINCREMENT, deleting the row with the highest id
			// lets the next insert reuse the same number.
			StringBuffer createProfileFormulaQuery = new StringBuffer();
			createProfileFormulaQuery.append("CREATE TABLE IF NOT EXISTS ");
			createProfileFormulaQuery.append("data_services_formula_profile_line");
			createProfileFormulaQuery.append(" (");
			createProfileFormulaQuery.append("id INTEGER PRIMARY KEY, ");
			createProfileFormulaQuery.append("configId INTEGER,");
			createProfileFormulaQuery.append("profileId INTEGER,");
			createProfileFormulaQuery.append("formulaType INTEGER,");
			createProfileFormulaQuery.append("formula TEXT");
			createProfileFormulaQuery.append(")");

			db.execSQL(createProfileFormulaQuery.toString());

			// Conditions for profile formulas. Without an id column, a row can be selected only
			// through its values, such as configId and formulaId. A delete filtered by formulaId
			// removes every condition sharing that number at once.
			StringBuffer createProfileConditionQuery = new StringBuffer();
			createProfileConditionQuery.append("CREATE TABLE IF NOT EXISTS ");
			createProfileConditionQuery.append("data_services_condition_profile_line");
			createProfileConditionQuery.append(" (");
			createProfileConditionQuery.append("configId INTEGER,");
			createProfileConditionQuery.append("formulaId INTEGER, ");
			createProfileConditionQuery.append("operator TEXT, ");
			createProfileConditionQuery.append("name TEXT, ");
			createProfileConditionQuery.append("inputName TEXT, ");
			createProfileConditionQuery.append("inputValue TEXT");
			createProfileConditionQuery.append(")");

			db.execSQL(createProfileConditionQuery.toString());

			// Images declared by a configuration. size is declared TEXT here, whereas the
			// page-side image tables below declare size INTEGER. The same logical value can
			// therefore be stored with different types, and comparisons across the tables follow
			// SQLite's type rules.
			StringBuffer createConfigImageQuery = new StringBuffer();
			createConfigImageQuery.append("CREATE TABLE IF NOT EXISTS ");
			createConfigImageQuery.append("data_services_config_image");
			createConfigImageQuery.append(" (");
			createConfigImageQuery.append("configId INTEGER, ");
			createConfigImageQuery.append("name TEXT, ");
			createConfigImageQuery.append("url TEXT, ");
			createConfigImageQuery.append("size TEXT, ");
			createConfigImageQuery.append("iconSet TEXT");
			createConfigImageQuery.append(")");

			db.execSQL(createConfigImageQuery.toString());

			// Input boxes declared by a configuration. Its columns largely mirror
			// data_services_box further down, which carries the page triple instead of configId.
			// The column is spelled setfocus here and setFocus there. SQLite matches column names
			// without regard to case, so either spelling reads both tables.
			StringBuffer createPersistableInputBoxQuery = new StringBuffer();
			createPersistableInputBoxQuery.append("CREATE TABLE IF NOT EXISTS ");
			createPersistableInputBoxQuery.append("data_services_persitable_input_box");
			createPersistableInputBoxQuery.append(" (");
			createPersistableInputBoxQuery.append("id INTEGER PRIMARY KEY, ");
			createPersistableInputBoxQuery.append("configId INTEGER, ");
			createPersistableInputBoxQuery.append("title TEXT, ");
			createPersistableInputBoxQuery.append("name TEXT, ");
			createPersistableInputBoxQuery.append("startOpen BOOLEAN, ");
			createPersistableInputBoxQuery.append("setfocus BOOLEAN, ");
			createPersistableInputBoxQuery.append("followLinkIfOnlyOneLine BOOLEAN, ");
			createPersistableInputBoxQuery.append("lastHitsLabel TEXT, ");
			createPersistableInputBoxQuery.append("favoritesLabel TEXT, ");
			createPersistableInputBoxQuery.append("style TEXT, ");
			createPersistableInputBoxQuery.append("visible BOOLEAN, ");
			createPersistableInputBoxQuery.append("linesPerEntry INTEGER, ");
			createPersistableInputBoxQuery.append("entriesPerBox INTEGER, ");
			createPersistableInputBoxQuery.append("lastHitsCount INTEGER, ");
			createPersistableInputBoxQuery.append("lastHitsLineCount INTEGER, ");
			createPersistableInputBoxQuery.append("favoritesCount INTEGER, ");
			createPersistableInputBoxQuery.append("entriesVisible INTEGER, ");
			createPersistableInputBoxQuery.append("countertext TEXT, ");
			// loadNonCachedChildPages is appended to upgraded tables by the version 201 step,
			// which adds the same column to data_services_box in the same statement group.
			createPersistableInputBoxQuery.append("loadNonCachedChildPages BOOLEAN");
			createPersistableInputBoxQuery.append(")");

			db.execSQL(createPersistableInputBoxQuery.toString());

			// Formulas of a configuration's input boxes, linked through boxId. formulaType is a
			// plain integer whose meaning is left to the code that reads it. The version 70
			// upgrade step creates this table with these same columns, so fresh and upgraded
			// layouts match.
			StringBuffer createPersistableBoxFormulaQuery = new StringBuffer();
			createPersistableBoxFormulaQuery.append("CREATE TABLE IF NOT EXISTS ");
			createPersistableBoxFormulaQuery.append("data_services_persitable_input_box_formula");
			createPersistableBoxFormulaQuery.append(" (");
			createPersistableBoxFormulaQuery.append("id INTEGER PRIMARY KEY, ");
			createPersistableBoxFormulaQuery.append("configId INTEGER, ");
			createPersistableBoxFormulaQuery.append("boxId INTEGER,");
			createPersistableBoxFormulaQuery.append("formulaType INTEGER,");
			createPersistableBoxFormulaQuery.append("formula TEXT");
			createPersistableBoxFormulaQuery.append(")");

			db.execSQL(createPersistableBoxFormulaQuery.toString());

			// Conditions for the box formulas above, found through formulaId. Like the other
			// condition tables it has no id, so a single condition cannot be addressed on its own,
			// only together with every row sharing its values.
			StringBuffer createPersistableBoxConditionQuery = new StringBuffer();
			createPersistableBoxConditionQuery.append("CREATE TABLE IF NOT EXISTS ");
			createPersistableBoxConditionQuery.append("data_services_persitable_input_box_condition");
			createPersistableBoxConditionQuery.append(" (");
			createPersistableBoxConditionQuery.append("configId INTEGER, ");
			createPersistableBoxConditionQuery.append("formulaId INTEGER, ");
			createPersistableBoxConditionQuery.append("operator TEXT, ");
			createPersistableBoxConditionQuery.append("name TEXT, ");
			createPersistableBoxConditionQuery.append("inputName TEXT, ");
			createPersistableBoxConditionQuery.append("inputValue TEXT");
			createPersistableBoxConditionQuery.append(")");

			db.execSQL(createPersistableBoxConditionQuery.toString());

			// Groups of inputs inside a configuration box, placed by boxId and configId. The input
			// tables below each carry a persistableInputsId column, and nothing in the schema
			// checks those values against the ids assigned here.
			StringBuffer createPersistableInputsQuery = new StringBuffer();
			createPersistableInputsQuery.append("CREATE TABLE IF NOT EXISTS ");
			createPersistableInputsQuery.append("data_services_persitable_inputs");
			createPersistableInputsQuery.append(" (");
			createPersistableInputsQuery.append("id INTEGER PRIMARY KEY, ");
			createPersistableInputsQuery.append("boxId INTEGER, ");
			createPersistableInputsQuery.append("configId INTEGER, ");
			createPersistableInputsQuery.append("categoryName TEXT");
			createPersistableInputsQuery.append(")");

			db.execSQL(createPersistableInputsQuery.toString());

			// Button inputs of a configuration. The first 18 columns, id through passwordChar,
			// appear with the same names and order in each of the eight config-side input tables:
			// button, checkbox, choice, date, text, photo, gps and summary. Each of them also has
			// the five assignedF4 columns, validationErrorText, marginTop and marginBottom, so
			// code that reads these common fields can use one set of column names.
			StringBuffer createButtonInputQuery = new StringBuffer();
			createButtonInputQuery.append("CREATE TABLE IF NOT EXISTS ");
			createButtonInputQuery.append("data_services_button_input");
			createButtonInputQuery.append(" (");
			createButtonInputQuery.append("id INTEGER PRIMARY KEY, ");
			createButtonInputQuery.append("configId INTEGER, ");
			createButtonInputQuery.append("persistableInputsId INTEGER, ");
			createButtonInputQuery.append("boxname TEXT, ");
			createButtonInputQuery.append("name TEXT, ");
			createButtonInputQuery.append("label TEXT, ");
			createButtonInputQuery.append("sortorder INTEGER, ");
			createButtonInputQuery.append("inputDisplay TEXT, ");
			createButtonInputQuery.append("style TEXT, ");
			createButtonInputQuery.append("maxLength INTEGER, ");
			createButtonInputQuery.append("size INTEGER, ");
			createButtonInputQuery.append("reloadOnChange BOOLEAN, ");
			createButtonInputQuery.append("visible BOOLEAN, ");
			createButtonInputQuery.append("newLine BOOLEAN, ");
			createButtonInputQuery.append("readOnly BOOLEAN, ");
			createButtonInputQuery.append("numericOnly BOOLEAN, ");
			createButtonInputQuery.append("mandatory BOOLEAN, ");
			createButtonInputQuery.append("passwordChar BOOLEAN, ");
			createButtonInputQuery.append("value TEXT, ");
			createButtonInputQuery.append("linkUrl TEXT, ");
			createButtonInputQuery.append("inAppLinkUrl TEXT, ");
			createButtonInputQuery.append("linkPageName TEXT, ");
			createButtonInputQuery.append("linkPageId TEXT, ");
			createButtonInputQuery.append("linkOnlineOnly BOOLEAN, ");
			createButtonInputQuery.append("flushCacheOfThisPage BOOLEAN, ");
			createButtonInputQuery.append("flushCacheOfParentPage BOOLEAN, ");
			createButtonInputQuery.append("enabendOnChangeData BOOLEAN, ");
			createButtonInputQuery.append("disableInDemoMode BOOLEAN, ");
			createButtonInputQuery.append("onEnterButtonClick BOOLEAN, ");
			createButtonInputQuery.append("enabled BOOLEAN, ");
			createButtonInputQuery.append("onBarcodeScan BOOLEAN, ");
			createButtonInputQuery.append("inAppLinkUrlUseAuth TEXT, ");
			createButtonInputQuery.append("inAppLinkReloadOnBack BOOLEAN, ");
			createButtonInputQuery.append("confirmationText TEXT, ");
			createButtonInputQuery.append("confirmationTitle TEXT, ");
			createButtonInputQuery.append("inAppLinkSendDeviceId BOOLEAN, ");
			createButtonInputQuery.append("assignedF4PageName TEXT, ");
			createButtonInputQuery.append("assignedF4PageId TEXT, ");
			createButtonInputQuery.append("assignedF4GeneratePageId BOOLEAN, ");
			createButtonInputQuery.append("assignedF4SendInputs BOOLEAN, ");
			createButtonInputQuery.append("assignedF4IconURL TEXT, ");
			// inAppLinkSendInputValues and the columns after it reach upgraded tables through
			// separate ALTER TABLE steps at versions 50, 70, 80, 200, 201, 205 and 250. Each of
			// those steps appends to the end of the table.
			createButtonInputQuery.append("inAppLinkSendInputValues BOOLEAN, ");
			createButtonInputQuery.append("sendInputs BOOLEAN, ");
			createButtonInputQuery.append("validationErrorText TEXT, ");
			createButtonInputQuery.append("uploadBackground BOOLEAN, ");
			createButtonInputQuery.append("uploadBackgroundOriginPage TEXT, ");
			createButtonInputQuery.append("uploadBackgroundDescription TEXT, ");
			createButtonInputQuery.append("uploadBackgroundSendModeMultiple BOOLEAN, ");
			createButtonInputQuery.append("loadNonCachedChildLink BOOLEAN, ");
			createButtonInputQuery.append("inAppLinkOpenFullscreen BOOLEAN, ");
			createButtonInputQuery.append("iconPosition TEXT, ");
			// Here marginTop and marginBottom come before paddingVertical. The version 250 upgrade
			// step, however, appends iconPosition, paddingVertical, marginTop and marginBottom in
			// that order. Fresh and upgraded button tables therefore differ in column order, so
			// rows must be read and written by column name, never by position or SELECT *.
			createButtonInputQuery.append("marginTop INTEGER, ");
			createButtonInputQuery.append("marginBottom INTEGER, ");
			createButtonInputQuery.append("paddingVertical INTEGER");
			createButtonInputQuery.append(")");

			db.execSQL(createButtonInputQuery.toString());

			// Icon URLs of button inputs, one row per icon, linked through buttonInputId. The
			// version 47 upgrade step fills this table from the iconURL column that
			// data_services_button_input carried before that step. It creates one icon row for
			// every button, including buttons whose iconURL was NULL.
			StringBuffer createButtonInputIconUrlQuery = new StringBuffer();
			createButtonInputIconUrlQuery.append("CREATE TABLE IF NOT EXISTS ");
			createButtonInputIconUrlQuery.append("data_services_button_icon_url_input");
			createButtonInputIconUrlQuery.append(" (");
			createButtonInputIconUrlQuery.append("id INTEGER PRIMARY KEY, ");
			createButtonInputIconUrlQuery.append("configId INTEGER, ");
			createButtonInputIconUrlQuery.append("buttonInputId INTEGER, ");
			createButtonInputIconUrlQuery.append("iconURL TEXT, ");
			createButtonInputIconUrlQuery.append("iconSet TEXT");
			createButtonInputIconUrlQuery.append(")");

			db.execSQL(createButtonInputIconUrlQuery.toString());

			// Page names tied to a button input through buttonInputId; a button with three pages
			// yields three rows. The version 200 upgrade step creates this table with the same
			// four columns.
			StringBuffer createButtonInputUploadBackgroundReloadPageQuery = new StringBuffer();
			createButtonInputUploadBackgroundReloadPageQuery.append("CREATE TABLE IF NOT EXISTS ");
			createButtonInputUploadBackgroundReloadPageQuery
					.append("data_services_button_upload_background_reload_page_input");
			createButtonInputUploadBackgroundReloadPageQuery.append(" (");
			createButtonInputUploadBackgroundReloadPageQuery.append("id INTEGER PRIMARY KEY, ");
			createButtonInputUploadBackgroundReloadPageQuery.append("configId INTEGER, ");
			createButtonInputUploadBackgroundReloadPageQuery.append("buttonInputId INTEGER, ");
			createButtonInputUploadBackgroundReloadPageQuery.append("pageName TEXT");
			createButtonInputUploadBackgroundReloadPageQuery.append(")");

			db.execSQL(createButtonInputUploadBackgroundReloadPageQuery.toString());

			// Checkbox inputs. Apart from the shared input columns, value is the only
			// type-specific field. Icon URLs are kept in data_services_checkbox_input_icon_url
			// instead of on this row.
			StringBuffer createCheckboxInputQuery = new StringBuffer();
			createCheckboxInputQuery.append("CREATE TABLE IF NOT EXISTS ");
			createCheckboxInputQuery.append("data_services_checkbox_input");
			createCheckboxInputQuery.append(" (");
			createCheckboxInputQuery.append("id INTEGER PRIMARY KEY, ");
			createCheckboxInputQuery.append("configId INTEGER, ");
			createCheckboxInputQuery.append("persistableInputsId INTEGER, ");
			createCheckboxInputQuery.append("boxname TEXT, ");
			createCheckboxInputQuery.append("name TEXT, ");
			createCheckboxInputQuery.append("label TEXT, ");
			createCheckboxInputQuery.append("sortorder INTEGER, ");
			createCheckboxInputQuery.append("inputDisplay TEXT, ");
			createCheckboxInputQuery.append("style TEXT, ");
			createCheckboxInputQuery.append("maxLength INTEGER, ");
			createCheckboxInputQuery.append("size INTEGER, ");
			createCheckboxInputQuery.append("reloadOnChange BOOLEAN, ");
			createCheckboxInputQuery.append("visible BOOLEAN, ");
			createCheckboxInputQuery.append("newLine BOOLEAN, ");
			createCheckboxInputQuery.append("readOnly BOOLEAN, ");
			createCheckboxInputQuery.append("numericOnly BOOLEAN, ");
			createCheckboxInputQuery.append("mandatory BOOLEAN, ");
			createCheckboxInputQuery.append("passwordChar BOOLEAN, ");
			createCheckboxInputQuery.append("value TEXT, ");
			createCheckboxInputQuery.append("assignedF4PageName TEXT, ");
			createCheckboxInputQuery.append("assignedF4PageId TEXT, ");
			createCheckboxInputQuery.append("assignedF4GeneratePageId BOOLEAN, ");
			createCheckboxInputQuery.append("assignedF4SendInputs BOOLEAN, ");
			createCheckboxInputQuery.append("assignedF4IconURL TEXT, ");
			createCheckboxInputQuery.append("validationErrorText TEXT, ");
			createCheckboxInputQuery.append("marginTop INTEGER, ");
			createCheckboxInputQuery.append("marginBottom INTEGER");
			createCheckboxInputQuery.append(")");

			db.execSQL(createCheckboxInputQuery.toString());

			// Icon URLs of checkbox inputs, linked through checkboxInputId. The version 47 upgrade
			// step fills this table from the old checkbox rows. SQLite assigns the icon rows fresh
			// ids, and each old checkbox id goes into checkboxInputId.
			StringBuffer createCheckboxInputIconUrlQuery = new StringBuffer();
			createCheckboxInputIconUrlQuery.append("CREATE TABLE IF NOT EXISTS ");
			createCheckboxInputIconUrlQuery.append("data_services_checkbox_input_icon_url");
			createCheckboxInputIconUrlQuery.append(" (");
			createCheckboxInputIconUrlQuery.append("id INTEGER PRIMARY KEY, ");
			createCheckboxInputIconUrlQuery.append("configId INTEGER, ");
			createCheckboxInputIconUrlQuery.append("checkboxInputId INTEGER, ");
			createCheckboxInputIconUrlQuery.append("iconURL TEXT, ");
			createCheckboxInputIconUrlQuery.append("iconSet TEXT");
			createCheckboxInputIconUrlQuery.append(")");

			db.execSQL(createCheckboxInputIconUrlQuery.toString());

			// Drop-down inputs. choice, dependingOn and the columns from type to valueConnectedTo
			// are specific to this type. copyInputFrom appears only in this table.
			// data_services_choice_input_value below has no such column, so an insert into that
			// table that names copyInputFrom would fail.
			StringBuffer createChoiceInputQuery = new StringBuffer();
			createChoiceInputQuery.append("CREATE TABLE IF NOT EXISTS ");
			createChoiceInputQuery.append("data_services_choice_input");
			createChoiceInputQuery.append(" (");
			createChoiceInputQuery.append("id INTEGER PRIMARY KEY, ");
			createChoiceInputQuery.append("configId INTEGER, ");
			createChoiceInputQuery.append("persistableInputsId INTEGER, ");
			createChoiceInputQuery.append("boxname TEXT, ");
			createChoiceInputQuery.append("name TEXT, ");
			createChoiceInputQuery.append("label TEXT, ");
			createChoiceInputQuery.append("sortorder INTEGER, ");
			createChoiceInputQuery.append("inputDisplay TEXT, ");
			createChoiceInputQuery.append("style TEXT, ");
			createChoiceInputQuery.append("maxLength INTEGER, ");
			createChoiceInputQuery.append("size INTEGER, ");
			createChoiceInputQuery.append("reloadOnChange BOOLEAN, ");
			createChoiceInputQuery.append("visible BOOLEAN, ");
			createChoiceInputQuery.append("newLine BOOLEAN, ");
			createChoiceInputQuery.append("readOnly BOOLEAN, ");
			createChoiceInputQuery.append("numericOnly BOOLEAN, ");
			createChoiceInputQuery.append("mandatory BOOLEAN, ");
			createChoiceInputQuery.append("passwordChar BOOLEAN, ");
			createChoiceInputQuery.append("choice TEXT, ");
			createChoiceInputQuery.append("dependingOn TEXT, ");
			createChoiceInputQuery.append("assignedF4PageName TEXT, ");
			createChoiceInputQuery.append("assignedF4PageId TEXT, ");
			createChoiceInputQuery.append("assignedF4GeneratePageId BOOLEAN, ");
			createChoiceInputQuery.append("assignedF4SendInputs BOOLEAN, ");
			createChoiceInputQuery.append("assignedF4IconURL TEXT, ");
			createChoiceInputQuery.append("type TEXT, ");
			createChoiceInputQuery.append("showKeys BOOLEAN, ");
			createChoiceInputQuery.append("showSearchBar BOOLEAN, ");
			createChoiceInputQuery.append("showSearchBarWildcardFormat TEXT, ");
			createChoiceInputQuery.append("showIndex BOOLEAN, ");
			createChoiceInputQuery.append("startWithEmptyList BOOLEAN, ");
			createChoiceInputQuery.append("valueConnectedTo TEXT, ");
			createChoiceInputQuery.append("validationErrorText TEXT, ");
			createChoiceInputQuery.append("copyInputFrom TEXT, ");
			createChoiceInputQuery.append("marginTop INTEGER, ");
			createChoiceInputQuery.append("marginBottom INTEGER");
			createChoiceInputQuery.append(")");

			db.execSQL(createChoiceInputQuery.toString());

			// Options of a drop-down input, stored as theKey and theValue under choiceInputId,
			// with defaultValue as a per-option flag. No column is unique, so two options with the
			// same theKey under one input are both kept. Rows have no id, so editing one option
			// means matching it by its values.
			StringBuffer createChoiceOptionQuery = new StringBuffer();
			createChoiceOptionQuery.append("CREATE TABLE IF NOT EXISTS ");
			createChoiceOptionQuery.append("data_services_choice_option");
			createChoiceOptionQuery.append(" (");
			createChoiceOptionQuery.append("choiceInputId INTEGER, ");
			createChoiceOptionQuery.append("configId INTEGER, ");
			createChoiceOptionQuery.append("theKey TEXT, ");
			createChoiceOptionQuery.append("theValue TEXT, ");
			createChoiceOptionQuery.append("defaultValue BOOLEAN");
			createChoiceOptionQuery.append(")");

			db.execSQL(createChoiceOptionQuery.toString());

			// Date inputs. date is declared INTEGER, so numeric text written to it is converted to
			// an integer by column affinity. dateFormat, minuteIncrement and showDayOfWeek are the
			// other type-specific fields.
			StringBuffer createDateInputQuery = new StringBuffer();
			createDateInputQuery.append("CREATE TABLE IF NOT EXISTS ");
			createDateInputQuery.append("data_services_date_input");
			createDateInputQuery.append(" (");
			createDateInputQuery.append("id INTEGER PRIMARY KEY, ");
			createDateInputQuery.append("configId INTEGER, ");
			createDateInputQuery.append("persistableInputsId INTEGER, ");
			createDateInputQuery.append("boxname TEXT, ");
			createDateInputQuery.append("name TEXT, ");
			createDateInputQuery.append("label TEXT, ");
			createDateInputQuery.append("sortorder INTEGER, ");
			createDateInputQuery.append("inputDisplay TEXT, ");
			createDateInputQuery.append("style TEXT, ");
			createDateInputQuery.append("maxLength INTEGER, ");
			createDateInputQuery.append("size INTEGER, ");
			createDateInputQuery.append("reloadOnChange BOOLEAN, ");
			createDateInputQuery.append("visible BOOLEAN, ");
			createDateInputQuery.append("newLine BOOLEAN, ");
			createDateInputQuery.append("readOnly BOOLEAN, ");
			createDateInputQuery.append("numericOnly BOOLEAN, ");
			createDateInputQuery.append("mandatory BOOLEAN, ");
			createDateInputQuery.append("passwordChar BOOLEAN, ");
			createDateInputQuery.append("dateFormat TEXT, ");
			createDateInputQuery.append("minuteIncrement INTEGER, ");
			createDateInputQuery.append("showDayOfWeek BOOLEAN, ");
			createDateInputQuery.append("date INTEGER, ");
			createDateInputQuery.append("assignedF4PageName TEXT, ");
			createDateInputQuery.append("assignedF4PageId TEXT, ");
			createDateInputQuery.append("assignedF4GeneratePageId BOOLEAN, ");
			createDateInputQuery.append("assignedF4SendInputs BOOLEAN, ");
			createDateInputQuery.append("assignedF4IconURL TEXT, ");
			createDateInputQuery.append("validationErrorText TEXT, ");
			createDateInputQuery.append("marginTop INTEGER, ");
			createDateInputQuery.append("marginBottom INTEGER");
			createDateInputQuery.append(")");

			db.execSQL(createDateInputQuery.toString());

			// Text inputs. barcodeAssumeGS1, the last column, is appended to upgraded tables by
			// the version 253 step, which adds the same column to data_services_text_input_value.
			StringBuffer createTextInputQuery = new StringBuffer();
			createTextInputQuery.append("CREATE TABLE IF NOT EXISTS ");
			createTextInputQuery.append("data_services_text_input");
			createTextInputQuery.append(" (");
			createTextInputQuery.append("id INTEGER PRIMARY KEY, ");
			createTextInputQuery.append("configId INTEGER, ");
			createTextInputQuery.append("persistableInputsId INTEGER, ");
			createTextInputQuery.append("boxname TEXT, ");
			createTextInputQuery.append("name TEXT, ");
			createTextInputQuery.append("label TEXT, ");
			createTextInputQuery.append("sortorder INTEGER, ");
			createTextInputQuery.append("inputDisplay TEXT, ");
			createTextInputQuery.append("style TEXT, ");
			createTextInputQuery.append("maxLength INTEGER, ");
			createTextInputQuery.append("size INTEGER, ");
			createTextInputQuery.append("reloadOnChange BOOLEAN, ");
			createTextInputQuery.append("visible BOOLEAN, ");
			createTextInputQuery.append("newLine BOOLEAN, ");
			createTextInputQuery.append("readOnly BOOLEAN, ");
			createTextInputQuery.append("numericOnly BOOLEAN, ");
			createTextInputQuery.append("mandatory BOOLEAN, ");
			createTextInputQuery.append("passwordChar BOOLEAN, ");
			createTextInputQuery.append("value TEXT, ");
			createTextInputQuery.append("textFilter TEXT, ");
			createTextInputQuery.append("multiline INTEGER, ");
			createTextInputQuery.append("isBarcodeField BOOLEAN, ");
			// Upgraded tables receive alwaysShowLabel at step 32, the five assignedF4 columns at
			// 33, type and the three number columns at 44, textFilterRegex and validationErrorText
			// at 80, the margins at 250 and barcodeAssumeGS1 at 253. That is the same order as
			// listed here, so fresh and upgraded text tables end alike.
			createTextInputQuery.append("alwaysShowLabel BOOLEAN, ");
			createTextInputQuery.append("assignedF4PageName TEXT, ");
			createTextInputQuery.append("assignedF4PageId TEXT, ");
			createTextInputQuery.append("assignedF4GeneratePageId BOOLEAN, ");
			createTextInputQuery.append("assignedF4SendInputs BOOLEAN, ");
			createTextInputQuery.append("assignedF4IconURL TEXT, ");
			createTextInputQuery.append("type TEXT, ");
			createTextInputQuery.append("numberDecimalPlaces INTEGER, ");
			createTextInputQuery.append("numberMaxPlaces INTEGER, ");
			createTextInputQuery.append("numberSigned BOOLEAN, ");
			createTextInputQuery.append("textFilterRegex TEXT, ");
			createTextInputQuery.append("validationErrorText TEXT, ");
			createTextInputQuery.append("marginTop INTEGER, ");
			createTextInputQuery.append("marginBottom INTEGER, ");
			createTextInputQuery.append("barcodeAssumeGS1 BOOLEAN");
			createTextInputQuery.append(")");

			db.execSQL(createTextInputQuery.toString());

			// Photo inputs; photoMaxSize through photoFormat are the type-specific columns. The
			// version 47 upgrade step creates this table with only the first 27 columns, ending at
			// assignedF4IconURL. validationErrorText follows at step 80 and the margins at step
			// 250, which gives upgraded tables the same order as this one.
			StringBuffer createPhotoInputQuery = new StringBuffer();
			createPhotoInputQuery.append("CREATE TABLE IF NOT EXISTS ");
			createPhotoInputQuery.append("data_services_photo_input");
			createPhotoInputQuery.append(" (");
			createPhotoInputQuery.append("id INTEGER PRIMARY KEY, ");
			createPhotoInputQuery.append("configId INTEGER, ");
			createPhotoInputQuery.append("persistableInputsId INTEGER, ");
			createPhotoInputQuery.append("boxname TEXT, ");
			createPhotoInputQuery.append("name TEXT, ");
			createPhotoInputQuery.append("label TEXT, ");
			createPhotoInputQuery.append("sortorder INTEGER, ");
			createPhotoInputQuery.append("inputDisplay TEXT, ");
			createPhotoInputQuery.append("style TEXT, ");
			createPhotoInputQuery.append("maxLength INTEGER, ");
			createPhotoInputQuery.append("size INTEGER, ");
			createPhotoInputQuery.append("reloadOnChange BOOLEAN, ");
			createPhotoInputQuery.append("visible BOOLEAN, ");
			createPhotoInputQuery.append("newLine BOOLEAN, ");
			createPhotoInputQuery.append("readOnly BOOLEAN, ");
			createPhotoInputQuery.append("numericOnly BOOLEAN, ");
			createPhotoInputQuery.append("mandatory BOOLEAN, ");
			createPhotoInputQuery.append("passwordChar BOOLEAN, ");
			createPhotoInputQuery.append("photoMaxSize INTEGER, ");
			createPhotoInputQuery.append("photoEnableCamera BOOLEAN, ");
			createPhotoInputQuery.append("photoEnableAlbum BOOLEAN, ");
			createPhotoInputQuery.append("photoFormat TEXT, ");
			createPhotoInputQuery.append("assignedF4PageName TEXT, ");
			createPhotoInputQuery.append("assignedF4PageId TEXT, ");
			createPhotoInputQuery.append("assignedF4GeneratePageId BOOLEAN, ");
			createPhotoInputQuery.append("assignedF4SendInputs BOOLEAN, ");
			createPhotoInputQuery.append("assignedF4IconURL TEXT, ");
			createPhotoInputQuery.append("validationErrorText TEXT, ");
			createPhotoInputQuery.append("marginTop INTEGER, ");
			createPhotoInputQuery.append("marginBottom INTEGER");
			createPhotoInputQuery.append(")");

			db.execSQL(createPhotoInputQuery.toString());

			// Location inputs. This table has only the shared input columns, with no type-specific
			// field. The version 51 upgrade step creates it up to assignedF4IconURL, step 80
			// appends validationErrorText and step 250 the margins.
			StringBuffer createGpsInputQuery = new StringBuffer();
			createGpsInputQuery.append("CREATE TABLE IF NOT EXISTS ");
			createGpsInputQuery.append("data_services_gps_input");
			createGpsInputQuery.append(" (");
			createGpsInputQuery.append("id INTEGER PRIMARY KEY, ");
			createGpsInputQuery.append("configId INTEGER, ");
			createGpsInputQuery.append("persistableInputsId INTEGER, ");
			createGpsInputQuery.append("boxname TEXT, ");
			createGpsInputQuery.append("name TEXT, ");
			createGpsInputQuery.append("label TEXT, ");
			createGpsInputQuery.append("sortorder INTEGER, ");
			createGpsInputQuery.append("inputDisplay TEXT, ");
			createGpsInputQuery.append("style TEXT, ");
			createGpsInputQuery.append("maxLength INTEGER, ");
			createGpsInputQuery.append("size INTEGER, ");
			createGpsInputQuery.append("reloadOnChange BOOLEAN, ");
			createGpsInputQuery.append("visible BOOLEAN, ");
			createGpsInputQuery.append("newLine BOOLEAN, ");
			createGpsInputQuery.append("readOnly BOOLEAN, ");
			createGpsInputQuery.append("numericOnly BOOLEAN, ");
			createGpsInputQuery.append("mandatory BOOLEAN, ");
			createGpsInputQuery.append("passwordChar BOOLEAN, ");
			createGpsInputQuery.append("assignedF4PageName TEXT, ");
			createGpsInputQuery.append("assignedF4PageId TEXT, ");
			createGpsInputQuery.append("assignedF4GeneratePageId BOOLEAN, ");
			createGpsInputQuery.append("assignedF4SendInputs BOOLEAN, ");
			createGpsInputQuery.append("assignedF4IconURL TEXT, ");
			createGpsInputQuery.append("validationErrorText TEXT, ");
			createGpsInputQuery.append("marginTop INTEGER, ");
			createGpsInputQuery.append("marginBottom INTEGER");
			createGpsInputQuery.append(")");

			db.execSQL(createGpsInputQuery.toString());

			// Summary inputs. The HTML and format columns, then the image and signature size and
			// compression settings, are type-specific. The version 220 step creates the table up
			// to summaryFormat, step 221 appends the six image and signature columns, and step 250
			// adds the margins, matching the order here.
			StringBuffer createSummaryInputQuery = new StringBuffer();
			createSummaryInputQuery.append("CREATE TABLE IF NOT EXISTS ");
			createSummaryInputQuery.append("data_services_summary_input");
			createSummaryInputQuery.append(" (");
			createSummaryInputQuery.append("id INTEGER PRIMARY KEY, ");
			createSummaryInputQuery.append("configId INTEGER, ");
			createSummaryInputQuery.append("persistableInputsId INTEGER, ");
			createSummaryInputQuery.append("boxname TEXT, ");
			createSummaryInputQuery.append("name TEXT, ");
			createSummaryInputQuery.append("label TEXT, ");
			createSummaryInputQuery.append("sortorder INTEGER, ");
			createSummaryInputQuery.append("inputDisplay TEXT, ");
			createSummaryInputQuery.append("style TEXT, ");
			createSummaryInputQuery.append("maxLength INTEGER, ");
			createSummaryInputQuery.append("size INTEGER, ");
			createSummaryInputQuery.append("reloadOnChange BOOLEAN, ");
			createSummaryInputQuery.append("visible BOOLEAN, ");
			createSummaryInputQuery.append("newLine BOOLEAN, ");
			createSummaryInputQuery.append("readOnly BOOLEAN, ");
			createSummaryInputQuery.append("numericOnly BOOLEAN, ");
			createSummaryInputQuery.append("mandatory BOOLEAN, ");
			createSummaryInputQuery.append("passwordChar BOOLEAN, ");
			createSummaryInputQuery.append("assignedF4PageName TEXT, ");
			createSummaryInputQuery.append("assignedF4PageId TEXT, ");
			createSummaryInputQuery.append("assignedF4GeneratePageId BOOLEAN, ");
			createSummaryInputQuery.append("assignedF4SendInputs BOOLEAN, ");
			createSummaryInputQuery.append("assignedF4IconURL TEXT, ");
			createSummaryInputQuery.append("validationErrorText TEXT, ");
			createSummaryInputQuery.append("summaryHTMLBodyTemplate TEXT, ");
			createSummaryInputQuery.append("summaryHTMLStyle TEXT, ");
			createSummaryInputQuery.append("summaryFormat TEXT, ");
			createSummaryInputQuery.append("summaryImageFormat TEXT, ");
			createSummaryInputQuery.append("summaryImageMaxSize INTEGER, ");
			createSummaryInputQuery.append("summaryImageJpegCompression INTEGER, ");
			createSummaryInputQuery.append("summarySignatureFormat TEXT, ");
			createSummaryInputQuery.append("summarySignatureMaxSize INTEGER, ");
			createSummaryInputQuery.append("summarySignatureJpegCompression INTEGER, ");
			createSummaryInputQuery.append("marginTop INTEGER, ");
			createSummaryInputQuery.append("marginBottom INTEGER");
			createSummaryInputQuery.append(")");

			db.execSQL(createSummaryInputQuery.toString());

			// GET parameters of an input's link URL, stored as theKey and theValue pairs under
			// inputId. Nothing records which input table inputId comes from. Each input table
			// numbers its own rows, so the same id can belong to inputs in different tables.
			StringBuffer createLinkUrlGETParameterQuery = new StringBuffer();
			createLinkUrlGETParameterQuery.append("CREATE TABLE IF NOT EXISTS ");
			createLinkUrlGETParameterQuery.append("data_services_link_url_get_parameter");
			createLinkUrlGETParameterQuery.append(" (");
			createLinkUrlGETParameterQuery.append("id INTEGER PRIMARY KEY, ");
			createLinkUrlGETParameterQuery.append("configId INTEGER, ");
			createLinkUrlGETParameterQuery.append("inputId INTEGER,");
			createLinkUrlGETParameterQuery.append("theKey TEXT,");
			createLinkUrlGETParameterQuery.append("theValue TEXT");
			createLinkUrlGETParameterQuery.append(")");

			db.execSQL(createLinkUrlGETParameterQuery.toString());

			// Formulas attached to an input. inputId is stored together with inputType, which is
			// needed to tell inputs apart because each input table assigns ids independently: a
			// button and a text input can both have id 5.
			StringBuffer createFormulaQuery = new StringBuffer();
			createFormulaQuery.append("CREATE TABLE IF NOT EXISTS ");
			createFormulaQuery.append("data_services_formula");
			createFormulaQuery.append(" (");
			createFormulaQuery.append("id INTEGER PRIMARY KEY, ");
			createFormulaQuery.append("configId INTEGER,");
			createFormulaQuery.append("inputId INTEGER,");
			createFormulaQuery.append("inputType INTEGER,");
			createFormulaQuery.append("formulaType INTEGER,");
			createFormulaQuery.append("formula TEXT");
			createFormulaQuery.append(")");

			db.execSQL(createFormulaQuery.toString());

			// Conditions for the input formulas above, located through formulaId. The rows have no
			// id, so deleting or updating them always works on every row matching the chosen
			// values.
			StringBuffer createConditionQuery = new StringBuffer();
			createConditionQuery.append("CREATE TABLE IF NOT EXISTS ");
			createConditionQuery.append("data_services_condition");
			createConditionQuery.append(" (");
			createConditionQuery.append("configId INTEGER,");
			createConditionQuery.append("formulaId INTEGER, ");
			createConditionQuery.append("operator TEXT, ");
			createConditionQuery.append("name TEXT, ");
			createConditionQuery.append("inputName TEXT, ");
			createConditionQuery.append("inputValue TEXT");
			createConditionQuery.append(")");

			db.execSQL(createConditionQuery.toString());

			// Tabs of a configuration, one row per page, with label and tooltip. Icon URLs are not
			// stored here. They sit in the two tables that follow, matched by configId and
			// pageName, and the version 47 upgrade step splits the older combined tab table into
			// these three.
			StringBuffer createTabQuery = new StringBuffer();
			createTabQuery.append("CREATE TABLE IF NOT EXISTS ");
			createTabQuery.append("data_services_tab");
			createTabQuery.append(" (");
			createTabQuery.append("configId INTEGER, ");
			createTabQuery.append("pageName TEXT, ");
			createTabQuery.append("label TEXT, ");
			createTabQuery.append("tooltip TEXT");
			createTabQuery.append(")");

			db.execSQL(createTabQuery.toString());

			// Normal tab icons, matched to a tab by configId and pageName. iconSet is stored next
			// to the URL, and rows moved here by the version 47 step hold '' in that column.
			StringBuffer createTabIconUrlQuery = new StringBuffer();
			createTabIconUrlQuery.append("CREATE TABLE IF NOT EXISTS ");
			createTabIconUrlQuery.append("data_services_tab_icon_url");
			createTabIconUrlQuery.append(" (");
			createTabIconUrlQuery.append("configId INTEGER, ");
			createTabIconUrlQuery.append("pageName TEXT, ");
			createTabIconUrlQuery.append("iconUrl TEXT, ");
			createTabIconUrlQuery.append("iconSet TEXT");
			createTabIconUrlQuery.append(")");

			db.execSQL(createTabIconUrlQuery.toString());

			// Mouse-over tab icons, matched the same way as the normal icons. Because nothing
			// links the three tab tables except the configId and pageName values, renaming a page
			// means updating all three tables.
			StringBuffer createTabMouseOverIconUrlQuery = new StringBuffer();
			createTabMouseOverIconUrlQuery.append("CREATE TABLE IF NOT EXISTS ");
			createTabMouseOverIconUrlQuery.append("data_services_tab_mouse_over_icon_url");
			createTabMouseOverIconUrlQuery.append(" (");
			createTabMouseOverIconUrlQuery.append("configId INTEGER, ");
			createTabMouseOverIconUrlQuery.append("pageName TEXT, ");
			createTabMouseOverIconUrlQuery.append("mouseOverIconUrl TEXT, ");
			createTabMouseOverIconUrlQuery.append("iconSet TEXT");
			createTabMouseOverIconUrlQuery.append(")");

			db.execSQL(createTabMouseOverIconUrlQuery.toString());

			// Cached page rows. A page is identified by the integer triple pageKey, pageIdKey and
			// inputsKey, and the tables that follow, up to data_services_condition_input_value,
			// all repeat this triple. With no primary key here, writing the same triple twice
			// leaves two page rows.
			StringBuffer createPageQuery = new StringBuffer();
			createPageQuery.append("CREATE TABLE IF NOT EXISTS ");
			createPageQuery.append("data_services_page");
			createPageQuery.append(" (");
			createPageQuery.append("pageKey INTEGER, ");
			createPageQuery.append("pageIdKey INTEGER, ");
			createPageQuery.append("inputsKey INTEGER, ");
			createPageQuery.append("pageName TEXT, ");
			createPageQuery.append("pageId TEXT, ");
			createPageQuery.append("timestamp INTEGER, ");
			createPageQuery.append("loadFromCache TEXT, ");
			createPageQuery.append("isWorkflowItem BOOLEAN, ");
			createPageQuery.append("workflowId TEXT, ");
			createPageQuery.append("inboxSender TEXT, ");
			createPageQuery.append("inboxSubject TEXT, ");
			createPageQuery.append("barcodeFormats TEXT, ");
			// forceDisableAllInputs through closeDataChangeText come from the version 70 upgrade
			// step, timezone and timezoneWarning from step 80, state and the parent page name and
			// id from step 200, and parentPageKey from step 204. Each step appends in this same
			// order.
			createPageQuery.append("forceDisableAllInputs BOOLEAN, ");
			createPageQuery.append("ignoreInputValuesForCaching BOOLEAN, ");
			createPageQuery.append("allowUIRefreshFromBackground BOOLEAN, ");
			createPageQuery.append("wizardMode BOOLEAN, ");
			createPageQuery.append("closeDataChangeTitle TEXT, ");
			createPageQuery.append("closeDataChangeText TEXT, ");
			createPageQuery.append("timezone TEXT, ");
			createPageQuery.append("timezoneWarning BOOLEAN, ");
			createPageQuery.append("state INTEGER, ");
			createPageQuery.append("parentPageName TEXT, ");
			createPageQuery.append("parentPageId TEXT, ");
			createPageQuery.append("parentPageKey INTEGER");
			createPageQuery.append(")");

			db.execSQL(createPageQuery.toString());

			// pageIndex covers the identifying triple in order. SQLite can use a composite index
			// only from its leftmost column. WHERE pageKey=? AND pageIdKey=? AND inputsKey=? and
			// WHERE pageKey=? both use it, while WHERE inputsKey=? alone scans the table. Each
			// index also has to be updated on every insert and delete in its table.
			StringBuffer createPageIndexQuery = new StringBuffer();
			createPageIndexQuery.append("CREATE INDEX IF NOT EXISTS pageIndex ON ");
			createPageIndexQuery.append("data_services_page");
			createPageIndexQuery.append(" (");
			createPageIndexQuery.append("pageKey, ");
			createPageIndexQuery.append("pageIdKey, ");
			createPageIndexQuery.append("inputsKey");
			createPageIndexQuery.append(")");

			db.execSQL(createPageIndexQuery.toString());

			// Images belonging to a cached page, located by the page triple. Unlike
			// data_services_config_image, size is declared INTEGER here, so numeric text written
			// to it is stored as a number.
			StringBuffer createImageQuery = new StringBuffer();
			createImageQuery.append("CREATE TABLE IF NOT EXISTS ");
			createImageQuery.append("data_services_image");
			createImageQuery.append(" (");
			createImageQuery.append("id INTEGER PRIMARY KEY, ");
			createImageQuery.append("pageKey INTEGER, ");
			createImageQuery.append("pageIdKey INTEGER, ");
			createImageQuery.append("inputsKey INTEGER, ");
			createImageQuery.append("name TEXT, ");
			createImageQuery.append("url TEXT, ");
			createImageQuery.append("size INTEGER, ");
			createImageQuery.append("iconSet TEXT");
			createImageQuery.append(")");

			db.execSQL(createImageQuery.toString());

			// Follows the same leftmost-prefix rule as pageIndex. The version 72 upgrade step
			// creates this index and the other page-side indexes with IF NOT EXISTS, so running
			// that step over a database that already has them does nothing to them.
			StringBuffer createImageIndexQuery = new StringBuffer();
			createImageIndexQuery.append("CREATE INDEX IF NOT EXISTS imageIndex ON ");
			createImageIndexQuery.append("data_services_image");
			createImageIndexQuery.append(" (");
			createImageIndexQuery.append("pageKey, ");
			createImageIndexQuery.append("pageIdKey, ");
			createImageIndexQuery.append("inputsKey");
			createImageIndexQuery.append(")");

			db.execSQL(createImageIndexQuery.toString());

			// Metadata of files attached to a cached page, located by the page triple. The table
			// has no BLOB column, so it holds descriptive fields such as fileKey, filename,
			// filetype and filesize rather than file contents.
			StringBuffer createFileDataQuery = new StringBuffer();
			createFileDataQuery.append("CREATE TABLE IF NOT EXISTS ");
			createFileDataQuery.append("data_services_file_data");
			createFileDataQuery.append(" (");
			createFileDataQuery.append("id INTEGER PRIMARY KEY, ");
			createFileDataQuery.append("pageKey INTEGER, ");
			createFileDataQuery.append("pageIdKey INTEGER, ");
			createFileDataQuery.append("inputsKey INTEGER, ");
			createFileDataQuery.append("fileKey TEXT, ");
			createFileDataQuery.append("filename TEXT, ");
			createFileDataQuery.append("filetype TEXT, ");
			createFileDataQuery.append("filesize INTEGER, ");
			createFileDataQuery.append("saveOnFileSystem BOOLEAN, ");
			createFileDataQuery.append("autoLoad BOOLEAN");
			createFileDataQuery.append(")");

			db.execSQL(createFileDataQuery.toString());

			// Index on the page triple for file rows, used when a query filters on pageKey,
			// optionally followed by pageIdKey and inputsKey.
			StringBuffer createFileDataIndexQuery = new StringBuffer();
			createFileDataIndexQuery.append("CREATE INDEX IF NOT EXISTS fileDataIndex ON ");
			createFileDataIndexQuery.append("data_services_file_data");
			createFileDataIndexQuery.append(" (");
			createFileDataIndexQuery.append("pageKey, ");
			createFileDataIndexQuery.append("pageIdKey, ");
			createFileDataIndexQuery.append("inputsKey");
			createFileDataIndexQuery.append(")");

			db.execSQL(createFileDataIndexQuery.toString());

			// Boxes on a cached page. id INTEGER PRIMARY KEY gives each box a rowid, and the line,
			// action, input value and box formula rows below carry a boxId column that can hold
			// such a value.
			StringBuffer createBoxQuery = new StringBuffer();
			createBoxQuery.append("CREATE TABLE IF NOT EXISTS ");
			createBoxQuery.append("data_services_box");
			createBoxQuery.append(" (");
			createBoxQuery.append("id INTEGER PRIMARY KEY, ");
			createBoxQuery.append("pageKey INTEGER, ");
			createBoxQuery.append("pageIdKey INTEGER, ");
			createBoxQuery.append("inputsKey INTEGER, ");
			createBoxQuery.append("name TEXT, ");
			createBoxQuery.append("title TEXT, ");
			createBoxQuery.append("maxLinesPerPage INTEGER, ");
			createBoxQuery.append("style TEXT, ");
			createBoxQuery.append("visible BOOLEAN, ");
			createBoxQuery.append("favoritesCount INTEGER, ");
			createBoxQuery.append("entriesVisible INTEGER, ");
			createBoxQuery.append("lastHitsLabel TEXT, ");
			createBoxQuery.append("lastHitsCount INTEGER, ");
			createBoxQuery.append("lastHitsLineCount INTEGER, ");
			createBoxQuery.append("favoritesLabel TEXT, ");
			createBoxQuery.append("followLinkIfOnlyOneLine BOOLEAN, ");
			createBoxQuery.append("startOpen BOOLEAN, ");
			createBoxQuery.append("setFocus BOOLEAN, ");
			createBoxQuery.append("countertext TEXT, ");
			createBoxQuery.append("loadNonCachedChildPages BOOLEAN");
			createBoxQuery.append(")");

			db.execSQL(createBoxQuery.toString());

			// Index on the page triple for boxes. It does not include id, so fetching one box by
			// id goes through the rowid itself, not through this index.
			StringBuffer createBoxIndexQuery = new StringBuffer();
			createBoxIndexQuery.append("CREATE INDEX IF NOT EXISTS boxIndex ON ");
			createBoxIndexQuery.append("data_services_box");
			createBoxIndexQuery.append(" (");
			createBoxIndexQuery.append("pageKey, ");
			createBoxIndexQuery.append("pageIdKey, ");
			createBoxIndexQuery.append("inputsKey");
			createBoxIndexQuery.append(")");

			db.execSQL(createBoxIndexQuery.toString());

			// Values entered on a cached page, one row per input. Each row is keyed by the page
			// triple plus boxname and name as text, not by an input id. The version 200 step
			// creates this table without dateFormat, and step 222 appends it.
			StringBuffer createUserInputValueQuery = new StringBuffer();
			createUserInputValueQuery.append("CREATE TABLE IF NOT EXISTS ");
			createUserInputValueQuery.append("data_services_user_input_value");
			createUserInputValueQuery.append(" (");
			createUserInputValueQuery.append("id INTEGER PRIMARY KEY, ");
			createUserInputValueQuery.append("pageKey INTEGER, ");
			createUserInputValueQuery.append("pageIdKey INTEGER, ");
			createUserInputValueQuery.append("inputsKey INTEGER, ");
			createUserInputValueQuery.append("type TEXT, ");
			createUserInputValueQuery.append("boxname TEXT, ");
			createUserInputValueQuery.append("name TEXT, ");
			createUserInputValueQuery.append("value TEXT, ");
			createUserInputValueQuery.append("dateFormat TEXT");
			createUserInputValueQuery.append(")");

			db.execSQL(createUserInputValueQuery.toString());

			// Formulas of page boxes, keyed by boxId and formulaType. The page triple is stored as
			// well but is not part of boxFormulaIndex.
			StringBuffer createBoxFormulaQuery = new StringBuffer();
			createBoxFormulaQuery.append("CREATE TABLE IF NOT EXISTS ");
			createBoxFormulaQuery.append("data_services_formula_box");
			createBoxFormulaQuery.append(" (");
			createBoxFormulaQuery.append("id INTEGER PRIMARY KEY, ");
			createBoxFormulaQuery.append("pageKey INTEGER, ");
			createBoxFormulaQuery.append("pageIdKey INTEGER, ");
			createBoxFormulaQuery.append("inputsKey INTEGER, ");
			createBoxFormulaQuery.append("boxId INTEGER,");
			createBoxFormulaQuery.append("formulaType INTEGER,");
			createBoxFormulaQuery.append("formula TEXT");
			createBoxFormulaQuery.append(")");

			db.execSQL(createBoxFormulaQuery.toString());

			// boxFormulaIndex leads with boxId, so it serves lookups by boxId alone or by boxId
			// plus formulaType. It cannot serve lookups by formulaType alone or by the page
			// triple.
			StringBuffer createBoxFormulaIndexQuery = new StringBuffer();
			createBoxFormulaIndexQuery.append("CREATE INDEX IF NOT EXISTS boxFormulaIndex ON ");
			createBoxFormulaIndexQuery.append("data_services_formula_box");
			createBoxFormulaIndexQuery.append(" (");
			createBoxFormulaIndexQuery.append("boxId, ");
			createBoxFormulaIndexQuery.append("formulaType");
			createBoxFormulaIndexQuery.append(")");

			db.execSQL(createBoxFormulaIndexQuery.toString());

			// Conditions of page box formulas, found through formulaId. They carry the page triple
			// but no id, so clearing a page's conditions means deleting by the triple.
			StringBuffer createBoxConditionQuery = new StringBuffer();
			createBoxConditionQuery.append("CREATE TABLE IF NOT EXISTS ");
			createBoxConditionQuery.append("data_services_condition_box");
			createBoxConditionQuery.append(" (");
			createBoxConditionQuery.append("pageKey INTEGER, ");
			createBoxConditionQuery.append("pageIdKey INTEGER, ");
			createBoxConditionQuery.append("inputsKey INTEGER, ");
			createBoxConditionQuery.append("formulaId INTEGER, ");
			createBoxConditionQuery.append("operator TEXT, ");
			createBoxConditionQuery.append("name TEXT, ");
			createBoxConditionQuery.append("inputName TEXT, ");
			createBoxConditionQuery.append("inputValue TEXT");
			createBoxConditionQuery.append(")");

			db.execSQL(createBoxConditionQuery.toString());

			// Index on formulaId alone, matching how conditions are looked up per formula.
			// Filtering only by the page triple does not use it.
			StringBuffer createBoxConditionIndexQuery = new StringBuffer();
			createBoxConditionIndexQuery.append("CREATE INDEX IF NOT EXISTS boxConditionIndex ON ");
			createBoxConditionIndexQuery.append("data_services_condition_box");
			createBoxConditionIndexQuery.append(" (");
			createBoxConditionIndexQuery.append("formulaId");
			createBoxConditionIndexQuery.append(")");

			db.execSQL(createBoxConditionIndexQuery.toString());

			// Lines of a cached page, placed by the page triple and boxId and ordered through
			// sortOrder. The version 49 upgrade step appends lineProfileName to upgraded tables,
			// together with the same column on data_services_lasthit_line.
			StringBuffer createLineQuery = new StringBuffer();
			createLineQuery.append("CREATE TABLE IF NOT EXISTS ");
			createLineQuery.append("data_services_line");
			createLineQuery.append(" (");
			createLineQuery.append("id INTEGER PRIMARY KEY, ");
			createLineQuery.append("pageKey INTEGER, ");
			createLineQuery.append("pageIdKey INTEGER, ");
			createLineQuery.append("inputsKey INTEGER, ");
			createLineQuery.append("boxId INTEGER, ");
			createLineQuery.append("linkpagename TEXT, ");
			createLineQuery.append("linkpageid TEXT, ");
			createLineQuery.append("text TEXT, ");
			createLineQuery.append("style TEXT, ");
			createLineQuery.append("sortOrder INTEGER, ");
			createLineQuery.append("isNewEntry BOOLEAN, ");
			createLineQuery.append("textWrap BOOLEAN, ");
			createLineQuery.append("drawBorderMode TEXT, ");
			createLineQuery.append("isShowOnlyInDemo BOOLEAN, ");
			createLineQuery.append("isSendInputs BOOLEAN, ");
			createLineQuery.append("lineProfileName TEXT");
			createLineQuery.append(")");

			db.execSQL(createLineQuery.toString());

			// lineIndex extends the page triple with boxId, so fetching one box's lines on a page
			// uses all four columns. A query by the page triple alone still uses the first three.
			StringBuffer createLineIndexQuery = new StringBuffer();
			createLineIndexQuery.append("CREATE INDEX IF NOT EXISTS lineIndex ON ");
			createLineIndexQuery.append("data_services_line");
			createLineIndexQuery.append(" (");
			createLineIndexQuery.append("pageKey, ");
			createLineIndexQuery.append("pageIdKey, ");
			createLineIndexQuery.append("inputsKey, ");
			createLineIndexQuery.append("boxId");
			createLineIndexQuery.append(")");

			db.execSQL(createLineIndexQuery.toString());

			// Line profiles stored per cached page, with the page triple in place of the configId
			// used by data_services_profile_line. The literal table name ends in _table_name, and
			// DATA_SERVICES_PAGE_PROFILE_LINE_TABLE_NAME holds exactly that string, so both must
			// stay equal.
			StringBuffer createPageLineProfileQuery = new StringBuffer();
			createPageLineProfileQuery.append("CREATE TABLE IF NOT EXISTS ");
			createPageLineProfileQuery.append("data_services_page_profile_line_table_name");
			createPageLineProfileQuery.append(" (");
			createPageLineProfileQuery.append("id INTEGER PRIMARY KEY, ");
			createPageLineProfileQuery.append("pageKey INTEGER, ");
			createPageLineProfileQuery.append("pageIdKey INTEGER, ");
			createPageLineProfileQuery.append("inputsKey INTEGER, ");
			createPageLineProfileQuery.append("name TEXT, ");
			createPageLineProfileQuery.append("textWrap BOOLEAN, ");
			createPageLineProfileQuery.append("drawBorderMode TEXT, ");
			createPageLineProfileQuery.append("isShowOnlyInDemo BOOLEAN, ");
			createPageLineProfileQuery.append("isSendInputs BOOLEAN, ");
			createPageLineProfileQuery.append("lineVisible BOOLEAN, ");
			createPageLineProfileQuery.append("lineIndentCount INTEGER, ");
			createPageLineProfileQuery.append("lineMarginTop INTEGER, ");
			createPageLineProfileQuery.append("lineMarginBottom INTEGER, ");
			createPageLineProfileQuery.append("lineHorizontalRuler BOOLEAN");
			createPageLineProfileQuery.append(")");

			db.execSQL(createPageLineProfileQuery.toString());

			// Formulas of page line profiles, referenced through profileId. They are stored
			// alongside the page triple, and no index is created on this table.
			StringBuffer createPageProfileFormulaQuery = new StringBuffer();
			createPageProfileFormulaQuery.append("CREATE TABLE IF NOT EXISTS ");
			createPageProfileFormulaQuery.append("data_services_formula_page_profile_line");
			createPageProfileFormulaQuery.append(" (");
			createPageProfileFormulaQuery.append("id INTEGER PRIMARY KEY, ");
			createPageProfileFormulaQuery.append("pageKey INTEGER, ");
			createPageProfileFormulaQuery.append("pageIdKey INTEGER, ");
			createPageProfileFormulaQuery.append("inputsKey INTEGER, ");
			createPageProfileFormulaQuery.append("profileId INTEGER,");
			createPageProfileFormulaQuery.append("formulaType INTEGER,");
			createPageProfileFormulaQuery.append("formula TEXT");
			createPageProfileFormulaQuery.append(")");

			db.execSQL(createPageProfileFormulaQuery.toString());

			// Conditions for the page profile formulas, found through formulaId, with no id and no
			// index.
			StringBuffer createPageProfileConditionQuery = new StringBuffer();
			createPageProfileConditionQuery.append("CREATE TABLE IF NOT EXISTS ");
			createPageProfileConditionQuery.append("data_services_condition_page_profile_line");
			createPageProfileConditionQuery.append(" (");
			createPageProfileConditionQuery.append("pageKey INTEGER, ");
			createPageProfileConditionQuery.append("pageIdKey INTEGER, ");
			createPageProfileConditionQuery.append("inputsKey INTEGER, ");
			createPageProfileConditionQuery.append("formulaId INTEGER, ");
			createPageProfileConditionQuery.append("operator TEXT, ");
			createPageProfileConditionQuery.append("name TEXT, ");
			createPageProfileConditionQuery.append("inputName TEXT, ");
			createPageProfileConditionQuery.append("inputValue TEXT");
			createPageProfileConditionQuery.append(")");

			db.execSQL(createPageProfileConditionQuery.toString());

			// Actions of a cached page. Each action row carries both lineId and boxId. Two indexes
			// follow, one ending in each column, so an action can be fetched either by its line or
			// by its box on a page.
			StringBuffer createActionQuery = new StringBuffer();
			createActionQuery.append("CREATE TABLE IF NOT EXISTS ");
			createActionQuery.append("data_services_action");
			createActionQuery.append(" (");
			createActionQuery.append("id INTEGER PRIMARY KEY, ");
			createActionQuery.append("pageKey INTEGER, ");
			createActionQuery.append("pageIdKey INTEGER, ");
			createActionQuery.append("inputsKey INTEGER, ");
			createActionQuery.append("lineId INTEGER, ");
			createActionQuery.append("boxId INTEGER, ");
			createActionQuery.append("target TEXT, ");
			createActionQuery.append("type TEXT, ");
			createActionQuery.append("title TEXT");
			createActionQuery.append(")");

			db.execSQL(createActionQuery.toString());

			// actionIndex serves lookups by page triple plus boxId.
			StringBuffer createActionIndexQuery = new StringBuffer();
			createActionIndexQuery.append("CREATE INDEX IF NOT EXISTS actionIndex ON ");
			createActionIndexQuery.append("data_services_action");
			createActionIndexQuery.append(" (");
			createActionIndexQuery.append("pageKey, ");
			createActionIndexQuery.append("pageIdKey, ");
			createActionIndexQuery.append("inputsKey, ");
			createActionIndexQuery.append("boxId");
			createActionIndexQuery.append(")");

			db.execSQL(createActionIndexQuery.toString());

			// lineActionIndex serves lookups by page triple plus lineId. Every insert into
			// data_services_action updates both indexes.
			StringBuffer createLineActionIndexQuery = new StringBuffer();
			createLineActionIndexQuery.append("CREATE INDEX IF NOT EXISTS lineActionIndex ON ");
			createLineActionIndexQuery.append("data_services_action");
			createLineActionIndexQuery.append(" (");
			createLineActionIndexQuery.append("pageKey, ");
			createLineActionIndexQuery.append("pageIdKey, ");
			createLineActionIndexQuery.append("inputsKey, ");
			createLineActionIndexQuery.append("lineId");
			createLineActionIndexQuery.append(")");

			db.execSQL(createLineActionIndexQuery.toString());

			// Contact details attached to an action through actionId. No index is created on this
			// table, so a lookup by actionId reads every row.
			StringBuffer createContactQuery = new StringBuffer();
			createContactQuery.append("CREATE TABLE IF NOT EXISTS ");
			createContactQuery.append("data_services_contact");
			createContactQuery.append(" (");
			createContactQuery.append("id INTEGER PRIMARY KEY, ");
			createContactQuery.append("pageKey INTEGER, ");
			createContactQuery.append("pageIdKey INTEGER, ");
			createContactQuery.append("inputsKey INTEGER, ");
			createContactQuery.append("actionId INTEGER, ");
			createContactQuery.append("label TEXT, ");
			createContactQuery.append("lastname TEXT, ");
			createContactQuery.append("firstname TEXT, ");
			createContactQuery.append("companyname TEXT, ");
			createContactQuery.append("contactId TEXT, ");
			createContactQuery.append("accountName TEXT, ");
			createContactQuery.append("accountId TEXT, ");
			createContactQuery.append("street TEXT, ");
			createContactQuery.append("postalCode TEXT, ");
			createContactQuery.append("city TEXT, ");
			createContactQuery.append("region TEXT, ");
			createContactQuery.append("country TEXT, ");
			createContactQuery.append("phone TEXT, ");
			createContactQuery.append("mobile TEXT, ");
			createContactQuery.append("mail TEXT, ");
			createContactQuery.append("employeeId TEXT");
			createContactQuery.append(")");

			db.execSQL(createContactQuery.toString());

			// Input values on a cached page. Each row has a rowid id, and the attribute, condition
			// and typed value tables below carry an inputValueId column that can hold it. value
			// and secondValue are two separate text fields per row.
			StringBuffer createInputValueQuery = new StringBuffer();
			createInputValueQuery.append("CREATE TABLE IF NOT EXISTS ");
			createInputValueQuery.append("data_services_input_value");
			createInputValueQuery.append(" (");
			createInputValueQuery.append("id INTEGER PRIMARY KEY, ");
			createInputValueQuery.append("pageKey INTEGER, ");
			createInputValueQuery.append("pageIdKey INTEGER, ");
			createInputValueQuery.append("inputsKey INTEGER, ");
			createInputValueQuery.append("boxId INTEGER, ");
			createInputValueQuery.append("name TEXT, ");
			createInputValueQuery.append("value TEXT, ");
			createInputValueQuery.append("secondValue TEXT");
			createInputValueQuery.append(")");

			db.execSQL(createInputValueQuery.toString());

			// inputValueIndex covers the page triple plus boxId, matching lookups of one box's
			// values on a page.
			StringBuffer createInputValueIndexQuery = new StringBuffer();
			createInputValueIndexQuery.append("CREATE INDEX IF NOT EXISTS inputValueIndex ON ");
			createInputValueIndexQuery.append("data_services_input_value");
			createInputValueIndexQuery.append(" (");
			createInputValueIndexQuery.append("pageKey, ");
			createInputValueIndexQuery.append("pageIdKey, ");
			createInputValueIndexQuery.append("inputsKey, ");
			createInputValueIndexQuery.append("boxId");
			createInputValueIndexQuery.append(")");

			db.execSQL(createInputValueIndexQuery.toString());

			// Key and value attributes of an input value, located by the page triple and
			// inputValueId. Nothing stops two rows with the same theKey for one value.
			StringBuffer createInputValueAttributeQuery = new StringBuffer();
			createInputValueAttributeQuery.append("CREATE TABLE IF NOT EXISTS ");
			createInputValueAttributeQuery.append("data_services_input_value_attributes");
			createInputValueAttributeQuery.append(" (");
			createInputValueAttributeQuery.append("pageKey INTEGER, ");
			createInputValueAttributeQuery.append("pageIdKey INTEGER, ");
			createInputValueAttributeQuery.append("inputsKey INTEGER, ");
			createInputValueAttributeQuery.append("inputValueId INTEGER, ");
			createInputValueAttributeQuery.append("theKey TEXT, ");
			createInputValueAttributeQuery.append("theValue TEXT");
			createInputValueAttributeQuery.append(")");

			db.execSQL(createInputValueAttributeQuery.toString());

			// Index over page triple plus inputValueId, used when all attributes of one input
			// value are fetched.
			StringBuffer createInputValueAttributeIndexQuery = new StringBuffer();
			createInputValueAttributeIndexQuery
					.append("CREATE INDEX IF NOT EXISTS inputValueAttributeIndex ON ");
			createInputValueAttributeIndexQuery.append("data_services_input_value_attributes");
			createInputValueAttributeIndexQuery.append(" (");
			createInputValueAttributeIndexQuery.append("pageKey, ");
			createInputValueAttributeIndexQuery.append("pageIdKey, ");
			createInputValueAttributeIndexQuery.append("inputsKey, ");
			createInputValueAttributeIndexQuery.append("inputValueId");
			createInputValueAttributeIndexQuery.append(")");

			db.execSQL(createInputValueAttributeIndexQuery.toString());

			// Same shape as the attribute table, using attributeName and attributeValue columns.
			// Several rows with one attributeName under the same input value are stored side by
			// side.
			StringBuffer createInputValueMultiAttributesQuery = new StringBuffer();
			createInputValueMultiAttributesQuery.append("CREATE TABLE IF NOT EXISTS ");
			createInputValueMultiAttributesQuery.append("data_services_input_value_multi_attributes");
			createInputValueMultiAttributesQuery.append(" (");
			createInputValueMultiAttributesQuery.append("pageKey INTEGER, ");
			createInputValueMultiAttributesQuery.append("pageIdKey INTEGER, ");
			createInputValueMultiAttributesQuery.append("inputsKey INTEGER, ");
			createInputValueMultiAttributesQuery.append("inputValueId INTEGER, ");
			createInputValueMultiAttributesQuery.append("attributeName TEXT, ");
			createInputValueMultiAttributesQuery.append("attributeValue TEXT");
			createInputValueMultiAttributesQuery.append(")");

			db.execSQL(createInputValueMultiAttributesQuery.toString());

			// Index over page triple plus inputValueId for the multi-attribute rows.
			StringBuffer createInputValueMultiAttributesIndexQuery = new StringBuffer();
			createInputValueMultiAttributesIndexQuery
					.append("CREATE INDEX IF NOT EXISTS inputValueMultiAttributesIndex ON ");
			createInputValueMultiAttributesIndexQuery.append("data_services_input_value_multi_attributes");
			createInputValueMultiAttributesIndexQuery.append(" (");
			createInputValueMultiAttributesIndexQuery.append("pageKey, ");
			createInputValueMultiAttributesIndexQuery.append("pageIdKey, ");
			createInputValueMultiAttributesIndexQuery.append("inputsKey, ");
			createInputValueMultiAttributesIndexQuery.append("inputValueId");
			createInputValueMultiAttributesIndexQuery.append(")");

			db.execSQL(createInputValueMultiAttributesIndexQuery.toString());

			// Conditions attached to an input value: attributeName, operator, name, inputName and
			// inputValue, located through inputValueId.
			StringBuffer createInputValueConditionQuery = new StringBuffer();
			createInputValueConditionQuery.append("CREATE TABLE IF NOT EXISTS ");
			createInputValueConditionQuery.append("data_services_input_value_conditions");
			createInputValueConditionQuery.append(" (");
			createInputValueConditionQuery.append("pageKey INTEGER, ");
			createInputValueConditionQuery.append("pageIdKey INTEGER, ");
			createInputValueConditionQuery.append("inputsKey INTEGER, ");
			createInputValueConditionQuery.append("inputValueId INTEGER, ");
			createInputValueConditionQuery.append("attributeName TEXT, ");
			createInputValueConditionQuery.append("operator TEXT, ");
			createInputValueConditionQuery.append("name TEXT, ");
			createInputValueConditionQuery.append("inputName TEXT, ");
			createInputValueConditionQuery.append("inputValue TEXT");
			createInputValueConditionQuery.append(")");

			db.execSQL(createInputValueConditionQuery.toString());

			// Index over page triple plus inputValueId for these conditions.
			StringBuffer createInputValueConditionIndexQuery = new StringBuffer();
			createInputValueConditionIndexQuery
					.append("CREATE INDEX IF NOT EXISTS inputValueConditionIndex ON ");
			createInputValueConditionIndexQuery.append("data_services_input_value_conditions");
			createInputValueConditionIndexQuery.append(" (");
			createInputValueConditionIndexQuery.append("pageKey, ");
			createInputValueConditionIndexQuery.append("pageIdKey, ");
			createInputValueConditionIndexQuery.append("inputsKey, ");
			createInputValueConditionIndexQuery.append("inputValueId");
			createInputValueConditionIndexQuery.append(")");

			db.execSQL(createInputValueConditionIndexQuery.toString());

			// Page-side copy of a button input. Compared with data_services_button_input, configId
			// and persistableInputsId are replaced by the page triple and inputValueId, so this
			// table has one column more. All remaining columns carry the same names in the same
			// order.
			StringBuffer createButtonInputValueQuery = new StringBuffer();
			createButtonInputValueQuery.append("CREATE TABLE IF NOT EXISTS ");
			createButtonInputValueQuery.append("data_services_button_input_value");
			createButtonInputValueQuery.append(" (");
			createButtonInputValueQuery.append("id INTEGER PRIMARY KEY, ");
			createButtonInputValueQuery.append("pageKey INTEGER, ");
			createButtonInputValueQuery.append("pageIdKey INTEGER, ");
			createButtonInputValueQuery.append("inputsKey INTEGER, ");
			createButtonInputValueQuery.append("inputValueId INTEGER, ");
			createButtonInputValueQuery.append("boxname TEXT, ");
			createButtonInputValueQuery.append("name TEXT, ");
			createButtonInputValueQuery.append("label TEXT, ");
			createButtonInputValueQuery.append("sortorder INTEGER, ");
			createButtonInputValueQuery.append("inputDisplay TEXT, ");
			createButtonInputValueQuery.append("style TEXT, ");
			createButtonInputValueQuery.append("maxLength INTEGER, ");
			createButtonInputValueQuery.append("size INTEGER, ");
			createButtonInputValueQuery.append("reloadOnChange BOOLEAN, ");
			createButtonInputValueQuery.append("visible BOOLEAN, ");
			createButtonInputValueQuery.append("newLine BOOLEAN, ");
			createButtonInputValueQuery.append("readOnly BOOLEAN, ");
			createButtonInputValueQuery.append("numericOnly BOOLEAN, ");
			createButtonInputValueQuery.append("mandatory BOOLEAN, ");
			createButtonInputValueQuery.append("passwordChar BOOLEAN, ");
			createButtonInputValueQuery.append("value TEXT, ");
			createButtonInputValueQuery.append("linkUrl TEXT, ");
			createButtonInputValueQuery.append("inAppLinkUrl TEXT, ");
			createButtonInputValueQuery.append("linkPageName TEXT, ");
			createButtonInputValueQuery.append("linkPageId TEXT, ");
			createButtonInputValueQuery.append("linkOnlineOnly BOOLEAN, ");
			createButtonInputValueQuery.append("flushCacheOfThisPage BOOLEAN, ");
			createButtonInputValueQuery.append("flushCacheOfParentPage BOOLEAN, ");
			createButtonInputValueQuery.append("enabendOnChangeData BOOLEAN, ");
			createButtonInputValueQuery.append("disableInDemoMode BOOLEAN, ");
			createButtonInputValueQuery.append("onEnterButtonClick BOOLEAN, ");
			createButtonInputValueQuery.append("enabled BOOLEAN, ");
			createButtonInputValueQuery.append("onBarcodeScan BOOLEAN, ");
			createButtonInputValueQuery.append("inAppLinkUrlUseAuth TEXT, ");
			createButtonInputValueQuery.append("inAppLinkReloadOnBack BOOLEAN, ");
			createButtonInputValueQuery.append("confirmationText TEXT, ");
			createButtonInputValueQuery.append("confirmationTitle TEXT, ");
			createButtonInputValueQuery.append("inAppLinkSendDeviceId BOOLEAN, ");
			createButtonInputValueQuery.append("assignedF4PageName TEXT, ");
			createButtonInputValueQuery.append("assignedF4PageId TEXT, ");
			createButtonInputValueQuery.append("assignedF4GeneratePageId BOOLEAN, ");
			createButtonInputValueQuery.append("assignedF4SendInputs BOOLEAN, ");
			createButtonInputValueQuery.append("assignedF4IconURL TEXT, ");
			createButtonInputValueQuery.append("inAppLinkSendInputValues BOOLEAN, ");
			createButtonInputValueQuery.append("sendInputs BOOLEAN, ");
			createButtonInputValueQuery.append("validationErrorText TEXT, ");
			createButtonInputValueQuery.append("uploadBackground BOOLEAN, ");
			createButtonInputValueQuery.append("uploadBackgroundOriginPage TEXT, ");
			createButtonInputValueQuery.append("uploadBackgroundDescription TEXT, ");
			createButtonInputValueQuery.append("uploadBackgroundSendModeMultiple BOOLEAN, ");
			createButtonInputValueQuery.append("loadNonCachedChildLink BOOLEAN, ");
			createButtonInputValueQuery.append("inAppLinkOpenFullscreen BOOLEAN, ");
			createButtonInputValueQuery.append("iconPosition TEXT, ");
			createButtonInputValueQuery.append("marginTop INTEGER, ");
			createButtonInputValueQuery.append("marginBottom INTEGER, ");
			createButtonInputValueQuery.append("paddingVertical INTEGER");
			createButtonInputValueQuery.append(")");

			db.execSQL(createButtonInputValueQuery.toString());

			// Index over page triple plus inputValueId, the way button values are fetched per
			// input value.
			StringBuffer createButtonInputValueIndexQuery = new StringBuffer();
			createButtonInputValueIndexQuery
					.append("CREATE INDEX IF NOT EXISTS buttonInputValueIndex ON ");
			createButtonInputValueIndexQuery.append("data_services_button_input_value");
			createButtonInputValueIndexQuery.append(" (");
			createButtonInputValueIndexQuery.append("pageKey, ");
			createButtonInputValueIndexQuery.append("pageIdKey, ");
			createButtonInputValueIndexQuery.append("inputsKey, ");
			createButtonInputValueIndexQuery.append("inputValueId");
			createButtonInputValueIndexQuery.append(")");

			db.execSQL(createButtonInputValueIndexQuery.toString());

			// Icon URLs of page button values, located through inputValueId. The version 47 step
			// fills it with ids copied from the value rows.
			StringBuffer createButtonInputValueIconUrlQuery = new StringBuffer();
			createButtonInputValueIconUrlQuery.append("CREATE TABLE IF NOT EXISTS ");
			createButtonInputValueIconUrlQuery.append("data_services_button_input_value_icon_url");
			createButtonInputValueIconUrlQuery.append(" (");
			createButtonInputValueIconUrlQuery.append("id INTEGER PRIMARY KEY, ");
			createButtonInputValueIconUrlQuery.append("pageKey INTEGER, ");
			createButtonInputValueIconUrlQuery.append("pageIdKey INTEGER, ");
			createButtonInputValueIconUrlQuery.append("inputsKey INTEGER, ");
			createButtonInputValueIconUrlQuery.append("inputValueId INTEGER, ");
			createButtonInputValueIconUrlQuery.append("iconURL TEXT, ");
			createButtonInputValueIconUrlQuery.append("iconSet TEXT");
			createButtonInputValueIconUrlQuery.append(")");

			db.execSQL(createButtonInputValueIconUrlQuery.toString());

			// Index over page triple plus inputValueId for button icon rows.
			StringBuffer createButtonInputValueIconUrlIndexQuery = new StringBuffer();
			createButtonInputValueIconUrlIndexQuery
					.append("CREATE INDEX IF NOT EXISTS buttonInputValueIconUrlIndex ON ");
			createButtonInputValueIconUrlIndexQuery.append("data_services_button_input_value_icon_url");
			createButtonInputValueIconUrlIndexQuery.append(" (");
			createButtonInputValueIconUrlIndexQuery.append("pageKey, ");
			createButtonInputValueIconUrlIndexQuery.append("pageIdKey, ");
			createButtonInputValueIconUrlIndexQuery.append("inputsKey, ");
			createButtonInputValueIconUrlIndexQuery.append("inputValueId");
			createButtonInputValueIconUrlIndexQuery.append(")");

			db.execSQL(createButtonInputValueIconUrlIndexQuery.toString());

			// Reload page names tied to a button value, one row per page.
			StringBuffer createButtonInputValueUploadBackgroundReloadPageQuery = new StringBuffer();
			createButtonInputValueUploadBackgroundReloadPageQuery.append("CREATE TABLE IF NOT EXISTS ");
			createButtonInputValueUploadBackgroundReloadPageQuery
					.append("data_services_button_input_value_upload_background_reload_page");
			createButtonInputValueUploadBackgroundReloadPageQuery.append(" (");
			createButtonInputValueUploadBackgroundReloadPageQuery.append("id INTEGER PRIMARY KEY, ");
			createButtonInputValueUploadBackgroundReloadPageQuery.append("pageKey INTEGER, ");
			createButtonInputValueUploadBackgroundReloadPageQuery.append("pageIdKey INTEGER, ");
			createButtonInputValueUploadBackgroundReloadPageQuery.append("inputsKey INTEGER, ");
			createButtonInputValueUploadBackgroundReloadPageQuery.append("inputValueId INTEGER, ");
			createButtonInputValueUploadBackgroundReloadPageQuery.append("pageName TEXT");
			createButtonInputValueUploadBackgroundReloadPageQuery.append(")");

			db.execSQL(createButtonInputValueUploadBackgroundReloadPageQuery.toString());

			// The version 200 upgrade step creates this same index, so it exists in upgraded
			// databases as well.
			StringBuffer createButtonInputValueUploadBackgroundReloadPageIndexQuery = new StringBuffer();
			createButtonInputValueUploadBackgroundReloadPageIndexQuery
					.append("CREATE INDEX IF NOT EXISTS buttonInputValueUploadBackgroundReloadPageIndex ON ");
			createButtonInputValueUploadBackgroundReloadPageIndexQuery
					.append("data_services_button_input_value_upload_background_reload_page");
			createButtonInputValueUploadBackgroundReloadPageIndexQuery.append(" (");
			createButtonInputValueUploadBackgroundReloadPageIndexQuery.append("pageKey, ");
			createButtonInputValueUploadBackgroundReloadPageIndexQuery.append("pageIdKey, ");
			createButtonInputValueUploadBackgroundReloadPageIndexQuery.append("inputsKey, ");
			createButtonInputValueUploadBackgroundReloadPageIndexQuery.append("inputValueId");
			createButtonInputValueUploadBackgroundReloadPageIndexQuery.append(")");

			db.execSQL(createButtonInputValueUploadBackgroundReloadPageIndexQuery.toString());

			// Page-side copy of a checkbox input, with the page triple and inputValueId in place
			// of configId and persistableInputsId.
			StringBuffer createCheckboxInputValueQuery = new StringBuffer();
			createCheckboxInputValueQuery.append("CREATE TABLE IF NOT EXISTS ");
			createCheckboxInputValueQuery.append("data_services_checkbox_input_value");
			createCheckboxInputValueQuery.append(" (");
			createCheckboxInputValueQuery.append("id INTEGER PRIMARY KEY, ");
			createCheckboxInputValueQuery.append("pageKey INTEGER, ");
			createCheckboxInputValueQuery.append("pageIdKey INTEGER, ");
			createCheckboxInputValueQuery.append("inputsKey INTEGER, ");
			createCheckboxInputValueQuery.append("inputValueId INTEGER, ");
			createCheckboxInputValueQuery.append("boxname TEXT, ");
			createCheckboxInputValueQuery.append("name TEXT, ");
			createCheckboxInputValueQuery.append("label TEXT, ");
			createCheckboxInputValueQuery.append("sortorder INTEGER, ");
			createCheckboxInputValueQuery.append("inputDisplay TEXT, ");
			createCheckboxInputValueQuery.append("style TEXT, ");
			createCheckboxInputValueQuery.append("maxLength INTEGER, ");
			createCheckboxInputValueQuery.append("size INTEGER, ");
			createCheckboxInputValueQuery.append("reloadOnChange BOOLEAN, ");
			createCheckboxInputValueQuery.append("visible BOOLEAN, ");
			createCheckboxInputValueQuery.append("newLine BOOLEAN, ");
			createCheckboxInputValueQuery.append("readOnly BOOLEAN, ");
			createCheckboxInputValueQuery.append("numericOnly BOOLEAN, ");
			createCheckboxInputValueQuery.append("mandatory BOOLEAN, ");
			createCheckboxInputValueQuery.append("passwordChar BOOLEAN, ");
			createCheckboxInputValueQuery.append("value TEXT, ");
			createCheckboxInputValueQuery.append("assignedF4PageName TEXT, ");
			createCheckboxInputValueQuery.append("assignedF4PageId TEXT, ");
			createCheckboxInputValueQuery.append("assignedF4GeneratePageId BOOLEAN, ");
			createCheckboxInputValueQuery.append("assignedF4SendInputs BOOLEAN, ");
			createCheckboxInputValueQuery.append("assignedF4IconURL TEXT, ");
			createCheckboxInputValueQuery.append("validationErrorText TEXT, ");
			createCheckboxInputValueQuery.append("marginTop INTEGER, ");
			createCheckboxInputValueQuery.append("marginBottom INTEGER");
			createCheckboxInputValueQuery.append(")");

			db.execSQL(createCheckboxInputValueQuery.toString());

			// Index over page triple plus inputValueId for checkbox values.
			StringBuffer createCheckboxInputValueIndexQuery = new StringBuffer();
			createCheckboxInputValueIndexQuery
					.append("CREATE INDEX IF NOT EXISTS checkboxInputValueIndex ON ");
			createCheckboxInputValueIndexQuery.append("data_services_checkbox_input_value");
			createCheckboxInputValueIndexQuery.append(" (");
			createCheckboxInputValueIndexQuery.append("pageKey, ");
			createCheckboxInputValueIndexQuery.append("pageIdKey, ");
			createCheckboxInputValueIndexQuery.append("inputsKey, ");
			createCheckboxInputValueIndexQuery.append("inputValueId");
			createCheckboxInputValueIndexQuery.append(")");

			db.execSQL(createCheckboxInputValueIndexQuery.toString());

			// Icon URLs of checkbox values. Unlike the button icon table, no index is created
			// here, so lookups scan the table.
			StringBuffer createCheckboxInputValueIconUrlQuery = new StringBuffer();
			createCheckboxInputValueIconUrlQuery.append("CREATE TABLE IF NOT EXISTS ");
			createCheckboxInputValueIconUrlQuery.append("data_services_checkbox_input_value_icon_url");
			createCheckboxInputValueIconUrlQuery.append(" (");
			createCheckboxInputValueIconUrlQuery.append("id INTEGER PRIMARY KEY, ");
			createCheckboxInputValueIconUrlQuery.append("pageKey INTEGER, ");
			createCheckboxInputValueIconUrlQuery.append("pageIdKey INTEGER, ");
			createCheckboxInputValueIconUrlQuery.append("inputsKey INTEGER, ");
			createCheckboxInputValueIconUrlQuery.append("inputValueId INTEGER, ");
			createCheckboxInputValueIconUrlQuery.append("iconURL TEXT, ");
			createCheckboxInputValueIconUrlQuery.append("iconSet TEXT");
			createCheckboxInputValueIconUrlQuery.append(")");

			db.execSQL(createCheckboxInputValueIconUrlQuery.toString());

			// Page-side copy of a drop-down input. It has no copyInputFrom column, so that field
			// is not carried from the config row to this table.
			StringBuffer createChoiceInputValueQuery = new StringBuffer();
			createChoiceInputValueQuery.append("CREATE TABLE IF NOT EXISTS ");
			createChoiceInputValueQuery.append("data_services_choice_input_value");
			createChoiceInputValueQuery.append(" (");
			createChoiceInputValueQuery.append("id INTEGER PRIMARY KEY, ");
			createChoiceInputValueQuery.append("pageKey INTEGER, ");
			createChoiceInputValueQuery.append("pageIdKey INTEGER, ");
			createChoiceInputValueQuery.append("inputsKey INTEGER, ");
			createChoiceInputValueQuery.append("inputValueId INTEGER, ");
			createChoiceInputValueQuery.append("boxname TEXT, ");
			createChoiceInputValueQuery.append("name TEXT, ");
			createChoiceInputValueQuery.append("label TEXT, ");
			createChoiceInputValueQuery.append("sortorder INTEGER, ");
			createChoiceInputValueQuery.append("inputDisplay TEXT, ");
			createChoiceInputValueQuery.append("style TEXT, ");
			createChoiceInputValueQuery.append("maxLength INTEGER, ");
			createChoiceInputValueQuery.append("size INTEGER, ");
			createChoiceInputValueQuery.append("reloadOnChange BOOLEAN, ");
			createChoiceInputValueQuery.append("visible BOOLEAN, ");
			createChoiceInputValueQuery.append("newLine BOOLEAN, ");
			createChoiceInputValueQuery.append("readOnly BOOLEAN, ");
			createChoiceInputValueQuery.append("numericOnly BOOLEAN, ");
			createChoiceInputValueQuery.append("mandatory BOOLEAN, ");
			createChoiceInputValueQuery.append("passwordChar BOOLEAN, ");
			createChoiceInputValueQuery.append("choice TEXT, ");
			createChoiceInputValueQuery.append("dependingOn TEXT, ");
			createChoiceInputValueQuery.append("assignedF4PageName TEXT, ");
			createChoiceInputValueQuery.append("assignedF4PageId TEXT, ");
			createChoiceInputValueQuery.append("assignedF4GeneratePageId BOOLEAN, ");
			createChoiceInputValueQuery.append("assignedF4SendInputs BOOLEAN, ");
			createChoiceInputValueQuery.append("assignedF4IconURL TEXT, ");
			createChoiceInputValueQuery.append("type TEXT, ");
			createChoiceInputValueQuery.append("showKeys BOOLEAN, ");
			createChoiceInputValueQuery.append("showSearchBar BOOLEAN, ");
			createChoiceInputValueQuery.append("showSearchBarWildcardFormat TEXT, ");
			createChoiceInputValueQuery.append("showIndex BOOLEAN, ");
			createChoiceInputValueQuery.append("startWithEmptyList BOOLEAN, ");
			createChoiceInputValueQuery.append("valueConnectedTo TEXT, ");
			createChoiceInputValueQuery.append("validationErrorText TEXT, ");
			createChoiceInputValueQuery.append("marginTop INTEGER, ");
			createChoiceInputValueQuery.append("marginBottom INTEGER");
			createChoiceInputValueQuery.append(")");

			db.execSQL(createChoiceInputValueQuery.toString());

			// Index over page triple plus inputValueId for drop-down values.
			StringBuffer createChoiceInputValueIndexQuery = new StringBuffer();
			createChoiceInputValueIndexQuery.append("CREATE INDEX IF NOT EXISTS choiceInputValueIndex ON ");
			createChoiceInputValueIndexQuery.append("data_services_choice_input_value");
			createChoiceInputValueIndexQuery.append(" (");
			createChoiceInputValueIndexQuery.append("pageKey, ");
			createChoiceInputValueIndexQuery.append("pageIdKey, ");
			createChoiceInputValueIndexQuery.append("inputsKey, ");
			createChoiceInputValueIndexQuery.append("inputValueId");
			createChoiceInputValueIndexQuery.append(")");

			db.execSQL(createChoiceInputValueIndexQuery.toString());

			// Options of a drop-down on a cached page. These rows carry choiceInputId and the page
			// triple but no inputValueId, with the same option columns as
			// data_services_choice_option.
			StringBuffer createChoiceInputValueOptionQuery = new StringBuffer();
			createChoiceInputValueOptionQuery.append("CREATE TABLE IF NOT EXISTS ");
			createChoiceInputValueOptionQuery.append("data_services_choice_option_value");
			createChoiceInputValueOptionQuery.append(" (");
			createChoiceInputValueOptionQuery.append("choiceInputId INTEGER, ");
			createChoiceInputValueOptionQuery.append("pageKey INTEGER, ");
			createChoiceInputValueOptionQuery.append("pageIdKey INTEGER, ");
			createChoiceInputValueOptionQuery.append("inputsKey INTEGER, ");
			createChoiceInputValueOptionQuery.append("theKey TEXT, ");
			createChoiceInputValueOptionQuery.append("theValue TEXT, ");
			createChoiceInputValueOptionQuery.append("defaultValue BOOLEAN");
			createChoiceInputValueOptionQuery.append(")");

			db.execSQL(createChoiceInputValueOptionQuery.toString());

			// This index covers only choiceInputId, so a query by page triple alone on option rows
			// does not use it.
			StringBuffer createChoiceInputValueOptionIndexQuery = new StringBuffer();
			createChoiceInputValueOptionIndexQuery.append("CREATE INDEX IF NOT EXISTS choiceInputValueOptionIndex ON ");
			createChoiceInputValueOptionIndexQuery.append("data_services_choice_option_value");
			createChoiceInputValueOptionIndexQuery.append(" (");
			createChoiceInputValueOptionIndexQuery.append("choiceInputId");
			createChoiceInputValueOptionIndexQuery.append(")");

			db.execSQL(createChoiceInputValueOptionIndexQuery.toString());

			// Page-side copy of a date input, with the same date-specific columns as
			// data_services_date_input.
			StringBuffer createDateInputValueQuery = new StringBuffer();
			createDateInputValueQuery.append("CREATE TABLE IF NOT EXISTS ");
			createDateInputValueQuery.append("data_services_date_input_value");
			createDateInputValueQuery.append(" (");
			createDateInputValueQuery.append("id INTEGER PRIMARY KEY, ");
			createDateInputValueQuery.append("pageKey INTEGER, ");
			createDateInputValueQuery.append("pageIdKey INTEGER, ");
			createDateInputValueQuery.append("inputsKey INTEGER, ");
			createDateInputValueQuery.append("inputValueId INTEGER, ");
			createDateInputValueQuery.append("boxname TEXT, ");
			createDateInputValueQuery.append("name TEXT, ");
			createDateInputValueQuery.append("label TEXT, ");
			createDateInputValueQuery.append("sortorder INTEGER, ");
			createDateInputValueQuery.append("inputDisplay TEXT, ");
			createDateInputValueQuery.append("style TEXT, ");
			createDateInputValueQuery.append("maxLength INTEGER, ");
			createDateInputValueQuery.append("size INTEGER, ");
			createDateInputValueQuery.append("reloadOnChange BOOLEAN, ");
			createDateInputValueQuery.append("visible BOOLEAN, ");
			createDateInputValueQuery.append("newLine BOOLEAN, ");
			createDateInputValueQuery.append("readOnly BOOLEAN, ");
			createDateInputValueQuery.append("numericOnly BOOLEAN, ");
			createDateInputValueQuery.append("mandatory BOOLEAN, ");
			createDateInputValueQuery.append("passwordChar BOOLEAN, ");
			createDateInputValueQuery.append("dateFormat TEXT, ");
			createDateInputValueQuery.append("minuteIncrement INTEGER, ");
			createDateInputValueQuery.append("showDayOfWeek BOOLEAN, ");
			createDateInputValueQuery.append("date INTEGER, ");
			createDateInputValueQuery.append("assignedF4PageName TEXT, ");
			createDateInputValueQuery.append("assignedF4PageId TEXT, ");
			createDateInputValueQuery.append("assignedF4GeneratePageId BOOLEAN, ");
			createDateInputValueQuery.append("assignedF4SendInputs BOOLEAN, ");
			createDateInputValueQuery.append("assignedF4IconURL TEXT, ");
			createDateInputValueQuery.append("validationErrorText TEXT, ");
			createDateInputValueQuery.append("marginTop INTEGER, ");
			createDateInputValueQuery.append("marginBottom INTEGER");
			createDateInputValueQuery.append(")");

			db.execSQL(createDateInputValueQuery.toString());

			// Index over page triple plus inputValueId for date values.
			StringBuffer createDateInputValueIndexQuery = new StringBuffer();
			createDateInputValueIndexQuery.append("CREATE INDEX IF NOT EXISTS dateInputValueIndex ON ");
			createDateInputValueIndexQuery.append("data_services_date_input_value");
			createDateInputValueIndexQuery.append(" (");
			createDateInputValueIndexQuery.append("pageKey, ");
			createDateInputValueIndexQuery.append("pageIdKey, ");
			createDateInputValueIndexQuery.append("inputsKey, ");
			createDateInputValueIndexQuery.append("inputValueId");
			createDateInputValueIndexQuery.append(")");

			db.execSQL(createDateInputValueIndexQuery.toString());

			// Page-side copy of a text input. Its upgrade steps append columns in the same order
			// as those of data_services_text_input.
			StringBuffer createTextInputValueQuery = new StringBuffer();
			createTextInputValueQuery.append("CREATE TABLE IF NOT EXISTS ");
			createTextInputValueQuery.append("data_services_text_input_value");
			createTextInputValueQuery.append(" (");
			createTextInputValueQuery.append("id INTEGER PRIMARY KEY, ");
			createTextInputValueQuery.append("pageKey INTEGER, ");
			createTextInputValueQuery.append("pageIdKey INTEGER, ");
			createTextInputValueQuery.append("inputsKey INTEGER, ");
			createTextInputValueQuery.append("inputValueId INTEGER, ");
			createTextInputValueQuery.append("boxname TEXT, ");
			createTextInputValueQuery.append("name TEXT, ");
			createTextInputValueQuery.append("label TEXT, ");
			createTextInputValueQuery.append("sortorder INTEGER, ");
			createTextInputValueQuery.append("inputDisplay TEXT, ");
			createTextInputValueQuery.append("style TEXT, ");
			createTextInputValueQuery.append("maxLength INTEGER, ");
			createTextInputValueQuery.append("size INTEGER, ");
			createTextInputValueQuery.append("reloadOnChange BOOLEAN, ");
			createTextInputValueQuery.append("visible BOOLEAN, ");
			createTextInputValueQuery.append("newLine BOOLEAN, ");
			createTextInputValueQuery.append("readOnly BOOLEAN, ");
			createTextInputValueQuery.append("numericOnly BOOLEAN, ");
			createTextInputValueQuery.append("mandatory BOOLEAN, ");
			createTextInputValueQuery.append("passwordChar BOOLEAN, ");
			createTextInputValueQuery.append("value TEXT, ");
			createTextInputValueQuery.append("textFilter TEXT, ");
			createTextInputValueQuery.append("multiline INTEGER, ");
			createTextInputValueQuery.append("isBarcodeField BOOLEAN, ");
			createTextInputValueQuery.append("alwaysShowLabel BOOLEAN, ");
			createTextInputValueQuery.append("assignedF4PageName TEXT, ");
			createTextInputValueQuery.append("assignedF4PageId TEXT, ");
			createTextInputValueQuery.append("assignedF4GeneratePageId BOOLEAN, ");
			createTextInputValueQuery.append("assignedF4SendInputs BOOLEAN, ");
			createTextInputValueQuery.append("assignedF4IconURL TEXT, ");
			createTextInputValueQuery.append("type TEXT, ");
			createTextInputValueQuery.append("numberDecimalPlaces INTEGER, ");
			createTextInputValueQuery.append("numberMaxPlaces INTEGER, ");
			createTextInputValueQuery.append("numberSigned BOOLEAN, ");
			createTextInputValueQuery.append("textFilterRegex TEXT, ");
			createTextInputValueQuery.append("validationErrorText TEXT, ");
			createTextInputValueQuery.append("marginTop INTEGER, ");
			createTextInputValueQuery.append("marginBottom INTEGER, ");
			createTextInputValueQuery.append("barcodeAssumeGS1 BOOLEAN");
			createTextInputValueQuery.append(")");

			db.execSQL(createTextInputValueQuery.toString());

			// Index over page triple plus inputValueId for text values.
			StringBuffer createTextInputValueIndexQuery = new StringBuffer();
			createTextInputValueIndexQuery.append("CREATE INDEX IF NOT EXISTS textInputValueIndex ON ");
			createTextInputValueIndexQuery.append("data_services_text_input_value");
			createTextInputValueIndexQuery.append(" (");
			createTextInputValueIndexQuery.append("pageKey, ");
			createTextInputValueIndexQuery.append("pageIdKey, ");
			createTextInputValueIndexQuery.append("inputsKey, ");
			createTextInputValueIndexQuery.append("inputValueId");
			createTextInputValueIndexQuery.append(")");

			db.execSQL(createTextInputValueIndexQuery.toString());

			// Page-side copy of a photo input, created by the version 47 step up to
			// assignedF4IconURL in upgraded databases.
			StringBuffer createPhotoInputValueQuery = new StringBuffer();
			createPhotoInputValueQuery.append("CREATE TABLE IF NOT EXISTS ");
			createPhotoInputValueQuery.append("data_services_photo_input_value");
			createPhotoInputValueQuery.append(" (");
			createPhotoInputValueQuery.append("id INTEGER PRIMARY KEY, ");
			createPhotoInputValueQuery.append("pageKey INTEGER, ");
			createPhotoInputValueQuery.append("pageIdKey INTEGER, ");
			createPhotoInputValueQuery.append("inputsKey INTEGER, ");
			createPhotoInputValueQuery.append("inputValueId INTEGER, ");
			createPhotoInputValueQuery.append("boxname TEXT, ");
			createPhotoInputValueQuery.append("name TEXT, ");
			createPhotoInputValueQuery.append("label TEXT, ");
			createPhotoInputValueQuery.append("sortorder INTEGER, ");
			createPhotoInputValueQuery.append("inputDisplay TEXT, ");
			createPhotoInputValueQuery.append("style TEXT, ");
			createPhotoInputValueQuery.append("maxLength INTEGER, ");
			createPhotoInputValueQuery.append("size INTEGER, ");
			createPhotoInputValueQuery.append("reloadOnChange BOOLEAN, ");
			createPhotoInputValueQuery.append("visible BOOLEAN, ");
			createPhotoInputValueQuery.append("newLine BOOLEAN, ");
			createPhotoInputValueQuery.append("readOnly BOOLEAN, ");
			createPhotoInputValueQuery.append("numericOnly BOOLEAN, ");
			createPhotoInputValueQuery.append("mandatory BOOLEAN, ");
			createPhotoInputValueQuery.append("passwordChar BOOLEAN, ");
			createPhotoInputValueQuery.append("photoMaxSize INTEGER, ");
			createPhotoInputValueQuery.append("photoEnableCamera BOOLEAN, ");
			createPhotoInputValueQuery.append("photoEnableAlbum BOOLEAN, ");
			createPhotoInputValueQuery.append("photoFormat TEXT, ");
			createPhotoInputValueQuery.append("assignedF4PageName TEXT, ");
			createPhotoInputValueQuery.append("assignedF4PageId TEXT, ");
			createPhotoInputValueQuery.append("assignedF4GeneratePageId BOOLEAN, ");
			createPhotoInputValueQuery.append("assignedF4SendInputs BOOLEAN, ");
			createPhotoInputValueQuery.append("assignedF4IconURL TEXT, ");
			createPhotoInputValueQuery.append("validationErrorText TEXT, ");
			createPhotoInputValueQuery.append("marginTop INTEGER, ");
			createPhotoInputValueQuery.append("marginBottom INTEGER");
			createPhotoInputValueQuery.append(")");

			db.execSQL(createPhotoInputValueQuery.toString());

			// The version 72 step creates this index in upgraded databases, after step 47 has
			// created the table.
			StringBuffer createPhotoInputValueIndexQuery = new StringBuffer();
			createPhotoInputValueIndexQuery.append("CREATE INDEX IF NOT EXISTS photoInputValueIndex ON ");
			createPhotoInputValueIndexQuery.append("data_services_photo_input_value");
			createPhotoInputValueIndexQuery.append(" (");
			createPhotoInputValueIndexQuery.append("pageKey, ");
			createPhotoInputValueIndexQuery.append("pageIdKey, ");
			createPhotoInputValueIndexQuery.append("inputsKey, ");
			createPhotoInputValueIndexQuery.append("inputValueId");
			createPhotoInputValueIndexQuery.append(")");

			db.execSQL(createPhotoInputValueIndexQuery.toString());

			// Page-side copy of a location input, created by the version 51 step in upgraded
			// databases.
			StringBuffer createGpsInputValueQuery = new StringBuffer();
			createGpsInputValueQuery.append("CREATE TABLE IF NOT EXISTS ");
			createGpsInputValueQuery.append("data_services_gps_input_value");
			createGpsInputValueQuery.append(" (");
			createGpsInputValueQuery.append("id INTEGER PRIMARY KEY, ");
			createGpsInputValueQuery.append("pageKey INTEGER, ");
			createGpsInputValueQuery.append("pageIdKey INTEGER, ");
			createGpsInputValueQuery.append("inputsKey INTEGER, ");
			createGpsInputValueQuery.append("inputValueId INTEGER, ");
			createGpsInputValueQuery.append("boxname TEXT, ");
			createGpsInputValueQuery.append("name TEXT, ");
			createGpsInputValueQuery.append("label TEXT, ");
			createGpsInputValueQuery.append("sortorder INTEGER, ");
			createGpsInputValueQuery.append("inputDisplay TEXT, ");
			createGpsInputValueQuery.append("style TEXT, ");
			createGpsInputValueQuery.append("maxLength INTEGER, ");
			createGpsInputValueQuery.append("size INTEGER, ");
			createGpsInputValueQuery.append("reloadOnChange BOOLEAN, ");
			createGpsInputValueQuery.append("visible BOOLEAN, ");
			createGpsInputValueQuery.append("newLine BOOLEAN, ");
			createGpsInputValueQuery.append("readOnly BOOLEAN, ");
			createGpsInputValueQuery.append("numericOnly BOOLEAN, ");
			createGpsInputValueQuery.append("mandatory BOOLEAN, ");
			createGpsInputValueQuery.append("passwordChar BOOLEAN, ");
			createGpsInputValueQuery.append("assignedF4PageName TEXT, ");
			createGpsInputValueQuery.append("assignedF4PageId TEXT, ");
			createGpsInputValueQuery.append("assignedF4GeneratePageId BOOLEAN, ");
			createGpsInputValueQuery.append("assignedF4SendInputs BOOLEAN, ");
			createGpsInputValueQuery.append("assignedF4IconURL TEXT, ");
			createGpsInputValueQuery.append("validationErrorText TEXT, ");
			createGpsInputValueQuery.append("marginTop INTEGER, ");
			createGpsInputValueQuery.append("marginBottom INTEGER");
			createGpsInputValueQuery.append(")");

			db.execSQL(createGpsInputValueQuery.toString());

			// Index over page triple plus inputValueId for location values.
			StringBuffer createGpsInputValueIndexQuery = new StringBuffer();
			createGpsInputValueIndexQuery.append("CREATE INDEX IF NOT EXISTS gpsInputValueIndex ON ");
			createGpsInputValueIndexQuery.append("data_services_gps_input_value");
			createGpsInputValueIndexQuery.append(" (");
			createGpsInputValueIndexQuery.append("pageKey, ");
			createGpsInputValueIndexQuery.append("pageIdKey, ");
			createGpsInputValueIndexQuery.append("inputsKey, ");
			createGpsInputValueIndexQuery.append("inputValueId");
			createGpsInputValueIndexQuery.append(")");

			db.execSQL(createGpsInputValueIndexQuery.toString());

			// Page-side copy of a summary input. The version 220 step creates it, and step 221
			// then appends the six image and signature settings.
			StringBuffer createSummaryInputValueQuery = new StringBuffer();
			createSummaryInputValueQuery.append("CREATE TABLE IF NOT EXISTS ");
			createSummaryInputValueQuery.append("data_services_summary_input_value");
			createSummaryInputValueQuery.append(" (");
			createSummaryInputValueQuery.append("id INTEGER PRIMARY KEY, ");
			createSummaryInputValueQuery.append("pageKey INTEGER, ");
			createSummaryInputValueQuery.append("pageIdKey INTEGER, ");
			createSummaryInputValueQuery.append("inputsKey INTEGER, ");
			createSummaryInputValueQuery.append("inputValueId INTEGER, ");
			createSummaryInputValueQuery.append("boxname TEXT, ");
			createSummaryInputValueQuery.append("name TEXT, ");
			createSummaryInputValueQuery.append("label TEXT, ");
			createSummaryInputValueQuery.append("sortorder INTEGER, ");
			createSummaryInputValueQuery.append("inputDisplay TEXT, ");
			createSummaryInputValueQuery.append("style TEXT, ");
			createSummaryInputValueQuery.append("maxLength INTEGER, ");
			createSummaryInputValueQuery.append("size INTEGER, ");
			createSummaryInputValueQuery.append("reloadOnChange BOOLEAN, ");
			createSummaryInputValueQuery.append("visible BOOLEAN, ");
			createSummaryInputValueQuery.append("newLine BOOLEAN, ");
			createSummaryInputValueQuery.append("readOnly BOOLEAN, ");
			createSummaryInputValueQuery.append("numericOnly BOOLEAN, ");
			createSummaryInputValueQuery.append("mandatory BOOLEAN, ");
			createSummaryInputValueQuery.append("passwordChar BOOLEAN, ");
			createSummaryInputValueQuery.append("assignedF4PageName TEXT, ");
			createSummaryInputValueQuery.append("assignedF4PageId TEXT, ");
			createSummaryInputValueQuery.append("assignedF4GeneratePageId BOOLEAN, ");
			createSummaryInputValueQuery.append("assignedF4SendInputs BOOLEAN, ");
			createSummaryInputValueQuery.append("assignedF4IconURL TEXT, ");
			createSummaryInputValueQuery.append("validationErrorText TEXT, ");
			createSummaryInputValueQuery.append("summaryHTMLBodyTemplate TEXT, ");
			createSummaryInputValueQuery.append("summaryHTMLStyle TEXT, ");
			createSummaryInputValueQuery.append("summaryFormat TEXT, ");
			createSummaryInputValueQuery.append("summaryImageFormat TEXT, ");
			createSummaryInputValueQuery.append("summaryImageMaxSize INTEGER, ");
			createSummaryInputValueQuery.append("summaryImageJpegCompression INTEGER, ");
			createSummaryInputValueQuery.append("summarySignatureFormat TEXT, ");
			createSummaryInputValueQuery.append("summarySignatureMaxSize INTEGER, ");
			createSummaryInputValueQuery.append("summarySignatureJpegCompression INTEGER, ");
			createSummaryInputValueQuery.append("marginTop INTEGER, ");
			createSummaryInputValueQuery.append("marginBottom INTEGER");
			createSummaryInputValueQuery.append(")");

			db.execSQL(createSummaryInputValueQuery.toString());

			// The version 220 step creates this index together with the table.
			StringBuffer createSummaryInputValueIndexQuery = new StringBuffer();
			createSummaryInputValueIndexQuery
					.append("CREATE INDEX IF NOT EXISTS summaryInputValueIndex ON ");
			createSummaryInputValueIndexQuery.append("data_services_summary_input_value");
			createSummaryInputValueIndexQuery.append(" (");
			createSummaryInputValueIndexQuery.append("pageKey, ");
			createSummaryInputValueIndexQuery.append("pageIdKey, ");
			createSummaryInputValueIndexQuery.append("inputsKey, ");
			createSummaryInputValueIndexQuery.append("inputValueId");
			createSummaryInputValueIndexQuery.append(")");

			db.execSQL(createSummaryInputValueIndexQuery.toString());

			// GET parameters of a link on a cached page, under inputId. No index is created, so
			// lookups scan the table.
			StringBuffer createLinkUrlGETParameterInputValueQuery = new StringBuffer();
			createLinkUrlGETParameterInputValueQuery.append("CREATE TABLE IF NOT EXISTS ");
			createLinkUrlGETParameterInputValueQuery.append("data_services_link_url_get_parameter_input_value");
			createLinkUrlGETParameterInputValueQuery.append(" (");
			createLinkUrlGETParameterInputValueQuery.append("id INTEGER PRIMARY KEY, ");
			createLinkUrlGETParameterInputValueQuery.append("pageKey INTEGER, ");
			createLinkUrlGETParameterInputValueQuery.append("pageIdKey INTEGER, ");
			createLinkUrlGETParameterInputValueQuery.append("inputsKey INTEGER, ");
			createLinkUrlGETParameterInputValueQuery.append("inputId INTEGER,");
			createLinkUrlGETParameterInputValueQuery.append("theKey TEXT,");
			createLinkUrlGETParameterInputValueQuery.append("theValue TEXT");
			createLinkUrlGETParameterInputValueQuery.append(")");

			db.execSQL(createLinkUrlGETParameterInputValueQuery.toString());

			// Formulas of inputs on a cached page. As on the config side, inputType has to
			// accompany inputId because ids repeat across input tables.
			StringBuffer createFormulaInputValueQuery = new StringBuffer();
			createFormulaInputValueQuery.append("CREATE TABLE IF NOT EXISTS ");
			createFormulaInputValueQuery.append("data_services_formula_input_value");
			createFormulaInputValueQuery.append(" (");
			createFormulaInputValueQuery.append("id INTEGER PRIMARY KEY, ");
			createFormulaInputValueQuery.append("pageKey INTEGER, ");
			createFormulaInputValueQuery.append("pageIdKey INTEGER, ");
			createFormulaInputValueQuery.append("inputsKey INTEGER, ");
			createFormulaInputValueQuery.append("inputId INTEGER,");
			createFormulaInputValueQuery.append("inputType INTEGER,");
			createFormulaInputValueQuery.append("formulaType INTEGER,");
			createFormulaInputValueQuery.append("formula TEXT");
			createFormulaInputValueQuery.append(")");

			db.execSQL(createFormulaInputValueQuery.toString());

			// This index leads with inputId, not the page triple, so it serves per-input lookups,
			// optionally narrowed by inputType and formulaType.
			StringBuffer createFormulaInputValueIndexQuery = new StringBuffer();
			createFormulaInputValueIndexQuery.append("CREATE INDEX IF NOT EXISTS formulaInputValueIndex ON ");
			createFormulaInputValueIndexQuery.append("data_services_formula_input_value");
			createFormulaInputValueIndexQuery.append(" (");
			createFormulaInputValueIndexQuery.append("inputId, ");
			createFormulaInputValueIndexQuery.append("inputType, ");
			createFormulaInputValueIndexQuery.append("formulaType");
			createFormulaInputValueIndexQuery.append(")");

			db.execSQL(createFormulaInputValueIndexQuery.toString());

			// Conditions of those input formulas, found through formulaId. Here name comes before
			// operator, while the other condition tables list operator first, which matters only
			// to positional reads.
			StringBuffer createConditionInputValueQuery = new StringBuffer();
			createConditionInputValueQuery.append("CREATE TABLE IF NOT EXISTS ");
			createConditionInputValueQuery.append("data_services_condition_input_value");
			createConditionInputValueQuery.append(" (");
			createConditionInputValueQuery.append("pageKey INTEGER, ");
			createConditionInputValueQuery.append("pageIdKey INTEGER, ");
			createConditionInputValueQuery.append("inputsKey INTEGER, ");
			createConditionInputValueQuery.append("formulaId INTEGER, ");
			createConditionInputValueQuery.append("name TEXT, ");
			createConditionInputValueQuery.append("operator TEXT, ");
			createConditionInputValueQuery.append("inputName TEXT, ");
			createConditionInputValueQuery.append("inputValue TEXT");
			createConditionInputValueQuery.append(")");

			db.execSQL(createConditionInputValueQuery.toString());

			// Index on formulaId alone for page input conditions.
			StringBuffer createConditionInputValueIndexQuery = new StringBuffer();
			createConditionInputValueIndexQuery
					.append("CREATE INDEX IF NOT EXISTS conditionInputValueIndex ON ");
			createConditionInputValueIndexQuery.append("data_services_condition_input_value");
			createConditionInputValueIndexQuery.append(" (");
			createConditionInputValueIndexQuery.append("formulaId");
			createConditionInputValueIndexQuery.append(")");

			db.execSQL(createConditionInputValueIndexQuery.toString());

			// Text values per name and languageId. Nothing enforces one row per pair. An insert
			// without a prior delete leaves duplicates, and a reader then sees several values for
			// one name.
			StringBuffer createTranslationsQuery = new StringBuffer();
			createTranslationsQuery.append("CREATE TABLE IF NOT EXISTS ");
			createTranslationsQuery.append("translations");
			createTranslationsQuery.append(" (");
			createTranslationsQuery.append("name TEXT, ");
			createTranslationsQuery.append("languageId TEXT, ");
			createTranslationsQuery.append("value TEXT");
			createTranslationsQuery.append(")");

			db.execSQL(createTranslationsQuery.toString());

			// Key and value pairs. theKey is not unique, so replacing a value needs an update or a
			// delete and insert, not a plain insert.
			StringBuffer createOptionsQuery = new StringBuffer();
			createOptionsQuery.append("CREATE TABLE IF NOT EXISTS ");
			createOptionsQuery.append("options");
			createOptionsQuery.append(" (");
			createOptionsQuery.append("theKey TEXT, ");
			createOptionsQuery.append("theValue TEXT");
			createOptionsQuery.append(")");

			db.execSQL(createOptionsQuery.toString());

			// Same key and value shape as the options table, with the same lack of uniqueness on
			// theKey.
			StringBuffer createLicenseQuery = new StringBuffer();
			createLicenseQuery.append("CREATE TABLE IF NOT EXISTS ");
			createLicenseQuery.append("license");
			createLicenseQuery.append(" (");
			createLicenseQuery.append("theKey TEXT, ");
			createLicenseQuery.append("theValue TEXT");
			createLicenseQuery.append(")");

			db.execSQL(createLicenseQuery.toString());

			// Saved line entries keyed by pageKey, pageIdKey and lasthitKey instead of inputsKey,
			// with an integer saveTimestamp. The remaining columns repeat data_services_line
			// except inputsKey and boxId, which this table lacks.
			StringBuffer createLastHitLineQuery = new StringBuffer();
			createLastHitLineQuery.append("CREATE TABLE IF NOT EXISTS ");
			createLastHitLineQuery.append("data_services_lasthit_line");
			createLastHitLineQuery.append(" (");
			createLastHitLineQuery.append("id INTEGER PRIMARY KEY, ");
			createLastHitLineQuery.append("pageKey INTEGER, ");
			createLastHitLineQuery.append("pageIdKey INTEGER, ");
			createLastHitLineQuery.append("lasthitKey INTEGER, ");
			createLastHitLineQuery.append("saveTimestamp INTEGER, ");
			createLastHitLineQuery.append("linkpagename TEXT, ");
			createLastHitLineQuery.append("linkpageid TEXT, ");
			createLastHitLineQuery.append("text TEXT, ");
			createLastHitLineQuery.append("style TEXT, ");
			createLastHitLineQuery.append("sortOrder INTEGER, ");
			createLastHitLineQuery.append("isNewEntry BOOLEAN, ");
			createLastHitLineQuery.append("textWrap BOOLEAN, ");
			createLastHitLineQuery.append("drawBorderMode TEXT, ");
			createLastHitLineQuery.append("isShowOnlyInDemo BOOLEAN, ");
			createLastHitLineQuery.append("isSendInputs BOOLEAN, ");
			createLastHitLineQuery.append("lineProfileName TEXT");
			createLastHitLineQuery.append(")");

			db.execSQL(createLastHitLineQuery.toString());

			// Images of saved entries, located by pageKey, pageIdKey and lasthitKey. The version
			// 47 step appends iconSet to upgraded tables.
			StringBuffer createLastHitImageQuery = new StringBuffer();
			createLastHitImageQuery.append("CREATE TABLE IF NOT EXISTS ");
			createLastHitImageQuery.append("data_services_lasthit_image");
			createLastHitImageQuery.append(" (");
			createLastHitImageQuery.append("id INTEGER PRIMARY KEY, ");
			createLastHitImageQuery.append("pageKey INTEGER, ");
			createLastHitImageQuery.append("pageIdKey INTEGER, ");
			createLastHitImageQuery.append("lasthitKey INTEGER, ");
			createLastHitImageQuery.append("name TEXT, ");
			createLastHitImageQuery.append("url TEXT, ");
			createLastHitImageQuery.append("size INTEGER, ");
			createLastHitImageQuery.append("iconSet TEXT");
			createLastHitImageQuery.append(")");

			db.execSQL(createLastHitImageQuery.toString());

			// Actions of saved entries, linked to lines through lineId. Unlike
			// data_services_action, there is no boxId column.
			StringBuffer createLastHitActionQuery = new StringBuffer();
			createLastHitActionQuery.append("CREATE TABLE IF NOT EXISTS ");
			createLastHitActionQuery.append("data_services_lasthit_action");
			createLastHitActionQuery.append(" (");
			createLastHitActionQuery.append("id INTEGER PRIMARY KEY, ");
			createLastHitActionQuery.append("pageKey INTEGER, ");
			createLastHitActionQuery.append("pageIdKey INTEGER, ");
			createLastHitActionQuery.append("lasthitKey INTEGER, ");
			createLastHitActionQuery.append("lineId INTEGER, ");
			createLastHitActionQuery.append("target TEXT, ");
			createLastHitActionQuery.append("type TEXT, ");
			createLastHitActionQuery.append("title TEXT");
			createLastHitActionQuery.append(")");

			db.execSQL(createLastHitActionQuery.toString());

			// Contacts of saved entries, linked through actionId, with the same contact columns as
			// data_services_contact.
			StringBuffer createLastHitContactQuery = new StringBuffer();
			createLastHitContactQuery.append("CREATE TABLE IF NOT EXISTS ");
			createLastHitContactQuery.append("data_services_lasthit_contact");
			createLastHitContactQuery.append(" (");
			createLastHitContactQuery.append("id INTEGER PRIMARY KEY, ");
			createLastHitContactQuery.append("pageKey INTEGER, ");
			createLastHitContactQuery.append("pageIdKey INTEGER, ");
			createLastHitContactQuery.append("lasthitKey INTEGER, ");
			createLastHitContactQuery.append("actionId INTEGER, ");
			createLastHitContactQuery.append("label TEXT, ");
			createLastHitContactQuery.append("lastname TEXT, ");
			createLastHitContactQuery.append("firstname TEXT, ");
			createLastHitContactQuery.append("companyname TEXT, ");
			createLastHitContactQuery.append("contactId TEXT, ");
			createLastHitContactQuery.append("accountName TEXT, ");
			createLastHitContactQuery.append("accountId TEXT, ");
			createLastHitContactQuery.append("street TEXT, ");
			createLastHitContactQuery.append("postalCode TEXT, ");
			createLastHitContactQuery.append("city TEXT, ");
			createLastHitContactQuery.append("region TEXT, ");
			createLastHitContactQuery.append("country TEXT, ");
			createLastHitContactQuery.append("phone TEXT, ");
			createLastHitContactQuery.append("mobile TEXT, ");
			createLastHitContactQuery.append("mail TEXT, ");
			createLastHitContactQuery.append("employeeId TEXT");
			createLastHitContactQuery.append(")");

			db.execSQL(createLastHitContactQuery.toString());

			// Image bytes stored by url. url has no index and no uniqueness, so a lookup by url
			// scans the table, and repeated inserts for one url keep every copy.
			StringBuffer createImageCacheQuery = new StringBuffer();
			createImageCacheQuery.append("CREATE TABLE IF NOT EXISTS ");
			createImageCacheQuery.append("image_cache");
			createImageCacheQuery.append(" (");
			createImageCacheQuery.append("url TEXT, ");
			createImageCacheQuery.append("data BLOB");
			createImageCacheQuery.append(")");

			db.execSQL(createImageCacheQuery.toString());

			// Theme rows with an id rowid alias. The version 47 upgrade step appends iconSet and
			// step 251 appends androidTheme. Step 252 deletes every row of this table and of the
			// style and color tables.
			StringBuffer createSapThemeQuery = new StringBuffer();
			createSapThemeQuery.append("CREATE TABLE IF NOT EXISTS ");
			createSapThemeQuery.append("sap_theme");
			createSapThemeQuery.append(" (");
			createSapThemeQuery.append("id INTEGER PRIMARY KEY, ");
			createSapThemeQuery.append("type INTEGER, ");
			createSapThemeQuery.append("name TEXT, ");
			createSapThemeQuery.append("description TEXT, ");
			createSapThemeQuery.append("level INTEGER, ");
			createSapThemeQuery.append("splashScreenLogoUrl TEXT, ");
			createSapThemeQuery.append("backgroundLogoUrl TEXT, ");
			createSapThemeQuery.append("smartphoneBackgroundLogoURL TEXT, ");
			createSapThemeQuery.append("tabletBackgroundLogoURL TEXT, ");
			createSapThemeQuery.append("transparency INTEGER, ");
			createSapThemeQuery.append("iconSet TEXT, ");
			createSapThemeQuery.append("androidTheme TEXT");
			createSapThemeQuery.append(")");

			db.execSQL(createSapThemeQuery.toString());

			// Styles tied to a theme through themeId and themeType, ordered through sortOrder. The
			// table has no id, so styles are addressed by their values.
			StringBuffer createSapStyleQuery = new StringBuffer();
			createSapStyleQuery.append("CREATE TABLE IF NOT EXISTS ");
			createSapStyleQuery.append("sap_style");
			createSapStyleQuery.append(" (");

			createSapStyleQuery.append("themeId INTEGER, ");
			createSapStyleQuery.append("themeType INTEGER, ");
			createSapStyleQuery.append("name TEXT, ");
			createSapStyleQuery.append("description TEXT, ");
			createSapStyleQuery.append("level INTEGER, ");

			createSapStyleQuery.append("backgroundColor TEXT, ");
			createSapStyleQuery.append("backgroundColorGradient TEXT, ");
			createSapStyleQuery.append("borderColor TEXT, ");
			createSapStyleQuery.append("borderWidth INTEGER, ");
			createSapStyleQuery.append("focusColor TEXT, ");
			createSapStyleQuery.append("fontStyle TEXT, ");
			createSapStyleQuery.append("labelTextColor TEXT, ");
			createSapStyleQuery.append("textColor TEXT, ");

			createSapStyleQuery.append("sortOrder INTEGER");
			createSapStyleQuery.append(")");

			db.execSQL(createSapStyleQuery.toString());

			// Named color values, with value stored as INTEGER.
			StringBuffer createSapColorQuery = new StringBuffer();
			createSapColorQuery.append("CREATE TABLE IF NOT EXISTS ");
			createSapColorQuery.append("sap_color");
			createSapColorQuery.append(" (");
			createSapColorQuery.append("type INTEGER, ");
			createSapColorQuery.append("name TEXT, ");
			createSapColorQuery.append("description TEXT, ");
			createSapColorQuery.append("value INTEGER");
			createSapColorQuery.append(")");

			db.execSQL(createSapColorQuery.toString());

			// Time windows with fromTime and toTime as integers and an infoText. No index and no
			// key are created.
			StringBuffer createMaintenanceWindow = new StringBuffer();
			createMaintenanceWindow.append("CREATE TABLE IF NOT EXISTS ");
			createMaintenanceWindow.append("maintenance_window");
			createMaintenanceWindow.append(" (");
			createMaintenanceWindow.append("fromTime INTEGER, ");
			createMaintenanceWindow.append("toTime INTEGER, ");
			createMaintenanceWindow.append("infoText TEXT");
			createMaintenanceWindow.append(")");

			db.execSQL(createMaintenanceWindow.toString());

			// Single sign-on settings keyed by name by convention only. The version 29 step drops
			// and recreates this table, so upgrading across it loses existing rows.
			StringBuffer createSSOConfigurations = new StringBuffer();
			createSSOConfigurations.append("CREATE TABLE IF NOT EXISTS ");
			createSSOConfigurations.append("sso_configurations");
			createSSOConfigurations.append(" (");
			createSSOConfigurations.append("name TEXT, ");
			createSSOConfigurations.append("loginURL TEXT, ");
			createSSOConfigurations.append("postParamUser TEXT,");
			createSSOConfigurations.append("postParamPassword TEXT,");
			createSSOConfigurations.append("cookieName TEXT,");
			createSSOConfigurations.append("userAgent TEXT,");
			createSSOConfigurations.append("tokenStorageMethod TEXT,");
			createSSOConfigurations.append("credentialsStorageMethod TEXT,");
			createSSOConfigurations.append("credentialType TEXT");
			createSSOConfigurations.append(")");

			db.execSQL(createSSOConfigurations.toString());

			// Extra POST parameters for a sign-on setting, matched by name as text, one row per
			// parameter.
			StringBuffer createSSOConfigurationsAdditionalPostParams = new StringBuffer();
			createSSOConfigurationsAdditionalPostParams.append("CREATE TABLE IF NOT EXISTS ");
			createSSOConfigurationsAdditionalPostParams.append("sso_configurations_additional_post_params");
			createSSOConfigurationsAdditionalPostParams.append(" (");
			createSSOConfigurationsAdditionalPostParams.append("name TEXT, ");
			createSSOConfigurationsAdditionalPostParams.append("theKey TEXT, ");
			createSSOConfigurationsAdditionalPostParams.append("theValue TEXT");
			createSSOConfigurationsAdditionalPostParams.append(")");

			db.execSQL(createSSOConfigurationsAdditionalPostParams.toString());

			// Stored cookies. There is no uniqueness on name, domain and path, so replacing a
			// cookie needs the matching row deleted before the new one is inserted.
			StringBuffer createCookiesQuery = new StringBuffer();
			createCookiesQuery.append("CREATE TABLE IF NOT EXISTS ");
			createCookiesQuery.append("cookies");
			createCookiesQuery.append(" (");
			createCookiesQuery.append("name TEXT, ");
			createCookiesQuery.append("value TEXT, ");
			createCookiesQuery.append("domain TEXT, ");
			createCookiesQuery.append("path TEXT, ");
			createCookiesQuery.append("expires INTEGER, ");
			createCookiesQuery.append("secure BOOLEAN");
			createCookiesQuery.append(")");

			db.execSQL(createCookiesQuery.toString());

			// A single BLOB column and nothing else. Rows can only be told apart by rowid, so a
			// reader gets whichever row the query returns first unless it orders by rowid.
			StringBuffer createClientAuthCertificateQuery = new StringBuffer();
			createClientAuthCertificateQuery.append("CREATE TABLE IF NOT EXISTS ");
			createClientAuthCertificateQuery.append("client_auth_certificate");
			createClientAuthCertificateQuery.append(" (");
			createClientAuthCertificateQuery.append("data BLOB");
			createClientAuthCertificateQuery.append(")");

			db.execSQL(createClientAuthCertificateQuery.toString());

			// Queued requests, one row per offlineId by convention. Both this page and its parent
			// are recorded as a name, an id text and integer keys, alongside timestamp and type.
			// The two tables below carry the same offlineId text column.
			StringBuffer createOfflineQueueCommunicationQuery = new StringBuffer();
			createOfflineQueueCommunicationQuery.append("CREATE TABLE IF NOT EXISTS ");
			createOfflineQueueCommunicationQuery.append("offline_queue_communication");
			createOfflineQueueCommunicationQuery.append(" (");
			createOfflineQueueCommunicationQuery.append("offlineId TEXT, ");
			createOfflineQueueCommunicationQuery.append("backendId TEXT, ");
			createOfflineQueueCommunicationQuery.append("pageName TEXT, ");
			createOfflineQueueCommunicationQuery.append("pageKey INTEGER, ");
			createOfflineQueueCommunicationQuery.append("pageId TEXT, ");
			createOfflineQueueCommunicationQuery.append("pageIdKey INTEGER, ");
			createOfflineQueueCommunicationQuery.append("inputsKey INTEGER, ");
			createOfflineQueueCommunicationQuery.append("messageId TEXT, ");
			createOfflineQueueCommunicationQuery.append("parentPageName TEXT, ");
			createOfflineQueueCommunicationQuery.append("parentPageId TEXT, ");
			createOfflineQueueCommunicationQuery.append("parentPageKey INTEGER, ");
			createOfflineQueueCommunicationQuery.append("parentPageIdKey INTEGER, ");
			createOfflineQueueCommunicationQuery.append("parentInputsKey INTEGER, ");
			createOfflineQueueCommunicationQuery.append("timestamp INTEGER, ");
			createOfflineQueueCommunicationQuery.append("type INTEGER, ");
			createOfflineQueueCommunicationQuery.append("description TEXT, ");
			createOfflineQueueCommunicationQuery.append("userItemTitle TEXT, ");
			createOfflineQueueCommunicationQuery.append("errorMessage TEXT, ");
			createOfflineQueueCommunicationQuery.append("flushCacheAfterSuccess BOOLEAN, ");
			createOfflineQueueCommunicationQuery.append("successfullyExecuted BOOLEAN");
			createOfflineQueueCommunicationQuery.append(")");

			db.execSQL(createOfflineQueueCommunicationQuery.toString());

			// Input values held with a queued request and matched by offlineId. These are the same
			// fields as data_services_user_input_value without the page triple.
			StringBuffer createOfflineQueueCommunicationUserInputValueQuery = new StringBuffer();
			createOfflineQueueCommunicationUserInputValueQuery.append("CREATE TABLE IF NOT EXISTS ");
			createOfflineQueueCommunicationUserInputValueQuery
					.append("offline_queue_communication_user_input_values");
			createOfflineQueueCommunicationUserInputValueQuery.append(" (");
			createOfflineQueueCommunicationUserInputValueQuery.append("offlineId TEXT, ");
			createOfflineQueueCommunicationUserInputValueQuery.append("type TEXT, ");
			createOfflineQueueCommunicationUserInputValueQuery.append("boxname TEXT, ");
			createOfflineQueueCommunicationUserInputValueQuery.append("name TEXT, ");
			createOfflineQueueCommunicationUserInputValueQuery.append("value TEXT, ");
			createOfflineQueueCommunicationUserInputValueQuery.append("dateFormat TEXT");
			createOfflineQueueCommunicationUserInputValueQuery.append(")");

			db.execSQL(createOfflineQueueCommunicationUserInputValueQuery.toString());

			// Page names attached to a queued request through offlineId, one row per page.
			StringBuffer createOfflineQueueCommunicationReloadPagesQuery = new StringBuffer();
			createOfflineQueueCommunicationReloadPagesQuery.append("CREATE TABLE IF NOT EXISTS ");
			createOfflineQueueCommunicationReloadPagesQuery
					.append("offline_queue_communication_reload_pages");
			createOfflineQueueCommunicationReloadPagesQuery.append(" (");
			createOfflineQueueCommunicationReloadPagesQuery.append("offlineId TEXT, ");
			createOfflineQueueCommunicationReloadPagesQuery.append("pageName TEXT");
			createOfflineQueueCommunicationReloadPagesQuery.append(")");

			db.execSQL(createOfflineQueueCommunicationReloadPagesQuery.toString());

		} catch (Exception e) {
			// The exception is only logged here and not rethrown, which is what lets the platform
			// finish the create and record the version.
			Logger.e("DatabaseOpenHelper", "create tables failed!", e);
		}
		// Elapsed milliseconds since start. The line sits after the catch, so it is logged on
		// failure as well as on success.
		Logger.v("DatabaseOpenHelper", "onCreate() finished (" + (System.currentTimeMillis() - start) + ")");
	}

	/**
	 * SQLiteOpenHelper subclass holding the schema migration. Android calls onUpgrade when the stored
	 * database version is below the one the helper was built with, passing the stored version as
	 * oldVersion. When onUpgrade returns normally, the new version is recorded.
	 */
	// Migrates the database schema step by step from older versions; very old
	// versions are dropped completely and recreated.
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Stored schemas below 27 are not migrated column by column. The listed tables are
		// dropped, then onCreate builds the current schema, and the else branch is skipped
		// entirely. Skipping it is required, because its ALTER TABLE ADD COLUMN statements would
		// fail on columns onCreate has already created. Example: oldVersion 26 runs only this
		// branch, and oldVersion 27 runs only the else branch.
		if (oldVersion < 27) {
			db.execSQL("DROP TABLE IF EXISTS data_services_config");
			db.execSQL("DROP TABLE IF EXISTS data_services_profile_line");
			db.execSQL("DROP TABLE IF EXISTS data_services_config_image");
			db.execSQL("DROP TABLE IF EXISTS data_services_persitable_input_box");
			db.execSQL("DROP TABLE IF EXISTS data_services_persitable_inputs");
			db.execSQL("DROP TABLE IF EXISTS data_services_button_input");
			db.execSQL("DROP TABLE IF EXISTS data_services_checkbox_input");
			db.execSQL("DROP TABLE IF EXISTS data_services_choice_input");
			db.execSQL("DROP TABLE IF EXISTS data_services_choice_option");
			db.execSQL("DROP TABLE IF EXISTS data_services_date_input");
			db.execSQL("DROP TABLE IF EXISTS data_services_text_input");
			db.execSQL("DROP TABLE IF EXISTS data_services_link_url_get_parameter");
			db.execSQL("DROP TABLE IF EXISTS data_services_formula");
			db.execSQL("DROP TABLE IF EXISTS data_services_condition");
			db.execSQL("DROP TABLE IF EXISTS data_services_tab");
			db.execSQL("DROP TABLE IF EXISTS data_services_backend");
			db.execSQL("DROP TABLE IF EXISTS data_services_page");
			db.execSQL("DROP TABLE IF EXISTS data_services_image");
			db.execSQL("DROP TABLE IF EXISTS data_services_file_data");
			db.execSQL("DROP TABLE IF EXISTS data_services_box");
			db.execSQL("DROP TABLE IF EXISTS data_services_line");
			db.execSQL("DROP TABLE IF EXISTS data_services_input_value");
			db.execSQL("DROP TABLE IF EXISTS data_services_input_value_attributes");
			db.execSQL("DROP TABLE IF EXISTS data_services_input_value_multi_attributes");
			db.execSQL("DROP TABLE IF EXISTS data_services_input_value_conditions");
			db.execSQL("DROP TABLE IF EXISTS data_services_button_input_value");
			db.execSQL("DROP TABLE IF EXISTS data_services_checkbox_input_value");
			db.execSQL("DROP TABLE IF EXISTS data_services_choice_input_value");
			db.execSQL("DROP TABLE IF EXISTS data_services_choice_option_value");
			db.execSQL("DROP TABLE IF EXISTS data_services_date_input_value");
			db.execSQL("DROP TABLE IF EXISTS data_services_text_input_value");
			db.execSQL("DROP TABLE IF EXISTS data_services_link_url_get_parameter_input_value");
			db.execSQL("DROP TABLE IF EXISTS data_services_formula_input_value");
			db.execSQL("DROP TABLE IF EXISTS data_services_condition_input_value");
			db.execSQL("DROP TABLE IF EXISTS data_services_action");
			db.execSQL("DROP TABLE IF EXISTS data_services_contact");
			db.execSQL("DROP TABLE IF EXISTS data_services_lasthit_line");
			db.execSQL("DROP TABLE IF EXISTS data_services_lasthit_action");
			db.execSQL("DROP TABLE IF EXISTS data_services_lasthit_contact");
			db.execSQL("DROP TABLE IF EXISTS translations");
			db.execSQL("DROP TABLE IF EXISTS options");
			db.execSQL("DROP TABLE IF EXISTS image_cache");
			db.execSQL("DROP TABLE IF EXISTS sap_theme");
			db.execSQL("DROP TABLE IF EXISTS sap_style");
			db.execSQL("DROP TABLE IF EXISTS sap_color");
			db.execSQL("DROP TABLE IF EXISTS data_services_lasthit_image");
			db.execSQL("DROP TABLE IF EXISTS data_services_backend_credentials");
			db.execSQL("DROP TABLE IF EXISTS maintenance_window");
			db.execSQL("DROP TABLE IF EXISTS sso_configurations");
			db.execSQL("DROP TABLE IF EXISTS sso_configurations_additional_post_params");
			db.execSQL("DROP TABLE IF EXISTS cookies");
			// onCreate uses IF NOT EXISTS, so any table missing from the drop list above, such as
			// license or client_auth_certificate, keeps its existing rows and columns. Only the
			// dropped tables come back empty in the current layout. Because onCreate catches its
			// own exceptions, a failure during this rebuild is logged, and onUpgrade still returns
			// normally.
			this.onCreate(db);
		} else {
			// From here, each block whose threshold exceeds oldVersion runs, in source order, and
			// later blocks rely on tables and columns the earlier ones leave behind. Example:
			// oldVersion 222 skips every block up to 222 and runs 223, 250, 251, 252 and 253. A
			// new schema step goes at the end, with a threshold equal to the new DATABASE_VERSION.
			if (oldVersion < 29) {
				// sso_configurations and its post-parameter table are dropped rather than altered,
				// so their rows are lost. The recreated sso_configurations stops at userAgent.
				// Steps 44 and 46 then append the storage method and credential type columns that
				// onCreate lists after it.
				db.execSQL("DROP TABLE IF EXISTS sso_configurations");
				StringBuffer createSSOConfigurations = new StringBuffer();
				createSSOConfigurations.append("CREATE TABLE IF NOT EXISTS ");
				createSSOConfigurations.append("sso_configurations");
				createSSOConfigurations.append(" (");
				createSSOConfigurations.append("name TEXT, ");
				createSSOConfigurations.append("loginURL TEXT, ");
				createSSOConfigurations.append("postParamUser TEXT,");
				createSSOConfigurations.append("postParamPassword TEXT,");
				createSSOConfigurations.append("cookieName TEXT,");
				createSSOConfigurations.append("userAgent TEXT");
				createSSOConfigurations.append(")");
				db.execSQL(createSSOConfigurations.toString());
				
				// The post-parameter table is rebuilt with the same three columns onCreate uses,
				// and no later step alters it.
				db.execSQL("DROP TABLE IF EXISTS sso_configurations_additional_post_params");
				StringBuffer createSSOConfigurationsAdditionalPostParams = new StringBuffer();
				createSSOConfigurationsAdditionalPostParams.append("CREATE TABLE IF NOT EXISTS ");
				createSSOConfigurationsAdditionalPostParams.append("sso_configurations_additional_post_params");
				createSSOConfigurationsAdditionalPostParams.append(" (");
				createSSOConfigurationsAdditionalPostParams.append("name TEXT, ");
				createSSOConfigurationsAdditionalPostParams.append("theKey TEXT, ");
				createSSOConfigurationsAdditionalPostParams.append("theValue TEXT");
				createSSOConfigurationsAdditionalPostParams.append(")");
				db.execSQL(createSSOConfigurationsAdditionalPostParams.toString());
			}
			// Appends demoUsername to backends and, on the config-side text and button tables, the
			// label and confirmation columns. The page-side value tables get the matching columns
			// at step 33, so both sides line up again once that step has run.
			if (oldVersion < 32) {
				db.execSQL("ALTER TABLE data_services_backend ADD COLUMN demoUsername TEXT");

				db.execSQL("ALTER TABLE data_services_text_input ADD COLUMN alwaysShowLabel BOOLEAN");
				db.execSQL("ALTER TABLE data_services_button_input ADD COLUMN confirmationText TEXT");
				db.execSQL("ALTER TABLE data_services_button_input ADD COLUMN confirmationTitle TEXT");
			}
			// Brings the value tables level with step 32. It then adds the five assignedF4 columns
			// to the text, date, choice, checkbox and button tables, both config-side and
			// value-side. The photo, location and summary tables are created by later steps with
			// these columns already present.
			if (oldVersion < 33) {
				db.execSQL("ALTER TABLE data_services_text_input_value ADD COLUMN alwaysShowLabel BOOLEAN");
				db.execSQL("ALTER TABLE data_services_button_input_value ADD COLUMN confirmationText TEXT");
				db.execSQL("ALTER TABLE data_services_button_input_value ADD COLUMN confirmationTitle TEXT");
				db.execSQL("ALTER TABLE data_services_button_input ADD COLUMN inAppLinkSendDeviceId BOOLEAN");
				db.execSQL("ALTER TABLE data_services_button_input_value ADD COLUMN inAppLinkSendDeviceId BOOLEAN");
				db.execSQL("ALTER TABLE data_services_text_input ADD COLUMN assignedF4PageName TEXT");
				db.execSQL("ALTER TABLE data_services_text_input ADD COLUMN assignedF4PageId TEXT");
				db.execSQL("ALTER TABLE data_services_text_input ADD COLUMN assignedF4GeneratePageId BOOLEAN");
				db.execSQL("ALTER TABLE data_services_text_input ADD COLUMN assignedF4SendInputs BOOLEAN");
				db.execSQL("ALTER TABLE data_services_text_input ADD COLUMN assignedF4IconURL TEXT");
				db.execSQL("ALTER TABLE data_services_date_input ADD COLUMN assignedF4PageName TEXT");
				db.execSQL("ALTER TABLE data_services_date_input ADD COLUMN assignedF4PageId TEXT");
				db.execSQL("ALTER TABLE data_services_date_input ADD COLUMN assignedF4GeneratePageId BOOLEAN");
				db.execSQL("ALTER TABLE data_services_date_input ADD COLUMN assignedF4SendInputs BOOLEAN");
				db.execSQL("ALTER TABLE data_services_date_input ADD COLUMN assignedF4IconURL TEXT");
				db.execSQL("ALTER TABLE data_services_choice_input ADD COLUMN assignedF4PageName TEXT");
				db.execSQL("ALTER TABLE data_services_choice_input ADD COLUMN assignedF4PageId TEXT");
				db.execSQL("ALTER TABLE data_services_choice_input ADD COLUMN assignedF4GeneratePageId BOOLEAN");
				db.execSQL("ALTER TABLE data_services_choice_input ADD COLUMN assignedF4SendInputs BOOLEAN");
				db.execSQL("ALTER TABLE data_services_choice_input ADD COLUMN assignedF4IconURL TEXT");
				db.execSQL("ALTER TABLE data_services_checkbox_input ADD COLUMN assignedF4PageName TEXT");
				db.execSQL("ALTER TABLE data_services_checkbox_input ADD COLUMN assignedF4PageId TEXT");
				db.execSQL("ALTER TABLE data_services_checkbox_input ADD COLUMN assignedF4GeneratePageId BOOLEAN");
				db.execSQL("ALTER TABLE data_services_checkbox_input ADD COLUMN assignedF4SendInputs BOOLEAN");
				db.execSQL("ALTER TABLE data_services_checkbox_input ADD COLUMN assignedF4IconURL TEXT");
				db.execSQL("ALTER TABLE data_services_button_input ADD COLUMN assignedF4PageName TEXT");
				db.execSQL("ALTER TABLE data_services_button_input ADD COLUMN assignedF4PageId TEXT");
				db.execSQL("ALTER TABLE data_services_button_input ADD COLUMN assignedF4GeneratePageId BOOLEAN");
				db.execSQL("ALTER TABLE data_services_button_input ADD COLUMN assignedF4SendInputs BOOLEAN");
				db.execSQL("ALTER TABLE data_services_button_input ADD COLUMN assignedF4IconURL TEXT");
				db.execSQL("ALTER TABLE data_services_text_input_value ADD COLUMN assignedF4PageName TEXT");
				db.execSQL("ALTER TABLE data_services_text_input_value ADD COLUMN assignedF4PageId TEXT");
				db.execSQL("ALTER TABLE data_services_text_input_value ADD COLUMN assignedF4GeneratePageId BOOLEAN");
				db.execSQL("ALTER TABLE data_services_text_input_value ADD COLUMN assignedF4SendInputs BOOLEAN");
				db.execSQL("ALTER TABLE data_services_text_input_value ADD COLUMN assignedF4IconURL TEXT");
				db.execSQL("ALTER TABLE data_services_date_input_value ADD COLUMN assignedF4PageName TEXT");
				db.execSQL("ALTER TABLE data_services_date_input_value ADD COLUMN assignedF4PageId TEXT");
				db.execSQL("ALTER TABLE data_services_date_input_value ADD COLUMN assignedF4GeneratePageId BOOLEAN");
				db.execSQL("ALTER TABLE data_services_date_input_value ADD COLUMN assignedF4SendInputs BOOLEAN");
				db.execSQL("ALTER TABLE data_services_date_input_value ADD COLUMN assignedF4IconURL TEXT");
				db.execSQL("ALTER TABLE data_services_choice_input_value ADD COLUMN assignedF4PageName TEXT");
				db.execSQL("ALTER TABLE data_services_choice_input_value ADD COLUMN assignedF4PageId TEXT");
				db.execSQL("ALTER TABLE data_services_choice_input_value ADD COLUMN assignedF4GeneratePageId BOOLEAN");
				db.execSQL("ALTER TABLE data_services_choice_input_value ADD COLUMN assignedF4SendInputs BOOLEAN");
				db.execSQL("ALTER TABLE data_services_choice_input_value ADD COLUMN assignedF4IconURL TEXT");
				db.execSQL("ALTER TABLE data_services_checkbox_input_value ADD COLUMN assignedF4PageName TEXT");
				db.execSQL("ALTER TABLE data_services_checkbox_input_value ADD COLUMN assignedF4PageId TEXT");
				db.execSQL("ALTER TABLE data_services_checkbox_input_value ADD COLUMN assignedF4GeneratePageId BOOLEAN");
				db.execSQL("ALTER TABLE data_services_checkbox_input_value ADD COLUMN assignedF4SendInputs BOOLEAN");
				db.execSQL("ALTER TABLE data_services_checkbox_input_value ADD COLUMN assignedF4IconURL TEXT");
				db.execSQL("ALTER TABLE data_services_button_input_value ADD COLUMN assignedF4PageName TEXT");
				db.execSQL("ALTER TABLE data_services_button_input_value ADD COLUMN assignedF4PageId TEXT");
				db.execSQL("ALTER TABLE data_services_button_input_value ADD COLUMN assignedF4GeneratePageId BOOLEAN");
				db.execSQL("ALTER TABLE data_services_button_input_value ADD COLUMN assignedF4SendInputs BOOLEAN");
				db.execSQL("ALTER TABLE data_services_button_input_value ADD COLUMN assignedF4IconURL TEXT");
			}
			// Adds the token and credential storage columns to sso_configurations and the number
			// formatting columns to both text input tables, in the order onCreate lists them.
			if (oldVersion < 44) {
				db.execSQL("ALTER TABLE sso_configurations ADD COLUMN tokenStorageMethod TEXT");
				db.execSQL("ALTER TABLE sso_configurations ADD COLUMN credentialsStorageMethod TEXT");

				db.execSQL("ALTER TABLE data_services_text_input ADD COLUMN type TEXT");
				db.execSQL("ALTER TABLE data_services_text_input ADD COLUMN numberDecimalPlaces INTEGER");
				db.execSQL("ALTER TABLE data_services_text_input ADD COLUMN numberMaxPlaces INTEGER");
				db.execSQL("ALTER TABLE data_services_text_input ADD COLUMN numberSigned BOOLEAN");

				db.execSQL("ALTER TABLE data_services_text_input_value ADD COLUMN type TEXT");
				db.execSQL("ALTER TABLE data_services_text_input_value ADD COLUMN numberDecimalPlaces INTEGER");
				db.execSQL("ALTER TABLE data_services_text_input_value ADD COLUMN numberMaxPlaces INTEGER");
				db.execSQL("ALTER TABLE data_services_text_input_value ADD COLUMN numberSigned BOOLEAN");
			}
			// Rebuilds data_services_choice_option by renaming the old table, creating one with
			// the current five columns, copying the rows and dropping the renamed source. The
			// rename has to come first, because CREATE TABLE IF NOT EXISTS would otherwise find
			// the old table and do nothing.
			if (oldVersion < 45) {
				db.execSQL("ALTER TABLE data_services_choice_option RENAME TO data_services_choice_option_temp");
				StringBuffer createChoiceOptionQuery = new StringBuffer();
				createChoiceOptionQuery.append("CREATE TABLE IF NOT EXISTS ");
				createChoiceOptionQuery.append("data_services_choice_option");
				createChoiceOptionQuery.append(" (");
				createChoiceOptionQuery.append("choiceInputId INTEGER, ");
				createChoiceOptionQuery.append("configId INTEGER, ");
				createChoiceOptionQuery.append("theKey TEXT, ");
				createChoiceOptionQuery.append("theValue TEXT, ");
				createChoiceOptionQuery.append("defaultValue BOOLEAN");
				createChoiceOptionQuery.append(")");
				db.execSQL(createChoiceOptionQuery.toString());
				// SELECT * copies by position, not by name. It works only when the old table has
				// exactly five columns in the order choiceInputId, configId, theKey, theValue,
				// defaultValue. A different column count makes the INSERT throw, and the uncaught
				// exception rolls back the whole upgrade.
				db.execSQL("INSERT INTO data_services_choice_option SELECT * FROM data_services_choice_option_temp");
				db.execSQL("DROP TABLE data_services_choice_option_temp");
			}
			// Appends credentialType, the last column onCreate gives sso_configurations.
			if (oldVersion < 46) {
				db.execSQL("ALTER TABLE sso_configurations ADD COLUMN credentialType TEXT");
			}
			// Creates the photo input tables as they stand at this step, ending at
			// assignedF4IconURL with 27 columns on the config side. Steps 80 and 250 later append
			// validationErrorText and the margins. Creating them here with those columns would
			// make those ALTER TABLE statements fail with a duplicate column.
			if (oldVersion < 47) {
				StringBuffer createPhotoInputQuery = new StringBuffer();
				createPhotoInputQuery.append("CREATE TABLE IF NOT EXISTS ");
				createPhotoInputQuery.append("data_services_photo_input");
				createPhotoInputQuery.append(" (");
				createPhotoInputQuery.append("id INTEGER PRIMARY KEY, ");
				createPhotoInputQuery.append("configId INTEGER, ");
				createPhotoInputQuery.append("persistableInputsId INTEGER, ");
				createPhotoInputQuery.append("boxname TEXT, ");
				createPhotoInputQuery.append("name TEXT, ");
				createPhotoInputQuery.append("label TEXT, ");
				createPhotoInputQuery.append("sortorder INTEGER, ");
				createPhotoInputQuery.append("inputDisplay TEXT, ");
				createPhotoInputQuery.append("style TEXT, ");
				createPhotoInputQuery.append("maxLength INTEGER, ");
				createPhotoInputQuery.append("size INTEGER, ");
				createPhotoInputQuery.append("reloadOnChange BOOLEAN, ");
				createPhotoInputQuery.append("visible BOOLEAN, ");
				createPhotoInputQuery.append("newLine BOOLEAN, ");
				createPhotoInputQuery.append("readOnly BOOLEAN, ");
				createPhotoInputQuery.append("numericOnly BOOLEAN, ");
				createPhotoInputQuery.append("mandatory BOOLEAN, ");
				createPhotoInputQuery.append("passwordChar BOOLEAN, ");
				createPhotoInputQuery.append("photoMaxSize INTEGER, ");
				createPhotoInputQuery.append("photoEnableCamera BOOLEAN, ");
				createPhotoInputQuery.append("photoEnableAlbum BOOLEAN, ");
				createPhotoInputQuery.append("photoFormat TEXT, ");
				createPhotoInputQuery.append("assignedF4PageName TEXT, ");
				createPhotoInputQuery.append("assignedF4PageId TEXT, ");
				createPhotoInputQuery.append("assignedF4GeneratePageId BOOLEAN, ");
				createPhotoInputQuery.append("assignedF4SendInputs BOOLEAN, ");
				createPhotoInputQuery.append("assignedF4IconURL TEXT");
				createPhotoInputQuery.append(")");
				db.execSQL(createPhotoInputQuery.toString());

				// The value table is created the same way, with the page triple and inputValueId
				// in place of configId and persistableInputsId. Its index comes at step 72.
				StringBuffer createPhotoInputValueQuery = new StringBuffer();
				createPhotoInputValueQuery.append("CREATE TABLE IF NOT EXISTS ");
				createPhotoInputValueQuery.append("data_services_photo_input_value");
				createPhotoInputValueQuery.append(" (");
				createPhotoInputValueQuery.append("id INTEGER PRIMARY KEY, ");
				createPhotoInputValueQuery.append("pageKey INTEGER, ");
				createPhotoInputValueQuery.append("pageIdKey INTEGER, ");
				createPhotoInputValueQuery.append("inputsKey INTEGER, ");
				createPhotoInputValueQuery.append("inputValueId INTEGER, ");
				createPhotoInputValueQuery.append("boxname TEXT, ");
				createPhotoInputValueQuery.append("name TEXT, ");
				createPhotoInputValueQuery.append("label TEXT, ");
				createPhotoInputValueQuery.append("sortorder INTEGER, ");
				createPhotoInputValueQuery.append("inputDisplay TEXT, ");
				createPhotoInputValueQuery.append("style TEXT, ");
				createPhotoInputValueQuery.append("maxLength INTEGER, ");
				createPhotoInputValueQuery.append("size INTEGER, ");
				createPhotoInputValueQuery.append("reloadOnChange BOOLEAN, ");
				createPhotoInputValueQuery.append("visible BOOLEAN, ");
				createPhotoInputValueQuery.append("newLine BOOLEAN, ");
				createPhotoInputValueQuery.append("readOnly BOOLEAN, ");
				createPhotoInputValueQuery.append("numericOnly BOOLEAN, ");
				createPhotoInputValueQuery.append("mandatory BOOLEAN, ");
				createPhotoInputValueQuery.append("passwordChar BOOLEAN, ");
				createPhotoInputValueQuery.append("photoMaxSize INTEGER, ");
				createPhotoInputValueQuery.append("photoEnableCamera BOOLEAN, ");
				createPhotoInputValueQuery.append("photoEnableAlbum BOOLEAN, ");
				createPhotoInputValueQuery.append("photoFormat TEXT, ");
				createPhotoInputValueQuery.append("assignedF4PageName TEXT, ");
				createPhotoInputValueQuery.append("assignedF4PageId TEXT, ");
				createPhotoInputValueQuery.append("assignedF4GeneratePageId BOOLEAN, ");
				createPhotoInputValueQuery.append("assignedF4SendInputs BOOLEAN, ");
				createPhotoInputValueQuery.append("assignedF4IconURL TEXT");
				createPhotoInputValueQuery.append(")");
				db.execSQL(createPhotoInputValueQuery.toString());


				// Adds iconSet to the theme and image tables. Existing rows get NULL there, as
				// with every ADD COLUMN in this method that declares no default.
				db.execSQL("ALTER TABLE sap_theme ADD COLUMN iconSet TEXT");
				db.execSQL("ALTER TABLE data_services_config_image ADD COLUMN iconSet TEXT");
				db.execSQL("ALTER TABLE data_services_image ADD COLUMN iconSet TEXT");
				db.execSQL("ALTER TABLE data_services_lasthit_image ADD COLUMN iconSet TEXT");

				// Splits the old tab table in three. data_services_tab keeps configId, pageName,
				// label and tooltip, while the icon and mouse-over URLs move into their own tables
				// with an iconSet column. The old table is renamed first, so both icon copies can
				// still read iconUrl and mouseOverIconUrl from it.
				db.execSQL("ALTER TABLE data_services_tab RENAME TO data_services_tab_temp");
				StringBuffer createTabQuery = new StringBuffer();
				createTabQuery.append("CREATE TABLE IF NOT EXISTS ");
				createTabQuery.append("data_services_tab");
				createTabQuery.append(" (");
				createTabQuery.append("configId INTEGER, ");
				createTabQuery.append("pageName TEXT, ");
				createTabQuery.append("label TEXT, ");
				createTabQuery.append("tooltip TEXT");
				createTabQuery.append(")");
				db.execSQL(createTabQuery.toString());
				// The SELECT names the four kept columns, so any other columns of the old table
				// are left behind. The four values fill the new table by position.
				db.execSQL("INSERT INTO data_services_tab SELECT configId, pageName, label, tooltip FROM data_services_tab_temp");

				StringBuffer createTabIconUrlQuery = new StringBuffer();
				createTabIconUrlQuery.append("CREATE TABLE IF NOT EXISTS ");
				createTabIconUrlQuery.append("data_services_tab_icon_url");
				createTabIconUrlQuery.append(" (");
				createTabIconUrlQuery.append("configId INTEGER, ");
				createTabIconUrlQuery.append("pageName TEXT, ");
				createTabIconUrlQuery.append("iconUrl TEXT, ");
				createTabIconUrlQuery.append("iconSet TEXT");
				createTabIconUrlQuery.append(")");
				db.execSQL(createTabIconUrlQuery.toString());
				// Every old tab row yields one icon row with iconSet ''. Example: an old row with
				// configId 3, pageName 'home', iconUrl 'a.png' and mouseOverIconUrl 'b.png' gives
				// the icon row (3, 'home', 'a.png', ''). Rows whose iconUrl is NULL are copied as
				// well.
				db.execSQL("INSERT INTO data_services_tab_icon_url SELECT configId, pageName, iconUrl, '' FROM data_services_tab_temp");

				StringBuffer createTabMouseOverIconUrlQuery = new StringBuffer();
				createTabMouseOverIconUrlQuery.append("CREATE TABLE IF NOT EXISTS ");
				createTabMouseOverIconUrlQuery.append("data_services_tab_mouse_over_icon_url");
				createTabMouseOverIconUrlQuery.append(" (");
				createTabMouseOverIconUrlQuery.append("configId INTEGER, ");
				createTabMouseOverIconUrlQuery.append("pageName TEXT, ");
				createTabMouseOverIconUrlQuery.append("mouseOverIconUrl TEXT, ");
				createTabMouseOverIconUrlQuery.append("iconSet TEXT");
				createTabMouseOverIconUrlQuery.append(")");
				db.execSQL(createTabMouseOverIconUrlQuery.toString());
				// The same row then gives the mouse-over row (3, 'home', 'b.png', ''), so all
				// three new tables get one row per old tab.
				db.execSQL("INSERT INTO data_services_tab_mouse_over_icon_url SELECT configId, pageName, mouseOverIconUrl, '' FROM data_services_tab_temp");

				// The renamed source is dropped only after all three copies have read from it.
				db.execSQL("DROP TABLE data_services_tab_temp");

				// Rebuilds data_services_checkbox_input without its iconURL column by renaming,
				// recreating and copying. The icon URL moves to
				// data_services_checkbox_input_icon_url, created just below.
				db.execSQL("ALTER TABLE data_services_checkbox_input RENAME TO data_services_checkbox_input_temp");
				StringBuffer createCheckboxInputQuery = new StringBuffer();
				createCheckboxInputQuery.append("CREATE TABLE IF NOT EXISTS ");
				createCheckboxInputQuery.append("data_services_checkbox_input");
				createCheckboxInputQuery.append(" (");
				createCheckboxInputQuery.append("id INTEGER PRIMARY KEY, ");
				createCheckboxInputQuery.append("configId INTEGER, ");
				createCheckboxInputQuery.append("persistableInputsId INTEGER, ");
				createCheckboxInputQuery.append("boxname TEXT, ");
				createCheckboxInputQuery.append("name TEXT, ");
				createCheckboxInputQuery.append("label TEXT, ");
				createCheckboxInputQuery.append("sortorder INTEGER, ");
				createCheckboxInputQuery.append("inputDisplay TEXT, ");
				createCheckboxInputQuery.append("style TEXT, ");
				createCheckboxInputQuery.append("maxLength INTEGER, ");
				createCheckboxInputQuery.append("size INTEGER, ");
				createCheckboxInputQuery.append("reloadOnChange BOOLEAN, ");
				createCheckboxInputQuery.append("visible BOOLEAN, ");
				createCheckboxInputQuery.append("newLine BOOLEAN, ");
				createCheckboxInputQuery.append("readOnly BOOLEAN, ");
				createCheckboxInputQuery.append("numericOnly BOOLEAN, ");
				createCheckboxInputQuery.append("mandatory BOOLEAN, ");
				createCheckboxInputQuery.append("passwordChar BOOLEAN, ");
				createCheckboxInputQuery.append("value TEXT, ");
				createCheckboxInputQuery.append("assignedF4PageName TEXT, ");
				createCheckboxInputQuery.append("assignedF4PageId TEXT, ");
				createCheckboxInputQuery.append("assignedF4GeneratePageId BOOLEAN, ");
				createCheckboxInputQuery.append("assignedF4SendInputs BOOLEAN, ");
				createCheckboxInputQuery.append("assignedF4IconURL TEXT");
				createCheckboxInputQuery.append(")");
				db.execSQL(createCheckboxInputQuery.toString());
				// The explicit list names the 24 columns of the new table in order, so the old
				// iconURL column is left out. id is copied, so every checkbox keeps its id, and
				// values in other tables that hold those ids still match.
				db.execSQL("INSERT INTO data_services_checkbox_input SELECT id, configId, persistableInputsId, boxname, name, label, sortorder, "
						+ "inputDisplay, style, maxLength, size, reloadOnChange, visible, newLine, readOnly, numericOnly, mandatory, passwordChar, "
						+ "value, assignedF4PageName, assignedF4PageId, assignedF4GeneratePageId, assignedF4SendInputs, assignedF4IconURL FROM data_services_checkbox_input_temp");

				StringBuffer createCheckboxInputIconUrlQuery = new StringBuffer();
				createCheckboxInputIconUrlQuery.append("CREATE TABLE IF NOT EXISTS ");
				createCheckboxInputIconUrlQuery.append("data_services_checkbox_input_icon_url");
				createCheckboxInputIconUrlQuery.append(" (");
				createCheckboxInputIconUrlQuery.append("id INTEGER PRIMARY KEY, ");
				createCheckboxInputIconUrlQuery.append("configId INTEGER, ");
				createCheckboxInputIconUrlQuery.append("checkboxInputId INTEGER, ");
				createCheckboxInputIconUrlQuery.append("iconURL TEXT, ");
				createCheckboxInputIconUrlQuery.append("iconSet TEXT");
				createCheckboxInputIconUrlQuery.append(")");
				db.execSQL(createCheckboxInputIconUrlQuery.toString());
				// The column list omits id, so SQLite assigns new icon ids, and the old checkbox
				// id goes into checkboxInputId. Example: checkbox id 7 with iconURL 'x.png' yields
				// an icon row with a new id, checkboxInputId 7, iconURL 'x.png' and iconSet ''.
				// Every checkbox gets one icon row, even when its iconURL was NULL.
				db.execSQL("INSERT INTO data_services_checkbox_input_icon_url (configId, checkboxInputId, iconURL, iconSet) SELECT configId, id, iconURL, '' FROM data_services_checkbox_input_temp");

				// The source is dropped after both copies have read it, in the same order as for
				// the tab tables.
				db.execSQL("DROP TABLE data_services_checkbox_input_temp");

				// Same rename, recreate and copy for data_services_button_input. The rebuilt form
				// has 41 columns ending at assignedF4IconURL, and the steps from 50 onward append
				// the remaining button columns.
				db.execSQL("ALTER TABLE data_services_button_input RENAME TO data_services_button_input_temp");
				StringBuffer createButtonInputQuery = new StringBuffer();
				createButtonInputQuery.append("CREATE TABLE IF NOT EXISTS ");
				createButtonInputQuery.append("data_services_button_input");
				createButtonInputQuery.append(" (");
				createButtonInputQuery.append("id INTEGER PRIMARY KEY, ");
				createButtonInputQuery.append("configId INTEGER, ");
				createButtonInputQuery.append("persistableInputsId INTEGER, ");
				createButtonInputQuery.append("boxname TEXT, ");
				createButtonInputQuery.append("name TEXT, ");
				createButtonInputQuery.append("label TEXT, ");
				createButtonInputQuery.append("sortorder INTEGER, ");
				createButtonInputQuery.append("inputDisplay TEXT, ");
				createButtonInputQuery.append("style TEXT, ");
				createButtonInputQuery.append("maxLength INTEGER, ");
				createButtonInputQuery.append("size INTEGER, ");
				createButtonInputQuery.append("reloadOnChange BOOLEAN, ");
				createButtonInputQuery.append("visible BOOLEAN, ");
				createButtonInputQuery.append("newLine BOOLEAN, ");
				createButtonInputQuery.append("readOnly BOOLEAN, ");
				createButtonInputQuery.append("numericOnly BOOLEAN, ");
				createButtonInputQuery.append("mandatory BOOLEAN, ");
				createButtonInputQuery.append("passwordChar BOOLEAN, ");
				createButtonInputQuery.append("value TEXT, ");
				createButtonInputQuery.append("linkUrl TEXT, ");
				createButtonInputQuery.append("inAppLinkUrl TEXT, ");
				createButtonInputQuery.append("linkPageName TEXT, ");
				createButtonInputQuery.append("linkPageId TEXT, ");
				createButtonInputQuery.append("linkOnlineOnly BOOLEAN, ");
				createButtonInputQuery.append("flushCacheOfThisPage BOOLEAN, ");
				createButtonInputQuery.append("flushCacheOfParentPage BOOLEAN, ");
				createButtonInputQuery.append("enabendOnChangeData BOOLEAN, ");
				createButtonInputQuery.append("disableInDemoMode BOOLEAN, ");
				createButtonInputQuery.append("onEnterButtonClick BOOLEAN, ");
				createButtonInputQuery.append("enabled BOOLEAN, ");
				createButtonInputQuery.append("onBarcodeScan BOOLEAN, ");
				createButtonInputQuery.append("inAppLinkUrlUseAuth TEXT, ");
				createButtonInputQuery.append("inAppLinkReloadOnBack BOOLEAN, ");
				createButtonInputQuery.append("confirmationText TEXT, ");
				createButtonInputQuery.append("confirmationTitle TEXT, ");
				createButtonInputQuery.append("inAppLinkSendDeviceId BOOLEAN, ");
				createButtonInputQuery.append("assignedF4PageName TEXT, ");
				createButtonInputQuery.append("assignedF4PageId TEXT, ");
				createButtonInputQuery.append("assignedF4GeneratePageId BOOLEAN, ");
				createButtonInputQuery.append("assignedF4SendInputs BOOLEAN, ");
				createButtonInputQuery.append("assignedF4IconURL TEXT");
				createButtonInputQuery.append(")");
				db.execSQL(createButtonInputQuery.toString());
				// Copies all 41 columns by name in target order, keeping button ids; iconURL is
				// left behind here and moved by the next statement.
				db.execSQL("INSERT INTO data_services_button_input SELECT id, configId, persistableInputsId, boxname, name, label, sortorder, "
						+ "inputDisplay, style, maxLength, size, reloadOnChange, visible, newLine, readOnly, numericOnly, mandatory, passwordChar, "
						+ "value, linkUrl, inAppLinkUrl, linkPageName, linkPageId, linkOnlineOnly, flushCacheOfThisPage, flushCacheOfParentPage, "
						+ "enabendOnChangeData, disableInDemoMode, onEnterButtonClick, enabled, onBarcodeScan, inAppLinkUrlUseAuth, inAppLinkReloadOnBack, "
						+ "confirmationText, confirmationTitle, inAppLinkSendDeviceId, assignedF4PageName, assignedF4PageId, assignedF4GeneratePageId, assignedF4SendInputs, assignedF4IconURL "
						+ "FROM data_services_button_input_temp");

				StringBuffer createButtonInputIconUrlQuery = new StringBuffer();
				createButtonInputIconUrlQuery.append("CREATE TABLE IF NOT EXISTS ");
				createButtonInputIconUrlQuery.append("data_services_button_icon_url_input");
				createButtonInputIconUrlQuery.append(" (");
				createButtonInputIconUrlQuery.append("id INTEGER PRIMARY KEY, ");
				createButtonInputIconUrlQuery.append("configId INTEGER, ");
				createButtonInputIconUrlQuery.append("buttonInputId INTEGER, ");
				createButtonInputIconUrlQuery.append("iconURL TEXT, ");
				createButtonInputIconUrlQuery.append("iconSet TEXT");
				createButtonInputIconUrlQuery.append(")");
				db.execSQL(createButtonInputIconUrlQuery.toString());
				// Button icons move the same way as checkbox icons: fresh icon ids, the old button
				// id in buttonInputId, and iconSet '' on every row.
				db.execSQL("INSERT INTO data_services_button_icon_url_input (configId, buttonInputId, iconURL, iconSet) "
						+ "SELECT configId, id, iconURL, '' FROM data_services_button_input_temp");

				db.execSQL("DROP TABLE data_services_button_input_temp");

				// The page-side checkbox table is rebuilt the same way, ending at
				// assignedF4IconURL with 26 columns.
				db.execSQL("ALTER TABLE data_services_checkbox_input_value RENAME TO data_services_checkbox_input_value_temp");
				StringBuffer createCheckboxInputValueQuery = new StringBuffer();
				createCheckboxInputValueQuery.append("CREATE TABLE IF NOT EXISTS ");
				createCheckboxInputValueQuery.append("data_services_checkbox_input_value");
				createCheckboxInputValueQuery.append(" (");
				createCheckboxInputValueQuery.append("id INTEGER PRIMARY KEY, ");
				createCheckboxInputValueQuery.append("pageKey INTEGER, ");
				createCheckboxInputValueQuery.append("pageIdKey INTEGER, ");
				createCheckboxInputValueQuery.append("inputsKey INTEGER, ");
				createCheckboxInputValueQuery.append("inputValueId INTEGER, ");
				createCheckboxInputValueQuery.append("boxname TEXT, ");
				createCheckboxInputValueQuery.append("name TEXT, ");
				createCheckboxInputValueQuery.append("label TEXT, ");
				createCheckboxInputValueQuery.append("sortorder INTEGER, ");
				createCheckboxInputValueQuery.append("inputDisplay TEXT, ");
				createCheckboxInputValueQuery.append("style TEXT, ");
				createCheckboxInputValueQuery.append("maxLength INTEGER, ");
				createCheckboxInputValueQuery.append("size INTEGER, ");
				createCheckboxInputValueQuery.append("reloadOnChange BOOLEAN, ");
				createCheckboxInputValueQuery.append("visible BOOLEAN, ");
				createCheckboxInputValueQuery.append("newLine BOOLEAN, ");
				createCheckboxInputValueQuery.append("readOnly BOOLEAN, ");
				createCheckboxInputValueQuery.append("numericOnly BOOLEAN, ");
				createCheckboxInputValueQuery.append("mandatory BOOLEAN, ");
				createCheckboxInputValueQuery.append("passwordChar BOOLEAN, ");
				createCheckboxInputValueQuery.append("value TEXT, ");
				createCheckboxInputValueQuery.append("assignedF4PageName TEXT, ");
				createCheckboxInputValueQuery.append("assignedF4PageId TEXT, ");
				createCheckboxInputValueQuery.append("assignedF4GeneratePageId BOOLEAN, ");
				createCheckboxInputValueQuery.append("assignedF4SendInputs BOOLEAN, ");
				createCheckboxInputValueQuery.append("assignedF4IconURL TEXT");
				createCheckboxInputValueQuery.append(")");
				db.execSQL(createCheckboxInputValueQuery.toString());
				// Copies the 26 columns by name in target order, keeping each value row's id.
				db.execSQL("INSERT INTO data_services_checkbox_input_value SELECT id, pageKey, pageIdKey, inputsKey, inputValueId, boxname, "
						+ "name, label, sortorder, inputDisplay, style, maxLength, size, reloadOnChange, visible, newLine, readOnly, "
						+ "numericOnly, mandatory, passwordChar, value, assignedF4PageName, assignedF4PageId, assignedF4GeneratePageId, "
						+ "assignedF4SendInputs, assignedF4IconURL FROM data_services_checkbox_input_value_temp");

				StringBuffer createCheckboxInputValueIconUrlQuery = new StringBuffer();
				createCheckboxInputValueIconUrlQuery.append("CREATE TABLE IF NOT EXISTS ");
				createCheckboxInputValueIconUrlQuery.append("data_services_checkbox_input_value_icon_url");
				createCheckboxInputValueIconUrlQuery.append(" (");
				createCheckboxInputValueIconUrlQuery.append("id INTEGER PRIMARY KEY, ");
				createCheckboxInputValueIconUrlQuery.append("pageKey INTEGER, ");
				createCheckboxInputValueIconUrlQuery.append("pageIdKey INTEGER, ");
				createCheckboxInputValueIconUrlQuery.append("inputsKey INTEGER, ");
				createCheckboxInputValueIconUrlQuery.append("inputValueId INTEGER, ");
				createCheckboxInputValueIconUrlQuery.append("iconURL TEXT, ");
				createCheckboxInputValueIconUrlQuery.append("iconSet TEXT");
				createCheckboxInputValueIconUrlQuery.append(")");
				db.execSQL(createCheckboxInputValueIconUrlQuery.toString());
				// Unlike the config-side move, this copy has no target column list and includes
				// id. Each icon row keeps the id of the value row it came from, and the seven
				// selected values fill the seven columns by position. Example: value row id 12
				// gives icon row id 12 with the same page triple and inputValueId.
				db.execSQL("INSERT INTO data_services_checkbox_input_value_icon_url SELECT id, pageKey, pageIdKey, inputsKey, inputValueId, iconURL, '' FROM data_services_checkbox_input_value_temp");

				db.execSQL("DROP TABLE data_services_checkbox_input_value_temp");

				// The page-side button table is rebuilt the same way, ending at assignedF4IconURL.
				db.execSQL("ALTER TABLE data_services_button_input_value RENAME TO data_services_button_input_value_temp");
				StringBuffer createButtonInputValueQuery = new StringBuffer();
				createButtonInputValueQuery.append("CREATE TABLE IF NOT EXISTS ");
				createButtonInputValueQuery.append("data_services_button_input_value");
				createButtonInputValueQuery.append(" (");
				createButtonInputValueQuery.append("id INTEGER PRIMARY KEY, ");
				createButtonInputValueQuery.append("pageKey INTEGER, ");
				createButtonInputValueQuery.append("pageIdKey INTEGER, ");
				createButtonInputValueQuery.append("inputsKey INTEGER, ");
				createButtonInputValueQuery.append("inputValueId INTEGER, ");
				createButtonInputValueQuery.append("boxname TEXT, ");
				createButtonInputValueQuery.append("name TEXT, ");
				createButtonInputValueQuery.append("label TEXT, ");
				createButtonInputValueQuery.append("sortorder INTEGER, ");
				createButtonInputValueQuery.append("inputDisplay TEXT, ");
				createButtonInputValueQuery.append("style TEXT, ");
				createButtonInputValueQuery.append("maxLength INTEGER, ");
				createButtonInputValueQuery.append("size INTEGER, ");
				createButtonInputValueQuery.append("reloadOnChange BOOLEAN, ");
				createButtonInputValueQuery.append("visible BOOLEAN, ");
				createButtonInputValueQuery.append("newLine BOOLEAN, ");
				createButtonInputValueQuery.append("readOnly BOOLEAN, ");
				createButtonInputValueQuery.append("numericOnly BOOLEAN, ");
				createButtonInputValueQuery.append("mandatory BOOLEAN, ");
				createButtonInputValueQuery.append("passwordChar BOOLEAN, ");
				createButtonInputValueQuery.append("value TEXT, ");
				createButtonInputValueQuery.append("linkUrl TEXT, ");
				createButtonInputValueQuery.append("inAppLinkUrl TEXT, ");
				createButtonInputValueQuery.append("linkPageName TEXT, ");
				createButtonInputValueQuery.append("linkPageId TEXT, ");
				createButtonInputValueQuery.append("linkOnlineOnly BOOLEAN, ");
				createButtonInputValueQuery.append("flushCacheOfThisPage BOOLEAN, ");
				createButtonInputValueQuery.append("flushCacheOfParentPage BOOLEAN, ");
				createButtonInputValueQuery.append("enabendOnChangeData BOOLEAN, ");
				createButtonInputValueQuery.append("disableInDemoMode BOOLEAN, ");
				createButtonInputValueQuery.append("onEnterButtonClick BOOLEAN, ");
				createButtonInputValueQuery.append("enabled BOOLEAN, ");
				createButtonInputValueQuery.append("onBarcodeScan BOOLEAN, ");
				createButtonInputValueQuery.append("inAppLinkUrlUseAuth TEXT, ");
				createButtonInputValueQuery.append("inAppLinkReloadOnBack BOOLEAN, ");
				createButtonInputValueQuery.append("confirmationText TEXT, ");
				createButtonInputValueQuery.append("confirmationTitle TEXT, ");
				createButtonInputValueQuery.append("inAppLinkSendDeviceId BOOLEAN, ");
				createButtonInputValueQuery.append("assignedF4PageName TEXT, ");
				createButtonInputValueQuery.append("assignedF4PageId TEXT, ");
				createButtonInputValueQuery.append("assignedF4GeneratePageId BOOLEAN, ");
				createButtonInputValueQuery.append("assignedF4SendInputs BOOLEAN, ");
				createButtonInputValueQuery.append("assignedF4IconURL TEXT");
				createButtonInputValueQuery.append(")");
				db.execSQL(createButtonInputValueQuery.toString());
				// Copies every column by name in target order, keeping the value row ids, and
				// leaves iconURL for the next statement.
				db.execSQL("INSERT INTO data_services_button_input_value SELECT id, pageKey, pageIdKey, inputsKey, inputValueId, boxname, "
						+ "name, label, sortorder, inputDisplay, style, maxLength, size, reloadOnChange, visible, newLine, readOnly, "
						+ "numericOnly, mandatory, passwordChar, value, linkUrl, inAppLinkUrl, linkPageName, linkPageId, linkOnlineOnly, "
						+ "flushCacheOfThisPage, flushCacheOfParentPage, enabendOnChangeData, disableInDemoMode, onEnterButtonClick, "
						+ "enabled, onBarcodeScan, inAppLinkUrlUseAuth, inAppLinkReloadOnBack, confirmationText, confirmationTitle, "
						+ "inAppLinkSendDeviceId, assignedF4PageName, assignedF4PageId, assignedF4GeneratePageId, assignedF4SendInputs, assignedF4IconURL "
						+ "FROM data_services_button_input_value_temp");

				StringBuffer createButtonInputValueIconUrlQuery = new StringBuffer();
				createButtonInputValueIconUrlQuery.append("CREATE TABLE IF NOT EXISTS ");
				createButtonInputValueIconUrlQuery.append("data_services_button_input_value_icon_url");
				createButtonInputValueIconUrlQuery.append(" (");
				createButtonInputValueIconUrlQuery.append("id INTEGER PRIMARY KEY, ");
				createButtonInputValueIconUrlQuery.append("pageKey INTEGER, ");
				createButtonInputValueIconUrlQuery.append("pageIdKey INTEGER, ");
				createButtonInputValueIconUrlQuery.append("inputsKey INTEGER, ");
				createButtonInputValueIconUrlQuery.append("inputValueId INTEGER, ");
				createButtonInputValueIconUrlQuery.append("iconURL TEXT, ");
				createButtonInputValueIconUrlQuery.append("iconSet TEXT");
				createButtonInputValueIconUrlQuery.append(")");
				db.execSQL(createButtonInputValueIconUrlQuery.toString());
				// As for checkbox values, icon rows reuse the value row ids and fill the seven
				// columns by position, with iconSet ''.
				db.execSQL("INSERT INTO data_services_button_input_value_icon_url SELECT id, pageKey, pageIdKey, inputsKey, inputValueId, iconURL, '' FROM data_services_button_input_value_temp");

				db.execSQL("DROP TABLE data_services_button_input_value_temp");
			}
			// Resets every config row's version to 0. The same statement recurs at steps 70, 80,
			// 206, 220, 221, 223 and 253. Because it writes a constant, repeated runs within one
			// upgrade leave the same result, and on an empty config table it changes nothing.
			if (oldVersion < 48) {
				db.execSQL("UPDATE data_services_config SET version = 0");
			}
			// Adds line profile support: lineVisible on config profiles, lineProfileName on both
			// line tables, and four new profile tables, two config-side and two page-side.
			if (oldVersion < 49) {
				// This is the only ADD COLUMN in the method with a default, so existing rows read
				// the declared default instead of NULL. onCreate declares lineVisible without a
				// default, so fresh and upgraded tables differ when an insert leaves this column
				// out.
				db.execSQL("ALTER TABLE data_services_profile_line ADD COLUMN lineVisible BOOLEAN DEFAULT true");
				db.execSQL("ALTER TABLE data_services_line ADD COLUMN lineProfileName TEXT");
				db.execSQL("ALTER TABLE data_services_lasthit_line ADD COLUMN lineProfileName TEXT");

				// Created as the table stands at this step, ending at lineVisible. lineIndentCount
				// follows at step 71, and the margin and ruler columns at step 250.
				StringBuffer createPageLineProfileQuery = new StringBuffer();
				createPageLineProfileQuery.append("CREATE TABLE IF NOT EXISTS ");
				createPageLineProfileQuery.append("data_services_page_profile_line_table_name");
				createPageLineProfileQuery.append(" (");
				createPageLineProfileQuery.append("id INTEGER PRIMARY KEY, ");
				createPageLineProfileQuery.append("pageKey INTEGER, ");
				createPageLineProfileQuery.append("pageIdKey INTEGER, ");
				createPageLineProfileQuery.append("inputsKey INTEGER, ");
				createPageLineProfileQuery.append("name TEXT, ");
				createPageLineProfileQuery.append("textWrap BOOLEAN, ");
				createPageLineProfileQuery.append("drawBorderMode TEXT, ");
				createPageLineProfileQuery.append("isShowOnlyInDemo BOOLEAN, ");
				createPageLineProfileQuery.append("isSendInputs BOOLEAN, ");
				createPageLineProfileQuery.append("lineVisible BOOLEAN");
				createPageLineProfileQuery.append(")");
				db.execSQL(createPageLineProfileQuery.toString());

				// The two formula tables and two condition tables created in this block match
				// onCreate exactly, since no later step alters them.
				StringBuffer createProfileFormulaQuery = new StringBuffer();
				createProfileFormulaQuery.append("CREATE TABLE IF NOT EXISTS ");
				createProfileFormulaQuery.append("data_services_formula_profile_line");
				createProfileFormulaQuery.append(" (");
				createProfileFormulaQuery.append("id INTEGER PRIMARY KEY, ");
				createProfileFormulaQuery.append("configId INTEGER,");
				createProfileFormulaQuery.append("profileId INTEGER,");
				createProfileFormulaQuery.append("formulaType INTEGER,");
				createProfileFormulaQuery.append("formula TEXT");
				createProfileFormulaQuery.append(")");
				db.execSQL(createProfileFormulaQuery.toString());

				StringBuffer createProfileConditionQuery = new StringBuffer();
				createProfileConditionQuery.append("CREATE TABLE IF NOT EXISTS ");
				createProfileConditionQuery.append("data_services_condition_profile_line");
				createProfileConditionQuery.append(" (");
				createProfileConditionQuery.append("configId INTEGER,");
				createProfileConditionQuery.append("formulaId INTEGER, ");
				createProfileConditionQuery.append("operator TEXT, ");
				createProfileConditionQuery.append("name TEXT, ");
				createProfileConditionQuery.append("inputName TEXT, ");
				createProfileConditionQuery.append("inputValue TEXT");
				createProfileConditionQuery.append(")");
				db.execSQL(createProfileConditionQuery.toString());

				StringBuffer createPageProfileFormulaQuery = new StringBuffer();
				createPageProfileFormulaQuery.append("CREATE TABLE IF NOT EXISTS ");
				createPageProfileFormulaQuery.append("data_services_formula_page_profile_line");
				createPageProfileFormulaQuery.append(" (");
				createPageProfileFormulaQuery.append("id INTEGER PRIMARY KEY, ");
				createPageProfileFormulaQuery.append("pageKey INTEGER, ");
				createPageProfileFormulaQuery.append("pageIdKey INTEGER, ");
				createPageProfileFormulaQuery.append("inputsKey INTEGER, ");
				createPageProfileFormulaQuery.append("profileId INTEGER,");
				createPageProfileFormulaQuery.append("formulaType INTEGER,");
				createPageProfileFormulaQuery.append("formula TEXT");
				createPageProfileFormulaQuery.append(")");
				db.execSQL(createPageProfileFormulaQuery.toString());

				StringBuffer createPageProfileConditionQuery = new StringBuffer();
				createPageProfileConditionQuery.append("CREATE TABLE IF NOT EXISTS ");
				createPageProfileConditionQuery.append("data_services_condition_page_profile_line");
				createPageProfileConditionQuery.append(" (");
				createPageProfileConditionQuery.append("pageKey INTEGER, ");
				createPageProfileConditionQuery.append("pageIdKey INTEGER, ");
				createPageProfileConditionQuery.append("inputsKey INTEGER, ");
				createPageProfileConditionQuery.append("formulaId INTEGER, ");
				createPageProfileConditionQuery.append("operator TEXT, ");
				createPageProfileConditionQuery.append("name TEXT, ");
				createPageProfileConditionQuery.append("inputName TEXT, ");
				createPageProfileConditionQuery.append("inputValue TEXT");
				createPageProfileConditionQuery.append(")");
				db.execSQL(createPageProfileConditionQuery.toString());
			}
			// Adds inAppLinkSendInputValues to both button tables, the first of the appended
			// button columns that onCreate lists after assignedF4IconURL.
			if(oldVersion < 50) {
				db.execSQL("ALTER TABLE data_services_button_input ADD COLUMN inAppLinkSendInputValues BOOLEAN");
				db.execSQL("ALTER TABLE data_services_button_input_value ADD COLUMN inAppLinkSendInputValues BOOLEAN");
			}
			// Creates both location input tables as they stand at this step, ending at
			// assignedF4IconURL. Their validationErrorText, margin columns and value index come
			// from steps 80, 250 and 72.
			if(oldVersion < 51) {
				StringBuffer createGpsInputQuery = new StringBuffer();
				createGpsInputQuery.append("CREATE TABLE IF NOT EXISTS ");
				createGpsInputQuery.append("data_services_gps_input");
				createGpsInputQuery.append(" (");
				createGpsInputQuery.append("id INTEGER PRIMARY KEY, ");
				createGpsInputQuery.append("configId INTEGER, ");
				createGpsInputQuery.append("persistableInputsId INTEGER, ");
				createGpsInputQuery.append("boxname TEXT, ");
				createGpsInputQuery.append("name TEXT, ");
				createGpsInputQuery.append("label TEXT, ");
				createGpsInputQuery.append("sortorder INTEGER, ");
				createGpsInputQuery.append("inputDisplay TEXT, ");
				createGpsInputQuery.append("style TEXT, ");
				createGpsInputQuery.append("maxLength INTEGER, ");
				createGpsInputQuery.append("size INTEGER, ");
				createGpsInputQuery.append("reloadOnChange BOOLEAN, ");
				createGpsInputQuery.append("visible BOOLEAN, ");
				createGpsInputQuery.append("newLine BOOLEAN, ");
				createGpsInputQuery.append("readOnly BOOLEAN, ");
				createGpsInputQuery.append("numericOnly BOOLEAN, ");
				createGpsInputQuery.append("mandatory BOOLEAN, ");
				createGpsInputQuery.append("passwordChar BOOLEAN, ");
				createGpsInputQuery.append("assignedF4PageName TEXT, ");
				createGpsInputQuery.append("assignedF4PageId TEXT, ");
				createGpsInputQuery.append("assignedF4GeneratePageId BOOLEAN, ");
				createGpsInputQuery.append("assignedF4SendInputs BOOLEAN, ");
				createGpsInputQuery.append("assignedF4IconURL TEXT");
				createGpsInputQuery.append(")");
				db.execSQL(createGpsInputQuery.toString());

				StringBuffer createGpsInputValueQuery = new StringBuffer();
				createGpsInputValueQuery.append("CREATE TABLE IF NOT EXISTS ");
				createGpsInputValueQuery.append("data_services_gps_input_value");
				createGpsInputValueQuery.append(" (");
				createGpsInputValueQuery.append("id INTEGER PRIMARY KEY, ");
				createGpsInputValueQuery.append("pageKey INTEGER, ");
				createGpsInputValueQuery.append("pageIdKey INTEGER, ");
				createGpsInputValueQuery.append("inputsKey INTEGER, ");
				createGpsInputValueQuery.append("inputValueId INTEGER, ");
				createGpsInputValueQuery.append("boxname TEXT, ");
				createGpsInputValueQuery.append("name TEXT, ");
				createGpsInputValueQuery.append("label TEXT, ");
				createGpsInputValueQuery.append("sortorder INTEGER, ");
				createGpsInputValueQuery.append("inputDisplay TEXT, ");
				createGpsInputValueQuery.append("style TEXT, ");
				createGpsInputValueQuery.append("maxLength INTEGER, ");
				createGpsInputValueQuery.append("size INTEGER, ");
				createGpsInputValueQuery.append("reloadOnChange BOOLEAN, ");
				createGpsInputValueQuery.append("visible BOOLEAN, ");
				createGpsInputValueQuery.append("newLine BOOLEAN, ");
				createGpsInputValueQuery.append("readOnly BOOLEAN, ");
				createGpsInputValueQuery.append("numericOnly BOOLEAN, ");
				createGpsInputValueQuery.append("mandatory BOOLEAN, ");
				createGpsInputValueQuery.append("passwordChar BOOLEAN, ");
				createGpsInputValueQuery.append("assignedF4PageName TEXT, ");
				createGpsInputValueQuery.append("assignedF4PageId TEXT, ");
				createGpsInputValueQuery.append("assignedF4GeneratePageId BOOLEAN, ");
				createGpsInputValueQuery.append("assignedF4SendInputs BOOLEAN, ");
				createGpsInputValueQuery.append("assignedF4IconURL TEXT");
				createGpsInputValueQuery.append(")");
				db.execSQL(createGpsInputValueQuery.toString());
			}
			// Adds the choice display columns to both choice tables, sendInputs to both button
			// tables and six page behavior columns to data_services_page. It then creates the box
			// formula, box condition and page attribute tables.
			if(oldVersion < 70) {
				db.execSQL("ALTER TABLE data_services_choice_input ADD COLUMN type TEXT");
				db.execSQL("ALTER TABLE data_services_choice_input ADD COLUMN showKeys BOOLEAN");
				db.execSQL("ALTER TABLE data_services_choice_input ADD COLUMN showSearchBar BOOLEAN");
				db.execSQL("ALTER TABLE data_services_choice_input ADD COLUMN showSearchBarWildcardFormat TEXT");
				db.execSQL("ALTER TABLE data_services_choice_input ADD COLUMN showIndex BOOLEAN");
				db.execSQL("ALTER TABLE data_services_choice_input ADD COLUMN startWithEmptyList BOOLEAN");
				db.execSQL("ALTER TABLE data_services_choice_input ADD COLUMN valueConnectedTo TEXT");

				db.execSQL("ALTER TABLE data_services_choice_input_value ADD COLUMN type TEXT");
				db.execSQL("ALTER TABLE data_services_choice_input_value ADD COLUMN showKeys BOOLEAN");
				db.execSQL("ALTER TABLE data_services_choice_input_value ADD COLUMN showSearchBar BOOLEAN");
				db.execSQL("ALTER TABLE data_services_choice_input_value ADD COLUMN showSearchBarWildcardFormat TEXT");
				db.execSQL("ALTER TABLE data_services_choice_input_value ADD COLUMN showIndex BOOLEAN");
				db.execSQL("ALTER TABLE data_services_choice_input_value ADD COLUMN startWithEmptyList BOOLEAN");
				db.execSQL("ALTER TABLE data_services_choice_input_value ADD COLUMN valueConnectedTo TEXT");

				db.execSQL("ALTER TABLE data_services_button_input ADD COLUMN sendInputs BOOLEAN");
				db.execSQL("ALTER TABLE data_services_button_input_value ADD COLUMN sendInputs BOOLEAN");

				db.execSQL("ALTER TABLE data_services_page ADD COLUMN forceDisableAllInputs BOOLEAN");
				db.execSQL("ALTER TABLE data_services_page ADD COLUMN ignoreInputValuesForCaching BOOLEAN");
				db.execSQL("ALTER TABLE data_services_page ADD COLUMN allowUIRefreshFromBackground BOOLEAN");
				db.execSQL("ALTER TABLE data_services_page ADD COLUMN wizardMode BOOLEAN");
				db.execSQL("ALTER TABLE data_services_page ADD COLUMN closeDataChangeTitle TEXT");
				db.execSQL("ALTER TABLE data_services_page ADD COLUMN closeDataChangeText TEXT");


				// The config-side and page-side box formula and condition tables are created here
				// in their final shape. Their indexes are created at step 72.
				StringBuffer createPersistableBoxFormulaQuery = new StringBuffer();
				createPersistableBoxFormulaQuery.append("CREATE TABLE IF NOT EXISTS ");
				createPersistableBoxFormulaQuery.append("data_services_persitable_input_box_formula");
				createPersistableBoxFormulaQuery.append(" (");
				createPersistableBoxFormulaQuery.append("id INTEGER PRIMARY KEY, ");
				createPersistableBoxFormulaQuery.append("configId INTEGER, ");
				createPersistableBoxFormulaQuery.append("boxId INTEGER,");
				createPersistableBoxFormulaQuery.append("formulaType INTEGER,");
				createPersistableBoxFormulaQuery.append("formula TEXT");
				createPersistableBoxFormulaQuery.append(")");
				db.execSQL(createPersistableBoxFormulaQuery.toString());

				StringBuffer createPersistableBoxConditionQuery = new StringBuffer();
				createPersistableBoxConditionQuery.append("CREATE TABLE IF NOT EXISTS ");
				createPersistableBoxConditionQuery.append("data_services_persitable_input_box_condition");
				createPersistableBoxConditionQuery.append(" (");
				createPersistableBoxConditionQuery.append("configId INTEGER, ");
				createPersistableBoxConditionQuery.append("formulaId INTEGER, ");
				createPersistableBoxConditionQuery.append("operator TEXT, ");
				createPersistableBoxConditionQuery.append("name TEXT, ");
				createPersistableBoxConditionQuery.append("inputName TEXT, ");
				createPersistableBoxConditionQuery.append("inputValue TEXT");
				createPersistableBoxConditionQuery.append(")");
				db.execSQL(createPersistableBoxConditionQuery.toString());

				StringBuffer createBoxFormulaQuery = new StringBuffer();
				createBoxFormulaQuery.append("CREATE TABLE IF NOT EXISTS ");
				createBoxFormulaQuery.append("data_services_formula_box");
				createBoxFormulaQuery.append(" (");
				createBoxFormulaQuery.append("id INTEGER PRIMARY KEY, ");
				createBoxFormulaQuery.append("pageKey INTEGER, ");
				createBoxFormulaQuery.append("pageIdKey INTEGER, ");
				createBoxFormulaQuery.append("inputsKey INTEGER, ");
				createBoxFormulaQuery.append("boxId INTEGER,");
				createBoxFormulaQuery.append("formulaType INTEGER,");
				createBoxFormulaQuery.append("formula TEXT");
				createBoxFormulaQuery.append(")");
				db.execSQL(createBoxFormulaQuery.toString());

				StringBuffer createBoxConditionQuery = new StringBuffer();
				createBoxConditionQuery.append("CREATE TABLE IF NOT EXISTS ");
				createBoxConditionQuery.append("data_services_condition_box");
				createBoxConditionQuery.append(" (");
				createBoxConditionQuery.append("pageKey INTEGER, ");
				createBoxConditionQuery.append("pageIdKey INTEGER, ");
				createBoxConditionQuery.append("inputsKey INTEGER, ");
				createBoxConditionQuery.append("formulaId INTEGER, ");
				createBoxConditionQuery.append("operator TEXT, ");
				createBoxConditionQuery.append("name TEXT, ");
				createBoxConditionQuery.append("inputName TEXT, ");
				createBoxConditionQuery.append("inputValue TEXT");
				createBoxConditionQuery.append(")");
				db.execSQL(createBoxConditionQuery.toString());

				// The page attribute table is created in its final shape, before rows are copied
				// into it.
				StringBuffer createPageAttributesQuery = new StringBuffer();
				createPageAttributesQuery.append("CREATE TABLE IF NOT EXISTS ");
				createPageAttributesQuery.append("data_services_config_page_attributes");
				createPageAttributesQuery.append(" (");
				createPageAttributesQuery.append("configId INTEGER, ");
				createPageAttributesQuery.append("objectName TEXT, ");
				createPageAttributesQuery.append("loadFromCacheValue TEXT, ");
				createPageAttributesQuery.append("allowUIRefreshFromBackground BOOLEAN, ");
				createPageAttributesQuery.append("wizardMode BOOLEAN, ");
				createPageAttributesQuery.append("forceDisableAllInputs BOOLEAN, ");
				createPageAttributesQuery.append("loadNonCachedChildPages BOOLEAN, ");
				createPageAttributesQuery.append("ignoreInputValuesForCaching BOOLEAN, ");
				createPageAttributesQuery.append("closeDataChangeTitle TEXT, ");
				createPageAttributesQuery.append("closeDataChangeText TEXT");
				createPageAttributesQuery.append(")");
				db.execSQL(createPageAttributesQuery.toString());

				// Copies each row of data_services_config_load_from_cache_values into the new
				// table. configId, objectName and loadFromCacheValue keep their values, and the
				// seven columns after them receive '' instead of NULL. The statement reads that
				// source table by name, so it must exist when this step runs, or the uncaught
				// exception rolls back the upgrade.
				db.execSQL("INSERT INTO data_services_config_page_attributes SELECT configId, objectName, loadFromCacheValue, '', '', '', '', '', '', '' FROM data_services_config_load_from_cache_values");
				// The source table is dropped only after its rows have been copied.
				db.execSQL("DROP TABLE data_services_config_load_from_cache_values");

				db.execSQL("UPDATE data_services_config SET version = 0");
			}

			// Adds lineIndentCount to both profile tables, in the position onCreate gives it,
			// right after lineVisible.
			if(oldVersion < 71) {
				db.execSQL("ALTER TABLE data_services_profile_line ADD COLUMN lineIndentCount INTEGER");
				db.execSQL("ALTER TABLE data_services_page_profile_line_table_name ADD COLUMN lineIndentCount INTEGER");
			}

			// Creates the multi-attribute table and every page-side index defined up to this step,
			// all with IF NOT EXISTS, so a database that already has any of them keeps it. The
			// indexes on the upload-background reload page and summary value tables are created by
			// steps 200 and 220, together with their tables.
			if(oldVersion < 72) {
				StringBuffer createInputValueMultiAttributesQuery = new StringBuffer();
				createInputValueMultiAttributesQuery.append("CREATE TABLE IF NOT EXISTS ");
				createInputValueMultiAttributesQuery.append("data_services_input_value_multi_attributes");
				createInputValueMultiAttributesQuery.append(" (");
				createInputValueMultiAttributesQuery.append("pageKey INTEGER, ");
				createInputValueMultiAttributesQuery.append("pageIdKey INTEGER, ");
				createInputValueMultiAttributesQuery.append("inputsKey INTEGER, ");
				createInputValueMultiAttributesQuery.append("inputValueId INTEGER, ");
				createInputValueMultiAttributesQuery.append("attributeName TEXT, ");
				createInputValueMultiAttributesQuery.append("attributeValue TEXT");
				createInputValueMultiAttributesQuery.append(")");
				db.execSQL(createInputValueMultiAttributesQuery.toString());

				// These index definitions must match those in onCreate name for name and column
				// for column. IF NOT EXISTS checks only the index name, so an existing index with
				// the same name but other columns would be left as it is.
				StringBuffer createPageIndexQuery = new StringBuffer();
				createPageIndexQuery.append("CREATE INDEX IF NOT EXISTS pageIndex ON ");
				createPageIndexQuery.append("data_services_page");
				createPageIndexQuery.append(" (");
				createPageIndexQuery.append("pageKey, ");
				createPageIndexQuery.append("pageIdKey, ");
				createPageIndexQuery.append("inputsKey");
				createPageIndexQuery.append(")");
				db.execSQL(createPageIndexQuery.toString());

				StringBuffer createImageIndexQuery = new StringBuffer();
				createImageIndexQuery.append("CREATE INDEX IF NOT EXISTS imageIndex ON ");
				createImageIndexQuery.append("data_services_image");
				createImageIndexQuery.append(" (");
				createImageIndexQuery.append("pageKey, ");
				createImageIndexQuery.append("pageIdKey, ");
				createImageIndexQuery.append("inputsKey");
				createImageIndexQuery.append(")");
				db.execSQL(createImageIndexQuery.toString());

				StringBuffer createFileDataIndexQuery = new StringBuffer();
				createFileDataIndexQuery.append("CREATE INDEX IF NOT EXISTS fileDataIndex ON ");
				createFileDataIndexQuery.append("data_services_file_data");
				createFileDataIndexQuery.append(" (");
				createFileDataIndexQuery.append("pageKey, ");
				createFileDataIndexQuery.append("pageIdKey, ");
				createFileDataIndexQuery.append("inputsKey");
				createFileDataIndexQuery.append(")");
				db.execSQL(createFileDataIndexQuery.toString());

				StringBuffer createBoxIndexQuery = new StringBuffer();
				createBoxIndexQuery.append("CREATE INDEX IF NOT EXISTS boxIndex ON ");
				createBoxIndexQuery.append("data_services_box");
				createBoxIndexQuery.append(" (");
				createBoxIndexQuery.append("pageKey, ");
				createBoxIndexQuery.append("pageIdKey, ");
				createBoxIndexQuery.append("inputsKey");
				createBoxIndexQuery.append(")");
				db.execSQL(createBoxIndexQuery.toString());

				StringBuffer createBoxFormulaIndexQuery = new StringBuffer();
				createBoxFormulaIndexQuery.append("CREATE INDEX IF NOT EXISTS boxFormulaIndex ON ");
				createBoxFormulaIndexQuery.append("data_services_formula_box");
				createBoxFormulaIndexQuery.append(" (");
				createBoxFormulaIndexQuery.append("boxId, ");
				createBoxFormulaIndexQuery.append("formulaType");
				createBoxFormulaIndexQuery.append(")");
				db.execSQL(createBoxFormulaIndexQuery.toString());

				StringBuffer createBoxConditionIndexQuery = new StringBuffer();
				createBoxConditionIndexQuery.append("CREATE INDEX IF NOT EXISTS boxConditionIndex ON ");
				createBoxConditionIndexQuery.append("data_services_condition_box");
				createBoxConditionIndexQuery.append(" (");
				createBoxConditionIndexQuery.append("formulaId");
				createBoxConditionIndexQuery.append(")");
				db.execSQL(createBoxConditionIndexQuery.toString());

				StringBuffer createActionIndexQuery = new StringBuffer();
				createActionIndexQuery.append("CREATE INDEX IF NOT EXISTS actionIndex ON ");
				createActionIndexQuery.append("data_services_action");
				createActionIndexQuery.append(" (");
				createActionIndexQuery.append("pageKey, ");
				createActionIndexQuery.append("pageIdKey, ");
				createActionIndexQuery.append("inputsKey, ");
				createActionIndexQuery.append("boxId");
				createActionIndexQuery.append(")");
				db.execSQL(createActionIndexQuery.toString());

				StringBuffer createLineActionIndexQuery = new StringBuffer();
				createLineActionIndexQuery.append("CREATE INDEX IF NOT EXISTS lineActionIndex ON ");
				createLineActionIndexQuery.append("data_services_action");
				createLineActionIndexQuery.append(" (");
				createLineActionIndexQuery.append("pageKey, ");
				createLineActionIndexQuery.append("pageIdKey, ");
				createLineActionIndexQuery.append("inputsKey, ");
				createLineActionIndexQuery.append("lineId");
				createLineActionIndexQuery.append(")");
				db.execSQL(createLineActionIndexQuery.toString());

				StringBuffer createLineIndexQuery = new StringBuffer();
				createLineIndexQuery.append("CREATE INDEX IF NOT EXISTS lineIndex ON ");
				createLineIndexQuery.append("data_services_line");
				createLineIndexQuery.append(" (");
				createLineIndexQuery.append("pageKey, ");
				createLineIndexQuery.append("pageIdKey, ");
				createLineIndexQuery.append("inputsKey, ");
				createLineIndexQuery.append("boxId");
				createLineIndexQuery.append(")");
				db.execSQL(createLineIndexQuery.toString());

				StringBuffer createInputValueIndexQuery = new StringBuffer();
				createInputValueIndexQuery.append("CREATE INDEX IF NOT EXISTS inputValueIndex ON ");
				createInputValueIndexQuery.append("data_services_input_value");
				createInputValueIndexQuery.append(" (");
				createInputValueIndexQuery.append("pageKey, ");
				createInputValueIndexQuery.append("pageIdKey, ");
				createInputValueIndexQuery.append("inputsKey, ");
				createInputValueIndexQuery.append("boxId");
				createInputValueIndexQuery.append(")");
				db.execSQL(createInputValueIndexQuery.toString());

				StringBuffer createInputValueAttributeIndexQuery = new StringBuffer();
				createInputValueAttributeIndexQuery.append("CREATE INDEX IF NOT EXISTS inputValueAttributeIndex ON ");
				createInputValueAttributeIndexQuery.append("data_services_input_value_attributes");
				createInputValueAttributeIndexQuery.append(" (");
				createInputValueAttributeIndexQuery.append("pageKey, ");
				createInputValueAttributeIndexQuery.append("pageIdKey, ");
				createInputValueAttributeIndexQuery.append("inputsKey, ");
				createInputValueAttributeIndexQuery.append("inputValueId");
				createInputValueAttributeIndexQuery.append(")");
				db.execSQL(createInputValueAttributeIndexQuery.toString());

				StringBuffer createInputValueMultiAttributesIndexQuery = new StringBuffer();
				createInputValueMultiAttributesIndexQuery.append("CREATE INDEX IF NOT EXISTS inputValueMultiAttributesIndex ON ");
				createInputValueMultiAttributesIndexQuery.append("data_services_input_value_multi_attributes");
				createInputValueMultiAttributesIndexQuery.append(" (");
				createInputValueMultiAttributesIndexQuery.append("pageKey, ");
				createInputValueMultiAttributesIndexQuery.append("pageIdKey, ");
				createInputValueMultiAttributesIndexQuery.append("inputsKey, ");
				createInputValueMultiAttributesIndexQuery.append("inputValueId");
				createInputValueMultiAttributesIndexQuery.append(")");
				db.execSQL(createInputValueMultiAttributesIndexQuery.toString());

				StringBuffer createInputValueConditionIndexQuery = new StringBuffer();
				createInputValueConditionIndexQuery.append("CREATE INDEX IF NOT EXISTS inputValueConditionIndex ON ");
				createInputValueConditionIndexQuery.append("data_services_input_value_conditions");
				createInputValueConditionIndexQuery.append(" (");
				createInputValueConditionIndexQuery.append("pageKey, ");
				createInputValueConditionIndexQuery.append("pageIdKey, ");
				createInputValueConditionIndexQuery.append("inputsKey, ");
				createInputValueConditionIndexQuery.append("inputValueId");
				createInputValueConditionIndexQuery.append(")");
				db.execSQL(createInputValueConditionIndexQuery.toString());

				StringBuffer createButtonInputValueIndexQuery = new StringBuffer();
				createButtonInputValueIndexQuery.append("CREATE INDEX IF NOT EXISTS buttonInputValueIndex ON ");
				createButtonInputValueIndexQuery.append("data_services_button_input_value");
				createButtonInputValueIndexQuery.append(" (");
				createButtonInputValueIndexQuery.append("pageKey, ");
				createButtonInputValueIndexQuery.append("pageIdKey, ");
				createButtonInputValueIndexQuery.append("inputsKey, ");
				createButtonInputValueIndexQuery.append("inputValueId");
				createButtonInputValueIndexQuery.append(")");
				db.execSQL(createButtonInputValueIndexQuery.toString());

				StringBuffer createButtonInputValueIconUrlIndexQuery = new StringBuffer();
				createButtonInputValueIconUrlIndexQuery.append("CREATE INDEX IF NOT EXISTS buttonInputValueIconUrlIndex ON ");
				createButtonInputValueIconUrlIndexQuery.append("data_services_button_input_value_icon_url");
				createButtonInputValueIconUrlIndexQuery.append(" (");
				createButtonInputValueIconUrlIndexQuery.append("pageKey, ");
				createButtonInputValueIconUrlIndexQuery.append("pageIdKey, ");
				createButtonInputValueIconUrlIndexQuery.append("inputsKey, ");
				createButtonInputValueIconUrlIndexQuery.append("inputValueId");
				createButtonInputValueIconUrlIndexQuery.append(")");
				db.execSQL(createButtonInputValueIconUrlIndexQuery.toString());

				StringBuffer createTextInputValueIndexQuery = new StringBuffer();
				createTextInputValueIndexQuery.append("CREATE INDEX IF NOT EXISTS textInputValueIndex ON ");
				createTextInputValueIndexQuery.append("data_services_text_input_value");
				createTextInputValueIndexQuery.append(" (");
				createTextInputValueIndexQuery.append("pageKey, ");
				createTextInputValueIndexQuery.append("pageIdKey, ");
				createTextInputValueIndexQuery.append("inputsKey, ");
				createTextInputValueIndexQuery.append("inputValueId");
				createTextInputValueIndexQuery.append(")");
				db.execSQL(createTextInputValueIndexQuery.toString());

				StringBuffer createDateInputValueIndexQuery = new StringBuffer();
				createDateInputValueIndexQuery.append("CREATE INDEX IF NOT EXISTS dateInputValueIndex ON ");
				createDateInputValueIndexQuery.append("data_services_date_input_value");
				createDateInputValueIndexQuery.append(" (");
				createDateInputValueIndexQuery.append("pageKey, ");
				createDateInputValueIndexQuery.append("pageIdKey, ");
				createDateInputValueIndexQuery.append("inputsKey, ");
				createDateInputValueIndexQuery.append("inputValueId");
				createDateInputValueIndexQuery.append(")");
				db.execSQL(createDateInputValueIndexQuery.toString());

				StringBuffer createCheckboxInputValueIndexQuery = new StringBuffer();
				createCheckboxInputValueIndexQuery.append("CREATE INDEX IF NOT EXISTS checkboxInputValueIndex ON ");
				createCheckboxInputValueIndexQuery.append("data_services_checkbox_input_value");
				createCheckboxInputValueIndexQuery.append(" (");
				createCheckboxInputValueIndexQuery.append("pageKey, ");
				createCheckboxInputValueIndexQuery.append("pageIdKey, ");
				createCheckboxInputValueIndexQuery.append("inputsKey, ");
				createCheckboxInputValueIndexQuery.append("inputValueId");
				createCheckboxInputValueIndexQuery.append(")");
				db.execSQL(createCheckboxInputValueIndexQuery.toString());

				StringBuffer createChoiceInputValueIndexQuery = new StringBuffer();
				createChoiceInputValueIndexQuery.append("CREATE INDEX IF NOT EXISTS choiceInputValueIndex ON ");
				createChoiceInputValueIndexQuery.append("data_services_choice_input_value");
				createChoiceInputValueIndexQuery.append(" (");
				createChoiceInputValueIndexQuery.append("pageKey, ");
				createChoiceInputValueIndexQuery.append("pageIdKey, ");
				createChoiceInputValueIndexQuery.append("inputsKey, ");
				createChoiceInputValueIndexQuery.append("inputValueId");
				createChoiceInputValueIndexQuery.append(")");
				db.execSQL(createChoiceInputValueIndexQuery.toString());

				StringBuffer createChoiceInputValueOptionIndexQuery = new StringBuffer();
				createChoiceInputValueOptionIndexQuery.append("CREATE INDEX IF NOT EXISTS choiceInputValueOptionIndex ON ");
				createChoiceInputValueOptionIndexQuery.append("data_services_choice_option_value");
				createChoiceInputValueOptionIndexQuery.append(" (");
				createChoiceInputValueOptionIndexQuery.append("choiceInputId");
				createChoiceInputValueOptionIndexQuery.append(")");
				db.execSQL(createChoiceInputValueOptionIndexQuery.toString());

				StringBuffer createPhotoInputValueIndexQuery = new StringBuffer();
				createPhotoInputValueIndexQuery.append("CREATE INDEX IF NOT EXISTS photoInputValueIndex ON ");
				createPhotoInputValueIndexQuery.append("data_services_photo_input_value");
				createPhotoInputValueIndexQuery.append(" (");
				createPhotoInputValueIndexQuery.append("pageKey, ");
				createPhotoInputValueIndexQuery.append("pageIdKey, ");
				createPhotoInputValueIndexQuery.append("inputsKey, ");
				createPhotoInputValueIndexQuery.append("inputValueId");
				createPhotoInputValueIndexQuery.append(")");
				db.execSQL(createPhotoInputValueIndexQuery.toString());

				StringBuffer createGpsInputValueIndexQuery = new StringBuffer();
				createGpsInputValueIndexQuery.append("CREATE INDEX IF NOT EXISTS gpsInputValueIndex ON ");
				createGpsInputValueIndexQuery.append("data_services_gps_input_value");
				createGpsInputValueIndexQuery.append(" (");
				createGpsInputValueIndexQuery.append("pageKey, ");
				createGpsInputValueIndexQuery.append("pageIdKey, ");
				createGpsInputValueIndexQuery.append("inputsKey, ");
				createGpsInputValueIndexQuery.append("inputValueId");
				createGpsInputValueIndexQuery.append(")");
				db.execSQL(createGpsInputValueIndexQuery.toString());

				StringBuffer createFormulaInputValueIndexQuery = new StringBuffer();
				createFormulaInputValueIndexQuery.append("CREATE INDEX IF NOT EXISTS formulaInputValueIndex ON ");
				createFormulaInputValueIndexQuery.append("data_services_formula_input_value");
				createFormulaInputValueIndexQuery.append(" (");
				createFormulaInputValueIndexQuery.append("inputId, ");
				createFormulaInputValueIndexQuery.append("inputType, ");
				createFormulaInputValueIndexQuery.append("formulaType");
				createFormulaInputValueIndexQuery.append(")");
				db.execSQL(createFormulaInputValueIndexQuery.toString());

				StringBuffer createConditionInputValueIndexQuery = new StringBuffer();
				createConditionInputValueIndexQuery.append("CREATE INDEX IF NOT EXISTS conditionInputValueIndex ON ");
				createConditionInputValueIndexQuery.append("data_services_condition_input_value");
				createConditionInputValueIndexQuery.append(" (");
				createConditionInputValueIndexQuery.append("formulaId");
				createConditionInputValueIndexQuery.append(")");
				db.execSQL(createConditionInputValueIndexQuery.toString());
			}
			// Adds the page timezone columns, textFilterRegex to both text tables and
			// validationErrorText to all fourteen input tables that exist at this step.
			if(oldVersion < 80) {
				db.execSQL("ALTER TABLE data_services_page ADD COLUMN timezone TEXT");
				db.execSQL("ALTER TABLE data_services_page ADD COLUMN timezoneWarning BOOLEAN");

				db.execSQL("ALTER TABLE data_services_text_input ADD COLUMN textFilterRegex TEXT");
				db.execSQL("ALTER TABLE data_services_text_input_value ADD COLUMN textFilterRegex TEXT");

				db.execSQL("ALTER TABLE data_services_button_input ADD COLUMN validationErrorText TEXT");
				db.execSQL("ALTER TABLE data_services_checkbox_input ADD COLUMN validationErrorText TEXT");
				db.execSQL("ALTER TABLE data_services_choice_input ADD COLUMN validationErrorText TEXT");
				db.execSQL("ALTER TABLE data_services_date_input ADD COLUMN validationErrorText TEXT");
				db.execSQL("ALTER TABLE data_services_text_input ADD COLUMN validationErrorText TEXT");
				db.execSQL("ALTER TABLE data_services_photo_input ADD COLUMN validationErrorText TEXT");
				db.execSQL("ALTER TABLE data_services_gps_input ADD COLUMN validationErrorText TEXT");
				db.execSQL("ALTER TABLE data_services_button_input_value ADD COLUMN validationErrorText TEXT");
				db.execSQL("ALTER TABLE data_services_checkbox_input_value ADD COLUMN validationErrorText TEXT");
				db.execSQL("ALTER TABLE data_services_choice_input_value ADD COLUMN validationErrorText TEXT");
				db.execSQL("ALTER TABLE data_services_date_input_value ADD COLUMN validationErrorText TEXT");
				db.execSQL("ALTER TABLE data_services_text_input_value ADD COLUMN validationErrorText TEXT");
				db.execSQL("ALTER TABLE data_services_photo_input_value ADD COLUMN validationErrorText TEXT");
				db.execSQL("ALTER TABLE data_services_gps_input_value ADD COLUMN validationErrorText TEXT");

				// The config version reset runs after the column changes, within the same upgrade
				// transaction.
				db.execSQL("UPDATE data_services_config SET version = 0");

			}
			// Adds page parent and state columns, the backend offline flag and the
			// upload-background button fields. It then creates the user input value, offline queue
			// and reload page tables.
			if(oldVersion < 200) {
				db.execSQL("ALTER TABLE data_services_page ADD COLUMN state INTEGER");
				db.execSQL("ALTER TABLE data_services_page ADD COLUMN parentPageName TEXT");
				db.execSQL("ALTER TABLE data_services_page ADD COLUMN parentPageId TEXT");

				db.execSQL("ALTER TABLE data_services_backend ADD COLUMN offlineQueueStopped BOOLEAN");

				db.execSQL("ALTER TABLE data_services_button_input ADD COLUMN uploadBackground BOOLEAN");
				db.execSQL("ALTER TABLE data_services_button_input ADD COLUMN uploadBackgroundOriginPage TEXT");
				db.execSQL("ALTER TABLE data_services_button_input ADD COLUMN uploadBackgroundDescription TEXT");
				db.execSQL("ALTER TABLE data_services_button_input ADD COLUMN uploadBackgroundSendModeMultiple BOOLEAN");

				db.execSQL("ALTER TABLE data_services_button_input_value ADD COLUMN uploadBackground BOOLEAN");
				db.execSQL("ALTER TABLE data_services_button_input_value ADD COLUMN uploadBackgroundOriginPage TEXT");
				db.execSQL("ALTER TABLE data_services_button_input_value ADD COLUMN uploadBackgroundDescription TEXT");
				db.execSQL("ALTER TABLE data_services_button_input_value ADD COLUMN uploadBackgroundSendModeMultiple BOOLEAN");

				// Created without dateFormat, which step 222 appends.
				StringBuffer createUserInputValueQuery = new StringBuffer();
				createUserInputValueQuery.append("CREATE TABLE IF NOT EXISTS ");
				createUserInputValueQuery.append("data_services_user_input_value");
				createUserInputValueQuery.append(" (");
				createUserInputValueQuery.append("id INTEGER PRIMARY KEY, ");
				createUserInputValueQuery.append("pageKey INTEGER, ");
				createUserInputValueQuery.append("pageIdKey INTEGER, ");
				createUserInputValueQuery.append("inputsKey INTEGER, ");
				createUserInputValueQuery.append("type TEXT, ");
				createUserInputValueQuery.append("boxname TEXT, ");
				createUserInputValueQuery.append("name TEXT, ");
				createUserInputValueQuery.append("value TEXT");
				createUserInputValueQuery.append(")");
				db.execSQL(createUserInputValueQuery.toString());

				// Created up to errorMessage. Step 201 appends flushCacheAfterSuccess and step 203
				// appends successfullyExecuted, which gives the order onCreate uses.
				StringBuffer createOfflineQueueCommunicationQuery = new StringBuffer();
				createOfflineQueueCommunicationQuery.append("CREATE TABLE IF NOT EXISTS ");
				createOfflineQueueCommunicationQuery.append("offline_queue_communication");
				createOfflineQueueCommunicationQuery.append(" (");
				createOfflineQueueCommunicationQuery.append("offlineId TEXT, ");
				createOfflineQueueCommunicationQuery.append("backendId TEXT, ");
				createOfflineQueueCommunicationQuery.append("pageName TEXT, ");
				createOfflineQueueCommunicationQuery.append("pageKey INTEGER, ");
				createOfflineQueueCommunicationQuery.append("pageId TEXT, ");
				createOfflineQueueCommunicationQuery.append("pageIdKey INTEGER, ");
				createOfflineQueueCommunicationQuery.append("inputsKey INTEGER, ");
				createOfflineQueueCommunicationQuery.append("messageId TEXT, ");
				createOfflineQueueCommunicationQuery.append("parentPageName TEXT, ");
				createOfflineQueueCommunicationQuery.append("parentPageId TEXT, ");
				createOfflineQueueCommunicationQuery.append("parentPageKey INTEGER, ");
				createOfflineQueueCommunicationQuery.append("parentPageIdKey INTEGER, ");
				createOfflineQueueCommunicationQuery.append("parentInputsKey INTEGER, ");
				createOfflineQueueCommunicationQuery.append("timestamp INTEGER, ");
				createOfflineQueueCommunicationQuery.append("type INTEGER, ");
				createOfflineQueueCommunicationQuery.append("description TEXT, ");
				createOfflineQueueCommunicationQuery.append("userItemTitle TEXT, ");
				createOfflineQueueCommunicationQuery.append("errorMessage TEXT");
				createOfflineQueueCommunicationQuery.append(")");
				db.execSQL(createOfflineQueueCommunicationQuery.toString());

				// The three reload page tables here match onCreate exactly, since no later step
				// alters them.
				StringBuffer createOfflineQueueCommunicationReloadPagesQuery = new StringBuffer();
				createOfflineQueueCommunicationReloadPagesQuery.append("CREATE TABLE IF NOT EXISTS ");
				createOfflineQueueCommunicationReloadPagesQuery.append("offline_queue_communication_reload_pages");
				createOfflineQueueCommunicationReloadPagesQuery.append(" (");
				createOfflineQueueCommunicationReloadPagesQuery.append("offlineId TEXT, ");
				createOfflineQueueCommunicationReloadPagesQuery.append("pageName TEXT");
				createOfflineQueueCommunicationReloadPagesQuery.append(")");
				db.execSQL(createOfflineQueueCommunicationReloadPagesQuery.toString());

				StringBuffer createConfigReloadPagesQuery = new StringBuffer();
				createConfigReloadPagesQuery.append("CREATE TABLE IF NOT EXISTS ");
				createConfigReloadPagesQuery.append("data_services_config_auto_reload_pages");
				createConfigReloadPagesQuery.append(" (");
				createConfigReloadPagesQuery.append("configId INTEGER, ");
				createConfigReloadPagesQuery.append("pageName TEXT");
				createConfigReloadPagesQuery.append(")");
				db.execSQL(createConfigReloadPagesQuery.toString());

				StringBuffer createButtonInputUploadBackgroundReloadPageQuery = new StringBuffer();
				createButtonInputUploadBackgroundReloadPageQuery.append("CREATE TABLE IF NOT EXISTS ");
				createButtonInputUploadBackgroundReloadPageQuery.append("data_services_button_upload_background_reload_page_input");
				createButtonInputUploadBackgroundReloadPageQuery.append(" (");
				createButtonInputUploadBackgroundReloadPageQuery.append("id INTEGER PRIMARY KEY, ");
				createButtonInputUploadBackgroundReloadPageQuery.append("configId INTEGER, ");
				createButtonInputUploadBackgroundReloadPageQuery.append("buttonInputId INTEGER, ");
				createButtonInputUploadBackgroundReloadPageQuery.append("pageName TEXT");
				createButtonInputUploadBackgroundReloadPageQuery.append(")");
				db.execSQL(createButtonInputUploadBackgroundReloadPageQuery.toString());

				StringBuffer createButtonInputValueUploadBackgroundReloadPageQuery = new StringBuffer();
				createButtonInputValueUploadBackgroundReloadPageQuery.append("CREATE TABLE IF NOT EXISTS ");
				createButtonInputValueUploadBackgroundReloadPageQuery.append("data_services_button_input_value_upload_background_reload_page");
				createButtonInputValueUploadBackgroundReloadPageQuery.append(" (");
				createButtonInputValueUploadBackgroundReloadPageQuery.append("id INTEGER PRIMARY KEY, ");
				createButtonInputValueUploadBackgroundReloadPageQuery.append("pageKey INTEGER, ");
				createButtonInputValueUploadBackgroundReloadPageQuery.append("pageIdKey INTEGER, ");
				createButtonInputValueUploadBackgroundReloadPageQuery.append("inputsKey INTEGER, ");
				createButtonInputValueUploadBackgroundReloadPageQuery.append("inputValueId INTEGER, ");
				createButtonInputValueUploadBackgroundReloadPageQuery.append("pageName TEXT");
				createButtonInputValueUploadBackgroundReloadPageQuery.append(")");
				db.execSQL(createButtonInputValueUploadBackgroundReloadPageQuery.toString());

				// Index over page triple plus inputValueId, created here because its table first
				// appears at this step.
				StringBuffer createButtonInputValueUploadBackgroundReloadPageIndexQuery = new StringBuffer();
				createButtonInputValueUploadBackgroundReloadPageIndexQuery.append("CREATE INDEX IF NOT EXISTS buttonInputValueUploadBackgroundReloadPageIndex ON ");
				createButtonInputValueUploadBackgroundReloadPageIndexQuery.append("data_services_button_input_value_upload_background_reload_page");
				createButtonInputValueUploadBackgroundReloadPageIndexQuery.append(" (");
				createButtonInputValueUploadBackgroundReloadPageIndexQuery.append("pageKey, ");
				createButtonInputValueUploadBackgroundReloadPageIndexQuery.append("pageIdKey, ");
				createButtonInputValueUploadBackgroundReloadPageIndexQuery.append("inputsKey, ");
				createButtonInputValueUploadBackgroundReloadPageIndexQuery.append("inputValueId");
				createButtonInputValueUploadBackgroundReloadPageIndexQuery.append(")");
				db.execSQL(createButtonInputValueUploadBackgroundReloadPageIndexQuery.toString());
			}
			// Adds flushCacheAfterSuccess to the offline queue and the non-cached child flags to
			// both box tables and both button tables.
			if(oldVersion < 201) {
				db.execSQL("ALTER TABLE offline_queue_communication ADD COLUMN flushCacheAfterSuccess BOOLEAN");

				db.execSQL("ALTER TABLE data_services_persitable_input_box ADD COLUMN loadNonCachedChildPages BOOLEAN");
				db.execSQL("ALTER TABLE data_services_box ADD COLUMN loadNonCachedChildPages BOOLEAN");

				db.execSQL("ALTER TABLE data_services_button_input ADD COLUMN loadNonCachedChildLink BOOLEAN");
				db.execSQL("ALTER TABLE data_services_button_input_value ADD COLUMN loadNonCachedChildLink BOOLEAN");

			}
			// Creates the offline user input value table without dateFormat, which step 203
			// appends.
			if(oldVersion < 202) {
				StringBuffer createOfflineQueueCommunicationUserInputValueQuery = new StringBuffer();
				createOfflineQueueCommunicationUserInputValueQuery.append("CREATE TABLE IF NOT EXISTS ");
				createOfflineQueueCommunicationUserInputValueQuery.append("offline_queue_communication_user_input_values");
				createOfflineQueueCommunicationUserInputValueQuery.append(" (");
				createOfflineQueueCommunicationUserInputValueQuery.append("offlineId TEXT, ");
				createOfflineQueueCommunicationUserInputValueQuery.append("type TEXT, ");
				createOfflineQueueCommunicationUserInputValueQuery.append("boxname TEXT, ");
				createOfflineQueueCommunicationUserInputValueQuery.append("name TEXT, ");
				createOfflineQueueCommunicationUserInputValueQuery.append("value TEXT");
				createOfflineQueueCommunicationUserInputValueQuery.append(")");
				db.execSQL(createOfflineQueueCommunicationUserInputValueQuery.toString());

				// Rebuilds data_services_choice_option_value with the same rename, create, copy
				// and drop sequence used at step 45.
				db.execSQL("ALTER TABLE data_services_choice_option_value RENAME TO data_services_choice_option_value_temp");
				StringBuffer createChoiceInputValueOptionQuery = new StringBuffer();
				createChoiceInputValueOptionQuery.append("CREATE TABLE IF NOT EXISTS ");
				createChoiceInputValueOptionQuery.append("data_services_choice_option_value");
				createChoiceInputValueOptionQuery.append(" (");
				createChoiceInputValueOptionQuery.append("choiceInputId INTEGER, ");
				createChoiceInputValueOptionQuery.append("pageKey INTEGER, ");
				createChoiceInputValueOptionQuery.append("pageIdKey INTEGER, ");
				createChoiceInputValueOptionQuery.append("inputsKey INTEGER, ");
				createChoiceInputValueOptionQuery.append("theKey TEXT, ");
				createChoiceInputValueOptionQuery.append("theValue TEXT, ");
				createChoiceInputValueOptionQuery.append("defaultValue BOOLEAN");
				createChoiceInputValueOptionQuery.append(")");
				db.execSQL(createChoiceInputValueOptionQuery.toString());
				// SELECT * maps by position, so the old table must have the same seven columns in
				// the same order: choiceInputId, pageKey, pageIdKey, inputsKey, theKey, theValue,
				// defaultValue. Otherwise the copy throws and the upgrade rolls back.
				db.execSQL("INSERT INTO data_services_choice_option_value SELECT * FROM data_services_choice_option_value_temp");
				db.execSQL("DROP TABLE data_services_choice_option_value_temp");
			}
			// Adds dateFormat to queued input values and successfullyExecuted to the queue itself;
			// existing queue rows read NULL in both.
			if(oldVersion < 203) {
				db.execSQL("ALTER TABLE offline_queue_communication_user_input_values ADD COLUMN dateFormat TEXT");
				db.execSQL("ALTER TABLE offline_queue_communication ADD COLUMN successfullyExecuted BOOLEAN");
			}
			// Adds parentPageKey to pages, the last page column in onCreate.
			if(oldVersion < 204) {
				db.execSQL("ALTER TABLE data_services_page ADD COLUMN parentPageKey INTEGER");
			}
			// Adds inAppLinkOpenFullscreen to both button tables.
			if(oldVersion < 205) {
				db.execSQL("ALTER TABLE data_services_button_input ADD COLUMN inAppLinkOpenFullscreen BOOLEAN");
				db.execSQL("ALTER TABLE data_services_button_input_value ADD COLUMN inAppLinkOpenFullscreen BOOLEAN");
			}
			// Adds copyInputFrom only to the config-side choice table. The value table never
			// receives it, in upgraded and fresh databases alike.
			if(oldVersion < 206) {
				db.execSQL("ALTER TABLE data_services_choice_input ADD COLUMN copyInputFrom TEXT");
				db.execSQL("UPDATE data_services_config SET version = 0");
			}
			// Creates both summary tables up to summaryFormat, plus the value index. Step 221
			// appends the image and signature settings, and step 250 appends the margins.
			if(oldVersion < 220) {
				StringBuffer createSummaryInputQuery = new StringBuffer();
				createSummaryInputQuery.append("CREATE TABLE IF NOT EXISTS ");
				createSummaryInputQuery.append("data_services_summary_input");
				createSummaryInputQuery.append(" (");
				createSummaryInputQuery.append("id INTEGER PRIMARY KEY, ");
				createSummaryInputQuery.append("configId INTEGER, ");
				createSummaryInputQuery.append("persistableInputsId INTEGER, ");
				createSummaryInputQuery.append("boxname TEXT, ");
				createSummaryInputQuery.append("name TEXT, ");
				createSummaryInputQuery.append("label TEXT, ");
				createSummaryInputQuery.append("sortorder INTEGER, ");
				createSummaryInputQuery.append("inputDisplay TEXT, ");
				createSummaryInputQuery.append("style TEXT, ");
				createSummaryInputQuery.append("maxLength INTEGER, ");
				createSummaryInputQuery.append("size INTEGER, ");
				createSummaryInputQuery.append("reloadOnChange BOOLEAN, ");
				createSummaryInputQuery.append("visible BOOLEAN, ");
				createSummaryInputQuery.append("newLine BOOLEAN, ");
				createSummaryInputQuery.append("readOnly BOOLEAN, ");
				createSummaryInputQuery.append("numericOnly BOOLEAN, ");
				createSummaryInputQuery.append("mandatory BOOLEAN, ");
				createSummaryInputQuery.append("passwordChar BOOLEAN, ");
				createSummaryInputQuery.append("assignedF4PageName TEXT, ");
				createSummaryInputQuery.append("assignedF4PageId TEXT, ");
				createSummaryInputQuery.append("assignedF4GeneratePageId BOOLEAN, ");
				createSummaryInputQuery.append("assignedF4SendInputs BOOLEAN, ");
				createSummaryInputQuery.append("assignedF4IconURL TEXT, ");
				createSummaryInputQuery.append("validationErrorText TEXT, ");
				createSummaryInputQuery.append("summaryHTMLBodyTemplate TEXT, ");
				createSummaryInputQuery.append("summaryHTMLStyle TEXT, ");
				createSummaryInputQuery.append("summaryFormat TEXT");
				createSummaryInputQuery.append(")");
				db.execSQL(createSummaryInputQuery.toString());

				StringBuffer createSummaryInputValueQuery = new StringBuffer();
				createSummaryInputValueQuery.append("CREATE TABLE IF NOT EXISTS ");
				createSummaryInputValueQuery.append("data_services_summary_input_value");
				createSummaryInputValueQuery.append(" (");
				createSummaryInputValueQuery.append("id INTEGER PRIMARY KEY, ");
				createSummaryInputValueQuery.append("pageKey INTEGER, ");
				createSummaryInputValueQuery.append("pageIdKey INTEGER, ");
				createSummaryInputValueQuery.append("inputsKey INTEGER, ");
				createSummaryInputValueQuery.append("inputValueId INTEGER, ");
				createSummaryInputValueQuery.append("boxname TEXT, ");
				createSummaryInputValueQuery.append("name TEXT, ");
				createSummaryInputValueQuery.append("label TEXT, ");
				createSummaryInputValueQuery.append("sortorder INTEGER, ");
				createSummaryInputValueQuery.append("inputDisplay TEXT, ");
				createSummaryInputValueQuery.append("style TEXT, ");
				createSummaryInputValueQuery.append("maxLength INTEGER, ");
				createSummaryInputValueQuery.append("size INTEGER, ");
				createSummaryInputValueQuery.append("reloadOnChange BOOLEAN, ");
				createSummaryInputValueQuery.append("visible BOOLEAN, ");
				createSummaryInputValueQuery.append("newLine BOOLEAN, ");
				createSummaryInputValueQuery.append("readOnly BOOLEAN, ");
				createSummaryInputValueQuery.append("numericOnly BOOLEAN, ");
				createSummaryInputValueQuery.append("mandatory BOOLEAN, ");
				createSummaryInputValueQuery.append("passwordChar BOOLEAN, ");
				createSummaryInputValueQuery.append("assignedF4PageName TEXT, ");
				createSummaryInputValueQuery.append("assignedF4PageId TEXT, ");
				createSummaryInputValueQuery.append("assignedF4GeneratePageId BOOLEAN, ");
				createSummaryInputValueQuery.append("assignedF4SendInputs BOOLEAN, ");
				createSummaryInputValueQuery.append("assignedF4IconURL TEXT, ");
				createSummaryInputValueQuery.append("validationErrorText TEXT, ");
				createSummaryInputValueQuery.append("summaryHTMLBodyTemplate TEXT, ");
				createSummaryInputValueQuery.append("summaryHTMLStyle TEXT, ");
				createSummaryInputValueQuery.append("summaryFormat TEXT");
				createSummaryInputValueQuery.append(")");
				db.execSQL(createSummaryInputValueQuery.toString());

				StringBuffer createSummaryInputValueIndexQuery = new StringBuffer();
				createSummaryInputValueIndexQuery.append("CREATE INDEX IF NOT EXISTS summaryInputValueIndex ON ");
				createSummaryInputValueIndexQuery.append("data_services_summary_input_value");
				createSummaryInputValueIndexQuery.append(" (");
				createSummaryInputValueIndexQuery.append("pageKey, ");
				createSummaryInputValueIndexQuery.append("pageIdKey, ");
				createSummaryInputValueIndexQuery.append("inputsKey, ");
				createSummaryInputValueIndexQuery.append("inputValueId");
				createSummaryInputValueIndexQuery.append(")");
				db.execSQL(createSummaryInputValueIndexQuery.toString());

				// The config version reset runs after the summary tables exist.
				db.execSQL("UPDATE data_services_config SET version = 0");
			}
			// Appends the six image and signature settings to both summary tables, in the order
			// onCreate lists them.
			if(oldVersion < 221) {
				db.execSQL("ALTER TABLE data_services_summary_input ADD COLUMN summaryImageFormat TEXT");
				db.execSQL("ALTER TABLE data_services_summary_input ADD COLUMN summaryImageMaxSize INTEGER");
				db.execSQL("ALTER TABLE data_services_summary_input ADD COLUMN summaryImageJpegCompression INTEGER");
				db.execSQL("ALTER TABLE data_services_summary_input ADD COLUMN summarySignatureFormat TEXT");
				db.execSQL("ALTER TABLE data_services_summary_input ADD COLUMN summarySignatureMaxSize INTEGER");
				db.execSQL("ALTER TABLE data_services_summary_input ADD COLUMN summarySignatureJpegCompression INTEGER");

				db.execSQL("ALTER TABLE data_services_summary_input_value ADD COLUMN summaryImageFormat TEXT");
				db.execSQL("ALTER TABLE data_services_summary_input_value ADD COLUMN summaryImageMaxSize INTEGER");
				db.execSQL("ALTER TABLE data_services_summary_input_value ADD COLUMN summaryImageJpegCompression INTEGER");
				db.execSQL("ALTER TABLE data_services_summary_input_value ADD COLUMN summarySignatureFormat TEXT");
				db.execSQL("ALTER TABLE data_services_summary_input_value ADD COLUMN summarySignatureMaxSize INTEGER");
				db.execSQL("ALTER TABLE data_services_summary_input_value ADD COLUMN summarySignatureJpegCompression INTEGER");

				db.execSQL("UPDATE data_services_config SET version = 0");
			}
			// Adds dateFormat to data_services_user_input_value, its last column in onCreate.
			if(oldVersion < 222) {
				db.execSQL("ALTER TABLE data_services_user_input_value ADD COLUMN dateFormat TEXT");
			}
			// Only resets config versions; the schema is left unchanged at this step.
			if(oldVersion < 223) {
				db.execSQL("UPDATE data_services_config SET version = 0");
			}
			// Adds button layout columns and margins to all sixteen input tables, plus margin and
			// ruler columns to both profile tables. On button tables, paddingVertical is appended
			// before the margins, so its position differs from onCreate's.
			if(oldVersion < 250) {
				db.execSQL("ALTER TABLE data_services_button_input ADD COLUMN iconPosition TEXT");
				db.execSQL("ALTER TABLE data_services_button_input ADD COLUMN paddingVertical INTEGER");
				db.execSQL("ALTER TABLE data_services_button_input_value ADD COLUMN iconPosition TEXT");
				db.execSQL("ALTER TABLE data_services_button_input_value ADD COLUMN paddingVertical INTEGER");

				db.execSQL("ALTER TABLE data_services_button_input ADD COLUMN marginTop INTEGER");
				db.execSQL("ALTER TABLE data_services_button_input ADD COLUMN marginBottom INTEGER");
				db.execSQL("ALTER TABLE data_services_checkbox_input ADD COLUMN marginTop INTEGER");
				db.execSQL("ALTER TABLE data_services_checkbox_input ADD COLUMN marginBottom INTEGER");
				db.execSQL("ALTER TABLE data_services_choice_input ADD COLUMN marginTop INTEGER");
				db.execSQL("ALTER TABLE data_services_choice_input ADD COLUMN marginBottom INTEGER");
				db.execSQL("ALTER TABLE data_services_date_input ADD COLUMN marginTop INTEGER");
				db.execSQL("ALTER TABLE data_services_date_input ADD COLUMN marginBottom INTEGER");
				db.execSQL("ALTER TABLE data_services_text_input ADD COLUMN marginTop INTEGER");
				db.execSQL("ALTER TABLE data_services_text_input ADD COLUMN marginBottom INTEGER");
				db.execSQL("ALTER TABLE data_services_photo_input ADD COLUMN marginTop INTEGER");
				db.execSQL("ALTER TABLE data_services_photo_input ADD COLUMN marginBottom INTEGER");
				db.execSQL("ALTER TABLE data_services_gps_input ADD COLUMN marginTop INTEGER");
				db.execSQL("ALTER TABLE data_services_gps_input ADD COLUMN marginBottom INTEGER");
				db.execSQL("ALTER TABLE data_services_summary_input ADD COLUMN marginTop INTEGER");
				db.execSQL("ALTER TABLE data_services_summary_input ADD COLUMN marginBottom INTEGER");

				db.execSQL("ALTER TABLE data_services_button_input_value ADD COLUMN marginTop INTEGER");
				db.execSQL("ALTER TABLE data_services_button_input_value ADD COLUMN marginBottom INTEGER");
				db.execSQL("ALTER TABLE data_services_checkbox_input_value ADD COLUMN marginTop INTEGER");
				db.execSQL("ALTER TABLE data_services_checkbox_input_value ADD COLUMN marginBottom INTEGER");
				db.execSQL("ALTER TABLE data_services_choice_input_value ADD COLUMN marginTop INTEGER");
				db.execSQL("ALTER TABLE data_services_choice_input_value ADD COLUMN marginBottom INTEGER");
				db.execSQL("ALTER TABLE data_services_date_input_value ADD COLUMN marginTop INTEGER");
				db.execSQL("ALTER TABLE data_services_date_input_value ADD COLUMN marginBottom INTEGER");
				db.execSQL("ALTER TABLE data_services_text_input_value ADD COLUMN marginTop INTEGER");
				db.execSQL("ALTER TABLE data_services_text_input_value ADD COLUMN marginBottom INTEGER");
				db.execSQL("ALTER TABLE data_services_photo_input_value ADD COLUMN marginTop INTEGER");
				db.execSQL("ALTER TABLE data_services_photo_input_value ADD COLUMN marginBottom INTEGER");
				db.execSQL("ALTER TABLE data_services_gps_input_value ADD COLUMN marginTop INTEGER");
				db.execSQL("ALTER TABLE data_services_gps_input_value ADD COLUMN marginBottom INTEGER");
				db.execSQL("ALTER TABLE data_services_summary_input_value ADD COLUMN marginTop INTEGER");
				db.execSQL("ALTER TABLE data_services_summary_input_value ADD COLUMN marginBottom INTEGER");

				// Profile margin and ruler columns are appended in the order onCreate lists them,
				// for config-side and page-side profiles alike.
				db.execSQL("ALTER TABLE data_services_profile_line ADD COLUMN lineMarginTop INTEGER");
				db.execSQL("ALTER TABLE data_services_profile_line ADD COLUMN lineMarginBottom INTEGER");
				db.execSQL("ALTER TABLE data_services_profile_line ADD COLUMN lineHorizontalRuler BOOLEAN");

				db.execSQL("ALTER TABLE data_services_page_profile_line_table_name ADD COLUMN lineMarginTop INTEGER");
				db.execSQL("ALTER TABLE data_services_page_profile_line_table_name ADD COLUMN lineMarginBottom INTEGER");
				db.execSQL("ALTER TABLE data_services_page_profile_line_table_name ADD COLUMN lineHorizontalRuler BOOLEAN");
			}
			// Adds androidTheme to themes, the last column onCreate gives that table.
			if(oldVersion < 251) {
				db.execSQL("ALTER TABLE sap_theme ADD COLUMN androidTheme TEXT");
			}
			// Creates the reload flag table, empties the theme, style and color tables, and then
			// seeds the reload flag row.
			if(oldVersion < 252) {
				StringBuffer createReloadConfigQuery = new StringBuffer();
				createReloadConfigQuery.append("CREATE TABLE IF NOT EXISTS ");
				createReloadConfigQuery.append("data_services_reload_config");
				createReloadConfigQuery.append(" (");
				createReloadConfigQuery.append("id INTEGER PRIMARY KEY, ");
				createReloadConfigQuery.append("reloadNeeded BOOLEAN");
				createReloadConfigQuery.append(")");
				db.execSQL(createReloadConfigQuery.toString());

				// delete with a null where clause removes every row while keeping the table. It
				// returns the number of rows removed, which is ignored here.
				db.delete("sap_theme", null, null);
				db.delete("sap_style", null, null);
				db.delete("sap_color", null, null);
				// REPLACE writes row id 0 with reloadNeeded 1, replacing any existing row with id
				// 0 instead of failing. The quoted '0' and '1' are stored as integers by the
				// INTEGER PRIMARY KEY and the column's NUMERIC affinity.
				db.execSQL("REPLACE INTO data_services_reload_config (id, reloadNeeded) Values ('0', '1')");
			}
			// Adds barcodeAssumeGS1 to both text input tables and resets the config versions. This
			// is the step matching DATABASE_VERSION 253.
			if(oldVersion < 253) {
				db.execSQL("ALTER TABLE data_services_text_input ADD COLUMN barcodeAssumeGS1 BOOLEAN");
				db.execSQL("ALTER TABLE data_services_text_input_value ADD COLUMN barcodeAssumeGS1 BOOLEAN");
				// Last statement of the chain; when it returns, the platform records 253 as the
				// stored version.
				db.execSQL("UPDATE data_services_config SET version = 0");
			}
		}
	}

}
