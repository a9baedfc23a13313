package com.dalverix.android.sap.services.impl;

import android.app.Service;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import com.dalverix.android.sap.database.DatabaseOpenHelper;
import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.materials.MaintenanceWindowImpl;
import com.dalverix.android.sap.materials.ProxyData;
import com.dalverix.android.sap.materials.SapBackendCredentialsImpl;
import com.dalverix.android.sap.services.PersistenceService;
import com.dalverix.android.sap.util.SharedPrefsUtils;
import com.dalverix.sap.shared.materials.MaintenanceWindow;
import com.dalverix.sap.shared.materials.SSOLoginConfiguration;
import com.dalverix.sap.shared.materials.SapBackendCredentials;
import com.dalverix.sap.shared.materials.dataservices.DataServiceBackend;
import com.dalverix.sap.shared.materials.dataservices.IllegalBackendException;
import com.dalverix.sap.shared.materials.mwa.MWANotification;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Android Service that holds app settings in three places: SharedPreferences (proxy, certificate
 * alias and chain, logging and password flags), an in-memory Properties object (options), and
 * SQLite tables (client certificate, maintenance windows). Credentials are also kept in two
 * in-memory tables keyed by id.
 */
public class PersistenceServiceImpl extends Service implements PersistenceService {
    private Vector<DataServiceBackend> backends;
    private DatabaseOpenHelper databaseOpenHelper;
    private Properties options;
    private SharedPreferences.Editor prefsEditor;
    private SharedPreferences sharedPrefs;
    private Hashtable<String, SapBackendCredentials> ssoAuthSessionCredentialsTable;
    private Hashtable<String, SapBackendCredentials> transientCredentialsTable;

    /**
     * Copies stored credentials into the transient table so later lookups need no database read.
     * "username" backends are keyed by their internal id. All "oneforall" backends share one
     * global entry. SSO systems are handled once per system name.
     */
    @Override
    public void makePersistentCredentialsTransient() {
        Vector<DataServiceBackend> backends = getDataServiceBackends();
        // Set while scanning and used after the loop, so the global entry is loaded at most once
        // however many "oneforall" backends exist.
        boolean needsUsernameOneForAllCredentials = false;
        Vector<String> ssoLoginSystemNames = new Vector<String>();
        for (int i = 0; i < backends.size(); i++) {
            DataServiceBackend backend = backends.elementAt(i);
            if ("username".equals(backend.getAuthType())) {
                transientCredentialsTable.put(backend.getInternalId(), getPersistentCredentials(backend.getInternalId()));
            } else if ("oneforall".equals(backend.getAuthType())) {
                needsUsernameOneForAllCredentials = true;
            } else if ("sso".equals(backend.getAuthType()) && backend.getSSOLoginSystemName() != null) {
                // Several backends can point to the same SSO login system. This keeps each system
                // name once, so its config is looked up once.
                if (ssoLoginSystemNames.contains(backend.getSSOLoginSystemName()) == false) {
                    ssoLoginSystemNames.addElement(backend.getSSOLoginSystemName());
                }
            }
        }
        if (needsUsernameOneForAllCredentials) {
            transientCredentialsTable.put("com.dalverix.sap.shared.services.PersistenceService.CREDENTIALS_ID_GLOBAL",
                getPersistentCredentials("com.dalverix.sap.shared.services.PersistenceService.CREDENTIALS_ID_GLOBAL"));
        }
        for (int i = 0; i < ssoLoginSystemNames.size(); i++) {
            SSOLoginConfiguration ssoLoginConfig = getSSOConfigBySystemName(ssoLoginSystemNames.elementAt(i));
            // Only SSO configs whose storage method is none of Persistent, Transient or None are
            // copied; a config with one of those three values is skipped. A null config is also
            // skipped. A null storage method counts as "none of the three" and is copied.
            if (ssoLoginConfig != null && !"Persistent".equalsIgnoreCase(ssoLoginConfig.getCredentialsStorageMethod())
                    && !"Transient".equalsIgnoreCase(ssoLoginConfig.getCredentialsStorageMethod())
                    && !"None".equalsIgnoreCase(ssoLoginConfig.getCredentialsStorageMethod())) {
                transientCredentialsTable.put(ssoLoginConfig.getInternalId(), getPersistentCredentials(ssoLoginConfig.getInternalId()));
            }
        }
    }

    /**
     * Never returns null. A missing id gets a new empty credentials object, which is stored so
     * later callers get the same instance. The cast requires every stored value to be a
     * SapBackendCredentialsImpl.
     */
    private SapBackendCredentials getTransientCredentials(String id) {
        SapBackendCredentialsImpl result = (SapBackendCredentialsImpl) transientCredentialsTable.get(id);
        if (result == null) {
            result = new SapBackendCredentialsImpl();
            transientCredentialsTable.put(id, result);
        }
        return result;
    }

    /**
     * Works the same way as getTransientCredentials, but keyed by SSO login system id in its own
     * table, so session credentials stay apart from transient ones.
     */
    private SapBackendCredentials getSSOAuthSessionCredentials(String ssoLoginSystemId) {
        SapBackendCredentialsImpl result = (SapBackendCredentialsImpl) ssoAuthSessionCredentialsTable.get(ssoLoginSystemId);
        if (result == null) {
            result = new SapBackendCredentialsImpl();
            ssoAuthSessionCredentialsTable.put(ssoLoginSystemId, result);
        }
        return result;
    }

    /**
     * Returns the blob in column 0 of the first row, or null when the table is empty or the query
     * fails. Errors are logged, not thrown.
     */
    @Override
    public byte[] getClientAuthenticationCertificate() {
        byte[] result = null;

        SQLiteDatabase db = databaseOpenHelper.getReadableDatabase();

        // get certificate from database
        Cursor cursor = null;
        try {
            cursor = db.query("client_auth_certificate", null, null, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                result = cursor.getBlob(0);
            }
        } catch (Exception e) {
            Logger.e("PersistenceService", "getClientAuthenticationCertificate() failed", e);
        } finally {
            // close the cursor
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                Logger.w("PersistenceService", "close cursor failed", e);
            }
        }

        return result;
    }

    @Override
    public void setClientAuthenticationCertificate(byte[] cert) {
        // Replaces the stored certificate in one transaction, so the table never has more than one
        // row. Passing null only clears it.
        SQLiteDatabase db = databaseOpenHelper.getWritableDatabase();

        // get already stored certificates
        Cursor cursor = null;
        try {
            db.beginTransaction();
            cursor = db.query("client_auth_certificate", null, null, null, null, null, null);
            // The query only decides whether a delete is needed. Deleting an empty table would
            // give the same result.
            if (cursor != null && cursor.moveToFirst()) {
                // delete all stored certificates, ensure there is only one
                db.delete("client_auth_certificate", null, null);
            }

            // store new certificate
            if (cert != null) {
                ContentValues values = new ContentValues();
                values.put("data", cert);
                db.insert("client_auth_certificate", null, values);
            }
            // If any step throws, this line is skipped, so endTransaction rolls back and the old
            // certificate stays.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.e("PersistenceService", "setClientAuthenticationCertificate() failed", e);
        } finally {
            // close the cursor
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                Logger.w("PersistenceService", "close cursor failed", e);
            }
            // end transaction
            try {
                if (db != null) {
                    db.endTransaction();
                }
            } catch (Exception e) {
                Logger.w("PersistenceService", "Ending set client authentication certificate transaction failed", e);
            }
        }
    }

    @Override
    public String getClientAuthenticationCertificateAlias() {
        // Stored encrypted. An empty string is returned as it is, without decryption, since there
        // is nothing to decrypt.
        String result = sharedPrefs.getString("client_auth_certificate_alias", null);
        if (result != null && !"".equals(result)) {
            result = SharedPrefsUtils.decrypt(result, this);
        }
        return result;
    }

    @Override
    public void setClientAuthenticationCertificateAlias(String alias) {
        // Null removes the key instead of encrypting it, so reading it back gives null.
        if (alias != null) {
            prefsEditor.putString("client_auth_certificate_alias", SharedPrefsUtils.encrypt(alias, this));
        } else {
            prefsEditor.remove("client_auth_certificate_alias");
        }
        // commit writes synchronously, so the value is on disk when the setter returns.
        prefsEditor.commit();
    }

    @Override
    public Vector<String> getClientAuthenticationCertificateChain() {
        Vector<String> result = new Vector<String>();
        String encoded = sharedPrefs.getString("client_auth_certificate_chain", null);
        // The chain is one encrypted string with names joined by ";;". Missing or empty gives an
        // empty vector, never null.
        if (encoded != null && !"".equals(encoded)) {
            encoded = SharedPrefsUtils.decrypt(encoded, this);
            // StringTokenizer treats each ';' as a delimiter and drops empty tokens. A name that
            // itself holds ';' would be split, and "a;;b" reads back as ["a","b"].
            StringTokenizer certificates = new StringTokenizer(encoded, ";;");
            while (certificates.hasMoreTokens()) {
                result.addElement(certificates.nextToken());
            }
        }
        return result;
    }

    @Override
    public void setClientAuthenticationCertificateChain(Vector<String> certificateNames) {
        // A null or empty list removes the key, which reads back as an empty vector.
        if (certificateNames != null && certificateNames.size() > 0) {
            StringBuffer encoded = new StringBuffer();
            for (int i = 0; i < certificateNames.size(); i++) {
                if (i > 0) {
                    encoded.append(";;");
                }
                encoded.append(certificateNames.elementAt(i));
            }
            prefsEditor.putString("client_auth_certificate_chain", SharedPrefsUtils.encrypt(encoded.toString(), this));
        } else {
            prefsEditor.remove("client_auth_certificate_chain");
        }
        prefsEditor.commit();
    }

    @Override
    public boolean isUseSystemProxySettings() {
        // With nothing stored, the system proxy settings are used.
        return sharedPrefs.getBoolean("proxy_use_system_settings", true);
    }

    @Override
    public String getProxyHost() {
        return sharedPrefs.getString("proxy_host", null);
    }

    @Override
    public int getProxyPort() {
        // The port is stored as a string. With nothing stored, or a value that is not a number,
        // the result is -1. A bad value is logged.
        String portString = sharedPrefs.getString("proxy_port", "-1");
        int result = -1;
        try {
            result = Integer.parseInt(portString);
        } catch (NumberFormatException nfe) {
            Logger.e("PersistenceService", "error parsing proxy port", nfe);
        }
        return result;
    }

    @Override
    public String getProxyUsername() {
        String result = sharedPrefs.getString("proxy_auth_user", null);
        // TextUtils.isEmpty covers both null and "", the same as the explicit checks in the other
        // getters.
        if (!TextUtils.isEmpty(result)) {
            result = SharedPrefsUtils.decrypt(result, this);
        }
        return result;
    }

    @Override
    public void setProxyUsername(String username) {
        if (username != null) {
            prefsEditor.putString("proxy_auth_user", SharedPrefsUtils.encrypt(username, this));
        } else {
            prefsEditor.remove("proxy_auth_user");
        }
        prefsEditor.commit();
    }

    @Override
    public String getProxyPassword() {
        String result = sharedPrefs.getString("proxy_auth_pass", null);
        if (result != null && !"".equals(result)) {
            result = SharedPrefsUtils.decrypt(result, this);
        }
        return result;
    }

    @Override
    public void setProxyPassword(String password) {
        if (password != null) {
            prefsEditor.putString("proxy_auth_pass", SharedPrefsUtils.encrypt(password, this));
        } else {
            prefsEditor.remove("proxy_auth_pass");
        }
        prefsEditor.commit();
    }

    @Override
    public ProxyData getProxyData() {
        ProxyData result = new ProxyData();
        result.setHost(getProxyHost());
        result.setPort(getProxyPort());
        result.setUsername(getProxyUsername());
        result.setPassword(getProxyPassword());
        result.setUseSystemSettings(isUseSystemProxySettings());
        return result;
    }

    @Override
    public String getWorkflowParserLineDelimiter() {
        // Defaults to a single backslash when no delimiter has been set.
        return options.containsKey("workflow_parser_delimiter")
              ? (String) options.get("workflow_parser_delimiter")
              : "\\";
    }

    @Override
    public void setWorkflowParserLineDelimiter(String lineDelimiter) {
        // Null removes the option, so the getter falls back to the backslash default.
        if (lineDelimiter != null) {
            options.put("workflow_parser_delimiter", lineDelimiter);
        } else if (options.containsKey("workflow_parser_delimiter")) {
            options.remove("workflow_parser_delimiter");
        }
    }

    @Override
    public boolean isShowSplashDefault() {
        return true;
    }

    @Override
    public void setShowSplashDefault(boolean isShowSplashDefault) {
        // ignore, value is fixed to true
    }

    @Override
    public boolean isDeleteTempFilesOnExit() {
        // Only the exact string "true" counts as true. Any other stored value is false. With
        // nothing stored, the result is true.
        return options.containsKey("delete_temp_files_on_exit")
              ? Boolean.toString(true).equals(options.getProperty("delete_temp_files_on_exit"))
              : true;
    }

    @Override
    public void setDeleteTempFilesOnExit(boolean value) {
        options.setProperty("delete_temp_files_on_exit", Boolean.toString(value));
    }

    @Override
    public boolean isTraceLoggingAllowed() {
        return sharedPrefs.getBoolean("extended_logging", false);
    }

    @Override
    public void setTraceLoggingAllowed(boolean value) {
        // Nothing here calls commit, so this value reaches disk only when a later setter on the
        // same editor commits.
        prefsEditor.putBoolean("extended_logging", value);
    }

    @Override
    public String getAttachmentStoragePath() {
        return options.getProperty("attachment_storage_path");
    }

    @Override
    public void setAttachmentStoragePath(String path) {
        if (path != null) {
            options.setProperty("attachment_storage_path", path);
        } else {
            options.remove("attachment_storage_path");
        }
    }

    @Override
    public boolean isClientConfigurationAllowed() {
        return options.containsKey("client_configuration_allowed")
              ? Boolean.toString(true).equals(options.getProperty("client_configuration_allowed"))
              : true;
    }

    @Override
    public void setClientConfigurationAllowed(boolean allowClientConfiguration) {
        options.setProperty("client_configuration_allowed", Boolean.toString(allowClientConfiguration));
    }

    @Override
    public void setPasswordStorageAllowed(Boolean isPasswordStorageAllowed) {
        // Null removes the stored choice so the default applies again. As with trace logging,
        // there is no commit here.
        if (isPasswordStorageAllowed != null) {
            prefsEditor.putBoolean("allow_password_storage", isPasswordStorageAllowed.booleanValue());
        } else {
            prefsEditor.remove("allow_password_storage");
        }
    }

    /**
     * The user's stored choice counts only while client configuration is allowed. Otherwise the
     * default applies.
     */
    @Override
    public boolean isPasswordStorageAllowed() {
        boolean result = isPasswordStorageAllowedDefault();
        if (isClientConfigurationAllowed()) {
            result = sharedPrefs.getBoolean("allow_password_storage", result);
        }
        return result;
    }

    @Override
    public boolean isPasswordStorageAllowedDefault() {
        // Reads the "client_configuration_allowed_default" option, which is also what
        // setPasswordStorageAllowedDefault writes.
        return options.containsKey("client_configuration_allowed_default")
              ? "true".equals(options.get("client_configuration_allowed_default"))
              : true;
    }

    @Override
    public void setPasswordStorageAllowedDefault(boolean isAllowed) {
        options.setProperty("client_configuration_allowed_default", Boolean.toString(isAllowed));
    }

    @Override
    public Vector getMaintenanceWindows() {
        Vector result = new Vector();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = databaseOpenHelper.getReadableDatabase();
            cursor = db.query("maintenance_window", null, null, null, null, null, null);
            while (cursor.moveToNext()) {
                MaintenanceWindow maintenanceWindow = new MaintenanceWindowImpl();
                maintenanceWindow.setFrom(cursor.getLong(0));
                maintenanceWindow.setTo(cursor.getLong(1));
                maintenanceWindow.setInfoText(cursor.getString(2));
                result.addElement(maintenanceWindow);
            }
        } catch (Exception e) {
            Logger.e("PersistenceService", "get maintenance windows failed", e);
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    Logger.w("PersistenceService", "close cursor failed", e);
                }
            }
        }
        return result;
    }

    @Override
    public void setMaintenanceWindows(Vector result) {
        SQLiteDatabase db = null;
        try {
            db = databaseOpenHelper.getWritableDatabase();

            // remove already stored windows
            db.beginTransaction();
            db.delete("maintenance_window", null, null);

            // insert new values
            if (result != null) {
                for (int i = 0; i < result.size(); i++) {
                    final MaintenanceWindow maintenanceWindow = (MaintenanceWindow) result.elementAt(i);
                    final ContentValues values = new ContentValues();
                    values.put("fromTime", Long.valueOf(maintenanceWindow.getFrom()));
                    values.put("toTime", Long.valueOf(maintenanceWindow.getTo()));
                    values.put("infoText", maintenanceWindow.getInfoText());
                    db.insert("maintenance_window", null, values);
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.e("PersistenceService", "set maintenance windows failed", e);
        } finally {
            try {
                if (db != null) {
                    db.endTransaction();
                }
            } catch (Exception e) {
                Logger.w("PersistenceService", "Ending set maintenance windows transaction failed", e);
            }
        }
    }

    @Override
    public boolean isCheckForMaintenanceWindow() {
        // Boolean.parseBoolean ignores case, unlike the exact "true" check used by the other
        // flags.
        return options.containsKey("is_check_for_maintenance_window")
              ? Boolean.parseBoolean(options.getProperty("is_check_for_maintenance_window"))
              : false;
    }

    @Override
    public void setIsCheckForMaintenanceWindow(boolean isCheckForMaintenanceWindow) {
        options.put("is_check_for_maintenance_window", Boolean.toString(isCheckForMaintenanceWindow));
    }

    @Override
    public String getCurrentMaintenanceText() {
        // A non-null stored information text always wins over the windows. Windows are checked
        // only when that option is enabled.
        String maintenanceText = getMaintenanceInformationText();
        if (maintenanceText == null) {
            if (isCheckForMaintenanceWindow()) {
                Vector<MaintenanceWindow> maintenanceWindows = getMaintenanceWindows();
                for (int i = 0; i < maintenanceWindows.size(); i++) {
                    MaintenanceWindow maintenanceWindow = maintenanceWindows.elementAt(i);
                    try {
                        long currentTime = System.currentTimeMillis();
                        // Both ends of a window are inclusive. The first matching window wins. A
                        // match with no text returns "" rather than null, so callers can tell "in
                        // maintenance" from "not in maintenance".
                        if (currentTime >= maintenanceWindow.getFrom() && currentTime <= maintenanceWindow.getTo()) {
                            if (maintenanceWindow.getInfoText() != null) {
                                maintenanceText = maintenanceWindow.getInfoText();
                            } else {
                                maintenanceText = "";
                            }
                            break;
                        }
                    } catch (Exception e) {
                        Logger.e("PersistenceService", "error processing maintenance window", e);
                    }
                }
            }
        }
        return maintenanceText;
    }

    @Override
    public String getHttpUsername(String url) {
        String result = null;
        // The option key is "option_http_username" with the URL appended, so each URL has its own
        // entry.
        if (options.containsKey("option_http_username" + url)) {
            result = (String) options.get("option_http_username" + url);
            if (result != null && !"".equals(result)) {
                result = SharedPrefsUtils.decrypt(result, this);
            }
        }
        return result;
    }

    @Override
    public long getDataServiceConfigsUpdateTime() {
        // Long.parseLong throws NumberFormatException if the stored value is not a number. A
        // missing value gives 0.
        return options.containsKey("configs_update_time")
              ? Long.parseLong(options.getProperty("configs_update_time"))
              : 0;
    }

    @Override
    public void setDataServiceConfigsUpdateTime(long timestamp) {
        // 0 means "unset" and removes the option, which matches the getter's default of 0.
        if (timestamp != 0) {
            options.put("configs_update_time", Long.toString(timestamp));
        } else if (options.containsKey("configs_update_time")) {
            options.remove("configs_update_time");
        }
    }

    @Override
    public boolean isDataServiceConfigsReloadNeeded() {
        return options.containsKey("configs_cache_needed")
              ? Boolean.parseBoolean(options.getProperty("configs_cache_needed"))
              : false;
    }

    @Override
    public void setDataServiceConfigsReloadNeeded(boolean require) {
        options.setProperty("configs_cache_needed", Boolean.toString(require));
    }

    @Override
    public boolean isDataServiceRefreshAutoReloadPagesNeeded() {
        return options.containsKey("reload_pages_refresh_needed")
              ? Boolean.parseBoolean(options.getProperty("reload_pages_refresh_needed"))
              : false;
    }

    @Override
    public void setDataServicesRefreshAutoReloadPagesNeeded(boolean refresh) {
        options.setProperty("reload_pages_refresh_needed", Boolean.toString(refresh));
    }

    @Override
    public boolean isDataServicesCheckReloadIntervalNeeded() {
        return options.containsKey("reload_pages_check_needed")
              ? Boolean.parseBoolean(options.getProperty("reload_pages_check_needed"))
              : false;
    }

    @Override
    public void setDataServicesCheckReloadIntervalNeeded(boolean check) {
        options.setProperty("reload_pages_check_needed", Boolean.toString(check));
    }

    @Override
    public DataServiceBackend getDataServiceBackendForWorkflowIntegration()
          throws IllegalBackendException {
        return null;
    }

    @Override
    public Vector getDataServiceBackendsForWorkflowIntegration() {
        return null;
    }

    @Override
    public void setDataServiceBackendsForWorkflowIntegration(Vector workflowBackendIds) {
    }

    @Override
    public String getDataServiceAccountPageNameForAddressBookIntegration() {
        return null;
    }

    @Override
    public String getDataServiceAccountSearchPageNameForAddressBookIntegration() {
        return null;
    }

    @Override
    public String getDataServiceAccountSearchButtonNameForAddressBookIntegration() {
        return null;
    }

    @Override
    public String getDataServiceAccountSearchInputNameForAddressBookIntegration() {
        return null;
    }

    @Override
    public MWANotification getNotification() {
        return null;
    }

    @Override
    public void setNotification(MWANotification notification) {
    }

    @Override
    public void setVisibilityOptionsTable(Hashtable table) {
    }

    @Override
    public void saveVisibilityOptions() {
    }

}
