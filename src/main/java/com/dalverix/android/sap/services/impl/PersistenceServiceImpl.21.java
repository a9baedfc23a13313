package com.dalverix.android.sap.services.impl;

import android.app.Service;
import android.content.SharedPreferences;

import com.dalverix.android.sap.R;
import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.materials.MaterialFactoryImpl;
import com.dalverix.android.sap.materials.SapBackendCredentialsImpl;
import com.dalverix.android.sap.materials.themes.SapColorImpl;
import com.dalverix.android.sap.services.PersistenceService;
import com.dalverix.android.sap.util.IOUtils;
import com.dalverix.android.sap.util.SharedPrefsUtils;
import com.dalverix.sap.shared.materials.MaterialFactory;
import com.dalverix.sap.shared.materials.SSOLoginConfiguration;
import com.dalverix.sap.shared.materials.SapBackendCredentials;
import com.dalverix.sap.shared.materials.dataservices.DataServiceBackend;
import com.dalverix.sap.shared.materials.themes.SapColor;
import com.dalverix.sap.shared.materials.themes.SapStyle;
import com.dalverix.sap.shared.materials.themes.SapTheme;
import com.dalverix.sap.shared.options.xmlhandler.XMLInternalThemeHandler;
import com.dalverix.sap.shared.options.xmlhandler.XMLInternalThemeHandlerCallback;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class PersistenceServiceImpl extends Service implements PersistenceService {

    private Properties licenseSettings;
    private SharedPreferences sharedPrefs;
    private SharedPreferences.Editor prefsEditor;
    private Hashtable<String, SapBackendCredentials> transientCredentialsTable;
    private Hashtable<String, SapBackendCredentials> ssoAuthSessionCredentialsTable;
    private SapBackendCredentials demoCredentialsDataServices;
    private SapColor noAutoGradientValue;
    private SapTheme xmlDefaultTheme;
    private SapTheme brandingDefaultTheme;
    private SapTheme internalDefaultTheme;

    /**
     * Fallback order is the style itself, then the XML default theme from level 2, then the
     * branding default theme from level 1, then the internal default theme at every level. The
     * first non-null width wins; null means no layer defines it.
     */
    @Override
    public Integer getBorderWidth(SapStyle style){
        if(style != null){
            Integer value = style.getBorderWidth();
            if(value != null)
                return value;
            else if(style.getName() != null){
                // Value not defined, look up in XML theme
                if(style.getThemeLevel() >= 2){
                    // The default theme is cached on first successful lookup; while the name or
                    // theme stays missing the lookup is retried on every call.
                    if(xmlDefaultTheme == null){
                        String defaultThemeName = getXmlDefaultThemeName();
                        if(defaultThemeName != null){
                            Hashtable<String, SapTheme> xmlThemes = (Hashtable<String, SapTheme>) getXmlThemes();
                            if(xmlThemes != null)
                                xmlDefaultTheme = xmlThemes.get(defaultThemeName);
                        }
                    }
                    
                    if(xmlDefaultTheme != null){
                        SapStyle xmlStyle = xmlDefaultTheme.getStyle(style.getName());
                        if(xmlStyle != null){
                            value = xmlStyle.getBorderWidth();
                            if(value != null)
                                return value;
                        }
                    }
                }
                
                // Value not defined, look up in branding theme
                if(style.getThemeLevel() >= 1){
                    if(brandingDefaultTheme == null){
                        String defaultThemeName = getBrandingDefaultThemeName();
                        if(defaultThemeName != null){
                            Hashtable<String, SapTheme> brandingThemes = getBrandingThemes();
                            if(brandingThemes != null)
                                brandingDefaultTheme = brandingThemes.get(defaultThemeName);
                        }
                    }
                    
                    if(brandingDefaultTheme != null){
                        SapStyle brandingStyle = brandingDefaultTheme.getStyle(style.getName());
                        if(brandingStyle != null){
                            value = brandingStyle.getBorderWidth();
                            if(value != null)
                                return value;
                        }
                    }
                }

                // Value not defined, look up in internal theme
                if(internalDefaultTheme == null){
                    String defaultThemeName = getInternalDefaultThemeName();
                    if(defaultThemeName != null){
                        Hashtable<String, SapTheme> internalThemes = (Hashtable<String, SapTheme>) getInternalThemes();
                        if(internalThemes != null)
                            internalDefaultTheme = internalThemes.get(defaultThemeName);
                    }
                }
                
                if(internalDefaultTheme != null){
                    SapStyle internalStyle = internalDefaultTheme.getStyle(style.getName());
                    if(internalStyle != null){
                        value = internalStyle.getBorderWidth();
                        if(value != null)
                            return value;
                    }
                }
            }
        }
        return null;
    }

    /**
     * The no-auto-gradient marker color is created before parsing so it exists even if the
     * internal theme fails to load.
     */
    private void initInternalTheme() {
        noAutoGradientValue = new SapColorImpl("com.dalverix.sap.shared.materials.themes.NO_AUTO_GRADIENT", "com.dalverix.sap.shared.materials.themes.NO_AUTO_GRADIENT", 0);
        
        InputStream themeInputStream = null;
        try {
            themeInputStream = getResources().openRawResource(R.raw.internal_theme);
            byte[] themeBuffer = IOUtils.streamToBytes(themeInputStream);
            // The bytes are decoded with the platform default charset, which is UTF-8 on Android.
            String xmlStr = new String(themeBuffer);
            
            MaterialFactory materialFactory = new MaterialFactoryImpl();
            XMLInternalThemeHandlerCallback cb = new XMLInternalThemeHandlerCallback() {
                @Override
                public void logWarn(String message, Throwable th) {
                    Logger.w("PersistenceService", message, th);
                }
                @Override
                public void logWarn(String msg) {
                    Logger.w("PersistenceService", msg);
                }
                @Override
                public void logInfo(String msg) {
                    Logger.i("PersistenceService", msg);
                }
                @Override
                public void logError(String message, Throwable th) {
                    Logger.e("PersistenceService", message, th);
                }
                @Override
                public void logError(String msg) {
                    Logger.e("PersistenceService", msg);
                }
                @Override
                public void logDebug(String msg) {
                    Logger.d("PersistenceService", msg);
                }
            };
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            // The handler receives this service, so parsed themes are handed back here rather than
            // returned.
            sp.parse(new InputSource(new StringReader(xmlStr)), new XMLInternalThemeHandler(cb, materialFactory, this));
        } 
        catch (IOException ioex) {
            Logger.e("PersistenceService", "error reading internal theme", ioex);
        }
        catch(ParserConfigurationException pcex){
            Logger.e("PersistenceService", "parsing error while reading internal theme", pcex);
        }
        catch(SAXException saxex){
            Logger.e("PersistenceService", "parsing error while reading internal theme", saxex);
        }
        catch(Exception ex){
            Logger.e("PersistenceService", "unknown error while reading internal theme", ex);
        }
        finally {
            if(themeInputStream != null){
                try {
                    themeInputStream.close();
                } 
                catch (IOException e) {
                    Logger.w("PersistenceService", "closing input stream failed", e);
                }
            }
        }
    }

    // LICENSE SETTINGS
    @Override
    public String getBrandingConfigUrl() {
        return licenseSettings.getProperty("branding_config_url");
    }

    @Override
    public void setBrandingConfigUrl(String url) {
        // A null url removes the key so getBrandingConfigUrl returns null again rather than a
        // stale value.
        if (url != null) {
            licenseSettings.setProperty("branding_config_url", url);
        } else if (licenseSettings.containsKey("branding_config_url")) {
            licenseSettings.remove("branding_config_url");
        }
    }
    
    // CREDENTIALS
	@Override
	public void cleanUpStoredCredentials(){
        cleanUpPersistentCredentials();
        cleanUpTransientCredentials();
	}
	
	/**
	 * Only keys that begin with the username prefix are scanned, so a password or valid flag with
	 * no username key under the same id is never removed here. Removal is collected first and
	 * applied after the loop, so the map from getAll is not modified while it is iterated.
	 */
	private void cleanUpPersistentCredentials(){
	    List<String> toRemove = new ArrayList<String>();
        
        Map<String, ?> allEntries = sharedPrefs.getAll();
        for(String key : allEntries.keySet()){
            if(key.startsWith("backend_username_")){
                String internalId = key.substring("backend_username_".length());
                DataServiceBackend ds = getDataServiceBackendByInternalId(internalId);
                if(ds != null){
                    // data service backend exists
                    if(!isPasswordStorageAllowed()){
                        toRemove.add(internalId);
                    }
                }
                else if("com.dalverix.sap.shared.services.PersistenceService.CREDENTIALS_ID_GLOBAL".equals(internalId)){
                    // check whether this is allowed
                    if(!isPasswordStorageAllowed() || !isOneForAllBackendConfigured()){
                        toRemove.add(internalId);
                    }
                }
                else{
                    // check for SSO
                    SSOLoginConfiguration ssoLoginConfig = getSSOConfigByInternalId(internalId);
                    if(ssoLoginConfig != null){
                        // configuration exists, check all relevant values
                        if( "None".equalsIgnoreCase(ssoLoginConfig.getCredentialsStorageMethod()) 
                            || "Transient".equalsIgnoreCase(ssoLoginConfig.getCredentialsStorageMethod()) 
                            || (!"Persistent".equalsIgnoreCase(ssoLoginConfig.getCredentialsStorageMethod())
                                && !isPasswordStorageAllowed()) ){
                            toRemove.add(internalId);
                        }
                    }
                    else{
                        // no matching data service backend or one-for-all configuration found
                        toRemove.add(internalId);
                    }
                }
            }
        }
        // A single commit covers all removals; nothing is written when no id qualifies.
        if(toRemove.size() > 0) {
            for(int i = 0; i < toRemove.size(); i++) {
                String id = toRemove.get(i);
                prefsEditor.remove("backend_username_" + id);
                prefsEditor.remove("backend_password_" + id);
                prefsEditor.remove("backend_valid_" + id);
            }
            prefsEditor.commit();
        }
	}
	
	/**
	 * This is the mirror image of cleanUpPersistentCredentials: an entry is dropped here exactly
	 * when the persistent side would keep it, so each id lives in at most one store after both
	 * run.
	 */
	private void cleanUpTransientCredentials(){
        if (transientCredentialsTable.size() != 0) {
            List<String> toRemove = new ArrayList<String>();
            for(String key : transientCredentialsTable.keySet()){
                DataServiceBackend ds = getDataServiceBackendByInternalId(key);
                if(ds != null){
                    // data service backend exists
                    if(isPasswordStorageAllowed()){
                        toRemove.add(key);
                    }
                }
                else if("com.dalverix.sap.shared.services.PersistenceService.CREDENTIALS_ID_GLOBAL".equals(key)){
                    // check whether this is allowed
                    if(isPasswordStorageAllowed() || !isOneForAllBackendConfigured()){
                        toRemove.add(key);
                    }
                }
                else{
                    // check for SSO
                    SSOLoginConfiguration ssoLoginConfig = getSSOConfigByInternalId(key);
                    if(ssoLoginConfig != null){
                        // configuration exists, check all relevant values
                        if( "None".equalsIgnoreCase(ssoLoginConfig.getCredentialsStorageMethod()) 
                                || "Persistent".equalsIgnoreCase(ssoLoginConfig.getCredentialsStorageMethod())
                                    || (!"Transient".equalsIgnoreCase(ssoLoginConfig.getCredentialsStorageMethod())
                                        && isPasswordStorageAllowed()) ){
                            toRemove.add(key);
                        }
                    }
                    else{
                        // no matching data service backend or one-for-all configuration found
                        toRemove.add(key);
                    }
                }
            }
            // Removal runs after the key loop so the Hashtable is not changed while its key set is
            // iterated.
            for(int i = 0; i < toRemove.size(); i++){
                transientCredentialsTable.remove(toRemove.get(i));
            }
        }
	}
	
	@Override
    public void clearNonPersistentCredentials() {
        transientCredentialsTable.clear();
        ssoAuthSessionCredentialsTable.clear();
    }

    @Override
    public void invalidateCredentials(SapBackendCredentials sapBackendCredentials, String dsBackendInternalId) {
        sapBackendCredentials.setValid(false);
        if (isPasswordStorageAllowed()) {
            prefsEditor.putBoolean("backend_valid_" + dsBackendInternalId, false);
            prefsEditor.commit();
        }
    }

    @Override
    public void invalidateSSOCredentials(SapBackendCredentials sapBackendCredentials, SSOLoginConfiguration ssoLoginConfig) {
        sapBackendCredentials.setValid(false);
        if(ssoLoginConfig != null){
            // This follows the same rule as cleanUpPersistentCredentials: Persistent always
            // writes, Transient and None never write, and any other method defers to the global
            // setting. Only the stored valid flag is touched; username and password stay.
            boolean passwordStorageAllowed = false;
            String passwordStorageMethod = ssoLoginConfig.getCredentialsStorageMethod();
            // A null storage method throws here, unlike the constant-first comparisons in the
            // clean-up methods.
            if(passwordStorageMethod.equalsIgnoreCase("Persistent")){
                passwordStorageAllowed = true;
            } 
            else if(!passwordStorageMethod.equalsIgnoreCase("Transient") && !passwordStorageMethod.equalsIgnoreCase("None")) {
                passwordStorageAllowed = isPasswordStorageAllowed();
            }
            if(passwordStorageAllowed){
                prefsEditor.putBoolean("backend_valid_" + ssoLoginConfig.getInternalId(), false);
                prefsEditor.commit();
            }
        }
        else{
            Logger.e("PersistenceService", "error invalidating SSO credentials - SSO system is null!");
        }
    }

    @Override
    public SapBackendCredentials getCredentials(String dsBackendInternalId) {
        SapBackendCredentials credentials;
        // Demo, or trial outside quickstart, never reads stored credentials. A backend with a
        // non-empty demo username gets a fresh object pairing that name with the shared demo
        // password; otherwise the shared demo object itself is returned, so changes to it affect
        // every caller.
        if (isDemo() || (isTrial() && !isQuickstart())) {
            DataServiceBackend dsb = getDataServiceBackendByInternalId(dsBackendInternalId);
            if(dsb != null && dsb.getDemoUsername() != null && !"".equals(dsb.getDemoUsername())){
                credentials = new SapBackendCredentialsImpl();
                credentials.setUsername(dsb.getDemoUsername());
                credentials.setPassword(demoCredentialsDataServices.getPassword());
                credentials.setValid(true);
            }
            else{
                credentials = demoCredentialsDataServices;
            }
        } 
        else {
            if (isPasswordStorageAllowed()) {
                credentials = getPersistentCredentials(dsBackendInternalId);
            } else {
                credentials = getTransientCredentials(dsBackendInternalId);
            }
        }
        return credentials;
    }
    
    @Override
    public void setCredentials(String id, String username, String passwd) {
        SapBackendCredentials credentials = new SapBackendCredentialsImpl();
        credentials.setUsername(username);
        credentials.setPassword(passwd);
        credentials.setValid(true);

        // The lookup goes through getCredentials, so in demo or trial mode the comparison is
        // against the demo credentials rather than anything stored for this id.
        SapBackendCredentials oldCredentials = getCredentials(id);
        
        // A change from a stored username to null, or from one value to another, counts as a
        // change; null to null and equal strings do not. Only a real change sets the two reload
        // flags.
        if((username == null && oldCredentials.getUsername() != null) || (username != null && !username.equals(oldCredentials.getUsername()))){
            // setting new username for first time or changing username -> set options
            setDataServicesRefreshAutoReloadPagesNeeded(true);
            setDataServicesCheckReloadIntervalNeeded(true);
        }
        
        // The storage target follows the current global setting at the moment of the call; entries
        // written under the other setting stay where they are until cleanUpStoredCredentials moves
        // past them.
        if (isPasswordStorageAllowed()) {
            prefsEditor.putString("backend_username_" + id, SharedPrefsUtils.encrypt(credentials.getUsername(), this));
            prefsEditor.putString("backend_password_" + id, SharedPrefsUtils.encrypt(credentials.getPassword(), this));
            prefsEditor.putBoolean("backend_valid_" + id, credentials.isValid());
            prefsEditor.commit();
        } else {
            transientCredentialsTable.put(id, credentials);
        }
    }
    
    @Override
    public SapBackendCredentials getSSOCredentials(SSOLoginConfiguration ssoLoginConfig) {
        SapBackendCredentials credentials;
        if(ssoLoginConfig != null){
            String storageType = ssoLoginConfig.getCredentialsStorageMethod();
            if (storageType.equalsIgnoreCase("Persistent")) {
                credentials = getPersistentCredentials(ssoLoginConfig.getInternalId());
            }
            else if (storageType.equalsIgnoreCase("Transient")) {
                credentials = getTransientCredentials(ssoLoginConfig.getInternalId());
            }
            else if (storageType.equalsIgnoreCase("None")) {
                credentials = getSSOAuthSessionCredentials(ssoLoginConfig.getInternalId());
            }
            else { // fallback to normal mechanism, internal id is used to identify
                credentials = getCredentials(ssoLoginConfig.getInternalId());
            }
        }
        else{
            Logger.e("PersistenceService", "error retrieving SSO credentials - SSO system is null!");
            // On a null configuration an empty credentials object is returned so callers never get
            // null.
            credentials = new SapBackendCredentialsImpl();
        }
        return credentials;
    }

    @Override
    public void setSSOCredentials(SSOLoginConfiguration ssoLoginConfig, String username, String passwd) {
        SapBackendCredentials credentials = new SapBackendCredentialsImpl();
        credentials.setUsername(username);
        credentials.setPassword(passwd);
        credentials.setValid(true);
        
        if(ssoLoginConfig != null){
            // The old value is read through the same storage method that will be written, so the
            // username change check compares like with like.
            SapBackendCredentials oldCredentials = getSSOCredentials(ssoLoginConfig);
            
            if((username == null && oldCredentials.getUsername() != null) 
                || (username != null && !username.equals(oldCredentials.getUsername()))){
                // setting new username for first time or changing username -> set options
                setDataServicesRefreshAutoReloadPagesNeeded(true);
                setDataServicesCheckReloadIntervalNeeded(true);
            }
            
            String storageType = ssoLoginConfig.getCredentialsStorageMethod();
            if (storageType.equalsIgnoreCase("Persistent")) {
                prefsEditor.putString("backend_username_" + ssoLoginConfig.getInternalId(), SharedPrefsUtils.encrypt(credentials.getUsername(), this));
                prefsEditor.putString("backend_password_" + ssoLoginConfig.getInternalId(), SharedPrefsUtils.encrypt(credentials.getPassword(), this));
                prefsEditor.putBoolean("backend_valid_" + ssoLoginConfig.getInternalId(), credentials.isValid());
                prefsEditor.commit();
            } 
            else if (storageType.equalsIgnoreCase("Transient")) {
                transientCredentialsTable.put(ssoLoginConfig.getInternalId(), credentials);
            } 
            else if (storageType.equalsIgnoreCase("None")) {
                ssoAuthSessionCredentialsTable.put(ssoLoginConfig.getInternalId(), credentials);
            }
            else { // fallback to normal mechanism, internal id is used to identify
                setCredentials(ssoLoginConfig.getInternalId(), username, passwd);
            }
        }
        else{
            Logger.e("PersistenceService", "error setting SSO credentials - SSO system is null!");
        }
    }
    
    @Override
    public void endSSOAuthSession(String ssoSystemName){
        // Only the None-method session table is cleared; the key is the SSO internal id used in
        // setSSOCredentials.
        ssoAuthSessionCredentialsTable.remove(ssoSystemName);
    }

    @Override
    public SapBackendCredentials getPersistentCredentials(String dsBackendInternalId) {
        // Missing keys read as empty strings and are returned unencrypted; only non-empty values
        // are decrypted. A missing valid flag reads as false, so an absent entry is never valid.
        String username = "";
        String password = "";
        SapBackendCredentials credentials = new SapBackendCredentialsImpl();
        username = sharedPrefs.getString("backend_username_" + dsBackendInternalId, "");
        password = sharedPrefs.getString("backend_password_" + dsBackendInternalId, "");
        if (!"".equals(username)) {
            username = SharedPrefsUtils.decrypt(username, this);
        }
        if (!"".equals(password)) {
            password = SharedPrefsUtils.decrypt(password, this);
        }
        credentials.setUsername(username);
        credentials.setPassword(password);
        boolean isValid = sharedPrefs.getBoolean("backend_valid_" + dsBackendInternalId, false);
        credentials.setValid(isValid);
        return credentials;
    }

    /**
     * Only entries with no SSO configuration, or with a method outside the three known values, are
     * copied; SSO entries with an explicit method keep their own storage. The transient table is
     * left as it is, and cleanUpTransientCredentials removes the copies once storage is allowed.
     */
    @Override
    public void makeTransientCredentialsPersistent() {
        Enumeration<String> systemNames = transientCredentialsTable.keys();
        while (systemNames.hasMoreElements()) {
            String systemName = systemNames.nextElement();
            SapBackendCredentials credentials = null;
            
            // Keys here are the ids from setCredentials, yet they are looked up as SSO system
            // names.
            SSOLoginConfiguration ssoLoginConfig = getSSOConfigBySystemName(systemName);
            if(ssoLoginConfig == null || (!"Persistent".equalsIgnoreCase(ssoLoginConfig.getCredentialsStorageMethod()) && 
                                          !"Transient".equalsIgnoreCase(ssoLoginConfig.getCredentialsStorageMethod()) &&
                                          !"None".equalsIgnoreCase(ssoLoginConfig.getCredentialsStorageMethod()))){
                credentials = transientCredentialsTable.get(systemName);
            }
            if(credentials != null){
                prefsEditor.putString("backend_username_" + systemName, SharedPrefsUtils.encrypt(credentials.getUsername(), this));
                prefsEditor.putString("backend_password_" + systemName, SharedPrefsUtils.encrypt(credentials.getPassword(), this));
                prefsEditor.putBoolean("backend_valid_" + systemName, credentials.isValid());
            }
        }
        // One commit writes every copied entry; it also runs when nothing was copied.
        prefsEditor.commit();
    }

}
