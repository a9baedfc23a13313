/*
 * Fetches the data-service configuration of each configured SAP backend through a web-service call
 * and turns each response into a DataServiceConfig that is stored locally. doWebServiceRequest
 * walks the backends from the persistence service, picks credentials by auth type, sends the
 * stored config version and hands each non-null response to processConfig. processConfig sorts the
 * flat attribute list into line profiles, page attributes, images, tab tooltips and tab icons,
 * then builds the tabs and, through processConfigServiceResponse, the input boxes with their typed
 * inputs. The callback hears either that one backend needs authentication, which ends the pass
 * early, or that loading finished after the persistence flags were reset and saved.
 */
package com.dalverix.android.sap.comm.communications;

import android.os.Build;

import com.dalverix.android.sap.comm.exception.KsoapIOException;
import com.dalverix.android.sap.comm.handler.LoadDataServicesConfigCallback;
import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.materials.DataServiceConfigPageAttributesImpl;
import com.dalverix.android.sap.materials.SapBackendAuthImpl;
import com.dalverix.android.sap.materials.dataservices.DataServiceConfigImpl;
import com.dalverix.android.sap.materials.dataservices.DataServiceFormulaImpl;
import com.dalverix.android.sap.materials.dataservices.DataServiceImageImpl;
import com.dalverix.android.sap.materials.dataservices.DataServiceLineProfileImpl;
import com.dalverix.android.sap.materials.dataservices.DataServiceTabImpl;
import com.dalverix.android.sap.materials.dataservices.inputs.PersistableInputBoxImpl;
import com.dalverix.android.sap.materials.dataservices.inputs.PersistableInputsImpl;
import com.dalverix.android.sap.services.PersistenceService;
import com.dalverix.sap.shared.materials.SSOLoginConfiguration;
import com.dalverix.sap.shared.materials.SapBackendAuth;
import com.dalverix.sap.shared.materials.SapBackendCredentials;
import com.dalverix.sap.shared.materials.dataservices.DataServiceBackend;
import com.dalverix.sap.shared.materials.dataservices.DataServiceCondition;
import com.dalverix.sap.shared.materials.dataservices.DataServiceConfig;
import com.dalverix.sap.shared.materials.dataservices.DataServiceConfigPageAttributes;
import com.dalverix.sap.shared.materials.dataservices.DataServiceFormula;
import com.dalverix.sap.shared.materials.dataservices.DataServiceImage;
import com.dalverix.sap.shared.materials.dataservices.DataServiceLineProfile;
import com.dalverix.sap.shared.materials.dataservices.DataServiceTab;
import com.dalverix.sap.shared.materials.dataservices.inputs.ButtonInput;
import com.dalverix.sap.shared.materials.dataservices.inputs.CheckboxInput;
import com.dalverix.sap.shared.materials.dataservices.inputs.ChoiceInput;
import com.dalverix.sap.shared.materials.dataservices.inputs.ChoiceOption;
import com.dalverix.sap.shared.materials.dataservices.inputs.DateInput;
import com.dalverix.sap.shared.materials.dataservices.inputs.Input;
import com.dalverix.sap.shared.materials.dataservices.inputs.PersistableInputBox;
import com.dalverix.sap.shared.materials.dataservices.inputs.PersistableInputs;
import com.dalverix.sap.shared.materials.dataservices.inputs.PhotoInput;
import com.dalverix.sap.shared.materials.dataservices.inputs.SummaryInput;
import com.dalverix.sap.shared.materials.dataservices.inputs.TextInput;

import de.drarivel.sap.comm.ws.DsService;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParserException;

import dorlaria.__lmob__configServiceResponse;
import dorlaria.__lmob__stInputbase;
import dorlaria.__lmob__stTlAttributes;
import dorlaria.__lmob__stTlBox;
import dorlaria.__lmob__stTlTabs;

public class DataServiceGetConfig extends DataServiceCommunication implements WebServiceCommunication 
{
	/**
	 * Tag passed to each Logger call in this class, so every message of a config pass can be
	 * filtered together.
	 */
	private static final String LOG_TAG = "DSGetConfig";

	
	/**
	 * Source of backends, credentials, SSO configurations, stored configs and option flags, and
	 * the place the new configs are written to; every step of a pass reads or writes through it.
	 */
	private PersistenceService persistenceService;
	/**
	 * Receives exactly one of two outcomes per pass: authentication needed for a given backend id,
	 * after which the pass stops, or finished, after the options have been saved.
	 */
	private LoadDataServicesConfigCallback callback;
	/**
	 * Chooses the last part of the client description sent with getConfig: ";T" when true, ";P"
	 * when false.
	 */
	private boolean isTablet;
	/**
	 * Internal id of the backend where the pass begins; null means processing starts with the
	 * first backend in the list.
	 */
	private String startBackendId;
	/**
	 * Only matters when startBackendId is set: true skips the matching backend itself so
	 * processing resumes with the one after it, false includes it.
	 */
	private boolean startAfter;
	private DsService dsService;

	
	/**
	 * Only stores its arguments; nothing is requested until doWebServiceRequest runs, so the start
	 * position and device type are fixed for the whole pass.
	 */
	public DataServiceGetConfig(PersistenceService persistenceService, LoadDataServicesConfigCallback callback, boolean isTablet, String startBackendId, boolean startAfter) {
		super();
		this.persistenceService = persistenceService;
		this.callback = callback;
		this.isTablet = isTablet;
		this.startBackendId = startBackendId;
		this.startAfter = startAfter;
	}
	
	
	public void persist() {
	}
	

	public void unpersist() {
	}
	

	/**
	 * Runs one pass over all persisted backends, fetching and processing each eligible backend's
	 * config in list order. Per-backend failures other than HTTP 401 are logged and the loop moves
	 * on, so one failing backend does not block the rest. A 401 ends the pass at once through the
	 * auth-needed callback and skips both the option updates at the end and the finished callback.
	 * The dsService parameter is the service used for every request in the pass.
	 */
	@Override
	public void doWebServiceRequest(DsService dsService) {
		
		// Declared outside the loop but assigned afresh for each backend before use, so nothing
		// from one backend leaks into the next request.
		SapBackendAuth auth = null;
		DataServiceConfig oldConfig = null;
				
		// Gates every backend before the start backend; once it turns true it stays true for the
		// rest of the loop, so all later backends are eligible.
		boolean startBackendIdFound = false;
		
				
		// Without a start id there is nothing to search for, so every backend is eligible from the
		// first one on.
		if(startBackendId == null) {
			startBackendIdFound = true;
		}
		
		Vector<DataServiceBackend> backends = persistenceService.getDataServiceBackends();			
		// Backends are visited in the order the persistence service returns them, which is also
		// the order their configs are requested.
		for(int i=0; i<backends.size(); i++) {
			
			// Without multi-backend permission only index 0 passes this test. Example: backends A,
			// B, C, multi-backend off and startBackendId naming B: A is skipped because the start
			// id has not been reached yet, B and C fail this test, so no config is fetched, yet
			// the loop ends normally and the finished callback still fires.
			if(i==0 || persistenceService.isMultiBackendAllowed()){
				DataServiceBackend dsBackend = backends.elementAt(i);				
				
				// zum richtigen Backend springen
				if(startBackendId != null && startBackendId.equals(dsBackend.getInternalId())) {
					// Example with backends A, B, C and startBackendId naming B: with startAfter
					// false, A is skipped and B and C are processed; with startAfter true, A is
					// skipped, B is marked found but skipped by the continue, and only C is
					// processed.
					startBackendIdFound = true;
					
					if(startAfter) {
						continue;
					}
				}
				
				// Backends, die nicht angezeigt werden sollen, ignorieren wir vollständig
				if(!startBackendIdFound || !dsBackend.isVisible()) continue;
				
				
								
				/* Credentials abrufen */
				SapBackendCredentials credentials = null;
				// The same internal id keys the stored-config lookup, the getConfig call and, in
				// processConfig, the stored result.
				String backendId = dsBackend.getInternalId();
				// Backends of type oneforall share one global credential entry rather than one per
				// backend, which is why a 401 on any of them invalidates that shared entry further
				// down.
				if("oneforall".equals(dsBackend.getAuthType())) {
					credentials = persistenceService.getCredentials("com.dalverix.sap.shared.services.PersistenceService.CREDENTIALS_ID_GLOBAL");
				} else if("sso".equals(dsBackend.getAuthType())) {
					// An SSO backend whose system name has no SSO configuration is logged and
					// skipped; the pass goes on with the next backend instead of failing.
					SSOLoginConfiguration ssoSystem = persistenceService.getSSOConfigBySystemName(dsBackend.getSSOLoginSystemName());
					if(ssoSystem == null) {
						Logger.e(LOG_TAG, "SSO Login failed. Config_service can't be loaded. Unexpected error: No SSO system configuration is defined for " + dsBackend.getSSOLoginSystemName());
						continue;
					}
					credentials = persistenceService.getSSOCredentials(ssoSystem);
				}
				else {
					// Every other auth type, certificate included, looks up credentials stored
					// under the backend's own internal id.
					credentials = persistenceService.getCredentials(dsBackend.getInternalId());
				}
				
				// A new auth object per backend bundles type, credentials and SSO system name for
				// getConfig; processConfig later reads the username from it to choose the key
				// under which the new config is stored.
				auth = new SapBackendAuthImpl();
				auth.setAuthType(dsBackend.getAuthType());
				auth.setCredentials(credentials);
				auth.setSSOSystemName(dsBackend.getSSOLoginSystemName());
				
				
				// certificate and sso count as available without inspecting the credentials; every
				// other type needs credentials.isValid() to return true, otherwise the backend is
				// skipped without any request being sent.
				boolean credentialsAvailable = false;
				if("certificate".equals(dsBackend.getAuthType())) {
					credentialsAvailable = true;
				}				
				else if("sso".equals(dsBackend.getAuthType())) {
					credentialsAvailable = true;
				} else if(credentials.isValid()) {
					credentialsAvailable = true;
				}
				
								
				if(!credentialsAvailable) {
					// kein Login versuchen, wenn keine Zugangsdaten vorhanden
					continue;
				}
				
				
				Logger.i(LOG_TAG, "retrieving config service for " + dsBackend.getDescription());
				Logger.v(LOG_TAG, "internal service id #" + backendId);
				
				
				try {
					// Both content-hash arguments are passed to getConfig as fresh empty values;
					// only the returned response object is used afterwards.
					__lmob__configServiceResponse response = null;
					String __lmob__configServiceResponseContentHash = "";
					StringBuffer __lmob__definitionsResponseContentHash = new StringBuffer();
					
					// The stored config is looked up per backend id and username, so two users on
					// one backend keep separate configs. Its version, or 0 when nothing is stored
					// yet, is sent with the request and later compared with the version in the
					// response.
					oldConfig = persistenceService.getDataServiceConfig(backendId, credentials.getUsername());
					int oldConfigVersion = 0;
					if(oldConfig != null) {
						oldConfigVersion = oldConfig.getConfigVersion();						
					}
					
					// The client description is "Android;" followed by the OS release string and
					// ";T" for a tablet or ";P" otherwise; the backend id, auth and old version go
					// in the same call.
					response = dsService.getConfig( 
										 backendId, 
										 auth, 
										 "Android;" + Build.VERSION.RELEASE + (this.isTablet ? ";T" : ";P"), 
										 oldConfigVersion, 
										 __lmob__definitionsResponseContentHash, 
										 __lmob__configServiceResponseContentHash );
					// A null response is only logged as a warning; the stored config stays
					// untouched and the loop continues with the next backend.
					if(response != null) {
						processConfig(dsBackend, response, oldConfig, auth);
					} else {
						Logger.w(LOG_TAG, "load config failed (response is null) for backend " + dsBackend.getDescription());
					}
										
				} catch (KsoapIOException e) {
					// The log line carries HTTP code, message and the server's HTML body, so a
					// failed request can be diagnosed from the log alone.
					Logger.e(LOG_TAG, "load config failed for backend " + dsBackend.getDescription() + ", " + e.getHttpResponseCode() + " (" + e.getHttpResponseMessage() + "), server response: " + e.getHtmlResponse(), e);
					
					// Only HTTP 401 changes the flow; any other HTTP error falls through after
					// logging and the next backend is tried.
					if(e.getHttpResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
												
						// Stored credentials are invalidated unless the app is in demo mode or in
						// trial mode without quickstart. Example: trial with quickstart
						// invalidates, trial without quickstart keeps them, demo keeps them in
						// every case. oneforall invalidates the global entry, sso invalidates
						// nothing, other types invalidate the backend's own entry.
						if(!persistenceService.isDemo() && (!persistenceService.isTrial() || persistenceService.isQuickstart())) {
							if("oneforall".equals(dsBackend.getAuthType())) {
								persistenceService.invalidateCredentials(credentials, "com.dalverix.sap.shared.services.PersistenceService.CREDENTIALS_ID_GLOBAL");
							}
							else if("sso".equals(dsBackend.getAuthType())) {
								// nothing to do
							}
							else {
								persistenceService.invalidateCredentials(credentials, dsBackend.getInternalId());
							}
						}						
						// Returning here skips the remaining backends and the option updates
						// below, so the reload-needed flag keeps its old value and the UI gets the
						// auth request for this backend id instead of the finished call.
						callback.loadDataServicesConfigAuthNeeded(dsBackend.getInternalId());
						return;
					}					
				}
				catch (IOException e) {
					Logger.e(LOG_TAG, "load config failed with I/O error for backend " + dsBackend.getDescription(), e);
				}
				catch (XmlPullParserException e) {
					Logger.e(LOG_TAG, "load config failed for backend " + dsBackend.getDescription() + " while parsing backend response", e);
				}
				catch (Exception e) {
					// Any other exception, including one thrown while processConfig builds the
					// config, is logged for this backend and the loop continues with the next one.
					Logger.e(LOG_TAG, "load config failed for backend " + dsBackend.getDescription(), e);
				}
			}		
		}
		
		// Reached whenever the loop ends without a 401: the reload-needed flag is cleared and the
		// update time stamped even if some backends failed or none was eligible, and saveOptions
		// writes both before the UI is told the pass is over.
		persistenceService.setDataServiceConfigsReloadNeeded(false);
		persistenceService.setDataServiceConfigsUpdateTime(System.currentTimeMillis());
		persistenceService.saveOptions();
		
		/* UI über Ende des Verbindungsvorganges benachrichtigen */
		this.callback.loadDataServicesConfigFinished();
	}
	
	
	/**
	 * Builds a new DataServiceConfig from one response in three steps: one pass over the flat
	 * attribute list fills lookup tables, tabs are then built from the tab list using those
	 * tables, and boxes come from processConfigServiceResponse, which scans the same attribute
	 * list again for box and input settings. It also writes the backend release values into
	 * dsBackend. Finally it compares versions and content to decide whether to store the new
	 * config or keep the old one.
	 */
	private void processConfig(DataServiceBackend dsBackend, __lmob__configServiceResponse response, DataServiceConfig oldConfig, SapBackendAuth auth) {

		DataServiceConfig config = new DataServiceConfigImpl();
		
		// Without a version in the response the config keeps whatever version
		// DataServiceConfigImpl starts with, and that is the value compared with the old config's
		// version at the end.
		if(response.getVersion() != null) {
			config.setConfigVersion(response.getVersion());
		}
						
		// config laden		
		Vector tabs = null;
		// Tracked separately from the config because a non-null user language is one of the three
		// conditions for treating the config as complete.
		String userLanguage = null;
		// Keyed by "pagename;pageid"; names arriving without a separator are extended with a
		// trailing ';' before lookup, so page-level and id-level entries stay apart.
		Hashtable<String, DataServiceConfigPageAttributes> pageAttributes = new Hashtable<String, DataServiceConfigPageAttributes>();
		List<String> autoReloadPages = new ArrayList<String>();
		// Line profiles and images are keyed by the object name exactly as sent, while tooltips
		// and the two icon maps are keyed by the lower-cased, trimmed object name so that the tab
		// loop can find them with lower-cased lookups.
		Hashtable lineProfiles = new Hashtable();
		Hashtable imageData = new Hashtable();
		
		Hashtable tooltips = new Hashtable();
		// Each icon map goes from a page key to a second map from icon-set suffix to URL, so one
		// tab can carry URLs for several icon sets.
		Hashtable<String, Hashtable> iconURLs = new Hashtable<String, Hashtable>();
		Hashtable<String, Hashtable> moIconURLs = new Hashtable<String, Hashtable>();

		// Collects release values in response order; the vector ends up on the backend object, not
		// on the config.
		Vector backendReleases = new Vector();
		
		// Each attribute runs through one if/else-if ladder keyed on its trimmed name compared
		// case-insensitively, so it lands in at most one table. Names that match no branch are
		// ignored here but may still be applied by processConfigServiceResponse, which reads the
		// same list for box and input settings.
		if(response.getAttributes() != null && response.getAttributes().getItems() != null && response.getAttributes().getItems().size() > 0) {
			for(int j=0; j<response.getAttributes().getItems().size(); j++) {
				__lmob__stTlAttributes attribute = (__lmob__stTlAttributes)response.getAttributes().getItems().elementAt(j);
				// A userlanguage attribute with an empty value is skipped, so it neither sets the
				// language nor makes the config count as complete.
				if(attribute.getAttributename() != null && "userlanguage".equals(attribute.getAttributename().toLowerCase().trim())) {
					if(!"".equals(attribute.getValue())) {
						userLanguage = attribute.getValue();
						config.setUserLanguage(attribute.getValue());
					}				
				}
				
				else if(attribute.getAttributename() != null && "iconbaseurl".equals(attribute.getAttributename().toLowerCase().trim())) {
					// The base URL is stored as sent; no trimming or null check happens here.
					config.setIconBaseURL(attribute.getValue());
				}
				
				// line profiles
				else if(attribute.getAttributename() != null && "textwrap".equalsIgnoreCase(attribute.getAttributename().trim())
					   && attribute.getObjectname() != null) {
					
					// Every line-profile branch shares this get-or-create step: the first
					// attribute for an object name creates the profile and registers it under that
					// name, later attributes update the same object, so profile settings may
					// arrive in any order.
					DataServiceLineProfile dsLineProfile = (DataServiceLineProfile)lineProfiles.get(attribute.getObjectname());
					
					if(dsLineProfile == null) {
						dsLineProfile = new DataServiceLineProfileImpl(attribute.getObjectname());
						lineProfiles.put(dsLineProfile.getName(), dsLineProfile);
					}
					
					// Only the text true, in any case and with surrounding blanks trimmed, enables
					// wrapping; any other text disables it.
					dsLineProfile.setTextWrap("true".equalsIgnoreCase(attribute.getValue().trim()));
				}				
				else if(attribute.getAttributename() != null && "drawborder".equalsIgnoreCase(attribute.getAttributename().trim())
						&& attribute.getObjectname() != null) {
					
					DataServiceLineProfile dsLineProfile = (DataServiceLineProfile)lineProfiles.get(attribute.getObjectname());
					if(dsLineProfile == null) {
						dsLineProfile = new DataServiceLineProfileImpl(attribute.getObjectname());
						lineProfiles.put(dsLineProfile.getName(), dsLineProfile);
					}
					
					if(attribute.getValue() != null) {
						// drawborder keeps its text, lower-cased and trimmed, as a mode instead of
						// a boolean; a null value leaves the mode the profile already has.
						dsLineProfile.setDrawBorderMode(attribute.getValue().toLowerCase().trim());
					}
				}				
				else if(attribute.getAttributename() != null && "showonlyindemo".equalsIgnoreCase(attribute.getAttributename().trim())
						&& attribute.getObjectname() != null) {
						
					DataServiceLineProfile dsLineProfile = (DataServiceLineProfile)lineProfiles.get(attribute.getObjectname());
					if(dsLineProfile == null) {
						dsLineProfile = new DataServiceLineProfileImpl(attribute.getObjectname());
						lineProfiles.put(dsLineProfile.getName(), dsLineProfile);
					}
						
					// Same true-only rule as textwrap: any value other than true in some case
					// stores false.
					dsLineProfile.setIsShowOnlyInDemo("true".equalsIgnoreCase(attribute.getValue().trim()));
				}								
				else if(attribute.getAttributename() != null && "sendinputs".equalsIgnoreCase(attribute.getAttributename().trim())
						&& attribute.getObjectname() != null) {
						
					DataServiceLineProfile dsLineProfile = (DataServiceLineProfile)lineProfiles.get(attribute.getObjectname());
					if(dsLineProfile == null) {
						dsLineProfile = new DataServiceLineProfileImpl(attribute.getObjectname());
						lineProfiles.put(dsLineProfile.getName(), dsLineProfile);
					}
						
					dsLineProfile.setIsSendInputs("true".equalsIgnoreCase(attribute.getValue().trim()));
				}
				else if(attribute.getAttributename() != null && "linevisible".equalsIgnoreCase(attribute.getAttributename().trim())
						&& attribute.getObjectname() != null) {
						
					DataServiceLineProfile dsLineProfile = (DataServiceLineProfile)lineProfiles.get(attribute.getObjectname());
					if(dsLineProfile == null) {
						dsLineProfile = new DataServiceLineProfileImpl(attribute.getObjectname());
						lineProfiles.put(dsLineProfile.getName(), dsLineProfile);
					}
						
					dsLineProfile.setLineVisible("true".equalsIgnoreCase(attribute.getValue().trim()));
				}
				else if(attribute.getAttributename() != null && "linevisibleformula".equalsIgnoreCase(attribute.getAttributename().trim())
						&& attribute.getObjectname() != null) {
						
					DataServiceLineProfile dsLineProfile = (DataServiceLineProfile)lineProfiles.get(attribute.getObjectname());
					if(dsLineProfile == null) {
						dsLineProfile = new DataServiceLineProfileImpl(attribute.getObjectname());
						lineProfiles.put(dsLineProfile.getName(), dsLineProfile);
					}
					
					// Formula text and conditions come from separate attributes and may arrive in
					// either order, since both branches get or create the same formula object on
					// the profile. The formula text is lower-cased and trimmed.
					DataServiceFormula dsFormula = dsLineProfile.getLineVisibleFormula();
					if(dsFormula == null) {
						dsFormula = new DataServiceFormulaImpl();
						dsLineProfile.setLineVisibleFormula(dsFormula);
					}
					dsFormula.setFormula(attribute.getValue().toLowerCase().trim());						
				}
				else if(attribute.getAttributename() != null && "linevisiblecondition".equalsIgnoreCase(attribute.getAttributename().trim())
						&& attribute.getObjectname() != null) {

					DataServiceLineProfile dsLineProfile = (DataServiceLineProfile)lineProfiles.get(attribute.getObjectname());
					if(dsLineProfile == null) {
						dsLineProfile = new DataServiceLineProfileImpl(attribute.getObjectname());
						lineProfiles.put(dsLineProfile.getName(), dsLineProfile);
					}
					
					DataServiceFormula dsFormula = dsLineProfile.getLineVisibleFormula();
					if(dsFormula == null) {
						dsFormula = new DataServiceFormulaImpl();
						dsLineProfile.setLineVisibleFormula(dsFormula);
					}

					// The condition text is only trimmed, not lower-cased. A null result from
					// buildCondition drops the condition with an error log; a valid condition is
					// added under the name it reports.
					String conditionText = attribute.getValue().trim();  
					DataServiceCondition condition = buildCondition(conditionText);
					if(condition != null) {
						dsFormula.addCondition(condition.getName(), condition);
					} else {
						Logger.e(LOG_TAG, "wrong condition format for line profile " + dsLineProfile.getName() + ": " + conditionText);
					}					
				}
				else if(attribute.getAttributename() != null && "lineindentcount".equalsIgnoreCase(attribute.getAttributename().trim())
						&& attribute.getObjectname() != null) {
						
					DataServiceLineProfile dsLineProfile = (DataServiceLineProfile)lineProfiles.get(attribute.getObjectname());
					if(dsLineProfile == null) {
						dsLineProfile = new DataServiceLineProfileImpl(attribute.getObjectname());
						lineProfiles.put(dsLineProfile.getName(), dsLineProfile);
					}
					
					// A non-numeric value is logged and leaves the profile's previous indent count
					// in place; the two margin branches below follow the same rule.
					try {
						dsLineProfile.setLineIndentCount(Integer.parseInt(attribute.getValue().trim()));
					} catch(NumberFormatException e) {
						Logger.e(LOG_TAG, "error parsing config attribute LineIndentCount for line profile " + dsLineProfile.getName() + ": " + attribute.getValue(), e);
					}
				}
				else if(attribute.getAttributename() != null && "linemargintop".equalsIgnoreCase(attribute.getAttributename().trim())
						&& attribute.getObjectname() != null) {
						
					DataServiceLineProfile dsLineProfile = (DataServiceLineProfile)lineProfiles.get(attribute.getObjectname());
					if(dsLineProfile == null) {
						dsLineProfile = new DataServiceLineProfileImpl(attribute.getObjectname());
						lineProfiles.put(dsLineProfile.getName(), dsLineProfile);
					}
					
					try {
						dsLineProfile.setLineMarginTop(Integer.parseInt(attribute.getValue().trim()));
					} catch(NumberFormatException e) {
						Logger.e(LOG_TAG, "error parsing config attribute LineMarginTop for line profile " + dsLineProfile.getName() + ": " + attribute.getValue(), e);
					}
				}
				else if(attribute.getAttributename() != null && "linemarginbottom".equalsIgnoreCase(attribute.getAttributename().trim())
						&& attribute.getObjectname() != null) {
						
					DataServiceLineProfile dsLineProfile = (DataServiceLineProfile)lineProfiles.get(attribute.getObjectname());
					if(dsLineProfile == null) {
						dsLineProfile = new DataServiceLineProfileImpl(attribute.getObjectname());
						lineProfiles.put(dsLineProfile.getName(), dsLineProfile);
					}
					
					try {
						dsLineProfile.setLineMarginBottom(Integer.parseInt(attribute.getValue().trim()));
					} catch(NumberFormatException e) {
						Logger.e(LOG_TAG, "error parsing config attribute LineMarginBottom for line profile " + dsLineProfile.getName() + ": " + attribute.getValue(), e);
					}
				}				
				else if(attribute.getAttributename() != null && "lineishorizontalruler".equalsIgnoreCase(attribute.getAttributename().trim())
						&& attribute.getObjectname() != null) {
						
					DataServiceLineProfile dsLineProfile = (DataServiceLineProfile)lineProfiles.get(attribute.getObjectname());
					if(dsLineProfile == null) {
						dsLineProfile = new DataServiceLineProfileImpl(attribute.getObjectname());
						lineProfiles.put(dsLineProfile.getName(), dsLineProfile);
					}
						
					// Same true-only rule: only the text true in some case marks the line as a
					// horizontal ruler.
					dsLineProfile.setLineHorizontalRuler("true".equalsIgnoreCase(attribute.getValue().trim()));
				}
				
				else if(attribute.getAttributename() != null && "tabtooltip".equalsIgnoreCase(attribute.getAttributename().trim())
						&& attribute.getObjectname() != null) {
					
					if(attribute.getValue() != null) {
						// Keys are lower-cased and trimmed, so a tooltip sent for "Orders " is
						// found for a tab whose lower-cased trimmed label is "orders". A null
						// value stores nothing.
						tooltips.put(attribute.getObjectname().toLowerCase().trim(), attribute.getValue());
					}
				}
				
				else if(attribute.getAttributename() != null && attribute.getAttributename().toLowerCase().trim().startsWith("tabiconurl")
						&& attribute.getObjectname() != null) {
					
					if(attribute.getValue() != null) {
						Hashtable<String, String> iconSet2iconUrl = iconURLs.get(attribute.getObjectname().toLowerCase().trim());
						if(iconSet2iconUrl == null) {
							iconSet2iconUrl = new Hashtable<String, String>();
							iconURLs.put(attribute.getObjectname().toLowerCase().trim(), iconSet2iconUrl);
						}

						// The icon-set key is the rest of the trimmed attribute name after the
						// prefix, with its case kept: tabIconUrlLarge gives Large. The prefix test
						// ignores case but the cut uses the original text; the cut point is still
						// right because the prefix length is the same in any case.
						String iconSet = attribute.getAttributename().trim().substring("tabiconurl".length());
						iconSet2iconUrl.put(iconSet, attribute.getValue());
					}					
				}
				
				else if(attribute.getAttributename() != null && attribute.getAttributename().toLowerCase().trim().startsWith("tabmouseovericonurl")
						&& attribute.getObjectname() != null) {
					
					if(attribute.getValue() != null) {
						Hashtable<String, String> iconSet2iconUrl = moIconURLs.get(attribute.getObjectname().toLowerCase().trim());
						if(iconSet2iconUrl == null) {
							iconSet2iconUrl = new Hashtable<String, String>();
							moIconURLs.put(attribute.getObjectname().toLowerCase().trim(), iconSet2iconUrl);
						}

						// Same suffix rule as tab icons: tabMouseOverIconUrlLarge gives Large as
						// icon-set key in the mouse-over map.
						String iconSet = attribute.getAttributename().trim().substring("tabmouseovericonurl".length());
						iconSet2iconUrl.put(iconSet, attribute.getValue());
					}					
				}				
				
				// page attributes
				else if(attribute.getAttributename() != null && "loadfromcache".equalsIgnoreCase(attribute.getAttributename().trim())) {
					// Every page-attribute branch normalises the object name this way: a name
					// without ';' gets one appended, so "orders" and "orders;" share one entry
					// while "orders;42" is a separate entry. A null or empty object name drops the
					// attribute.
					String objectName = attribute.getObjectname();
					if(objectName != null && !"".equals(objectName)) {
						int seperatorIndex = objectName.indexOf(";");
						if(seperatorIndex == -1) {
							objectName += ";"; // ensure existence of separator "pagename;[pageid]"
						}
						DataServiceConfigPageAttributes pageAttribs = pageAttributes.get(objectName);
						if(pageAttribs == null) {
							pageAttribs = new DataServiceConfigPageAttributesImpl();
							pageAttributes.put(objectName, pageAttribs);
						}
						// loadfromcache is kept as lower-cased, trimmed text rather than converted
						// to a boolean.
						pageAttribs.setLoadFromCache(attribute.getValue().toLowerCase().trim());
					}
				}
				
				else if(attribute.getAttributename() != null && "closedatachangetitle".equalsIgnoreCase(attribute.getAttributename().trim())) {
					String objectName = attribute.getObjectname();
					if(objectName != null && !"".equals(objectName)) {
						int seperatorIndex = objectName.indexOf(";");
						if(seperatorIndex == -1) {
							objectName += ";"; // ensure existence of separator "pagename;[pageid]"
						}
						DataServiceConfigPageAttributes pageAttribs = pageAttributes.get(objectName);
						if(pageAttribs == null) {
							pageAttribs = new DataServiceConfigPageAttributesImpl();
							pageAttributes.put(objectName, pageAttribs);
						}
						pageAttribs.setCloseDataChangeTitle(attribute.getValue());
					}
				}
				
				else if(attribute.getAttributename() != null && "closedatachangetext".equalsIgnoreCase(attribute.getAttributename().trim())) {
					String objectName = attribute.getObjectname();
					if(objectName != null && !"".equals(objectName)) {
						int seperatorIndex = objectName.indexOf(";");
						if(seperatorIndex == -1) {
							objectName += ";"; // ensure existence of separator "pagename;[pageid]"
						}
						DataServiceConfigPageAttributes pageAttribs = pageAttributes.get(objectName);
						if(pageAttribs == null) {
							pageAttribs = new DataServiceConfigPageAttributesImpl();
							pageAttributes.put(objectName, pageAttribs);
						}
						pageAttribs.setCloseDataChangeText(attribute.getValue());
					}
				}

				else if(attribute.getAttributename() != null && "forcedisableallinputs".equalsIgnoreCase(attribute.getAttributename().trim())) {
					String objectName = attribute.getObjectname();
					if(objectName != null && !"".equals(objectName)) {
						int seperatorIndex = objectName.indexOf(";");
						if(seperatorIndex == -1) {
							objectName += ";"; // ensure existence of separator "pagename;[pageid]"
						}
						DataServiceConfigPageAttributes pageAttribs = pageAttributes.get(objectName);
						if(pageAttribs == null) {
							pageAttribs = new DataServiceConfigPageAttributesImpl();
							pageAttributes.put(objectName, pageAttribs);
						}
						// For the boolean page attributes only the text true, in any case, sets
						// the flag; any other value stores false.
						pageAttribs.setForceDisableAllInputs("true".equals(attribute.getValue().toLowerCase().trim())); 
					}
				}
				
				else if(attribute.getAttributename() != null && "allowuirefreshfrombackground".equalsIgnoreCase(attribute.getAttributename().trim())) {
					String objectName = attribute.getObjectname();
					if(objectName != null && !"".equals(objectName)) {
						int seperatorIndex = objectName.indexOf(";");
						if(seperatorIndex == -1) {
							objectName += ";"; // ensure existence of separator "pagename;[pageid]"
						}
						DataServiceConfigPageAttributes pageAttribs = pageAttributes.get(objectName);
						if(pageAttribs == null) {
							pageAttribs = new DataServiceConfigPageAttributesImpl();
							pageAttributes.put(objectName, pageAttribs);
						}
						pageAttribs.setAllowUIRefreshFromBackground("true".equals(attribute.getValue().toLowerCase().trim())); 
					}
				}
				
				else if(attribute.getAttributename() != null && "wizardmode".equalsIgnoreCase(attribute.getAttributename().trim())) {
					String objectName = attribute.getObjectname();
					if(objectName != null && !"".equals(objectName)) {
						int seperatorIndex = objectName.indexOf(";");
						if(seperatorIndex == -1) {
							objectName += ";"; // ensure existence of separator "pagename;[pageid]"
						}
						DataServiceConfigPageAttributes pageAttribs = pageAttributes.get(objectName);
						if(pageAttribs == null) {
							pageAttribs = new DataServiceConfigPageAttributesImpl();
							pageAttributes.put(objectName, pageAttribs);
						}
						pageAttribs.setWizardMode("true".equals(attribute.getValue().toLowerCase().trim())); 
					}
				}

				else if(attribute.getAttributename() != null && "loadnoncachedchildpages".equalsIgnoreCase(attribute.getAttributename().trim())) {
					String objectName = attribute.getObjectname();
					if(objectName != null && !"".equals(objectName)) {
						int seperatorIndex = objectName.indexOf(";");
						if(seperatorIndex == -1) {
							objectName += ";"; // ensure existence of separator "pagename;[pageid]"
						}
						DataServiceConfigPageAttributes pageAttribs = pageAttributes.get(objectName);
						if(pageAttribs == null) {
							pageAttribs = new DataServiceConfigPageAttributesImpl();
							pageAttributes.put(objectName, pageAttribs);
						}
						pageAttribs.setLoadNonCachedChildPages("true".equals(attribute.getValue().toLowerCase().trim())); 
					}
				}
				
				else if(attribute.getAttributename() != null && "ignoreinputvaluesforcaching".equalsIgnoreCase(attribute.getAttributename().trim())) {
					String objectName = attribute.getObjectname();
					if(objectName != null && !"".equals(objectName)) {
						int seperatorIndex = objectName.indexOf(";");
						if(seperatorIndex == -1) {
							objectName += ";"; // ensure existence of separator "pagename;[pageid]"
						}
						DataServiceConfigPageAttributes pageAttribs = pageAttributes.get(objectName);
						if(pageAttribs == null) {
							pageAttribs = new DataServiceConfigPageAttributesImpl();
							pageAttributes.put(objectName, pageAttribs);
						}
						pageAttribs.setIgnoreInputValuesForCaching("true".equals(attribute.getValue().toLowerCase().trim())); 
					}
				}
				
				// backend page reload
				else if(attribute.getAttributename() != null && "autoreloadpage".equalsIgnoreCase(attribute.getAttributename().trim())) {
					// autoreloadpage uses the object name unchanged, without the ';' normalisation
					// above, and only when the value is true; other values add nothing, so the
					// list holds only pages to reload.
					String objectName = attribute.getObjectname();
					if(objectName != null && !"".equals(objectName) 
					   && "true".equals(attribute.getValue().toLowerCase().trim())) {
						autoReloadPages.add(objectName);
					}
				}

				else if(attribute.getAttributename() != null && attribute.getAttributename().toLowerCase().trim().startsWith("imageurl")
						&& attribute.getObjectname() != null) {
					
					// Images use the same get-or-create by object name as line profiles. The text
					// after imageurl becomes the icon-set key for addURL, e.g. imageurlSmall gives
					// Small, and imagesize sets the size on the same image object.
					DataServiceImage dsImage = (DataServiceImage)imageData.get(attribute.getObjectname());
					
					if(dsImage == null) {
						dsImage = new DataServiceImageImpl();
						dsImage.setName(attribute.getObjectname());
						imageData.put(dsImage.getName(), dsImage);
					}

					String iconSet = attribute.getAttributename().trim().substring("imageurl".length());
					dsImage.addURL(iconSet, attribute.getValue());
				}
				
				else if(attribute.getAttributename() != null && "imagesize".equalsIgnoreCase(attribute.getAttributename().trim())
					   && attribute.getObjectname() != null) {
					
					DataServiceImage dsImage = (DataServiceImage)imageData.get(attribute.getObjectname());
					
					if(dsImage == null) {
						dsImage = new DataServiceImageImpl();
						dsImage.setName(attribute.getObjectname());
						imageData.put(dsImage.getName(), dsImage);
					}
					
					dsImage.setSize(attribute.getValue());
				}
								
				// backend releases
				else if(attribute.getObjectname() != null 
						&& "application".equalsIgnoreCase(attribute.getObjectname().trim())
						&& attribute.getAttributename() != null 
						&& "backendrelease".equalsIgnoreCase(attribute.getAttributename().trim())
						&& attribute.getValue() != null) {
					
					backendReleases.addElement(attribute.getValue());					
				}
			}
		}						
		
		// The tables are set on the config even when empty, so a response without attributes still
		// gives the config empty maps and an empty reload list.
		config.setPageAttributes(pageAttributes);
		config.setAutoReloadPages(autoReloadPages);
		config.setLineProfiles(lineProfiles);
		config.setImageData(imageData);
		
		// Release versions are written to the backend object passed in, whether or not the config
		// itself is stored below.
		dsBackend.setReleaseVersions(backendReleases);
		
		
		tabs = new Vector();

		// Tabs keep the order of the response list. A missing tab list leaves the vector empty,
		// which makes the config count as incomplete.
		if(response.getTabs() != null && response.getTabs().getItems() != null) {
			for(int j=0; j<response.getTabs().getItems().size(); j++) {
				__lmob__stTlTabs tab = (__lmob__stTlTabs)response.getTabs().getItems().elementAt(j);							
				DataServiceTab localTab = new DataServiceTabImpl();
				localTab.setLabel(tab.getLabel());
				localTab.setPageName(tab.getPagename());
				localTab.setTooltip((String)tooltips.get(tab.getLabel().toLowerCase().trim()));
				localTab.setIconURLs(iconURLs.get(tab.getPagename().toLowerCase().trim()));
				localTab.setMouseOverIconURLs(moIconURLs.get(tab.getLabel().toLowerCase().trim()));
				tabs.addElement(localTab);
			}								
		}		
		
		config.setTabs(tabs);
		

		// processConfigServiceResponse returns null when it catches an exception, so the null
		// check below turns both a missing box list and a failed conversion into an empty table.
		Hashtable<String, PersistableInputBox> boxConfigs = null;  
		if(response.getBox() != null && response.getBox().getItems() != null) {
			boxConfigs = processConfigServiceResponse(response);
		}

		if(boxConfigs == null) {
			boxConfigs = new Hashtable<String, PersistableInputBox>();
		}
		
		// The box table is set even when empty, and its size is one of the three completeness
		// conditions below.
		config.setBoxConfigs(boxConfigs);				

		// Konfiguration ist vollständig, wenn Tabs, Boxen und Benutzersprache gesetzt sind
		boolean hasCompleteContent = tabs.size() > 0 && boxConfigs.size() > 0 && userLanguage != null;

		// The new config is stored unless the version equals the stored one and content is
		// missing. Example: stored v5, response v5 without tabs: the old config is kept. Response
		// v5 with tabs, boxes and language: it replaces the old one. Response v6 without boxes: it
		// replaces the old one and a warning is logged. With no stored config the new one is
		// always stored.
		if(oldConfig != null && oldConfig.getConfigVersion() == config.getConfigVersion() && !hasCompleteContent) {
			Logger.i(LOG_TAG, "local config_service v" + oldConfig.getConfigVersion() + " for " + dsBackend.getDescription() + " is up to date");
			Logger.d(LOG_TAG, "internal service id #" + dsBackend.getInternalId());
		} else {
			// Stored under the backend id and the username of the credentials used for the
			// request. Only this path sets the auto-reload and reload-interval flags; keeping the
			// old config leaves them as they were.
			persistenceService.putDataServiceConfig(dsBackend.getInternalId(), auth.getCredentials().getUsername(), config);
			persistenceService.setDataServicesRefreshAutoReloadPagesNeeded(true);
			persistenceService.setDataServicesCheckReloadIntervalNeeded(true);
			Logger.i(LOG_TAG, "new config_service v" + config.getConfigVersion() + " received for " + dsBackend.getDescription());
			
			// An incomplete config is still stored when its version differs; the warning names
			// each missing part, e.g. "config_service v6 is incomplete <description>, no boxes in
			// config."
			if(!hasCompleteContent) {
				StringBuffer logEntry = new StringBuffer();
				logEntry.append("config_service v").append(config.getConfigVersion());
				logEntry.append(" is incomplete ").append(dsBackend.getDescription());
				if(tabs.size() == 0) {
					logEntry.append(", no tabs in config");
				}
				if(boxConfigs.size() == 0) {
					logEntry.append(", no boxes in config");
				}
				if(userLanguage == null) {
					logEntry.append(", no user language in config");
				}
				logEntry.append(".");
				Logger.w(LOG_TAG, logEntry.toString());
			}
			Logger.d(LOG_TAG, "internal service id #" + dsBackend.getInternalId());
		}
	}

	/**
	 * Builds the box table in two passes. First each box and its inputs are built from the box
	 * list, and every built input is indexed by name across all boxes. Then the attribute list is
	 * scanned again and each attribute whose object name matches a box, an input, or both is
	 * applied there. Building all boxes first lets copyinputfrom name a box anywhere in the list.
	 * Any exception not handled inside makes the whole method return null.
	 */
	private Hashtable<String, PersistableInputBox> processConfigServiceResponse(__lmob__configServiceResponse config) {
		try {
			Hashtable<String, PersistableInputBox> boxTable;
			if(config.getBox() != null && config.getBox().getItems() != null) {
				
				// One index over all boxes, so two inputs with the same name in different boxes
				// share one key; the later one wins and later attributes reach only that input.
				Hashtable<String, Input> inputTable = new Hashtable<String, Input>();
				
				boxTable = new Hashtable<String, PersistableInputBox>();
				
				for(int i = 0; i < config.getBox().getItems().size(); i++) {
					
					__lmob__stTlBox zBox = (__lmob__stTlBox)config.getBox().getItems().elementAt(i);	
					PersistableInputs inputs = new PersistableInputsImpl();
					
					if(zBox.getInputs() != null && zBox.getInputs().getItems() != null) {
						for(int j = 0; j < zBox.getInputs().getItems().size(); j++) {
							
							__lmob__stInputbase zInput = (__lmob__stInputbase)zBox.getInputs().getItems().elementAt(j);
							
							// buildInput is given the box name along with the raw input; a null
							// result leaves that input out of both the box and the index.
							Input resultInput = buildInput(zInput, zBox.getBoxname());
							if(resultInput != null) {
								inputs.addInput(resultInput);
								inputTable.put(resultInput.getName(), resultInput);
							}
						}
					}
						
					// A box is created even when it has no inputs; a later box with the same name
					// replaces an earlier one in the table.
					PersistableInputBox box = new PersistableInputBoxImpl();					
					box.setName(zBox.getBoxname());						
					box.setInputs(inputs);						
					boxTable.put(box.getName(), box);
				}
				
				if(config.getAttributes() != null && config.getAttributes().getItems() != null && config.getAttributes().getItems().size() > 0) {	
					for(int i = 0; i < config.getAttributes().getItems().size(); i++) {
						__lmob__stTlAttributes attribute = (__lmob__stTlAttributes)config.getAttributes().getItems().elementAt(i);					
						
						// The object name is checked against the box table and then, separately,
						// the input table, so a name used by a box and an input applies the
						// attribute to both.
						if(attribute.getObjectname() != null) {
							PersistableInputBox persistableBox = boxTable.get(attribute.getObjectname());
							if(persistableBox != null) {
								// Box attributes: texts are stored as given; booleans are true
								// only for the text true in any case, except visible, which is
								// true for anything but false; integers keep the old value when
								// parsing fails, with the error logged.
								if("lasthitslabel".equals(attribute.getAttributename().toLowerCase().trim())) {
									persistableBox.setLastHitsLabel(attribute.getValue());
								}
								else if("favoriteslabel".equals(attribute.getAttributename().toLowerCase().trim())) {
									persistableBox.setFavoritesLabel(attribute.getValue());
								}
								else if("style".equals(attribute.getAttributename().toLowerCase().trim())) {
									persistableBox.setStyle(attribute.getValue());
								}	
								else if("followlinkifonlyoneline".equals(attribute.getAttributename().toLowerCase().trim())) {
									try {
										persistableBox.setFollowLinkIfOnlyOneLine("true".equals(attribute.getValue().toLowerCase().trim()));
									} catch(Exception e) {
										Logger.e(LOG_TAG, "error reading followLinkIfOnlyOneLine", e);
									}
								}
								else if("startopen".equals(attribute.getAttributename().toLowerCase().trim())) {
									try {
										persistableBox.setStartOpen("true".equals(attribute.getValue().toLowerCase().trim()));
									} catch(Exception e) {
										Logger.e(LOG_TAG, "error reading startOpen", e);
									}
								}
								else if("setfocus".equals(attribute.getAttributename().toLowerCase().trim())) {
									try {
										persistableBox.setSetFocus("true".equals(attribute.getValue().toLowerCase().trim()));
									} catch(Exception e) {
										Logger.e(LOG_TAG, "error reading setFocus", e);
									}
								}
								else if("visible".equals(attribute.getAttributename().toLowerCase().trim())) {
									try {
										// Any value other than false, in any case, keeps the box
										// visible, so an empty value means visible.
										persistableBox.setVisible(!"false".equals(attribute.getValue().toLowerCase().trim()));
									} catch(Exception e) {
										Logger.e(LOG_TAG, "error reading visible", e);
									}
								}
								else if("linesperentry".equals(attribute.getAttributename().toLowerCase().trim())) {
									try {
										persistableBox.setLinesPerEntry(Integer.parseInt(attribute.getValue().trim()));
									} catch(Exception e) {
										Logger.e(LOG_TAG, "error reading linesPerEntry", e);
									}
								}
								else if("entriesperbox".equals(attribute.getAttributename().toLowerCase().trim())) {
									try {
										persistableBox.setEntriesPerBox(Integer.parseInt(attribute.getValue().trim()));
									} catch(Exception e) {
										Logger.e(LOG_TAG, "error reading entriesPerBox", e);
									}
								}
								else if("lasthitscount".equals(attribute.getAttributename().toLowerCase().trim())) {
									try {
										persistableBox.setLastHitsCount(Integer.parseInt(attribute.getValue().trim()));
									} catch(Exception e) {
										Logger.e(LOG_TAG, "error reading lastHitsCount", e);
									}
								}
								else if("lasthitslinecount".equals(attribute.getAttributename().toLowerCase().trim())) {
									try {
										persistableBox.setLastHitsLineCount(Integer.parseInt(attribute.getValue().trim()));
									} catch(Exception e) {
										Logger.e(LOG_TAG, "error reading lastHitsLineCount", e);
									}
								}
								else if("favoritescount".equals(attribute.getAttributename().toLowerCase().trim())) {
									try {
										persistableBox.setFavoritesCount(Integer.parseInt(attribute.getValue().trim()));
									} catch(Exception e) {
										Logger.e(LOG_TAG, "error reading favoritesCount", e);
									}
								}
								else if("entriesvisible".equals(attribute.getAttributename().toLowerCase().trim())) {
									try {
										persistableBox.setEntriesVisible(Integer.parseInt(attribute.getValue().trim()));
									} catch(Exception e) {
										Logger.e(LOG_TAG, "error reading entriesVisible", e);
									}
								}
								else if("countertext".equals(attribute.getAttributename().toLowerCase().trim())) {
									persistableBox.setCountertext(attribute.getValue());
								}
								else if("loadnoncachedchildpages".equals(attribute.getAttributename().toLowerCase().trim())) {
									try {
										persistableBox.setLoadNonCachedChildPages("true".equals(attribute.getValue().toLowerCase().trim()));
									} catch(Exception e) {
										Logger.e(LOG_TAG, "error reading loadNonCachedChildPages", e);
									}
								}
	 							else if("visibleformula".equals(attribute.getAttributename().toLowerCase().trim())) {
									try {
										// Formula and conditions for box visibility may arrive in
										// either order, since both branches get or create the same
										// formula on the box.
										DataServiceFormula dsFormula = persistableBox.getVisibleFormula();
										if(dsFormula == null) {
											dsFormula = new DataServiceFormulaImpl();
											persistableBox.setVisibleFormula(dsFormula);
										}
										dsFormula.setFormula(attribute.getValue().toLowerCase().trim());
									} catch(Exception e) {
										Logger.e(LOG_TAG, "error reading box visibleFormula", e);
									}
								}
	 							else if("visiblecondition".equals(attribute.getAttributename().toLowerCase().trim())) {
	 								
									DataServiceFormula dsFormula = persistableBox.getVisibleFormula();
									if(dsFormula == null) {
										dsFormula = new DataServiceFormulaImpl();
										persistableBox.setVisibleFormula(dsFormula);
									}
	 								
									String conditionText= attribute.getValue().trim();  												
									// Only trimmed, not lower-cased; an unparseable condition is
									// logged with the box name and dropped.
									DataServiceCondition condition = buildCondition(conditionText);
									
									if(condition != null) {
										dsFormula.addCondition(condition.getName(), condition);
									} else {
										Logger.e(LOG_TAG, "error reading box visibleCondition, wrong condition format for box " + persistableBox.getName() + ": " + conditionText);
									}														
								}
							}
														
							Input input = inputTable.get(attribute.getObjectname());
							if(input != null) {
								
								// The value has the form box:input. Example: "addr:country" on a
								// ChoiceInput looks up box addr, finds its first ChoiceInput named
								// country and replaces this input's choices with that input's
								// choices, in order. Without ':', or with an unknown box or input,
								// only the raw value is stored; a source without choices leaves
								// the current choices untouched.
								if("copyinputfrom".equals(attribute.getAttributename().toLowerCase().trim())) {
									if(input instanceof ChoiceInput) {
										String value = attribute.getValue().trim();
										((ChoiceInput) input).setCopyInputFrom(value);
										int separatorIndex = value.indexOf(":");
										if(separatorIndex != -1) {
											String boxName = value.substring(0, separatorIndex);
											PersistableInputBox pBox = boxTable.get(boxName);
											if(pBox != null) {
												PersistableInputs pInputs = pBox.getInputs();
												if(pInputs != null) {
													String inputName = value.substring(separatorIndex + 1);
													for(int j=0; j<pInputs.getInputSize(); j++) {
														Input pInput = pInputs.getInputAt(j);
														if(inputName.equals(pInput.getName()) && pInput instanceof ChoiceInput) {
															Object[] pChoices = ((ChoiceInput)pInput).getChoices();
															if(pChoices != null) {
																ChoiceInput cInput = (ChoiceInput)input;
																cInput.removeChoices();
																for(int k=0; k<pChoices.length; k++) {
																	ChoiceOption choiceOption = (ChoiceOption)pChoices[k]; 
																	cInput.addChoice(choiceOption);
																}
															}														
															break;
														}
													}
												}
											}
										}										
									}
								} else if("inputdisplay".equals(attribute.getAttributename().toLowerCase().trim())) {
									// General input settings form one else-if ladder; the typed
									// blocks after it run independently of its result, so each
									// attribute can still reach a setting specific to the input's
									// type.
									input.setInputDisplay(attribute.getValue());
								} else if("maxlength".equals(attribute.getAttributename().toLowerCase().trim())) {		
									try {
										// Integer settings are parsed from the trimmed value; a
										// parse failure is logged and the input keeps its previous
										// value.
										input.setMaxLength(Integer.parseInt(attribute.getValue().trim()));
									} catch(Exception e) {
										Logger.e(LOG_TAG, "error reading MaxLength", e);
									}							
								} else if("reloadonchange".equals(attribute.getAttributename().toLowerCase().trim())) {
									try {
										input.setReloadOnChange("true".equals(attribute.getValue().toLowerCase().trim()));
									} catch(Exception e) {
										Logger.e(LOG_TAG, "error reading ReloadOnChange", e);
									}
								} else if("visible".equals(attribute.getAttributename().toLowerCase())) {
									try {
										input.setVisible(!"false".equals(attribute.getValue().toLowerCase()));
									} catch(Exception e) {
										Logger.e(LOG_TAG, "error reading Visible", e);
									}				
								} else if("size".equals(attribute.getAttributename().toLowerCase().trim())) {
									try {
										input.setSize(Integer.parseInt(attribute.getValue().trim()));
									}
									catch(Exception e) {
										Logger.e(LOG_TAG, "error reading Size", e);
									}						
								} else if("newline".equals(attribute.getAttributename().toLowerCase().trim())) {
									try {
										input.setNewLine("true".equalsIgnoreCase(attribute.getValue().trim()));
									}
									catch(Exception e) {
										Logger.e(LOG_TAG, "error reading NewLine", e);
									}						
								} else if("mandatory".equals(attribute.getAttributename().toLowerCase().trim())) {
									try {
										// Booleans here are true only for the text true in any
										// case; any other value stores false.
										input.setMandatory("true".equals(attribute.getValue().toLowerCase().trim()));
									} catch(Exception e) {
										Logger.e(LOG_TAG, "error reading Mandatory", e);
									}
								} else if("passwordchar".equals(attribute.getAttributename().toLowerCase().trim())) {
									try {
										input.setPasswordChar("true".equals(attribute.getValue().toLowerCase().trim()));
									} catch(Exception e) {
										Logger.e(LOG_TAG, "error reading PasswordChar", e);
									}
								} else if("readonly".equals(attribute.getAttributename().toLowerCase().trim())) {
									try {
										input.setReadOnly("true".equals(attribute.getValue().toLowerCase().trim()));
									} catch(Exception e) {
										Logger.e(LOG_TAG, "error reading ReadOnly", e);
									}
								} else if("numericonly".equals(attribute.getAttributename().toLowerCase().trim())) {
									try {
										input.setNumericOnly("true".equals(attribute.getValue().toLowerCase().trim()));
									} catch(Exception e) {
										Logger.e(LOG_TAG, "error reading NumericOnly", e);
									}
								} else if("style".equals(attribute.getAttributename().toLowerCase().trim())) { 
									input.setStyle(attribute.getValue());
								} else if("assignedf4pagename".equals(attribute.getAttributename().toLowerCase().trim())) {
									input.setAssignedF4PageName(attribute.getValue());
								} else if("assignedf4pageid".equals(attribute.getAttributename().toLowerCase().trim())) {
									input.setAssignedF4PageId(attribute.getValue());
								} else if("assignedf4generatepageid".equals(attribute.getAttributename().toLowerCase().trim())) {
									try {
										// These two are true for any value other than false, so an
										// empty value turns them on.
										input.setAssignedF4GeneratePageId(!"false".equals(attribute.getValue().toLowerCase().trim()));
									} catch(Exception e) {
										Logger.e(LOG_TAG, "error reading AssignedF4GeneratePageId", e);
									}
								} else if("assignedf4sendinputs".equals(attribute.getAttributename().toLowerCase().trim())) {
									try {
										input.setAssignedF4SendInputs(!"false".equals(attribute.getValue().toLowerCase().trim()));
									} catch(Exception e) {
										Logger.e(LOG_TAG, "error reading AssignedF4SendInputs", e);
									}
								} else if("assignedf4iconurl".equals(attribute.getAttributename().toLowerCase().trim())) {
									input.setAssignedF4IconURL(attribute.getValue());
								} 
								else if("mandatoryformula".equals(attribute.getAttributename().toLowerCase().trim())) {
									// The mandatory, validation, read-only and visible formulas
									// each get or create their formula on the input, so formula
									// text and conditions may arrive in either order. Formula text
									// is lower-cased and trimmed; condition text is only trimmed
									// and parsed by buildCondition.
									DataServiceFormula dsFormula = input.getMandatoryFormula();
									if(dsFormula == null) {
										dsFormula = new DataServiceFormulaImpl();
										input.setMandatoryFormula(dsFormula);
									}
									dsFormula.setFormula(attribute.getValue().toLowerCase().trim());
								}
								else if("mandatorycondition".equals(attribute.getAttributename().toLowerCase().trim())) {
									DataServiceFormula dsFormula = input.getMandatoryFormula();
									if(dsFormula == null) {
										dsFormula = new DataServiceFormulaImpl();
										input.setMandatoryFormula(dsFormula);
									}
									
									String conditionText = attribute.getValue().trim();  	
									DataServiceCondition condition = buildCondition(conditionText);
									
									if(condition != null) {
										dsFormula.addCondition(condition.getName(), condition);
									} else {
										Logger.e(LOG_TAG, "wrong condition format for input " + input.getName() + ": " + conditionText);
									}			
								}
								else if("validationformula".equals(attribute.getAttributename().toLowerCase().trim())) {
									DataServiceFormula dsFormula = input.getValidationFormula();
									if(dsFormula == null) {
										dsFormula = new DataServiceFormulaImpl();
										input.setValidationFormula(dsFormula);
									}
									dsFormula.setFormula(attribute.getValue().toLowerCase().trim());
								}
								else if("validationcondition".equals(attribute.getAttributename().toLowerCase().trim())) {
									DataServiceFormula dsFormula = input.getValidationFormula();
									if(dsFormula == null) {
										dsFormula = new DataServiceFormulaImpl();
										input.setValidationFormula(dsFormula);
									}
									
									String conditionText = attribute.getValue().trim();  	
									DataServiceCondition condition = buildCondition(conditionText);
									
									if(condition != null) {
										dsFormula.addCondition(condition.getName(), condition);
									} else {
										Logger.e(LOG_TAG, "wrong condition format for input " + input.getName() + ": " + conditionText);
									}			
								}
								else if("validationerrortext".equals(attribute.getAttributename().toLowerCase().trim())) {
									input.setValidationErrorText(attribute.getValue().toLowerCase().trim());
								}
								else if("readonlyformula".equals(attribute.getAttributename().toLowerCase().trim())) {
									DataServiceFormula dsFormula = input.getReadOnlyFormula();
									if(dsFormula == null) {
										dsFormula = new DataServiceFormulaImpl();
										input.setReadOnlyFormula(dsFormula);
									}
									dsFormula.setFormula(attribute.getValue().toLowerCase().trim());
								}
								else if("readonlycondition".equals(attribute.getAttributename().toLowerCase().trim())) {
									DataServiceFormula dsFormula = input.getReadOnlyFormula();
									if(dsFormula == null) {
										dsFormula = new DataServiceFormulaImpl();
										input.setReadOnlyFormula(dsFormula);
									}
									
									String conditionText = attribute.getValue().trim();  	
									DataServiceCondition condition = buildCondition(conditionText);
									
									if(condition != null) {
										dsFormula.addCondition(condition.getName(), condition);
									} else {
										Logger.e(LOG_TAG, "wrong condition format for input " + input.getName() + ": " + conditionText);
									}			
								}
								else if("visibleformula".equals(attribute.getAttributename().toLowerCase().trim())) {
									DataServiceFormula dsFormula = input.getVisibleFormula();
									if(dsFormula == null) {
										dsFormula = new DataServiceFormulaImpl();
										input.setVisibleFormula(dsFormula);
									}
									dsFormula.setFormula(attribute.getValue().toLowerCase().trim());
								}
	 							else if("visiblecondition".equals(attribute.getAttributename().toLowerCase().trim())) {
									DataServiceFormula dsFormula = input.getVisibleFormula();
									if(dsFormula == null) {
										dsFormula = new DataServiceFormulaImpl();
										input.setVisibleFormula(dsFormula);
									}
									
									String conditionText = attribute.getValue().trim();  	
									DataServiceCondition condition = buildCondition(conditionText);
									
									if(condition != null) {
										dsFormula.addCondition(condition.getName(), condition);
									} else {
										Logger.e(LOG_TAG, "wrong condition format for input " + input.getName() + ": " + conditionText);
									}									
								}
							
								
								else if("margintop".equalsIgnoreCase(attribute.getAttributename().trim())) {
									try {
										// Margins are parsed as integers; a bad value is logged
										// and leaves the previous margin.
										input.setMarginTop(Integer.parseInt(attribute.getValue().trim()));
									} catch(Exception e) {
										Logger.e(LOG_TAG, "error reading MarginTop", e);
									}
								}
								else if("marginbottom".equalsIgnoreCase(attribute.getAttributename().trim())) {
									try {
										input.setMarginBottom(Integer.parseInt(attribute.getValue().trim()));
									} catch(Exception e) {
										Logger.e(LOG_TAG, "error reading MarginBottom", e);
									}
								}								
								
																
								// Typed settings are chosen with instanceof after the general
								// ladder, so a name the ladder does not know, such as setfocus or
								// type, is still applied to a text input here.
								if(input instanceof TextInput) {
									TextInput textInput = (TextInput)input;

									if("textfilterregex".equals(attribute.getAttributename().toLowerCase().trim())) {
										textInput.setTextFilterRegex(attribute.getValue().trim());
									} else if("textfilter".equals(attribute.getAttributename().toLowerCase().trim())) {
										textInput.setTextFilter(attribute.getValue().toLowerCase().trim());
									} else if("autocapitalization".equals(attribute.getAttributename().toLowerCase().trim())) {
										try {
											textInput.setAutoCapitaliztion("true".equals(attribute.getValue().toLowerCase().trim()));
										} catch(Exception e) {
											Logger.e(LOG_TAG, "error reading AutoCapitalization", e);
										}
									} else if("autocorrection".equals(attribute.getAttributename().toLowerCase().trim())) {
										try {
											textInput.setAutoCorrection("true".equals(attribute.getValue().toLowerCase().trim()));
										} catch(Exception e) {
											Logger.e(LOG_TAG, "error reading AutoCorrection", e);
										}
									} else if("multiline".equals(attribute.getAttributename().toLowerCase().trim())) {
										try {
											// multiline takes an integer rather than a boolean; a
											// non-numeric value is logged and ignored.
											textInput.setMultiline(Integer.parseInt(attribute.getValue().trim()));
										} catch(Exception e) {
											Logger.e(LOG_TAG, "error reading Multiline", e);
										}
									} else if("isbarcodefield".equals(attribute.getAttributename().toLowerCase().trim())) {
										try {
											textInput.setIsBarcodeField("true".equals(attribute.getValue().toLowerCase().trim()));
										} catch(Exception e) {
											Logger.e(LOG_TAG, "error reading isBarcodeField", e);
										}
									} else if("barcodeassumegs1".equals(attribute.getAttributename().toLowerCase().trim())) {
										try {
											textInput.setBarcodeAssumeGS1("true".equals(attribute.getValue().toLowerCase().trim()));
										} catch(Exception e) {
											Logger.e(LOG_TAG, "error reading BarcodeAssumeGS1", e);
										}
									} else if("setfocus".equals(attribute.getAttributename().toLowerCase().trim())) {
										try {
											textInput.setSetFocus("true".equals(attribute.getValue().toLowerCase().trim()));
										} catch(Exception e) {
											Logger.e(LOG_TAG, "error reading SetFocus", e);
										}
									} else if("alwaysshowlabel".equals(attribute.getAttributename().toLowerCase().trim())) {
										try {
											textInput.setAlwaysShowLabel("true".equals(attribute.getValue().toLowerCase().trim()));
										} catch(Exception e) {
											Logger.e(LOG_TAG, "error reading AlwaysShowLabel", e);
										}
									} else if("type".equals(attribute.getAttributename().toLowerCase().trim())) {
										textInput.setType(attribute.getValue());
									} else if("numberdecimalplaces".equals(attribute.getAttributename().toLowerCase().trim())) {
										try {
											textInput.setNumberDecimalPlaces(Integer.parseInt(attribute.getValue().trim()));
										} catch(Exception e) {
											Logger.e(LOG_TAG, "error reading NumberDecimalPlaces", e);
										}
									} else if("numbermaxplaces".equals(attribute.getAttributename().toLowerCase().trim())) {
										try {
											textInput.setNumberMaxPlaces(Integer.parseInt(attribute.getValue().trim()));
										} catch(Exception e) {
											Logger.e(LOG_TAG, "error reading NumberMaxPlaces", e);
										}
									} else if("numbersigned".equals(attribute.getAttributename().toLowerCase().trim())) {
										try {
											textInput.setNumberSigned("true".equals(attribute.getValue().toLowerCase().trim()));
										} catch(Exception e) {
											Logger.e(LOG_TAG, "error reading NumberSigned", e);
										}
									}
									
								}
								
								
								
								// Choice settings use separate ifs rather than else-if; since the
								// names all differ, at most one of them matches a given attribute.
								if(input instanceof ChoiceInput) {
									
									ChoiceInput choiceInput = (ChoiceInput)input;

									if("dependingon".equals(attribute.getAttributename().toLowerCase().trim())) {
										choiceInput.setDependingOn(attribute.getValue().trim());
									}
									// For choice inputs the type is stored trimmed, while the
									// text-input branch above stores the value as sent.
									if("type".equals(attribute.getAttributename().toLowerCase().trim())) {
										choiceInput.setType(attribute.getValue().trim());
									}
									if("showkeys".equals(attribute.getAttributename().toLowerCase().trim())) {
										try {
											choiceInput.setShowKeys("true".equals(attribute.getValue().toLowerCase().trim()));
										} catch(Exception e) {
											Logger.e(LOG_TAG, "error reading ShowKeys", e);
										}
									}
									if("showsearchbar".equals(attribute.getAttributename().toLowerCase().trim())) {
										try {
											choiceInput.setShowSearchBar("true".equals(attribute.getValue().toLowerCase().trim()));
										} catch(Exception e) {
											Logger.e(LOG_TAG, "error reading ShowSearchBar", e);
										}
									}
									if("showsearchbarwildcardformat".equals(attribute.getAttributename().toLowerCase().trim())) {
										choiceInput.setShowSearchBarWildcardFormat(attribute.getValue().trim());
									}
									if("showindex".equals(attribute.getAttributename().toLowerCase().trim())) {
										try {
											choiceInput.setShowIndex("true".equals(attribute.getValue().toLowerCase().trim()));
										} catch(Exception e) {
											Logger.e(LOG_TAG, "error reading ShowIndex", e);
										}
									}								
									if("startwithemptylist".equals(attribute.getAttributename().toLowerCase().trim())) {
										try {
											choiceInput.setStartWithEmptyList("true".equals(attribute.getValue().toLowerCase().trim()));
										} catch(Exception e) {
											Logger.e(LOG_TAG, "error reading StartWithEmptyList", e);
										}
									}
									if("valueconnectedto".equals(attribute.getAttributename().toLowerCase().trim())) {
										choiceInput.setValueConnectedTo(attribute.getValue().trim());
									}
								}
								
								
								
								
								
								if(input instanceof CheckboxInput) {
									CheckboxInput checkboxInput = (CheckboxInput)input;
									// The text after the prefix becomes the icon-set key with its
									// case kept, e.g. checkboxIconUrlLarge gives Large; the URL is
									// stored trimmed.
									if(attribute.getAttributename().toLowerCase().trim().startsWith("checkboxiconurl")) {
										String iconSet = attribute.getAttributename().trim().substring("checkboxiconurl".length()); 
										checkboxInput.addIconUrl(iconSet, attribute.getValue().trim());
									}
								}
								
								
								
								
								if(input instanceof DateInput) {
									
									DateInput dateInput = (DateInput)input;
									
									// The date format is stored as sent; minute increment is
									// parsed as an integer and show-day-of-week follows the
									// true-only rule.
									if("dateformat".equals(attribute.getAttributename().toLowerCase().trim())) {
										dateInput.setDateFormat(attribute.getValue());
									} else if("minuteincrement".equals(attribute.getAttributename().toLowerCase().trim())) {
										try {
											dateInput.setMinuteIncrement(Integer.parseInt(attribute.getValue().trim()));
										} catch(Exception e) {
											Logger.e(LOG_TAG, "error reading MinuteIncrement", e);
										}
									} else if("showdayofweek".equals(attribute.getAttributename().toLowerCase().trim())) {
										try {
											dateInput.setShowDayOfWeek("true".equals(attribute.getValue().toLowerCase().trim()));
										} catch(Exception e) {
											Logger.e(LOG_TAG, "error reading ShowDayOfWeek", e);
										}
									}
								}
								
								
								
								
								
								if(input instanceof PhotoInput) {
									
									PhotoInput photoInput = (PhotoInput)input;
									
									// Size and JPEG compression are parsed as integers with logged
									// failures; the camera and album switches follow the true-only
									// rule.
									if("photomaxsize".equals(attribute.getAttributename().toLowerCase().trim())) {
										try {
											photoInput.setPhotoMaxSize(Integer.parseInt(attribute.getValue().trim()));
										} catch(Exception e) {
											Logger.e(LOG_TAG, "error reading PhotoMaxSize", e);
										}
									} else if("photoenablecamera".equals(attribute.getAttributename().toLowerCase().trim())) {
										try {
											photoInput.setPhotoEnableCamera("true".equals(attribute.getValue().toLowerCase().trim()));
										} catch(Exception e) {
											Logger.e(LOG_TAG, "error reading PhotoEnableCamera", e);
										}
									} else if("photoenablealbum".equals(attribute.getAttributename().toLowerCase().trim())) {
										try {
											photoInput.setPhotoEnableAlbum("true".equals(attribute.getValue().toLowerCase().trim()));
										} catch(Exception e) {
											Logger.e(LOG_TAG, "error reading PhotoEnableAlbum", e);
										}
									} else if("photoformat".equals(attribute.getAttributename().toLowerCase().trim())) {
										photoInput.setPhotoFormat(attribute.getValue());
									} else if("photojpegcompression".equals(attribute.getAttributename().toLowerCase().trim())) {
										try {
											photoInput.setPhotoJpegCompression(Integer.parseInt(attribute.getValue().trim()));
										} catch(Exception e) {
											Logger.e(LOG_TAG, "error reading PhotoJpegCompression", e);
										}
									}
								}
								
								
								
								
								if(input instanceof SummaryInput) {
									
									SummaryInput summaryInput = (SummaryInput)input;
									
									// Summary names are compared with equalsIgnoreCase on the
									// trimmed name, which matches the lower-cased comparisons used
									// by the other blocks.
									if("summaryhtmlbodytemplate".equalsIgnoreCase(attribute.getAttributename().trim())) {
										summaryInput.setSummaryHTMLBodyTemplate(attribute.getValue());
									} else if("summaryhtmlstyle".equalsIgnoreCase(attribute.getAttributename().trim())) {
										summaryInput.setSummaryHTMLStyle(attribute.getValue());
									} else if("summaryformat".equalsIgnoreCase(attribute.getAttributename().trim())) {
										summaryInput.setSummaryFormat(attribute.getValue());
									} else if("summaryimageformat".equalsIgnoreCase(attribute.getAttributename().trim())) {
										summaryInput.setSummaryImageFormat(attribute.getValue());
									} else if("summaryimagemaxsize".equalsIgnoreCase(attribute.getAttributename().trim())) {
										try {
											summaryInput.setSummaryImageMaxSize(Integer.parseInt(attribute.getValue().trim()));
										} catch(Exception e) {
											Logger.e(LOG_TAG, "error reading SummaryImageMaxSize", e);
										}
									} else if("summaryimagejpegcompression".equalsIgnoreCase(attribute.getAttributename().trim())) {
										try {
											summaryInput.setSummaryImageJpegCompression(Integer.parseInt(attribute.getValue().trim()));
										} catch(Exception e) {
											Logger.e(LOG_TAG, "error reading SummaryImageJpegCompression", e);
										}
									} else if("summarysignatureformat".equalsIgnoreCase(attribute.getAttributename().trim())) {
										summaryInput.setSummarySignatureFormat(attribute.getValue());
									} else if("summarysignaturemaxsize".equalsIgnoreCase(attribute.getAttributename().trim())) {
										try {
											summaryInput.setSummarySignatureMaxSize(Integer.parseInt(attribute.getValue().trim()));
										} catch(Exception e) {
											Logger.e(LOG_TAG, "error reading SummarySignatureMaxSize", e);
										}
									} else if("summarysignaturejpegcompression".equalsIgnoreCase(attribute.getAttributename().trim())) {
										try {
											summaryInput.setSummarySignatureJpegCompression(Integer.parseInt(attribute.getValue().trim()));
										} catch(Exception e) {
											Logger.e(LOG_TAG, "error reading SummarySignatureJpegCompression", e);
										}
									}
								}
								
								
								
								
								
								if(input instanceof ButtonInput) {							
										
									ButtonInput buttonInput = (ButtonInput)input;
	
									// Button settings form one else-if ladder, so each attribute
									// sets at most one button property.
									if("linkurl".equals(attribute.getAttributename().toLowerCase().trim())) {
										buttonInput.setLinkUrl(attribute.getValue());
									} else if("inapplinkurl".equals(attribute.getAttributename().toLowerCase().trim())) {
										buttonInput.setInAppLinkUrl(attribute.getValue());
									} else if("inapplinkurluseauth".equals(attribute.getAttributename().toLowerCase().trim())) {
										buttonInput.setInAppLinkUrlUseAuth(attribute.getValue());
									} else if("inapplinkreloadonback".equals(attribute.getAttributename().toLowerCase().trim())) {
										// Boolean.valueOf on the trimmed value gives true for true
										// in any case and false for any other text, so these flags
										// do not need the try blocks used elsewhere.
										buttonInput.setInAppLinkReloadOnBack(Boolean.valueOf(attribute.getValue().trim()));
									} else if("inapplinksenddeviceid".equals(attribute.getAttributename().toLowerCase().trim())) {
										buttonInput.setInAppLinkSendDeviceId(Boolean.valueOf(attribute.getValue().trim()));
									} else if("inapplinksendinputvalues".equals(attribute.getAttributename().toLowerCase().trim())) {
										buttonInput.setInAppLinkSendInputValues(Boolean.valueOf(attribute.getValue().trim()));
									} else if("inapplinkopenfullscreen".equals(attribute.getAttributename().toLowerCase().trim())) {
										buttonInput.setInAppLinkOpenFullscreen(Boolean.valueOf(attribute.getValue().trim()));									
									} else if("buttonsendinputs".equals(attribute.getAttributename().toLowerCase().trim())) {
										buttonInput.setSendInputs(Boolean.valueOf(attribute.getValue().trim()));
									} else if("uploadbackground".equals(attribute.getAttributename().toLowerCase().trim())) {
										buttonInput.setUploadBackground(Boolean.valueOf(attribute.getValue().trim()));
									} else if("uploadbackgroundoriginpage".equals(attribute.getAttributename().toLowerCase().trim())) {
										buttonInput.setUploadBackgroundOriginPage(attribute.getValue().trim());
									} else if("uploadbackgroundreloadpage".equals(attribute.getAttributename().toLowerCase().trim())) {
										// Each attribute adds one page to the list the button
										// returns, so several uploadbackgroundreloadpage
										// attributes collect several pages in order.
										buttonInput.getUploadBackgroundReloadPages().add(attribute.getValue().trim());
									} else if("uploadbackgrounddescription".equals(attribute.getAttributename().toLowerCase().trim())) {
										buttonInput.setUploadBackgroundDescription(attribute.getValue().trim());
									} else if("uploadbackgroundsendmodemultiple".equals(attribute.getAttributename().toLowerCase().trim())) {
										buttonInput.setUploadBackgroundSendModeMultiple(Boolean.valueOf(attribute.getValue().trim()));
									} else if("loadnoncachedchildlink".equals(attribute.getAttributename().toLowerCase().trim())) {
										buttonInput.setLoadNonCachedChildLink(Boolean.valueOf(attribute.getValue().trim()));
									} else if("iconposition".equals(attribute.getAttributename().toLowerCase().trim())) {
										buttonInput.setIconPosition(attribute.getValue().trim());
									} else if("paddingvertical".equals(attribute.getAttributename().toLowerCase().trim())) {
										try {
											buttonInput.setPaddingVertical(Integer.parseInt(attribute.getValue().trim()));
										} catch(Exception e) {
											Logger.e(LOG_TAG, "error reading PaddingVertical", e);
										}
									} else if("linkurlgetparameter".equals(attribute.getAttributename().toLowerCase().trim())) {
										// The value has the form parameter;input. Example:
										// "mat;matnr" maps GET parameter mat to input matnr. The
										// split is at the first ';', so "a;b;c" maps a to "b;c".
										// The parameter map is created on first use; a null value
										// or one without ';' is logged and skipped.
										String valueText = null;
										int seperatorIndex = -1;
										if(attribute.getValue() != null) {
											valueText = attribute.getValue().trim();
											seperatorIndex = valueText.indexOf(";");	
										}
										
										if(seperatorIndex != -1) {
											Hashtable<String, String> parameters = buttonInput.getLinkUrlGETParameters();
											if(parameters == null) {
												parameters = new Hashtable<String, String>();
												buttonInput.setLinkUrlGETParameters(parameters);
											}
											String parameterName = valueText.substring(0, seperatorIndex);
											String inputName = valueText.substring(seperatorIndex + 1);																		
											parameters.put(parameterName, inputName);
										} else {
											Logger.e(LOG_TAG, "wrong link url GET parameter format for " + buttonInput.getName() + ": " + valueText);
										}										
									} else if("linkpagename".equals(attribute.getAttributename().toLowerCase().trim())) {
										buttonInput.setLinkPageName(attribute.getValue());
									} else if("linkpageid".equals(attribute.getAttributename().toLowerCase().trim())) {
										buttonInput.setLinkPageId(attribute.getValue());
									} else if("linkonlineonly".equals(attribute.getAttributename().toLowerCase().trim())) {
										try {
											buttonInput.setLinkOnlineOnly("true".equals(attribute.getValue().toLowerCase().trim()));
										} catch(Exception e) {
											Logger.e(LOG_TAG, "error reading linkOnlineOnly", e);
										}
									} else if("flushcacheofthispage".equals(attribute.getAttributename().toLowerCase().trim())) {
										try {
											buttonInput.setFlushCacheOfThisPage("true".equals(attribute.getValue().toLowerCase().trim()));
										} catch(Exception e) {
											Logger.e(LOG_TAG, "error reading flushcacheofthispage", e);
										}
									} else if("flushcacheofparentpage".equals(attribute.getAttributename().toLowerCase().trim())) {
										try {
											buttonInput.setFlushCacheOfParentPage("true".equals(attribute.getValue().toLowerCase().trim()));
										} catch(Exception e) {
											Logger.e(LOG_TAG, "error reading flushcacheofparentpage", e);
										}
									} else if("enabled".equals(attribute.getAttributename().toLowerCase().trim())) {
										try {
											buttonInput.setEnabled("true".equals(attribute.getValue().toLowerCase().trim()));
										} catch(Exception e) {
											Logger.e(LOG_TAG, "error reading enabled", e);
										}
									} else if("enabledonchangeddata".equals(attribute.getAttributename().toLowerCase().trim())) {
										try {
											buttonInput.setEnabendOnChangeData("true".equals(attribute.getValue().toLowerCase().trim()));
										} catch(Exception e) {
											Logger.e(LOG_TAG, "error reading enabledonchangeddata", e);
										}
									} else if("disableindemomode".equals(attribute.getAttributename().toLowerCase().trim())) {
										try {
											buttonInput.setDisableInDemoMode("true".equals(attribute.getValue().toLowerCase().trim()));
										} catch(Exception e) {
											Logger.e(LOG_TAG, "error reading enabledonchangeddata", e);
										}
									} else if("onenterbuttonclick".equals(attribute.getAttributename().toLowerCase().trim())) {
										try {
											buttonInput.setOnEnterButtonClick("true".equals(attribute.getValue().toLowerCase().trim()));
										} catch(Exception e) {
											Logger.e(LOG_TAG, "error reading onenterbuttonclick", e);
										}
									} else if("onbarcodescan".equals(attribute.getAttributename().toLowerCase().trim())) {
										try {
											buttonInput.setOnBarcodeScan("true".equals(attribute.getValue().toLowerCase().trim()));
										} catch(Exception e) {
											Logger.e(LOG_TAG, "error reading onbarcodescan", e);
										}
									} else if(attribute.getAttributename().toLowerCase().trim().startsWith("buttoniconurl")) {
										// Same suffix rule as other icon URLs: buttonIconUrlLarge
										// gives Large as the icon-set key, with a trimmed URL.
										String iconSet = attribute.getAttributename().trim().substring("buttoniconurl".length()); 
										buttonInput.addIconUrl(iconSet, attribute.getValue().trim());
									} else if("confirmationtext".equals(attribute.getAttributename().toLowerCase().trim())) {
										buttonInput.setConfirmationText(attribute.getValue());
									} else if("confirmationtitle".equals(attribute.getAttributename().toLowerCase().trim())) {
										buttonInput.setConfirmationTitle(attribute.getValue());
									} else if("enabledformula".equals(attribute.getAttributename().toLowerCase().trim())) {
										// Formula and conditions for the enabled state may arrive
										// in either order, since both branches get or create the
										// same formula on the button.
										DataServiceFormula dsFormula = buttonInput.getEnabledFormula();
										if(dsFormula == null) {
											dsFormula = new DataServiceFormulaImpl();
											buttonInput.setEnabledFormula(dsFormula);
										}
										dsFormula.setFormula(attribute.getValue().toLowerCase().trim());
									} else if("enabledcondition".equals(attribute.getAttributename().toLowerCase().trim())) {
										DataServiceFormula dsFormula = buttonInput.getEnabledFormula();
										if(dsFormula == null) {
											dsFormula = new DataServiceFormulaImpl();
											buttonInput.setEnabledFormula(dsFormula);
										}
										
										String conditionText = attribute.getValue().trim();  	
										DataServiceCondition condition = buildCondition(conditionText);
										
										if(condition != null) {
											dsFormula.addCondition(condition.getName(), condition);
										} else {
											Logger.e(LOG_TAG, "wrong condition format for input " + buttonInput.getName() + ": " + conditionText);
										}		
									}
								}
							}
						}
					}
				}
			} else {
				// Reached only when there is no box list; an empty table lets the caller treat the
				// response like one without boxes.
				boxTable = new Hashtable<String, PersistableInputBox>();
			}
			
			return boxTable;
			
			
		} catch(Exception e) {
			// Returning null instead of a partial table drops every box after any failure;
			// processConfig then uses an empty table, so the config counts as incomplete.
			Logger.e(LOG_TAG, "CommunicationController: error converting config service response", e);
			return null;
		}		
	}


	@Override
	public void setCanceled() {
	}
}
