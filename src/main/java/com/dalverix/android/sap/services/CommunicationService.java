/*
 * Declares the app's network operations. These cover configuration and branding loading, data
 * services configuration, data and file loading, file download cancelling, trial requests, image
 * fetching, SSO cookie login, cookie session reset and several disconnect calls. Every method
 * returns void except getSyncLock, so all results reach the caller only through the handler or
 * callback object it passes in. The two constants give HTTP header names shared with
 * implementations.
 */
package com.dalverix.android.sap.services;

import com.dalverix.android.sap.comm.handler.LoadBrandingHandler;
import com.dalverix.android.sap.comm.handler.LoadConfigHandler;
import com.dalverix.android.sap.comm.handler.LoadDataServicesConfigCallback;
import com.dalverix.android.sap.comm.handler.LoadDataServicesDataCallback;
import com.dalverix.android.sap.comm.handler.SSOLoginCommunicationCallback;
import com.dalverix.android.sap.comm.handler.TrialRequestHandler;
import com.dalverix.android.sap.materials.ParentPageData;
import com.dalverix.android.sap.services.callback.LoadDataServiceFileCallback;
import com.dalverix.android.sap.services.handler.GetImageHandler;
import com.dalverix.sap.shared.materials.dataservices.DataServiceFile;
import com.dalverix.sap.shared.materials.dataservices.inputs.OutgoingInputs;

import de.drarivel.sap.comm.ws.callback.BytesLoadedCallback;

public interface CommunicationService {

	String HTTP_HEADER_UID = "UID";

	String HTTP_HEADER_DEVICE_ID = "DeviceID";

	/* config */
	void checkConfigForCustomerID(LoadConfigHandler handler, String customerID);

	void loadConfig(LoadConfigHandler handler, String message);

	void loadBranding(LoadBrandingHandler handler);

	/* ds config/data */
	void loadDataServicesConfigs(LoadDataServicesConfigCallback callback, String internalBackendId, boolean ignoreCache, boolean background);

	/**
	 * Besides the main callback, a separate BytesLoadedCallback is passed, and caching is
	 * controlled per call through maxCachedPages and ignoreCache.
	 */
	void loadDataServicesData(String internalBackendId, final String username, String request, OutgoingInputs dsInputs,
                              String sessionId, ParentPageData parentPageData, LoadDataServicesDataCallback callback,
                              BytesLoadedCallback bytesLoadedCallback, int maxCachedPages, boolean ignoreCache);

	void loadDataServiceFile(String internalBackendId, final String username, DataServiceFile dsFile,
                             LoadDataServiceFileCallback callback);

	void cancelDataServiceFileDownload(String fileId);

	/* misc */
	void sendTrialRequest(String username, String email, String phone, String contextInfo, TrialRequestHandler handler);

	void getImage(String imgURL, GetImageHandler callback);

	/**
	 * Three separate disconnect operations are declared, one for communications, one for the web
	 * service and one for both.
	 */
	void disconnectCommunication();

	void disconnectWebService();

	void disconnectAll();

    void doSSOCookieLogin(String ssoUrl, SSOLoginCommunicationCallback callback);

    void resetCookieSession();

    Object getSyncLock();
}
