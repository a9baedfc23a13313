/*
 * Reads a configuration XML document through SAX callbacks and brings the stored options up to
 * date with it, calling back to mark the store dirty and to report each value that differs from
 * what was stored. The parser calls startDocument, then startElement, characters and endElement
 * for each element, then endDocument. startDocument clears the per-parse state. startElement opens
 * buffers, reads attributes, creates objects and sets nesting flags. endElement uses the buffered
 * text to finish those objects, and writes many settings straight away. endDocument writes
 * translations, colors and themes, then uses the "...Set" flags to reset every setting whose
 * element was absent and saves the options.
 */
package com.dalverix.sap.shared.options.xmlhandler;

import com.dalverix.sap.shared.materials.MaintenanceWindow;
import com.dalverix.sap.shared.materials.MaterialFactory;
import com.dalverix.sap.shared.materials.SSOLoginConfiguration;
import com.dalverix.sap.shared.materials.dataservices.DataServiceBackend;
import com.dalverix.sap.shared.materials.erp.InventoryLocation;
import com.dalverix.sap.shared.materials.erp.SalesOrderFilter;
import com.dalverix.sap.shared.materials.mwa.MWAActionButton;
import com.dalverix.sap.shared.materials.mwa.MWACheckboxInput;
import com.dalverix.sap.shared.materials.mwa.MWAEmailFilter;
import com.dalverix.sap.shared.materials.mwa.MWANotification;
import com.dalverix.sap.shared.materials.mwa.MWANotificationType;
import com.dalverix.sap.shared.materials.mwa.MWAReloadPage;
import com.dalverix.sap.shared.materials.mwa.MWATextEditInput;
import com.dalverix.sap.shared.materials.mwa.MWAWebServiceURLBackend;
import com.dalverix.sap.shared.materials.mwa.MWAWorkflow;
import com.dalverix.sap.shared.materials.mwa.MWAWorkflowType;
import com.dalverix.sap.shared.materials.themes.SapColor;
import com.dalverix.sap.shared.materials.themes.SapStyle;
import com.dalverix.sap.shared.materials.themes.SapTheme;
import com.dalverix.sap.shared.options.Translation;
import com.dalverix.sap.shared.services.PersistenceService;
import com.dalverix.sap.shared.services.TranslationService;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Handles the XML elements defined in the configuration XML ({@link #startElement(String, String, String, Attributes)} and
 *  {@link #endElement(String, String, String)}) and sets the corresponding values in the options presistence.
 *
 */
public class XMLConfigHandler extends DefaultHandler
{

	/**
	 * Marks that parsing is inside the inventory location list; the "code" and "descriptor" end
	 * handlers use it to decide which list gets a new entry.
	 */
	private boolean			location				= false;
	/**
	 * Marks that parsing is inside the sales order filter list; for "code" and "descriptor" it is
	 * checked before the location flag, so it wins if both are set.
	 */
	private boolean			filter					= false;
	/**
	 * True between the start and end of the data service config element, so a "description"
	 * element there is read as a backend description and not as a workflow or notification
	 * description.
	 */
	private boolean			dataserviceconfig		= false;
	/**
	 * startDocument resets it to true, a workflow element whose disableDataServiceIntegration
	 * attribute is "true" clears it, and endDocument writes it to the store.
	 */
	private boolean			dataServiceWorkflowIntegration;
	/**
	 * Raw, trimmed text of the time-to-live and cache child elements. An empty string means the
	 * element was absent, which the configValues end handler checks before parsing.
	 */
	private String			defTTL					= null;
	private String			defTTLmin				= null;
	private String			maxTIC					= null;
	/**
	 * Per-backend URLs; they are filled by the dataUrl and configUrl elements and cleared to ""
	 * after each backend element ends.
	 */
	private String			configUrl				= null;
	private String			dataUrl					= null;
	
	/**
	 * Each "...Set" flag records whether its element was seen in this document. startDocument
	 * clears them, and endDocument resets every setting whose flag is still false to a default.
	 */
	private boolean			workflowInfoSet			= false;
	private boolean			notificationInfoSet		= false;
	private boolean			pushNotificationSet		= false;
	private boolean			pushPortSet				= false;
	private boolean			workflowLineDelimiterSet= false;
	private boolean			sapErpCustomerERPAddressBasicDataByNameAndAddressURLSet = false;
	private boolean			sapErpInventoryByLocationAndMaterialURLSet = false;
	private boolean			sapErpCustomerERPByIDURLSet = false;
	private boolean			sapErpMaterialSimpleByIDAndDescriptionURLSet = false;
	private boolean			sapErpTradeReceivablesPayablesAccountERPSplitItemGroupByCustomerIDURLSet = false;
	private boolean			sapErpOutboundDeliverySimpleByCustomerURLSet = false;
	private boolean			sapErpOutboundDeliveryByIDURLSet = false;
	private boolean			sapErpSalesOrderERPBasicDataByElementsURLSet = false;
	private boolean			sapErpSalesOrderByIDURLSet = false;
	private boolean			accountsVisibilitySet = false;
	private boolean			inventoryVisibilitySet = false;
	private boolean			workflowVisibilitySet = false;
	private boolean			opportunitiesVisibilitySet = false;
	private boolean			leadsVisibilitySet = false;
	private boolean			dataServicesVisibilitySet = false;
	private boolean			demohintsDemoWorkflowsSet = false;
	private boolean			webserviceBackendUrlFromXMLSet = false;
	private boolean			webserviceBackendAuthTypeSet = false;
	
	/**
	 * Same role as the flags above, for the general configuration settings; endDocument only
	 * resets a setting if its flag is false and the stored value differs from the default.
	 */
	private boolean			autoReloadPageIntervalSet = false;
	private boolean			fileDownloadMaxResponseSizeSet = false;
	private boolean			clientConfigurationAllowedSet = false;
	private boolean			webserviceRetryIntervalSet = false;
	private boolean			defaultToolTipDelaySet = false;
	private boolean			defaultNavigationModeSet = false;
	private boolean			workflowInboxRefreshIntervalMinutesSet = false;
	private boolean			defaultShowSplashScreenSet = false;
	private boolean			defaultSavePWAllowedSet = false;
	private boolean			maintenanceWindowsSet = false;
	private boolean			configValuesSet = false;
	private boolean			backendsSet = false;
	private boolean			ssoConfigSet = false;
	
	/**
	 * True only while the inbox integration element is open; it gates the "Type", "defaultSubject"
	 * and "defaultSender" end handlers so those names mean nothing elsewhere.
	 */
	private boolean			blackBerryInboxIntegration;
	/**
	 * Starts as "all" in startDocument; endDocument turns the approvals-in-inbox default off only
	 * when this is exactly "none".
	 */
	private String			bbIntegrationType;
	private String			bbIntegrationDefaultSubject;
	private String			bbIntegrationDefaultSender;
	
	/**
	 * Values for the maintenance window being read; they are set to "" at each window start and
	 * combined into one window object when it ends.
	 */
	private String			from;
	private String			to;
	private String			infoText;
	/**
	 * Both are overwritten only by non-empty element text, and startDocument does not clear them,
	 * so they keep any value set earlier by this handler instance.
	 */
	private String			maintenanceInformationText;
	private String 			alternateAppTitleText;
	
	/**
	 * Text of the version element, null until one is read; endDocument compares it with the stored
	 * version hash to decide whether to skip the rest of the update.
	 */
	private String			configVersion;
	private String			customerId;
	
	// maintenance windows
	private boolean						maintenWindows;
	/**
	 * Collects the windows of one maintenanceWindows element; it is stored as a whole when that
	 * element ends.
	 */
	private Vector						maintenanceWindows = null;
	
	// license information
	private boolean						license;
	
	// workflow parameters
	private MWAWorkflow					workflow;
	/**
	 * Workflow type under construction between its start and end tags; the description, admin
	 * address, input, button, filter and separator handlers write into it.
	 */
	private MWAWorkflowType				workflowType;
	
	/**
	 * Nesting flags for theme parsing: "Themes" needs themeConfig, "Theme" needs themes, and "S"
	 * needs theme. The style child tags need themestyle.
	 */
	private boolean						themeConfig;
	private boolean						themes;
	private boolean						theme;
	private boolean						themestyle;
	
	/**
	 * Set while the demohints element is open, so that "senddemoworkflow" is only accepted inside
	 * it.
	 */
	private boolean						demohints;
	
	/**
	 * firstThemeName takes the name of the first named theme this handler sees; endDocument uses
	 * it as the default theme when colors are forced and no defaultTheme attribute was given.
	 */
	private String						defaultThemeName;
	private String						firstThemeName;
	
	// notifications
	private boolean						notifications;
	/**
	 * While the notifications flag is set, "description" and "eMailFilter" go to the current
	 * notification type instead of the current workflow type.
	 */
	private MWANotification				notification;
	private MWANotificationType			notificationType;
	
	// reload pages of notifications
	private Hashtable					reloadPages;
	
	// translations
	private Translation					translation;
	
	/**
	 * Read from the forceColors attribute of "Themes"; anything other than "true" gives false.
	 * endDocument compares it with the stored flag.
	 */
	private boolean						forceColor;
	
	/**
	 * Each of these lists is created when its container element starts. Entries are appended as
	 * child elements end, and the whole list is stored when the container ends.
	 */
	private Vector						inventoryLocations;
	private Vector						salesOrderFilters;
	private Vector						backends;
	/**
	 * Attributes of the backend being read; each backend start sets them to "username", "" and
	 * "always" before reading the attributes.
	 */
	private String						backendAuthType;
	private String						backendDescription;
	private String						backendDemoUsername;
	private String						backendForAddressbookIntegration;
	private String						backendVisibility;
	/**
	 * Set from the showUrlInOptions attribute of dataUrl and configUrl, and cleared after each
	 * backend.
	 */
	private boolean						showDataUrlInOptions;
	private boolean						showConfigUrlInOptions;
	private String						backendSSOSystem;
	
	// address book integration parameters
	private String						accountPageName;
	/**
	 * Page and control names for address book integration. They are only written to the store when
	 * the backends element ends and the named backend is found.
	 */
	private String						contactPageName;
	private String						employeePageName;
	private String						searchPageName;
	private String						searchInputName;
	private String						searchButtonName;
	
	// SSO Login Parameters
	private boolean						ssoSystem;
	/**
	 * ssoConfig gates the "ssoSystem" start. ssoSystem decides whether a "name" element names an
	 * SSO system or a backend.
	 */
	private boolean						ssoConfig;
	/**
	 * Values for the SSO system being read; each ssoSystem start resets them. The user agent
	 * starts as null and the credential type as "username".
	 */
	private Vector						ssoSystems;
	private String						ssoSystemName;
	private String						ssoLoginUrl;
	private String						ssoTokenStorage;
	private String						ssoCredentialsStorage;
	private String						ssoPostParamUser;
	private String						ssoPostParamPassword;
	private Hashtable					ssoAdditionalPostParams;
	private String						ssoCookieName;
	private String						ssoUserAgent;
	private String						ssoCredentialType;
	
	/**
	 * Text buffer for the current known element. It is created at each known start tag and set to
	 * null at each known end tag. So an element whose end handler reads it must not contain known
	 * child elements: the child replaces it and then clears it.
	 */
	private StringBuffer				sb;
	
	// temp variables for data services configuration
	private String						backendName;
	
	// general config parameters
	private boolean generalConfig;
	
	// color general settings
	private boolean						colorSettings;
	/**
	 * Parsed colors keyed by their lowercased name; a later color with the same name replaces the
	 * earlier one.
	 */
	private Hashtable					colors;
	/**
	 * Reset to 0 at each Theme start and raised by one per style, so styles keep their document
	 * order; the first gets 0, the second 1.
	 */
	private int							sortOrder;

	// theme general settings
	private SapTheme					sapTheme;
	/**
	 * Parsed themes keyed by name; recreated by startDocument and again by each "Themes" start.
	 */
	private Hashtable					sapThemes;
	
	// temp variables for theme style parameters
	private String						styleBackgroundColor;
	private String						styleTextColor;
	private String						styleBackgroundColorGradient;
	private String						styleFontStyle;
	private String						styleFocusColor;
	private Integer						styleBorderWidth;
	private String						styleBorderColor;
	private String						styleLabelTextColor;
	private SapStyle					sapStyle;
	
	// temp variables for color general settings
	private String						colorName;
	/**
	 * Parts of the color being read; a "CS" start resets them to null, null and 0.
	 */
	private String						colorDescription;
	private int							colorValue;
	
	// factories
	private MaterialFactory materialFactory;	
	
	/**
	 * Receives log messages, dirty marks, change notices and the customer id.
	 */
	private XMLConfigHandlerCallback				callback;
	private PersistenceService				persistenceService;
	private TranslationService						translationService;
	/**
	 * Translations of this document keyed by their name attribute; endDocument compares them with
	 * the stored ones.
	 */
	private Hashtable								newTranslations;
	/**
	 * Attributes of the last known start tag, keyed by local name; if two attributes share a local
	 * name the later one wins. Like the buffer, a nested known element replaces it and then clears
	 * it.
	 */
	private Hashtable								attributesMap;
	/**
	 * Passed in by the caller and kept; endDocument only reads it in a block with no statements.
	 */
	private boolean									configReset;
	/**
	 * Names of the elements this handler handles. startElement ignores any other name, and
	 * endElement only clears the buffer for these names.
	 */
	private Vector usedTags;
	
	/**
	 * Stores the collaborators and builds the list of element names; a new element must be added
	 * to that list to get a text buffer and attribute map.
	 */
	public XMLConfigHandler(XMLConfigHandlerCallback callback, MaterialFactory materialFactory, PersistenceService persistenceService, TranslationService translationService, boolean configReset)
	{
		super();
		this.callback = callback;
		this.materialFactory = materialFactory;
		this.persistenceService = persistenceService;
		this.translationService = translationService;
		this.configReset = configReset;
		// Vector.contains does a linear search by equals, so the duplicate
		// backendForAddressbookIntegration entry changes nothing.
		usedTags = new Vector();
		usedTags.addElement("workflow");
		usedTags.addElement("WebServiceURLBackend");
		usedTags.addElement("workflowType");
		usedTags.addElement("description");
		usedTags.addElement("eMailAdressOfAdmin");
		usedTags.addElement("textEdit");
		usedTags.addElement("checkbox");
		usedTags.addElement("button");
		usedTags.addElement("translation");
		usedTags.addElement("language");	
		usedTags.addElement("eMailFilter");
		usedTags.addElement("dataSeparatorBegin");
		usedTags.addElement("dataSeparatorDivider");
		usedTags.addElement("dataSeparatorEnd");
		usedTags.addElement("workflowLineDelimiter");
		usedTags.addElement("BlackBerryInboxIntegration");
		usedTags.addElement("Type");
		usedTags.addElement("defaultSubject");
		usedTags.addElement("defaultSender");
		
		usedTags.addElement("notifications");
		usedTags.addElement("pushNotification");
		usedTags.addElement("notification");
		usedTags.addElement("reloadPages");
		usedTags.addElement("reloadPage");
		
		usedTags.addElement("SapErpConfig");
		usedTags.addElement("accounts");				
		usedTags.addElement("workflows");				
		usedTags.addElement("inventory");
		usedTags.addElement("opportunities");				
		usedTags.addElement("leads");
		usedTags.addElement("dataservices");
		usedTags.addElement("WebserviceBackend");
		usedTags.addElement("SapErpCustomerErpAddressBasicDataByNameAndAddressURL");
		usedTags.addElement("SapErpInventoryByLocationAndMaterialURL");
		usedTags.addElement("SapErpCustomerErpByIdURL");
		usedTags.addElement("SapErpMaterialSimpleByIDAndDescriptionURL");
		usedTags.addElement("SapErpTradeReceivablesPayablesAccountErpSplitItemGroupByCustomerIdURL");
		usedTags.addElement("SapErpOutboundDeliverySimpleByCustomerURL");
		usedTags.addElement("SapErpOutboundDeliveryByIdURL");
		usedTags.addElement("SapErpSalesOrderERPBasicDataByElementsURL");
		usedTags.addElement("SapErpSalesOrderByIdURL");
		usedTags.addElement("SapErpLocations");
		usedTags.addElement("location");
		usedTags.addElement("code");
		usedTags.addElement("descriptor");
		usedTags.addElement("SapSalesOrderFilters");
		usedTags.addElement("filter");
		usedTags.addElement("SapMaxDaysForSalesOrder");
		usedTags.addElement("dataServiceConfig");
		usedTags.addElement("configValues");
		usedTags.addElement("defaultTimeToLive");
		usedTags.addElement("defaultTimeToLiveInMinutes");
		usedTags.addElement("maximumTimeInCache");
		usedTags.addElement("backends");				
		usedTags.addElement("backend");
		usedTags.addElement("name");
		usedTags.addElement("demoUsername");
		usedTags.addElement("dataUrl");
		usedTags.addElement("configUrl");
		usedTags.addElement("backendForAddressbookIntegration");
		usedTags.addElement("BackendName");
		usedTags.addElement("accountPageName");
		usedTags.addElement("contactPageName");
		usedTags.addElement("employeePageName");
		usedTags.addElement("searchPageName");
		usedTags.addElement("searchInputName");
		usedTags.addElement("searchButtonName");
		usedTags.addElement("backendForAddressbookIntegration");
		usedTags.addElement("ssoConfig");
		usedTags.addElement("ssoSystem");
		usedTags.addElement("loginUrl");
		usedTags.addElement("tokenStorage");
		usedTags.addElement("credentialsStorage");
		usedTags.addElement("postParameterUser");
		usedTags.addElement("postParameterPassword");
		usedTags.addElement("postParameter");
		usedTags.addElement("cookieName");
		usedTags.addElement("userAgent");
		usedTags.addElement("credentialType");
		usedTags.addElement("generalConfig");
		usedTags.addElement("AutoReloadPageIntervalMinutes");
		usedTags.addElement("fileDownloadMaxResponseSize");
		usedTags.addElement("ClientConfigurationAllowed");
		usedTags.addElement("webserviceRetryInterval");
		usedTags.addElement("defaultShowSplashScreen");
		usedTags.addElement("defaultSavePWAllowed");
		usedTags.addElement("defaultToolTipDelay");
		usedTags.addElement("defaultNavigationMode");
		usedTags.addElement("WorkflowInboxRefreshIntervalMinutes");
		usedTags.addElement("maintenanceMode");
		usedTags.addElement("maintenanceWindows");				
		usedTags.addElement("maintenanceWindow");
		usedTags.addElement("from");
		usedTags.addElement("to");
		usedTags.addElement("Infotext");
		usedTags.addElement("version");
		
		usedTags.addElement("AlternateAppTitle");
		
		usedTags.addElement("demohints");
		usedTags.addElement("senddemoworkflow");
		usedTags.addElement("license");
		usedTags.addElement("CustomerID");
		usedTags.addElement("ThemeConfig");
		usedTags.addElement("ColorSettings");
		usedTags.addElement("CS");
		usedTags.addElement("CN");
		usedTags.addElement("CD");
		usedTags.addElement("CV");
		usedTags.addElement("Themes");
		usedTags.addElement("Theme");
		
		usedTags.addElement("S");
		usedTags.addElement("BC");
		usedTags.addElement("TC");
		usedTags.addElement("BCG");
		usedTags.addElement("FS");
		usedTags.addElement("FC");
		usedTags.addElement("BW");
		usedTags.addElement("BOC");
		usedTags.addElement("LTC");
		
	}
	
	/**
	 * resets the parse state before a new document is read
	 */
	public void startDocument()
	{
		// Runs once per document before any element, so parse state from an earlier document does
		// not leak into the "...Set" checks. Fields not reset here, such as the license and
		// nesting flags, keep their previous values.
		try
		{
			callback.logInfo("new XML configuration found. starting parsing");
			location = false;
			filter = false;
			// Integration stays enabled unless a workflow element disables it.
			dataServiceWorkflowIntegration = true;
			bbIntegrationType = "all";
			bbIntegrationDefaultSubject = null;
			bbIntegrationDefaultSender = null;
			workflowInfoSet = false;
			notificationInfoSet = false;
			pushNotificationSet = false;
			pushPortSet = false;
			workflowLineDelimiterSet = false;
			accountsVisibilitySet = false;
			inventoryVisibilitySet = false;
			workflowVisibilitySet = false;
			opportunitiesVisibilitySet = false;
			leadsVisibilitySet = false;
			dataServicesVisibilitySet = false;
			demohintsDemoWorkflowsSet = false;
			webserviceBackendUrlFromXMLSet = false;
			webserviceBackendAuthTypeSet = false;
			sapErpCustomerERPAddressBasicDataByNameAndAddressURLSet = false;
			sapErpInventoryByLocationAndMaterialURLSet = false;
			sapErpCustomerERPByIDURLSet = false;
			sapErpMaterialSimpleByIDAndDescriptionURLSet = false;
			sapErpTradeReceivablesPayablesAccountERPSplitItemGroupByCustomerIDURLSet = false;
			sapErpOutboundDeliverySimpleByCustomerURLSet = false;
			sapErpOutboundDeliveryByIDURLSet = false;
			sapErpSalesOrderERPBasicDataByElementsURLSet = false;
			sapErpSalesOrderByIDURLSet = false;
			maintenanceWindowsSet = false;
			configValuesSet = false;
			backendsSet = false;
			ssoConfigSet = false;
			// Empty strings instead of null, because the configValues and backend handlers test
			// for "" to mean "not given".
			defTTL = "";
			defTTLmin = "";
			maxTIC = "";
			backendName = "";
			backendDescription = "";
			backendDemoUsername = "";
			dataUrl = "";
			configUrl = "";
			showDataUrlInOptions = false;
			showConfigUrlInOptions = false;
			// A fresh table, so only translations from this document take part in endDocument's
			// comparison.
			newTranslations = new Hashtable();
			autoReloadPageIntervalSet = false;
			fileDownloadMaxResponseSizeSet = false;
			clientConfigurationAllowedSet = false;
			webserviceRetryIntervalSet = false;
			defaultShowSplashScreenSet = false;
			defaultSavePWAllowedSet = false;
			defaultToolTipDelaySet = false;
			defaultNavigationModeSet = false;
			workflowInboxRefreshIntervalMinutesSet = false;
			forceColor = false;
			// Fresh tables, so removed colors and themes show up as differences in endDocument.
			colors = new Hashtable();
			sapThemes = new Hashtable();
			customerId = "";
			// With no version element, configVersion stays null and endDocument never takes its
			// early return.
			configVersion = null;
		}
		catch (RuntimeException e)
		{
			// The exception is logged and rethrown so the parser stops; the same pattern closes
			// every callback.
			callback.logError("Exception in startDocument", e);
			throw e;
		}
	}
	
	/**
	 * processes elements
	 */
	public void startElement(String uri, String name, String qName, Attributes atts)
	{
		try
		{
			// Elements not in the known list get no buffer, no attribute map and no handling here.
			if (usedTags.contains(name)) {
			
				// A new buffer for every known element, so characters collects only text that
				// follows this start tag.
				sb = new StringBuffer();
				
				// Copies the attributes because the SAX Attributes object is only valid during
				// this call, and several end handlers read them later.
				attributesMap = new Hashtable();
				int i;
				for (i = 0; i < atts.getLength(); i++) {
					attributesMap.put( atts.getLocalName(i), atts.getValue(i) );
				}
				
				if ("workflow".equals(name)) {
					
					// When a license element has been seen, no workflow object is created. The
					// matching end handler is skipped under the same flag.
					if (!license) {
					
						workflow = materialFactory.createMWAWorkflowInstance();
						for (i = 0; i < atts.getLength(); i++)
						{
							String localName = atts.getLocalName(i);
							if ("disableDataServiceIntegration".equals(localName))
							{
								// Only the exact value "true" disables integration; "false",
								// "TRUE" or any other value enables it.
								dataServiceWorkflowIntegration = !"true".equals(atts.getValue(i)); 
							}
						}
					}
				
				} else if ("workflowType".equals(name)) {
					
					// A new workflow type per element; the end tag adds it to the current
					// workflow.
					workflowType = materialFactory.createMWAWorkflowTypeInstance();
					for (i = 0; i < atts.getLength(); i++)
					{
						String localName = atts.getLocalName(i);
						if ("name".equals(localName))
						{
							workflowType.setWorkflowTypeName(atts.getValue(i));
						}
						else if ("useBackendSystem".equals(localName))
						{
							workflowType.setUseBackendId(atts.getValue(i));
						}
						else if ("useEmail".equals(localName))
						{
							workflowType.setUseEmail("true".equals(atts.getValue(i)));
						}
						else if ("importance".equals(localName))
						{
							String importance = atts.getValue(i);
							// Maps importance words to levels: "important" 2, "normal" 1, "none"
							// 0. Any other value leaves the level unchanged.
							if ("important".equals(importance))
								workflowType.setImportance(2);
							else if ("normal".equals(importance))
								workflowType.setImportance(1);
							else if ("none".equals(importance))
								workflowType.setImportance(0);
						}
					}
					
				} else if ("BlackBerryInboxIntegration".equals(name)) {
				
					blackBerryInboxIntegration = true;
				
				} else if ("notifications".equals(name)) {
				
					// Creates the notification container whose types are collected until the
					// notifications end tag stores it.
					notifications = true;
					notification = materialFactory.createMWANotificationInstance();
				
				} else if ("pushNotification".equals(name)) {
				
					boolean newValue;
					Integer newPort;
					for (i = 0; i < atts.getLength(); i++)
					{
						String localName = atts.getLocalName(i);
						if ("enabled".equals(localName))
						{
							// The store is written and a change reported only when the value
							// differs. The "...Set" flag is raised either way so endDocument does
							// not reset it.
							newValue = "true".equals(atts.getValue(i));
							if (persistenceService.isUsePushNotifications() != newValue)
							{
								callback.setDirty();
								persistenceService.setUsePushNotifications(newValue);
								callback.configChanged();
								callback.logDebug("data services push notification activation changed to " + newValue);
							}
							pushNotificationSet = true;
						}
						else if ("port".equals(localName))
						{
							// 6145 is the fallback for an unparsable port. port=" 8080 " becomes
							// 8080 after trim, and port="abc" logs an error and uses 6145.
							// endDocument compares against the same 6145 when the attribute is
							// absent.
							newPort = new Integer(6145);
							String data;
							int port = -1;
							try
							{
								data = atts.getValue(i).trim();
								port = Integer.parseInt(data);
								newPort = new Integer(port);
							}
							catch (NumberFormatException e)
							{
								callback.logError("error parsing push port", e);
							}
							// Compared as an int against the stored port; an equal value leaves
							// the store untouched.
							if (persistenceService.getDataServicePushPort() != newPort.intValue())
							{
								callback.setDirty();
								persistenceService.setDataServicePushPort(newPort);
								callback.configChanged();
								callback.logDebug("data services push port changed");
							}
							pushPortSet = true;
						}
					}
					
				} else if ("notification".equals(name)) {
				
					// Same importance mapping as for workflow types; the notification end tag adds
					// this type to the current notification.
					notificationType = materialFactory.createMWANotificationTypeInstance();
					for (i = 0; i < atts.getLength(); i++)
					{
						String localName = atts.getLocalName(i);
						if ("importance".equals(localName))
						{
							String importance = atts.getValue(i);
							if ("important".equals(importance))
								notificationType.setImportance(2);
							else if ("normal".equals(importance))
								notificationType.setImportance(1);
							else if ("none".equals(importance))
								notificationType.setImportance(0);
						}
					}
					
				} else if ("reloadPages".equals(name)) {
				
					// A fresh table per reloadPages element; reloadPage entries go into it and the
					// end tag hands it to the current notification type.
					reloadPages = new Hashtable();
				
				} else if ("reloadPage".equals(name)) {
				
					// Missing attributes default to "". For example, two reloadPage elements with
					// Backendname="A" leave one list of two pages under key "A". This needs an
					// enclosing reloadPages element, which creates the table.
					String backendName = "";
					String pageName = "";
					String pageId = "";
					for (i = 0; i < atts.getLength(); i++)
					{
						String localName = atts.getLocalName(i);
						if ("Backendname".equals(localName))
						{
							backendName = atts.getValue(i);
						}
						else if ("PageName".equals(localName))
						{
							pageName = atts.getValue(i);
						}
						else if ("PageID".equals(localName))
						{
							pageId = atts.getValue(i);
						}
					}
					MWAReloadPage newPage = this.materialFactory.createMWAReloadPageInstance();
					newPage.setPageName(pageName);
					newPage.setPageId(pageId);
					Vector reloadPageList = (Vector) reloadPages.get(backendName);
					if (reloadPageList == null)
					{
						reloadPageList = new Vector();
					}
					reloadPageList.addElement(newPage);
					// Putting the list back is needed the first time a backend name is seen,
					// because the new list is not in the table yet.
					reloadPages.put(backendName, reloadPageList);
				
				} else if ("translation".equals(name)) {
				
					// The translation is filled by language children and stored under its name
					// when the end tag is reached.
					translation = this.materialFactory.createTranslation();
					for (i = 0; i < atts.getLength(); i++)
					{
						String localName = atts.getLocalName(i);
						if ("name".equals(localName))
						{
							translation.setName(atts.getValue(i));
						}
					}
				
				} else if ("accounts".equals(name)) {
					// Only the first attribute is examined. With no attributes SAX returns null
					// for index 0, the "visible" test fails, and nothing is written. The value is
					// always written when present, but a change is only reported if it differs
					// from the stored one.
					String localName = atts.getLocalName(0);
					if ("visible".equals(localName)) {
						boolean persistedAccountsVisibility = persistenceService.isAccountsVisible();
						boolean accountsVisibility = "true".equals(atts.getValue(0));
						callback.setDirty();
						persistenceService.setAccountsVisible(accountsVisibility);
						if (persistedAccountsVisibility != accountsVisibility) {
							callback.configChanged();
							callback.logDebug("accounts visibility changed");
						}
						callback.logDebug("parsed accounts visibility status: " + accountsVisibility);
						accountsVisibilitySet = true;
					}
				
				} else if ("workflows".equals(name)) {
					// Same single-attribute pattern as the accounts element, for workflow
					// visibility.
					String localName = atts.getLocalName(0);
					if ("visible".equals(localName)) {
						boolean persistedWorkflowVisibility = persistenceService.isWorkflowsVisible();
						boolean workflowVisibility = "true".equals(atts.getValue(0));
						callback.setDirty();
						persistenceService.setWorkflowsVisible(workflowVisibility);
						if (persistedWorkflowVisibility != workflowVisibility) {
							callback.configChanged();
							callback.logDebug("workflow visibility changed");
						}
						callback.logDebug("parsed workflow visibility status: " + workflowVisibility);
						workflowVisibilitySet = true;
					}
					
				} else if ("inventory".equals(name) && !license) {
					
					String localName = atts.getLocalName(0);
					if ("visible".equals(localName))
					{
					    boolean persistedInventoryVisibility = persistenceService.isInventoryVisible();
						boolean inventoryVisibility = "true".equals(atts.getValue(0));
						callback.setDirty();
						persistenceService.setInventoryVisible(inventoryVisibility);
						if (persistedInventoryVisibility != inventoryVisibility) {
							callback.configChanged();
							callback.logDebug("inventory visibility changed");
						}
						callback.logDebug("parsed inventory visibility status: " + inventoryVisibility);
						inventoryVisibilitySet = true;
					}
				
				} else if ("opportunities".equals(name)) {
					// Same single-attribute pattern, for opportunities visibility.
					String localName = atts.getLocalName(0);
					if ("visible".equals(localName)) {
						boolean persistedOpportunitiesVisibility = persistenceService.isOpportunitiesVisible();
						boolean opportunitiesVisibility = "true".equals(atts.getValue(0));
						callback.setDirty();
						persistenceService.setOpportunitiesVisible(opportunitiesVisibility);
						if (persistedOpportunitiesVisibility != opportunitiesVisibility) {
							callback.configChanged();
							callback.logDebug("opportunities visibility changed");
						}
						callback.logDebug("parsed opportunities visibility status: " + opportunitiesVisibility);
						opportunitiesVisibilitySet = true;
					}
					
				} else if ("leads".equals(name)) {
					// Same single-attribute pattern, for leads visibility.
					String localName = atts.getLocalName(0);
					if ("visible".equals(localName)) {
						boolean persistedLeadsVisibility = persistenceService.isLeadsVisible();
						boolean leadsVisibility = "true".equals(atts.getValue(0));
						callback.setDirty();
						persistenceService.setLeadsVisible(leadsVisibility);
						if (persistedLeadsVisibility != leadsVisibility) {
							callback.configChanged();
							callback.logDebug("leads visibility changed");
						}
						callback.logDebug("parsed leads visibility status: " + leadsVisibility);
						leadsVisibilitySet = true;
					}
					
				} else if ("dataservices".equals(name)) {
					// Same single-attribute pattern, for data services visibility.
					String localName = atts.getLocalName(0);
					if ("visible".equals(localName)) {
						boolean persistedDataServicesVisibility = persistenceService.isDataServicesVisible();						
						boolean dataServicesVisibility = "true".equals(atts.getValue(0));
						callback.setDirty();
						persistenceService.setDataServicesVisible(dataServicesVisibility);
						if (persistedDataServicesVisibility != dataServicesVisibility) {
							callback.configChanged();
							callback.logDebug("data services visibility changed");
						}
						callback.logDebug("parsed data services visibility status: " + dataServicesVisibility);
						dataServicesVisibilitySet = true;
					}

				} else {
			
					/////////////////////////////////////////
					// tags for inventory locations
					/////////////////////////////////////////
					
					if ("SapErpLocations".equals(name))
					{
						// A new list per container; the code and descriptor end handlers add
						// entries until the container ends.
						inventoryLocations = new Vector();
						location = true;
					} else if ("SapSalesOrderFilters".equals(name)) {
					
						salesOrderFilters = new Vector();
						filter = true;
					
					} else if ("dataServiceConfig".equals(name)) {
					
						// Switches the "description" handling to backend descriptions until the
						// container ends.
						dataserviceconfig = true;
					
					} else if ("backends".equals(name)) {
					
						// The backend end handler only adds entries while this list exists, so
						// backend elements outside a backends element are dropped.
						backends = new Vector();
					
					} else if ("backend".equals(name)) {
					
						// Defaults for each backend that the attributes may override: username
						// authentication, no SSO system, always visible.
						backendAuthType = "username";
						backendSSOSystem = "";
						backendVisibility = "always";
						for (i = 0; i < atts.getLength(); i++)
						{
							String localName = atts.getLocalName(i);
							if ("authType".equals(localName))
							{
								backendAuthType = atts.getValue(i);
							}
							else if ("ssoSystem".equals(localName))
							{
								backendSSOSystem = atts.getValue(i);
							}
							else if ("visibility".equals(localName))
							{
								backendVisibility = atts.getValue(i);
							}
						}
					
					} else if ("ssoConfig".equals(name)) {
					
						ssoConfig = true;
						// A new list, so each ssoConfig element replaces the systems gathered
						// before it.
						ssoSystems = new Vector();
						
					} else if ("ssoSystem".equals(name) && ssoConfig) {
					
						// Accepted only inside ssoConfig. Setting the flag makes later "name"
						// elements name this SSO system until its end tag.
						ssoSystem = true;
						ssoSystemName = "";
						ssoLoginUrl = "";
						ssoTokenStorage = "";
						ssoCredentialsStorage = "";
						ssoPostParamUser = "";
						ssoPostParamPassword = "";
						ssoAdditionalPostParams = new Hashtable();
						ssoCookieName = "";
						ssoUserAgent = null;
						ssoCredentialType = "username";
					
					///////////////////////////////////////
					// tag for license information
					///////////////////////////////////////
					} else if ("license".equals(name)) {
					
						// Set when a license element appears and never cleared by the shown code;
						// it suppresses workflow parsing and the inventory visibility element.
						license = true;
					
					///////////////////////////////////////
					// tags for general configuration
					///////////////////////////////////////
					} else if ("generalConfig".equals(name)) {
					
						// Gates all general configuration children; cleared again when
						// generalConfig ends.
						generalConfig = true;
					
					} else if ("maintenanceWindows".equals(name) && generalConfig) {
				
						// maintenWindows must be true for "maintenanceWindow", "from", "to" and
						// "Infotext" to be accepted.
						maintenanceWindows = new Vector();
						maintenWindows = true;
					
					} else if ("maintenanceWindow".equals(name) && generalConfig && maintenWindows) {
					
						// Cleared per window, so a window without a "to" element gets "" and not
						// the previous window's value.
						from = "";
						to = "";
						infoText = "";
					
					///////////////////////////////////////
					// tag for demo hints
					///////////////////////////////////////
					} else if ("demohints".equals(name)) {
					
						demohints = true;
						
					} else if ("ThemeConfig".equals(name)) {
					
						themeConfig = true;
						
					} else if ("ColorSettings".equals(name)) {
					
						colorSettings = true;
					
					} else if ("CS".equals(name)) {
					
						// Resets the color parts so a color without CN, CD or CV gets null, null
						// or 0 rather than the previous color's values.
						colorName = null;
						colorDescription = null;
						colorValue = 0;
						
					} else if ("Themes".equals(name) && themeConfig) {
					
						themes = true;
						// Replaces the theme table, so themes from an earlier Themes element in
						// the same document are dropped.
						sapThemes = new Hashtable();
						for (i = 0; i < atts.getLength(); i++)
						{
							String localName = atts.getLocalName(i);
							if ("forceColors".equals(localName))
							{
								forceColor = "true".equals(atts.getValue(i));
								callback.logDebug("parsed force colors status");
							}
							else if ("defaultTheme".equals(localName))
							{
								// The default theme name is trimmed; endDocument falls back to the
								// first theme only when this is null or empty and colors are
								// forced.
								defaultThemeName = atts.getValue(i).trim();
								callback.logDebug("parsed default theme name");
							}
						}
						
					} else if ("Theme".equals(name) && themes) {
					
						theme = true;
						// Style order restarts for every theme.
						sortOrder = 0;
						
						sapTheme = materialFactory.createSapTheme();
						
						for (i = 0; i < atts.getLength(); i++)
						{
							String localName = atts.getLocalName(i);
							if ("name".equals(localName))
							{
								sapTheme.setName(atts.getValue(i).trim());
								// Only the first named theme seen by this handler sets
								// firstThemeName; later themes leave it alone.
								if (firstThemeName == null)
								{
									firstThemeName = atts.getValue(i).trim();
								}
							}
							else if ("description".equals(localName))
							{
								sapTheme.setDescription(atts.getValue(i));
							}
							else if ("splashScreenCustomerLogo".equals(localName))
							{
								sapTheme.setSplashScreenLogoURL(atts.getValue(i));
								callback.logDebug("parsed splash screen customer logo url");
							}
							else if ("backgroundCustomerLogo".equals(localName))
							{
								sapTheme.setBackgroundLogoURL(atts.getValue(i));
								callback.logDebug("parsed background customer logo url");
							}
							else if ("smartphoneBackgroundCustomerLogo".equals(localName))
							{
								sapTheme.setSmartphoneBackgroundLogoURL(atts.getValue(i));
								callback.logDebug("parsed smartphone background customer logo url");
							}
							else if ("tabletBackgroundCustomerLogo".equals(localName))
							{
								sapTheme.setTabletBackgroundLogoURL(atts.getValue(i));
								callback.logDebug("parsed tablet background customer logo url");
							}
							else if ("transparency".equals(localName))
							{
								try
								{
									// A non-numeric transparency is logged and the theme keeps
									// whatever transparency the factory gave it.
									int transparency = Integer.parseInt(atts.getValue(i).trim());
									sapTheme.setTransparency(transparency);
									callback.logDebug("parsed global transparency value");
								}
								catch (NumberFormatException e)
								{
									callback.logError("error parsing global transparency value", e);
								}
							}
							else if ("IconSet".equals(localName))
							{
								sapTheme.setIconSet(atts.getValue(i));
							}
							else if ("AndroidTheme".equals(localName)) {
								sapTheme.setAndroidTheme(atts.getValue(i));
							}
						}
						// Every theme from XML gets level 2, and its styles get theme level 2
						// below.
						sapTheme.setLevel(2);
						
					} else if ("S".equals(name) && theme) {
					
						themestyle = true;
						
						sapStyle = materialFactory.createSapStyle();
						
						for (i = 0; i < atts.getLength(); i++)
						{
							String localName = atts.getLocalName(i);
							if ("name".equals(localName))
							{
								// Style names are lowercased and trimmed. The style end handler
								// compares "titlebar" and "boxtitlebar" case-insensitively, and
								// styles without a name are not added.
								sapStyle.setName(atts.getValue(i).toLowerCase().trim());
							}
							else if ("description".equals(localName))
							{
								sapStyle.setDescription(atts.getValue(i));
							}
						}
						sapStyle.setThemeLevel(2);
						// The sort order is read before it is raised. The first style of a theme
						// gets 0 and the second 1.
						sapStyle.setSortOrder(sortOrder);
						sortOrder++;

						// Clears the per-style values so children missing from this style do not
						// inherit the previous style's colors.
						styleBackgroundColor = null;
						styleTextColor = null;	
						styleBackgroundColorGradient = null;
						styleFontStyle = null;
						styleFocusColor = null;	
						styleBorderWidth = null;
						styleBorderColor = null;
						styleLabelTextColor = null;
						
					} 
				}
			}
		}
		catch (RuntimeException e)
		{
			callback.logError("Exception in startElement: " + name, e);
			throw e;
		}
	}	
	
	/**
	 * collects the character data of the current element
	 */
	public void characters(char[] ch, int start, int length)
	{
		// SAX may split one text node into several calls, so the chunks are appended. Text outside
		// a known element, or after a known child has closed, is dropped because the buffer is
		// null.
		if (sb != null)
		{
			sb.append(ch, start, length);
		}
	}
	
	/**
	 * parses the collected character data of an element and writes it to the persistence
	 */
	public void endElement(String uri, String name, String qName)
	{
		try
		{
			// One else-if chain selects the end handler by element name. CustomerID and the buffer
			// cleanup run in separate checks after it.
			if ("workflow".equals(name)) {
				
				if (!license) {
					
					// Logs the count and each type's description before storing; workflow is
					// assumed non-null here because the license flag is clear.
					callback.logInfo("parsed " + workflow.getWorkflowTypeCount() + " workflows");
					MWAWorkflowType wftype;
					for (int i=0; i<workflow.getWorkflowTypeCount(); i++) {
						wftype = workflow.getWorkflowTypeAt(i);
						callback.logDebug("workflow " + (i+1) + ": " + wftype.getDescription());
					}
					MWAWorkflow persistedWorkflow = persistenceService.getWorkflow();
					// A change is reported when the new workflow is not equal to the stored one,
					// but the workflow is written either way.
					if ((workflow == null && persistedWorkflow != null) || (workflow != null && !workflow.equals(persistedWorkflow)))
					{
						callback.configChanged();
						callback.logDebug("workflow data changed");
					}
					callback.setDirty();
					persistenceService.setWorkflow(workflow);
					workflowInfoSet = true;
				}
			} else if ("BlackBerryInboxIntegration".equals(name)) {
			
				// Closing the inbox integration element stops its child names from being handled.
				blackBerryInboxIntegration = false;
				
			} else if ("Type".equals(name) && blackBerryInboxIntegration) {
			
				// Taken as raw text, not trimmed; endDocument only tests it against "none".
				bbIntegrationType = sb.toString();
				callback.logDebug("parsed bb inbox integration type");
				
			} else if ("defaultSubject".equals(name) && blackBerryInboxIntegration) {
			
				// An empty subject becomes null, which endDocument stores as "no default".
				bbIntegrationDefaultSubject = sb.toString();
				if ("".equals(bbIntegrationDefaultSubject))
				{
					bbIntegrationDefaultSubject = null;
				}
				callback.logDebug("parsed bb inbox integration default subject");
				
			} else if ("defaultSender".equals(name) && blackBerryInboxIntegration) {
			
				bbIntegrationDefaultSender = sb.toString();
				if ("".equals(bbIntegrationDefaultSender))
				{
					bbIntegrationDefaultSender = null;
				}
				callback.logDebug("parsed bb inbox integration default sender");
				
			} else if ("notifications".equals(name)) {
			
				// Clearing the flag makes later description and eMailFilter elements go back to
				// workflow types.
				notifications = false;
				callback.logInfo("parsed " + notification.getNotificationTypeCount() + " workflow notifications");
				MWANotificationType ntype;
				for (int i=0; i<notification.getNotificationTypeCount(); i++) {
					ntype = notification.getNotificationTypeAt(i);
					callback.logDebug("workflow notification " + (i+1) + ": " + ntype.getDescription());
				}
				MWANotification persistedNotification = persistenceService.getNotification();
				// Same compare-then-always-write pattern as for workflows.
				if ((notification == null && persistedNotification != null) || (notification != null && !notification.equals(persistedNotification)))
				{
					callback.configChanged();
					callback.logDebug("workflow notification data changed");
				}
				callback.setDirty();
				persistenceService.setNotification(notification);
				notificationInfoSet = true;
				
			} else if ("workflowType".equals(name)) {

				// Adds the finished type to the workflow and drops the reference; child elements
				// after this point have no type to write into.
				workflow.addWorkflowType(workflowType);
				workflowType = null;
			
			} else if ("notification".equals(name)) {

				notification.addNotificationType(notificationType);
				notificationType = null;
					
			} else if ("WebServiceURLBackend".equals(name)) {
			
				// All properties come from attributes and the element text is the URL; the
				// attribute map is still this element's because it has no known children.
				MWAWebServiceURLBackend url = materialFactory.createMWAWebServiceURLBackendInstannce();
				Enumeration keysEnum = attributesMap.keys();
				while (keysEnum.hasMoreElements()) {
					String localName = (String) keysEnum.nextElement();
					if ("BackendId".equals(localName))
					{
						url.setId((String) attributesMap.get(localName));
					}
					else if ("description".equals(localName))
					{
						url.setDescription((String) attributesMap.get(localName));
					}
					else if ("authType".equals(localName))
					{
						url.setAuthType((String) attributesMap.get(localName));
					}
					else if ("demo".equals(localName))
					{
						url.setDemo("true".equals((String) attributesMap.get(localName)));
					}
				}
				url.setUrl(sb.toString());
				workflow.addWebServiceURLBackend(url);
				
			} else if ("description".equals(name) && !dataserviceconfig) {
				
				if (notifications == true) {
				
					notificationType.setDescription(sb.toString());
					
				} else {
					
					workflowType.setDescription(sb.toString());
					
				}
				
			} else if ("eMailAdressOfAdmin".equals(name)) {
				
				workflowType.setEMailAddressOfAdmin(sb.toString());
				
			} else if ("textEdit".equals(name)) {

				// Builds an input from attributes. An unparsable size or maxLength becomes 20, so
				// size="wide" gives 20, while an absent attribute leaves the factory default.
				MWATextEditInput input = materialFactory.createMWATextEditInputInstance();
				Enumeration keysEnum = attributesMap.keys();
				while (keysEnum.hasMoreElements()) {
					String localName = (String) keysEnum.nextElement();
					if ("name".equals(localName))
					{
						input.setName((String) attributesMap.get(localName));
					}
					else if ("label".equals(localName))
					{
						input.setLabel((String) attributesMap.get(localName));
					}
					else if ("size".equals(localName))
					{
						try
						{
							input.setSize(Integer.parseInt(((String) attributesMap.get(localName)).trim()));
						}
						catch (NumberFormatException e)
						{
							input.setSize(20);
						}
					}
					else if ("maxLength".equals(localName))
					{
						try
						{
							input.setMaxLength(Integer.parseInt(((String) attributesMap.get(localName)).trim()));
						}
						catch (NumberFormatException e)
						{
							input.setMaxLength(20);
						}
					}
					else if ("type".equals(localName))
					{
						input.setType((String) attributesMap.get(localName));
					}
					else if ("mandatory".equals(localName))
					{
						input.setMandatory("true".equals((String) attributesMap.get(localName)));
					}
				}
				workflowType.addInput(input);
				
			} else if ("checkbox".equals(name)) {
				
				// Only the exact "true" makes the checkbox checked.
				MWACheckboxInput input = materialFactory.createMWACheckboxInputInstance();
				Enumeration keysEnum = attributesMap.keys();
				while (keysEnum.hasMoreElements()) {
					String localName = (String) keysEnum.nextElement();
					if ("name".equals(localName))
					{
						input.setName((String) attributesMap.get(localName));
					}
					else if ("label".equals(localName))
					{
						input.setLabel((String) attributesMap.get(localName));
					}
					else if ("checked".equals(localName))
					{
						input.setChecked("true".equals((String) attributesMap.get(localName)));
					}
				}
				workflowType.addInput(input);
			
			} else if ("button".equals(name)) {

				// Action buttons are added to the current workflow type in document order.
				MWAActionButton button = materialFactory.createMWAActionButtonInstance();
				Enumeration keysEnum = attributesMap.keys();
				while (keysEnum.hasMoreElements()) {
					String localName = (String) keysEnum.nextElement();
					if ("name".equals(localName))
					{
						button.setName((String) attributesMap.get(localName));
					}
					else if ("description".equals(localName))
					{
						button.setDescription((String) attributesMap.get(localName));
					}
					else if ("descriptionInHistory".equals(localName))
					{
						button.setDescriptionInHistory((String) attributesMap.get(localName));
					}
				}
				workflowType.addAction(button);
			
			} else if ("workflowLineDelimiter".equals(name)) {
				
				// The escape sequences written in XML as backslash-n and backslash-r become real
				// newline and carriage return characters; any other text is used as it stands.
				String lineDelimiter = sb.toString();
				if ("\\n".equals(lineDelimiter))
				{
					lineDelimiter = "\n";
				}
				else if ("\\r".equals(lineDelimiter))
				{
					lineDelimiter = "\r";
				}
				String persistedLineDelimiter = persistenceService.getWorkflowParserLineDelimiter();
				// A difference is only logged here; the delimiter is written either way and no
				// change is reported.
				if ((lineDelimiter == null && persistedLineDelimiter != null) || (lineDelimiter != null && !lineDelimiter.equals(persistedLineDelimiter)))
				{
					callback.logDebug("workflow parser line delimiter changed");
				}
				callback.setDirty();
				persistenceService.setWorkflowParserLineDelimiter(lineDelimiter);
				workflowLineDelimiterSet = true;
			
			} else if ("translations".equals(name)) {
				
				// "translations" is not in the known list, so it gets no buffer; this branch only
				// logs the count.
				callback.logDebug("parsed " + newTranslations.size() + " translations");
				
			} else if ("translation".equals(name)) {
			
				// A translation without a name attribute is dropped; a later one with the same
				// name replaces the earlier one in the table.
				if (translation != null) {
					
					if (translation.getName() != null) {
						newTranslations.put(translation.getName(), translation);
					}
				}
				
			} else if ("language".equals(name)) {

				// A missing id attribute stores the text under "".
				String languageID = "";
				Enumeration keysEnum = attributesMap.keys();
				while (keysEnum.hasMoreElements()) {
					String localName = (String) keysEnum.nextElement();
					if ("id".equals(localName))
					{
						languageID = (String) attributesMap.get(localName);
					}
				}
 				translation.setTranslation(languageID, sb.toString());
				
			} else if ("eMailFilter".equals(name)) {
				
				MWAEmailFilter filter = materialFactory.createMWAEmailFilterInstance();
				Enumeration keysEnum = attributesMap.keys();
				while (keysEnum.hasMoreElements()) {
					String localName = (String) keysEnum.nextElement();
					if ("sender".equals(localName))
					{
						filter.setSender((String) attributesMap.get(localName));
					}
					else if ("subject".equals(localName))
					{
						filter.setSubject((String) attributesMap.get(localName));
						callback.logDebug("parsed email filter with subject: " + (String) attributesMap.get(localName));
					}
				}
				
				// Same owner rule as for description: the notification type while notifications is
				// open, otherwise the workflow type.
				if (notifications == true) {
			
					notificationType.setEmailFilter(filter);
				
				} else {
					
					workflowType.setEmailFilter(filter);
				
				}
				
			} else if ("reloadPages".equals(name)) {
			
				// Hands the table built by the reloadPage elements to the current notification
				// type.
				notificationType.setReloadPages(reloadPages);
				
			} else if ("dataSeparatorBegin".equals(name)) {
				
				workflowType.setDataSeparatorBegin(sb.toString());
				
			} else if ("dataSeparatorDivider".equals(name)) {
				
				workflowType.setDataSeparatorDivider(sb.toString());
				
			} else if ("dataSeparatorEnd".equals(name)) {
				
				workflowType.setDataSeparatorEnd(sb.toString());
				
			//////////////////////////////////////////
			// SAP ERP configuration
			//////////////////////////////////////////
			} else if ("SapErpConfig".equals(name)) {
				callback.logDebug("parsed sap erp config");
				
			} else if ("WebserviceBackend".equals(name)) {
				// Stores the backend URL and then its authType attribute, which defaults to
				// "username". Each part reports a change on its own.
				callback.logInfo("parsed ERP webservice backend url");
				String persistedWebServiceBackendUrl = persistenceService.getWebserviceBackendUrlFromXml();
				if (!sb.toString().equals(persistedWebServiceBackendUrl)) {
					callback.configChanged();
					callback.logDebug("ERP webservice backend url changed");
				}
				callback.setDirty();
				persistenceService.setWebserviceBackendUrlFromXML(sb.toString());
				webserviceBackendUrlFromXMLSet = true;
				
				String wsBackendAuthType = "username";
				Enumeration keysEnum = attributesMap.keys();
				while (keysEnum.hasMoreElements()) {
					String localName = (String) keysEnum.nextElement();
					if ("authType".equals(localName))
					{
						wsBackendAuthType = (String) attributesMap.get(localName);
					}
				}
				String persistedWsBackendAuthType = persistenceService.getWebserviceBackendAuthType();
				if (!wsBackendAuthType.equals(persistedWsBackendAuthType)) {
					callback.configChanged();
					callback.logDebug("ERP webservice backend auth type changed");
				}
				callback.setDirty();
				persistenceService.setWebserviceBackendAuthType(wsBackendAuthType);
				webserviceBackendAuthTypeSet = true;
				
			} else if ("SapErpCustomerErpAddressBasicDataByNameAndAddressURL".equals(name)) {
				// Each endpoint element is stored under a fixed persistence key whose spelling
				// differs from the element name. A change is reported when the text differs, and
				// the value is always written.
				callback.logDebug("parsed ERP webservice endpoint SapErpCustomerErpAddressBasicDataByNameAndAddressURL");
				String url = persistenceService.getWebserviceEndpointName("SAP_ERP_CustomerERPAddressBasicDataByNameAndAddressURL");
				if (!sb.toString().equals(url)) {
					callback.configChanged();
					callback.logDebug("ERP webservice endpoint SapErpCustomerErpAddressBasicDataByNameAndAddressURL changed");
				}
				callback.setDirty();
				persistenceService.setWebserviceEndpointName("SAP_ERP_CustomerERPAddressBasicDataByNameAndAddressURL", sb.toString());
				sapErpCustomerERPAddressBasicDataByNameAndAddressURLSet = true;
				
			} else if ("SapErpInventoryByLocationAndMaterialURL".equals(name)) {
				// Same endpoint pattern as above.
				callback.logDebug("parsed ERP webservice endpoint SapErpInventoryByLocationAndMaterialURL");
				String url = persistenceService.getWebserviceEndpointName("SAP_ERP_InventoryByLocationAndMaterialURL");
				if (!sb.toString().equals(url)) {
					callback.configChanged();
					callback.logDebug("ERP webservice endpoint SapErpInventoryByLocationAndMaterialURL changed");
				}
				callback.setDirty();
				persistenceService.setWebserviceEndpointName("SAP_ERP_InventoryByLocationAndMaterialURL", sb.toString());
				sapErpInventoryByLocationAndMaterialURLSet = true;
				
			} else if ("SapErpCustomerErpByIdURL".equals(name)) {
					// Same endpoint pattern as above.
					callback.logDebug("parsed ERP webservice endpoint SapErpCustomerErpByIdURL");
					String url = persistenceService.getWebserviceEndpointName("SAP_ERP_CustomerERPByIDURL");
					if (!sb.toString().equals(url)) {
						callback.configChanged();
						callback.logDebug("ERP webservice endpoint SapErpCustomerErpByIdURL changed");
					}
					callback.setDirty();
					persistenceService.setWebserviceEndpointName("SAP_ERP_CustomerERPByIDURL", sb.toString());
					sapErpCustomerERPByIDURLSet = true;
					
			} else if ("SapErpMaterialSimpleByIDAndDescriptionURL".equals(name)) {
				// Same endpoint pattern as above.
				callback.logDebug("parsed ERP webservice endpoint SapErpMaterialSimpleByIDAndDescriptionURL");
				String url = persistenceService.getWebserviceEndpointName("SAP_ERP_MaterialSimpleByIDAndDescriptionURL");
				if (!sb.toString().equals(url)) {
					callback.configChanged();
					callback.logDebug("ERP webservice endpoint SapErpMaterialSimpleByIDAndDescriptionURL changed");
				}
				callback.setDirty();
				persistenceService.setWebserviceEndpointName("SAP_ERP_MaterialSimpleByIDAndDescriptionURL", sb.toString());
				sapErpMaterialSimpleByIDAndDescriptionURLSet = true;
				
			} else if ("SapErpTradeReceivablesPayablesAccountErpSplitItemGroupByCustomerIdURL".equals(name)) {
				// Same endpoint pattern as above.
				callback.logDebug("parsed ERP webservice endpoint SapErpTradeReceivablesPayablesAccountErpSplitItemGroupByCustomerIdURL");
				String url = persistenceService.getWebserviceEndpointName("SAP_ERP_TradeReceivablesPayablesAccountERPSplitItemGroupByCustomerIDURL");
				if (!sb.toString().equals(url)) {
					callback.configChanged();
					callback.logDebug("ERP webservice endpoint SapErpTradeReceivablesPayablesAccountErpSplitItemGroupByCustomerIdURL changed");
				}
				callback.setDirty();
				persistenceService.setWebserviceEndpointName("SAP_ERP_TradeReceivablesPayablesAccountERPSplitItemGroupByCustomerIDURL", sb.toString());
				sapErpTradeReceivablesPayablesAccountERPSplitItemGroupByCustomerIDURLSet = true;
				
			} else if ("SapErpOutboundDeliverySimpleByCustomerURL".equals(name)) {
				// Same endpoint pattern as above, for the outbound delivery by customer key.
				callback.logDebug("parsed ERP webservice endpoint SAP_ERP_TradeReceivablesPayablesAccountERPSplitItemGroupByCustomerIDURL");
				String url = persistenceService.getWebserviceEndpointName("SAP_ERP_OutboundDeliverySimpleByCustomerURL");
				if (!sb.toString().equals(url)) {
					callback.configChanged();
					callback.logDebug("ERP webservice endpoint SAP_ERP_TradeReceivablesPayablesAccountERPSplitItemGroupByCustomerIDURL changed");
				}
				callback.setDirty();
				persistenceService.setWebserviceEndpointName("SAP_ERP_OutboundDeliverySimpleByCustomerURL", sb.toString());
				sapErpOutboundDeliverySimpleByCustomerURLSet = true;
				
			} else if ("SapErpOutboundDeliveryByIdURL".equals(name)) {
				// Same endpoint pattern as above.
				callback.logDebug("parsed ERP webservice endpoint SapErpOutboundDeliveryByIdURL");
				String url = persistenceService.getWebserviceEndpointName("SAP_ERP_OutboundDeliveryByIDURL");
				if (!sb.toString().equals(url)) {
					callback.configChanged();
					callback.logDebug("ERP webservice endpoint SapErpOutboundDeliveryByIdURL changed");
				}
				callback.setDirty();
				persistenceService.setWebserviceEndpointName("SAP_ERP_OutboundDeliveryByIDURL", sb.toString());
				sapErpOutboundDeliveryByIDURLSet = true;
				
			} else if ("SapErpSalesOrderERPBasicDataByElementsURL".equals(name)) {
				// Same endpoint pattern as above.
				callback.logDebug("parsed ERP webservice endpoint SapErpSalesOrderERPBasicDataByElementsURL");
				String url = persistenceService.getWebserviceEndpointName("SAP_ERP_SalesOrderERPBasicDataByElementsURL");
				if (!sb.toString().equals(url)) {
					callback.configChanged();
					callback.logDebug("ERP webservice endpoint SapErpSalesOrderERPBasicDataByElementsURL changed");
				}
				callback.setDirty();
				persistenceService.setWebserviceEndpointName("SAP_ERP_SalesOrderERPBasicDataByElementsURL", sb.toString());
				sapErpSalesOrderERPBasicDataByElementsURLSet = true;
				
			} else if ("SapErpSalesOrderByIdURL".equals(name)) {
				// Same endpoint pattern as above.
				callback.logDebug("parsed ERP webservice endpoint SapErpSalesOrderByIdURL");
				String url = persistenceService.getWebserviceEndpointName("SAP_ERP_SalesOrderByIDURL");
				if (!sb.toString().equals(url)) {
					callback.configChanged();
					callback.logDebug("ERP webservice endpoint SapErpSalesOrderByIdURL changed");
				}
				callback.setDirty();
				persistenceService.setWebserviceEndpointName("SAP_ERP_SalesOrderByIDURL", sb.toString());
				sapErpSalesOrderByIDURLSet = true;
				
			} else if ("SapErpLocations".equals(name)) {
			
				// Compares the new and stored lists by position with equals. A size difference, or
				// the first unequal entry, reports a change; reordering counts as a change.
				callback.logDebug("parsed " + inventoryLocations.size() + " inventory locations");
				
				// check whether the inventory locations changed
				Vector persistedLocations = persistenceService.getInventoryLocations();
				if ((inventoryLocations == null && persistedLocations != null) || (persistedLocations == null && inventoryLocations != null)) {
					callback.configChanged();
					callback.logDebug("inventory locations changed");
				} else {
					if (inventoryLocations != null && persistedLocations != null) {
						if (inventoryLocations.size() == persistedLocations.size()) {
							int i = 0;
							while (i < persistedLocations.size()) {
								if (persistedLocations.elementAt(i) == null && inventoryLocations.elementAt(i) != null
								    || !persistedLocations.elementAt(i).equals(inventoryLocations.elementAt(i)))
								{
									callback.configChanged();
									callback.logDebug("inventory locations changed");
									break;
								}
								i++;
							}
						} else {
							callback.configChanged();
							callback.logDebug("inventory locations changed");
						}
					}
				}
				
				callback.setDirty();
				persistenceService.setInventoryLocations(inventoryLocations);
				location = false;
			} 
			
			//////////////////////////////////////////
			// for SAP ERP Sales Orders Filters
			//////////////////////////////////////////
			else if ("SapSalesOrderFilters".equals(name)) {
				
				// Same positional comparison as for locations, applied to sales order filters.
				callback.logDebug("parsed " + salesOrderFilters.size() + " sales order filters");
				
				// check whether the sales order filters changed
				Vector persistedFilters = persistenceService.getSalesOrderFilters();
				if ((salesOrderFilters == null && persistedFilters != null) || (persistedFilters == null && salesOrderFilters != null)) {
					callback.configChanged();
					callback.logDebug("sales order filters changed");
				} else {
					if (salesOrderFilters != null && persistedFilters != null) {
						if (salesOrderFilters.size() == persistedFilters.size()) {
							int i = 0;
							while (i < persistedFilters.size()) {
								if (persistedFilters.elementAt(i) == null && salesOrderFilters.elementAt(i) != null
								    || !persistedFilters.elementAt(i).equals(salesOrderFilters.elementAt(i)))
								{
									callback.configChanged();
									callback.logDebug("sales order filters changed");
									break;
								}
								i++;
							}
						} else {
							callback.configChanged();
							callback.logDebug("sales order filters changed");
						}
					}
				}
				
				callback.setDirty();
				persistenceService.setSalesOrderFilters(salesOrderFilters);
				filter = false;
			
			} else if ("code".equals(name)) {
				
				// Each code starts a new entry, and the next descriptor applies to the last entry.
				// A descriptor must therefore follow its code, or it goes to the previous entry.
				if (filter == true) {
				
					SalesOrderFilter salesOrderFilter = materialFactory.createSalesOrderFilterInstance();
					String code = sb.toString();
					salesOrderFilter.setId(code);
					salesOrderFilters.addElement(salesOrderFilter);
					
				} else if (location == true) {
					
					InventoryLocation inventoryLocation = materialFactory.createInventoryLocationInstance();
					String code = sb.toString();
					inventoryLocation.setId(code);
					inventoryLocations.addElement(inventoryLocation);
					
				}
				
			} else if ("descriptor".equals(name)) {
			
				if (filter == true) {
					String descriptor = sb.toString();
					((SalesOrderFilter) salesOrderFilters.lastElement()).setFullName(descriptor);
				} else if (location == true) {
					String descriptor = sb.toString();
					((InventoryLocation) inventoryLocations.lastElement()).setLocation(descriptor);
				}

			//////////////////////////////////////////
			// for SAP WebDynpro DataServiceConfig
			//////////////////////////////////////////
			} else if ("dataServiceConfig".equals(name)) {
			
				// Ends the backend-description mode of "description".
				dataserviceconfig = false;
				callback.logDebug("parsed data service config");

			} else if ("configValues".equals(name)) {
			
				// Converts days to milliseconds. For example, maximumTimeInCache "7" gives 7 ×
				// 86400000 = 604800000, and an absent or unparsable value gives Long.MAX_VALUE. It
				// reads values from children that closed earlier, so they must sit inside this
				// element.
				callback.logDebug("parsed data service config values");
				
				long persistedDefTTL;
				long persistedMaxTIC;
				
				long newMaxTIC = Long.MAX_VALUE;
				long newDefTTL = Long.MAX_VALUE;
				
				// check config values
				persistedMaxTIC = persistenceService.getMaximumTimeInCache();
				persistedDefTTL = persistenceService.getDefaultTimeToLive();
				
				if (maxTIC != null && !"".equals(maxTIC))
				{
					try
					{
						newMaxTIC = Long.parseLong(maxTIC) * 86400000;
					}
					catch (Exception e)
					{
						callback.logError("error parsing maximum time in cache", e);
					}
				}
				callback.setDirty();
				persistenceService.setMaximumTimeInCache(newMaxTIC);
				
				// reset the user time to live if it exceeds the maximum time in cache
				long userTTL = persistenceService.getUserTimeToLive();
				if (userTTL > newMaxTIC) {
					callback.setDirty();
					persistenceService.setUserTimeToLive(-2L);
				}
				
				if (persistedMaxTIC != newMaxTIC) {
					callback.configChanged();
					callback.logDebug("maximum time in cache changed");
				}
				
				// Minutes take precedence over days. defaultTimeToLiveInMinutes "90" gives 90 ×
				// 60000 = 5400000, and defaultTimeToLive is only read when the minutes value is
				// empty.
				if (defTTLmin != null && !"".equals(defTTLmin))
				{
					try
					{
						newDefTTL = Long.parseLong(defTTLmin) * 60000;
					}
					catch (Exception e)
					{
						callback.logError("error parsing default time to live in minutes", e);
					}
				}
				else if (defTTL != null && !"".equals(defTTL))
				{
					try
					{
						newDefTTL = Long.parseLong(defTTL) * 86400000;
					}
					catch (Exception e)
					{
						callback.logError("error parsing default time to live", e);
					}
				}
				// The default never exceeds the cache maximum. A 30-day default with a 7-day
				// maximum is stored as 604800000.
				newDefTTL = Math.min(newDefTTL, newMaxTIC);
				callback.setDirty();
				persistenceService.setDefaultTimeToLive(newDefTTL);
				
				if (persistedDefTTL != newDefTTL) {
					callback.configChanged();
					callback.logDebug("default time to live changed");
				}
				
				configValuesSet = true;
				
			} else if ("defaultTimeToLive".equals(name)) {
			
				// Only stored as text here; parsing waits until configValues ends.
				defTTL = sb.toString().trim();
			
			} else if ("defaultTimeToLiveInMinutes".equals(name)) {
			
				defTTLmin = sb.toString().trim();
			
			} else if ("maximumTimeInCache".equals(name)) {
			
				maxTIC = sb.toString().trim();
			
			} else if ("backends".equals(name)) {
				
				// Logs the count, then compares with the stored backends by position, with
				// null-aware equals, before storing and saving them.
				callback.logInfo("parsed " + (backends == null ? 0 : backends.size()) + " data services backend systems");
				
				if (backends != null)
				{
					for (int i = 0; i < backends.size(); i++)
					{
						callback.logDebug("backend " + (i + 1) + ": " + ((DataServiceBackend) backends.elementAt(i)).getDescription());
						callback.logDebug("backend " + (i + 1) + ": config webservice URL: " + ((DataServiceBackend) backends.elementAt(i)).getConfigUrl());
						callback.logDebug("backend " + (i + 1) + ": data webservice URL: " + ((DataServiceBackend) backends.elementAt(i)).getDataUrl());
					}
				}
				
				// check whether the backends changed
				Vector persistedBackends = persistenceService.getDataServiceBackends();
				if ((backends == null && persistedBackends != null) || (persistedBackends == null && backends != null))
				{
					callback.configChanged();
					callback.logDebug("data service backends changed");
				}
				else
				{
					if (backends != null && persistedBackends != null)
					{
						if (backends.size() == persistedBackends.size())
						{
							for (int i = 0; i < persistedBackends.size(); i++)
							{
								if ((persistedBackends.elementAt(i) == null && backends.elementAt(i) != null) 
								    || (persistedBackends.elementAt(i) != null && !persistedBackends.elementAt(i).equals(backends.elementAt(i))))
								{
									callback.configChanged();
									callback.logDebug("data service backends changed");
									break;
								}
							}
						}
						else
						{
							callback.configChanged();
							callback.logDebug("data service backends changed");
						}
					}
				}
				// Stored and saved even when nothing changed.
				callback.setDirty();
				persistenceService.setDataServiceBackends(backends);
				persistenceService.saveDataServiceBackends();
				

				// Stored values are read before any write so the comparisons below see the
				// previous state.
				String persistedBackendId = persistenceService.getDataServiceBackendForAddressbookIntegration();
				String persistedAccountPageName = persistenceService.getDataServiceAccountPageNameForAddressBookIntegration();
				String persistedContactPageName = persistenceService.getDataServiceContactPageNameForAddressBookIntegration();
				String persistedEmployeePageName = persistenceService.getDataServiceEmployeePageNameForAddressBookIntegration();
				String persistedSearchPageName = persistenceService.getDataServiceAccountSearchPageNameForAddressBookIntegration();
				String persistedSearchInputName = persistenceService.getDataServiceAccountSearchInputNameForAddressBookIntegration();
				String persistedSearchButtonName = persistenceService.getDataServiceAccountSearchButtonNameForAddressBookIntegration();
				
				// The address book backend is named in XML but stored as the matching backend's
				// internal id. The first backend whose name equals the BackendName text is used.
				if (backends != null && backendForAddressbookIntegration != null && !"".equals(backendForAddressbookIntegration)) {
		 							
					boolean backendFound = false;
					DataServiceBackend backend;
					String backendId;
					int i=0;
					while (i<backends.size()) {
						backend = (DataServiceBackend)backends.elementAt(i);
						if (backendForAddressbookIntegration.equals(backend.getName())) {
							backendId = backend.getInternalId();
							callback.setDirty();
							persistenceService.setDataServiceBackendForAddressbookIntegration(backendId);
							callback.logDebug("data service backend for address book integration is valid");
							backendFound = true;
							if (!backendId.equals(persistedBackendId)) {
								callback.configChanged();
								callback.logDebug("data service backend for address book integration changed");
							}
							break;
						}
						i++;
					}
			
					// Page names are written only when the named backend exists. A change is
					// reported if any of the six differs from its stored value, with null treated
					// as a value.
					if (backendFound) {
						callback.setDirty();
						persistenceService.setDataServiceAccountPageNameForAddressBookIntegration(accountPageName);
						persistenceService.setDataServiceContactPageNameForAddressBookIntegration(contactPageName);
						persistenceService.setDataServiceEmployeePageNameForAddressBookIntegration(employeePageName);
						persistenceService.setDataServiceAccountSearchPageNameForAddressBookIntegration(searchPageName);
						persistenceService.setDataServiceAccountSearchInputNameForAddressBookIntegration(searchInputName);
						persistenceService.setDataServiceAccountSearchButtonNameForAddressBookIntegration(searchButtonName);
						if ((accountPageName == null && persistedAccountPageName != null) || (accountPageName != null && !accountPageName.equals(persistedAccountPageName)) 
							 || (contactPageName == null && persistedContactPageName != null) || (contactPageName != null && !contactPageName.equals(persistedContactPageName))
							 || (employeePageName == null && persistedEmployeePageName != null) || (employeePageName != null && !employeePageName.equals(persistedEmployeePageName))
							 || (searchPageName == null && persistedSearchPageName != null) || (searchPageName != null && !searchPageName.equals(persistedSearchPageName))
							 || (searchInputName == null && persistedSearchInputName != null) || (searchInputName != null && !searchInputName.equals(persistedSearchInputName))
							 || (searchButtonName == null && persistedSearchButtonName != null) || (searchButtonName != null && !searchButtonName.equals(persistedSearchButtonName)))
						{
								callback.configChanged();
								callback.logDebug("data service backend for address book integration changed");
						}
					} else {
						// An unknown backend name clears the id and all six page names, and a
						// change is reported if any of them was stored.
						callback.setDirty();
						persistenceService.setDataServiceBackendForAddressbookIntegration(null);
						persistenceService.setDataServiceAccountPageNameForAddressBookIntegration(null);
						persistenceService.setDataServiceContactPageNameForAddressBookIntegration(null);
						persistenceService.setDataServiceEmployeePageNameForAddressBookIntegration(null);
						persistenceService.setDataServiceAccountSearchPageNameForAddressBookIntegration(null);
						persistenceService.setDataServiceAccountSearchInputNameForAddressBookIntegration(null);
						persistenceService.setDataServiceAccountSearchButtonNameForAddressBookIntegration(null);
						callback.logDebug("data service backend for address book integration could not be found in backend list");
						if (persistedBackendId != null || persistedAccountPageName != null || persistedContactPageName != null || persistedEmployeePageName != null || persistedSearchPageName != null || persistedSearchInputName != null || persistedSearchButtonName != null) {
							callback.configChanged();
							callback.logDebug("data service backend for address book integration changed");
						}
					}
				} else {
					// With no backend list or no BackendName, only the backend id is cleared; the
					// stored page names stay.
					callback.setDirty();
					persistenceService.setDataServiceBackendForAddressbookIntegration(null);
					callback.logDebug("data service backend for address book integration and/or backend list empty");
					if (persistedBackendId != null) {
						callback.configChanged();
						callback.logDebug("data service backend for address book integration changed");
					}
				}
				
				backendsSet = true;

			} else if ("backend".equals(name)) {
				if (backends != null)
				{
					// A backend is built from the collected values so its internal id can be
					// computed; if one with that id is already stored, that stored instance is
					// updated instead, keeping its other state.
					DataServiceBackend backend = materialFactory.createDataServiceBackendInstance(dataUrl, configUrl, backendDescription, backendAuthType);
					// visibility "never" gives hidden. "user" and "optional" give a user choice,
					// and "always" or any other value gives visible without a choice.
					boolean visible = true;
					if ("never".equals(backendVisibility) == true)
						visible = false;
					boolean visibilityChoice = false;
					if ("user".equals(backendVisibility) == true || "optional".equals(backendVisibility) == true)
						visibilityChoice = true;
					
					DataServiceBackend persistentBackend = persistenceService.getDataServiceBackendByInternalId(backend.getInternalId());
					if (persistentBackend != null) {
						backend = persistentBackend;
						boolean backendDemoUsernameChanged;
						if ((backendDemoUsername == null && backend.getDemoUsername() != null) || (backendDemoUsername != null && !backendDemoUsername.equals(backend.getDemoUsername()))) {
							backendDemoUsernameChanged = true;
						} else {
							backendDemoUsernameChanged = false;
						}
						boolean backendVisibilityChanged = false;
						// A switch between choice and no choice counts as a change. Without a
						// choice, only a different visible value counts, since with a choice the
						// user owns it.
						if (backend.isVisibilityChoice() != visibilityChoice)
						{
							backendVisibilityChanged = true;
						}
						else if (!visibilityChoice)
						{
							if (backend.isVisible() != visible)
							{
								backendVisibilityChanged = true;
							}
						}
						// Any differing name, description, auth type, demo user, visibility or URL
						// display flag reports one change for this backend.
						if (!backend.getName().equals(backendName) 
								|| !backend.getDescription().equals(backendDescription) 
								|| !backend.getAuthType().equals(backendAuthType) 
								|| backendDemoUsernameChanged 
								|| backendVisibilityChanged
		            			|| backend.isShowDataUrlInOptions() != showDataUrlInOptions
								|| backend.isShowConfigUrlInOptions() != showConfigUrlInOptions) {
							callback.configChanged();
							callback.logDebug("data service backend changed");
						}
					}

					backend.setName(backendName);
					backend.setDemoUsername(backendDemoUsername);
					backend.setSSOLoginSystemName(backendSSOSystem);
					backend.setVisibilityChoice(visibilityChoice);
					// A new "optional" backend starts hidden. An existing one keeps the user's
					// setting, and "user" never sets visible here.
					if (persistentBackend == null && "optional".equals(backendVisibility) == true)
					{
						backend.setVisible(false);
					}
					else if (visibilityChoice == false)
					{
						backend.setVisible(visible);
					}
			        backend.setShowDataUrlInOptions(showDataUrlInOptions);
					backend.setShowConfigUrlInOptions(showConfigUrlInOptions);
					backends.addElement(backend);
					
				}
				// Cleared after every backend, even when no list exists, so values do not carry
				// into the next backend.
				backendName = "";
				backendDescription = "";
				backendDemoUsername = "";
				dataUrl = "";
				configUrl = "";
				showDataUrlInOptions = false;
				showConfigUrlInOptions = false;
			} else if ("name".equals(name) && !ssoSystem) {

				// This branch comes before the SSO one, so "name" fills the backend name whenever
				// no SSO system is open.
				backendName = sb.toString();

			} else if ("description".equals(name) && dataserviceconfig == true) {

				backendDescription = sb.toString();
			
			} else if ("demoUsername".equals(name)) {

				backendDemoUsername = sb.toString();
				
			} else if ("dataUrl".equals(name)) {
			
				// The text is the URL, and the showUrlInOptions attribute decides whether it is
				// shown; only "true" shows it.
				dataUrl = sb.toString();
				Enumeration keysEnum = attributesMap.keys();
				while (keysEnum.hasMoreElements()) {
					String localName = (String) keysEnum.nextElement();
					if ("showUrlInOptions".equals(localName))
					{
						showDataUrlInOptions = "true".equals((String) attributesMap.get(localName));
					}
				}
				
			} else if ("configUrl".equals(name)) {
			
				configUrl = sb.toString();
				Enumeration keysEnum = attributesMap.keys();
				while (keysEnum.hasMoreElements()) {
					String localName = (String) keysEnum.nextElement();
					if ("showUrlInOptions".equals(localName))
					{
						showConfigUrlInOptions = "true".equals((String) attributesMap.get(localName));
					}
				}
				
			} else if ("ssoConfig".equals(name)) {
			
				// Closes SSO parsing, then compares the gathered systems with the stored ones by
				// position before storing the list.
				ssoConfig = false;
				
				callback.logInfo("parsed " + (ssoSystems == null ? 0 : ssoSystems.size()) + " SSO system configurations");

				if (ssoSystems != null)
				{
					for (int i = 0; i < ssoSystems.size(); i++)
					{
						callback.logDebug("SSO system " + (i + 1) + ": " + ((SSOLoginConfiguration) ssoSystems.elementAt(i)).getName());
						callback.logDebug("SSO system " + (i + 1) + ": login URL: " + ((SSOLoginConfiguration) ssoSystems.elementAt(i)).getLoginURL());
					}
				}
				
				// check whether the SSO configurations changed
				Vector persistedSSOSystems = persistenceService.getSSOConfigurations();
				if ((ssoSystems == null && persistedSSOSystems != null) || (persistedSSOSystems == null && ssoSystems != null)) {
					callback.configChanged();
					callback.logDebug("SSO system configurations changed");
				} else {
					if (ssoSystems != null && persistedSSOSystems != null) {
						if (ssoSystems.size() == persistedSSOSystems.size()) {
							int i = 0;
							while (i < persistedSSOSystems.size()) {
								if (persistedSSOSystems.elementAt(i) == null && ssoSystems.elementAt(i) != null
								    || (persistedSSOSystems.elementAt(i) != null && !persistedSSOSystems.elementAt(i).equals(ssoSystems.elementAt(i))))
								{
									callback.configChanged();
									callback.logDebug("SSO system configurations changed");
									break;
								}
								i++;
							}
						} else {
							callback.configChanged();
							callback.logDebug("SSO system configurations changed");
						}
					}
				}
				
				callback.setDirty();
				persistenceService.setSSOConfigurations(ssoSystems);
				ssoConfigSet = true;
			
			} else if ("ssoSystem".equals(name)) {
			
				// Builds one SSO configuration. The storage words are matched case-insensitively
				// and stored in fixed spelling, so "persistent" becomes "Persistent". An unknown
				// word leaves the method unset.
				ssoSystem = false;
				if (ssoSystems != null)
				{
					SSOLoginConfiguration ssoLoginConfig = materialFactory.createSSOLoginConfigurationInstance(ssoLoginUrl);
					ssoLoginConfig.setName(ssoSystemName);
					ssoLoginConfig.setPostParamUser(ssoPostParamUser);
					ssoLoginConfig.setPostParamPassword(ssoPostParamPassword);
					ssoLoginConfig.setAdditionalPostParams(ssoAdditionalPostParams);
					ssoLoginConfig.setCookieName(ssoCookieName);
					ssoLoginConfig.setUserAgent(ssoUserAgent);
					ssoLoginConfig.setCredentialType(ssoCredentialType);
					
					if ("Persistent".equalsIgnoreCase(ssoTokenStorage))
					{
						ssoLoginConfig.setTokenStorageMethod("Persistent");
					}
					else if ("Transient".equalsIgnoreCase(ssoTokenStorage))
					{
						ssoLoginConfig.setTokenStorageMethod("Transient");
					}
					if ("UsePasswortStorageOption".equalsIgnoreCase(ssoCredentialsStorage))
					{
						ssoLoginConfig.setCredentialsStorageMethod("UsePasswortStorageOption");
					}
					else if ("Persistent".equalsIgnoreCase(ssoCredentialsStorage))
					{
						ssoLoginConfig.setCredentialsStorageMethod("Persistent");
					}
					else if ("Transient".equalsIgnoreCase(ssoCredentialsStorage))
					{
						ssoLoginConfig.setCredentialsStorageMethod("Transient");
					}
					else if ("None".equalsIgnoreCase(ssoCredentialsStorage))
					{
						ssoLoginConfig.setCredentialsStorageMethod("None");
					}
					ssoSystems.addElement(ssoLoginConfig);
					
					SSOLoginConfiguration persistentSSOLoginConfig = persistenceService.getSSOConfigBySystemName(ssoSystemName);
					// Only a stored system with the same name that differs reports a change here;
					// added or removed systems are caught when ssoConfig ends.
					if (persistentSSOLoginConfig != null && !ssoLoginConfig.equals(persistentSSOLoginConfig)) {
						callback.configChanged();
						callback.logDebug("SSO system changed");
					}
				}
				
			} else if ("name".equals(name) && ssoSystem) {
				
				ssoSystemName = sb.toString();
				
			} else if ("loginUrl".equals(name) && ssoSystem) {
				
				ssoLoginUrl = sb.toString();
			
			} else if ("tokenStorage".equals(name) && ssoSystem) {
				
				ssoTokenStorage = sb.toString();
			
			} else if ("credentialsStorage".equals(name) && ssoSystem) {
				
				ssoCredentialsStorage = sb.toString();
				
			} else if ("postParameterUser".equals(name) && ssoSystem) {
				
				ssoPostParamUser = sb.toString();
			
			} else if ("postParameterPassword".equals(name) && ssoSystem) {
				
				ssoPostParamPassword = sb.toString();
				
			} else if ("postParameter".equals(name) && ssoSystem) {
				
				// Name and value come from attributes and default to ""; a repeated name
				// overwrites the earlier value.
				String ppName = "";
				String ppValue = "";
				Enumeration keysEnum = attributesMap.keys();
				while (keysEnum.hasMoreElements()) {
					String localName = (String) keysEnum.nextElement();
					if ("name".equals(localName))
					{
						ppName = (String) attributesMap.get(localName);
					}
					else if ("value".equals(localName))
					{
						ppValue = (String) attributesMap.get(localName);
					}
				}
				ssoAdditionalPostParams.put(ppName, ppValue);
				
			} else if ("cookieName".equals(name) && ssoSystem) {
				
				ssoCookieName = sb.toString();
				
			} else if ("userAgent".equals(name) && ssoSystem) {
				
				ssoUserAgent = sb.toString();
				
			} else if ("credentialType".equals(name) && ssoSystem) {
				
				ssoCredentialType = sb.toString();
				
			} else if ("BackendName".equals(name)) {
			
				callback.logDebug("parsed data service backend for address book integration");
				// Kept as text until the backends element ends, where it is matched against
				// backend names.
				backendForAddressbookIntegration = sb.toString();
				
			} else if ("accountPageName".equals(name)) {
			
				callback.logDebug("parsed account page name for address book integration");
				accountPageName = sb.toString();
				
			} else if ("contactPageName".equals(name)) {
			
				callback.logDebug("parsed contact page name for address book integration");
				contactPageName = sb.toString();
				
			} else if ("employeePageName".equals(name)) {
			
				callback.logDebug("parsed employee page name for address book integration");
				employeePageName = sb.toString();
				
			} else if ("searchPageName".equals(name)) {
			
				callback.logDebug("parsed search page name for address book integration");
				searchPageName = sb.toString();				
				
			} else if ("searchInputName".equals(name)) {
			
				callback.logDebug("parsed search input name for address book integration");
				searchInputName = sb.toString();				
				
			} else if ("searchButtonName".equals(name)) {
			
				callback.logDebug("parsed search button name for address book integration");
				searchButtonName = sb.toString();				
				
			//////////////////////////////////////////
			// general config
			//////////////////////////////////////////
			} else if ("generalConfig".equals(name)) {
			
				// Closes general configuration, so its child names are ignored outside it.
				generalConfig = false;
				
			} else if ("AutoReloadPageIntervalMinutes".equals(name) && generalConfig) {
			
				// -1 doubles as "not parsed", so a literal -1 in the XML is treated as not given.
				// The store is written only when the value differs, and the "...Set" flag is
				// raised for any parsed value.
				int newInterval = -1;
				try
				{
					newInterval = Integer.parseInt(sb.toString().trim());
					callback.logDebug("parsed auto reload page interval minutes");
				}
				catch (Exception e)
				{
					callback.logError("error parsing auto reload page interval minutes", e);
				}
				if (newInterval != -1)
				{
					long persistedInterval = persistenceService.getDefaultAutoReloadPageIntervalMinutes();
					autoReloadPageIntervalSet = true;
					if (persistedInterval != newInterval)
					{
						callback.setDirty();
						persistenceService.setDefaultAutoReloadPageIntervalMinutes(newInterval);
						callback.configChanged();
						callback.logDebug("auto reload page interval changed");
					}
				}
				
			} else if ("fileDownloadMaxResponseSize".equals(name) && generalConfig) {
			
				// Same sentinel pattern as above, for the maximum file download response size.
				long newMaxResponse = -1;
				try
				{
					newMaxResponse = Long.parseLong(sb.toString().trim());
					callback.logDebug("parsed file download max reponse size");
				}
				catch (Exception e)
				{
					callback.logError("error parsing file download max response size", e);
				}
				if (newMaxResponse != -1)
				{
					long persistedMaxResponse = persistenceService.getFileDownloadMaxResponseSize();
					fileDownloadMaxResponseSizeSet = true;
					if (persistedMaxResponse != newMaxResponse)
					{
						callback.setDirty();
						persistenceService.setFileDownloadMaxResponseSize(newMaxResponse);
						callback.configChanged();
						callback.logDebug("file download max response size changed");
					}
				}
				
			} else if ("webserviceRetryInterval".equals(name) && generalConfig) {
			
				// Seconds in XML, milliseconds in the store. For example, "5" is stored as 5000.
				long newInterval = -1;
				try
				{
					newInterval = Long.parseLong(sb.toString().trim()) * 1000;
					callback.logDebug("parsed web service retry interval");
				}
				catch (Exception e)
				{
					callback.logError("error parsing web service retry interval", e);
				}
				if (newInterval != -1)
				{
					long persistedWSRetryInterval = persistenceService.getWebserviceRetryInterval();
					webserviceRetryIntervalSet = true;
					if (persistedWSRetryInterval != newInterval)
					{
						callback.setDirty();
						persistenceService.setWebserviceRetryInterval(newInterval);
						callback.configChanged();
						callback.logDebug("web service retry interval changed");
					}
				}
				
			} else if ("defaultShowSplashScreen".equals(name) && generalConfig) {
			
				// Anything but the exact trimmed text "false" counts as true, so "no" or an empty
				// element turns the splash screen on.
				boolean z = "false".equals(sb.toString().trim()) == false;
				boolean persistedDefaultShowSplashScreen = persistenceService.isShowSplashDefault();
				defaultShowSplashScreenSet = true;
				if (persistedDefaultShowSplashScreen != z)
				{
					callback.setDirty();
					persistenceService.setShowSplashDefault(z);
					callback.configChanged();
					callback.logDebug("default show splash screen setting changed to " + z);
				}
				
			} else if ("defaultSavePWAllowed".equals(name) && generalConfig) {
			
				// Same rule: only "false" turns the default off.
				boolean z = "false".equals(sb.toString().trim()) == false;
				boolean persistedDefaultSavePWAllowed = persistenceService.isPasswordStorageAllowedDefault();
				defaultSavePWAllowedSet = true;
				if (persistedDefaultSavePWAllowed != z)
				{
					callback.setDirty();
					persistenceService.setPasswordStorageAllowedDefault(z);
					callback.configChanged();
					callback.logDebug("default password storage allowed setting changed to " + z);
				}
				
			} else if ("defaultToolTipDelay".equals(name) && generalConfig) {
			
				// Same sentinel pattern as above, for the tool tip delay.
				long newDelay = -1;
				try
				{
					newDelay = Long.parseLong(sb.toString().trim());
					callback.logDebug("parsed default tool tip delay");
				}
				catch (Exception e)
				{
					callback.logError("error parsing default tool tip delay", e);
				}
				if (newDelay != -1)
				{
					long persistedToolTipDelay = persistenceService.getDefaultToolTipDelay();
					defaultToolTipDelaySet = true;
					if (persistedToolTipDelay != newDelay)
					{
						callback.setDirty();
						persistenceService.setDefaultToolTipDelay(newDelay);
						callback.configChanged();
						callback.logDebug("default tool tip delay changed");
					}
				}
				
			} else if ("defaultNavigationMode".equals(name) && generalConfig) {
			
				// Maps "tabs" to 0, "list" to 1 and "icons" to 2. The text is not trimmed, so "
				// list" or any other word is ignored and endDocument later resets the mode to 0.
				String parsedDefMode = sb.toString();
				int newDefMode = -1;
				if ("tabs".equals(parsedDefMode))
				{
					newDefMode = 0;
				}
				else if ("list".equals(parsedDefMode))
				{
					newDefMode = 1;
				}
				else if ("icons".equals(parsedDefMode))
				{
					newDefMode = 2;
				}
				if (newDefMode != -1)
				{
					int persistedDefMode = persistenceService.getDefaultNavigationMode();
					defaultNavigationModeSet = true;
					if (persistedDefMode != newDefMode)
					{
						callback.setDirty();
						persistenceService.setDefaultNavigationMode(newDefMode);
						callback.configChanged();
						callback.logDebug("default navigation mode changed");
					}
				}				
				
			} else if ("WorkflowInboxRefreshIntervalMinutes".equals(name) && generalConfig) {
			
				// Same sentinel pattern; when absent, endDocument stores -1.
				int newInterval = -1;
				try
				{
					newInterval = Integer.parseInt(sb.toString().trim());
					callback.logDebug("parsed WorkflowInboxRefreshIntervalMinutes");
				}
				catch (Exception e)
				{
					callback.logError("error parsing WorkflowInboxRefreshIntervalMinutes", e);
				}
				if (newInterval != -1)
				{
					int persistedInterval = persistenceService.getWorkflowInboxRefreshIntervalMinutes();
					workflowInboxRefreshIntervalMinutesSet = true;
					if (persistedInterval != newInterval)
					{
						callback.setDirty();
						persistenceService.setWorkflowInboxRefreshIntervalMinutes(newInterval);
						callback.configChanged();
						callback.logDebug("WorkflowInboxRefreshIntervalMinutes changed");
					}
				}
				
			} else if ("AlternateAppTitle".equals(name) && generalConfig) {
			
				// Empty text leaves the previous title in the field; endDocument compares and
				// stores it.
				String parsedText = sb.toString().trim();
				if (!"".equals(parsedText))
				{
					alternateAppTitleText = parsedText;
				}
				callback.logDebug("parsed alternate app title");
			
			} else if ("maintenanceMode".equals(name) && generalConfig) {
			
				// Same rule as for the alternate title; endDocument handles storage and change
				// reporting.
				String parsedText = sb.toString().trim();
				if (!"".equals(parsedText))
				{
					maintenanceInformationText = parsedText;
				}
				callback.logDebug("parsed maintenance information text");
				
			} else if ("from".equals(name) && generalConfig && maintenWindows) {

				// Trimmed text for the window being read.
				from = sb.toString().trim();

			} else if ("to".equals(name) && generalConfig && maintenWindows) {

				to = sb.toString().trim();
			
			} else if ("Infotext".equals(name) && generalConfig && maintenWindows) {
			
				infoText = sb.toString().trim();
			
			} else if ("maintenanceWindow".equals(name) && generalConfig && maintenWindows) {
			
				// One window per element, built from the values its children set.
				MaintenanceWindow maintenanceWindow = materialFactory.createMaintenanceWindowInstance(from, to, infoText);
				maintenanceWindows.addElement(maintenanceWindow);
				callback.logDebug("parsed maintenance window from " + from + " to " + to);
				
			} else if ("maintenanceWindows".equals(name) && generalConfig) {

				// The stored windows are read before the write so the positional comparison after
				// it sees the old list.
				maintenWindows = false;

				// check whether the maintenance windows changed
				Vector persistedMaintenanceWindows = persistenceService.getMaintenanceWindows();
				callback.setDirty();
				persistenceService.setMaintenanceWindows(maintenanceWindows);
				maintenanceWindowsSet = true;
				if ((maintenanceWindows == null && persistedMaintenanceWindows != null) || (persistedMaintenanceWindows == null && maintenanceWindows != null)) {
					callback.configChanged();
					callback.logDebug("maintenance windows changed");
				} else {
					if (maintenanceWindows != null && persistedMaintenanceWindows != null) {
						if (maintenanceWindows.size() == persistedMaintenanceWindows.size()) {
							int i = 0;
							while (i < persistedMaintenanceWindows.size()) {
								if (persistedMaintenanceWindows.elementAt(i) == null && maintenanceWindows.elementAt(i) != null
								    || (persistedMaintenanceWindows.elementAt(i) != null && !persistedMaintenanceWindows.elementAt(i).equals(maintenanceWindows.elementAt(i))))
								{
									callback.configChanged();
									callback.logDebug("maintenance windows changed");
									break;
								}
								i++;
							}
						} else {
							callback.configChanged();
							callback.logDebug("maintenance windows changed");
						}
					}
				}
				
			} else if ("ClientConfigurationAllowed".equals(name) && generalConfig) {
			
				// Same "anything but false" rule as the other boolean settings.
				boolean z = "false".equals(sb.toString().trim()) == false;
				boolean persistedClientConfigurationAllowed = persistenceService.isClientConfigurationAllowed();
				clientConfigurationAllowedSet = true;
				if (z != persistedClientConfigurationAllowed)
				{
					callback.setDirty();
					persistenceService.setClientConfigurationAllowed(z);
					callback.configChanged();
					callback.logDebug("client configuration allowed setting changed to " + z);
				}
			
			//////////////////////////////////////////
			// demo hints
			//////////////////////////////////////////
			} else if ("demohints".equals(name)) {
			
				demohints = false;
			
			} else if (demohints && "senddemoworkflow".equals(name)) {
			
				// Only the exact text "true" enables demo workflows. The value is always written,
				// but a change is reported only if it differs.
				boolean persistedValue = persistenceService.isDemoHintDemoWorkflows();
				boolean newValue = "true".equals(sb.toString());
				callback.setDirty();
				persistenceService.setDemoHintDemoWorkflows(newValue);
				if (persistedValue != newValue) {
					callback.configChanged();
					callback.logDebug("demo hint senddemoworkflows changed");
				}
				callback.logDebug("parsed demo hint senddemoworkflows: " + newValue);
				demohintsDemoWorkflowsSet = true;
			
			//////////////////////////////////////////
			// theme config
			//////////////////////////////////////////
			} else if ("ThemeConfig".equals(name)) {
			
				themeConfig = false;
				callback.logDebug("parsed theme config");
				
			} else if ("Themes".equals(name) && themes) {
			
				themes = false;
				
			} else if ("Theme".equals(name) && theme) {
			
				// A theme without a name is logged and dropped; one with a repeated name replaces
				// the earlier theme.
				theme = false;
				
				if (sapTheme.getName() != null)
				{
					sapThemes.put(sapTheme.getName(), sapTheme);
				}
				else
				{
					callback.logWarn("error parsing theme, name is missing");
				}
				
			} else if ("S".equals(name) && themestyle) {
			
				themestyle = false;
				
				// Only colors that were given are applied, so factory defaults stay for the rest.
				if (styleBackgroundColor != null)
				{
					sapStyle.setBackgroundColor(styleBackgroundColor);
				}
				if (styleTextColor != null) 
				{
					sapStyle.setTextColor(styleTextColor);
				}
				// For title bar styles, a gradient equal to the background color stores the
				// no-auto-gradient marker. For example, a title bar with BC "aabbcc" and BCG
				// "aabbcc" gets the marker, while other styles get "aabbcc". Without BCG, the
				// gradient copies the background color.
				if (("titlebar".equalsIgnoreCase(sapStyle.getName()) || "boxtitlebar".equalsIgnoreCase(sapStyle.getName())) && styleBackgroundColorGradient != null && styleBackgroundColorGradient.equalsIgnoreCase(styleBackgroundColor))
				{
					sapStyle.setBackgroundColorGradient("com.dalverix.sap.shared.materials.themes.NO_AUTO_GRADIENT");
				}
				else if (styleBackgroundColorGradient != null)
				{
					sapStyle.setBackgroundColorGradient(styleBackgroundColorGradient);
				}
				else if (styleBackgroundColorGradient == null && styleBackgroundColor != null)
				{
					sapStyle.setBackgroundColorGradient(styleBackgroundColor);
				}
				
				// Font style and border width are set even when null, unlike the colors above.
				sapStyle.setFontStyle(styleFontStyle);
				if (styleFocusColor != null)
				{
					sapStyle.setFocusColor(styleFocusColor);
				}
				sapStyle.setBorderWidth(styleBorderWidth);
				if (styleBorderColor != null)
				{
					sapStyle.setBorderColor(styleBorderColor);
				}
				if (styleLabelTextColor != null)
				{
					sapStyle.setLabelTextColor(styleLabelTextColor);
				}
				
				// Styles without a name are logged and not added to the theme.
				if (sapStyle.getName() != null)
				{
					sapTheme.addStyle(sapStyle);
				}
				else
				{
					callback.logWarn("error parsing style, name is missing");
				}
			
				
			} else if ("BC".equals(name) && themestyle) {
			
				// Color texts are lowercased and trimmed, and empty text keeps the value null.
				String bc = sb.toString().toLowerCase().trim();
				if (!"".equals(bc))
				{
					styleBackgroundColor = bc;
				}
			
			} else if ("TC".equals(name) && themestyle) {
			
				String tc = sb.toString().toLowerCase().trim();
				if (!"".equals(tc))
				{
					styleTextColor = tc;
				}
			
			} else if ("BCG".equals(name) && themestyle) {
			
				String bcg = sb.toString().toLowerCase().trim();
				if (!"".equals(bcg))
				{
					styleBackgroundColorGradient = bcg;
				}
				
			} else if ("FS".equals(name) && themestyle) {
			
				String fs = sb.toString().toLowerCase().trim();
				if (!"".equals(fs))
				{
					styleFontStyle = fs;
				}
			
			} else if ("FC".equals(name) && themestyle) {
			
				String fc = sb.toString().toLowerCase().trim();
				if (!"".equals(fc))
				{
					styleFocusColor = fc;
				}
			
			} else if ("BW".equals(name) && themestyle) {
			
				// The border width must be a decimal integer; an invalid value is logged and the
				// width stays null.
				String bw = sb.toString().trim();
				if (!"".equals(bw))
				{
					try
					{
						styleBorderWidth = new Integer(Integer.parseInt(bw));
					}
					catch (NumberFormatException nfe)
					{
						StringBuffer errorMsg = new StringBuffer("error parsing border width \"");
						errorMsg.append(sb.toString().trim());
						errorMsg.append("\" for style");
						callback.logError(errorMsg.toString(), nfe);
					}
				}
			
			} else if ("BOC".equals(name) && themestyle) {
			
				String boc = sb.toString().toLowerCase().trim();
				if (!"".equals(boc))
				{
					styleBorderColor = boc;
				}
			
			} else if ("LTC".equals(name) && themestyle) {
			
				String ltc = sb.toString().toLowerCase().trim();
				if (!"".equals(ltc))
				{
					styleLabelTextColor = ltc;
				}
			
			} else if ("ColorSettings".equals(name)) {
			
				colorSettings = false;
				callback.logDebug("parsed color settings");
			
			} else if ("CS".equals(name) && colorSettings) {
			
				// A color is stored under its lowercased name, so a later CS with the same name
				// replaces it; a CS without CN is stored under null.
				SapColor color = materialFactory.createSapColor();
				color.setName(colorName);
				
				color.setDescription(colorDescription);
				color.setValue(colorValue);
				colors.put(color.getName(), color);
			
			} else if ("CN".equals(name) && colorSettings) {
			
				colorName = sb.toString().toLowerCase().trim();
				
			} else if ("CD".equals(name) && colorSettings) {
			
				colorDescription = sb.toString().trim();
			
			} else if ("CV".equals(name) && colorSettings) {
			
				try
				{
					// The value is parsed as hexadecimal, so "FF8800" gives 16746496. An invalid
					// value is logged and the value stays 0 from the CS start.
					colorValue = Integer.parseInt(sb.toString().trim(), 16);
				}
				catch (NumberFormatException nfe)
				{
					StringBuffer errorMsg = new StringBuffer("error parsing color value \"");
					errorMsg.append(sb.toString().trim());
					errorMsg.append("\" for color name \"");
					errorMsg.append(colorName);
					errorMsg.append("\" with description \"");
					errorMsg.append(colorDescription);
					errorMsg.append("\"");
					callback.logError(errorMsg.toString(), nfe);
				}
			
			} else if ("version".equals(name)) {
				
				// The version is trimmed and compared in endDocument with the stored hash.
				configVersion = sb.toString().trim();
				
			}
			// A separate check, so the customer id is read whatever branch ran above.
			if ("CustomerID".equals(name)) {
			
				customerId = sb.toString().trim();
				
			}
			// Clears the buffer and attributes after any known element, so text after a nested
			// child is not added to its parent.
			if (usedTags.contains(name)) {
				sb = null;
				attributesMap = null;
			}
		}
		catch (RuntimeException e)
		{
			callback.logError("Exception in endElement: " + name, e);
			throw e;
		}
	}
	
	/**
	 * writes the parsed configuration to the persistence
	 * called when end of document is reached
	 */
	public void endDocument()
	{
		try
		{
			// Reported before the version check, so the customer id reaches the callback even when
			// the rest of the update is skipped.
			if (customerId != null && !"".equals(customerId)) {
				callback.customerIdSetInXML(customerId);
			}
			
			// skip the update if the configuration version is unchanged
			if (configVersion != null && configVersion.equals(persistenceService.getConfigUrlVersionHash()))
			{
				// Returning here skips the defaults, resets and saves below. Settings that
				// endElement already wrote directly stay written.
				return;
			}
			
			// write translations to flash
			Hashtable persistedTranslations = persistenceService.getTranslations();
			boolean translationsChanged = false;
			// Translations count as changed when none are stored or the counts differ. Otherwise
			// each new translation is looked up by its lowercased name, and the first unequal one
			// counts as a change.
			if (persistedTranslations == null || newTranslations.size() != persistedTranslations.size()) {
				translationsChanged = true;
			} else {
				Translation newTranslation;
				Translation persistedTranslation;
				Enumeration translations = newTranslations.elements();
				while (translations.hasMoreElements()) {
					newTranslation = (Translation)translations.nextElement();
					persistedTranslation = (Translation)persistedTranslations.get(newTranslation.getName().toLowerCase());
					if (newTranslation.equals(persistedTranslation) == false) {
						translationsChanged = true;
						break;
					}
				}
			}
			if (translationsChanged == true) {
				// On a change, all translations are reset and rewritten from this document, so
				// translations absent from it are removed.
				translationService.resetTranslations();
				Translation translation;
				Enumeration translations = newTranslations.elements();
				while (translations.hasMoreElements()) {
					translation = (Translation)translations.nextElement();
					translationService.setTranslation(translation, translation.getName());
				}
				translationService.saveTranslations();
				callback.configChanged();
				callback.logDebug("translations changed");
			}
			
			boolean colorsChanged = false;
			boolean colorForceChanged = false;
			boolean defaultThemeNameChanged = false;
			boolean customerLogoChanged = false;
			boolean themesChanged = false;
			
			if (persistenceService.isForceXmlColors() != forceColor)
			{
				colorForceChanged = true;
				callback.logDebug("force colors status changed to " + forceColor);
			}
			callback.setDirty();
			persistenceService.setForceXmlColors(forceColor);
			
			// With forced colors and no default theme, the first named theme becomes the default.
			if ((defaultThemeName == null || "".equals(defaultThemeName)) && forceColor == true)
			{
				defaultThemeName = firstThemeName;
			}
			
			String persistedDefaultThemeName = persistenceService.getXmlDefaultThemeName();
			if ((defaultThemeName == null && persistedDefaultThemeName != null) || (defaultThemeName != null && !defaultThemeName.equals(persistedDefaultThemeName))) {
				defaultThemeNameChanged = true;
				callback.logDebug("default XML theme name changed to " + defaultThemeName);
			}
			persistenceService.setXmlDefaultThemeName(defaultThemeName);
			
			// Matched colors are removed from the table returned by the store, so anything left at
			// the end is a color missing from this document. For example, stored {a, b} and new
			// {a} leaves b and counts as a change.
			Hashtable oldColors = persistenceService.getXmlColors();
			if (oldColors == null && colors != null) {
				colorsChanged = true;
			} else if (oldColors != null) {
				SapColor oldColor;
				SapColor newColor;
				Enumeration newColors = colors.elements();
				while (newColors.hasMoreElements()) {
					newColor = (SapColor)newColors.nextElement();
					oldColor = (SapColor)oldColors.get(newColor.getName());
					if ((oldColor == null && newColor != null) || (oldColor != null && !oldColor.equals(newColor))) {
						colorsChanged = true;
					}
					if (oldColor != null) {
						oldColors.remove(oldColor.getName());
					}
				}
				if (oldColors.size() > 0) {
					colorsChanged = true;
				}
			}
			if (colorsChanged)
			{
				callback.logDebug("colors changed");
			}
			persistenceService.setXmlColors(colors);
			
			// Same matching and leftover check for themes; a theme change is only logged, with no
			// change notice of its own.
			Hashtable oldThemes = persistenceService.getXmlThemes();
			if (oldThemes == null && sapThemes != null) {
				themesChanged = true;
			} else if (oldThemes != null) {
				SapTheme oldTheme;
				SapTheme newTheme;
				Enumeration newThemes = sapThemes.elements();
				while (newThemes.hasMoreElements()) {
					newTheme = (SapTheme)newThemes.nextElement();
					oldTheme = (SapTheme)oldThemes.get(newTheme.getName());
					if ((oldTheme == null && newTheme != null) || (oldTheme != null && !oldTheme.equals(newTheme))) {
						themesChanged = true;
					}
					if (oldTheme != null) {
						oldThemes.remove(oldTheme.getName());
					}
				}
				if (oldThemes.size() > 0) {
					themesChanged = true;
				}
			}
			if (themesChanged || defaultThemeNameChanged)
			{
				callback.logDebug("themes changed");
			}
			persistenceService.setXmlThemes(sapThemes);
			
			if (!colorsChanged && configReset)
			{
			
			}
			
			// A change notice is sent here only for colors or the force flag.
			if (colorsChanged || colorForceChanged || customerLogoChanged)
			{
				callback.logInfo("color options changed");
				callback.configChanged();
			}
				
			callback.logInfo("parsing of client config done.");
			
			// reset workflow settings that were not given in the XML
			if (!workflowLineDelimiterSet) {
				persistenceService.setWorkflowParserLineDelimiter(null);
			}
			if (workflowInfoSet == false) {
				persistenceService.setWorkflow(materialFactory.createMWAWorkflowInstance());
			}
			
			// Always written; a change is reported only when it differs from the stored flag.
			boolean persistedWfIntegration = persistenceService.isDataServiceWorkflowIntegrationEnabled();
			persistenceService.setDataServiceWorkflowIntegrationEnabled(dataServiceWorkflowIntegration);
			if (dataServiceWorkflowIntegration != persistedWfIntegration) {
				callback.logInfo("data service workflow integration changed to " + dataServiceWorkflowIntegration);
				callback.configChanged();
			}
			
			boolean persistedIsApprovalsInInbox = persistenceService.isDefaultApprovalsInInbox();
			// Only bbIntegrationType "none" turns approvals-in-inbox off; "all", the default, or
			// any other text keeps it on.
			boolean newIsApprovalsInInbox = "none".equals(bbIntegrationType) == false;
			if (newIsApprovalsInInbox != persistedIsApprovalsInInbox) {
				persistenceService.setDefaultApprovalInInbox(newIsApprovalsInInbox);
				callback.logInfo("bb workflow integration type changed");
				callback.configChanged();
			}
			
			// Subject and sender are written only when they differ, with null meaning no default.
			String persistedBBIntegrationDefaultSubject = persistenceService.getBBIntegrationDefaultSubject();
			if ((bbIntegrationDefaultSubject == null && persistedBBIntegrationDefaultSubject != null) || 
				(bbIntegrationDefaultSubject != null && !bbIntegrationDefaultSubject.equals(persistedBBIntegrationDefaultSubject))) {
				persistenceService.setBBIntegrationDefaultSubject(bbIntegrationDefaultSubject);
				callback.logInfo("bb workflow integration default subject changed");
				callback.configChanged();
			}
			
			String persistedBBIntegrationDefaultSender = persistenceService.getBBIntegrationDefaultSender();
			if ((bbIntegrationDefaultSender == null && persistedBBIntegrationDefaultSender != null) || 
				(bbIntegrationDefaultSender != null && !bbIntegrationDefaultSender.equals(persistedBBIntegrationDefaultSender))) {
				persistenceService.setBBIntegrationDefaultSender(bbIntegrationDefaultSender);
				callback.logInfo("bb workflow integration default sender changed");
				callback.configChanged();
			}
			
			
			// Without a notifications element, an empty notification container replaces the stored
			// one.
			if (notificationInfoSet == false) {
				persistenceService.setNotification(materialFactory.createMWANotificationInstance());
			}
			
			// set default values for settings that were not given in the XML
			if (pushNotificationSet == false)
			{
				// Without a pushNotification enabled attribute, push notifications are switched
				// off if they were on.
				if (persistenceService.isUsePushNotifications() == true)
				{
					persistenceService.setUsePushNotifications(false);
					callback.configChanged();
					callback.logDebug("data services push notification activation changed to false");
				}
			}
			if (pushPortSet == false)
			{
				// Without a port attribute, a stored port other than 6145 is replaced with null.
				if (persistenceService.getDataServicePushPort() != 6145)
				{
					persistenceService.setDataServicePushPort(null);
					callback.configChanged();
					callback.logDebug("data services push port changed");
				}
			}
			// Absent visibility elements make their sections visible again, without a change
			// notice.
			if (accountsVisibilitySet == false) {
				persistenceService.setAccountsVisible(true);
			}
			if (inventoryVisibilitySet == false) {
				persistenceService.setInventoryVisible(true);
			}
			if (workflowVisibilitySet == false) {
				persistenceService.setWorkflowsVisible(true);
			}
			if (opportunitiesVisibilitySet == false) {
				persistenceService.setOpportunitiesVisible(true);
			}
			if (leadsVisibilitySet == false) {
				persistenceService.setLeadsVisible(true);
			}
			if (dataServicesVisibilitySet == false) {
				persistenceService.setDataServicesVisible(true);
			}
			if (demohintsDemoWorkflowsSet == false) {
				persistenceService.setDemoHintDemoWorkflows(false);
			}
			// Absent ERP settings fall back to an empty URL, "username" authentication and empty
			// endpoint names.
			if (webserviceBackendUrlFromXMLSet == false) {
				persistenceService.setWebserviceBackendUrlFromXML("");
			}
			if (webserviceBackendAuthTypeSet == false) {
				persistenceService.setWebserviceBackendAuthType("username");
			}
			if (sapErpCustomerERPAddressBasicDataByNameAndAddressURLSet == false) {
				persistenceService.setWebserviceEndpointName("SAP_ERP_CustomerERPAddressBasicDataByNameAndAddressURL", "");
			}
			if (sapErpInventoryByLocationAndMaterialURLSet == false) {
				persistenceService.setWebserviceEndpointName("SAP_ERP_InventoryByLocationAndMaterialURL", "");
			}
			if (sapErpCustomerERPByIDURLSet == false) {
				persistenceService.setWebserviceEndpointName("SAP_ERP_CustomerERPByIDURL", "");
			}
			if (sapErpMaterialSimpleByIDAndDescriptionURLSet == false) {
				persistenceService.setWebserviceEndpointName("SAP_ERP_MaterialSimpleByIDAndDescriptionURL", "");
			}
			if (sapErpTradeReceivablesPayablesAccountERPSplitItemGroupByCustomerIDURLSet == false) {
				persistenceService.setWebserviceEndpointName("SAP_ERP_TradeReceivablesPayablesAccountERPSplitItemGroupByCustomerIDURL", "");
			}
			if (sapErpOutboundDeliverySimpleByCustomerURLSet == false) {
				persistenceService.setWebserviceEndpointName("SAP_ERP_OutboundDeliverySimpleByCustomerURL", "");
			}
			if (sapErpOutboundDeliveryByIDURLSet == false) {
				persistenceService.setWebserviceEndpointName("SAP_ERP_OutboundDeliveryByIDURL", "");
			}
			if (sapErpSalesOrderERPBasicDataByElementsURLSet == false) {
				persistenceService.setWebserviceEndpointName("SAP_ERP_SalesOrderERPBasicDataByElementsURL", "");
			}
			if (sapErpSalesOrderByIDURLSet == false) {
				persistenceService.setWebserviceEndpointName("SAP_ERP_SalesOrderByIDURL", "");
			}
			
			
			// set default values for general parameters that were not given in the XML
			if (clientConfigurationAllowedSet == false && persistenceService.isClientConfigurationAllowed() == false)
			{
				persistenceService.setClientConfigurationAllowed(true);
				callback.configChanged();
				callback.logDebug("client configuration allowed setting changed to true");
			}
			if (autoReloadPageIntervalSet == false && persistenceService.getDefaultAutoReloadPageIntervalMinutes() != 30)
			{
				persistenceService.setDefaultAutoReloadPageIntervalMinutes(30);
				callback.configChanged();
				callback.logDebug("auto reload page interval changed");
			}
			if (fileDownloadMaxResponseSizeSet == false && persistenceService.getFileDownloadMaxResponseSize() != 200000)
			{
				persistenceService.setFileDownloadMaxResponseSize(200000);
				callback.configChanged();
				callback.logDebug("file download max response size changed");
			}
			if (webserviceRetryIntervalSet == false && persistenceService.getWebserviceRetryInterval() != 6666)
			{
				persistenceService.setWebserviceRetryInterval(6666);
				callback.configChanged();
				callback.logDebug("web service retry interval changed");
			}
			if (defaultShowSplashScreenSet == false && persistenceService.isShowSplashDefault() != true)
			{
				persistenceService.setShowSplashDefault(true);
				callback.configChanged();
				callback.logDebug("default show splash screen setting changed to true");
			}
			if (defaultSavePWAllowedSet == false && persistenceService.isPasswordStorageAllowedDefault() != true)
			{
				persistenceService.setPasswordStorageAllowedDefault(true);
				callback.configChanged();
				callback.logDebug("default password storage allowed setting changed to true");
			}
			if (defaultToolTipDelaySet == false && persistenceService.getDefaultToolTipDelay() != 500)
			{
				persistenceService.setDefaultToolTipDelay(500);
				callback.configChanged();
				callback.logDebug("default tool tip delay changed");
			}
			if (defaultNavigationModeSet == false && persistenceService.getDefaultNavigationMode() != 0)
			{
				persistenceService.setDefaultNavigationMode(0);
				callback.configChanged();
				callback.logDebug("default navigation mode changed");
			}
			if (workflowInboxRefreshIntervalMinutesSet == false && persistenceService.getWorkflowInboxRefreshIntervalMinutes() != -1)
			{
				persistenceService.setWorkflowInboxRefreshIntervalMinutes(-1);
				callback.configChanged();
				callback.logDebug("WorkflowInboxRefreshIntervalMinutes changed");
			}
			// Absent maintenance windows clear a non-empty stored list.
			if (maintenanceWindowsSet == false && persistenceService.getMaintenanceWindows() != null && persistenceService.getMaintenanceWindows().size() > 0)
			{
				persistenceService.setMaintenanceWindows(null);
				callback.configChanged();
				callback.logDebug("maintenance windows changed");
			}
			
			String persistedMaintenanceInformationText = persistenceService.getMaintenanceInformationText();
			// The maintenance text and alternate title are written only when they differ from the
			// stored values, with null handled as a value.
			if ((maintenanceInformationText == null && persistedMaintenanceInformationText != null) || (maintenanceInformationText != null && !maintenanceInformationText.equals(persistedMaintenanceInformationText))) {
				persistenceService.setMaintenanceInformationText(maintenanceInformationText);
				callback.configChanged();
				callback.logDebug("maintenance information text changed");
			}
			
			String persistedAlternateAppTitle = persistenceService.getAlternateAppTitle();
			if ((alternateAppTitleText == null && persistedAlternateAppTitle != null) || (alternateAppTitleText != null && !alternateAppTitleText.equals(persistedAlternateAppTitle)))
			{
				callback.setDirty();
				persistenceService.setAlternateAppTitle(alternateAppTitleText);
				callback.configChanged();
				callback.logDebug("alternate app title changed");
			}
			
			// Without configValues, the default time to live is set to Long.MAX_VALUE.
			if (configValuesSet == false) {
				persistenceService.setDefaultTimeToLive(Long.MAX_VALUE);
			}
			if (backendsSet == false)
			{
				// Without a backends element, the backend list is emptied and saved, and the
				// address book backend is cleared.
				persistenceService.setDataServiceBackends(new Vector());
				persistenceService.setDataServiceBackendForAddressbookIntegration(null);
				persistenceService.saveDataServiceBackends();
			}
			if (ssoConfigSet == false)
			{
				// Without ssoConfig, the stored SSO configurations are replaced with an empty
				// list.
				persistenceService.setSSOConfigurations(new Vector());
			}
			// Runs after the backends and SSO configurations for this document are final.
			persistenceService.cleanUpStoredCredentials();
			
			// Storing the version lets the next document with the same version take the early
			// return above.
			persistenceService.setConfigUrlVersionHash(configVersion);
			persistenceService.saveXmlThemeOptions();
			persistenceService.saveOptions();
		}
		catch (RuntimeException e)
		{
			callback.logError("Exception in endDocument", e);
			throw e;
		}
	}
	
}
