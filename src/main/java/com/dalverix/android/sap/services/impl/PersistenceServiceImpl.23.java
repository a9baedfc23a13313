package com.dalverix.android.sap.services.impl;

import android.app.Service;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Message;
import android.text.TextUtils;
import com.dalverix.android.sap.comm.cookie.Cookie;
import com.dalverix.android.sap.database.DatabaseOpenHelper;
import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.materials.SSOLoginConfigurationImpl;
import com.dalverix.android.sap.services.PersistenceService;
import com.dalverix.android.sap.services.callback.FindCachedDataServiceFileCallback;
import com.dalverix.android.sap.services.callback.StoreDataServiceFileCallback;
import com.dalverix.android.sap.services.handler.PersistenceServiceListenerHandler;
import com.dalverix.android.sap.util.SharedPrefsUtils;
import com.dalverix.sap.shared.materials.SSOLoginConfiguration;
import com.dalverix.sap.shared.materials.mwa.MWAWorkflow;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

public class PersistenceServiceImpl extends Service implements PersistenceService {

	// Members

	private SharedPreferences sharedPrefs;

	private SharedPreferences.Editor prefsEditor;

	private DatabaseOpenHelper databaseOpenHelper;

	private PersistenceServiceHandler handler;

	private Properties options;

	private Vector<PersistenceServiceListenerHandler> listeners = new Vector<PersistenceServiceListenerHandler>();

	// ------------------------------ GET/SET OPTIONS ------------------------------
	@Override
	public void setHttpUsername(String systemName, String httpUsername) {
		// The username is stored encrypted under a key that ends with the system name, so each
		// system has its own entry. Null removes the entry.
		if (httpUsername != null) {
			this.options.setProperty("option_http_username" + systemName, SharedPrefsUtils.encrypt(httpUsername, this));
		} else {
			if (this.options.containsKey("option_http_username" + systemName)) {
				this.options.remove("option_http_username" + systemName);
			}
		}
	}

	@Override
	public String getHttpPassword(String systemName) {
		String httpPassword = null;

		// Null and empty stored values are returned as they are, without decryption. A missing key
		// gives null.
		if (this.options.containsKey("option_http_password" + systemName)) {
			httpPassword = (String) this.options.get("option_http_password" + systemName);
			if ((httpPassword != null) && !"".equals(httpPassword)) {
				httpPassword = SharedPrefsUtils.decrypt(httpPassword, this);
			}
		}

		return httpPassword;
	}

	@Override
	public void setHttpPassword(String systemName, String httpPassword) {

		if (httpPassword != null) {
			// Null removes the stored password instead of encrypting it.
			this.options.setProperty("option_http_password" + systemName, SharedPrefsUtils.encrypt(httpPassword, this));
		} else {
			if (this.options.containsKey("option_http_password" + systemName)) {
				this.options.remove("option_http_password" + systemName);
			}
		}
	}

	@Override
	public Vector getSSOConfigurations() {

		Vector<SSOLoginConfiguration> ssoLoginConfigs = new Vector<SSOLoginConfiguration>();
		Cursor cursor = null;
		try {
			SQLiteDatabase database = databaseOpenHelper.getReadableDatabase();
			cursor = database.query("sso_configurations", null, null, null, null, null, null);

			// Columns are read by position, so this loop relies on the table's column order: name,
			// loginURL, postParamUser, postParamPassword, cookieName, userAgent,
			// tokenStorageMethod, credentialsStorageMethod, credentialType. Reordering the schema
			// silently swaps fields.
			while (cursor.moveToNext()) {
				SSOLoginConfiguration ssoLoginConfig = new SSOLoginConfigurationImpl(cursor.getString(1));
				ssoLoginConfig.setName(cursor.getString(0));
				ssoLoginConfig.setPostParamUser(cursor.getString(2));
				ssoLoginConfig.setPostParamPassword(cursor.getString(3));
				ssoLoginConfig.setCookieName(cursor.getString(4));
				ssoLoginConfig.setUserAgent(cursor.getString(5));
				ssoLoginConfig.setTokenStorageMethod(cursor.getString(6));
				ssoLoginConfig.setCredentialsStorageMethod(cursor.getString(7));
				ssoLoginConfig.setCredentialType(cursor.getString(8));

				// load additional post params
				Cursor additionalPostParamsCursor = null;

				// The inner cursor gets its own finally so it is closed on every row, even when
				// building a later row throws.
				try {
					String sqlCondition = "name = ?";
					String[] sqlParams = new String[] { ssoLoginConfig.getName() };
					// Extra post params are joined to their configuration by name, so two
					// configurations with the same name would share each other's params.
					additionalPostParamsCursor = database
							.query("sso_configurations_additional_post_params", null, sqlCondition, sqlParams, null, null, null);
					while ((additionalPostParamsCursor != null) && additionalPostParamsCursor.moveToNext()) {
						String key = additionalPostParamsCursor.getString(1);
						String value = additionalPostParamsCursor.getString(2);
						ssoLoginConfig.getAdditionalPostParams().put(key, value);
					}
				} finally {
					if (additionalPostParamsCursor != null) {
						try {
							additionalPostParamsCursor.close();
						} catch (Exception e) {
							Logger.w("PersistenceService", "close cursor failed", e);
						}
					}
				}

				ssoLoginConfigs.addElement(ssoLoginConfig);
			}
		} catch (Exception e) {
			Logger.e("PersistenceService", "get SSO configurations failed", e);
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
					Logger.w("PersistenceService", "close cursor failed", e);
				}
			}
		}

		return ssoLoginConfigs;
	}

	@Override
	public void setSSOConfigurations(Vector ssoLoginConfigs) {
		SQLiteDatabase database = null;

		try {
			database = databaseOpenHelper.getWritableDatabase();
			// Both tables are cleared and refilled in one transaction. If any insert throws,
			// setTransactionSuccessful is skipped and endTransaction rolls back, keeping the old
			// rows.
			database.beginTransaction();

			// delete old entries
			database.delete("sso_configurations", null, null);
			// Params are removed together with their configurations so no rows stay behind for
			// names that are no longer stored.
			database.delete("sso_configurations_additional_post_params", null, null);

			for (int i = 0; i < ssoLoginConfigs.size(); i++) {
				SSOLoginConfiguration ssoLoginConfig = (SSOLoginConfiguration) ssoLoginConfigs.elementAt(i);
				ContentValues values = new ContentValues();
				values.put("name", ssoLoginConfig.getName());
				values.put("loginURL", ssoLoginConfig.getLoginURL());
				values.put("postParamUser", ssoLoginConfig.getPostParamUser());
				values.put("postParamPassword", ssoLoginConfig.getPostParamPassword());
				values.put("cookieName", ssoLoginConfig.getCookieName());
				values.put("userAgent", ssoLoginConfig.getUserAgent());
				values.put("tokenStorageMethod", ssoLoginConfig.getTokenStorageMethod());
				values.put("credentialsStorageMethod", ssoLoginConfig.getCredentialsStorageMethod());
				values.put("credentialType", ssoLoginConfig.getCredentialType());
				database.insert("sso_configurations", null, values);

				// insert additional post params
				Enumeration<String> keys = ssoLoginConfig.getAdditionalPostParams().keys();
				while (keys.hasMoreElements()) {
					String key = keys.nextElement();
					String value = (String) ssoLoginConfig.getAdditionalPostParams().get(key);
					// The params rows take the configuration's name as their link back, matching
					// the lookup in getSSOConfigurations.
					addSSOConfigurationAdditionalPostParam(database, key, value, ssoLoginConfig.getName());
				}
			}

			database.setTransactionSuccessful();
		} catch (Exception e) {
			Logger.e("PersistenceService", "set SSO configurations failed", e);
		} finally {
			// endTransaction runs only when the database was obtained; a failure in
			// getWritableDatabase leaves nothing to end.
			if (database != null) {
				try {
					database.endTransaction();
				} catch (Exception e) {
					Logger.w("PersistenceService", "Ending set sso configurations transaction failed", e);
				}
			}
		}
	}

	private void addSSOConfigurationAdditionalPostParam(SQLiteDatabase database, String key, String value, String ssoConfigName) {
		// STORE SSO CONFIGURATION ADDITIONAL POST PARAM IN DATABASE
		ContentValues values = new ContentValues();
		values.put("name", ssoConfigName);
		values.put("theKey", key);
		values.put("theValue", value);
		database.insert("sso_configurations_additional_post_params", null, values);
	}

	@Override
	public SSOLoginConfiguration getSSOConfigByInternalId(String internalId) {
		SSOLoginConfiguration currentSSOLoginConfig = null;
		Vector<SSOLoginConfiguration> ssoLoginConfigs = getSSOConfigurations();

		// iterate through list and get SSO config based on the internal id
		for (int i = 0; i < ssoLoginConfigs.size(); i++) {
			// internalId must not be null, since equals is called on it. The first match wins.
			if (internalId.equals(ssoLoginConfigs.elementAt(i).getInternalId())) {
				currentSSOLoginConfig = ssoLoginConfigs.elementAt(i);
				break;
			}
		}

		return currentSSOLoginConfig;
	}

	@Override
	public SSOLoginConfiguration getSSOConfigBySystemName(String ssoSystemName) {

		if (ssoSystemName != null) {
			Vector<SSOLoginConfiguration> ssoLoginConfigs = getSSOConfigurations();
			if (ssoLoginConfigs != null) {

				// iterate through list and get SSO config based on the system name
				for (int i = 0; i < ssoLoginConfigs.size(); i++) {
					if (ssoSystemName.equals(ssoLoginConfigs.elementAt(i).getName())) {
						return ssoLoginConfigs.elementAt(i);
					}
				}
			}
		}

		return null;
	}

	@Override
	public String getSSOLoginCookie(String ssoSystemName) {
		// The cookie is stored in plain form, unlike the HTTP credentials, which are encrypted.
		return this.options.containsKey("option_sso_login_cookie" + ssoSystemName) ? (String) this.options.get("option_sso_login_cookie"
				+ ssoSystemName) : null;
	}

	@Override
	public void setSSOLoginCookie(String ssoSystemName, String ssoCookie) {
		// A null system name is ignored, so no option key ending in "null" is written.
		if (ssoSystemName != null) {
			if (ssoCookie != null) {
				this.options.setProperty("option_sso_login_cookie" + ssoSystemName, ssoCookie);
			} else {
				if (this.options.containsKey("option_sso_login_cookie" + ssoSystemName)) {
					this.options.remove("option_sso_login_cookie" + ssoSystemName);
				}
			}
		}
	}

	@Override
	public void setCookies(Vector<Cookie> cookies) {
		SQLiteDatabase db = null;

		try {
			db = databaseOpenHelper.getWritableDatabase();
			// A handle that comes back closed is closed again and fetched once more before the
			// transaction starts.
			if (!db.isOpen()) {
				db.close();
				db = databaseOpenHelper.getWritableDatabase();
			}
			// Cookies are replaced as a whole inside one transaction. A failed insert rolls back
			// and the previous cookies stay.
			db.beginTransaction();

			// delete old entries
			db.delete("cookies", null, null);

			// write new entries
			for (int i = 0; i < cookies.size(); i++) {
				Cookie cookie = cookies.elementAt(i);
				ContentValues values = new ContentValues();
				values.put("name", cookie.getName());
				values.put("value", cookie.getValue());
				values.put("domain", cookie.getDomain());
				values.put("path", cookie.getPath());
				// A missing expiry date is stored as -1; getCookies turns any value above -1 back
				// into a Date.
				if (cookie.getExpires() != null) {
					values.put("expires", cookie.getExpires().getTime());
				} else {
					values.put("expires", -1);
				}
				// The boolean is stored by SQLite as 1 or 0, which getCookies reads back as an
				// int.
				values.put("secure", cookie.isSecure());
				db.insert("cookies", null, values);
			}

			db.setTransactionSuccessful();
		} catch (Exception e) {
			Logger.e("PersistenceService", "set cookies failed", e);
		} finally {
			if (db != null) {
				try {
					db.endTransaction();
				} catch (Exception e) {
					Logger.w("PersistenceService", "Ending set cookies transaction failed", e);
				}
			}
		}
	}

	@Override
	public Vector<Cookie> getCookies() {
		Vector<Cookie> cookies = new Vector<Cookie>();
		Cursor cursor = null;
		try {
			SQLiteDatabase db = databaseOpenHelper.getReadableDatabase();
			cursor = db.query("cookies", null, null, null, null, null, null);
			// Columns are read by position: name, value, domain, path, expires, secure. This must
			// match the insert order in setCookies.
			while (cursor.moveToNext()) {
				Cookie cookie = new Cookie();
				cookie.setName(cursor.getString(0));
				cookie.setValue(cursor.getString(1));
				cookie.setDomain(cursor.getString(2));
				cookie.setPath(cursor.getString(3));

				// A value of -1 leaves expires unset, so the cookie keeps the null expiry it was
				// saved with.
				long expires = cursor.getLong(4);
				if (expires > -1) {
					cookie.setExpires(new Date(expires));
				}

				cookie.setSecure(cursor.getInt(5) == 1 ? true : false);

				cookies.addElement(cookie);
			}
		} catch (Exception e) {
			Logger.e("PersistenceService", "get cookies failed", e);
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
					Logger.w("PersistenceService", "close cursor failed", e);
				}
			}
		}

		return cookies;
	}

	// Mobile Iron

	@Override
	public boolean isMobileIronConfigRequested() {
		return sharedPrefs.getBoolean("mobileiron_config_requested", false);
	}

	@Override
	public void setMobileIronConfigRequested(boolean miRequested) {
		// Only the editor is changed here. The value shows up in sharedPrefs after the editor is
		// committed or applied somewhere else.
		prefsEditor.putBoolean("mobileiron_config_requested", miRequested);
	}

	@Override
	public boolean hasMobileIronConfigChanged() {

		// changed if either a config url or a customer id is available
		String miConfig = sharedPrefs.getString("mobileiron_configxml", null);
		if (TextUtils.isEmpty(miConfig)) {
			miConfig = sharedPrefs.getString("mobileiron_customer_id", null);
			if (TextUtils.isEmpty(miConfig)) {
				return false;
			}
		}

		return true;
	}

	@Override
	public void setMobileIronConfigProcessed() {
		// Clearing both keys makes hasMobileIronConfigChanged return false once the editor is
		// committed.
		prefsEditor.remove("mobileiron_customer_id");
		prefsEditor.remove("mobileiron_configxml");
	}

	@Override
	public String getMobileIronConfigUrl() {
		return sharedPrefs.getString("mobileiron_configxml", null);
	}

	@Override
	public String getMobileIronCustomerId() {
		return sharedPrefs.getString("mobileiron_customer_id", null);
	}

	// Android For Work

	@Override
	public String getAndroidForWorkConfigUrl() {
		return sharedPrefs.getString("app_restriction_configxml", null);
	}

	@Override
	public void setAndroidForWorkConfigUrl(String url) {
		// Like the MobileIron setters, this only stages the value on the editor.
		prefsEditor.putString("app_restriction_configxml", url);
	}

	@Override
	public String getAndroidForWorkCustomerId() {
		return sharedPrefs.getString("app_restriction_customer_id", null);
	}

	@Override
	public void setAndroidForWorkCustomerId(String customerId) {
		prefsEditor.putString("app_restriction_customer_id", customerId);
	}

	// address book integration

	@Override
	public void setDataServiceAccountSearchInputNameForAddressBookIntegration(String accountSearchInputName) {
	}

	@Override
	public void setDataServiceAccountSearchPageNameForAddressBookIntegration(String accountSearchPageName) {
	}

	@Override
	public void setDataServiceAccountSearchButtonNameForAddressBookIntegration(String accountSearchButtonName) {
	}

	@Override
	public void setDataServiceAccountPageNameForAddressBookIntegration(String accountPageName) {
	}

	@Override
	public String getDataServiceContactPageNameForAddressBookIntegration() {
		return null;
	}

	@Override
	public void setDataServiceContactPageNameForAddressBookIntegration(String contactPageName) {
	}

	@Override
	public String getDataServiceEmployeePageNameForAddressBookIntegration() {
		return null;
	}

	@Override
	public void setDataServiceEmployeePageNameForAddressBookIntegration(String employeePageName) {
	}

	// Workflow

	@Override
	public MWAWorkflow getWorkflow() {
		return null;
	}

	@Override
	public void setWorkflow(MWAWorkflow workflow) {

		// rts workflow saved
		for (int i = 0; i < listeners.size(); i++) {
			listeners.elementAt(i).sendWorkflowSaved();
		}
	}

	@Override
	public boolean isDefaultApprovalsInInbox() {
		return false;
	}

	@Override
	public void setDefaultApprovalInInbox(boolean add) {
	}

	// data service workflow integration

	public void setDataServiceBackendForWorkflowIntegration(String data) {
	}

	@Override
	public boolean isDataServiceWorkflowIntegrationEnabled() {
		return false;
	}

	@Override
	public void setDataServiceWorkflowIntegrationEnabled(boolean enabled) {
	}

	// BB integration

	@Override
	public String getBBIntegrationDefaultSubject() {
		return null;
	}

	@Override
	public void setBBIntegrationDefaultSubject(String subject) {
	}

	@Override
	public String getBBIntegrationDefaultSender() {
		return null;
	}

	@Override
	public void setBBIntegrationDefaultSender(String sender) {
	}

	// Caching

	@Override
	public void findFileOnFileSystem(Vector<String> registeredPaths, String key, String fileName, FindCachedDataServiceFileCallback callback,
			boolean downloadFile) {
		// File lookups and stores are queued to the handler as messages and run there, so results
		// arrive only through the callbacks.
		addCacheRequest(new CacheRequest(key, fileName, callback, registeredPaths, downloadFile));
	}

	@Override
	public void storeInTemporaryCache(String key, String fileName, byte[] data, StoreDataServiceFileCallback callback) {
		// A null directory marks a temporary cache store; storePersistent passes its directory in
		// the same place.
		addCacheRequest(new CacheRequest(key, fileName, data, callback, null));
	}

	@Override
	public void storePersistent(String directory, String key, String fileName, byte[] data, StoreDataServiceFileCallback callback) {
		addCacheRequest(new CacheRequest(key, fileName, data, callback, directory));
	}

	// hands the request to the service handler as message 3
	private void addCacheRequest(CacheRequest request) {
		Message msg = new Message();
		msg.what = 3;
		msg.obj = request;
		// The handler is used without a null check, so cache requests made before it is set up
		// will throw.
		handler.sendMessage(msg);
	}

}
