package com.dalverix.android.sap.database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SQLiteOpenHelper subclass holding the schema migration. Android calls onUpgrade when the stored
 * database version is below the one the helper was built with, passing the stored version as
 * oldVersion. When onUpgrade returns normally, the new version is recorded.
 */
public class DatabaseOpenHelper extends SQLiteOpenHelper{

	// Migrates the database schema step by step from older versions; very old
	// versions are dropped completely and recreated.
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Below 27 there is no migration. Every listed table is dropped, all stored data is lost,
		// and onCreate builds the schema from scratch. None of the later blocks run on this path,
		// so onCreate alone has to produce everything those blocks add. IF EXISTS lets the list
		// name tables that a given old version never had. A table that onCreate makes but that is
		// missing from this list is not cleared here, so its old copy would still be in place when
		// onCreate runs.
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
			this.onCreate(db);
		} else {
			if (oldVersion < 29) {
				// Databases at 27 and 28 lose their SSO configurations: the table is dropped and
				// recreated empty, not copied. Blocks 44 and 46 add columns to it, so this CREATE
				// has to keep only the six base columns.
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
				
				// Same drop-and-recreate; existing additional post parameters are discarded.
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
			if (oldVersion < 32) {
				// ADD COLUMN fails if the column already exists or the table is absent, and the
				// first SQLException ends onUpgrade. SQLiteOpenHelper runs the upgrade in one
				// transaction, so a failure rolls back every block, the stored version stays at
				// oldVersion, and the next open retries from there. Each block therefore has to
				// match exactly the schema its predecessors leave. These tables are never created
				// in this method; every version from 27 up must already have them.
				db.execSQL("ALTER TABLE data_services_backend ADD COLUMN demoUsername TEXT");

				db.execSQL("ALTER TABLE data_services_text_input ADD COLUMN alwaysShowLabel BOOLEAN");
				db.execSQL("ALTER TABLE data_services_button_input ADD COLUMN confirmationText TEXT");
				db.execSQL("ALTER TABLE data_services_button_input ADD COLUMN confirmationTitle TEXT");
			}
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
			// sso_configurations has the six-column shape from block 29 here. tokenStorageMethod
			// and credentialsStorageMethod, and credentialType at 46, are appended after those
			// columns.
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
			if (oldVersion < 45) {
				// Rename, create, copy, drop. The old rows sit under the _temp name until the copy
				// is done, and the DROP comes last, so a failing copy loses nothing because the
				// whole upgrade rolls back. Any column that existed only in the old table is gone
				// after the drop.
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
				// SELECT * copies by position. The temp table must have exactly these five columns
				// in this order, or the insert fails on a column count mismatch, or, with an equal
				// count, puts values in the wrong columns.
				db.execSQL("INSERT INTO data_services_choice_option SELECT * FROM data_services_choice_option_temp");
				db.execSQL("DROP TABLE data_services_choice_option_temp");
			}
			if (oldVersion < 46) {
				db.execSQL("ALTER TABLE sso_configurations ADD COLUMN credentialType TEXT");
			}
			if (oldVersion < 47) {
				// The photo tables are created in the shape they had at 47. validationErrorText
				// (80) and marginTop and marginBottom (250) are added by later blocks, so they
				// must not appear here, or those ALTERs fail with a duplicate column.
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


				db.execSQL("ALTER TABLE sap_theme ADD COLUMN iconSet TEXT");
				db.execSQL("ALTER TABLE data_services_config_image ADD COLUMN iconSet TEXT");
				db.execSQL("ALTER TABLE data_services_image ADD COLUMN iconSet TEXT");
				db.execSQL("ALTER TABLE data_services_lasthit_image ADD COLUMN iconSet TEXT");

				// The tab table loses its iconUrl and mouseOverIconUrl columns. Each moves to its
				// own table keyed by configId and pageName, with an added iconSet column. One old
				// row (configId 3, pageName "home", label, tooltip, iconUrl, mouseOverIconUrl)
				// becomes three rows: a tab row, an icon row and a mouse-over row, all with
				// configId 3 and pageName "home". The temp table is read three times, so its DROP
				// must stay after the last copy.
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
				// Migrated icon rows get iconSet as empty text, not NULL. The same holds for the
				// other icon copies in this block.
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
				db.execSQL("INSERT INTO data_services_tab_mouse_over_icon_url SELECT configId, pageName, mouseOverIconUrl, '' FROM data_services_tab_temp");

				db.execSQL("DROP TABLE data_services_tab_temp");

				// Same split for checkbox inputs: iconURL leaves the input table and goes to
				// data_services_checkbox_input_icon_url. The rebuilt input keeps its old id.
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
				// The INSERT has no column list, so the SELECT order must match the CREATE above
				// column for column. iconURL is the one old column not carried over. It now lives
				// in the icon table below.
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
				// id is left out here, so SQLite gives the icon rows new ids, because INTEGER
				// PRIMARY KEY is the rowid. The link to the input is checkboxInputId, which holds
				// the old input id; the two ids are not equal.
				db.execSQL("INSERT INTO data_services_checkbox_input_icon_url (configId, checkboxInputId, iconURL, iconSet) SELECT configId, id, iconURL, '' FROM data_services_checkbox_input_temp");

				db.execSQL("DROP TABLE data_services_checkbox_input_temp");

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
				// Copies every button column by position except iconURL. The temp table must
				// already hold the columns from blocks 32 and 33 (confirmationText,
				// confirmationTitle, inAppLinkSendDeviceId, assignedF4*). That holds because those
				// blocks always run before this one for any older database. Columns added to this
				// table later sit after assignedF4IconURL.
				db.execSQL("INSERT INTO data_services_button_input SELECT id, configId, persistableInputsId, boxname, name, label, sortorder, "
						+ "inputDisplay, style, maxLength, size, reloadOnChange, visible, newLine, readOnly, numericOnly, mandatory, passwordChar, "
						+ "value, linkUrl, inAppLinkUrl, linkPageName, linkPageId, linkOnlineOnly, flushCacheOfThisPage, flushCacheOfParentPage, "
						+ "enabendOnChangeData, disableInDemoMode, onEnterButtonClick, enabled, onBarcodeScan, inAppLinkUrlUseAuth, inAppLinkReloadOnBack, "
						+ "confirmationText, confirmationTitle, inAppLinkSendDeviceId, assignedF4PageName, assignedF4PageId, assignedF4GeneratePageId, assignedF4SendInputs, assignedF4IconURL "
						+ "FROM data_services_button_input_temp");

				// The table name reads button_icon_url_input, a different word order from the
				// checkbox icon table; queries must use it exactly as written.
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
				// As with checkbox icons, the rows get fresh ids and buttonInputId carries the old
				// button id.
				db.execSQL("INSERT INTO data_services_button_icon_url_input (configId, buttonInputId, iconURL, iconSet) "
						+ "SELECT configId, id, iconURL, '' FROM data_services_button_input_temp");

				db.execSQL("DROP TABLE data_services_button_input_temp");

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
				// Unlike the config-side icon tables, this copy keeps id. Each icon row has the
				// same id as its checkbox value row and also carries pageKey, pageIdKey, inputsKey
				// and inputValueId.
				db.execSQL("INSERT INTO data_services_checkbox_input_value_icon_url SELECT id, pageKey, pageIdKey, inputsKey, inputValueId, iconURL, '' FROM data_services_checkbox_input_value_temp");

				db.execSQL("DROP TABLE data_services_checkbox_input_value_temp");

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
				// This copy keeps id, as the checkbox value icons do, so icon and value rows share
				// ids.
				db.execSQL("INSERT INTO data_services_button_input_value_icon_url SELECT id, pageKey, pageIdKey, inputsKey, inputValueId, iconURL, '' FROM data_services_button_input_value_temp");

				db.execSQL("DROP TABLE data_services_button_input_value_temp");
			}
			if (oldVersion < 48) {
				// Sets version to 0 on every stored config row. The same statement recurs in
				// blocks 70, 80, 206, 220, 221, 223 and 253, mostly next to changes to config-side
				// tables. It is idempotent, so several of these in one upgrade leave the same
				// result as one.
				db.execSQL("UPDATE data_services_config SET version = 0");
			}
			if (oldVersion < 49) {
				// This is the only added column with a default: existing profile lines read as
				// visible. Every other ADD COLUMN in this method leaves NULL on rows that existed
				// before the upgrade, so readers must accept NULL in those BOOLEAN, INTEGER and
				// TEXT columns.
				db.execSQL("ALTER TABLE data_services_profile_line ADD COLUMN lineVisible BOOLEAN DEFAULT true");
				db.execSQL("ALTER TABLE data_services_line ADD COLUMN lineProfileName TEXT");
				db.execSQL("ALTER TABLE data_services_lasthit_line ADD COLUMN lineProfileName TEXT");

				// lineIndentCount (71) and the margin and ruler columns (250) are added to this
				// table later, so they must stay out of this CREATE.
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
			if(oldVersion < 50) {
				db.execSQL("ALTER TABLE data_services_button_input ADD COLUMN inAppLinkSendInputValues BOOLEAN");
				db.execSQL("ALTER TABLE data_services_button_input_value ADD COLUMN inAppLinkSendInputValues BOOLEAN");
			}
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

				// Each (configId, objectName, loadFromCacheValue) row moves into the new
				// attributes table. The seven new columns get empty text, not NULL, so NULL checks
				// on them will not treat these rows as unset. The source table is not created
				// anywhere in this method, so databases from 27 to 69 must have it, or both the
				// SELECT and the plain DROP below fail.
				db.execSQL("INSERT INTO data_services_config_page_attributes SELECT configId, objectName, loadFromCacheValue, '', '', '', '', '', '', '' FROM data_services_config_load_from_cache_values");
				db.execSQL("DROP TABLE data_services_config_load_from_cache_values");

				db.execSQL("UPDATE data_services_config SET version = 0");
			}

			if(oldVersion < 71) {
				db.execSQL("ALTER TABLE data_services_profile_line ADD COLUMN lineIndentCount INTEGER");
				// Alters the table created in block 49. For databases older than 49 this relies on
				// that block having run first in the same upgrade.
				db.execSQL("ALTER TABLE data_services_page_profile_line_table_name ADD COLUMN lineIndentCount INTEGER");
			}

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

				// Index names are global within a SQLite database, so each name here must be
				// unique across all tables. IF NOT EXISTS makes each step harmless when an index
				// of the same name is already present. Most of these indexes lead with pageKey,
				// pageIdKey, inputsKey, so they serve lookups by that triple or by a leading part
				// of it.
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

				// data_services_action gets two indexes under the same page key: this one ends in
				// boxId, the next in lineId.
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
			// validationErrorText goes to all seven input kinds and their _value tables. The photo
			// and gps tables exist here because blocks 47 and 51 run first for older databases.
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

				db.execSQL("UPDATE data_services_config SET version = 0");

			}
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

				// There is no primary key. offlineId is the column that the reload-pages table
				// below and the user-input-values table from block 202 also carry.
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
			if(oldVersion < 201) {
				// Alters the queue table created in block 200, so this block must stay after it.
				db.execSQL("ALTER TABLE offline_queue_communication ADD COLUMN flushCacheAfterSuccess BOOLEAN");

				db.execSQL("ALTER TABLE data_services_persitable_input_box ADD COLUMN loadNonCachedChildPages BOOLEAN");
				db.execSQL("ALTER TABLE data_services_box ADD COLUMN loadNonCachedChildPages BOOLEAN");

				db.execSQL("ALTER TABLE data_services_button_input ADD COLUMN loadNonCachedChildLink BOOLEAN");
				db.execSQL("ALTER TABLE data_services_button_input_value ADD COLUMN loadNonCachedChildLink BOOLEAN");

			}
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

				// Rebuilt from the renamed copy. The copy below relies on the old table already
				// having pageKey, pageIdKey and inputsKey right after choiceInputId.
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
				// Positional copy as in block 45: the temp table must have these seven columns, in
				// this order.
				db.execSQL("INSERT INTO data_services_choice_option_value SELECT * FROM data_services_choice_option_value_temp");
				db.execSQL("DROP TABLE data_services_choice_option_value_temp");
			}
			if(oldVersion < 203) {
				// Both tables altered here come from blocks 200 and 202.
				db.execSQL("ALTER TABLE offline_queue_communication_user_input_values ADD COLUMN dateFormat TEXT");
				db.execSQL("ALTER TABLE offline_queue_communication ADD COLUMN successfullyExecuted BOOLEAN");
			}
			if(oldVersion < 204) {
				db.execSQL("ALTER TABLE data_services_page ADD COLUMN parentPageKey INTEGER");
			}
			if(oldVersion < 205) {
				db.execSQL("ALTER TABLE data_services_button_input ADD COLUMN inAppLinkOpenFullscreen BOOLEAN");
				db.execSQL("ALTER TABLE data_services_button_input_value ADD COLUMN inAppLinkOpenFullscreen BOOLEAN");
			}
			if(oldVersion < 206) {
				db.execSQL("ALTER TABLE data_services_choice_input ADD COLUMN copyInputFrom TEXT");
				db.execSQL("UPDATE data_services_config SET version = 0");
			}
			if(oldVersion < 220) {
				// As with photo, this is the shape at 220. validationErrorText is already included
				// because this table did not exist when block 80 added it elsewhere. Image and
				// signature columns come at 221 and margins at 250, so they must stay out of this
				// CREATE.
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

				db.execSQL("UPDATE data_services_config SET version = 0");
			}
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
			if(oldVersion < 222) {
				// data_services_user_input_value is created in block 200.
				db.execSQL("ALTER TABLE data_services_user_input_value ADD COLUMN dateFormat TEXT");
			}
			if(oldVersion < 223) {
				// This block only resets the config version; nothing in the schema changes at 223.
				db.execSQL("UPDATE data_services_config SET version = 0");
			}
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

				db.execSQL("ALTER TABLE data_services_profile_line ADD COLUMN lineMarginTop INTEGER");
				db.execSQL("ALTER TABLE data_services_profile_line ADD COLUMN lineMarginBottom INTEGER");
				db.execSQL("ALTER TABLE data_services_profile_line ADD COLUMN lineHorizontalRuler BOOLEAN");

				db.execSQL("ALTER TABLE data_services_page_profile_line_table_name ADD COLUMN lineMarginTop INTEGER");
				db.execSQL("ALTER TABLE data_services_page_profile_line_table_name ADD COLUMN lineMarginBottom INTEGER");
				db.execSQL("ALTER TABLE data_services_page_profile_line_table_name ADD COLUMN lineHorizontalRuler BOOLEAN");
			}
			if(oldVersion < 251) {
				db.execSQL("ALTER TABLE sap_theme ADD COLUMN androidTheme TEXT");
			}
			if(oldVersion < 252) {
				StringBuffer createReloadConfigQuery = new StringBuffer();
				createReloadConfigQuery.append("CREATE TABLE IF NOT EXISTS ");
				createReloadConfigQuery.append("data_services_reload_config");
				createReloadConfigQuery.append(" (");
				createReloadConfigQuery.append("id INTEGER PRIMARY KEY, ");
				createReloadConfigQuery.append("reloadNeeded BOOLEAN");
				createReloadConfigQuery.append(")");
				db.execSQL(createReloadConfigQuery.toString());

				// A null where clause deletes every row, so theme, style and color data are
				// emptied here, and the flag row below is set to 1.
				db.delete("sap_theme", null, null);
				db.delete("sap_style", null, null);
				db.delete("sap_color", null, null);
				// REPLACE keeps data_services_reload_config at one row with id 0: a row already at
				// that id is overwritten, not duplicated. The quoted '0' and '1' are stored as
				// integers because of the INTEGER PRIMARY KEY and BOOLEAN column affinities.
				db.execSQL("REPLACE INTO data_services_reload_config (id, reloadNeeded) Values ('0', '1')");
			}
			if(oldVersion < 253) {
				db.execSQL("ALTER TABLE data_services_text_input ADD COLUMN barcodeAssumeGS1 BOOLEAN");
				db.execSQL("ALTER TABLE data_services_text_input_value ADD COLUMN barcodeAssumeGS1 BOOLEAN");
				db.execSQL("UPDATE data_services_config SET version = 0");
			}
		}
	}
}
