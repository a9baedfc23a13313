package com.dalverix.android.sap.services.impl;

import android.app.Service;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.dalverix.android.sap.database.DatabaseOpenHelper;
import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.materials.dataservices.inputs.ChoiceOptionImpl;
import com.dalverix.android.sap.services.PersistenceService;
import com.dalverix.android.sap.util.CacheUtils;
import com.dalverix.sap.shared.materials.dataservices.DataServiceBackend;
import com.dalverix.sap.shared.materials.dataservices.DataServiceCondition;
import com.dalverix.sap.shared.materials.dataservices.DataServiceConfig;
import com.dalverix.sap.shared.materials.dataservices.DataServiceFormula;
import com.dalverix.sap.shared.materials.dataservices.inputs.ChoiceInput;
import com.dalverix.sap.shared.materials.dataservices.inputs.ChoiceOption;
import com.dalverix.sap.shared.materials.dataservices.inputs.Input;
import com.dalverix.sap.shared.materials.dataservices.inputs.OutgoingInputs;
import com.dalverix.sap.shared.materials.dataservices.inputs.SortedInputBox;
import com.dalverix.sap.shared.materials.dataservices.inputs.SortedInputs;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

public class PersistenceServiceImpl extends Service implements PersistenceService {

	private Properties options;

	private DatabaseOpenHelper databaseOpenHelper;

	// memory cache
	private Hashtable<Integer, DataServiceConfig> configs;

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

}
