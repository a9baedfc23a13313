package com.dalverix.android.sap.services.impl;

import android.app.Service;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.dalverix.android.sap.database.DatabaseOpenHelper;
import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.materials.ParentPageData;
import com.dalverix.android.sap.services.PersistenceService;
import com.dalverix.android.sap.util.DataServiceUtils;
import com.dalverix.sap.shared.materials.dataservices.DataServiceAction;
import com.dalverix.sap.shared.materials.dataservices.DataServiceCondition;
import com.dalverix.sap.shared.materials.dataservices.DataServiceContact;
import com.dalverix.sap.shared.materials.dataservices.DataServiceFormula;
import com.dalverix.sap.shared.materials.dataservices.DataServiceLine;
import com.dalverix.sap.shared.materials.dataservices.inputs.ButtonInput;
import com.dalverix.sap.shared.materials.dataservices.inputs.CheckboxInput;
import com.dalverix.sap.shared.materials.dataservices.inputs.ChoiceInput;
import com.dalverix.sap.shared.materials.dataservices.inputs.DateInput;
import com.dalverix.sap.shared.materials.dataservices.inputs.GPSInput;
import com.dalverix.sap.shared.materials.dataservices.inputs.OutgoingInputs;
import com.dalverix.sap.shared.materials.dataservices.inputs.PhotoInput;
import com.dalverix.sap.shared.materials.dataservices.inputs.SummaryInput;
import com.dalverix.sap.shared.materials.dataservices.inputs.TextInput;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class PersistenceServiceImpl extends Service implements PersistenceService {

	private DatabaseOpenHelper databaseOpenHelper;
	
	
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

	
}
