/*
 * Fetches one page from a data-service backend and turns the web service response into page, box,
 * line, action and input-value objects that are handed to a callback. The constructor stores the
 * request; doWebServiceRequest picks credentials from the backend's auth type, flattens the
 * outgoing inputs into typed entries, calls DsService.getData and passes the response to
 * processResponse. processResponse reads the attribute list first into per-object tables, then
 * builds pages and boxes, and removes each attribute group from attributesTable once an action,
 * input or box has used it, so later passes see only the leftovers. The outcome reaches the
 * callback as dataServiceDataReceived, dataServiceDataAuthNeeded or dataServiceDataFailed. The
 * auth field set in doWebServiceRequest is read later by processResponse and isHiddenInput, so
 * those only work after it.
 */
package com.dalverix.android.sap.comm.communications;

import android.text.TextUtils;

import com.dalverix.android.sap.comm.exception.KsoapIOException;
import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.materials.ParentPageData;
import com.dalverix.android.sap.materials.SapBackendAuthImpl;
import com.dalverix.android.sap.materials.dataservices.DataServiceActionImpl;
import com.dalverix.android.sap.materials.dataservices.DataServiceBoxImpl;
import com.dalverix.android.sap.materials.dataservices.DataServiceContactImpl;
import com.dalverix.android.sap.materials.dataservices.DataServiceErrorImpl;
import com.dalverix.android.sap.materials.dataservices.DataServiceFileImpl;
import com.dalverix.android.sap.materials.dataservices.DataServiceFormulaImpl;
import com.dalverix.android.sap.materials.dataservices.DataServiceImageImpl;
import com.dalverix.android.sap.materials.dataservices.DataServiceInputValueImpl;
import com.dalverix.android.sap.materials.dataservices.DataServiceLineImpl;
import com.dalverix.android.sap.materials.dataservices.DataServiceLineProfileImpl;
import com.dalverix.android.sap.materials.dataservices.DataServicePageImpl;
import com.dalverix.android.sap.materials.dataservices.DataServicePagesImpl;
import com.dalverix.android.sap.services.PersistenceService;
import com.dalverix.android.sap.util.CacheUtils;
import com.dalverix.android.sap.util.FormatUtils;
import com.dalverix.sap.shared.materials.SSOLoginConfiguration;
import com.dalverix.sap.shared.materials.SapBackendAuth;
import com.dalverix.sap.shared.materials.SapBackendCredentials;
import com.dalverix.sap.shared.materials.dataservices.DataServiceAction;
import com.dalverix.sap.shared.materials.dataservices.DataServiceBackend;
import com.dalverix.sap.shared.materials.dataservices.DataServiceBox;
import com.dalverix.sap.shared.materials.dataservices.DataServiceCondition;
import com.dalverix.sap.shared.materials.dataservices.DataServiceConfig;
import com.dalverix.sap.shared.materials.dataservices.DataServiceConfigPageAttributes;
import com.dalverix.sap.shared.materials.dataservices.DataServiceContact;
import com.dalverix.sap.shared.materials.dataservices.DataServiceError;
import com.dalverix.sap.shared.materials.dataservices.DataServiceFile;
import com.dalverix.sap.shared.materials.dataservices.DataServiceFormula;
import com.dalverix.sap.shared.materials.dataservices.DataServiceImage;
import com.dalverix.sap.shared.materials.dataservices.DataServiceInputValue;
import com.dalverix.sap.shared.materials.dataservices.DataServiceLine;
import com.dalverix.sap.shared.materials.dataservices.DataServiceLineProfile;
import com.dalverix.sap.shared.materials.dataservices.DataServicePage;
import com.dalverix.sap.shared.materials.dataservices.DataServicePages;
import com.dalverix.sap.shared.materials.dataservices.inputs.ButtonInput;
import com.dalverix.sap.shared.materials.dataservices.inputs.CheckboxInput;
import com.dalverix.sap.shared.materials.dataservices.inputs.ChoiceInput;
import com.dalverix.sap.shared.materials.dataservices.inputs.DateInput;
import com.dalverix.sap.shared.materials.dataservices.inputs.GPSInput;
import com.dalverix.sap.shared.materials.dataservices.inputs.Input;
import com.dalverix.sap.shared.materials.dataservices.inputs.OutgoingInputs;
import com.dalverix.sap.shared.materials.dataservices.inputs.PersistableInputBox;
import com.dalverix.sap.shared.materials.dataservices.inputs.PersistableInputs;
import com.dalverix.sap.shared.materials.dataservices.inputs.PhotoInput;
import com.dalverix.sap.shared.materials.dataservices.inputs.SummaryInput;
import com.dalverix.sap.shared.materials.dataservices.inputs.TextInput;

import de.drarivel.sap.comm.ws.DsService;
import de.drarivel.sap.comm.ws.callback.BytesLoadedCallback;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParserException;

import dorlaria.__lmob__dataServiceResponse;
import dorlaria.__lmob__stContact;
import dorlaria.__lmob__stInputbase;
import dorlaria.__lmob__stTlAction;
import dorlaria.__lmob__stTlAttributes;
import dorlaria.__lmob__stTlInput;
import dorlaria.__lmob__stTlLine;
import dorlaria.__lmob__stTlObject;
import dorlaria.__lmob__stTlPage;
import dorlaria.__lmob__ttInput;

/**
 * Each instance carries one page request. The offline setters must be called before
 * doWebServiceRequest for their values to be sent or passed back, and the getters let queue code
 * inspect a pending request.
 */
public class DataServiceGetData extends DataServiceCommunication implements WebServiceCommunication {

	private static final String LOG_TAG = "DSGetData";
	/**
	 * Receives every result of the request. Only processResponse checks it for null, and only
	 * before dataServiceDataReceived; the other paths call it directly, so it must be set.
	 */
	private DataServiceGetDataCallback callback;
	/**
	 * Passed unchanged to DsService.getData and not used anywhere else in this class.
	 */
	private BytesLoadedCallback bytesLoadedCallback;
	/**
	 * Supplies the backend, credentials, SSO configuration, cached box settings, cached page
	 * attributes and persisted input config. It is also written to while a response is parsed:
	 * cache flushes, credential invalidation and choice option updates.
	 */
	private PersistenceService persistenceService;

	/**
	 * Request kinds. TYPE_BACKGROUND_QUEUE_USER enables the offline save timestamp input, and
	 * TYPE_FOREGROUND and TYPE_BACKGROUND_QUEUE_CHILD decide when a page is marked offline. Every
	 * value is handed back to the callback so it can tell requests apart.
	 */
	public static final int TYPE_FOREGROUND = 0;
	public static final int TYPE_BACKGROUND_QUEUE_USER = 1;
	public static final int TYPE_BACKGROUND_QUEUE_LOAD = 2;
	public static final int TYPE_BACKGROUND_QUEUE_RELOAD = 3;
	public static final int TYPE_BACKGROUND_QUEUE_CHILD = 4;
	public static final int TYPE_BACKGROUND_QUEUE_BUTTON_CHILD = 5;

	/**
	 * Built in doWebServiceRequest. It stays null if the SSO configuration lookup fails, and
	 * processResponse and isHiddenInput read its credentials' user name to load the persisted
	 * config.
	 */
	private SapBackendAuth auth;
	private int type;
	private String backendId;
	private String pageName;
	private String pageId;
	private OutgoingInputs inputs;
	private String messageID;
	private String parentPageName;
	private String parentPageId;
	/**
	 * Applied to the first page of the response only.
	 */
	private int parentPageKey;
	/**
	 * Passed back to the callback untouched. It stays 0 when no parent page data was given.
	 */
	private int parentInputsKey;
	/**
	 * Forwarded to getData so the backend can tell tablet requests apart.
	 */
	private boolean isTablet;

	// for offline pre fetching
	private String offlineId;
	/**
	 * Sent as an extra input only when it is above zero and type is TYPE_BACKGROUND_QUEUE_USER.
	 * The default of 0 means no timestamp is sent.
	 */
	private long offlineSaveTimestamp;
	/**
	 * Only stored and returned by its accessors here.
	 */
	private String offlineDescription;
	/**
	 * Not read during parsing; it is returned to the callback exactly as set.
	 */
	private boolean offlineFlushCacheAfterSuccess;
	/**
	 * Handed to dataServiceDataReceived as is, so queue code can attach pages to reload after this
	 * request.
	 */
	private List<String> offlineReloadPages;

	/**
	 * Only stores state; nothing touches the backend until doWebServiceRequest runs. The offline
	 * fields keep their defaults (null, 0, false) until their setters are called.
	 */
	public DataServiceGetData(int type, String backendId, String pageName, String pageId, OutgoingInputs inputs, String messageID, boolean isTablet, ParentPageData parentPageData, DataServiceGetDataCallback callback, BytesLoadedCallback bytesLoadedCallback,
		PersistenceService persistenceService) {
		super();

		this.type = type;
		this.backendId = backendId;
		this.pageName = pageName;
		this.pageId = pageId;
		this.inputs = inputs;
		this.messageID = messageID;
		this.isTablet = isTablet;
		this.callback = callback;
		this.bytesLoadedCallback = bytesLoadedCallback;
		this.persistenceService = persistenceService;

		// Without parent data, the parent name and id stay null and both keys stay 0. Those values
		// are then written onto the first page unchanged.
		if (parentPageData != null) {
			this.parentPageName = parentPageData.getPageName();
			this.parentPageId = parentPageData.getPageId();
			this.parentPageKey = parentPageData.getPageKey();
			this.parentInputsKey = parentPageData.getInputKey();
		}

		// Starts empty rather than null, so the callback gets a list even if setOfflineReloadPages
		// is never called.
		this.offlineReloadPages = new ArrayList<String>();
	}

	/**
	 * Runs the whole request synchronously on the caller's thread. It resolves the backend,
	 * chooses credentials, builds the auth object, serializes the inputs, calls getData, and then
	 * either converts the response or maps the exception to a callback. Exceptions thrown by the
	 * call or by processResponse do not escape, because processResponse catches its own.
	 */
	@Override
	public void doWebServiceRequest(DsService dsService) {

		// get the data service backend
		DataServiceBackend backend = persistenceService.getDataServiceBackendByInternalId(backendId);

		// get backendId for credentials lookup and the request
		String credBackendId = backend.getInternalId();

		// set credentials
		SapBackendCredentials credentials;

		// Three credential sources. "oneforall" reads one shared entry under a fixed global key,
		// "sso" reads credentials derived from the SSO configuration, and any other type,
		// including "certificate", reads credentials stored under the backend's internal id.
		if ("oneforall".equals(backend.getAuthType())) {
			credentials = persistenceService.getCredentials("com.dalverix.sap.shared.services.PersistenceService.CREDENTIALS_ID_GLOBAL");
		} else if ("sso".equals(backend.getAuthType())) {

			// get the SSO configuration matching the system name
			SSOLoginConfiguration ssoConfig = persistenceService.getSSOConfigBySystemName(backend.getSSOLoginSystemName());

			// Without an SSO configuration for the backend's system name there is nothing to
			// authenticate with. The request stops here, before auth is built, and reports a
			// failure instead of asking for credentials.
			if (ssoConfig == null) {
				// something went wrong. abort
				String errorMessage = "SSO Login failed. Data_service can't be loaded. Unexpected error: No SSO system configuration is defined for " + backend.getSSOLoginSystemName();
				Logger.e(LOG_TAG, errorMessage);
				callback.dataServiceDataFailed(errorMessage);
				return;
			}

			credentials = persistenceService.getSSOCredentials(ssoConfig);
		} else {
			credentials = persistenceService.getCredentials(credBackendId);
		}

		// A new auth object is built for every call, so a repeated doWebServiceRequest picks up
		// credentials changed in between.
		auth = new SapBackendAuthImpl();
		auth.setAuthType(backend.getAuthType());
		auth.setCredentials(credentials);
		auth.setSSOSystemName(backend.getSSOLoginSystemName());

		// abort, no authorization available
		if (!"certificate".equals(backend.getAuthType()) && !"sso".equals(backend.getAuthType()) && !credentials.isValid()) {
			// Reached only when the auth type is neither "certificate" nor "sso" and the stored
			// credentials report invalid. No web service call is made, and the callback is asked
			// to obtain credentials.
			Logger.e(LOG_TAG, "aborting web service request, credentials invalid");
			callback.dataServiceDataAuthNeeded();
		} else {

			// set inputs
			__lmob__ttInput serviceInput = new __lmob__ttInput();
			// Every outgoing input becomes one entry holding box name, name, value and a type
			// string that matches the input class name. Entries are added type by type: buttons,
			// checkboxes, choices, dates, text, photos, GPS, summaries, and finally the optional
			// timestamp.
			Vector<__lmob__stTlInput> serviceInputs = new Vector<__lmob__stTlInput>();

			// When no inputs were given the vector stays empty, but it is still set on the
			// request.
			if (inputs != null) {

				if (inputs.getButtonInputSize() > 0) {
					for (int i = 0; i < inputs.getButtonInputSize(); i++) {
						ButtonInput buttonInput = inputs.getButtonInputAt(i);
						__lmob__stTlInput serviceButtonInput = new __lmob__stTlInput();
						serviceButtonInput.setBoxname(buttonInput.getBoxname());
						serviceButtonInput.setName(buttonInput.getName());
						serviceButtonInput.setValue(buttonInput.getValue());
						serviceButtonInput.setType("ButtonInput");
						serviceInputs.addElement(serviceButtonInput);
					}
				}

				if (inputs.getCheckboxInputSize() > 0) {
					for (int i = 0; i < inputs.getCheckboxInputSize(); i++) {
						CheckboxInput checkboxInput = inputs.getCheckboxInputAt(i);
						__lmob__stTlInput serviceCheckboxInput = new __lmob__stTlInput();
						serviceCheckboxInput.setBoxname(checkboxInput.getBoxname());
						serviceCheckboxInput.setName(checkboxInput.getName());
						serviceCheckboxInput.setValue(checkboxInput.getValue());
						serviceCheckboxInput.setType("CheckboxInput");
						serviceInputs.addElement(serviceCheckboxInput);
					}
				}

				if (inputs.getChoiceInputSize() > 0) {
					for (int i = 0; i < inputs.getChoiceInputSize(); i++) {
						ChoiceInput choiceInput = inputs.getChoiceInputAt(i);
						__lmob__stTlInput serviceChoiceInput = new __lmob__stTlInput();
						serviceChoiceInput.setBoxname(choiceInput.getBoxname());
						serviceChoiceInput.setName(choiceInput.getName());
						// Choice inputs send their selected choice, not a generic value.
						serviceChoiceInput.setValue(choiceInput.getChoice());
						serviceChoiceInput.setType("ChoiceInput");
						serviceInputs.addElement(serviceChoiceInput);
					}
				}

				if (inputs.getDateInputSize() > 0) {
					for (int i = 0; i < inputs.getDateInputSize(); i++) {
						DateInput dateInput = inputs.getDateInputAt(i);
						__lmob__stTlInput serviceDateInput = new __lmob__stTlInput();
						serviceDateInput.setBoxname(dateInput.getBoxname());
						serviceDateInput.setName(dateInput.getName());

						// The input holds its date as a long millisecond value. It is wrapped in a
						// Date and formatted with the input's own date format before sending.
						Date date = new Date(dateInput.getDate());

						String formattedDate = FormatUtils.formatDateInputValue(date, dateInput.getDateFormat());
						serviceDateInput.setValue(formattedDate);
						serviceDateInput.setType("DateInput");
						serviceInputs.addElement(serviceDateInput);
					}
				}

				if (inputs.getTextInputSize() > 0) {
					for (int i = 0; i < inputs.getTextInputSize(); i++) {
						TextInput textInput = inputs.getTextInputAt(i);
						__lmob__stTlInput serviceTextInput = new __lmob__stTlInput();
						serviceTextInput.setBoxname(textInput.getBoxname());
						serviceTextInput.setName(textInput.getName());
						serviceTextInput.setValue(textInput.getValue());
						serviceTextInput.setType("TextInput");
						serviceInputs.addElement(serviceTextInput);
					}
				}

				if (inputs.getPhotoInputSize() > 0) {
					for (int i = 0; i < inputs.getPhotoInputSize(); i++) {
						PhotoInput photoInput = inputs.getPhotoInputAt(i);
						__lmob__stTlInput servicePhotoInput = new __lmob__stTlInput();
						servicePhotoInput.setBoxname(photoInput.getBoxname());
						servicePhotoInput.setName(photoInput.getName());
						servicePhotoInput.setValue(photoInput.getValue());
						servicePhotoInput.setType("PhotoInput");
						serviceInputs.addElement(servicePhotoInput);
					}
				}

				if (inputs.getGPSInputSize() > 0) {
					for (int i = 0; i < inputs.getGPSInputSize(); i++) {
						GPSInput gpsInput = inputs.getGPSInputAt(i);
						__lmob__stTlInput serviceGPSInput = new __lmob__stTlInput();
						serviceGPSInput.setBoxname(gpsInput.getBoxname());
						serviceGPSInput.setName(gpsInput.getName());
						serviceGPSInput.setValue(gpsInput.getValue());
						serviceGPSInput.setType("GPSInput");
						serviceInputs.addElement(serviceGPSInput);
					}
				}

				if (inputs.getSummaryInputSize() > 0) {
					for (int i = 0; i < inputs.getSummaryInputSize(); i++) {
						SummaryInput summaryInput = inputs.getSummaryInputAt(i);
						__lmob__stTlInput serviceSummaryInput = new __lmob__stTlInput();
						serviceSummaryInput.setBoxname(summaryInput.getBoxname());
						serviceSummaryInput.setName(summaryInput.getName());
						serviceSummaryInput.setValue(summaryInput.getValue());
						serviceSummaryInput.setType("SummaryInput");
						serviceInputs.addElement(serviceSummaryInput);
					}
				}
			}

			// Offline user requests tell the backend when the data was saved on the device. The
			// timestamp goes out as a text input with an empty box name under the reserved name
			// "_OfflineSaveTimestamp".
			if (type == TYPE_BACKGROUND_QUEUE_USER && offlineSaveTimestamp > 0) {
				__lmob__stTlInput serviceTextInput = new __lmob__stTlInput();
				serviceTextInput.setBoxname("");
				serviceTextInput.setName("_OfflineSaveTimestamp");

				Date date = new Date(offlineSaveTimestamp);
				// A null format is passed here, unlike date inputs, which pass their own format.
				String formattedDate = FormatUtils.formatDateInputValue(date, null);
				serviceTextInput.setValue(formattedDate);
				serviceTextInput.setType("TextInput");
				serviceInputs.addElement(serviceTextInput);
			}

			// The vector is attached to the request after every entry has been added.
			serviceInput.setItems(serviceInputs);

			// perform the call
			try {
				// Always sent as an empty string.
				String communicationId = "";

				String logMsg = "loading data from data service";
				logMsg += "\nBackend: " + backend.getDescription();
				logMsg += "\nPageName: " + (pageName != null ? pageName : "[empty]");
				logMsg += "\nPageId: " + (pageId != null ? pageId : "[empty]");

				Logger.i(LOG_TAG, logMsg);

				// The response is passed straight to processResponse. Conversion errors are
				// reported there, so the catch blocks below only see failures from the call
				// itself.
				__lmob__dataServiceResponse response = dsService.getData(credBackendId, this.auth, this.pageName, this.pageId, serviceInput, isTablet, bytesLoadedCallback, messageID, communicationId);

				processResponse(response);

			} catch (KsoapIOException e) {
				// This exception carries the HTTP status, its message and the raw server body, and
				// all three are logged before the status is checked.
				Logger.e(LOG_TAG, "load data failed, " + e.getHttpResponseCode() + " (" + e.getHttpResponseMessage() + "), " + "server response: " + e.getHtmlResponse(), e);

				// A 401 always ends in dataServiceDataAuthNeeded. Whether stored credentials are
				// also marked invalid depends on the auth type and the demo/trial flags below.
				if (e.getHttpResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {

					// flag invalid, only if not demo and not a trial without quick start
					if (!persistenceService.isDemo() && (!persistenceService.isTrial() || persistenceService.isQuickstart())) {
						// Shared credentials are invalidated under the global key and per-backend
						// ones under the internal id. SSO credentials are never invalidated here.
						if ("oneforall".equals(backend.getAuthType())) {
							persistenceService.invalidateCredentials(credentials, "com.dalverix.sap.shared.services.PersistenceService.CREDENTIALS_ID_GLOBAL");
						} else if (!"sso".equals(backend.getAuthType())) {
							persistenceService.invalidateCredentials(credentials, backend.getInternalId());
						}
					}
					callback.dataServiceDataAuthNeeded();
				} else {
					// Any non-401 status is reported as "code (message), exception message". For
					// example, status 500 yields a text that starts with "500 (".
					callback.dataServiceDataFailed(e.getHttpResponseCode() + " (" + e.getHttpResponseMessage() + "), " + e.getMessage());
				}
			} catch (IOException e) {
				// Reaches here for I/O failures that were not caught as KsoapIOException above.
				Logger.e(LOG_TAG, "load data failed with I/O error", e);
				callback.dataServiceDataFailed(e.getMessage());
			} catch (XmlPullParserException e) {
				Logger.e(LOG_TAG, "load data failed while parsing the backend response", e);
				callback.dataServiceDataFailed(e.getMessage());
			} catch (Exception e) {
				// Last resort for any other exception thrown by the call, so it never escapes
				// doWebServiceRequest.
				Logger.e(LOG_TAG, "load data failed", e);
				callback.dataServiceDataFailed(e.getMessage());
			}
		}
	}

	/**
	 * Converts the response in four steps. First the attribute list is sorted into tables. Then
	 * the pages are built with their boxes, lines, actions and input values. Then the attribute
	 * list is read again to apply box-level attributes. Finally, any still-unused attribute groups
	 * are matched against persisted input config. Some side effects happen while parsing, before
	 * the callback and even if a later step fails: cache flushes and choice option updates.
	 */
	private void processResponse(__lmob__dataServiceResponse dsData) {
		try {
			// - initialize variables

			DataServiceError dsError = null;
			// Stays null when the backend sends no redirect. An empty string means "go back one
			// step", and any other value is kept as given.
			String redirectHistoryBack = null;
			// Null means not set. It is set from "loadnoncachedchildpages" only when that
			// attribute has no object name or its object name equals this request's page name,
			// ignoring case, and it becomes false only for the exact value "false".
			Boolean loadNonCachedChildPages = null;
			// Created on the first "loadpage" attribute, so it stays null when there are none.
			List<String> loadPageList = null;

			// A null response is reported as failed. An error in the response does not stop
			// processing, and the error is passed back along with whatever pages were built.
			if (dsData != null) {

				// - read error

				if ((dsData.getError() != null && !"".equals(dsData.getError())) || (dsData.getErrorDetail() != null && dsData.getErrorDetail().getItems() != null && dsData.getErrorDetail().getItems().size() > 0)) {
					// An error counts when the error text is non-empty or the detail list has at
					// least one item. It is read before the attributes, so an "errortype"
					// attribute can only be applied when this already created dsError.
					Logger.w(LOG_TAG, "Error in Page: " + dsData.getError() + " Error Details: " + dsData.getErrorDetail());
					dsError = new DataServiceErrorImpl(dsData.getError(), dsData.getErrorDetail());
				}

				// - initialize more variables

				Hashtable<String, DataServiceLineProfile> localDataLineProfiles = new Hashtable<String, DataServiceLineProfile>();
				// Holds every attribute no named branch below consumed, grouped by object name in
				// arrival order. Actions, inputs and boxes later look up their own group here and
				// remove it.
				Hashtable<String, Vector> attributesTable = new Hashtable<String, Vector>();

				// These page-level tables are keyed "pagename;pageid" or "pagename;". Object names
				// without a ";" get one appended, so they match the page-name fallback lookup
				// further down.
				Hashtable<String, String> loadFromCacheValues = new Hashtable<String, String>();
				Hashtable<String, String> ignoreInputValuesForCachingValues = new Hashtable<String, String>();
				Hashtable<String, String> closeDataChangeTitleValues = new Hashtable<String, String>();
				Hashtable<String, String> closeDataChangeTextValues = new Hashtable<String, String>();
				Hashtable<String, String> forceDisableAllInputsValues = new Hashtable<String, String>();
				Hashtable<String, String> timezoneValues = new Hashtable<String, String>();
				Hashtable<String, String> timezoneWarningValues = new Hashtable<String, String>();
				Hashtable<String, String> isWorkflowItemValues = new Hashtable<String, String>();
				Hashtable<String, String> workflowIDValues = new Hashtable<String, String>();
				Hashtable<String, String> inboxSenderValues = new Hashtable<String, String>();
				Hashtable<String, String> inboxSubjectValues = new Hashtable<String, String>();
				Hashtable<String, String> barcodeFormatsValues = new Hashtable<String, String>();

				// One image map and one file map are shared by the whole response, and the same
				// instances are set on every page.
				Hashtable<String, DataServiceImage> dsImageData = new Hashtable<String, DataServiceImage>();
				Hashtable<String, DataServiceFile> dsFileData = new Hashtable<String, DataServiceFile>();

				// - read attributes

				if (dsData.getAttributes() != null && dsData.getAttributes().getItems() != null && dsData.getAttributes().getItems().size() > 0) {
					// The branches are tested in the order written, and the first match wins. Any
					// attribute matching none of them falls through to attributesTable.
					for (int i = 0; i < dsData.getAttributes().getItems().size(); i++) {
						__lmob__stTlAttributes attribute = (__lmob__stTlAttributes) dsData.getAttributes().getItems().elementAt(i);

						// Ignored when no error was found or the value is null.
						if (attribute.getAttributename() != null && "errortype".equalsIgnoreCase(attribute.getAttributename().trim())) {
							if (dsError != null && attribute.getValue() != null) {
								dsError.setErrorType(attribute.getValue());
							}
						} else if (attribute.getAttributename() != null && "flushcache".equals(attribute.getAttributename().toLowerCase().trim())) {
							// The value has the form "name;id". "ORDERS;4711" flushes name ORDERS
							// with id 4711, while "ORDERS;" and "ORDERS" both flush ORDERS with a
							// null id. The flush runs right away against the persistence service,
							// before any page is built.
							String pageToFlush = attribute.getValue();
							if (pageToFlush != null && !"".equals(pageToFlush)) {
								String pageNameToFlush;
								String pageIdToFlush = null;
								int seperatorIndex = pageToFlush.indexOf(";");
								if (seperatorIndex != -1) {
									pageNameToFlush = pageToFlush.substring(0, seperatorIndex);

									if (pageToFlush.length() > seperatorIndex + 1) {
										pageIdToFlush = pageToFlush.substring(seperatorIndex + 1, pageToFlush.length());
									}
								} else {
									pageNameToFlush = pageToFlush;
								}

								persistenceService.flushDataServiceCache(backendId, pageNameToFlush, pageIdToFlush);
							}
						} else if (attribute.getAttributename() != null && "loadfromcache".equals(attribute.getAttributename().toLowerCase().trim())) {
							// Normalizes the key so it matches the page lookup: "ORDERS" becomes
							// "ORDERS;", while "ORDERS;4711" is kept. The value is lower-cased and
							// trimmed, and a later attribute for the same key replaces an earlier
							// one.
							String objectName = attribute.getObjectname();
							if (objectName != null && !"".equals(objectName)) {
								int seperatorIndex = objectName.indexOf(";");
								if (seperatorIndex == -1) {
									objectName = objectName + ";";
								}
								loadFromCacheValues.put(objectName, attribute.getValue().toLowerCase().trim());
							}
						} else if (attribute.getAttributename() != null && "ignoreinputvaluesforcaching".equals(attribute.getAttributename().toLowerCase().trim())) {
							String objectName = attribute.getObjectname();
							if (objectName != null && !"".equals(objectName)) {
								int seperatorIndex = objectName.indexOf(";");
								if (seperatorIndex == -1) {
									objectName = objectName + ";";
								}
								ignoreInputValuesForCachingValues.put(objectName, attribute.getValue().toLowerCase().trim());
							}
						} else if (attribute.getAttributename() != null && "closedatachangetitle".equals(attribute.getAttributename().toLowerCase().trim())) {
							String objectName = attribute.getObjectname();
							if (objectName != null && !"".equals(objectName)) {
								int seperatorIndex = objectName.indexOf(";");
								if (seperatorIndex == -1) {
									objectName = objectName + ";";
								}
								// Unlike most page-level values, the title and text are stored
								// without lower-casing or trimming.
								closeDataChangeTitleValues.put(objectName, attribute.getValue());
							}
						} else if (attribute.getAttributename() != null && "closedatachangetext".equals(attribute.getAttributename().toLowerCase().trim())) {
							String objectName = attribute.getObjectname();
							if (objectName != null && !"".equals(objectName)) {
								int seperatorIndex = objectName.indexOf(";");
								if (seperatorIndex == -1) {
									objectName = objectName + ";";
								}
								closeDataChangeTextValues.put(objectName, attribute.getValue());
							}
						} else if (attribute.getAttributename() != null && "forcedisableallinputs".equals(attribute.getAttributename().toLowerCase().trim())) {
							String objectName = attribute.getObjectname();
							if (objectName != null && !"".equals(objectName)) {
								int seperatorIndex = objectName.indexOf(";");
								if (seperatorIndex == -1) {
									objectName = objectName + ";";
								}
								forceDisableAllInputsValues.put(objectName, attribute.getValue().toLowerCase().trim());
							}
						} else if (attribute.getAttributename() != null && "timezone".equals(attribute.getAttributename().toLowerCase().trim())) {
							String objectName = attribute.getObjectname();
							if (objectName != null && !"".equals(objectName)) {
								int seperatorIndex = objectName.indexOf(";");
								if (seperatorIndex == -1) {
									objectName = objectName + ";";
								}
								timezoneValues.put(objectName, attribute.getValue().toLowerCase().trim());
							}
						} else if (attribute.getAttributename() != null && "timezonewarning".equals(attribute.getAttributename().toLowerCase().trim())) {
							String objectName = attribute.getObjectname();
							if (objectName != null && !"".equals(objectName)) {
								int seperatorIndex = objectName.indexOf(";");
								if (seperatorIndex == -1) {
									objectName = objectName + ";";
								}
								timezoneWarningValues.put(objectName, attribute.getValue().toLowerCase().trim());
							}
						} else if (attribute.getAttributename() != null && "isworkflowitem".equals(attribute.getAttributename().toLowerCase().trim())) {
							String objectName = attribute.getObjectname();
							if (objectName != null && !"".equals(objectName)) {
								int seperatorIndex = objectName.indexOf(";");
								if (seperatorIndex == -1) {
									objectName = objectName + ";";
								}
								isWorkflowItemValues.put(objectName, attribute.getValue().toLowerCase().trim());
							}
						} else if (attribute.getAttributename() != null && "workflowid".equals(attribute.getAttributename().toLowerCase().trim())) {
							String objectName = attribute.getObjectname();
							if (objectName != null && !"".equals(objectName)) {
								int separatorIndex = objectName.indexOf(";");
								if (separatorIndex == -1) {
									objectName = objectName + ";";
								}
								// The workflow id, sender and subject values below are lower-cased
								// like the flags.
								workflowIDValues.put(objectName, attribute.getValue().toLowerCase().trim());
							}
						} else if (attribute.getAttributename() != null && "inboxsender".equals(attribute.getAttributename().toLowerCase().trim())) {
							String objectName = attribute.getObjectname();
							if (objectName != null && !"".equals(objectName)) {
								int separatorIndex = objectName.indexOf(";");
								if (separatorIndex == -1) {
									objectName = objectName + ";";
								}
								inboxSenderValues.put(objectName, attribute.getValue().toLowerCase().trim());
							}
						} else if (attribute.getAttributename() != null && "inboxsubject".equals(attribute.getAttributename().toLowerCase().trim())) {
							String objectName = attribute.getObjectname();
							if (objectName != null && !"".equals(objectName)) {
								int separatorIndex = objectName.indexOf(";");
								if (separatorIndex == -1) {
									objectName = objectName + ";";
								}
								inboxSubjectValues.put(objectName, attribute.getValue().toLowerCase().trim());
							}
						} else if (attribute.getAttributename() != null && "barcodeformats".equals(attribute.getAttributename().toLowerCase().trim())) {
							String objectName = attribute.getObjectname();
							if (objectName != null && !"".equals(objectName)) {
								int seperatorIndex = objectName.indexOf(";");
								if (seperatorIndex == -1) {
									objectName = objectName + ";";
								}
								barcodeFormatsValues.put(objectName, attribute.getValue().toLowerCase().trim());
							}
						} else if (attribute.getAttributename() != null && "redirecthistoryback".equals(attribute.getAttributename().toLowerCase().trim())) {
							if (attribute.getValue() != null) {
								// A value of "true" (any case) or a missing value both become "",
								// meaning back. Any other trimmed value is kept. If the attribute
								// appears more than once, the last one wins.
								redirectHistoryBack = attribute.getValue().trim();
								if ("true".equalsIgnoreCase(redirectHistoryBack)) {
									redirectHistoryBack = ""; // empty text =
									// work like "back"
								}
							} else {
								redirectHistoryBack = ""; // no attribute value =
								// work like "back"
							}
						} else if (attribute.getAttributename() != null && "loadnoncachedchildpages".equals(attribute.getAttributename().toLowerCase().trim()) && (TextUtils.isEmpty(attribute.getObjectname()) || attribute.getObjectname().equalsIgnoreCase(pageName))) {
							// applied only if no object name is set or the object name equals the page name
							loadNonCachedChildPages = !"false".equals(attribute.getValue());
						} else if (attribute.getAttributename() != null && "loadpage".equals(attribute.getAttributename().toLowerCase().trim())) {
							// The requested pages keep their arrival order, and duplicates are
							// kept.
							if (loadPageList == null) {
								loadPageList = new ArrayList<String>();
							}
							loadPageList.add(attribute.getValue().trim());
						} else if (attribute.getAttributename() != null && "textwrap".equals(attribute.getAttributename().toLowerCase().trim()) && attribute.getObjectname() != null) {
							// Line profiles are keyed by the untrimmed object name and created on
							// first use. Every profile attribute for the same name then updates
							// that one profile, which is returned in localDataLineProfiles.
							DataServiceLineProfile dsLineProfile = localDataLineProfiles.get(attribute.getObjectname());
							if (dsLineProfile == null) {
								dsLineProfile = new DataServiceLineProfileImpl(attribute.getObjectname());
								localDataLineProfiles.put(dsLineProfile.getName(), dsLineProfile);
							}
							// Only "true", ignoring case, turns the flag on; any other value turns
							// it off.
							dsLineProfile.setTextWrap("true".equalsIgnoreCase(attribute.getValue().trim()));
						} else if (attribute.getAttributename() != null && "drawborder".equalsIgnoreCase(attribute.getAttributename().trim()) && attribute.getObjectname() != null) {
							DataServiceLineProfile dsLineProfile = localDataLineProfiles.get(attribute.getObjectname());
							if (dsLineProfile == null) {
								dsLineProfile = new DataServiceLineProfileImpl(attribute.getObjectname());
								localDataLineProfiles.put(dsLineProfile.getName(), dsLineProfile);
							}
							if (attribute.getValue() != null) {
								// The border mode is stored lower-cased, and a null value leaves
								// the profile unchanged.
								dsLineProfile.setDrawBorderMode(attribute.getValue().toLowerCase().trim());
							}
						} else if (attribute.getAttributename() != null && "showonlyindemo".equalsIgnoreCase(attribute.getAttributename().trim()) && attribute.getObjectname() != null) {
							DataServiceLineProfile dsLineProfile = localDataLineProfiles.get(attribute.getObjectname());
							if (dsLineProfile == null) {
								dsLineProfile = new DataServiceLineProfileImpl(attribute.getObjectname());
								localDataLineProfiles.put(dsLineProfile.getName(), dsLineProfile);
							}
							dsLineProfile.setIsShowOnlyInDemo("true".equalsIgnoreCase(attribute.getValue().trim()));
						} else if (attribute.getAttributename() != null && "sendinputs".equalsIgnoreCase(attribute.getAttributename().trim()) && attribute.getObjectname() != null) {
							DataServiceLineProfile dsLineProfile = localDataLineProfiles.get(attribute.getObjectname());
							if (dsLineProfile == null) {
								dsLineProfile = new DataServiceLineProfileImpl(attribute.getObjectname());
								localDataLineProfiles.put(dsLineProfile.getName(), dsLineProfile);
							}
							dsLineProfile.setIsSendInputs("true".equalsIgnoreCase(attribute.getValue().trim()));
						} else if (attribute.getAttributename() != null && "linevisible".equalsIgnoreCase(attribute.getAttributename().trim()) && attribute.getObjectname() != null) {
							DataServiceLineProfile dsLineProfile = localDataLineProfiles.get(attribute.getObjectname());
							if (dsLineProfile == null) {
								dsLineProfile = new DataServiceLineProfileImpl(attribute.getObjectname());
								localDataLineProfiles.put(dsLineProfile.getName(), dsLineProfile);
							}
							dsLineProfile.setLineVisible("true".equalsIgnoreCase(attribute.getValue().trim()));
						} else if (attribute.getAttributename() != null && "linevisibleformula".equalsIgnoreCase(attribute.getAttributename().trim()) && attribute.getObjectname() != null) {
							DataServiceLineProfile dsLineProfile = localDataLineProfiles.get(attribute.getObjectname());
							if (dsLineProfile == null) {
								dsLineProfile = new DataServiceLineProfileImpl(attribute.getObjectname());
								localDataLineProfiles.put(dsLineProfile.getName(), dsLineProfile);
							}

							// The formula and the condition attributes share one formula object
							// per profile, created by whichever arrives first. A later formula
							// text replaces an earlier one, while conditions accumulate.
							DataServiceFormula dsFormula = dsLineProfile.getLineVisibleFormula();
							if (dsFormula == null) {
								dsFormula = new DataServiceFormulaImpl();
								dsLineProfile.setLineVisibleFormula(dsFormula);
							}
							dsFormula.setFormula(attribute.getValue().toLowerCase().trim());
						} else if (attribute.getAttributename() != null && "linevisiblecondition".equalsIgnoreCase(attribute.getAttributename().trim()) && attribute.getObjectname() != null) {
							DataServiceLineProfile dsLineProfile = localDataLineProfiles.get(attribute.getObjectname());
							if (dsLineProfile == null) {
								dsLineProfile = new DataServiceLineProfileImpl(attribute.getObjectname());
								localDataLineProfiles.put(dsLineProfile.getName(), dsLineProfile);
							}

							DataServiceFormula dsFormula = dsLineProfile.getLineVisibleFormula();
							if (dsFormula == null) {
								dsFormula = new DataServiceFormulaImpl();
								dsLineProfile.setLineVisibleFormula(dsFormula);
							}

							String conditionText = attribute.getValue().trim();

							// A null result means the condition text was not accepted. It is
							// logged and dropped, and the formula keeps its earlier conditions.
							DataServiceCondition condition = buildCondition(conditionText);
							if (condition != null) {
								dsFormula.addCondition(condition.getName(), condition);
							} else {
								Logger.e(LOG_TAG, "wrong line visible condition format in DataService for line profile " + dsLineProfile.getName() + ": " + conditionText);
							}
						} else if (attribute.getAttributename() != null && "lineindentcount".equalsIgnoreCase(attribute.getAttributename().trim()) && attribute.getObjectname() != null) {
							DataServiceLineProfile dsLineProfile = localDataLineProfiles.get(attribute.getObjectname());
							if (dsLineProfile == null) {
								dsLineProfile = new DataServiceLineProfileImpl(attribute.getObjectname());
								localDataLineProfiles.put(dsLineProfile.getName(), dsLineProfile);
							}
							// A value that is not an integer is logged, and the profile keeps
							// whatever indent it had. The same rule holds for the two margin
							// attributes below.
							try {
								dsLineProfile.setLineIndentCount(Integer.parseInt(attribute.getValue().trim()));
							} catch (NumberFormatException e) {
								Logger.e(LOG_TAG, "error parsing attribute LineIndentCount for line profile " + dsLineProfile.getName() + ": " + attribute.getValue(), e);
							}
						} else if (attribute.getAttributename() != null && "linemargintop".equalsIgnoreCase(attribute.getAttributename().trim()) && attribute.getObjectname() != null) {
							DataServiceLineProfile dsLineProfile = localDataLineProfiles.get(attribute.getObjectname());
							if (dsLineProfile == null) {
								dsLineProfile = new DataServiceLineProfileImpl(attribute.getObjectname());
								localDataLineProfiles.put(dsLineProfile.getName(), dsLineProfile);
							}
							try {
								dsLineProfile.setLineMarginTop(Integer.parseInt(attribute.getValue().trim()));
							} catch (NumberFormatException e) {
								Logger.e(LOG_TAG, "error parsing attribute LineMarginTop for line profile " + dsLineProfile.getName() + ": " + attribute.getValue(), e);
							}
						} else if (attribute.getAttributename() != null && "linemarginbottom".equalsIgnoreCase(attribute.getAttributename().trim()) && attribute.getObjectname() != null) {
							DataServiceLineProfile dsLineProfile = localDataLineProfiles.get(attribute.getObjectname());
							if (dsLineProfile == null) {
								dsLineProfile = new DataServiceLineProfileImpl(attribute.getObjectname());
								localDataLineProfiles.put(dsLineProfile.getName(), dsLineProfile);
							}
							try {
								dsLineProfile.setLineMarginBottom(Integer.parseInt(attribute.getValue().trim()));
							} catch (NumberFormatException e) {
								Logger.e(LOG_TAG, "error parsing attribute LineMarginBottom for line profile " + dsLineProfile.getName() + ": " + attribute.getValue(), e);
							}
						} else if (attribute.getAttributename() != null && "lineishorizontalruler".equalsIgnoreCase(attribute.getAttributename().trim()) && attribute.getObjectname() != null) {
							DataServiceLineProfile dsLineProfile = localDataLineProfiles.get(attribute.getObjectname());
							if (dsLineProfile == null) {
								dsLineProfile = new DataServiceLineProfileImpl(attribute.getObjectname());
								localDataLineProfiles.put(dsLineProfile.getName(), dsLineProfile);
							}
							dsLineProfile.setLineHorizontalRuler("true".equalsIgnoreCase(attribute.getValue().trim()));
						} else if (attribute.getAttributename() != null && attribute.getAttributename().toLowerCase().trim().startsWith("imageurl") && attribute.getObjectname() != null) {
							// Any attribute name that starts with "imageurl", ignoring case, is
							// handled here. Images are keyed by trimmed object name and created on
							// first use, so several URLs and a size can collect on one image.
							DataServiceImage dsImage = null;
							if (dsImageData.containsKey(attribute.getObjectname().trim())) {
								dsImage = dsImageData.get(attribute.getObjectname().trim());
							} else {
								dsImage = new DataServiceImageImpl();
								dsImage.setName(attribute.getObjectname().trim());
								dsImageData.put(attribute.getObjectname().trim(), dsImage);
							}

							// The suffix is cut from the trimmed name in its original case.
							// "ImageUrlRetina" gives the key "Retina", and a bare "ImageUrl" gives
							// "".
							String iconSet = attribute.getAttributename().trim().substring("imageurl".length());
							dsImage.addURL(iconSet, attribute.getValue().trim());
						} else if (attribute.getAttributename() != null && "imagesize".equals(attribute.getAttributename().toLowerCase().trim()) && attribute.getObjectname() != null) {
							DataServiceImage dsImage = null;
							if (dsImageData.containsKey(attribute.getObjectname().trim())) {
								dsImage = dsImageData.get(attribute.getObjectname().trim());
							} else {
								dsImage = new DataServiceImageImpl();
								dsImage.setName(attribute.getObjectname().trim());
								dsImageData.put(attribute.getObjectname().trim(), dsImage);
							}
							// Stored lower-cased; it shares the image entry created by any URL
							// attribute.
							dsImage.setSize(attribute.getValue().toLowerCase().trim());
						} else if (attribute.getAttributename() != null && "attachmentsize".equalsIgnoreCase(attribute.getAttributename().trim()) && attribute.getObjectname() != null) {
							// File entries are keyed by trimmed object name, so the size, type,
							// name, save, autoload and data attributes of one attachment all land
							// on the same object.
							DataServiceFile dsFile = null;
							if (dsFileData.containsKey(attribute.getObjectname().trim())) {
								dsFile = dsFileData.get(attribute.getObjectname().trim());
							} else {
								dsFile = new DataServiceFileImpl();
								dsFile.setKey(attribute.getObjectname().trim());
								dsFileData.put(attribute.getObjectname().trim(), dsFile);
							}
							try {
								// A value that does not parse as a long is logged, and the file
								// keeps its previous size.
								dsFile.setFilesize(Long.parseLong(attribute.getValue().trim()));
							} catch (Exception e) {
								Logger.e(LOG_TAG, "error reading AttachmentSize for key " + attribute.getObjectname().trim(), e);
							}
						} else if (attribute.getAttributename() != null && "attachmenttype".equalsIgnoreCase(attribute.getAttributename().trim()) && attribute.getObjectname() != null) {
							DataServiceFile dsFile = null;
							if (dsFileData.containsKey(attribute.getObjectname().trim())) {
								dsFile = dsFileData.get(attribute.getObjectname().trim());
							} else {
								dsFile = new DataServiceFileImpl();
								dsFile.setKey(attribute.getObjectname().trim());
								dsFileData.put(attribute.getObjectname().trim(), dsFile);
							}
							if (attribute.getValue() != null) {
								dsFile.setFiletype(attribute.getValue().trim());
							}
						} else if (attribute.getAttributename() != null && "attachmentname".equalsIgnoreCase(attribute.getAttributename().trim()) && attribute.getObjectname() != null) {
							DataServiceFile dsFile = null;
							if (dsFileData.containsKey(attribute.getObjectname().trim())) {
								dsFile = dsFileData.get(attribute.getObjectname().trim());
							} else {
								dsFile = new DataServiceFileImpl();
								dsFile.setKey(attribute.getObjectname().trim());
								dsFileData.put(attribute.getObjectname().trim(), dsFile);
							}
							if (attribute.getValue() != null) {
								dsFile.setFilename(attribute.getValue().trim());
							}
						} else if (attribute.getAttributename() != null && "attachmentsave".equalsIgnoreCase(attribute.getAttributename().trim()) && attribute.getObjectname() != null) {
							DataServiceFile dsFile = null;
							if (dsFileData.containsKey(attribute.getObjectname().trim())) {
								dsFile = dsFileData.get(attribute.getObjectname().trim());
							} else {
								dsFile = new DataServiceFileImpl();
								dsFile.setKey(attribute.getObjectname().trim());
								dsFileData.put(attribute.getObjectname().trim(), dsFile);
							}
							if (attribute.getValue() != null) {
								// Only "true", ignoring case, enables saving to the file system; a
								// null value leaves the setting unchanged.
								dsFile.setSaveOnFileSystem("true".equalsIgnoreCase(attribute.getValue().trim()));
							}
						} else if (attribute.getAttributename() != null && "attachmentautoload".equalsIgnoreCase(attribute.getAttributename().trim()) && attribute.getObjectname() != null) {
							DataServiceFile dsFile = null;
							if (dsFileData.containsKey(attribute.getObjectname().trim())) {
								dsFile = dsFileData.get(attribute.getObjectname().trim());
							} else {
								dsFile = new DataServiceFileImpl();
								dsFile.setKey(attribute.getObjectname().trim());
								dsFileData.put(attribute.getObjectname().trim(), dsFile);
							}
							if (attribute.getValue() != null) {
								dsFile.setAutoLoad("true".equalsIgnoreCase(attribute.getValue().trim()));
							}
						} else if (attribute.getAttributename() != null && "attachmentdata".equalsIgnoreCase(attribute.getAttributename().trim()) && attribute.getObjectname() != null) {
							DataServiceFile dsFile = null;
							if (dsFileData.containsKey(attribute.getObjectname().trim())) {
								dsFile = dsFileData.get(attribute.getObjectname().trim());
							} else {
								dsFile = new DataServiceFileImpl();
								dsFile.setKey(attribute.getObjectname().trim());
								dsFileData.put(attribute.getObjectname().trim(), dsFile);
							}
							if (attribute.getValue() != null) {
								// The data is kept as the trimmed encoded text. It is not decoded
								// here.
								dsFile.setBase64String(attribute.getValue().trim());
							}
						} else {
							// Unmatched attributes are grouped by object name, in arrival order,
							// for the later passes.
							Vector attributesFromTable = attributesTable.get(attribute.getObjectname());
							if (attributesFromTable == null) {
								attributesFromTable = new Vector();
								attributesFromTable.addElement(attribute);
								attributesTable.put(attribute.getObjectname(), attributesFromTable);
							} else {
								attributesFromTable.addElement(attribute);
							}
						}
					}
				}

				// - read pages

				DataServicePages pages = new DataServicePagesImpl();
				// Maps box name to box for the box-attribute pass. Boxes with the same name on
				// different pages overwrite each other, so only the last one receives those
				// attributes.
				Hashtable<String, DataServiceBox> boxTable = new Hashtable<String, DataServiceBox>();

				// Pages keep the response order, and each gets its boxes and page-level values
				// before it is added.
				if (dsData.getPage() != null && dsData.getPage().getItems() != null) {
					for (int i = 0; i < dsData.getPage().getItems().size(); i++) {
						__lmob__stTlPage page = (__lmob__stTlPage) dsData.getPage().getItems().elementAt(i);
						DataServicePage dsPage = new DataServicePageImpl();
						dsPage.setPagename(page.getPagename());
						dsPage.setPageid(page.getPageid());

						// only for first page, set the parent page info
						if (i == 0) {
							// Only the first page is treated as the child of the requesting page;
							// later pages get no parent data.
							dsPage.setParentPageName(parentPageName);
							dsPage.setParentPageId(parentPageId);
							dsPage.setParentPageKey(parentPageKey);
						}

						if (page.getBox() != null && page.getBox().getItems() != null) {
							for (int j = 0; j < page.getBox().getItems().size(); j++) {
								__lmob__stTlObject box = (__lmob__stTlObject) page.getBox().getItems().elementAt(j);
								// Boxes are built in response order. The first box on a page (j ==
								// 0) is treated differently when paging lines.
								DataServiceBox dsBox = new DataServiceBoxImpl();
								dsBox.setName(box.getName());
								dsBox.setTitle(box.getTitle());

								if (box.getActions() != null && box.getActions().getItems() != null) {
									for (int k = 0; k < box.getActions().getItems().size(); k++) {
										__lmob__stTlAction action = (__lmob__stTlAction) box.getActions().getItems().elementAt(k);
										// Action attributes are found by action name and removed
										// once used. A second action with the same name therefore
										// gets no attributes and keeps its plain target and
										// contact.
										Vector attributesOfAction = attributesTable.get(action.getActionname());

										// The action's contact and target from the response are
										// the starting values, and the matching attributes may
										// override them.
										DataServiceAction dsAction = buildAction(action.getTitle(), action.getType(), action.getTarget(), action.getContact(), attributesOfAction);
										dsBox.addAction(dsAction);

										// The remove also keeps box-level actions' attributes out
										// of the leftover config pass.
										attributesTable.remove(action.getActionname()); // remove
																										// from
																										// the
																										// list,
																										// so
																										// attributes
																										// that
																										// weren't
																										// related
																										// to
																										// any
																										// item
																										// (e.g.
																										// inputs)
																										// can
																										// be
																										// processed
																										// differently
									}
								}

								if (box.getLines() != null && box.getLines().getItems() != null) {

									// to display different actions for each
									// entry
									Vector actionsOfEntries = new Vector();
									// Lines form entries: an entry starts at the first line and at
									// every line whose new-entry flag is "x", ignoring case.
									// actionsOfEntries gets one action group per entry, in order,
									// and the line loop below relies on the same start rule to
									// pick the group.
									Vector actionsOfEntry = new Vector();

									for (int k = 0; k < box.getLines().getItems().size(); k++) {
										__lmob__stTlLine line = (__lmob__stTlLine) box.getLines().getItems().elementAt(k);
										// Lines that add no actions still open a group when they
										// start an entry, so group positions match entry
										// positions.
										if ("x".equalsIgnoreCase(line.getLineisnewentry()) || k == 0) {
											actionsOfEntry = new Vector();
											actionsOfEntries.addElement(actionsOfEntry);
										}

										if (line.getActions() != null && line.getActions().getItems() != null) {
											for (int l = 0; l < line.getActions().getItems().size(); l++) {
												__lmob__stTlAction action = (__lmob__stTlAction) line.getActions().getItems().elementAt(l);
												Vector attributesOfAction = attributesTable.get(action.getActionname());

												DataServiceAction dsAction = buildAction(action.getTitle(), action.getType(), action.getTarget(), action.getContact(), attributesOfAction);
												actionsOfEntry.addElement(dsAction);

												attributesTable.remove(action.getActionname()); // remove
																												// from
																												// the
																												// list,
																												// so
																												// attributes
																												// that
																												// weren't
																												// related
																												// to
																												// any
																												// item
																												// (e.g.
																												// inputs)
																												// can
																												// be
																												// processed
																												// differently
											}
										}
									}

									// for entry visible: get value from backend,
									// from cache or use default value

									int entriesVisible = -1;
									// entriesVisible comes from the first parseable
									// "entriesvisible" box attribute, then from the cached box,
									// then defaults to 5. The box's attribute group is not removed
									// here, so the box-attribute pass can still read it.
									Vector boxAttributes = attributesTable.get(box.getName());

									if (boxAttributes != null) {
										for (int k = 0; k < boxAttributes.size(); k++) {
											if ("entriesvisible".equals(((__lmob__stTlAttributes) boxAttributes.elementAt(k)).getAttributename().toLowerCase().trim())) {
												try {
													// A value that cannot be parsed is logged, and the
													// search goes on with the next matching attribute.
													entriesVisible = Integer.parseInt(((__lmob__stTlAttributes) boxAttributes.elementAt(k)).getValue());
													break;
												} catch (Exception e) {
													Logger.e(LOG_TAG, "error reading entriesVisible", e);
												}
											}
										}
									}

									if (entriesVisible == -1) {
										entriesVisible = persistenceService.getEntriesVisibleFromCachedBox(backendId, dsBox.getName()); // read
																																				// from
																																				// the
																																				// cache
									}

									if (entriesVisible == -1) {
										entriesVisible = 5; // default
															// value
									}

									// get max line count per page (not for
									// the first box)

									int maxLinesPerPage = -1;

									// Finds the most lines any full page of entriesVisible entries
									// needs, for every box except the first. Example with
									// entriesVisible 2 and lines new "A", "B||C", new "D", new
									// "E", "F": counts run 1, 3, 4. The third entry resets the
									// count at 4, then "E" and "F" make 2 in an unfinished page,
									// so the result is 4.
									if (j > 0 && entriesVisible > 0) {
										int lineCounter = 0;
										int entryCounter = 0;

										for (int k = 0; k < box.getLines().getItems().size(); k++) {
											__lmob__stTlLine line = (__lmob__stTlLine) box.getLines().getItems().elementAt(k);
											boolean isNewEntry;
											if ("x".equalsIgnoreCase(line.getLineisnewentry()) || k == 0) {
												isNewEntry = true;
											} else {
												isNewEntry = false;
											}

											if (isNewEntry) {
												entryCounter++;
											}

											// Once the entry limit is passed, the lines counted so
											// far make one full page. Counting restarts with the
											// current line as the first entry of the next page.
											if (entryCounter > entriesVisible) {
												if (lineCounter > maxLinesPerPage) {
													maxLinesPerPage = lineCounter;
												}
												lineCounter = 0;
												entryCounter = 1;
											}

											// A line counts when it has text or starts an entry,
											// and a "||" in its text adds one more, because it
											// becomes two display lines below.
											if ((line.getText() != null && !"".equals(line.getText())) || isNewEntry) {
												lineCounter++;
												if (line.getText() != null && line.getText().indexOf("||") > -1) {
													lineCounter++;
												}
											}
										}

										// The last page is counted only when it holds exactly
										// entriesVisible entries; a shorter last page cannot raise
										// the maximum.
										if (entryCounter == entriesVisible && lineCounter > maxLinesPerPage) {
											maxLinesPerPage = lineCounter;
										}

										// May store -1 when no page was counted; the check after
										// the line loop then replaces it with the line count.
										dsBox.setMaxLinesPerPage(maxLinesPerPage);
									}

									// read all lines

									for (int k = 0; k < box.getLines().getItems().size(); k++) {
										// Builds the display lines with the same skip and entry
										// rules as the counting loop, so the two stay in step.
										__lmob__stTlLine line = (__lmob__stTlLine) box.getLines().getItems().elementAt(k);
										boolean isNewEntry;
										if ("x".equalsIgnoreCase(line.getLineisnewentry()) || k == 0) {
											isNewEntry = true;
										} else {
											isNewEntry = false;
										}

										// Empty lines are dropped unless they start an entry, so
										// an entry with no text still produces one line to carry
										// its actions.
										if ((line.getText() != null && !"".equals(line.getText())) || isNewEntry) {
											String firstLine = "";

											String secondLine = "";

											if (line.getText() != null) {
												// Splits at the first "||" only. "Name||Street"
												// gives "Name" and "Street", and "A||B||C" gives "A"
												// and "B||C".
												if (line.getText().indexOf("||") > -1) {
													firstLine = line.getText().substring(0, line.getText().indexOf("||"));
													secondLine = line.getText().substring(line.getText().indexOf("||") + 2);
												} else {
													firstLine = line.getText();
												}
											}

											DataServiceLine dsLine = new DataServiceLineImpl(box.getName(), line.getLinkpagename(), line.getLinkpageid(), firstLine, line.getStyle());
											dsLine.setLineProfileName(line.getLineprofilename());

											dsLine.setIsNewEntry(isNewEntry);

											// a new entry starts: drop the
											// actions of the previous entry
											if (isNewEntry && k > 0 && actionsOfEntries.size() > 0) {
												// The head of actionsOfEntries always belongs to the
												// current entry. Dropping it when a later entry
												// starts moves to that entry's group, and the first
												// line skips this because its group is already at
												// the head.
												actionsOfEntries.removeElementAt(0);
											}

											if (actionsOfEntries.size() > 0) {
												dsLine.setActions((Vector) actionsOfEntries.firstElement()); // first
																												// actions
											}

											// identifies the position of a line
											// within the box
											dsLine.setSortOrder(k * 10 + 100);

											dsBox.addLine(dsLine);

											// The second half shares the link, style, profile and
											// actions of the first.
											if (secondLine != null && !"".equals(secondLine)) {
												DataServiceLine secondDsLine = new DataServiceLineImpl(box.getName(), line.getLinkpagename(), line.getLinkpageid(), secondLine, line.getStyle());
												secondDsLine.setLineProfileName(line.getLineprofilename());

												if (actionsOfEntries.size() > 0) {
													secondDsLine.setActions((Vector) actionsOfEntries.firstElement()); // first
																																// actions
												}

												dsBox.addLine(secondDsLine);
											}
										}
									}

									// Without a computed value the whole box counts as one page.
									// This covers the first box, a box with entriesVisible 0 or
									// less, and a box with no full page. The count includes split
									// lines.
									if (maxLinesPerPage == -1) {
										dsBox.setMaxLinesPerPage(dsBox.getLineCount());
									}
								}

								// Maps input name to the value object so that the inputs loop
								// below can reuse it.
								Hashtable inputValuesTable = new Hashtable();

								if (box.getInputvalues() != null && box.getInputvalues().getItems() != null && box.getInputvalues().getItems().size() > 0) {

									for (int k = 0; k < box.getInputvalues().getItems().size(); k++) {
										__lmob__stTlInput inputValue = (__lmob__stTlInput) box.getInputvalues().getItems().elementAt(k);

										// ignore a second input value with the
										// same name
										if (inputValuesTable.containsKey(inputValue.getName())) {
											// A second value with an already seen name is skipped,
											// so the first one wins.
											continue;
										}

										DataServiceInputValue dsInputValue = new DataServiceInputValueImpl();
										dsInputValue.setName(inputValue.getName());
										dsInputValue.setValue(inputValue.getValue());

										// get input attributes
										Vector attributesFromTable = attributesTable.get(inputValue.getName());

										// Attributes are attached only to values that belong to a
										// box input or a persisted config input. A hidden value's
										// attribute group stays in attributesTable.
										if (attributesFromTable != null && !isHiddenInput(inputValue, box, backendId)) {
											addAttributesToInputValue(dsInputValue, attributesFromTable);
											attributesTable.remove(inputValue.getName()); // remove
																											// from
																											// the
																											// list,
																											// so
																											// attributes
																											// that
																											// weren't
																											// related
																											// to
																											// any
																											// item
																											// (e.g.
																											// inputs)
																											// can
																											// be
																											// processed
																											// differently
										}

										// Registered both for reuse by name and on the box itself.
										inputValuesTable.put(inputValue.getName(), dsInputValue);
										dsBox.addInputValue(dsInputValue);
									}
								}

								if (box.getInputs() != null && box.getInputs().getItems() != null && box.getInputs().getItems().size() > 0) {
									for (int k = 0; k < box.getInputs().getItems().size(); k++) {
										__lmob__stInputbase input = (__lmob__stInputbase) box.getInputs().getItems().elementAt(k);

										// reuse the input value with the same
										// name, if there is one
										DataServiceInputValue dsInputValue = (DataServiceInputValue) inputValuesTable.get(input.getInputname());

										// An input without a matching value gets a fresh value
										// object carrying only the input name.
										if (dsInputValue == null) {
											dsInputValue = new DataServiceInputValueImpl();
											dsInputValue.setName(input.getInputname());
										}

										// A null result leaves the value without an input, and it
										// is then added only if it has attributes.
										Input resultInput = buildInput(input, box.getName());

										if (resultInput != null) {
											dsInputValue.setInput(resultInput);
										}

										// get input attributes
										Vector attributesFromTable = attributesTable.get(input.getInputname());

										// The input is set before the attributes are applied, so
										// "updateconfigchoiceoptions" can see the ChoiceInput
										// here. On the value pass above it cannot.
										if (attributesFromTable != null) {
											addAttributesToInputValue(dsInputValue, attributesFromTable);
											attributesTable.remove(input.getInputname()); // remove
																											// from
																											// the
																											// list,
																											// so
																											// attributes
																											// that
																											// weren't
																											// related
																											// to
																											// any
																											// item
																											// (e.g.
																											// inputs)
																											// can
																											// be
																											// processed
																											// differently
										}

										// A value that is neither a built input nor carrying
										// attributes is not added to the box.
										if (resultInput != null || attributesFromTable != null) {
											dsBox.addInputValue(dsInputValue);
										}
									}
								}

								// Box-level attributes are applied later in the box-attribute
								// pass, after every page has been built.
								dsPage.addDsBox(dsBox);
								boxTable.put(dsBox.getName(), dsBox);
							}
						}

						// Builds the exact key "pagename;pageid": "ORDERS" with id "4711" gives
						// "ORDERS;4711", and a null id gives "ORDERS;". A page with no name gets
						// none of these values.
						String objectName = dsPage.getPagename();
						if (objectName != null && !"".equals(objectName)) {
							objectName = objectName + ";";

							if (dsPage.getPageid() != null) {
								objectName = objectName + dsPage.getPageid();
							}

							String loadFromCache = loadFromCacheValues.get(objectName);
							dsPage.setLoadFromCache(loadFromCache);

							// For the two boolean flags the setter is called only when the key
							// exists, so the page keeps its own default otherwise. The string
							// values below are always set, with null when absent.
							String ignoreInputValuesForCaching = null;
							if (ignoreInputValuesForCachingValues.containsKey(objectName)) {
								ignoreInputValuesForCaching = ignoreInputValuesForCachingValues.get(objectName);
								dsPage.setIgnoreInputValuesForCaching("true".equals(ignoreInputValuesForCaching));
							}

							String closeDataChangeTitle = closeDataChangeTitleValues.get(objectName);
							dsPage.setCloseDataChangeTitle(closeDataChangeTitle);

							String closeDataChangeText = closeDataChangeTextValues.get(objectName);
							dsPage.setCloseDataChangeText(closeDataChangeText);

							String forceDisableAllInputs = null;
							if (forceDisableAllInputsValues.containsKey(objectName)) {
								forceDisableAllInputs = forceDisableAllInputsValues.get(objectName);
								dsPage.setForceDisableAllInputs("true".equals(forceDisableAllInputs));
							}

							String timezone = timezoneValues.get(objectName);
							dsPage.setTimezone(timezone);

							String timezoneWarning = timezoneWarningValues.get(objectName);
							// Unlike forceDisableAllInputs, this flag is always set, and an absent
							// value gives false.
							dsPage.setTimezoneWarning("true".equals(timezoneWarning));

							String isWorkflowItem = isWorkflowItemValues.get(objectName);
							dsPage.setIsWorkflowItem("true".equals(isWorkflowItem));

							String workflowID = workflowIDValues.get(objectName);
							dsPage.setWorkflowID(workflowID);

							String inboxSender = inboxSenderValues.get(objectName);
							dsPage.setInboxSender(inboxSender);

							String inboxSubject = inboxSubjectValues.get(objectName);
							dsPage.setInboxSubject(inboxSubject);

							String barcodeFormats = barcodeFormatsValues.get(objectName);
							dsPage.setBarcodeFormats(barcodeFormats);

							// if the page is not the same as in the root of the
							// DataService (e.g. DataService started with
							// a page id and the first page in the data service
							// has another pagename with a fixed id)
							if (loadFromCache == null) {
								// Falls back to the page-name-only key. Attributes sent for
								// "ORDERS" then also apply to page ORDERS with id 4711. When the
								// id is null, the exact key and the fallback key are the same.
								loadFromCache = loadFromCacheValues.get(dsPage.getPagename() + ";");
								dsPage.setLoadFromCache(loadFromCache);
							}
							// The boolean fallbacks again only call the setter when the fallback
							// key exists.
							if (ignoreInputValuesForCaching == null && ignoreInputValuesForCachingValues.containsKey(dsPage.getPagename() + ";")) {
								ignoreInputValuesForCaching = ignoreInputValuesForCachingValues.get(dsPage.getPagename() + ";");
								dsPage.setIgnoreInputValuesForCaching("true".equals(ignoreInputValuesForCaching));
							}

							if (closeDataChangeTitle == null) {
								closeDataChangeTitle = closeDataChangeTitleValues.get(dsPage.getPagename() + ";");
								dsPage.setCloseDataChangeTitle(closeDataChangeTitle);
							}

							if (closeDataChangeText == null) {
								closeDataChangeText = closeDataChangeTextValues.get(dsPage.getPagename() + ";");
								dsPage.setCloseDataChangeText(closeDataChangeText);
							}

							if (forceDisableAllInputs == null && forceDisableAllInputsValues.containsKey(dsPage.getPagename() + ";")) {
								forceDisableAllInputs = forceDisableAllInputsValues.get(dsPage.getPagename() + ";");
								dsPage.setForceDisableAllInputs("true".equals(forceDisableAllInputs));
							}

							if (timezone == null) {
								timezone = timezoneValues.get(dsPage.getPagename() + ";");
								dsPage.setTimezone(timezone);
							}

							if (timezoneWarning == null) {
								timezoneWarning = timezoneWarningValues.get(dsPage.getPagename() + ";");
								dsPage.setTimezoneWarning("true".equals(timezoneWarning));
							}

							if (isWorkflowItem == null) {
								isWorkflowItem = isWorkflowItemValues.get(dsPage.getPagename() + ";");
								dsPage.setIsWorkflowItem("true".equals(isWorkflowItem));
							}

							if (workflowID == null) {
								workflowID = workflowIDValues.get(dsPage.getPagename() + ";");
								dsPage.setWorkflowID(workflowID);
							}

							if (inboxSender == null) {
								inboxSender = inboxSenderValues.get(dsPage.getPagename() + ";");
								dsPage.setInboxSender(inboxSender);
							}

							if (inboxSubject == null) {
								inboxSubject = inboxSubjectValues.get(dsPage.getPagename() + ";");
								dsPage.setInboxSubject(inboxSubject);
							}

							if (barcodeFormats == null) {
								barcodeFormats = barcodeFormatsValues.get(dsPage.getPagename() + ";");
								dsPage.setBarcodeFormats(barcodeFormats);
							}
						}

						// Every page receives the same shared image and file maps.
						dsPage.setImages(dsImageData);
						dsPage.setFileData(dsFileData);

						// for offline pre fetching: mark the page as offline
						// for child page requests and for the first page of a
						// foreground request
						DataServiceConfigPageAttributes pageAttributes = persistenceService.getDataServicePageAttributesFromCache(backendId, dsPage.getPagename(), dsPage.getPageid());
						// The effective load-from-cache mode combines the page's own value with
						// the cached page attributes for this backend, name and id.
						String loadFromCache = CacheUtils.getLoadFromCacheValue(dsPage, pageAttributes);

						// A page is marked only when its mode is "offline", ignoring case, and it
						// is either any page of a child request or the first page of a foreground
						// request.
						if ("offline".equalsIgnoreCase(loadFromCache) && (type == TYPE_BACKGROUND_QUEUE_CHILD || (type == TYPE_FOREGROUND && i == 0))) {
							dsPage.setState(1);
						}

						// The page is added only after all its boxes and page-level values are
						// set.
						pages.addPage(dsPage);
					}
				}

				// read box attributes
				if (dsData.getAttributes() != null && dsData.getAttributes().getItems() != null && dsData.getAttributes().getItems().size() > 0) {
					// Walks every attribute again, including those consumed in the first pass. Any
					// attribute whose object name matches a box name is applied to that box, and
					// the box's group is removed from attributesTable.
					for (int i = 0; i < dsData.getAttributes().getItems().size(); i++) {
						__lmob__stTlAttributes attribute = (__lmob__stTlAttributes) dsData.getAttributes().getItems().elementAt(i);

						if (attribute.getObjectname() != null) {
							DataServiceBox dsBox = (DataServiceBox) boxTable.get(attribute.getObjectname());
							if (dsBox != null) {
								// The group is removed by box name, so the leftover config pass
								// never treats box attributes as input attributes.
								attributesTable.remove(attribute.getObjectname()); // remove
																								// from
																								// the
																								// list,
																								// so
																								// attributes
																								// that
																								// weren't
																								// related
																								// to
																								// any
																								// item
																								// (e.g.
																								// inputs)
																								// can
																								// be
																								// processed
																								// differently
								if ("lasthitslabel".equals(attribute.getAttributename().toLowerCase().trim())) {
									// Label texts are stored as sent, without trimming.
									dsBox.setLastHitsLabel(attribute.getValue());
								} else if ("favoriteslabel".equals(attribute.getAttributename().toLowerCase().trim())) {
									dsBox.setFavoritesLabel(attribute.getValue());
								} else if ("style".equals(attribute.getAttributename().toLowerCase().trim())) {
									dsBox.setStyle(attribute.getValue());
								} else if ("followlinkifonlyoneline".equals(attribute.getAttributename().toLowerCase().trim())) {
									try {
										// Boolean.valueOf gives true only for "true"; any other
										// text gives false. The same holds for startOpen and
										// setFocus below.
										dsBox.setFollowLinkIfOnlyOneLine(Boolean.valueOf(attribute.getValue().toLowerCase().trim()));
									} catch (Exception e) {
										// do not read the value any more if not
										// readable
										Logger.e(LOG_TAG, "error reading followLinkIfOnlyOneLine", e);
									}
								} else if ("startopen".equals(attribute.getAttributename().toLowerCase().trim())) {
									try {
										dsBox.setStartOpen(Boolean.valueOf(attribute.getValue().toLowerCase().trim()));
									} catch (Exception e) {
										// do not read the value any more if not
										// readable
										Logger.e(LOG_TAG, "error reading startOpen", e);
									}
								} else if ("setfocus".equals(attribute.getAttributename().toLowerCase().trim())) {
									try {
										dsBox.setSetFocus(Boolean.valueOf(attribute.getValue().toLowerCase().trim()));
									} catch (Exception e) {
										// do not read the value any more if not
										// readable
										Logger.e(LOG_TAG, "error reading setFocus", e);
									}
								} else if ("visible".equals(attribute.getAttributename().toLowerCase().trim())) {
									try {
										// This default is the opposite: anything other than
										// "false" leaves the box visible.
										dsBox.setVisible(!"false".equals(attribute.getValue().toLowerCase().trim()));
									} catch (Exception e) {
										// do not read the value any more if not
										// readable
										Logger.e(LOG_TAG, "error reading visible", e);
									}
								} else if ("lasthitscount".equals(attribute.getAttributename().toLowerCase().trim())) {
									try {
										// A value that is not an integer is logged and skipped,
										// and the box keeps its previous count.
										dsBox.setLastHitsCount(Integer.valueOf(attribute.getValue().trim()));
									} catch (Exception e) {
										// do not read the value any more if not
										// readable
										Logger.e(LOG_TAG, "error reading lastHitsCount", e);
									}
								} else if ("lasthitslinecount".equals(attribute.getAttributename().toLowerCase().trim())) {
									try {
										dsBox.setLastHitsLineCount(Integer.valueOf(attribute.getValue().trim()));
									} catch (Exception e) {
										// do not read the value any more if not
										// readable
										Logger.e(LOG_TAG, "error reading lastHitsLineCount", e);
									}
								} else if ("favoritescount".equals(attribute.getAttributename().toLowerCase().trim())) {
									try {
										dsBox.setFavoritesCount(Integer.parseInt(attribute.getValue().trim()));
									} catch (Exception e) {
										// do not read the value any more if not
										// readable
										Logger.e(LOG_TAG, "error reading favoritesCount", e);
									}
								} else if ("entriesvisible".equals(attribute.getAttributename().toLowerCase().trim())) {
									try {
										// The value here is the box's own attribute. The cached or
										// default 5 used for paging above is not written back to
										// the box.
										dsBox.setEntriesVisible(Integer.parseInt(attribute.getValue().trim()));
									} catch (Exception e) {
										// do not read the value any more if not
										// readable
										Logger.e(LOG_TAG, "error reading entriesVisible", e);
									}
								} else if ("countertext".equals(attribute.getAttributename().toLowerCase().trim())) {
									dsBox.setCountertext(attribute.getValue());
								} else if ("loadnoncachedchildpages".equals(attribute.getAttributename().toLowerCase().trim())) {
									try {
										// Only the exact value "true" after lower-casing enables
										// it.
										dsBox.setLoadNonCachedChildPages("true".equals(attribute.getValue().toLowerCase().trim()));
									} catch (Exception e) {
										// do not read the value any more if not
										// readable
										Logger.e(LOG_TAG, "error reading LoadNonCachedChildPages for box", e);
									}

								} else if ("visibleformula".equals(attribute.getAttributename().toLowerCase().trim())) {
									try {
										// Shared with the visibleCondition branch below, like the
										// line profile formula. A later formula text replaces an
										// earlier one.
										DataServiceFormula dsFormula = dsBox.getVisibleFormula();
										if (dsFormula == null) {
											dsFormula = new DataServiceFormulaImpl();
											dsBox.setVisibleFormula(dsFormula);
										}
										dsFormula.setFormula(attribute.getValue().toLowerCase().trim());
									} catch (Exception e) {
										// do not read the value any more if not
										// readable
										Logger.e(LOG_TAG, "error reading box visibleFormula", e);
									}
								} else if ("visiblecondition".equals(attribute.getAttributename().toLowerCase().trim())) {
									DataServiceFormula dsFormula = dsBox.getVisibleFormula();
									if (dsFormula == null) {
										dsFormula = new DataServiceFormulaImpl();
										dsBox.setVisibleFormula(dsFormula);
									}

									String conditionText = attribute.getValue().trim();

									// A condition that is not accepted is logged, and the box
									// keeps its earlier conditions.
									DataServiceCondition condition = buildCondition(conditionText);
									if (condition != null) {
										dsFormula.addCondition(condition.getName(), condition);
									} else {
										Logger.e(LOG_TAG, "error reading box visibleCondition, wrong condition format for box " + dsBox.getName() + ": " + conditionText);
									}
								}
							}
						}
					}
				}

				// process data service config

				if (!attributesTable.isEmpty()) {

					// Attributes can target inputs that are in the persisted config but absent
					// from this response. For each box, such a config input gets a new value
					// holding only those attributes. The groups are not removed, so an input name
					// found in two boxes' configs gets the same attributes in both.
					Enumeration<DataServiceBox> boxesEnum = boxTable.elements();
					DataServiceBox dsBox;
					while (boxesEnum.hasMoreElements()) {
						dsBox = boxesEnum.nextElement();

						// The backend and config are read again for each box. The config is keyed
						// by backend and the user name from auth, so auth must already be set.
						if (persistenceService.getDataServiceBackendByInternalId(backendId) != null) {

							DataServiceConfig config = persistenceService.getDataServiceConfig(backendId, auth.getCredentials().getUsername());

							if (config != null) {
								PersistableInputBox inputBoxFromCache = (PersistableInputBox) config.getBoxConfigs().get(dsBox.getName());
								if (inputBoxFromCache != null && inputBoxFromCache.getInputs() != null) {
									PersistableInputs inputsFromCache = inputBoxFromCache.getInputs();

									for (int i = 0; i < inputsFromCache.getInputSize(); i++) {
										Input inputFromCache = inputsFromCache.getInputAt(i);

										// Only config inputs that still have an attribute group
										// get a value; the others are ignored.
										if (attributesTable.containsKey(inputFromCache.getName())) {
											DataServiceInputValue newDsInputValue = new DataServiceInputValueImpl();

											newDsInputValue.setName(inputFromCache.getName());

											Vector attributesFromTable = attributesTable.get(inputFromCache.getName());
											addAttributesToInputValue(newDsInputValue, attributesFromTable);

											dsBox.addInputValue(newDsInputValue);
										}
									}
								}
							}
						}
					}
				}

				// Passes the parsed result together with the original request fields, the parent
				// inputs key, the offline reload list and flush flag, and the request type, so the
				// receiver can match the result to its request.
				if (callback != null) {
					callback.dataServiceDataReceived(backendId, dsError, pages, localDataLineProfiles, pageName, pageId, inputs, parentInputsKey, redirectHistoryBack, loadNonCachedChildPages, loadPageList, offlineReloadPages, offlineFlushCacheAfterSuccess, type);
				}
			} else {
				// A null response is treated as a failure, not as an empty page list.
				String errorMessage = "received empty response";
				Logger.e(LOG_TAG, errorMessage);
				callback.dataServiceDataFailed(errorMessage);
			}
		} catch (Exception e) {
			// Any exception during conversion discards the pages and reports its message. Cache
			// flushes and choice option updates already made stay in place.
			Logger.e(LOG_TAG, "error converting DataServicePage", e);
			callback.dataServiceDataFailed(e.getMessage());
		}
	}

	/**
	 * Builds an action from its response fields and then applies its attributes in order, so a
	 * later attribute overrides an earlier one. Contact and map attributes write the same contact
	 * fields: "ContactStreet" then "MapStreet" leaves the map street.
	 */
	private DataServiceAction buildAction(String title, String type, String target, __lmob__stContact contact, Vector attributesOfAction) {
		// The target defaults to "" rather than null, and an "actiontarget" attribute may replace
		// it.
		String actionTarget = "";

		if (target != null) {
			actionTarget = target;
		}

		// A contact object is always created, even when the response has none, so attributes alone
		// can fill it.
		DataServiceContact actionContact = new DataServiceContactImpl();

		if (contact != null) {
			actionContact.setFirstname(contact.getFirstname());
			actionContact.setLastname(contact.getLastname());
			actionContact.setContactId(contact.getContactId());
			actionContact.setAccountName(contact.getAccountName());
			actionContact.setAccountId(contact.getAccountId());
			actionContact.setStreet(contact.getStreet());
			actionContact.setPostalCode(contact.getPostalCode());
			actionContact.setCity(contact.getCity());
			actionContact.setPhone(contact.getPhone());
			actionContact.setMobile(contact.getMobile());
			actionContact.setMail(contact.getMail());
		}

		// The link page name and id stay null unless attributes supply them.
		String linkPageName = null;
		String linkPageId = null;

		if (attributesOfAction != null) {
			for (int l = 0; l < attributesOfAction.size(); l++) {
				__lmob__stTlAttributes attribute = (__lmob__stTlAttributes) attributesOfAction.elementAt(l);

				// Attribute names are compared lower-cased and trimmed, so the name's case in the
				// response does not matter.
				if ("actiontarget".equals(attribute.getAttributename().toLowerCase().trim())) {
					try {
						actionTarget = attribute.getValue();
					} catch (Exception e) {
						// do not read the value any more
						Logger.e(LOG_TAG, "error reading ActionTarget", e);
					}
				} else if ("linkpagename".equals(attribute.getAttributename().toLowerCase().trim())) {
					try {
						linkPageName = attribute.getValue();
					} catch (Exception e) {
						// do not read the value any more
						Logger.e(LOG_TAG, "error reading LinkPageName", e);
					}
				} else if ("linkpageid".equals(attribute.getAttributename().toLowerCase().trim())) {
					try {
						linkPageId = attribute.getValue();
					} catch (Exception e) {
						// do not read the value any more
						Logger.e(LOG_TAG, "error reading LinkPageId", e);
					}
				} else if ("contactlastname".equals(attribute.getAttributename().toLowerCase().trim())) {
					try {
						actionContact.setLastname(attribute.getValue());
					} catch (Exception e) {
						// do not read the value any more
						Logger.e(LOG_TAG, "error reading ContactLastName", e);
					}
				} else if ("contactfirstname".equals(attribute.getAttributename().toLowerCase().trim())) {
					try {
						actionContact.setFirstname(attribute.getValue());
					} catch (Exception e) {
						// do not read the value any more
						Logger.e(LOG_TAG, "error reading ContactLastName", e);
					}
				} else if ("contactcompanyname".equals(attribute.getAttributename().toLowerCase().trim())) {
					try {
						actionContact.setCompanyname(attribute.getValue());
					} catch (Exception e) {
						// do not read the value any more
						Logger.e(LOG_TAG, "error reading ContactCompanyName", e);
					}
				} else if ("contactid".equals(attribute.getAttributename().toLowerCase().trim())) {
					try {
						actionContact.setContactId(attribute.getValue());
					} catch (Exception e) {
						// do not read the value any more
						Logger.e(LOG_TAG, "error reading ContactId", e);
					}
				} else if ("contactaccountname".equals(attribute.getAttributename().toLowerCase().trim())) {
					try {
						actionContact.setAccountName(attribute.getValue());
					} catch (Exception e) {
						// do not read the value any more
						Logger.e(LOG_TAG, "error reading ContactAccountName", e);
					}
				} else if ("contactaccountid".equals(attribute.getAttributename().toLowerCase().trim())) {
					try {
						actionContact.setAccountId(attribute.getValue());
					} catch (Exception e) {
						// do not read the value any more
						Logger.e(LOG_TAG, "error reading ContactAccountId", e);
					}
				} else if ("contactemployeeid".equals(attribute.getAttributename().toLowerCase().trim())) {
					try {
						actionContact.setEmployeeId(attribute.getValue());
					} catch (Exception e) {
						// do not read the value any more
						Logger.e(LOG_TAG, "error reading ContactEmployeeId", e);
					}
				} else if ("contactstreet".equals(attribute.getAttributename().toLowerCase().trim())) {
					try {
						actionContact.setStreet(attribute.getValue());
					} catch (Exception e) {
						// do not read the value any more
						Logger.e(LOG_TAG, "error reading ContactStreet", e);
					}
				} else if ("contactpostalcode".equals(attribute.getAttributename().toLowerCase().trim())) {
					try {
						actionContact.setPostalCode(attribute.getValue());
					} catch (Exception e) {
						// do not read the value any more
						Logger.e(LOG_TAG, "error reading ContactPostalCode", e);
					}
				} else if ("contactcity".equals(attribute.getAttributename().toLowerCase().trim())) {
					try {
						actionContact.setCity(attribute.getValue());
					} catch (Exception e) {
						// do not read the value any more
						Logger.e(LOG_TAG, "error reading ContactCity", e);
					}
				} else if ("contactregion".equals(attribute.getAttributename().toLowerCase().trim())) {
					try {
						actionContact.setRegion(attribute.getValue());
					} catch (Exception e) {
						// do not read the value any more
						Logger.e(LOG_TAG, "error reading ContactRegion", e);
					}
				} else if ("contactcountry".equals(attribute.getAttributename().toLowerCase().trim())) {
					try {
						actionContact.setCountry(attribute.getValue());
					} catch (Exception e) {
						// do not read the value any more
						Logger.e(LOG_TAG, "error reading ContactCountry", e);
					}
				} else if ("contactphone".equals(attribute.getAttributename().toLowerCase().trim())) {
					try {
						actionContact.setPhone(attribute.getValue());
					} catch (Exception e) {
						// do not read the value any more
						Logger.e(LOG_TAG, "error reading ContactPhone", e);
					}
				} else if ("contactmobile".equals(attribute.getAttributename().toLowerCase().trim())) {
					try {
						actionContact.setMobile(attribute.getValue());
					} catch (Exception e) {
						// do not read the value any more
						Logger.e(LOG_TAG, "error reading ContactMobile", e);
					}
				} else if ("contactmail".equals(attribute.getAttributename().toLowerCase().trim())) {
					try {
						actionContact.setMail(attribute.getValue());
					} catch (Exception e) {
						// do not read the value any more
						Logger.e(LOG_TAG, "error reading ContactMail", e);
					}
				} else if ("mapstreet".equals(attribute.getAttributename().toLowerCase().trim())) {
					// The map address attributes fill the same fields as the contact address
					// attributes.
					try {
						actionContact.setStreet(attribute.getValue());
					} catch (Exception e) {
						// do not read the value any more
						Logger.e(LOG_TAG, "error reading MapStreet", e);
					}
				} else if ("mappostalcode".equals(attribute.getAttributename().toLowerCase().trim())) {
					try {
						actionContact.setPostalCode(attribute.getValue());
					} catch (Exception e) {
						// do not read the value any more
						Logger.e(LOG_TAG, "error reading MapPostalCode", e);
					}
				} else if ("mapcity".equals(attribute.getAttributename().toLowerCase().trim())) {
					try {
						actionContact.setCity(attribute.getValue());
					} catch (Exception e) {
						// do not read the value any more
						Logger.e(LOG_TAG, "error reading MapCity", e);
					}
				} else if ("mapregion".equals(attribute.getAttributename().toLowerCase().trim())) {
					try {
						actionContact.setRegion(attribute.getValue());
					} catch (Exception e) {
						// do not read the value any more
						Logger.e(LOG_TAG, "error reading MapRegion", e);
					}
				} else if ("mapcountry".equals(attribute.getAttributename().toLowerCase().trim())) {
					try {
						actionContact.setCountry(attribute.getValue());
					} catch (Exception e) {
						// do not read the value any more
						Logger.e(LOG_TAG, "error reading MapCountry", e);
					}
				} else if ("maplabel".equals(attribute.getAttributename().toLowerCase().trim())) {
					try {
						actionContact.setLabel(attribute.getValue());
					} catch (Exception e) {
						// do not read the value any more
						Logger.e(LOG_TAG, "error reading MapLabel", e);
					}
				}
			}
		}

		// Order of constructor arguments: contact, target, title, type, then the optional link
		// page name and id.
		return new DataServiceActionImpl(actionContact, actionTarget, title, type, linkPageName, linkPageId);
	}

	/**
	 * Sorts each attribute by its lower-cased, trimmed name into one of four kinds. One name
	 * triggers a choice option update, five condition names collect conditions, one name collects
	 * a list of values, and every other name becomes a plain attribute. Conditions and list values
	 * keep their arrival order.
	 */
	private void addAttributesToInputValue(DataServiceInputValue inputValue, Vector attributes) {
		for (int l = 0; l < attributes.size(); l++) {
			__lmob__stTlAttributes inputValueAttribute = (__lmob__stTlAttributes) attributes.elementAt(l);
			String attributeName = inputValueAttribute.getAttributename().toLowerCase().trim();

			// Acts only when the value parses as true, ignoring case. It needs the input to be set
			// already: on the inputs pass it is, but on the value and config passes it is not, so
			// those log an error.
			if ("updateconfigchoiceoptions".equals(attributeName)) {
				if (Boolean.parseBoolean(inputValueAttribute.getValue())) {
					Input input = inputValue.getInput();
					if (input instanceof ChoiceInput) {
						Object[] choiceOptions = ((ChoiceInput) input).getChoices();
						persistenceService.updateConfigChoiceOptions(backendId, input.getBoxname(), input.getName(), choiceOptions);
					} else {
						if (input != null) {
							Logger.e(LOG_TAG, "UpdateConfigChoiceOptions set on box " + input.getBoxname() + ", input " + input.getName() + ", but it is not a ChoiceInput!");
						} else {
							Logger.e(LOG_TAG, "UpdateConfigChoiceOptions set on inputValue " + inputValue.getName() + ", but no ChoiceInput is set!");
						}
					}
				}
			}
			// like "validationcondition;Ort"="context.Ort*=*SAP"
			else if ("mandatorycondition".equals(attributeName) || "readonlycondition".equals(attributeName) || "visiblecondition".equals(attributeName) || "enabledcondition".equals(attributeName) || "validationcondition".equals(attributeName)) {
				// Conditions are grouped per kind under the lower-cased attribute name, and each
				// kind gets its own list on first use.
				Vector conditions = (Vector) inputValue.getConditions().get(attributeName);
				if (conditions == null) {
					conditions = new Vector();
					inputValue.addConditions(attributeName, conditions);
				}

				// A condition that is not accepted is logged and left out of its list.
				DataServiceCondition condition = buildCondition(inputValueAttribute.getValue());
				if (condition != null) {
					conditions.addElement(condition);
				} else {
					Logger.e(LOG_TAG, "wrong condition format for input " + inputValue.getName() + ": " + inputValueAttribute.getValue());
				}
			}
			// allow a list of uploadbackgroundreloadpage attributes
			else if ("uploadbackgroundreloadpage".equals(attributeName)) {
				// Repeated attributes with this name collect into one list in arrival order rather
				// than replacing each other.
				Vector attributeValues = (Vector) inputValue.getMultiAttributes().get(attributeName);
				if (attributeValues == null) {
					attributeValues = new Vector();
					inputValue.addMultiAttributes(attributeName, attributeValues);
				}

				attributeValues.add(inputValueAttribute.getValue());
			}
			// like "translateondisplay"="true" or "mask"="###TT.MM.JJJJ"
			else {
				inputValue.addAttribute(attributeName, inputValueAttribute.getValue());
			}
		}
	}

	/**
	 * Decides whether a value from the response has no matching input. It returns false when the
	 * name matches one of the box's inputs or an input in the persisted config for this box, and
	 * true otherwise, including when the name or box is null. The config lookup reads auth, so it
	 * depends on doWebServiceRequest having run.
	 */
	private boolean isHiddenInput(__lmob__stTlInput inputValue, __lmob__stTlObject box, String backendId) {
		boolean hidden = false;
		String inputName = inputValue.getName();

		if (inputName != null && box != null) {
			// the given value belongs to a real input of the box
			if (box.getInputs() != null && box.getInputs().getItems() != null) {
				Vector boxInputs = box.getInputs().getItems();
				for (int i = 0; i < boxInputs.size(); i++) {
					__lmob__stInputbase input = (__lmob__stInputbase) boxInputs.elementAt(i);

					if (inputName.equals(input.getInputname())) {
						// A match among the box's inputs is enough; the persisted config is not
						// consulted.
						return hidden;
					}
				}
			}

			// get the data service backend
			DataServiceBackend backend = persistenceService.getDataServiceBackendByInternalId(backendId);
			// Without a known backend there is no config to check, so the value counts as hidden.
			if (backend != null) {
				DataServiceConfig config = persistenceService.getDataServiceConfig(backendId, auth.getCredentials().getUsername());

				if (config != null) {
					PersistableInputBox inputBoxFromCache = (PersistableInputBox) config.getBoxConfigs().get(box.getName());
					if (inputBoxFromCache != null && inputBoxFromCache.getInputs() != null) {
						PersistableInputs inputsFromCache = inputBoxFromCache.getInputs();

						for (int i = 0; i < inputsFromCache.getInputSize(); i++) {
							Input inputFromCache = inputsFromCache.getInputAt(i);

							// the given value belongs to an input from the config
							if (inputName.equals(inputFromCache.getName())) {
								return hidden;
							}
						}
					}
				}
			}
		}

		// the given value is no real input value, it is not an input from the
		// config, so it is a hidden input
		return true;
	}

	/**
	 * Only notifies the callback; nothing in this class stops a request that is already running.
	 */
	@Override
	public void setCanceled() {
		callback.dataServiceCanceled();
	}

	public int getType() {
		return type;
	}

	public String getBackendId() {
		return backendId;
	}

	public String getPageName() {
		return pageName;
	}

	public String getPageId() {
		return pageId;
	}

	public OutgoingInputs getInputs() {
		return inputs;
	}

	public String getMessageID() {
		return messageID;
	}

	public String getParentPageName() {
		return parentPageName;
	}

	public String getParentPageId() {
		return parentPageId;
	}

	/**
	 * 0 when the request was created without parent page data.
	 */
	public int getParentInputsKey() {
		return parentInputsKey;
	}

	public String getOfflineId() {
		return offlineId;
	}

	public void setOfflineId(String offlineId) {
		this.offlineId = offlineId;
	}

	public long getOfflineSaveTimestamp() {
		return offlineSaveTimestamp;
	}

	/**
	 * Must be called before doWebServiceRequest, and only takes effect for
	 * TYPE_BACKGROUND_QUEUE_USER with a value above zero.
	 */
	public void setOfflineSaveTimestamp(long offlineSaveTimestamp) {
		this.offlineSaveTimestamp = offlineSaveTimestamp;
	}

	public String getOfflineDescription() {
		return offlineDescription;
	}

	public void setOfflineDescription(String offlineDescription) {
		this.offlineDescription = offlineDescription;
	}

	public boolean isOfflineFlushCacheAfterSuccess() {
		return offlineFlushCacheAfterSuccess;
	}

	/**
	 * The flag is not read during parsing and is returned to the callback as set.
	 */
	public void setOfflineFlushCacheAfterSuccess(boolean offlineFlushCacheAfterSuccess) {
		this.offlineFlushCacheAfterSuccess = offlineFlushCacheAfterSuccess;
	}

	public List<String> getOfflineReloadPages() {
		return offlineReloadPages;
	}

	/**
	 * Stores the given list reference, and that same list is later passed to the callback.
	 */
	public void setOfflineReloadPages(List<String> offlineReloadPages) {
		this.offlineReloadPages = offlineReloadPages;
	}
}
