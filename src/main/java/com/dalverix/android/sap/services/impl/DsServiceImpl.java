/*
 * Sends two kinds of SOAP 1.1 requests to a backend through ksoap2: a config request for a box
 * name and version, and a data request for a page that first adds device, app and locale entries
 * to the caller's input values. Both calls follow the same order: build the envelope and register
 * the marshallers, add type mappings, build an HTTP transport whose URL and login come from the
 * persistence service for the backend id and auth type, then call. After the call they log the
 * timing and any reported backend processing time, and trace the XML dumps when allowed. The
 * current transport is kept in one field while a call is prepared and running, so disconnect can
 * reset it, and each call clears the field in its finally block.
 */
package com.dalverix.android.sap.services.impl;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.dalverix.android.sap.comm.ws.transport.BasicAuthProxyHttpTransport;
import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.services.PersistenceService;
import com.dalverix.android.sap.ui.activities.SAPActivity;
import com.dalverix.android.sap.util.FormatUtils;
import com.dalverix.sap.shared.materials.SSOLoginConfiguration;
import com.dalverix.sap.shared.materials.SapBackendAuth;
import com.dalverix.sap.shared.materials.SapBackendCredentials;
import com.dalverix.sap.shared.materials.dataservices.DataServiceBackend;
import com.dalverix.sap.shared.util.DataUtils;

import de.drarivel.sap.comm.ws.DsService;
import de.drarivel.sap.comm.ws.callback.BytesLoadedCallback;
import de.drarivel.sap.comm.ws.wrapper.MarshalDay;
import de.drarivel.sap.comm.ws.wrapper.MarshalFloat;
import de.drarivel.sap.comm.ws.wrapper.MarshalTime;
import de.drarivel.sap.comm.ws.wrapper.ZMobileSolutionServiceResponseWrapper;
import de.drarivel.sap.comm.ws.wrapper.ZMssConfigServiceResponseResponseWrapper;

import java.io.IOException;
import java.text.DecimalFormatSymbols;

import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.Transport;
import org.xmlpull.v1.XmlPullParserException;

import dorlaria.__lmob__bapiret2;
import dorlaria.__lmob__bapirettab;
import dorlaria.__lmob__configService;
import dorlaria.__lmob__configServiceResponse;
import dorlaria.__lmob__dataService;
import dorlaria.__lmob__dataServiceResponse;
import dorlaria.__lmob__stContact;
import dorlaria.__lmob__stInputbase;
import dorlaria.__lmob__stTlAction;
import dorlaria.__lmob__stTlAttributes;
import dorlaria.__lmob__stTlBox;
import dorlaria.__lmob__stTlInput;
import dorlaria.__lmob__stTlLine;
import dorlaria.__lmob__stTlObject;
import dorlaria.__lmob__stTlPage;
import dorlaria.__lmob__stTlSelect;
import dorlaria.__lmob__stTlTabs;
import dorlaria.__lmob__ttAction;
import dorlaria.__lmob__ttAttributes;
import dorlaria.__lmob__ttBox;
import dorlaria.__lmob__ttInput;
import dorlaria.__lmob__ttInputbase;
import dorlaria.__lmob__ttLines;
import dorlaria.__lmob__ttObjects;
import dorlaria.__lmob__ttPage;
import dorlaria.__lmob__ttSelect;
import dorlaria.__lmob__ttTabs;

public class DsServiceImpl implements DsService {

	private static final String LOG_TAG = "DsServiceImpl";

	/**
	 * Supplies backend definitions, SSO settings and cookies, the trace switch and the active
	 * theme; it is also cast to Context for the device id and package info, so the object passed
	 * in must be a Context as well or those casts throw ClassCastException.
	 */
	private PersistenceService persistenceService;

	/**
	 * Assigned just before each call and set back to null in the call's finally block, so it is
	 * non-null only while a request is in progress; disconnect acts on it only then.
	 */
	private Transport transport;

	public DsServiceImpl(PersistenceService persistenceService) {
		this.persistenceService = persistenceService;
	}

	/**
	 * Returns the envelope's response cast to the config response type; configHash is an output
	 * parameter that receives the decimal hashCode of the raw response text when a dump is
	 * available, and exceptions from the call propagate after the finally block has traced the
	 * dumps.
	 */
	public dorlaria.__lmob__configServiceResponse getConfig(String backendID, SapBackendAuth backendAuth,
			String boxname, int version, StringBuffer configHash, String communicationID) throws IOException, XmlPullParserException {

		__lmob__configService service = new __lmob__configService();
		service.setBoxname(boxname);
		service.setVersionIm(new Integer(version));
		SoapSerializationEnvelope envelope = getEnvelope(service);
		// The response element is bound to a wrapper class rather than to the plain response type,
		// while the nested table and row types below get only anonymous entries keyed by class.
		envelope.addMapping("urn:sap-com:document:sap:soap:functions:mc-style", "_-lmob_-configService", service.getClass());
		envelope.addMapping("urn:sap-com:document:sap:soap:functions:mc-style", "_-lmob_-configServiceResponse",
				ZMssConfigServiceResponseResponseWrapper.class);
		addAnonymousClassMapping(envelope, "urn:sap-com:document:sap:soap:functions:mc-style",
				dorlaria.__lmob__configServiceResponse.class);
		addAnonymousClassMapping(envelope, "urn:sap-com:document:sap:soap:functions:mc-style",
				dorlaria.__lmob__ttAttributes.class);
		addAnonymousClassMapping(envelope, "urn:sap-com:document:sap:soap:functions:mc-style",
				dorlaria.__lmob__stTlAttributes.class);
		addAnonymousClassMapping(envelope, "urn:sap-com:document:sap:soap:functions:mc-style",
				dorlaria.__lmob__ttBox.class);
		addAnonymousClassMapping(envelope, "urn:sap-com:document:sap:soap:functions:mc-style",
				dorlaria.__lmob__stTlBox.class);
		addAnonymousClassMapping(envelope, "urn:sap-com:document:sap:soap:functions:mc-style",
				dorlaria.__lmob__ttInputbase.class);
		addAnonymousClassMapping(envelope, "urn:sap-com:document:sap:soap:functions:mc-style",
				dorlaria.__lmob__stInputbase.class);
		addAnonymousClassMapping(envelope, "urn:sap-com:document:sap:soap:functions:mc-style",
				dorlaria.__lmob__ttSelect.class);
		addAnonymousClassMapping(envelope, "urn:sap-com:document:sap:soap:functions:mc-style",
				dorlaria.__lmob__stTlSelect.class);
		addAnonymousClassMapping(envelope, "urn:sap-com:document:sap:soap:functions:mc-style",
				dorlaria.__lmob__ttTabs.class);
		addAnonymousClassMapping(envelope, "urn:sap-com:document:sap:soap:functions:mc-style",
				dorlaria.__lmob__stTlTabs.class);

		// transport type 1: config service
		transport = buildDsTransport(backendID, backendAuth, 1, null, persistenceService);
		// In getConfig, debug is always on. Without it, ksoap2's HTTP transports leave
		// responseDump null, so both the byte-count log and the configHash step depend on this
		// flag. Trace output is still gated by the trace setting below.
		transport.debug = true;

		// Stays null if the call throws, so nothing partial is returned.
		__lmob__configServiceResponse configServiceResponse = null;

		try {

			long startTime = System.currentTimeMillis();
			transport.call("urn:anonOutInOp", envelope);
			long endTime = System.currentTimeMillis();

			if (transport.responseDump != null) {
				// The count is the length of the dump string encoded in the platform default
				// charset, so it can differ from the bytes on the wire.
				Logger.i(LOG_TAG, "loading " + transport.responseDump.getBytes().length + " bytes took " + (endTime - startTime) + " ms");
			} else {
				Logger.i(LOG_TAG, "call took " + (endTime - startTime) + " ms");
			}

			Object response = envelope.getResponse();
			configServiceResponse = (__lmob__configServiceResponse) response;

			// Finds the first attribute whose trimmed name matches pageprocessingtime ignoring
			// case and whose value is non-null; a matching entry with a null value is skipped and
			// the search goes on.
			if (configServiceResponse != null && configServiceResponse.getAttributes() != null)
				if (configServiceResponse.getAttributes().getItems() != null && configServiceResponse.getAttributes().getItems().size() > 0)
					for (int index = 0; index < configServiceResponse.getAttributes().getItems().size(); index++) {
						__lmob__stTlAttributes listTableAttributesElement = (__lmob__stTlAttributes) configServiceResponse.getAttributes()
								.getItems().elementAt(index);

						if (listTableAttributesElement.getAttributename() != null
								&& "pageprocessingtime".equalsIgnoreCase(listTableAttributesElement.getAttributename().trim()))
							if (listTableAttributesElement.getValue() != null) {
								Logger.i(LOG_TAG, "backend took " + formatPageProcessingTime(listTableAttributesElement.getValue())
										+ " ms to process");
								break;
							}
					}

			// For example, a dump whose String.hashCode is -12345 appends "-12345" to whatever the
			// caller's buffer already holds, so the buffer should be empty if only this hash is
			// wanted.
			if (transport.responseDump != null)
				configHash.append(transport.responseDump.hashCode());

		} finally {

			// Runs in finally, so the request and response are traced even when the call or the
			// response cast fails; here the dumps are logged without filtering.
			if (persistenceService.isTraceLoggingAllowed()) {
				Logger.t(LOG_TAG, "config_service XML request: " + transport.requestDump);
				Logger.t(LOG_TAG, "config_service XML response: " + transport.responseDump);
			}

			transport = null;
		}

		return configServiceResponse;
	}

	/**
	 * The caller's inputvalues object is changed in place: entries are appended and earlier theme,
	 * decimal, timezone and description entries are removed, and it stays that way after the
	 * method returns.
	 */
	public dorlaria.__lmob__dataServiceResponse getData(String backendID,
			SapBackendAuth backendAuth, String pagename, String pageId, __lmob__ttInput inputvalues, boolean isTablet,
			BytesLoadedCallback bytesLoadedCallback, String messageID, String communicationID) throws IOException, XmlPullParserException {

		__lmob__dataService service = new __lmob__dataService();

		// _OS attribut einfuegen, wenn noch nicht vorhanden
		__lmob__stTlInput deviceTypeInputvalue = new __lmob__stTlInput();
		deviceTypeInputvalue.setBoxname("");
		deviceTypeInputvalue.setName("_OS");
		deviceTypeInputvalue.setValue("Android");
		deviceTypeInputvalue.setType("TextInput");

		// Vector.contains compares with equals, so whether a repeated call skips an existing _OS
		// entry or adds a second one depends on how the input type defines equals.
		if (!(inputvalues.getItems().contains(deviceTypeInputvalue)))
			inputvalues.getItems().addElement(deviceTypeInputvalue);

		__lmob__stTlInput osVersionInputvalue = new __lmob__stTlInput();
		osVersionInputvalue.setBoxname("");
		osVersionInputvalue.setName("_OSVersion");
		osVersionInputvalue.setValue(Build.VERSION.RELEASE);
		osVersionInputvalue.setType("TextInput");

		if (!(inputvalues.getItems().contains(osVersionInputvalue)))
			inputvalues.getItems().addElement(osVersionInputvalue);

		__lmob__stTlInput deviceTypeInputvalue2 = new __lmob__stTlInput();
		deviceTypeInputvalue2.setBoxname("");
		deviceTypeInputvalue2.setName("_DeviceType");

		// Only the isTablet flag chooses between Tablet and Smartphone; nothing about the device
		// is inspected here.
		if (isTablet)
			deviceTypeInputvalue2.setValue("Tablet");
		else
			deviceTypeInputvalue2.setValue("Smartphone");

		deviceTypeInputvalue2.setType("TextInput");

		if (!(inputvalues.getItems().contains(deviceTypeInputvalue2)))
			inputvalues.getItems().addElement(deviceTypeInputvalue2);

		String deviceID = SAPActivity.getDeviceID((Context) persistenceService);

		// With no device id the entry is left out and only a debug line is written; the request is
		// still sent.
		if (deviceID != null) {
			__lmob__stTlInput deviceIDInputvalue = new __lmob__stTlInput();
			deviceIDInputvalue.setBoxname("");
			deviceIDInputvalue.setName("_DeviceId");
			deviceIDInputvalue.setValue(deviceID);
			deviceIDInputvalue.setType("TextInput");

			if (!(inputvalues.getItems().contains(deviceIDInputvalue)))
				inputvalues.getItems().addElement(deviceIDInputvalue);
		} else {
			Logger.d(LOG_TAG, "unable to attach inputvalue with device id, no connectivity");
		}

		try {

			Context context = (Context) persistenceService;
			// Reads the versionName of this app's own package; if the lookup fails, only the
			// _AppVersion entry is skipped.
			String appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;

			__lmob__stTlInput appVersionInputvalue = new __lmob__stTlInput();
			appVersionInputvalue.setBoxname("");
			appVersionInputvalue.setName("_AppVersion");
			appVersionInputvalue.setValue(appVersion);
			appVersionInputvalue.setType("TextInput");

			if (!(inputvalues.getItems().contains(appVersionInputvalue)))
				inputvalues.getItems().addElement(appVersionInputvalue);

		} catch (PackageManager.NameNotFoundException e) {
			Logger.w(LOG_TAG, "unable to attach inputvalue with app version", e);
		}

		// ThemeName, DecimalSeparator, Timezone und BackendDescription einfuegen,
		// falls bereits vorhanden, dann ersetzen
		for (int index = inputvalues.getItems().size() - 1; index >= 0; index--) {

			String inputValueName = ((__lmob__stTlInput) inputvalues.getItems().get(index)).getName();

			if ("_CurrentTheme".equals(inputValueName) || "_DecimalCharacter".equals(inputValueName) || "_Timezone".equals(inputValueName)
					|| "_BackendDescription".equals(inputValueName)) {
				inputvalues.getItems().remove(index);
			}

		}

		__lmob__stTlInput currentThemeInputvalue = new __lmob__stTlInput();
		currentThemeInputvalue.setBoxname("");
		currentThemeInputvalue.setName("_CurrentTheme");
		currentThemeInputvalue.setValue(this.persistenceService.getActiveTheme().getName());
		currentThemeInputvalue.setType("TextInput");

		inputvalues.getItems().addElement(currentThemeInputvalue);

		__lmob__stTlInput decimalCharacterInputvalue = new __lmob__stTlInput();
		decimalCharacterInputvalue.setBoxname("");
		decimalCharacterInputvalue.setName("_DecimalCharacter");

		// Uses the default locale's separator: ',' gives DecimalComma, and any other character,
		// such as '.', gives DecimalPoint.
		if (DecimalFormatSymbols.getInstance().getDecimalSeparator() == ',')
			decimalCharacterInputvalue.setValue("DecimalComma");
		else
			decimalCharacterInputvalue.setValue("DecimalPoint");

		decimalCharacterInputvalue.setType("TextInput");

		inputvalues.getItems().addElement(decimalCharacterInputvalue);

		__lmob__stTlInput timezoneInputvalue = new __lmob__stTlInput();
		timezoneInputvalue.setBoxname("");
		timezoneInputvalue.setName("_Timezone");
		timezoneInputvalue.setValue(FormatUtils.getCurrentTimezoneOffset());
		timezoneInputvalue.setType("TextInput");

		inputvalues.getItems().addElement(timezoneInputvalue);

		// Sent as an empty string when the backend id is unknown or the backend has no
		// description, so the entry is always present.
		String backendDescription = "";
		DataServiceBackend dataServiceBackend = this.persistenceService.getDataServiceBackendByInternalId(backendID);
		if (dataServiceBackend != null && dataServiceBackend.getDescription() != null)
			backendDescription = dataServiceBackend.getDescription();

		__lmob__stTlInput backendDescriptionInputvalue = new __lmob__stTlInput();
		backendDescriptionInputvalue.setBoxname("");
		backendDescriptionInputvalue.setName("_BackendDescription");
		backendDescriptionInputvalue.setValue(backendDescription);
		backendDescriptionInputvalue.setType("TextInput");
		inputvalues.getItems().addElement(backendDescriptionInputvalue);

		service.setInputvalues(inputvalues);
		service.setPagename(pagename);
		service.setPageid(pageId);
		service.setMessageId(messageID);

		SoapSerializationEnvelope envelope = getEnvelope(service);

		envelope.addMapping("urn:sap-com:document:sap:soap:functions:mc-style", "_-lmob_-dataService", service.getClass());
		envelope.addMapping("urn:sap-com:document:sap:soap:functions:mc-style", "_-lmob_-dataServiceResponse", ZMobileSolutionServiceResponseWrapper.class);
		envelope.addMapping("urn:sap-com:document:sap:soap:functions:mc-style", "_-lmob_-ttInput", __lmob__ttInput.class);
		envelope.addMapping("urn:sap-com:document:sap:soap:functions:mc-style", "_-lmob_-stTlInput", __lmob__stTlInput.class);
		envelope.addMapping("urn:sap-com:document:sap:soap:functions:mc-style", "_-lmob_-ttAttributes", __lmob__ttAttributes.class);
		envelope.addMapping("urn:sap-com:document:sap:soap:functions:mc-style", "_-lmob_-stTlAttributes", __lmob__stTlAttributes.class);
		envelope.addMapping("urn:sap-com:document:sap:soap:functions:mc-style", "_-lmob_-bapirettab", __lmob__bapirettab.class);
		envelope.addMapping("urn:sap-com:document:sap:soap:functions:mc-style", "_-lmob_-bapiret2", __lmob__bapiret2.class);
		envelope.addMapping("urn:sap-com:document:sap:soap:functions:mc-style", "_-lmob_-ttPage", __lmob__ttPage.class);
		envelope.addMapping("urn:sap-com:document:sap:soap:functions:mc-style", "_-lmob_-stTlPage", __lmob__stTlPage.class);
		envelope.addMapping("urn:sap-com:document:sap:soap:functions:mc-style", "_-lmob_-ttObjects", __lmob__ttObjects.class);
		envelope.addMapping("urn:sap-com:document:sap:soap:functions:mc-style", "_-lmob_-stTlObject", __lmob__stTlObject.class);
		envelope.addMapping("urn:sap-com:document:sap:soap:functions:mc-style", "_-lmob_-ttLines", __lmob__ttLines.class);
		envelope.addMapping("urn:sap-com:document:sap:soap:functions:mc-style", "_-lmob_-stTlLine", __lmob__stTlLine.class);
		envelope.addMapping("urn:sap-com:document:sap:soap:functions:mc-style", "_-lmob_-ttAction", __lmob__ttAction.class);
		envelope.addMapping("urn:sap-com:document:sap:soap:functions:mc-style", "_-lmob_-stTlAction", __lmob__stTlAction.class);
		envelope.addMapping("urn:sap-com:document:sap:soap:functions:mc-style", "_-lmob_-stContact", __lmob__stContact.class);
		envelope.addMapping("urn:sap-com:document:sap:soap:functions:mc-style", "_-lmob_-stTlInput", __lmob__stTlInput.class);
		envelope.addMapping("urn:sap-com:document:sap:soap:functions:mc-style", "_-lmob_-ttInput", __lmob__ttInput.class);
		envelope.addMapping("urn:sap-com:document:sap:soap:functions:mc-style", "_-lmob_-ttInputbase", __lmob__ttInputbase.class);
		envelope.addMapping("urn:sap-com:document:sap:soap:functions:mc-style", "_-lmob_-stInputbase", __lmob__stInputbase.class);
		envelope.addMapping("urn:sap-com:document:sap:soap:functions:mc-style", "_-lmob_-ttSelect", __lmob__ttSelect.class);
		envelope.addMapping("urn:sap-com:document:sap:soap:functions:mc-style", "_-lmob_-stTlSelect", __lmob__stTlSelect.class);

		// transport type 0: data service
		transport = buildDsTransport(backendID, backendAuth, 0, bytesLoadedCallback, persistenceService);

		// data_service XML Message loggen, falls aktiviert
		transport.debug = true;

		dorlaria.__lmob__dataServiceResponse dataServiceResponse = null;

		try {

			long startTime = System.currentTimeMillis();
			transport.call("urn:anonOutInOp", envelope);
			long endTime = System.currentTimeMillis();

			if (transport.responseDump != null) {
				Logger.i(LOG_TAG, "loading " + transport.responseDump.getBytes().length + " bytes took " + (endTime - startTime) + " ms");
			} else {
				Logger.i(LOG_TAG, "call took " + (endTime - startTime) + " ms");
			}

			Object response = envelope.getResponse();
			dataServiceResponse = (__lmob__dataServiceResponse) response;

			// Same scan as in getConfig: the first non-null pageprocessingtime value is logged
			// with its dots removed, and the loop stops there.
			if (dataServiceResponse != null && dataServiceResponse.getAttributes() != null)
				if (dataServiceResponse.getAttributes().getItems() != null && dataServiceResponse.getAttributes().getItems().size() > 0)
					for (int index = 0; index < dataServiceResponse.getAttributes().getItems().size(); index++) {
						__lmob__stTlAttributes listTableAttributesElement = (__lmob__stTlAttributes) dataServiceResponse.getAttributes()
								.getItems().elementAt(index);

						if (listTableAttributesElement.getAttributename() != null
								&& "pageprocessingtime".equalsIgnoreCase(listTableAttributesElement.getAttributename().trim()))
							if (listTableAttributesElement.getValue() != null) {
								Logger.i(LOG_TAG, "backend took " + formatPageProcessingTime(listTableAttributesElement.getValue())
										+ " ms to process");
								break;
							}
					}

		} finally {

			// Unlike the config trace, both dumps pass through DataUtils.filterBase64Data before
			// logging; this runs in finally, so failed calls are traced too.
			if (persistenceService.isTraceLoggingAllowed()) {
				Logger.t(LOG_TAG, "data_service XML request: " + DataUtils.filterBase64Data(transport.requestDump));
				Logger.t(LOG_TAG, "data_service XML response: " + DataUtils.filterBase64Data(transport.responseDump));
			}

			transport = null;
		}

		return dataServiceResponse;
	}

	/**
	 * Resets the transport of the request in progress, if any; exceptions from reset are
	 * discarded, and when no call holds the field this does nothing.
	 */
	public void disconnect() {

		if (transport != null)
			try {
				transport.reset();
			} catch (Exception e) {
			}
	}

	private SoapSerializationEnvelope getEnvelope(Object object) {
		// 110: SOAP 1.1
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(110);
		// With implicitTypes set, ksoap2 leaves out xsi:type attributes when writing the request
		// body.
		envelope.implicitTypes = true;
		envelope.setOutputSoapObject(object);
		// The date marshaller comes from ksoap2 and the day, time and float marshallers from the
		// project's wrappers; they are registered on each new envelope, so both services use the
		// same value encodings.
		new MarshalDate().register(envelope);
		new MarshalDay().register(envelope);
		new MarshalTime().register(envelope);
		new MarshalFloat().register(envelope);
		return envelope;
	}

	/**
	 * The type name is "anonymous@" plus the Class object's hashCode, so each class gets its own
	 * entry under the namespace; that number is not fixed across runs, so nothing should depend on
	 * the name itself.
	 */
	protected void addAnonymousClassMapping(SoapSerializationEnvelope envelope, String namespace, Class clazz) {
		envelope.addMapping(namespace, "anonymous@" + clazz.hashCode(), clazz);
	}

	/**
	 * backendID must resolve to a stored backend, because its URL is read without a null check;
	 * transportType 0 selects the data URL, 1 the config URL, and any other value leaves the URL
	 * null.
	 */
	private Transport buildDsTransport(String backendID, SapBackendAuth backendAuth, int transportType,
			BytesLoadedCallback bytesLoadedCallback, PersistenceService persistenceService) throws IOException {

		String userName = "";
		String password = "";
		String proxyUser = null;
		String proxyPass = null;
		String ssoCookieName = null;
		String ssoCookieValue = null;

		DataServiceBackend dataServiceBackend = persistenceService.getDataServiceBackendByInternalId(backendID);
		SapBackendCredentials sapBackendCredentials = backendAuth.getCredentials();
		StringBuffer authLogBuffer = new StringBuffer();

		// username and oneforall both take the user name and password from the stored credentials;
		// when there are none, both stay empty strings. certificate, sso and unknown types send
		// empty user name and password.
		if ("username".equals(backendAuth.getAuthType()) || "oneforall".equals(backendAuth.getAuthType())) {

			if (sapBackendCredentials != null) {
				userName = sapBackendCredentials.getUsername();
				password = sapBackendCredentials.getPassword();
			}

			// Only the user name and the password length go into the log line; the password itself
			// is never appended.
			authLogBuffer.append("User: " + userName);

			if (password != null)
				authLogBuffer.append(" PasswordLength: " + password.length());
			else
				authLogBuffer.append(" Password: null");

			if ("oneforall".equals(backendAuth.getAuthType()))
				authLogBuffer.append(" (global one-for-all user/pass)");
		} else if ("certificate".equals(backendAuth.getAuthType()))
			authLogBuffer.append("authentication by certificate");
		else if ("sso".equals(backendAuth.getAuthType())) {

			// The cookie name comes from the SSO configuration and the cookie value from the
			// stored login, both looked up by the same system name; without a configuration both
			// stay null and the request carries no cookie.
			SSOLoginConfiguration sso = persistenceService.getSSOConfigBySystemName(backendAuth.getSSOSystemName());

			if (sso != null) {
				ssoCookieName = sso.getCookieName();
				ssoCookieValue = persistenceService.getSSOLoginCookie(backendAuth.getSSOSystemName());

				authLogBuffer.append("authentication by SSO cookie");

				if (ssoCookieValue == null)
					authLogBuffer.append(", no cookie found");
				else
					authLogBuffer.append(", length: " + ssoCookieValue.length());
			} else
				authLogBuffer.append("no authentication due to missing SSO configuration");
		}

		String url = null;

		// 0: data service, 1: config service
		switch (transportType) {
		case 0:
			url = dataServiceBackend.getDataUrl();
			break;
		case 1:
			url = dataServiceBackend.getConfigUrl();
			break;
		}

		// Logged at verbose level under a separate tag; for unknown auth types the line is empty.
		Logger.v("TransportFactory", authLogBuffer.toString());

		// The device id is read again here and may be null; proxy user and password are null on
		// every path.
		String deviceID = SAPActivity.getDeviceID((Context) persistenceService);
		return new BasicAuthProxyHttpTransport(url, userName, password, proxyUser, proxyPass, ssoCookieName, ssoCookieValue, deviceID,
				bytesLoadedCallback);
	}

	/**
	 * Removes every '.' from the value instead of parsing it as a number: "1.234" gives "1234",
	 * "12.345.6" gives "123456", a value without dots is returned unchanged, and null returns
	 * null.
	 */
	private String formatPageProcessingTime(String value) {
		String result = value;

		if (value != null) {
			int dotIndex = value.indexOf(".");
			while (dotIndex != -1) {
				// After each removal, the next dot is searched in the shortened result, so indexes
				// never refer to the original string after the first pass.
				result = result.substring(0, dotIndex) + result.substring(dotIndex + 1);
				dotIndex = result.indexOf(".");
			}
		}

		return result;
	}

}
