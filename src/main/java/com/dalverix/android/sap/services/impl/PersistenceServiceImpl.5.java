package com.dalverix.android.sap.services.impl;

import android.app.Service;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.dalverix.android.sap.database.DatabaseOpenHelper;
import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.materials.dataservices.DataServiceConditionImpl;
import com.dalverix.android.sap.materials.dataservices.DataServiceFormulaImpl;
import com.dalverix.android.sap.services.PersistenceService;
import com.dalverix.sap.shared.materials.dataservices.DataServiceCondition;
import com.dalverix.sap.shared.materials.dataservices.DataServiceConfig;
import com.dalverix.sap.shared.materials.dataservices.DataServiceConfigPageAttributes;
import com.dalverix.sap.shared.materials.dataservices.DataServiceFormula;
import com.dalverix.sap.shared.materials.dataservices.DataServiceImage;
import com.dalverix.sap.shared.materials.dataservices.DataServiceLineProfile;
import com.dalverix.sap.shared.materials.dataservices.DataServiceTab;
import com.dalverix.sap.shared.materials.dataservices.inputs.PersistableInputBox;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * Android service that writes data-service configs to SQLite and keeps them in an in-memory table
 * keyed by the int from getDataServiceConfigKey(backendId, userName); each stored row carries that
 * key as configId (or id in data_services_config).
 */
public class PersistenceServiceImpl extends Service implements PersistenceService {

	private Hashtable<Integer, DataServiceConfig> configs;
	private DatabaseOpenHelper databaseOpenHelper;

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

}
