/*
 * Declares the Android-side persistence contract. It joins the shared persistence interface with
 * translation and license persistence. It adds data service configuration, a page and image cache,
 * an offline request queue, proxy and credential settings, theming and device-management settings.
 * It holds only constants and abstract methods, so every behavior lives in an implementer. Most
 * cache and config methods address an entry by a backend id, service name and page name, often
 * narrowed by OutgoingInputs. Many settings come as getter and setter pairs, so callers both read
 * and reset them.
 */
package com.dalverix.android.sap.services;

import com.dalverix.android.sap.comm.communications.DataServiceGetData;
import com.dalverix.android.sap.comm.communications.DataServiceGetDataCallback;
import com.dalverix.android.sap.comm.cookie.Cookie;
import com.dalverix.android.sap.materials.DataServiceOfflineQueueItem;
import com.dalverix.android.sap.materials.ParentPageData;
import com.dalverix.android.sap.materials.ProxyData;
import com.dalverix.android.sap.services.callback.FindCachedDataServiceFileCallback;
import com.dalverix.android.sap.services.callback.StoreDataServiceFileCallback;
import com.dalverix.android.sap.services.handler.PersistenceServiceListenerHandler;
import com.dalverix.sap.shared.materials.SSOLoginConfiguration;
import com.dalverix.sap.shared.materials.SapBackendCredentials;
import com.dalverix.sap.shared.materials.dataservices.DataServiceBackend;
import com.dalverix.sap.shared.materials.dataservices.DataServiceConfig;
import com.dalverix.sap.shared.materials.dataservices.DataServiceConfigPageAttributes;
import com.dalverix.sap.shared.materials.dataservices.DataServiceImage;
import com.dalverix.sap.shared.materials.dataservices.DataServiceLastHit;
import com.dalverix.sap.shared.materials.dataservices.DataServiceLineProfile;
import com.dalverix.sap.shared.materials.dataservices.DataServicePage;
import com.dalverix.sap.shared.materials.dataservices.IllegalBackendException;
import com.dalverix.sap.shared.materials.dataservices.inputs.OutgoingInputs;
import com.dalverix.sap.shared.materials.themes.SapColor;
import com.dalverix.sap.shared.materials.themes.SapStyle;
import com.dalverix.sap.shared.materials.themes.SapTheme;

import de.drarivel.sap.comm.ws.callback.BytesLoadedCallback;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * An implementer must also satisfy all three parent contracts. The shared parent is written with
 * its full name because it has the same simple name as this interface, while TranslationService
 * resolves to the interface in this package.
 */
public interface PersistenceService extends com.dalverix.sap.shared.services.PersistenceService, TranslationService, LicensePersistenceService {

    /**
     * Interface fields are implicitly public, static and final, so the modifiers here add nothing.
     * This key string is prefixed with the shared interface's qualified name.
     */
    public static final String CREDENTIALS_ID_GLOBAL = "com.dalverix.sap.shared.services.PersistenceService.CREDENTIALS_ID_GLOBAL";

    /**
     * The action and extra key strings use a package-style prefix; compare against these constants
     * instead of retyping the literal text.
     */
    public static final String ACTION_PAGE_STATE_CHANGED = "com.dalverix.android.sap.page_state_cached";
    public static final String EXTRA_STATE_CHANGED_PARENT_PAGE_KEY = "com.dalverix.android.sap.extra_state_changed_parent_page_key";

    /**
     * The page name is held as a constant so code can single out this one page by string
     * comparison.
     */
    public static final String WORKFLOW_INBOX_PAGE_NAME = "PageWorkflowInbox";

    /**
     * These are five distinct plain int modes, 0 through 4, so any other int still compiles where
     * one is expected. No method declared here takes one of them as a parameter.
     */
    public static final int DATA_SERVICE_USE_CACHE_FIRST = 0;
    public static final int DATA_SERVICE_USE_SERVER_FIRST = 1;
    public static final int DATA_SERVICE_USE_CACHE_ONLY = 2;
    public static final int DATA_SERVICE_USE_SERVER_ONLY = 3;
    public static final int DATA_SERVICE_USE_CACHE_FORCE = 4;

    /**
     * Config entries are keyed by the backend id and service name pair; getDataServiceConfig reads
     * with that same pair.
     */
    public void putDataServiceConfig(String backendId, String serviceName, DataServiceConfig serviceConfig);

    public void removeDataServiceConfig(String backendId, String serviceName);

    public void clearDataServiceConfigs();

    /**
     * Both key methods reduce an identity to an int. getLinkPageStatesForPage later takes such an
     * int page key.
     */
    public int getDataServicePageKey(String backendId, String serviceName, String pageName);

    public int getDataServiceInputKey(OutgoingInputs inputs);

    public boolean isDataServicesAllowed();

    /**
     * The update time is a long. The reload-needed, check-reload-interval and refresh-auto-reload
     * flags below follow the same get and set pattern.
     */
    public long getDataServiceConfigsUpdateTime();

    public void setDataServiceConfigsUpdateTime(long updateTime);

    public boolean isDataServiceConfigsReloadNeeded();

    public void setDataServiceConfigsReloadNeeded(boolean dataServiceConfigsReloadNeeded);

    public boolean isDataServicesCheckReloadIntervalNeeded();

    public void setDataServicesCheckReloadIntervalNeeded(boolean servicesCheckReloadIntervalNeeded);

    public boolean isDataServiceRefreshAutoReloadPagesNeeded();

    public void setDataServicesRefreshAutoReloadPagesNeeded(boolean servicesRefreshAutoReloadPagesNeeded);

    public boolean autoReloadPagesAvailable();

    public HashMap<String, List<String>> getVisibleAutoReloadPages();

    public int getAutoReloadPagesAlarmActive();

    public void setAutoReloadPagesAlarmActive(int alarmActive);

    /**
     * The offline queue is exposed as a map from a string key to lists of queue items. The per-key
     * methods below address entries by that key.
     */
    public HashMap<String, List<DataServiceOfflineQueueItem>> getDataServiceOfflineQueue();

    /**
     * Returns a DataServiceGetData for the queued entry at key, wired to the given completion
     * callback and byte-progress callback.
     */
    public DataServiceGetData getDataServiceOfflineQueueCommunication(String key, DataServiceGetDataCallback callback, BytesLoadedCallback progressCallback);

    public void deleteDataServiceOfflineQueueCommunication(String key);

    /**
     * Takes everything needed to describe a queued request: the backend, service and page, the
     * service URL and method, the outgoing inputs, and the link and link number it came from. It
     * also takes the page key, whether it was added manually, the server cookies and an error
     * message.
     */
    public void addDataServiceOfflineQueueCommunication(String backendId, String serviceName, String pageName, String sap2SnapServiceUrl, OutgoingInputs outInputs, String sapCas2SnapMethod, ParentPageData selectedLink, int pageLinkNumber, String pageKey, boolean isManualAdded, List<String> serverCookies,
            String errorMessage);

    public boolean isValidUserCommunicationInQueue();

    public int getDataServiceOfflineQueueItemCount();

    public boolean containsDataServiceOfflineQueueCommunication(String backendId, String serviceName, String pageName);

    public boolean isErrorItemInDataServiceOfflineQueue();

    /**
     * The error message and finished state are set per item key, so the caller must hold the key
     * of the item it changes.
     */
    public void setDataServiceOfflineQueueItemErrorMessage(String key, String errorMessage);

    public void setDataServiceOfflineQueueItemToFinished(String queueItemKey);

    public void cleanUpDataServicePageCache();

    /**
     * There are two overloads. This one picks the entry by link number, and the next picks it by
     * OutgoingInputs, with the same backend, service and page order.
     */
    public void flushSingleEntryFromCache(String backendId, String serviceName, String pageName, int pageLinkNumber);

    public void flushSingleEntryFromCache(String requestedBackendId, String serviceName, String requestedPageName, OutgoingInputs inOutputs);

    public void flushPreviousVersionsFromCache(String dataServiceBackendId, String dataServiceIdentifier, String pageName, String cacheKey);

    public void flushDataServiceCache(String backendId, String serviceName, String pageName);

    /**
     * Two flags widen the lookup, one for states other than OK and one for staleness.
     * isDataServicePageInCache takes the first flag but not the second.
     */
    public DataServicePage getDataServicePageFromCache(String backendId, String serviceName, String pageName, OutgoingInputs inputs, boolean includeStatesOtherThanOk, boolean ignoreStaleness);

    public DataServiceConfigPageAttributes getDataServicePageAttributesFromCache(String backendId, String serviceName, String pageName);

    /**
     * Stores a page together with its line profile table. getDataServiceLineProfilesForPage takes
     * the same backend, service, page and inputs, and getDataServiceLineProfileFromCache takes a
     * backend id and a single hash string.
     */
    public void addDataServicePageToCache(String backendId, String serviceName, String pageName, OutgoingInputs outgoingAttrs, DataServicePage dataServicePage, Hashtable<String, DataServiceLineProfile> lineProfiles);

    public boolean isDataServicePageInCache(String backendId, String serviceName, String pageName, OutgoingInputs inputs, boolean includeStatesOtherThanOk);

    /**
     * Takes the inputs of a last hit and a long timestamp to compare against, and answers with a
     * boolean.
     */
    public boolean isNewerDataServicePageInCache(String backendId, String serviceName, String vehicleNumberCapitalized, OutgoingInputs lastHitInputs, long timestamp);

    public DataServiceLineProfile getDataServiceLineProfileFromCache(String backendId, String hash);

    public Hashtable<String, DataServiceImage> getDataServiceImageDataFromCache(String backendId);

    public void clearImageCache();

    /**
     * Returns a raw Vector, so its elements come back as Object and must be cast. hitCount is the
     * number of hits requested.
     */
    public Vector getLastDataServiceHits(String serviceURN, String serviceName, String pageName, String nodeStructure, int hitCount);

    public int getEntriesVisibleFromCachedBox(String backendId, String boxName);

    /**
     * Proxy settings are readable as one ProxyData or as separate host, port, username and
     * password. Only the username and password have setters here.
     */
    public ProxyData getProxyData();

    public String getProxyHost();

    public int getProxyPort();

    public String getProxyUsername();

    public void setProxyUsername(String proxyUsername);

    public String getProxyPassword();

    public void setProxyPassword(String proxyPassword);

    /**
     * The method is void, so results come back only through the callback's fileFound or
     * fileNotFound.
     */
    public void findFileOnFileSystem(Vector<String> searchStrings, String findDir, String fileExtension, FindCachedDataServiceFileCallback callback, boolean isFileBased);

    /**
     * The image cache is keyed by image name: check for an image, read its raw bytes, or store
     * bytes under a name.
     */
    public boolean isImageInCache(String imageName);

    public byte[] getImageFromCache(String imageName);

    public void cacheImage(String imageName, byte[] imageData);

    public void clearDataServiceCache();

    /**
     * registerListener returns a boolean while deregisterListener is void, so only registration
     * reports an outcome.
     */
    public boolean registerListener(PersistenceServiceListenerHandler listener);

    public void deregisterListener(PersistenceServiceListenerHandler listener);

    /**
     * Sets an int state on a cached page. replacingInputs is a second set of inputs passed
     * alongside the lookup inputs.
     */
    public void updatePageStateInCache(String dataServiceBackendId, String dataServiceIdentifier, String pageName, OutgoingInputs inputs, OutgoingInputs replacingInputs, int state);

    public Hashtable<String, DataServiceLineProfile> getDataServiceLineProfilesForPage(String backendId, String serviceName, String pageName, OutgoingInputs inputs);

    public void clearDataServiceLastHits();

    public void addLastDataServiceHit(String backendId, String serviceUrn, String pageName, DataServiceLastHit lastHit);

    /**
     * This is the only method here that declares a checked exception, so callers must handle
     * IllegalBackendException.
     */
    public DataServiceBackend getDataServiceBackendByName(String backendName) throws IllegalBackendException;

    public void updateDataServiceBackend(DataServiceBackend backend);

    /**
     * Both store methods report through the callback's storageFinished or storageFailed, not a
     * return value. storePersistent also takes a second backend id for the configuration.
     */
    public void storePersistent(String backendId, String idfConfigurationBackendId, String fileName, byte[] data, StoreDataServiceFileCallback callback);

    public void storeInTemporaryCache(String backendId, String fileName, byte[] data, StoreDataServiceFileCallback callback);

    public String getIconBaseURLFromCache(String backendId);

    public String getUserLanguageFromCache(String backendId);

    public boolean isUseDemoIconBaseURL();

    public boolean isUseSystemProxySettings();

    public DataServiceConfig getDataServiceConfig(String backendId, String serviceName);

    /**
     * These feature flags are read-only here, except trace logging, which has a setter.
     */
    public boolean isWorkflowAllowed();

    public boolean isErpAllowed();

    public boolean isInventoryAllowed();

    public boolean isMultiBackendAllowed();

    public boolean isTraceLoggingAllowed();

    public void setTraceLoggingAllowed(boolean traceLoggingAllowed);

    public boolean isQuickstart();

    public boolean isOneForAllBackendConfigured();

    public boolean isOneForAllBackendsInDifferentModules();

    /**
     * Takes an int page key, such as one returned by getDataServicePageKey, plus a string key, and
     * returns a table from strings to state ints.
     */
    public Hashtable<String, Integer> getLinkPageStatesForPage(int pageKey, String key);

    public Hashtable<Integer, Integer> getNewPageLinkNumbers();

    public void updateConfigChoiceOptions(String curBackendId, String serviceName, String configKey, Object[] choices);

    public String getAttachmentStoragePath();

    public String getConfigUrl();

    public void setConfigUrl(String configUrl);

    public long getConfigUpdateTime();

    public void setConfigUpdateTime(long configUpdateTime);

    /**
     * Cookies are read and replaced as a whole Vector; no per-cookie add or remove is declared.
     */
    public Vector<Cookie> getCookies();

    public void setCookies(Vector<Cookie> newCookies);

    public void resetXMLConfigValues();

    public void resetUserClientSettings();

    public void setAttachmentStoragePath(String attachmentStoragePath);

    public String getUsernameForBackendId(String backendId);

    /**
     * Plain credentials are set per backend id, and SSO credentials per SSOLoginConfiguration.
     * Each setter has a matching invalidate method that takes the credentials object.
     */
    public void setCredentials(String backendId, String username, String password);

    public void invalidateCredentials(SapBackendCredentials credentials, String backendId);

    public void setSSOCredentials(SSOLoginConfiguration ssoLoginConfiguration, String username, String password);

    public void invalidateSSOCredentials(SapBackendCredentials credentials, SSOLoginConfiguration ssoLoginConfiguration);

    public String getSSOLoginCookie(String key);

    public void setSSOLoginCookie(String key, String cookie);

    /**
     * The HTTP username and password have their own per-backend getters and setters, apart from
     * setCredentials.
     */
    public String getHttpUsername(String backendId);

    public void setHttpUsername(String backendId, String httpUsername);

    public String getHttpPassword(String backendId);

    public void setHttpPassword(String backendId, String httpPassword);

    public boolean isCheckForMaintenanceWindow();

    public void setIsCheckForMaintenanceWindow(boolean checkForMaintenanceWindow);

    public String getCurrentMaintenanceText();

    public SapTheme getActiveTheme();

    public void resetActiveTheme();

    public SapTheme getCurrentDefaultTheme();

    /**
     * getThemes returns an Object array, so callers must cast its elements.
     */
    public Object[] getThemes();

    public String getSelectedThemeName();

    public void setSelectedThemeName(String themeName);

    public SapStyle getStyle(String styleName);

    public SapStyle getDefaultStyle(String styleName, int styleType);

    public SapColor getColor(String colorName);

    public String getFontStyle(SapStyle style);

    /**
     * The boxed Integer return lets an implementer return null, which getFontSize's int return
     * cannot.
     */
    public Integer getBorderWidth(SapStyle style);

    public int getFontSize();

    public void setFontSize(int fontSize);

    public String getMobileIronCustomerId();

    /**
     * This setter takes no value, unlike setMobileIronConfigRequested, which takes a flag;
     * hasMobileIronConfigChanged lets callers detect a change.
     */
    public void setMobileIronConfigProcessed();

    public void setMobileIronConfigRequested(boolean mobileIronConfigRequested);

    public boolean isMobileIronConfigRequested();

    public String getMobileIronConfigUrl();

    public boolean hasMobileIronConfigChanged();

    public String getAndroidForWorkCustomerId();

    public void setAndroidForWorkCustomerId(String andForWorkCustomerId);

    public String getAndroidForWorkConfigUrl();

    public void setAndroidForWorkConfigUrl(String andForWorkConfUrl);

    public String getBrandingConfigUrl();

    public void setBrandingConfigUrl(String brandingConfigUrl);

    public String getLicenseCustomerId();

    public void setLicenseCustomerId(String licenseCustomerId);

    /**
     * The client certificate chain is a Vector of strings, the certificate raw bytes and the alias
     * a string, and each has a setter.
     */
    public Vector<String> getClientAuthenticationCertificateChain();

    public void setClientAuthenticationCertificateChain(Vector<String> certificateChain);

    public String getClientAuthenticationCertificateAlias();

    public void setClientAuthenticationCertificateAlias(String certificateAlias);

    public byte[] getClientAuthenticationCertificate();

    public void setClientAuthenticationCertificate(byte[] certificate);

}
