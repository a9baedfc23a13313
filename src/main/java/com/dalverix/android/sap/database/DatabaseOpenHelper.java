package com.dalverix.android.sap.database;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * This is the open helper for the "SAP" database. It holds the database file name, the schema
 * version, the table names and the release-to-schema version map.
 */
public class DatabaseOpenHelper extends SQLiteOpenHelper {

	/**
	 * This is the file name in the app's database directory. Changing it makes the helper create a
	 * new, empty database, and the old file stays on the device.
	 */
	private static final String DATABASE_NAME = "SAP";
	/**
	 * This is the schema version stored in the database file, and it must equal the newest
	 * DB_APP_VERSION entry (253 = DB_APP_VERSION_6_0_2_0). Raise it by at least one for every
	 * schema change. The next open then makes SQLiteOpenHelper call onUpgrade with the stored and
	 * the new number, for example 252 and 253. Never lower it: if the file on a device holds a
	 * higher number, SQLiteOpenHelper calls onDowngrade, and its default implementation throws.
	 */
	private static final int DATABASE_VERSION = 253;

	/**
	 * Each value is the real table name inside the database file. Changing a value does not rename
	 * an existing table; the code would look for a table of the new name, and the rows in the old
	 * one would no longer be reached without a migration. Keep the values exactly as written, even
	 * where they differ from the constant name.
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
	 * These map each app release to the schema version it shipped with, so an upgrade step can be
	 * tied to the release that introduced it. The values must never decrease from one release to
	 * the next. Only their order matters, so gaps such as 51 to 70 or 80 to 200 mean nothing. Two
	 * releases with the same value (3.3.4 and 4.0.0 are both 32) had the same schema. A new schema
	 * change adds the next entry here and raises DATABASE_VERSION to it.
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

	public DatabaseOpenHelper(Context context) {
		// Passing null selects the default cursor factory. This constructor neither opens nor
		// creates the file. That happens on the first getWritableDatabase or getReadableDatabase
		// call, which is also when onCreate or onUpgrade runs.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

}
