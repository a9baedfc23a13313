/*
 * Android bound service that runs backend and web-service requests one at a time on a single
 * background handler thread and reports results to caller-supplied handlers and callbacks.
 * onCreate binds the persistence service, and only when that connection arrives are the cookie
 * interceptor, the DsService and the message handler built, so every request method needs that
 * connection to exist first. Each public request builds a Communication or WebServiceCommunication
 * and posts it as a message, so requests run in queue order unless posted at the front.
 * Data-service pages can be served from the cache before the backend or instead of it. Files
 * download in chunks tracked in fileRequests, and concurrent loads of one image URL share a single
 * fetch tracked in imageRequests.
 */
package com.dalverix.android.sap.services.impl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.dalverix.android.sap.R;
import com.dalverix.android.sap.comm.communications.Communication;
import com.dalverix.android.sap.comm.communications.DataServiceGetConfig;
import com.dalverix.android.sap.comm.communications.DataServiceGetData;
import com.dalverix.android.sap.comm.communications.DataServiceGetDataCallback;
import com.dalverix.android.sap.comm.communications.LoadBrandingCommunication;
import com.dalverix.android.sap.comm.communications.LoadConfigCommunication;
import com.dalverix.android.sap.comm.communications.LoadImageCommunication;
import com.dalverix.android.sap.comm.communications.SSOLoginCommunication;
import com.dalverix.android.sap.comm.communications.TrialRequestCommunication;
import com.dalverix.android.sap.comm.communications.WebServiceCommunication;
import com.dalverix.android.sap.comm.cookie.CookieInterceptor;
import com.dalverix.android.sap.comm.handler.LoadBrandingHandler;
import com.dalverix.android.sap.comm.handler.LoadConfigHandler;
import com.dalverix.android.sap.comm.handler.LoadDataServicesConfigCallback;
import com.dalverix.android.sap.comm.handler.LoadDataServicesDataCallback;
import com.dalverix.android.sap.comm.handler.SSOLoginCommunicationCallback;
import com.dalverix.android.sap.comm.handler.TrialRequestHandler;
import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.materials.Base64Data;
import com.dalverix.android.sap.materials.FileLoadRequest;
import com.dalverix.android.sap.materials.ParentPageData;
import com.dalverix.android.sap.materials.dataservices.DataServiceFileImpl;
import com.dalverix.android.sap.services.CommunicationService;
import com.dalverix.android.sap.services.CommunicationServiceBase;
import com.dalverix.android.sap.services.PersistenceService;
import com.dalverix.android.sap.services.binder.LocalBinder;
import com.dalverix.android.sap.services.callback.LoadDataServiceFileCallback;
import com.dalverix.android.sap.services.handler.GetImageHandler;
import com.dalverix.android.sap.ui.activities.SAPActivity;
import com.dalverix.android.sap.util.CacheUtils;
import com.dalverix.android.sap.util.DataServiceUtils;
import com.dalverix.android.sap.util.IOUtils;
import com.dalverix.sap.shared.materials.SSOLoginConfiguration;
import com.dalverix.sap.shared.materials.SapBackendCredentials;
import com.dalverix.sap.shared.materials.dataservices.DataServiceBox;
import com.dalverix.sap.shared.materials.dataservices.DataServiceConfigPageAttributes;
import com.dalverix.sap.shared.materials.dataservices.DataServiceError;
import com.dalverix.sap.shared.materials.dataservices.DataServiceFile;
import com.dalverix.sap.shared.materials.dataservices.DataServiceLine;
import com.dalverix.sap.shared.materials.dataservices.DataServiceLineProfile;
import com.dalverix.sap.shared.materials.dataservices.DataServicePage;
import com.dalverix.sap.shared.materials.dataservices.DataServicePages;
import com.dalverix.sap.shared.materials.dataservices.inputs.OutgoingInputs;

import de.drarivel.sap.comm.ws.DsService;
import de.drarivel.sap.comm.ws.callback.BytesLoadedCallback;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Clients bind through LocalBinder and receive this instance directly, so every public method is
 * called from the client's thread, while queued communications run on the background looper
 * thread.
 */
public class CommunicationServiceImpl extends CommunicationServiceBase implements CommunicationService {
	
	private static final String LOG_TAG = "CommunicationServiceImpl";
	
	/**
	 * Pending chunked file downloads, keyed by file key. An entry exists from the first chunk
	 * request until the download completes or fails, and while it exists new requests for that key
	 * are ignored.
	 */
	private Hashtable<String, FileLoadRequest> fileRequests;

	/**
	 * Handlers waiting on each image URL. The first caller for a URL starts the load, later
	 * callers are appended, and the entry is removed once every handler has been notified.
	 */
	private Hashtable<String, Vector<GetImageHandler>> imageRequests;
	
	/**
	 * Lock object handed out by getSyncLock for callers to synchronize on.
	 */
	private final Object syncLock = new Object();
	/**
	 * Static, so one interceptor outlives a single service instance. It is created on the first
	 * persistence connection, and later connections only point it at the new PersistenceService,
	 * so the same interceptor object and whatever session state it holds are reused.
	 */
	private static CookieInterceptor cookieInterceptor;
	/**
	 * Null until the persistence service connects. runCommunication, runWebService and the
	 * disconnect methods dereference it, so they require that connection to have been made.
	 */
	private CommunicationServiceHandler mainCommunicationHandler;
	private PersistenceService persistenceService;
	/**
	 * Looper of the background thread that processes all queued messages; onDestroy quits it.
	 */
	private Looper serviceMainCommunicationLooper;
	private ServiceConnection persistenceServiceConnection;
	/**
	 * DsService shared with the handler for web-service requests; disconnectWebService calls
	 * disconnect on it to stop the request in flight.
	 */
	private DsService mainDsService;
		
	/**
	 * Local binder handing this service instance to clients in the same process.
	 */
	private final IBinder communicationServiceBinder = new LocalBinder<CommunicationServiceImpl>(this);
	
	@Override
	public IBinder onBind(Intent theIntent) {
		Logger.v(LOG_TAG, "binding with action: " + theIntent.getAction());
		
		return communicationServiceBinder;
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		Logger.v(LOG_TAG, "unbinding from action: " + intent.getAction());
		
		return super.onUnbind(intent);
	}
	
	@Override
	public void onCreate() {
		// Background-priority thread for all network work, so requests never block the main
		// thread.
		HandlerThread mainCommunicationHandlerThread = new HandlerThread("MainCommunicationHandlerThread", Process.THREAD_PRIORITY_BACKGROUND);
		mainCommunicationHandlerThread.start();
		// HandlerThread.getLooper waits until the started thread has prepared its looper, so the
		// looper is ready to use here.
		this.serviceMainCommunicationLooper = mainCommunicationHandlerThread.getLooper();
		
		HandlerThread offlineQueueHandlerThread = new HandlerThread("OfflineQueueHandlerThread", Process.THREAD_PRIORITY_BACKGROUND);
		offlineQueueHandlerThread.start();
		
		// Binding is asynchronous and the callbacks arrive later on the main thread, so every
		// object that depends on persistence is created in onServiceConnected and not in onCreate.
		this.persistenceServiceConnection = new ServiceConnection() {
			
			@Override
			public void onServiceDisconnected(ComponentName name) {
				Logger.v(LOG_TAG, "PersistenceService disconnected");
			}
			
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				Logger.v(LOG_TAG, "PersistenceService connected");
				persistenceService = ((LocalBinder<PersistenceServiceImpl>) service).getService();
				// The interceptor is static, so a second service instance reuses it and only swaps
				// in the fresh PersistenceService.
				if(CommunicationServiceImpl.cookieInterceptor == null) {
					CommunicationServiceImpl.cookieInterceptor = new CookieInterceptor(persistenceService);
					Logger.d(LOG_TAG, "new CookieInterceptor created");
				}
				else {
					CommunicationServiceImpl.cookieInterceptor.setPersistenceService(persistenceService);
				}
				
				// The DsService and the handler are built together here, so the handler exists
				// only once persistence is available.
				mainDsService = new DsServiceImpl(persistenceService);
				mainCommunicationHandler = new CommunicationServiceHandler(serviceMainCommunicationLooper, mainDsService);

				Logger.v(LOG_TAG, "main DsService created, handler initialized");
			}
		};

		// BIND_AUTO_CREATE starts the persistence service if it is not already running.
		Intent intent = new Intent(this, PersistenceServiceImpl.class);
		bindService(intent, persistenceServiceConnection, Context.BIND_AUTO_CREATE);
		
		// The request tables are created on the main thread after the bind call, and the service
		// callbacks also run on the main thread, so they exist before any request can use them.
		this.imageRequests = new Hashtable<String, Vector<GetImageHandler>>();
		this.fileRequests = new Hashtable<String, FileLoadRequest>();
		
		Logger.v(LOG_TAG, "created");
	}
	
	@Override
	public void onDestroy() {
		// Quitting the looper discards the communications still in the queue; one already running
		// finishes its handleMessage.
		serviceMainCommunicationLooper.quit();
		// Unbinds only if the connection was made, because persistenceService is set only in
		// onServiceConnected.
		if(persistenceService != null) unbindService(persistenceServiceConnection);
		
		Logger.v(LOG_TAG, "destroyed");
	}

	@Override
	protected boolean isBackgroundService() {
		return false;
	}
	
	/**
	 * Wraps a backend communication in a RUN_BACKEND_COMMUNICATION message. With enqueueAtFront
	 * the message runs before everything already queued, which doSSOCookieLogin uses so the login
	 * precedes pending requests.
	 */
	private void runCommunication(Communication theCommunication, boolean enqueueAtFront) {
		Message message = new Message();
		message.what = CommunicationServiceHandler.RUN_BACKEND_COMMUNICATION;
		message.obj = theCommunication;
		
		if(enqueueAtFront) mainCommunicationHandler.sendMessageAtFrontOfQueue(message);
		else mainCommunicationHandler.sendMessage(message);
	}
	
	/**
	 * Same as runCommunication but tags the message RUN_WEBSERVICE_COMMUNICATION, so the handler
	 * sends it through the DsService and disconnectWebService can remove it by that code.
	 */
	private void runWebService(WebServiceCommunication theCommunication, boolean enqueueAtFront) {
		Message message = new Message();
		message.what = CommunicationServiceHandler.RUN_WEBSERVICE_COMMUNICATION;
		message.obj = theCommunication;
		
		if(enqueueAtFront) mainCommunicationHandler.sendMessageAtFrontOfQueue(message);
		else mainCommunicationHandler.sendMessage(message);
	}
	
	@Override
	public Object getSyncLock() {
		return this.syncLock;
	}
	
	@Override
	public void resetCookieSession() {
		// Does nothing before the first persistence connection, because no interceptor exists yet.
		if(CommunicationServiceImpl.cookieInterceptor != null) {
			CommunicationServiceImpl.cookieInterceptor.clearSessionCookies();
			Logger.d(LOG_TAG, "CookieInterceptor: new session started, all session cookies have been cleared");
		}
	}

	@Override
	public void doSSOCookieLogin(String ssoSystemName, SSOLoginCommunicationCallback callback) {
		SSOLoginConfiguration ssoLoginConfig = this.persistenceService.getSSOConfigBySystemName(ssoSystemName);
		
		if(ssoLoginConfig != null && ssoLoginConfig.isComplete()) {
			String username = "";
			String password = "";
			
			// With credential type "none" no stored credentials are read, and the login is sent
			// with empty username and password.
			if("none".equals(ssoLoginConfig.getCredentialType())) {
				Logger.d(LOG_TAG, "performing SSO login with credential type 'none'");
			}
			else {
				SapBackendCredentials ssoCredentials = this.persistenceService.getSSOCredentials(ssoLoginConfig);
				
				// Null stored values become empty strings, so the communication never receives
				// null credentials.
				if(ssoCredentials.getUsername() != null) username = ssoCredentials.getUsername();
				if(ssoCredentials.getPassword() != null) password = ssoCredentials.getPassword();
			}
			
			SSOLoginCommunication com = new SSOLoginCommunication(ssoLoginConfig, username, password, callback, 
				CommunicationServiceImpl.cookieInterceptor, this.persistenceService, this);

			// Posted at the front so the login cookie is set before the requests already waiting
			// in the queue run.
			runCommunication(com, true);
		}
		else {
			if(ssoLoginConfig == null) {
				Logger.e(LOG_TAG, "SSO login failed. No SSO configuration found for " + ssoSystemName + ".");
				callback.ssoLoginFailed(getString(R.string.sso_error_no_configuration_found) + " " + getString(R.string.global_please_contact_your_administrator));
			}
			else {
				// Collects every missing or empty field into one log entry. For example, a missing
				// login URL and a missing cookie name both get appended. The user-facing message
				// stays generic.
				StringBuffer errorLog = new StringBuffer("SSO login failed.");
				errorLog.append(" SSO configuration incomplete for ").append(ssoSystemName).append(".");
				if(ssoLoginConfig.getName() == null || "".equals(ssoLoginConfig.getName())) errorLog.append(" Name is missing.");
				if(ssoLoginConfig.getLoginURL() == null || "".equals(ssoLoginConfig.getLoginURL())) errorLog.append(" Login URL is missing.");
				if(ssoLoginConfig.getPostParamUser() == null || "".equals(ssoLoginConfig.getPostParamUser())) errorLog.append(" Post Parameter User is missing.");
				if(ssoLoginConfig.getPostParamPassword() == null || "".equals(ssoLoginConfig.getPostParamPassword())) errorLog.append(" Post Parameter Password is missing.");
				if(ssoLoginConfig.getCookieName() == null || "".equals(ssoLoginConfig.getCookieName())) errorLog.append(" Cookie name is missing.");
				Logger.e(LOG_TAG, errorLog.toString());
				callback.ssoLoginFailed(getString(R.string.sso_error_configuration_incomplete) + " " + getString(R.string.global_please_contact_your_administrator));
			}
		}
	}

	@Override
	public void checkConfigForCustomerID(LoadConfigHandler theHandler, String checkUrl) {
		String urlHash = this.persistenceService.getConfigUrlVersionHash();
		
		if(checkUrl != null) {
			LoadConfigCommunication com = new LoadConfigCommunication(checkUrl, 0, urlHash, this.persistenceService, theHandler, true, true);
	
			runCommunication(com, false);
		}
		else {
			theHandler.sendLoadConfigFailed(-1);
		}
	}
	
	@Override
	public void loadConfig(LoadConfigHandler theHandler, String url) {
		String version = "";
		
		try {
			// The app's version name goes into the fixed config URL below; if the lookup fails, an
			// empty version is used.
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			version = packageInfo.versionName;
		}
		catch(Exception e) {
			Logger.w(LOG_TAG, "get application version failed");
		}
		
		boolean sendDeviceInformation = true;
		String checkUrl = url;
		// In demo mode, or with license state 3 outside quickstart, the given URL is replaced by a
		// fixed config URL carrying the client version, and device information is not sent.
		if(this.persistenceService.isDemo() || 
		  (this.persistenceService.getLicenseState() == 3 && 
		  !this.persistenceService.isQuickstart())) {
			checkUrl = "http://config.example/MobilityForSAPConfig.php?devicetype=android&clientversion=" + version;
			sendDeviceInformation = false;
		}
		
		// The stored modification time and version hash are passed along with the request;
		// checkConfigForCustomerID passes 0 as the time instead.
		long urlModified = this.persistenceService.getConfigUpdateTime();
		String urlHash = this.persistenceService.getConfigUrlVersionHash();
		
		if(checkUrl != null) {
			LoadConfigCommunication com = new LoadConfigCommunication(checkUrl, urlModified, urlHash, this.persistenceService, theHandler, sendDeviceInformation, false);
			runCommunication(com, false);
		}
		else {
			theHandler.sendLoadConfigFailed(-1);
		}
	}
	
	@Override
	public void loadBranding(LoadBrandingHandler theHandler) {
		// Branding is always requested with a modification time of 0. A missing branding URL fails
		// at once with -1.
		String checkUrl = this.persistenceService.getBrandingConfigUrl();
		
		if(checkUrl != null) {
			long urlModified = 0;
			LoadBrandingCommunication com = new LoadBrandingCommunication(checkUrl, urlModified, this.persistenceService, theHandler);
			
			runCommunication(com, false);
		}
		else {
			theHandler.sendLoadBrandingFailed(-1);
		}
	}
	
	@Override
	public void loadDataServicesConfigs(LoadDataServicesConfigCallback theCallback, String connectedBackendID, boolean loadUsageTypes, boolean enqueueAtFront) {
		// Passes the has_two_panes resource flag, so the request depends on the device's layout
		// configuration.
		DataServiceGetConfig gc = new DataServiceGetConfig(this.persistenceService, theCallback, getResources().getBoolean(R.bool.has_two_panes), connectedBackendID, loadUsageTypes);
		
		runWebService(gc, enqueueAtFront);
	}
	
	@Override
	public void loadDataServicesData(String connectedBackendID, String pageName, String pageID, OutgoingInputs outgoingInputs, String pageGUID,
	ParentPageData parentPageData, LoadDataServicesDataCallback loadDataCallback, BytesLoadedCallback bytesLoadedCallback, int cacheAccessMode, boolean enqueueAtFront) {
		// Inputs with no value set count as no inputs, so the cache key and the request both use
		// null.
		if (outgoingInputs != null && !outgoingInputs.isValueSet()) outgoingInputs = null;
		
		// Modes 0, 2 and 4 check the cache first. On a hit they deliver the cached page and break;
		// on a miss they fall through to default. Every other mode goes straight to the backend.
		switch(cacheAccessMode) {
		case 0:
		case 2:
		case 4:
			// try to get page from cache
			final DataServicePage dsPage = this.persistenceService.
				getDataServicePageFromCache(connectedBackendID, pageName, pageID, outgoingInputs, true, cacheAccessMode == 4);
			
			if(dsPage != null) {
				Hashtable<String, DataServiceLineProfile> dsLineProfiles = this.persistenceService.
					getDataServiceLineProfilesForPage(connectedBackendID, pageName, pageID, outgoingInputs);
				// Cached pages get the same page attributes and line profiles as freshly loaded
				// ones, so the UI sees the same fields from either source.
				applyPageAttributes(dsPage, connectedBackendID);
				applyLineProfiles(dsPage, dsLineProfiles, connectedBackendID);
				
				if(loadDataCallback != null) {
					loadDataCallback.sendDataServicesDataReceived(dsPage, null, true, false, null, null);
				}
				break;
			}
		default:
			// Mode 2 never contacts the backend. A cache miss is reported as a null page marked as
			// coming from the cache.
			if(cacheAccessMode == 2) {
				// don't load data from the backend in this mode
				loadDataCallback.sendDataServicesDataReceived(null, null, true, false, null, null);
				break;
			}
			// outgoingInputs is reassigned above, so it is not effectively final and can't be
			// captured by the anonymous callback; these final copies are captured instead.
			final String requestBackendId = connectedBackendID;
			final String requestPageName = pageName;
			final String requestPageId = pageID;
			final OutgoingInputs requestInputs = outgoingInputs;
			
			DataServiceGetDataCallback dataServiceGetDataCallback = new DataServiceGetDataCallback() {

				public void dataServiceDataReceived(String backendID, DataServiceError dsError, DataServicePages pages, Hashtable<String, DataServiceLineProfile> lineProfiles, 
				String pageName, String pageID, OutgoingInputs outgoingInputs, int outgoingInputsHashcode, 
				String initialParentID, Boolean loadNonCachedChildPages, List<String> loadPageList, List<String> offlineReloadPagesList, boolean offlineFlushCacheAfterSuccess, int commType) {
					// Page attributes come from the cache for the requested page and decide,
					// together with the backend's flag, whether non-cached child pages should be
					// loaded.
					DataServiceConfigPageAttributes firstPageAttributes =
						persistenceService.getDataServicePageAttributesFromCache(backendID, pageName, pageID);
					
					loadNonCachedChildPages = CacheUtils.isLoadNonCachedChildPages(loadNonCachedChildPages, firstPageAttributes);
					// cache received pages
					if(pages != null && (dsError == null || !"E".equalsIgnoreCase(dsError.getErrorType())))
						putPagesIntoCache(persistenceService, backendID, pages, lineProfiles, pageName, pageID, outgoingInputs, firstPageAttributes, false);
		
					if(loadDataCallback != null) {
						// get the page data for the requested page ID so that it can be displayed on a page on device -> only the first page
						DataServicePage page = null;
						
						// Only page 0 is decorated and returned. Other pages in the response are
						// cached but not delivered. If no page came back, the callback gets
						// nothing.
						if(pages != null && pages.getPageCount() > 0) {
							page = pages.getPageAt(0);
							applyPageAttributes(page, backendID);
							applyLineProfiles(page, lineProfiles, backendID);
						}
						
						if(page != null) loadDataCallback.sendDataServicesDataReceived(page, dsError, false, loadNonCachedChildPages, loadPageList, initialParentID);
					}
				}
				
				public void dataServiceDataFailed(String message) {
					// On failure, every mode except 3 falls back to the cache, calling it with
					// both flags false. The cached page is delivered, and the failure is then also
					// reported unless the page's loadFromCache is "preferserver".
					if(loadDataCallback != null) {
						// after a failed request retrieve data from cache again
						if(cacheAccessMode != 3) {
							final DataServicePage dsPage = persistenceService.
								getDataServicePageFromCache(requestBackendId, requestPageName, requestPageId, requestInputs, false, false);
							
							if(dsPage != null) {
								Hashtable<String, DataServiceLineProfile> dsLineProfiles = persistenceService.
									getDataServiceLineProfilesForPage(requestBackendId, requestPageName, requestPageId, requestInputs);
								applyPageAttributes(dsPage, requestBackendId);
								applyLineProfiles(dsPage, dsLineProfiles, requestBackendId);
								
								loadDataCallback.sendDataServicesDataReceived(dsPage, null, true, false, null, null);
								// with "preferserver" the fail callback isn't called
								if("preferserver".equals(dsPage.getLoadFromCache())) return;
							}
						}
						loadDataCallback.sendDataServicesDataFailed();
					}
				}
				
				// Auth and cancel signals are forwarded to loadDataCallback unchanged.
				public void dataServiceDataAuthNeeded() {
					loadDataCallback.sendDataServicesDataAuthNeeded();
				}
				
				public void dataServiceCanceled() {
					loadDataCallback.setCanceled(true);
				}
			};
			
			// Data requests are always sent with communication type 0.
			int commType = 0;
			
			DataServiceGetData gd = new DataServiceGetData(commType, connectedBackendID, pageName, pageID, outgoingInputs, pageGUID, 
				getResources().getBoolean(R.bool.has_two_panes), parentPageData, dataServiceGetDataCallback, bytesLoadedCallback, this.persistenceService);
	
			// The request is queued before the caller is told a connection was requested, so the
			// notice always follows a queued request.
			runWebService(gd, enqueueAtFront);
			loadDataCallback.sendDataServicesConnectionRequested();
			break;
		}
	}
	
	/**
	 * For each line that names a profile, looks the profile up in the page's own table and then in
	 * the backend's cached profiles, and copies its display settings onto the line. Lines without
	 * a profile name, or whose profile is found in neither place, keep their values. A page with
	 * named profiles needs a non-null table.
	 */
	private void applyLineProfiles(DataServicePage page, Hashtable<String, DataServiceLineProfile> lineProfilesForPage, String backendId) {
		if(page != null) {
			for(int i=0; i<page.getBoxCount(); i++) {
				DataServiceBox box = page.getBoxAt(i);
				for(int j=0; j<box.getLineCount(); j++) {
					DataServiceLine line = box.getLineAt(j);
					
					if(line.getLineProfileName() != null) {
						DataServiceLineProfile dsLineProfile = lineProfilesForPage.get(line.getLineProfileName());
						if(dsLineProfile == null) {
							dsLineProfile = this.persistenceService.getDataServiceLineProfileFromCache(backendId, line.getLineProfileName());
						}
						
						if(dsLineProfile != null) {
							line.setTextWrap(dsLineProfile.isTextWrap());
							line.setDrawBorderMode(dsLineProfile.getDrawBorderMode());
							line.setIsShowOnlyInDemo(dsLineProfile.isShowOnlyInDemo());
							line.setIsSendInputs(dsLineProfile.isSendInputs());
							line.setVisible(dsLineProfile.isLineVisible());
							line.setVisibleFormula(dsLineProfile.getLineVisibleFormula());
							line.setIndentCount(dsLineProfile.getLineIndentCount());
							line.setMarginTop(dsLineProfile.getLineMarginTop());
							line.setMarginBottom(dsLineProfile.getLineMarginBottom());
							line.setHorizontalRuler(dsLineProfile.isLineHorizontalRuler());
						}
					}
				}
			}
		}
	}
	
	/**
	 * Fills only the attributes the page left null with the cached configuration values, so values
	 * sent with the page take precedence. For example, a page whose loadFromCache is null gets
	 * "preferserver" from a configuration that has it, while a page that already has a value keeps
	 * it.
	 */
	private void applyPageAttributes(DataServicePage page, String backendId) {
		if (page != null) {
			DataServiceConfigPageAttributes configPageAttributes =
				this.persistenceService.getDataServicePageAttributesFromCache(backendId, page.getPagename(), page.getPageid());
			if (configPageAttributes != null) {
				if (page.getLoadFromCache() == null && configPageAttributes.getLoadFromCache() != null) {
					page.setLoadFromCache(configPageAttributes.getLoadFromCache());
				}
				if (page.isAllowUIRefreshFromBackground() == null && configPageAttributes.isAllowUIRefreshFromBackground() != null) {
					page.setAllowUIRefreshFromBackground(configPageAttributes.isAllowUIRefreshFromBackground());
				}
				if (page.isWizardMode() == null && configPageAttributes.isWizardMode() != null) {
					page.setWizardMode(configPageAttributes.isWizardMode());
				}
				if (page.isForceDisableAllInputs() == null && configPageAttributes.isForceDisableAllInputs() != null) {
					page.setForceDisableAllInputs(configPageAttributes.isForceDisableAllInputs());
				}
				if (page.getCloseDataChangeTitle() == null && configPageAttributes.getCloseDataChangeTitle() != null) {
					page.setCloseDataChangeTitle(configPageAttributes.getCloseDataChangeTitle());
				}
				if (page.getCloseDataChangeText() == null && configPageAttributes.getCloseDataChangeText() != null) {
					page.setCloseDataChangeText(configPageAttributes.getCloseDataChangeText());
				}
				if (page.isIgnoreInputValuesForCaching() == null && configPageAttributes.isIgnoreInputValuesForCaching() != null) {
					page.setIgnoreInputValuesForCaching(configPageAttributes.isIgnoreInputValuesForCaching());
				}
			}
		}
	}

	@Override
	public void loadDataServiceFile(String backendId, String pageName, DataServiceFile file, LoadDataServiceFileCallback callback) {
		if(backendId != null && pageName != null && file != null && callback != null) {
			String fileKey = file.getKey();
			if(fileKey != null && !"".equals(fileKey)) {
				synchronized(this.fileRequests) {
					if(this.fileRequests.containsKey(fileKey)) {
						Logger.i(LOG_TAG, "A file request for key " + fileKey + " is currently being processed. New requests are ignored until processing of the previous request has finished.");
					}
					else {
						// The request keeps a copy of the file's metadata without its data, so
						// later changes to the caller's object don't affect the download.
						FileLoadRequest fileLoadRequest = new FileLoadRequest(backendId, pageName, createCopy(file), callback);
						
						this.fileRequests.put(fileKey, fileLoadRequest);

						// The chunk size is read from persistence at each step, so a changed
						// setting takes effect from the next chunk onward.
						long maxChunkSize = this.persistenceService.getFileDownloadMaxResponseSize();
						loadFileChunk(fileLoadRequest, maxChunkSize, false);
					}
				}
			}
			else {
				Logger.e(LOG_TAG, "Unable to process file load request with PageName " + pageName + ", file key is empty");
			}
		}
	}
	
	private void loadFileChunk(FileLoadRequest fileLoadRequest, long maxChunkSize, boolean wasAuthenticated) {
		if(fileLoadRequest.getPageName() != null && !"".equals(fileLoadRequest.getPageName())) {
			if(fileLoadRequest.getDsFile() != null) {
				if(fileLoadRequest.getDsFile().getKey() != null && !"".equals(fileLoadRequest.getDsFile().getKey())) {
					// The request ID joins key, chunk size and offset with semicolons. For
					// example, key "abc", chunk 1000 and offset 2000 give "abc;1000;2000". It is
					// sent as the page ID, and handleIncompleteDownload recovers the key from the
					// part before the first semicolon.
					String requestID = fileLoadRequest.getDsFile().getKey() + ";" + maxChunkSize + ";" + fileLoadRequest.getCurrentOffset();
					
					BytesLoadedCallback bytesLoadedCallback = null;
					final LoadDataServiceFileCallback dsFileCallback = fileLoadRequest.getCallback();
					final long sizeInBytes = fileLoadRequest.getDsFile().getFilesize();
					final long currentOffset = fileLoadRequest.getCurrentOffset();
					// Progress is reported only when the file size is positive, which avoids
					// dividing by zero.
					if(dsFileCallback != null && sizeInBytes > 0) {
						bytesLoadedCallback = new BytesLoadedCallback() {
							
							// Starts at the chunk's offset, so progress counts the bytes of
							// earlier chunks.
							private long bytesLoaded = currentOffset;
							
							@Override
							public void bytesLoaded(int numOfBytes) {
								this.bytesLoaded += numOfBytes;
								// Clamped to 1 because the byte count can pass the declared size.
								// For example, offset 2000 plus 500 loaded bytes of a 5000-byte
								// file reports 2500 / 5000 = 0.5.
								dsFileCallback.percentageLoaded(Math.min(1, (double) this.bytesLoaded / (double) sizeInBytes));
							}
						};
					}
					
					// Mode 3 skips the cache on the way in and the cache fallback on failure.
					// wasAuthenticated doubles as enqueueAtFront, so a chunk retried after
					// authentication jumps the queue.
					loadDataServicesData(fileLoadRequest.getBackendId(), fileLoadRequest.getPageName(), requestID, null, DataServiceUtils.createPageGUID(), null, 
						getLoadFileChunkCallback(fileLoadRequest.getBackendId(), fileLoadRequest.getDsFile().getKey(), requestID), bytesLoadedCallback, 
						3, wasAuthenticated);
				}
				else {
					Logger.e(LOG_TAG, "Unable to load file part with PageName " + fileLoadRequest.getPageName() + ", file key is empty");
				}
			}
			else {
				Logger.e(LOG_TAG, "Unable to load file part with PageName " + fileLoadRequest.getPageName() + ", file data is null");
			}
		}
		else {
			StringBuffer errorMsg = new StringBuffer();  
			errorMsg.append("Unable to load file part");
			if(fileLoadRequest.getDsFile() != null) errorMsg.append(" with key ").append(fileLoadRequest.getDsFile().getKey());
			errorMsg.append(", PageName is empty");
			Logger.e(LOG_TAG, errorMsg.toString());
		}
	}
	
	/**
	 * Builds the per-chunk callback. fileKey serves the auth path, requestID is used to locate the
	 * request on failure, and received data is matched by the key of the incoming file.
	 */
	private LoadDataServicesDataCallback getLoadFileChunkCallback(final String backendID, final String fileKey, final String requestID) {
		return new LoadDataServicesDataCallback() {
			
			@Override
			protected void loadDataServicesDataReceived(DataServicePage page, DataServiceError dsError,
			boolean fromCache, boolean loadNonCachedChildPages, List<String> loadPageList, String redirectHistoryBack) {
				
				if(page != null) {
					Hashtable fileData = page.getFileData();
					// The first file entry that has Base64 data decides the outcome and returns.
					// An entry without data reports a failure, but the loop goes on to the next
					// entry.
					Enumeration elements = fileData.elements();
					while(elements.hasMoreElements()) {
						DataServiceFile dsFile = (DataServiceFile) elements.nextElement();
						
						if(dsFile.getBase64String() != null && !"".equals(dsFile.getBase64String())) {
							String incomingFileKey = dsFile.getKey();
							if(incomingFileKey != null && !"".equals(incomingFileKey)) {
								// The request is found by the key in the response, not by the key
								// this callback was created for.
								final FileLoadRequest request = fileRequests.get(incomingFileKey);
								if(request != null) {
									if(!request.isCanceled()) {
										Base64Data data = request.getBase64Data();
										if(data == null) {
											data = new Base64Data();
											request.setBase64Data(data);
										}
										
										try {
											// Chunks are appended to one Base64Data buffer in
											// arrival order. This relies on chunks running
											// strictly one after another, which the single handler
											// thread ensures.
											data.append(dsFile.getBase64String());
										}
										catch(IOException e) {
											StringBuffer errorMsg = new StringBuffer("error decoding file part with key ");
											errorMsg.append(incomingFileKey).append(" and PageName ").append(page.getPagename());
											handleIncompleteDownload(errorMsg, requestID, false);
											return;
										}
										
										// The offset advances by the configured chunk size, not by
										// the decoded length. For example, a 2500-byte file with
										// chunk size 1000 takes offsets 0, 1000 and 2000, and 3000
										// ≥ 2500 ends it after three requests.
										request.setCurrentOffset(request.getCurrentOffset() + persistenceService.getFileDownloadMaxResponseSize());
										
										final DataServiceFile loadedFile = request.getDsFile();
										if(request.getCurrentOffset() >= loadedFile.getFilesize()) {
											Logger.d(LOG_TAG, "file part received, file completely loaded");
											
											byte[] decodedData = data.retrieveDecodedData();
											loadedFile.setData(decodedData);
											
											// The request is removed before fileLoaded is called,
											// so the callback can start a new download of the same
											// key.
											synchronized(fileRequests) {
												// request completed, pop out from pending requests list
												fileRequests.remove(request.getDsFile().getKey());
									
												request.getCallback().fileLoaded(loadedFile);
											}
										}
										else {
											Logger.d(LOG_TAG, "file part received, requesting next file part");
											// The next chunk goes to the back of the queue, so
											// other queued requests can run between chunks.
											loadFileChunk(request, persistenceService.getFileDownloadMaxResponseSize(), false);
										}
										return;
									}
									else {
										StringBuffer errorMsg = new StringBuffer("file download for key ");
										errorMsg.append(incomingFileKey).append(" and PageName ").append(page.getPagename()).append(" has been canceled");
										// Cancellation cleans up with canceledByUser true, so
										// fileLoadFailed is not called.
										handleIncompleteDownload(errorMsg, requestID, true);
										return;
									}
								}
								else {
									StringBuffer errorMsg = new StringBuffer("received a file part with key ");
									errorMsg.append(incomingFileKey).append(" and PageName ").append(page.getPagename());
									errorMsg.append(", no request found for that key");
									handleIncompleteDownload(errorMsg, requestID, false);
									return;
								}
							}
							else {
								StringBuffer errorMsg = new StringBuffer("received a file part without a key, PageName: ");
								errorMsg.append(page.getPagename());
								handleIncompleteDownload(errorMsg, requestID, false);
								return;
							}
						}
						else {
							StringBuffer errorMsg = new StringBuffer("received page without Base64 data on file part request, file cannot be loaded, PageName: ");
							errorMsg.append(page.getPagename());
							handleIncompleteDownload(errorMsg, requestID, false);
						}
					}
				}
				else {
					StringBuffer errorMsg = new StringBuffer("received empty page on file part request, file cannot be loaded");
					handleIncompleteDownload(errorMsg, requestID, false);
				}
			}
			
			@Override
			public void loadDataServicesDataFailed() {
				// Any failed chunk ends the whole download; there is no retry of a single chunk.
				StringBuffer errorMsg = new StringBuffer("error loading file chunk, file cannot be loaded");
				handleIncompleteDownload(errorMsg, requestID, false);
			}
			
			@Override
			public void loadDataServicesDataAuthNeeded() {
				// Looks up the request by the original key and lets the caller authenticate. On
				// success, repeatCommunication reloads the same chunk at the current offset and
				// puts it at the front of the queue.
				final FileLoadRequest request = fileRequests.get(fileKey);
				if(request != null) {
					if(!request.isCanceled()) {
						request.getCallback().fileAuthNeeded(backendID, this, new SAPActivity.AuthenticationCallback() {
							
							@Override
							public void repeatCommunication() {
								long maxChunkSize = persistenceService.getFileDownloadMaxResponseSize();
								loadFileChunk(request, maxChunkSize, true);
							}
							
							@Override
							public void authenticationCanceledByUser() {
								// Cancellation by the user suppresses fileLoadFailed; the other
								// authentication failures report it.
								StringBuffer errorMsg = new StringBuffer("authentication needed, but canceled by user, file cannot be loaded");
								handleIncompleteDownload(errorMsg, requestID, true);
							}
							
							@Override
							public void authenticationFailed() {
								StringBuffer errorMsg = new StringBuffer("file cannot be loaded, authentication is missing");
								handleIncompleteDownload(errorMsg, requestID, false);
							}
							
							@Override
							public void ssoLoginFailed(String errorMessage) {
								StringBuffer errorMsg = new StringBuffer("file cannot be loaded, SSO login failed");
								handleIncompleteDownload(errorMsg, requestID, false);
							}
							
							// The SSO progress messages are passed straight to the file callback.
							@Override
							public void showSSOLoggingInMessage() {
								request.getCallback().showSSOLoggingInMessage();
							}
							
							@Override
							public void hideSSOLoggingInMessage() {
								request.getCallback().hideSSOLoggingInMessage();
							}
						});
					}
					else {
						StringBuffer errorMsg = new StringBuffer("file download for key ");
						errorMsg.append(fileKey).append(" has been canceled");
						handleIncompleteDownload(errorMsg, requestID, true);
					}
				}
				else {
					StringBuffer errorMsg = new StringBuffer("auth needed, but not possible: no request found, file cannot be loaded");
					handleIncompleteDownload(errorMsg, requestID, false);
				}
			}
			
			@Override
			public void loadDataServicesConnectionRequested() {
				// nothing needs to be done
			}
		};
	}
	
	/**
	 * Logs the error, then frees the buffered data, removes the pending request and, unless the
	 * user canceled, calls fileLoadFailed. The key is the requestID up to its first semicolon, so
	 * "abc;1000;2000" maps to "abc". A null requestID or an unknown key only logs.
	 */
	private void handleIncompleteDownload(StringBuffer errorMsg, String requestID, boolean canceledByUser) {
		String key = null;
		if(requestID != null) {
			errorMsg.append(", request id: " + requestID);
			key = requestID;
			int semicolonIndex = key.indexOf(";");
			if(semicolonIndex != -1) key = key.substring(0, semicolonIndex);
		}
		Logger.e(LOG_TAG, errorMsg.toString());
		
		if(key != null) {
			FileLoadRequest fileLoadRequest = this.fileRequests.get(key);
			if(fileLoadRequest != null) {
				if(fileLoadRequest.getBase64Data() != null) fileLoadRequest.getBase64Data().destroy();
				synchronized(this.fileRequests) {
					this.fileRequests.remove(fileLoadRequest.getDsFile().getKey());
					if(!canceledByUser) fileLoadRequest.getCallback().fileLoadFailed();
				}
			}
		}
	}
	
	@Override
	public void cancelDataServiceFileDownload(String fileKey) {
	}
	
	@Override
	public void disconnectAll() {
		disconnectCommunication();
		disconnectWebService();
	}

	@Override
	public void disconnectCommunication() {
		disconnectCurrentCommunication();
		// Removes only RUN_BACKEND_COMMUNICATION messages, so queued web-service calls survive.
		this.mainCommunicationHandler.removeMessages(CommunicationServiceHandler.RUN_BACKEND_COMMUNICATION);
	}
	
	@Override
	public void disconnectWebService() {
		// Disconnects the running DsService call and drops queued web-service messages. The
		// communication in flight, if any, is then marked canceled.
		if(this.mainDsService != null) this.mainDsService.disconnect();
		this.mainCommunicationHandler.removeMessages(CommunicationServiceHandler.RUN_WEBSERVICE_COMMUNICATION);

		// Synchronizes on the handler because handleMessage clears currentWebServiceCommunication
		// under the same lock, so setCanceled is never called after that field is cleared.
		synchronized(this.mainCommunicationHandler) {
			// set current web service communication to canceled
			WebServiceCommunication currentCommunication = this.mainCommunicationHandler.getCurrentWebServiceCommunication();
			if(currentCommunication != null) currentCommunication.setCanceled();
		}
	}
	
	@Override
	public void getImage(final String imageUrl, GetImageHandler handler) {
		synchronized(this.imageRequests) {
			byte[] imageData = this.persistenceService.getImageFromCache(imageUrl);
			
			if(imageData != null) {
				handler.sendImageReceived(imageUrl, imageData);
			}
			else {
				Vector<GetImageHandler> handlers = this.imageRequests.get(imageUrl);
				if(handlers != null) {
					handlers.add(handler);
				}
				else {
					handlers = new Vector<GetImageHandler>();
					handlers.add(handler);
					this.imageRequests.put(imageUrl, handlers);
					
					LoadImageCommunication lic = new LoadImageCommunication(imageUrl, new LoadImageCommunication.LoadImageCommunicationCallback() {
						
						@Override
						public void failed() {
							// On failure every waiting handler gets null data, and the entry is
							// removed so the next request retries.
							synchronized(imageRequests) {
								Vector<GetImageHandler> currentHandlers = imageRequests.get(imageUrl);
								if(currentHandlers != null) {
									for(int i=0; i<currentHandlers.size(); i++) {
										GetImageHandler handler = currentHandlers.elementAt(i);
										
										handler.sendImageReceived(imageUrl, null);
									}
									
									imageRequests.remove(imageUrl);
								}
								else {
									Logger.e(LOG_TAG, "image load failed, but no handler found");
								}
							}
						}
						
						@Override
						public void done(byte[] imageData) {
							synchronized(imageRequests) {
								Vector<GetImageHandler> currentHandlers = imageRequests.get(imageUrl);
								if(currentHandlers != null) {
									for(int i=0; i<currentHandlers.size(); i++) {
										GetImageHandler handler = currentHandlers.elementAt(i);
										
										handler.sendImageReceived(imageUrl, imageData);
									}
									
									imageRequests.remove(imageUrl);
								}
								else {
									Logger.e(LOG_TAG, "image loaded, but no handler found");
								}
								
								// The image is cached while the lock is still held, so a new
								// getImage call for that URL finds it in the cache instead of
								// starting another load.
								persistenceService.cacheImage(imageUrl, imageData);
							}
						}
					});
					
					this.runCommunication(lic, false);
				}
			}
		}
	}
	
	@Override
	public void sendTrialRequest(String fullName, String customerName, String customerEmail, String trialDays, TrialRequestHandler theHandler) {
		// Queued at the back like any other backend communication.
		TrialRequestCommunication com = new TrialRequestCommunication(fullName, customerName, customerEmail, trialDays, theHandler);
		
		this.runCommunication(com, false);
	}
	
	/**
	 * Creates a fully independent copy of the delivered {@link DataServiceFile} but does <b>not</b> copy the data of the file.
	 * @param dsFile the file to copy
	 * @return a fully independent copy of the delivered {@link DataServiceFile} or <code>null</code> if no {@link DataServiceFile} is delivered
	 */
	private static DataServiceFile createCopy(DataServiceFile dsFile) {
		DataServiceFile result = null;
		
		if(dsFile != null) {
			result = new DataServiceFileImpl();
			result.setKey(dsFile.getKey());
			result.setFilename(dsFile.getFilename());
			result.setFiletype(dsFile.getFiletype());
			result.setFilesize(dsFile.getFilesize());
			result.setSaveOnFileSystem(dsFile.isSaveOnFileSystem());
			result.setAutoLoad(dsFile.isAutoLoad());
		}
		
		return result;
	}
	
	/**
	 * Runs every queued message on the single background looper, so communications and web-service
	 * calls run one at a time in queue order.
	 */
	private class CommunicationServiceHandler extends Handler {
		
		/**
		 * Message codes used both to route work and to remove queued messages of one kind.
		 */
		public final static int RUN_BACKEND_COMMUNICATION = 1;
		public final static int RUN_WEBSERVICE_COMMUNICATION = 2;
		
		private DsService dsService;
		/**
		 * Set while a web-service call runs, so disconnectWebService can mark it canceled.
		 */
		private WebServiceCommunication currentWebServiceCommunication;
		
		public CommunicationServiceHandler(Looper looper, DsService ds) {
			super(looper);
			
			this.dsService = ds;
		}
		
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == RUN_BACKEND_COMMUNICATION) {
				Logger.v(LOG_TAG, "starting communication");
				Logger.d(LOG_TAG, "current network type: " + (IOUtils.isWiFiConnected(CommunicationServiceImpl.this) ? "WiFi" : IOUtils.getNetworkType(CommunicationServiceImpl.this)));
				
				Communication com = (Communication)msg.obj;
				// Proxy settings are read when the message runs, not when it was queued.
				handleCommunication(com, persistenceService.getProxyData());
			}
			else if(msg.what == RUN_WEBSERVICE_COMMUNICATION) {
				Logger.v(LOG_TAG, "starting web service call");
				Logger.d(LOG_TAG, "current network type: " + (IOUtils.isWiFiConnected(CommunicationServiceImpl.this) ? "WiFi" : IOUtils.getNetworkType(CommunicationServiceImpl.this)));
				
				// Stored before the blocking request so a concurrent disconnect can cancel it; it
				// is cleared under the handler's lock afterwards.
				this.currentWebServiceCommunication = (WebServiceCommunication)msg.obj;
				this.currentWebServiceCommunication.doWebServiceRequest(this.dsService);
				synchronized(this) {
					this.currentWebServiceCommunication = null;
				}
			}
		}
		
		/**
		 * disconnectWebService reads this under the handler's lock, in step with the cleanup in
		 * handleMessage.
		 */
		public WebServiceCommunication getCurrentWebServiceCommunication() {
			return this.currentWebServiceCommunication;
		}
	}
}
