/*
 * Declares the contract for reading, changing and saving client settings: push-notification and
 * port options, data-service backends with their workflow and address-book integration,
 * maintenance, reload and cache intervals, three parallel theme groups, visibility and branding
 * options, SAP backend and SSO credentials, web-service endpoints and workflow options. Most
 * values are exposed as getter and setter pairs, while writing to storage is a separate group of
 * save methods, one per area. Collections are raw Vector and Hashtable, so the signatures do not
 * fix their element, key or value types. The constants give credential ids, navigation codes, a
 * default push port and negative user-level sentinels.
 */
package com.dalverix.sap.shared.services;

import com.dalverix.sap.shared.materials.SSOLoginConfiguration;
import com.dalverix.sap.shared.materials.SapBackendCredentials;
import com.dalverix.sap.shared.materials.dataservices.DataServiceBackend;
import com.dalverix.sap.shared.materials.dataservices.IllegalBackendException;
import com.dalverix.sap.shared.materials.mwa.MWANotification;
import com.dalverix.sap.shared.materials.mwa.MWAWorkflow;

import java.util.Hashtable;
import java.util.Vector;

public interface PersistenceService {
    /**
     * Credential id strings; each is this interface's qualified name followed by the constant's
     * own name, so the two ids never equal each other.
     */
    public static final String CREDENTIALS_ID_GLOBAL = "com.dalverix.sap.shared.services.PersistenceService.CREDENTIALS_ID_GLOBAL";
    public static final String CREDENTIALS_ID_ERP    = "com.dalverix.sap.shared.services.PersistenceService.CREDENTIALS_ID_ERP";

    /**
     * Three distinct int codes, 0 to 2; setDefaultNavigationMode and getDefaultNavigationMode
     * exchange a plain int, so nothing in their signatures limits a value to these codes.
     */
    public static final int CLIENT_NAVIGATION_TABS        = 0;
    public static final int CLIENT_NAVIGATION_HOME_SCREEN_LIST  = 1;
    public static final int CLIENT_NAVIGATION_HOME_SCREEN_ICONS = 2;

    public boolean isUsePushNotifications();

    public void setUsePushNotifications(boolean usePush);

    /**
     * Takes a boxed Integer while getDataServicePushPort returns a primitive int, so what a null
     * argument turns into is left to the implementation; DEFAULT_DATA_SERVICE_PUSH_PORT is the
     * default port constant declared here.
     */
    public void setDataServicePushPort(Integer port);

    public int getDataServicePushPort();

    public static final int DEFAULT_DATA_SERVICE_PUSH_PORT = 6145;

    public void setClientConfigurationAllowed(boolean allow);

    public boolean isClientConfigurationAllowed();

    /**
     * Saving is declared apart from the setters, and each area has its own save method (backends,
     * each theme group, branding, visibility); the interface itself fixes no call order between
     * them.
     */
    public void saveOptions();

    public MWANotification getNotification();

    public void setNotification(MWANotification notification);

    /**
     * Raw Vector, so callers cast the elements themselves; the signature does not say what type
     * they are.
     */
    public Vector getDataServiceBackends();

    public Vector getDataServiceBackendsForWorkflowIntegration();

    public void setDataServiceBackendsForWorkflowIntegration(Vector dataServiceBackends);

    /**
     * Unlike the Vector getter above, returns a single backend and declares
     * IllegalBackendException in its throws clause.
     */
    public DataServiceBackend getDataServiceBackendForWorkflowIntegration() throws IllegalBackendException;

    /**
     * What this lookup returns when no backend has the given internal id is not fixed by this
     * declaration.
     */
    public DataServiceBackend getDataServiceBackendByInternalId(String internalID);

    public void saveDataServiceBackends();

    public void setDataServiceBackends(Vector dataServiceBackends);

    //Address Book integration - Data Service

    public boolean isDataServiceWorkflowIntegrationEnabled();

    public void setDataServiceWorkflowIntegrationEnabled(boolean enabled);

    public String getDataServiceBackendForAddressbookIntegration();

    /**
     * Takes and returns a backend name as a String rather than a DataServiceBackend, unlike the
     * workflow-integration accessors above.
     */
    public void setDataServiceBackendForAddressbookIntegration(String BEName);

    public void setDataServiceAccountSearchPageNameForAddressBookIntegration(String accName);

    public String getDataServiceAccountSearchPageNameForAddressBookIntegration();

    public void setDataServiceAccountPageNameForAddressBookIntegration(String accPageName);

    public String getDataServiceAccountPageNameForAddressBookIntegration();

    public void setDataServiceContactPageNameForAddressBookIntegration(String contactPageName);

    public String getDataServiceContactPageNameForAddressBookIntegration();

    public void setDataServiceEmployeePageNameForAddressBookIntegration(String employeePageName);

    public String getDataServiceEmployeePageNameForAddressBookIntegration();

    public void setDataServiceAccountSearchInputNameForAddressBookIntegration(String accountSearchInputName);

    public String getDataServiceAccountSearchInputNameForAddressBookIntegration();

    public void setDataServiceAccountSearchButtonNameForAddressBookIntegration(String accountSearchButtonName);

    public String getDataServiceAccountSearchButtonNameForAddressBookIntegration();

    public String getConfigUrlVersionHash();

    public void setConfigUrlVersionHash(String configUrlHash);

// Maintenance/Messaging

    public long getDefaultToolTipDelay();

    public void setDefaultToolTipDelay(long time);

    public String getMaintenanceInformationText();

    public void setMaintenanceInformationText(String maintenanceInformationText);

    long getWebserviceRetryInterval();

    void setWebserviceRetryInterval(long webserviceRetryInterval);

    long getFileDownloadMaxResponseSize();

    void setFileDownloadMaxResponseSize(long fileDownloadMaxResponseSize);

    /**
     * Raw Vector of maintenance windows; the element type is not fixed by the signature.
     */
    Vector getMaintenanceWindows();

    void setMaintenanceWindows(Vector windows);

// Auto Reload

    int getDefaultAutoReloadPageIntervalMinutes();

    void setDefaultAutoReloadPageIntervalMinutes(int autoReloadPageIntervalMinutes);

    /**
     * Effective interval, declared apart from the default and user values around it and with no
     * setter; USER_RELOAD_INTERVAL_DEFAULT (-1) is the user-level sentinel constant declared at
     * the end of this interface.
     */
    int getAutoReloadPageInterval();

    int getUserAutoReloadPageInterval();

    void setUserAutoReloadPageInterval(int userAutoReloadPageInterval);

    /**
     * Like getAutoReloadPageInterval, the effective time to live has no setter; default and user
     * values are set separately below, with USER_TIME_TO_LIVE_DEFAULT and
     * USER_TIME_TO_LIVE_MAXIMUM as user-level sentinels.
     */
    public long getTimeToLive();

    public long getMaximumTimeInCache();

    public void setMaximumTimeInCache(long maximumTimeInCache);

    public long getDefaultTimeToLive();

    public long getUserTimeToLive();

    public void setUserTimeToLive(long userTimeToLive);

    public void setDefaultTimeToLive(long defaultTimeToLive);

    public boolean isShowSplashDefault();

    public void setShowSplashDefault(boolean showSplash);

    /**
     * One force flag per theme group (internal, XML, branding); each group also has its own
     * default theme name, colors, themes and save method below.
     */
    public boolean isForceInternalColors();

    public void setForceInternalColors(boolean forceInternalColors);

    public void setForceSplashScreen(boolean forceSplashScreen);

    public boolean isForceSplashScreen();

    public void setForceXmlColors(boolean forceXmlColors);

    public boolean isForceXmlColors();

    public void setForceBrandingColors(boolean forceBrandingColors);

    public boolean isForceBrandingColors();

    public String getInternalDefaultThemeName();

    public void setInternalDefaultThemeName(String internalDefaultThemeName);

    /**
     * Raw Hashtable; neither key nor value type is fixed by the signature, and the same holds for
     * every Hashtable accessor here.
     */
    public Hashtable getInternalColors();

    public void setInternalColors(Hashtable internalColors);

    public Hashtable getInternalThemes();

    public void setInternalThemes(Hashtable internalThemes);

    /**
     * Each theme group is saved on its own, so changes to XML or branding themes need their own
     * save calls.
     */
    public void saveInternalThemeOptions();

    public String getXmlDefaultThemeName();

    public void setXmlDefaultThemeName(String xmlDefaultThemeName);

    public Hashtable getXmlColors();

    public void setXmlColors(Hashtable xmlColors);

    public Hashtable getXmlThemes();

    public void setXmlThemes(Hashtable xmlThemes);

    public void saveXmlThemeOptions();

    public String getBrandingDefaultThemeName();

    public void setBrandingDefaultThemeName(String brandingDefaultThemeName);

    public Hashtable getBrandingColors();

    public void setBrandingColors(Hashtable brandingColors);

    public Hashtable getBrandingThemes();

    public void setBrandingThemes(Hashtable brandingThemes);

    public void saveBrandingThemeOptions();

    public int getDefaultNavigationMode();

    public void setDefaultNavigationMode(int defaultNavigationMode);

    public String getAlternateAppTitle();

    public void setAlternateAppTitle(String alternateAppTitle);

    public String getCarrierBrandingLogoURL();

    public void setCarrierBrandingLogoURL(String carrierBrandingLogoURL);

    public boolean isLeadsVisible();

    public void setLeadsVisible(boolean leadsVisible);

    public boolean isOpportunitiesVisible();

    public void setOpportunitiesVisible(boolean opportunitiesVisible);

    public boolean isAccountsVisible();

    public void setAccountsVisible(boolean accountsVisible);

    public boolean isInventoryVisible();

    public void setInventoryVisible(boolean inventoryVisible);

    public boolean isDataServicesVisible();

    public void setDataServicesVisible(boolean dataServicesVisible);

    public Vector getSalesOrderFilters();

    public void setSalesOrderFilters(Vector filters);

    public boolean isWorkflowsVisible();

    public void setWorkflowsVisible(boolean visible);

    public boolean isDemoHintDemoWorkflows();

    public void setDemoHintDemoWorkflows(boolean newDemoHintDemoWorkflows);

    public boolean isDefaultApprovalsInInbox();

    /**
     * The setter is spelled setDefaultApprovalInInbox while the getter is
     * isDefaultApprovalsInInbox, and implementations must override both names exactly as written.
     */
    public void setDefaultApprovalInInbox(boolean b);

    public String getBBIntegrationDefaultSubject();

    public void setBBIntegrationDefaultSubject(String defaultSubject);

    public String getBBIntegrationDefaultSender();

    public void setBBIntegrationDefaultSender(String defaultSenderName);

    public Vector getInventoryLocations();

    public void setInventoryLocations(Vector inventoryLocations);

    /**
     * Takes a boxed Boolean, while isPasswordStorageAllowed returns a primitive boolean and
     * setPasswordStorageAllowedDefault takes a primitive.
     */
    public void setPasswordStorageAllowed(Boolean isAllowed);

    public boolean isPasswordStorageAllowed();

    /**
     * Declared as a pair with makeTransientCredentialsPersistent; neither takes an id or returns a
     * value.
     */
    public void makePersistentCredentialsTransient();

    public void makeTransientCredentialsPersistent();

    /**
     * Both getCredentials and getPersistentCredentials take a String id; CREDENTIALS_ID_GLOBAL and
     * CREDENTIALS_ID_ERP are the id constants this interface declares.
     */
    public SapBackendCredentials getCredentials(String id);

    public SapBackendCredentials getPersistentCredentials(String id);

    public void clearNonPersistentCredentials();

    /**
     * Keyed by a whole SSOLoginConfiguration object, not by an id string like the credential
     * getters above.
     */
    public SapBackendCredentials getSSOCredentials(SSOLoginConfiguration ssoCfg);

    public Vector getSSOConfigurations();

    public void setSSOConfigurations(Vector ssoCfgs);

    /**
     * Two lookups over the SSO configurations, one by internal id and one by system name; results
     * for an unknown key are not fixed here.
     */
    public SSOLoginConfiguration getSSOConfigByInternalId(String internalID);

    public SSOLoginConfiguration getSSOConfigBySystemName(String systemName);

    public void endSSOAuthSession(String sessionURL);

    public Hashtable getTranslations();

    public void setTranslations(Hashtable translationTbl);

    public void saveBrandingOptions();

    public Hashtable getVisibilityOptionsTable();

    public void setVisibilityOptionsTable(Hashtable visibilityOptionsTable);

    public void saveVisibilityOptions();

    /**
     * Has no setter, unlike getVisibilityOptionsTable above.
     */
    public Hashtable getVisibilitySettingValues();

    public boolean isDeleteTempFilesOnExit();

    public void setDeleteTempFilesOnExit(boolean v);

    public String getWebserviceBackendAuthType();

    public void setWebserviceBackendAuthType(String v);

    public String getWebserviceBackendUrlFromXml();

    /**
     * Endpoint names are keyed by port-type short name; the two-argument setter below stores one
     * name per key.
     */
    public String getWebserviceEndpointName(String portTypeShortName);

    public void setWebserviceEndpointName(String portTypeShortName, String endpointName);

    /**
     * Spelled with XML in capitals while its getter uses Xml, so implementations must match each
     * spelling.
     */
    public void setWebserviceBackendUrlFromXML(String v);

    public void setPasswordStorageAllowedDefault(boolean b);

    boolean isPasswordStorageAllowedDefault();

    public MWAWorkflow getWorkflow();

    public void setWorkflow(MWAWorkflow mwaWorkflow);

    public String getWorkflowParserLineDelimiter();

    public void setWorkflowParserLineDelimiter(String s);

    public int getWorkflowInboxRefreshIntervalMinutes();

    public void setWorkflowInboxRefreshIntervalMinutes(int minutes);

    public void cleanUpStoredCredentials();

    /**
     * Interface fields are implicitly public static final, so this constant needs no modifiers to
     * behave like its neighbours.
     */
    String DEMO_ICON_BASE_URL = "http://icons.example/ico/";

    /**
     * User-level sentinel for the reload interval, -1.
     */
    public static final int    USER_RELOAD_INTERVAL_DEFAULT = -1;
    /**
     * The two time-to-live sentinels are distinct negative long values, -1 for the default and -2
     * for the maximum.
     */
    public static final long   USER_TIME_TO_LIVE_DEFAULT    = -1;
    public static final long   USER_TIME_TO_LIVE_MAXIMUM    = -2;
}
