package com.dalverix.android.sap.services.impl;

import android.app.Service;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import com.dalverix.android.sap.database.DatabaseOpenHelper;
import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.services.PersistenceService;
import com.dalverix.android.sap.services.handler.PersistenceServiceListenerHandler;
import com.dalverix.sap.shared.materials.dataservices.DataServiceBackend;
import com.dalverix.sap.shared.materials.dataservices.DataServiceConfig;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

public class PersistenceServiceImpl extends Service implements PersistenceService {

	private Vector<PersistenceServiceListenerHandler> listeners = new Vector<PersistenceServiceListenerHandler>();
	
	private DatabaseOpenHelper databaseOpenHelper;
	private SharedPreferences sharedPrefs;
	private SharedPreferences.Editor prefsEditor;
	
	private Vector<String> licenseAllowedModules;
	private Properties licenseSettings;
	
	private Properties options;
	
	private Hashtable<Integer,DataServiceConfig> configs;
	
	private Vector<DataServiceBackend> backends;
	
	@Override
	public void setConfigUrlVersionHash(String hash) {
		if(hash != null) {
			prefsEditor.putString("configxmlversionhash", hash);
		} else {
			prefsEditor.remove("configxmlversionhash");
		}
		// Only this setter commits. The other prefsEditor setters only stage their change until
		// some later commit.
		prefsEditor.commit();
	}
	
	@Override
	public long getConfigUpdateTime() {
		// Returns 0 when unset. A stored value that is not a number throws NumberFormatException.
		return options.containsKey("config_url_update_time") ? Long.parseLong(options.getProperty("config_url_update_time")) : 0;
	}
	
	@Override
	public void setConfigUpdateTime(long time) {
		// 0 means "unset". Passing 0 clears the entry instead of storing "0".
		if(time != 0) {
			options.put("config_url_update_time", Long.toString(time));
		} else {
			if(options.containsKey("config_url_update_time")) {
				options.remove("config_url_update_time");
			}
		}
	}
	
	@Override
	public Vector<String> getAllowedModules() {
		return licenseAllowedModules;
	}

	@Override
	public void setAllowedModules(Vector<String> modules) {
		licenseAllowedModules = modules;
	}
	
	@Override
	public String getLicenseMessage() {
		// An unset message reads as "", never null.
		return licenseSettings.containsKey("license_message") ? licenseSettings.getProperty("license_message") : "";
	}
	
	@Override
	public void setLicenseMessage(String licenseMessage) {
		if(licenseMessage != null) {
			licenseSettings.setProperty("license_message", licenseMessage);
		} else {
			if(licenseSettings.containsKey("license_message")) {
				licenseSettings.remove("license_message");
			}
		}
	}
	
	@Override
	public long getLastSuccessfulLicenseCheck() {
		return licenseSettings.containsKey("license_last_successful_check") ? Long.parseLong(licenseSettings.getProperty("license_last_successful_check")) : 0;
	}
	
	@Override
	public void setLastSuccessfulLicenseCheck(long time) {
		licenseSettings.setProperty("license_last_successful_check", Long.toString(time));
	}
	
	@Override
	public int getLicenseState() {
		// An unset state reads as 0.
		return licenseSettings.containsKey("license_state") ? Integer.parseInt(licenseSettings.getProperty("license_state")) : 0;
	}

	@Override
	public void setLicenseState(int licenseState) {
		licenseSettings.setProperty("license_state", Integer.toString(licenseState));
	}
	
	@Override
	public long getLicenseValidUntilDate() {
		return licenseSettings.containsKey("license_valid_until") ? Long.parseLong(licenseSettings.getProperty("license_valid_until")) : 0;
	}

	@Override
	public void setLicenseValidUntilDate(long date) {
		licenseSettings.setProperty("license_valid_until", Long.toString(date));
	}

	@Override
	public String getLicenseCustomerId() {
		return sharedPrefs.getString("customer_id", null);
	}
	
	@Override
	public boolean isDemo() {
		return licenseSettings.containsKey("demo") ? Boolean.parseBoolean(licenseSettings.getProperty("demo")) : false;
	}

	@Override
	public boolean isTrial() {
		// license state 3 marks a trial license
		return getLicenseState() == 3;
	}
	
	@Override
	public boolean isTrialRequested() {
		return sharedPrefs.getBoolean("user_has_requested_trial", false);
	}
	
	@Override
	public void setDemo(boolean demo) {
		licenseSettings.setProperty("demo", Boolean.toString(demo));
	}
	
	@Override
	public void setTrialRequested(Boolean requested) {
		if(requested != null) {
			// A null Boolean removes the key, so isTrialRequested falls back to false.
			prefsEditor.putBoolean("user_has_requested_trial", requested);
		} else {
			prefsEditor.remove("user_has_requested_trial");
		}
	}
	
	@Override
	public void setLicenseCustomerId(String licenseCustomerId) {
		prefsEditor.putString("customer_id", licenseCustomerId);
	}
	
	@Override
	public void saveLicense() {
		// Modules are stored as one string joined with ";", e.g. ["ERP","workflow"] becomes
		// "ERP;workflow". An empty vector stores "". A module name containing ";" would split
		// wrongly when read back.
		StringBuffer allowedModules = new StringBuffer();
		for (int i = 0; i < licenseAllowedModules.size(); i++) {
			if (i > 0) {
				allowedModules.append(";");
			}
			allowedModules.append(licenseAllowedModules.get(i));
		}
		licenseSettings.setProperty("allowed_modules", allowedModules.toString());
		
		SQLiteDatabase db = null;
		try {
			db = databaseOpenHelper.getWritableDatabase();
			db.beginTransaction();
			// The table is cleared inside the same transaction as the inserts. If an insert
			// throws, the transaction is never marked successful and the old license rows survive
			// unchanged.
			db.delete("license", null, null);

			Enumeration<Object> keys = licenseSettings.keys();
			while (keys.hasMoreElements()) {
				// The cast holds only while licenseSettings gets its entries through setProperty,
				// which only stores String keys.
				final String theKey = (String) keys.nextElement();
				final String theValue = licenseSettings.getProperty(theKey);
				final ContentValues values = new ContentValues();
				values.put("theKey", theKey);
				values.put("theValue", theValue);
				db.insert("license", null, values);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Logger.e("PersistenceService", "saveLicenseSettings() failed", e);
		} finally {
			// db stays null when getWritableDatabase throws, and then there is no transaction to
			// end.
			if (db != null) {
				try {
					db.endTransaction();
				} catch (final Exception e) {
					Logger.w("PersistenceService", "Ending save license transaction failed", e);
				}
			}
		}
		// Listeners hear about the save even when the database write failed and was rolled back,
		// so the event does not prove the rows were stored.
		for (int i = 0; i < listeners.size(); ++i) {
			listeners.get(i).sendLicenseSaved();
		}
	}
	
	@Override
	public long getMaximumTimeInCache() {
		// With no stored limit, the cache time is unlimited (Long.MAX_VALUE).
		return options.containsKey("maximum_time_in_cache") ? Long.parseLong(options.getProperty("maximum_time_in_cache")) : Long.MAX_VALUE;
	}
	
	@Override
	public long getTimeToLive() {
		// Stored -1 or a disallowed client configuration gives the default, and -2 gives the
		// maximum time in cache. Any other value, including other negatives, is returned as it is.
		long ttl = getUserTimeToLive();
		// -1 means the default time-to-live, -2 the maximum time in cache
		if(ttl == -1L || !isClientConfigurationAllowed()) {
			ttl = getDefaultTimeToLive();
		} else if(ttl == -2L) {
			ttl = getMaximumTimeInCache();
		}
		return ttl;
	}
	
	@Override
	public long getUserTimeToLive() {
		long ttl = -1L;
		// A missing preference reads as "-1", which is the default-TTL marker. An unparsable value
		// also leaves -1.
		String ttl_s = sharedPrefs.getString("user_time_to_live", Long.toString(-1L));
		try {
			ttl = Long.parseLong(ttl_s);
		} catch(NumberFormatException nfe) {
			Logger.e("PersistenceService", "error parsing stored user time-to-live value");
		}
		return ttl;
	}

	@Override
	public void setMaximumTimeInCache(final long tic) {
		options.setProperty("maximum_time_in_cache", Long.toString(tic));
	}
	
	@Override
	public void setUserTimeToLive(long ttl) {
		prefsEditor.putString("user_time_to_live",  Long.toString(ttl));
	}
	
	@Override
	public boolean isDataServicesAllowed() {
		return licenseAllowedModules.contains("single backend") || licenseAllowedModules.contains("multi backend");
	}
	
	@Override
	public boolean isErpAllowed() {
		return licenseAllowedModules.contains("ERP");
	}
	
	@Override
	public boolean isInventoryAllowed() {
		return licenseAllowedModules.contains("inventory");
	}
	
	@Override
	public boolean isWorkflowAllowed() {
		return licenseAllowedModules.contains("workflow");
	}

	@Override
	public boolean isQuickstart() {
		return licenseAllowedModules.contains("quickstart");
	}

	@Override
	public boolean isMultiBackendAllowed() {
		// A trial allows multi-backend only when the license is not a quickstart license. Demo
		// mode allows it in every case.
		return licenseAllowedModules.contains("multi backend") || isDemo() || (isTrial() && !isQuickstart());
	}

	@Override
	public boolean isOneForAllBackendConfigured() {
		final Vector<DataServiceBackend> dataBackends = getDataServiceBackends();
		final boolean isMultiBackend = isMultiBackendAllowed();
		// Without multi-backend rights, only the first backend is looked at, because the others
		// would not be in use.
		for (int i = 0; i < dataBackends.size(); ++i) {
			if (i != 0 && !isMultiBackend) {
				break;
			}
			final DataServiceBackend dsBackend = dataBackends.elementAt(i);
			if ("oneforall".equals(dsBackend.getAuthType())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean isOneForAllBackendsInDifferentModules()
	{
		int numberOfModulesWithOneForAllBackends = 0;

		// The web service backend counts as a single module
		if("oneforall".equals(getWebserviceBackendAuthType()))
		{
			++numberOfModulesWithOneForAllBackends;
		}

		// Data service backends count as one module at most ...
		final Vector<DataServiceBackend> dataBackends = getDataServiceBackends();
		final boolean isMultiBackend = isMultiBackendAllowed();

		for (int i = 0; i < dataBackends.size(); ++i)
		{
			// ... and only the first backend counts unless multi-backend is allowed
			if (i != 0 && !isMultiBackend)
			{
				break;
			}

			final DataServiceBackend dsBackend = dataBackends.elementAt(i);
			// A hidden backend counts only if the user can choose to show it.
			if ("oneforall".equals(dsBackend.getAuthType()) && (dsBackend.isVisible() || dsBackend.isVisibilityChoice()))
			{
				++numberOfModulesWithOneForAllBackends;
				// Several one-for-all data backends still count as one module.
				break;
			}
		}

		// Also count the workflow module if it is active ...
		if (getWorkflow() != null)
		{
			// ... once at most
			for (int i = 0; i < getWorkflow().getWebServiceURLBackendCount(); ++i)
			{
				if("oneforall".equals(getWorkflow().getWebServiceURLBackendAt(i).getAuthType()))
				{
					++numberOfModulesWithOneForAllBackends;
					break;
				}
			}
		}

		// True only when at least two distinct modules (web service, data services, workflow) each
		// use one-for-all authentication.
		return numberOfModulesWithOneForAllBackends > 1;
	}
	
	@Override
	public HashMap<String, List<String>> getVisibleAutoReloadPages()	{
		final HashMap<String, List<String>> result = new HashMap<String, List<String>>();
		for (int i = 0; i < backends.size(); ++i) {
			final DataServiceBackend backend = backends.elementAt(i);
			if (backend.isVisible()) {
				// Configs are looked up per backend and user, so the user's name for each backend
				// is part of the key.
				final DataServiceConfig config = getDataServiceConfig(backend.getInternalId(), getUsernameForBackendId(backend.getInternalId()));
				if (config != null) {
					// The map is keyed by the backend's internal id. Visible backends with no
					// config are left out.
					result.put(backend.getInternalId(), config.getAutoReloadPages());
				}
			}
		}
		return result;
	}
	
	@Override
	public boolean autoReloadPagesAvailable() {
		boolean result = false;
		for (int i = 0; i < backends.size(); ++i) {
			final DataServiceBackend backend = backends.elementAt(i);
			if (backend.isVisible()) {
				final DataServiceConfig config = getDataServiceConfig(backend.getInternalId(), getUsernameForBackendId(backend.getInternalId()));
				if (config != null) {
					final List<String> autoReloadPages = config.getAutoReloadPages();
					if (autoReloadPages.size() > 0) {
						result = true;
						break;
					}
				}
			}
		}
		return result;
	}
	
	@Override
	public int getAutoReloadPagesAlarmActive()	{
		return sharedPrefs.getInt("auto_reload_pages_alarm_active", 0);
	}
	
	@Override
	public void setAutoReloadPagesAlarmActive(int interval) {
		prefsEditor.putInt("auto_reload_pages_alarm_active", interval);
	}
	
	@Override
	public DataServiceConfig getDataServiceConfig(String backendId, String userName) {
		final int dataServiceConfigKeyHash = getDataServiceConfigKey(backendId, userName);
		// The key is a hash of backendId and userName. Two pairs with the same hash would share
		// one entry.
		return configs.containsKey(dataServiceConfigKeyHash) ? configs.get(dataServiceConfigKeyHash) : null;
	}
}
