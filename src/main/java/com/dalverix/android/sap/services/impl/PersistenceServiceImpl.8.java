package com.dalverix.android.sap.services.impl;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.content.LocalBroadcastManager;

import com.dalverix.android.sap.R;
import com.dalverix.android.sap.database.DatabaseOpenHelper;
import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.services.PersistenceService;
import com.dalverix.sap.shared.materials.SSOLoginConfiguration;
import com.dalverix.sap.shared.materials.SapBackendCredentials;
import com.dalverix.sap.shared.materials.dataservices.DataServiceBackend;
import com.dalverix.sap.shared.materials.dataservices.DataServiceBox;
import com.dalverix.sap.shared.materials.dataservices.DataServiceFile;
import com.dalverix.sap.shared.materials.dataservices.DataServiceImage;
import com.dalverix.sap.shared.materials.dataservices.DataServiceLastHit;
import com.dalverix.sap.shared.materials.dataservices.DataServiceLineProfile;
import com.dalverix.sap.shared.materials.dataservices.DataServicePage;
import com.dalverix.sap.shared.materials.dataservices.inputs.OutgoingInputs;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class PersistenceServiceImpl extends Service implements PersistenceService {

	private DatabaseOpenHelper databaseOpenHelper;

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

}
