/*
 * Fetches a configuration XML over HTTP GET and applies it. getURL builds the request URL,
 * optionally adding device details and a version hash. getHeaders adds a conditional-request
 * timestamp, a device ID and Basic credentials looked up by the current URL. handleConnection
 * reads the response according to its status code, parses the body with one of two SAX handlers,
 * and reports the outcome to the LoadConfigHandler. configUrl is the one piece of mutable state:
 * handleRedirect replaces it, and later URL building and credential lookups then use the new
 * value.
 */
package com.dalverix.android.sap.comm.communications;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import com.dalverix.android.sap.R;
import com.dalverix.android.sap.comm.CommInterceptor;
import com.dalverix.android.sap.comm.HttpAuth;
import com.dalverix.android.sap.comm.handler.LoadConfigHandler;
import com.dalverix.android.sap.license.xmlhandler.XMLCheckConfigHandler;
import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.materials.MaterialFactoryImpl;
import com.dalverix.android.sap.services.PersistenceService;
import com.dalverix.android.sap.ui.activities.SAPActivity;
import com.dalverix.sap.shared.materials.MaterialFactory;
import com.dalverix.sap.shared.options.xmlhandler.XMLConfigHandler;
import com.dalverix.sap.shared.options.xmlhandler.XMLConfigHandlerCallback;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class LoadConfigCommunication implements Communication {

	private static final String LOG_TAG = "LoadConfigComm";
	
	private PersistenceService persistenceService;
	private LoadConfigHandler handler;
	private String configUrl;
	private String configUrlVersionHash;
	/**
	 * Milliseconds since the epoch, because it is passed straight to the Date constructor; a value
	 * of zero or less means no If-Modified-Since header is sent.
	 */
	private long lastConfigUrlTime;
	private boolean addDeviceInformation;
	/**
	 * When true, the response is only scanned for a customer ID, and nothing is persisted.
	 */
	private boolean customerIDCheckOnly;
	/**
	 * Written by the parser callback during handleConnection and passed to the handler afterwards,
	 * so it holds a value only for the most recent parse.
	 */
	private String customerIdFromConfigXML;
	
	public LoadConfigCommunication(String configUrl, long lastConfigUrlTimer, String configUrlVersionHash, PersistenceService persistenceService, LoadConfigHandler handler, boolean addDeviceInformation, boolean customerIDCheckOnly) {
		this.configUrl = configUrl;
		this.lastConfigUrlTime = lastConfigUrlTimer;
		this.configUrlVersionHash = configUrlVersionHash;
		
		this.persistenceService = persistenceService;
		this.handler = handler;
		this.addDeviceInformation = addDeviceInformation;
		this.customerIDCheckOnly = customerIDCheckOnly;
	}
	
	/**
	 * A URL containing the excluded host substring is returned exactly as configured, with no
	 * query parameters added.
	 */
	public String getURL(Context context) {
		if (configUrl != null && !(configUrl.indexOf("tinyurl.com") >= 0)) {
			if (addDeviceInformation) {
				// Device details go into the query string in a fixed order. For example, with a
				// hash "abc" the URL ends in "...&ScreenResolutionHeight=<h>&version=abc".
				String url = configUrl + "?OS=Android";
				url += "&OSVersion=" + Build.VERSION.RELEASE;
				boolean hasTwoPanes = context.getResources().getBoolean(R.bool.has_two_panes);
				url += "&DeviceType=" + (hasTwoPanes?"Tablet":"Smartphone");
				PackageInfo pi;
				try {
					pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
					url += "&AppVersion=" + pi.versionName;
				} catch (PackageManager.NameNotFoundException e) {
					Logger.w(LOG_TAG, "unable to add app version to ConfigXML URL", e);
				}
				
				WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
				if (wm != null) {
					Display display = wm.getDefaultDisplay();
					url += "&ScreenResolutionWidth=" + display.getWidth();
					url += "&ScreenResolutionHeight=" + display.getHeight();
				} else {
					Logger.w(LOG_TAG, "unable to add screen resolution to ConfigXML URL");
				}
				
				// The version hash always comes last, so the same parameter name is used with or
				// without device details.
				if (configUrlVersionHash != null) {
					url += "&version=" + configUrlVersionHash;
				}
				
				return url;
			} else {
				// Without device details the hash is the only parameter, for example configUrl +
				// "?version=abc".
				if (configUrlVersionHash != null) {
					String url = configUrl + "?version=" + configUrlVersionHash;
					return url;
				} else {
					return configUrl;
				}
			}
		}
		
		return configUrl;
	}

	public Hashtable<String, String> getHeaders(Context context) {
		Hashtable<String, String> headers = new Hashtable<String, String>();
		// With no stored timestamp the header is left out, so the server is expected to return the
		// full body rather than 304.
		if (lastConfigUrlTime > 0) {
			Date lastModifiedDate = new Date(lastConfigUrlTime);
			String lastModifiedString = timeToGMTString(lastModifiedDate);
			System.out.println(lastModifiedString);
			
			headers.put("If-Modified-Since", lastModifiedString);
		}
		
		String deviceId = SAPActivity.getDeviceID(context);
		if (deviceId != null) {
			headers.put("DeviceID", deviceId);
		}
		
		// Credentials are keyed by configUrl, so after a redirect they are looked up for the new
		// location.
		String username = persistenceService.getHttpUsername(configUrl);
		String password = persistenceService.getHttpPassword(configUrl);
		// Basic auth is added only when both the username and the password are non-null and
		// non-empty.
		if (username != null && !"".equals(username) && password != null && !"".equals(password)) {
			String basicAuth = HttpAuth.generateBasicAuth(username, password);
			if (basicAuth != null) {
				headers.put("Authorization", basicAuth);
				Logger.d(LOG_TAG, "setting http basic authentication for ConfigXML: " + username + ", password length: " + password.length());
			} else {
				Logger.w(LOG_TAG, "unable to set http basic authentication data");
			}
		}
		
		return headers;
	}

	public String getRequestMethod() {
		return "GET";
	}

	public Vector<CommInterceptor> getInterceptors() {
		return new Vector<CommInterceptor>();
	}

	public void writePostData(Context context, OutputStream os) throws IOException {
		// nothing
	}

	public void handleConnection(HttpURLConnection httpConnection) throws IOException {
		int responseCode = httpConnection.getResponseCode();
		
		// 304 counts as success with no parsing, and the stored options are left as they are.
		if (responseCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
			Logger.d(LOG_TAG, "no changes in ConfigXML");
			handler.sendLoadConfigFinished();
			
		} else if (responseCode == HttpURLConnection.HTTP_OK) {
			// The timestamp is taken before the download, and it is stored as the config update
			// time only after a full parse succeeds.
			final long currentTime = System.currentTimeMillis();
			
			// Read and parse XML from InputStream
			BufferedReader reader = null;
			StringBuffer sb = new StringBuffer();
			try {
				String line = null;
				reader = new BufferedReader(new InputStreamReader(httpConnection.getInputStream(), "UTF-8"));
				while ((line = reader.readLine()) != null)  {
					// readLine strips line terminators, so each line is rejoined with "\n" before
					// the whole body is parsed from memory.
					sb.append(line + "\n");
				}
				
				// Cleared before parsing so that a customer ID from an earlier response is not
				// reported when the new XML has none.
				customerIdFromConfigXML = null; // reset customer id
				
				MaterialFactory materialFactory = new MaterialFactoryImpl();
				// The callback forwards parser log messages to Logger and captures the customer
				// ID. It ignores dirty and changed notifications, because persistence is handled
				// explicitly below.
				XMLConfigHandlerCallback callback = new XMLConfigHandlerCallback() {			
					public void setDirty() {
					}
					
					public void logWarn(String message, Throwable t) {
						Logger.w(LOG_TAG, message, t);
					}
					
					public void logWarn(String message) {
						Logger.w(LOG_TAG, message);
					}
					
					public void logInfo(String message) {
						Logger.i(LOG_TAG, message);
					}
					
					public void logError(String message, Throwable t) {
						Logger.e(LOG_TAG, message, t);
					}
					
					public void logError(String message) {
						Logger.e(LOG_TAG, message);
					}
					
					public void logDebug(String message) {
						Logger.d(LOG_TAG, message);
					}
					
					public void customerIdSetInXML(String customerId) {
						customerIdFromConfigXML = customerId;
					}
					
					public void configChanged() {
					}
				};
				// Check-only mode parses with XMLCheckConfigHandler and skips saving the options
				// and the update time.
				if(customerIDCheckOnly) {
					SAXParserFactory spf = SAXParserFactory.newInstance();
					spf.setNamespaceAware(true);
					// external entities are never resolved
					spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
					spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					SAXParser sp = spf.newSAXParser();
					sp.parse(new InputSource(new StringReader(sb.toString())), new XMLCheckConfigHandler(callback));
				} else {
					SAXParserFactory spf = SAXParserFactory.newInstance();
					spf.setNamespaceAware(true);
					// external entities are never resolved
					spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
					spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					SAXParser sp = spf.newSAXParser();
					sp.parse(new InputSource(new StringReader(sb.toString())), new XMLConfigHandler(callback, materialFactory, persistenceService, persistenceService, false));
					
					// The update time and the saved options are written only after parse returns
					// without an exception, so a failed parse leaves both unchanged.
					persistenceService.setConfigUpdateTime(currentTime);
					
					persistenceService.saveOptions();
				}
				
				// The customer ID is handed over before the finished signal, so the handler has it
				// by the time completion is reported.
				handler.setCustomerIdFromConfig(customerIdFromConfigXML);
				
				handler.sendLoadConfigFinished();
				
			} catch (IOException e) {
				Logger.e(LOG_TAG, "error handling response while loading ConfigXML", e);
				// Read errors report -2, the same code used for bad HTTP statuses and connection
				// exceptions; parse failures report -3.
				handler.sendLoadConfigFailed(-2);
				
			} catch (ParserConfigurationException e) {
				Logger.e(LOG_TAG, "parsing error while loading ConfigXML", e);
				if (persistenceService.isTraceLoggingAllowed()) {
					// The raw body is logged only when the persistence service allows trace
					// logging.
					Logger.t(LOG_TAG, "server response: " + sb.toString());
				}
				handler.sendLoadConfigFailed(-3);
				
			} catch (SAXException e) {
				Logger.e(LOG_TAG, "parsing error while loading ConfigXML", e);
				if (persistenceService.isTraceLoggingAllowed()) {
					Logger.t(LOG_TAG, "server response: " + sb.toString());
				}
				handler.sendLoadConfigFailed(-3);
				
			} catch (Exception e) {
				// Catches any other failure during parsing or saving and reports it as a parse
				// failure (-3).
				Logger.e(LOG_TAG, "unknown parsing error while loading ConfigXML", e);
				if (persistenceService.isTraceLoggingAllowed()) {
					Logger.t(LOG_TAG, "server response: " + sb.toString());
				}
				handler.sendLoadConfigFailed(-3);

			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
						Logger.w(LOG_TAG, "closing reader failed", e);
					}
				}
			}
		} else if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
			Logger.w(LOG_TAG, "http authentication missing.");
			handler.sendLoadConfigAuthNeeded();
			
		} else if (responseCode == HttpURLConnection.HTTP_PROXY_AUTH) {
			Logger.w(LOG_TAG, "proxy authentication missing.");
			handler.sendLoadConfigProxyAuthNeeded();
			
		} else {
			Logger.w(LOG_TAG, "Load config failed (ResponseCode: " + responseCode + ")");
			handler.sendLoadConfigFailed(-2);
		}
	}
	
	/**
	 * Produces the HTTP date form "EEE, dd MMM yyyy HH:mm:ss GMT", using US day and month names
	 * and a zero-offset calendar, so the header does not depend on the device locale or time zone.
	 */
	private String timeToGMTString(Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss", Locale.US);
	    final Calendar cal = Calendar.getInstance(new SimpleTimeZone(0, "GMT"));
	    sdf.setCalendar(cal);
		return sdf.format(date) + " GMT";
	}

	/**
	 * Exceptions raised outside handleConnection are reported with the same -2 code as non-success
	 * HTTP statuses.
	 */
	public void handleException(Exception e) {
		Logger.e(LOG_TAG, "error loading ConfigXML", e);
		handler.sendLoadConfigFailed(-2);
	}

	/**
	 * Only the URL is replaced; the flag to switch to GET has no effect here because the request
	 * method is always GET.
	 */
	public void handleRedirect(String location, boolean changeRequestToGET) {
		this.configUrl = location;
	}

}
