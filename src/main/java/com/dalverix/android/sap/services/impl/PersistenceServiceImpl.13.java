package com.dalverix.android.sap.services.impl;

import android.app.Service;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.dalverix.android.sap.database.DatabaseOpenHelper;
import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.materials.dataservices.DataServiceConditionImpl;
import com.dalverix.android.sap.materials.dataservices.DataServiceFormulaImpl;
import com.dalverix.android.sap.materials.dataservices.DataServiceLineProfileImpl;
import com.dalverix.android.sap.materials.dataservices.DataServicePageImpl;
import com.dalverix.android.sap.services.PersistenceService;
import com.dalverix.android.sap.util.CacheUtils;
import com.dalverix.sap.shared.materials.dataservices.DataServiceBackend;
import com.dalverix.sap.shared.materials.dataservices.DataServiceCondition;
import com.dalverix.sap.shared.materials.dataservices.DataServiceFormula;
import com.dalverix.sap.shared.materials.dataservices.DataServiceLineProfile;
import com.dalverix.sap.shared.materials.dataservices.DataServicePage;
import com.dalverix.sap.shared.materials.dataservices.inputs.OutgoingInputs;
import java.util.Hashtable;

/**
 * Android service that reads and deletes cached data service pages, line profiles and offline
 * queue entries in the local SQLite database. Public methods catch and log failures and return a
 * neutral value (false, null or an empty or partial table) instead of throwing.
 */
public class PersistenceServiceImpl extends Service implements PersistenceService {

	private DatabaseOpenHelper databaseOpenHelper;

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

}
