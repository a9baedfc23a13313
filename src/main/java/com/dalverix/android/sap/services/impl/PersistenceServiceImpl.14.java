package com.dalverix.android.sap.services.impl;

import android.app.Service;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dalverix.android.sap.R;
import com.dalverix.android.sap.comm.communications.DataServiceGetData;
import com.dalverix.android.sap.comm.communications.DataServiceGetDataCallback;
import com.dalverix.android.sap.database.DatabaseOpenHelper;
import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.materials.DataServiceOfflineQueueItem;
import com.dalverix.android.sap.materials.ParentPageData;
import com.dalverix.android.sap.materials.dataservices.DataServiceImageImpl;
import com.dalverix.android.sap.materials.dataservices.inputs.ButtonInputImpl;
import com.dalverix.android.sap.materials.dataservices.inputs.CheckboxInputImpl;
import com.dalverix.android.sap.materials.dataservices.inputs.ChoiceInputImpl;
import com.dalverix.android.sap.materials.dataservices.inputs.DateInputImpl;
import com.dalverix.android.sap.materials.dataservices.inputs.GPSInputImpl;
import com.dalverix.android.sap.materials.dataservices.inputs.OutgoingInputsImpl;
import com.dalverix.android.sap.materials.dataservices.inputs.PhotoInputImpl;
import com.dalverix.android.sap.materials.dataservices.inputs.SummaryInputImpl;
import com.dalverix.android.sap.materials.dataservices.inputs.TextInputImpl;
import com.dalverix.android.sap.services.PersistenceService;
import com.dalverix.sap.shared.materials.dataservices.DataServiceBackend;
import com.dalverix.sap.shared.materials.dataservices.DataServiceImage;
import com.dalverix.sap.shared.materials.dataservices.DataServicePage;
import com.dalverix.sap.shared.materials.dataservices.inputs.ButtonInput;
import com.dalverix.sap.shared.materials.dataservices.inputs.CheckboxInput;
import com.dalverix.sap.shared.materials.dataservices.inputs.ChoiceInput;
import com.dalverix.sap.shared.materials.dataservices.inputs.DateInput;
import com.dalverix.sap.shared.materials.dataservices.inputs.GPSInput;
import com.dalverix.sap.shared.materials.dataservices.inputs.OutgoingInputs;
import com.dalverix.sap.shared.materials.dataservices.inputs.PhotoInput;
import com.dalverix.sap.shared.materials.dataservices.inputs.SummaryInput;
import com.dalverix.sap.shared.materials.dataservices.inputs.TextInput;

import de.drarivel.sap.comm.ws.callback.BytesLoadedCallback;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Android Service that reads the offline queue and cached data service pages from SQLite through
 * databaseOpenHelper. Every cursor column is read by position, so these methods depend on the
 * column order of each table; reordering or inserting columns in the schema silently shifts every
 * getString/getInt index below.
 */
public class PersistenceServiceImpl extends Service implements PersistenceService {

	private DatabaseOpenHelper databaseOpenHelper;

	private Vector<DataServiceBackend> backends;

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

}
