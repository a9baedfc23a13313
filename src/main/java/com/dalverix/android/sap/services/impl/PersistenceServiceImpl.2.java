package com.dalverix.android.sap.services.impl;

import android.app.Service;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.dalverix.android.sap.database.DatabaseOpenHelper;
import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.materials.TranslationImpl;
import com.dalverix.android.sap.materials.dataservices.DataServiceBackendImpl;
import com.dalverix.android.sap.services.PersistenceService;
import com.dalverix.android.sap.services.handler.PersistenceServiceListenerHandler;
import com.dalverix.sap.shared.materials.dataservices.DataServiceBackend;
import com.dalverix.sap.shared.materials.dataservices.IllegalBackendException;
import com.dalverix.sap.shared.materials.erp.InventoryLocation;
import com.dalverix.sap.shared.materials.erp.SalesOrderFilter;
import com.dalverix.sap.shared.options.Translation;
import com.dalverix.sap.shared.options.erp.PropertyKey;
import com.dalverix.sap.shared.util.DataUtils;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Persistence service implementation. Reads and writes data service backends,
 * translations, options and configuration URLs through the local database and
 * shared preferences.
 */
public class PersistenceServiceImpl extends Service implements PersistenceService {
	private Vector<PersistenceServiceListenerHandler> listeners = new Vector<PersistenceServiceListenerHandler>();
	
	private SharedPreferences sharedPrefs;
	
	private SharedPreferences.Editor prefsEditor;
	
	/**
	 * Internal database.
	 */
	private DatabaseOpenHelper databaseOpenHelper;
	
	// Data Services
	private Vector<DataServiceBackend> backends;
	
	// translations: Key = lower case name, value = translation
	private Hashtable<String, Translation> translations;
	
	// Options
	private Properties options;
	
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
}
