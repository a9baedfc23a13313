/*
 * Checks the app's license on a worker thread. The constructor gathers device identifiers and the
 * app version. run() may first ask for the phone-state permission, then checkLicense() either
 * answers from the persisted state or posts an AES-encrypted XML request and decrypts and parses
 * the XML reply. The result is written back through the persistence service: state, expiry,
 * allowed modules, message and branding file. It is then reported through the handler, and when
 * the proxy answered 407 every outcome goes to the proxy-authentication callback instead. An
 * exception during the request causes one retry against the fallback URL. When the server cannot
 * be reached, a seven-day grace period keeps the previous state.
 */
package com.dalverix.android.sap.license;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.dalverix.android.sap.R;
import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.permission.PermissionRequestController;
import com.dalverix.android.sap.services.PersistenceService;
import com.dalverix.android.sap.util.IOUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Callers start this thread; the fields hold the request data and the retry flags that
 * checkLicense() shares with its own recursive retry.
 */
public class LicenseCheck extends Thread
{
	private static final String LOG_TAG = "LicenseCheck"; 
	private static final String LICENSE_SERVER_URL = "https://license.vendor.example/UBBL/";
	/**
	 * Used only for the single retry that follows an exception on the first URL.
	 */
	private static final String LICENSE_SERVER_URL_FALLBACK = "http://license.vendor.example/UBBL/";

	/**
	 * The bytes of this string both encrypt the request and decrypt the response; their count must
	 * be a valid AES key length (16, 24 or 32), otherwise cipher init throws and the attempt
	 * fails.
	 */
	private static final String SECRET_KEY = "YOUR_SECRET_KEY1";

	/******* Request-XML schema: *********************
	
	<licenseinfo>
		<imei>...</imei> -OR-
		<mac>...</mac> -OR-
		<pin>...</pin>
		
		<devicetype>...</devicetype>
		<firmware>...</firmware>
		<version>...</version>
		<timestamp>yyyy-MM-dd'T'HH:mm:ssZ</timestamp> e.g. 2009-01-01T11:01:30+0200
		<product>...</product> e.g. "Mobility for SAP"
		<customerID>...</customerID>
		<emails>
			<email>email address1</email>
			<email>email address2</email>
			...
		</emails>
		<requestproperties>
			<property>
				<key>...</key>
				<value>...</value>
			</property>
			...
		</requestproperties>
	</licenseinfo>
	
	********************************************
	
	********* Response-XML schema: **************
	
	if the timestamp value differs by more than 12 hours from the device time or is invalid, the license is treated as invalid.
	<response>
		<timestamp>...</timestamp> current server time, unix time in milliseconds
		
		<valid>true|false</valid>
		
		if the current date is after this date, it is treated as invalid license.
		<validuntil>...</validuntil> unix time in milliseconds
		
		<config>
			<configuration>
				<key>...</key> currently, only a "BrandingUrl" config is supported 
				<value>...</value> branding file name
			</configuration>
			...
		</config>
		
		<message>...</message> optional license message
	</response>
		
	********************************************
	
	*/
	
	private static final String PRODUCT = "Mobility for SAP"; 

	/**
	 * Set only when an exception escapes the request, and that is what triggers the fallback
	 * retry; HTTP error codes leave it false.
	 */
	private boolean error; // error state of the license check
	/**
	 * Limits the retry to one and makes the catch block apply the grace-period rule on the second
	 * attempt.
	 */
	private boolean fallbackUsed;
	/**
	 * Set on a 407 reply and reset at the start of each attempt; while it is true, valid(),
	 * validUntil(), invalid() and failed() all report through the proxy callback.
	 */
	private boolean proxyAuthNeeded;
	
	private String url;
	/**
	 * The request carries only the first non-empty identifier, in the order imei, mac, pin.
	 */
	private String imei;
	private String mac;
	private String pin;
	private String model;
	private String firmwareVersion;
	private String softwareVersion;

	private String customerId;

	private Context context;
	private LicenseCheckHandler handler;
	private PermissionRequestController permissionController;
	private PersistenceService licensePersistenceService;

	// e-mail addresses sent with the license request
	private Vector<String> emails; 
	
	/**
	 * Produces text such as 2009-01-01T11:01:30+0200, as the request schema expects; Locale.US
	 * keeps the digits ASCII whatever the device locale is.
	 */
	private SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);

	/**
	 * When true, the 24-hour cached result is ignored and the server is always asked.
	 */
	private boolean forceCheck;
	
	/**
	 * One key can map to several values, and each value is sent as its own property element under
	 * that key.
	 */
	private Hashtable<String, Vector<String>> licenseRequestProperties;
	
	/**
	 * The IMEI is read here only if the permission is already granted; otherwise run() reads it
	 * after the user grants it.
	 */
	public LicenseCheck(PersistenceService licensePersistenceService, LicenseCheckHandler handler, String customerId, Context context,
		boolean forceCheck, Hashtable<String, Vector<String>> licenseRequestProperties, PermissionRequestController permissionController)
	{
		this.context = context;
		this.licensePersistenceService = licensePersistenceService;
		this.handler = handler;
		this.customerId = customerId;
		this.forceCheck = forceCheck;
		this.licenseRequestProperties = licenseRequestProperties;
		this.permissionController = permissionController;
		url = LICENSE_SERVER_URL;
		fallbackUsed = false;

		if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)
		{
			imei = getImei();
		}

		// On API 23 and above mac stays null, so a device without an IMEI sends its pin.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			if (wifiManager != null) {
				WifiInfo wInfo = wifiManager.getConnectionInfo();
				if (wInfo != null && wInfo.getMacAddress() != null && !"".equals(wInfo.getMacAddress())) {
					mac = wInfo.getMacAddress();
				}
			}
		}

		// Prefers the hardware serial and falls back to ANDROID_ID when the serial is empty.
		if (!TextUtils.isEmpty(Build.SERIAL))
		{
			pin = Build.SERIAL;
		}
		else
		{
			pin = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		
		model = Build.MODEL;
		// Sends the API level as a number string, e.g. "23", not a release name.
		firmwareVersion = String.valueOf(Build.VERSION.SDK_INT);
		try
		{
			// If this lookup throws, softwareVersion stays null and the version element is left
			// out of the request.
			PackageInfo packageinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0); 
			softwareVersion = packageinfo.versionName;
		}
		catch(Exception e)
		{
			Logger.e(LOG_TAG, "get software version failed", e);
		}
		// Starts empty, so the request carries an empty emails element.
		emails = new Vector<String>();
	}	
	
	/**
	 * Same as the full constructor with forceCheck false, so a recent cached result can end the
	 * check without a request.
	 */
	public LicenseCheck(PersistenceService licensePersistenceService, LicenseCheckHandler handler, String customerId, Context context,
		Hashtable<String, Vector<String>> licenseRequestProperties, PermissionRequestController permissionController)
	{
		this(licensePersistenceService, handler, customerId, context, false, licenseRequestProperties, permissionController);
	}
	
	/**
	 * The check runs directly when the device lacks telephony or the permission is held; otherwise
	 * it continues in the permission callback.
	 */
	public void run()
	{
		// request READ_PHONE_STATE permission if the telephony feature is present
		if( !context.getPackageManager().hasSystemFeature("android.hardware.telephony") || 
			ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED )
		{
			// we already have permission to read phone state or READ_PHONE_STATE is not needed for this build
			checkLicense();
		}
		else
		{
			// The explanation joins two string resources with a blank line between them.
			String explanation = context.getString(R.string.read_phone_state_permission_needed) + "\n\n" + context.getString(R.string.grant_phone_permission);
			permissionController.requestPermission(android.Manifest.permission.READ_PHONE_STATE,
				explanation,
				true,
				new PermissionRequestController.PermissionRequestCallback()
				{
					@Override
					public void onPermissionResult(boolean granted)
					{
						// On grant, the IMEI that the constructor skipped is read, and
						// checkLicense(), which does blocking network I/O, runs on a new thread
						// rather than on the thread delivering the callback.
						if (granted)
						{
							Logger.d(LOG_TAG, "permission granted for reading phone state in order to check license");
							imei = getImei();
							new Thread()
							{
								@Override
								public void run()
								{
									checkLicense();
								}
							}.start();
						}
						else
						{
							// Reason -3 marks a refused permission; no request is sent in that
							// case.
							Logger.w(LOG_TAG, "permission denied for reading phone state in order to check license");
							// read phone state permission was denied
							failed(-3);
							return;
						}
					}
				});
		}
	}
	
	/**
	 * Loads the persisted license data into locals and may return early from the cache. Otherwise
	 * it builds, encrypts and sends the request, then parses the reply into those locals. Finally
	 * it saves everything and reports once, or recurses once for the fallback.
	 */
	@SuppressWarnings("unused")
	private void checkLicense()
	{
		// remember last license data
		int licenseState = licensePersistenceService.getLicenseState();
		// Drives both the 24-hour cache (86,400,000 ms) and the seven-day grace period
		// (604,800,000 ms); both products fit in int without overflow.
		long lastSuccessfulCheck = licensePersistenceService.getLastSuccessfulLicenseCheck();
		long validUntil = licensePersistenceService.getLicenseValidUntilDate();
		boolean demo = licensePersistenceService.isDemo();
		long trialStart = licensePersistenceService.getTrialStart();
		String licenseMessage = null;
		String brandingConfigUrl = null;
		// This is the vector that gets persisted, and it is cleared and refilled only when the
		// reply is valid.
		Vector<String> modules = licensePersistenceService.getAllowedModules();
		
		// Captured once, so the cache, the grace period and the final expiry switch all compare
		// against the start of this attempt.
		long now = System.currentTimeMillis();
		
		// Both flags must be reset here because the fallback retry calls this method again on the
		// same object.
		proxyAuthNeeded = false;
		error = false;
		if( !forceCheck )
		{
			// license states: 0 = no license, 1 = valid, 2 = invalid, 3 = valid until, 4 = error
			if( licenseState == 1 && (lastSuccessfulCheck+24*3600*1000)>now &&
				(validUntil==0 || validUntil>now) )
			{
				// Example: state 1, last success 10 h ago, validUntil 0 gives a valid report
				// without a request; at 25 h ago the request is made.
				handler.sendLicenseCheckValid();
				return;
			}
			else
				if( licenseState == 3 && (lastSuccessfulCheck+24*3600*1000)>now &&
					validUntil>now )
				{
					// State 3 also requires a future expiry; an expired one falls through to a
					// fresh request.
					handler.sendLicenseCheckValid(validUntil);
					return;
				}
		}
		
		// build request xml
		StringBuffer str = new StringBuffer();
		// Values are appended as they are into the element layout of the request schema.
		str.append("<licenseinfo>");
		if (!TextUtils.isEmpty(imei))
		{
			str.append("<imei>");
			str.append(imei);
			str.append("</imei>");
		}
		else
		{
			if (!TextUtils.isEmpty(mac))
			{
				str.append("<mac>");
				str.append(mac);
				str.append("</mac>");
			}
			else
			{
				str.append("<pin>");
				str.append(pin);
				str.append("</pin>");
			}
		}
		str.append("<devicetype>");
		str.append(model);
		str.append("</devicetype>");
		str.append("<firmware>");
		str.append(firmwareVersion);
		str.append("</firmware>");
		// The optional elements version and customerID are omitted when their value is null.
		if(softwareVersion!=null)
		{
			str.append("<version>");
			str.append(softwareVersion);
			str.append("</version>");
		}
		str.append("<timestamp>");
		str.append(timestampFormat.format(new Date()));
		str.append("</timestamp>");
		str.append("<product>");
		str.append(PRODUCT);
		str.append("</product>");
		if (customerId != null)
		{			
			str.append("<customerID>");
			str.append(customerId);
			str.append("</customerID>");
		}
		str.append("<emails>");
		if (emails != null)
		{
			for (int i = 0; i < emails.size(); i++)
			{
				str.append("<email>");
				str.append(emails.elementAt(i));
				str.append("</email>");
			}
		}
		str.append("</emails>");
		
		// Hashtable enumeration order is unspecified, so property order may differ between
		// requests; a key with an empty vector emits nothing.
		if (licenseRequestProperties!=null && licenseRequestProperties.size()>0)
		{
			str.append("<requestproperties>");
			for(Enumeration<String> e=licenseRequestProperties.keys(); e.hasMoreElements( );)
			{
				String key = e.nextElement();
				Vector<String> values = licenseRequestProperties.get(key);
				
				for(int i=0; i<values.size(); i++)
				{ 
					str.append("<property>");
					str.append("<key>");
					str.append(key);
					str.append("</key>");
					str.append("<value>");
					str.append(values.elementAt(i));
					str.append("</value>");
					str.append("</property>");
				}
			}
			str.append("</requestproperties>");
		}
		str.append("</licenseinfo>");

		Logger.d(LOG_TAG, "current network type: " + (IOUtils.isWiFiConnected(context) ? "WiFi" : IOUtils.getNetworkType(context)));
		
		// Create connection
		DataOutputStream out = null;
		InputStream in = null;
		try
		{
			// create encrypted stream
			SecretKeySpec skeySpec = new SecretKeySpec(SECRET_KEY.getBytes(), "AES");
			Cipher cipher;

			cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
			byte[] xmlRequest = cipher.doFinal(str.toString().getBytes());
			
			// open connection
			URL _url = new URL(url);
			// The connection goes through a proxy when the persisted proxy data calls for one.
			HttpURLConnection conn = IOUtils.openConnectionProxiedIfNecessary(_url, licensePersistenceService.getProxyData(), context);

			// Set connection parameters.
			conn.setAllowUserInteraction(false);
			// With redirects not followed, a 3xx reply takes the non-OK branch below.
			conn.setInstanceFollowRedirects(false);
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setRequestMethod("POST");
		
			// write request
			out = new DataOutputStream(conn.getOutputStream());
			out.write(xmlRequest);
			out.flush();
	
			// This call completes the request and reads the status line; connection failures throw
			// here into the catch block.
			int responseCode = conn.getResponseCode();
			Logger.v(LOG_TAG, "ResponseCode: " + responseCode);
			
			if(responseCode == HttpURLConnection.HTTP_OK)
			{
				in = conn.getInputStream();
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] content = new byte[1024];
				// Buffers the whole body in memory until the stream reports no more bytes.
				while(true) // read response from server
				{
					int bytesRead = in.read(content);
					if(bytesRead <= 0)
						break;
					baos.write(content, 0, bytesRead);
				}
				byte[] clientRequestArray = baos.toByteArray();
				
				// decrypt stream
				skeySpec = new SecretKeySpec(SECRET_KEY.getBytes(), "AES");
				cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
				cipher.init(Cipher.DECRYPT_MODE, skeySpec);
				// Throws if the body is not a whole number of blocks or the padding is wrong (e.g.
				// a proxy error page), which sets error and leads to the fallback retry.
				clientRequestArray = cipher.doFinal(clientRequestArray);
				
				String xmlInputString = new String(clientRequestArray);
				InputSource src = new InputSource(new StringReader(xmlInputString));
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance ();
				try
				{
					// do not resolve external entities
					dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
					dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				}
				catch (ParserConfigurationException e)
				{
					// feature not supported by this parser
				}
				DocumentBuilder db = dbf.newDocumentBuilder ();
				Document doc = db.parse (src);
				
				// Only the first text child is read. A present but empty valid element leaves the
				// persisted state unchanged, while a missing one sets state 2 below.
				NodeList list = doc.getElementsByTagName("valid");
				if( list.getLength()>0 )
				{
					Node n = list.item(0);
					NodeList clist = n.getChildNodes();
					if( clist.getLength()>0 )
					{
						n = clist.item(0);
	
						String validStr = n.getNodeValue();
						
						// The match is exact and untrimmed, so "TRUE" or " true" counts as
						// invalid.
						if( "true".equals(validStr) )
						{
							String datestr = null;
							list = doc.getElementsByTagName("validuntil");
							if( list.getLength()>0 )
							{
								n = list.item(0);
								clist = n.getChildNodes();
								if( clist.getLength()>0 )
								{
									n = clist.item(0);
									datestr = n.getNodeValue().trim();
								}
							}
							
							// Example: no validuntil gives state 1 with validUntil 0, while
							// validuntil 1234 gives state 3 with validUntil 1234, which the final
							// switch reports as invalid because that time is past.
							if (datestr==null)
							{
								licenseState = 1;
								lastSuccessfulCheck = System.currentTimeMillis();
								validUntil = 0;
							}
							else
							{
								// A non-numeric value throws into the outer catch, which counts as
								// a request error and triggers the fallback.
								validUntil = Long.parseLong(datestr);
								licenseState = 3;
								lastSuccessfulCheck = System.currentTimeMillis();
							}
						}
						else
						{
							licenseState = 2;
							lastSuccessfulCheck = System.currentTimeMillis();
							validUntil = 0;
						}
					}
				}
				else
				{
					licenseState = 2;
					lastSuccessfulCheck = System.currentTimeMillis();
					validUntil = 0;
				}
				
				// extract the timestamp info from the server
				list = doc.getElementsByTagName("timestamp");
				if (list.getLength() > 0)
				{
					Node n = list.item(0);
					NodeList clist = n.getChildNodes();
					if (clist.getLength() > 0) 
					{
						n = clist.item(0);
						String timestampValue = n.getNodeValue();
						try
						{
							Date currentDate = new Date();
							long licenseServerLong = Long.parseLong(timestampValue);
							long diff = Math.abs(currentDate.getTime()-licenseServerLong);
							if (diff>12*3600*1000)
							{
								Logger.e(LOG_TAG, "License server response is too old.");
								licenseState = 2;
							}
						}
						catch (NumberFormatException e)
						{
							Logger.e(LOG_TAG, "License server response time invalid.");
							licenseState = 2;
						}
					}
					else
					{
						licenseState = 2;
					}
				}
				
				// A missing or empty message leaves licenseMessage null, which clears the stored
				// message when saved.
				list = doc.getElementsByTagName("message");
				if( list.getLength()>0 )
				{
					Node n = list.item(0);
					NodeList clist = n.getChildNodes();
					if( clist.getLength()>0 )
					{
						n = clist.item(0);
						String msg = n.getNodeValue();
						if( msg!=null && !"".equals(msg) )
							licenseMessage = msg;
					}
				}
	
				// Modules and configuration are read only for valid states; demo mode and the
				// trial start are cleared at the same time.
				if( licenseState == 1 || licenseState == 3 ) // valid or valid until
				{
					demo = false;
					trialStart = -1;
					modules.clear();
					
					// Only direct children named module are collected, each from its first text
					// child.
					list = doc.getElementsByTagName("allowedmodules");
					if( list.getLength() > 0 )
					{
						NodeList mlist = list.item(0).getChildNodes();
						for(int i=0; i < mlist.getLength(); i++)
						{
							Node n = mlist.item(i);
							if( "module".equals(n.getNodeName()) && n.getChildNodes().getLength()>0 )
								modules.add(n.getChildNodes().item(0).getNodeValue());
						}
					}
					
					// Configuration elements are searched across the whole document. A later
					// BrandingUrl overrides an earlier one, and with none the stored branding file
					// is cleared.
					NodeList configList = doc.getElementsByTagName("configuration");
					for(int i = 0; i < configList.getLength(); i++)
					{
						NodeList kvNodeList = configList.item(i).getChildNodes();
						String key = null;
						String value = null;

						// Key and value are picked by element name, so whitespace text nodes
						// between them are skipped.
						for(int j = 0; j<kvNodeList.getLength(); j++)
						{
							Node kvNode = kvNodeList.item(j);
							if ("key".equals(kvNode.getNodeName()) && (kvNode.getChildNodes().getLength() > 0))
							{
								key = kvNode.getChildNodes().item(0).getNodeValue();
							}
							else
							{
								if ("value".equals(kvNode.getNodeName()) && (kvNode.getChildNodes().getLength() > 0))
								{
									value = kvNode.getChildNodes().item(0).getNodeValue();
								}
							}
						}

						if (key != null && value != null)
						{
							if ("BrandingUrl".equals(key))
							{
								brandingConfigUrl = value;
							}
						}
					}
				}
			}
			else
			{
				// A 407 only marks the proxy case; the state handling below is the same as for
				// other error codes.
				if (responseCode == 407)
				{
					Logger.w( LOG_TAG, "License check failed, proxy authorization is needed" );
					proxyAuthNeeded = true;
				}
				else
					Logger.e(LOG_TAG, "License check failed with response code " + responseCode);
				
				// log error server response e.g. for a proxy authentication
				try 
				{
					in = conn.getErrorStream();
				} 
				catch (Exception e)
				{
					Logger.e(LOG_TAG, "error trying to read error stream", e);
				}
				try
				{
					// With no error body, getInputStream is tried; for error statuses it throws,
					// and that is only logged.
					if (in == null) in = conn.getInputStream();
					byte[] response = IOUtils.streamToBytes(in);
					Logger.w(LOG_TAG, "server response: " + new String(response));
				}
				catch (Exception e)
				{
					Logger.e(LOG_TAG, "error trying to read server response", e);
				}
				
				// Example: last success 3 days ago and a 500 reply keeps the previous state; at 8
				// days the state becomes 4 (error).
				if( (lastSuccessfulCheck+7*24*3600*1000)>now )
					Logger.d(LOG_TAG, "still in grace period");
				else
				{
					licenseState = 4;
					validUntil = 0;
				}
			}
			
			conn.disconnect();
		}
		catch(Exception e)
		{
			// On the first attempt the state is left alone because the retry decides it; only the
			// second attempt applies the grace rule.
			Logger.e(LOG_TAG, "License check failed", e);
			error = true;
			
			if (fallbackUsed)
			{
				if ((lastSuccessfulCheck+7*24*3600*1000)>now)
				{
					Logger.d(LOG_TAG, "still in grace period");
				}
				else
				{
					licenseState = 4;
					validUntil = 0;
				}
			}
		}
		finally
		{
			// Streams are closed whether or not the attempt succeeded.
			if(out != null)
				try { out.close(); } catch(IOException e) { Logger.w(LOG_TAG, "close ouputstream failed", e); }
			if(in != null)
				try { in.close(); } catch(IOException e) { Logger.w(LOG_TAG, "close inputstream failed", e); }					
		}
		
		// in case of an error retry with http connection
		if (error && !fallbackUsed)
		{
			// The recursive call reloads the locals from persistence, which is unchanged because
			// nothing has been saved yet.
			Logger.d(LOG_TAG, "retry after license check error");
			fallbackUsed = true;
			url = LICENSE_SERVER_URL_FALLBACK;
			checkLicense();
		}
		else
		{
			// Saves the outcome even in the grace-period and error cases, so the stored state
			// matches what is reported.
			licensePersistenceService.setLastSuccessfulLicenseCheck(lastSuccessfulCheck);
			licensePersistenceService.setLicenseState(licenseState);
			licensePersistenceService.setLicenseValidUntilDate(validUntil);
			licensePersistenceService.setAllowedModules(modules);
			licensePersistenceService.setDemo(demo);
			licensePersistenceService.setTrialStart(trialStart);
			licensePersistenceService.setLicenseMessage(licenseMessage);
			licensePersistenceService.setBrandingConfigUrl(brandingConfigUrl);
	
			licensePersistenceService.saveLicense();
			
			// Example: state 1 with validUntil 0 reports valid; state 3 with an expiry past the
			// start time reports invalid; state 4 or any unknown value reports failure reason -1.
			switch( licenseState )
			{
			case 1: // valid
				if(validUntil==0)
					valid();
				else if(validUntil>now)
					validUntil(validUntil);
				else
					invalid();
				break;
				
			case 3: // valid until
				if(validUntil>now)
					validUntil(validUntil);
				else
					invalid();
				break;
	
			case 2: // invalid
			case 0: // no license
				invalid();
				break;
			case 4: // error
				failed(-1);
				break;
			default:
				failed(-1);
			}
		}
	}
	
	/**
	 * Proxy codes 0 to 3 stand for the valid, valid-until, invalid and failed outcomes; the second
	 * argument carries the expiry or -1.
	 */
	private void valid()
	{
		if(proxyAuthNeeded)
			handler.sendLicenseCheckProxyAuthNeeded(0, -1);
		else
			handler.sendLicenseCheckValid();
	}
	
	private void validUntil(long validUntil)
	{
		if( proxyAuthNeeded )
			handler.sendLicenseCheckProxyAuthNeeded(1, validUntil);
		else
			handler.sendLicenseCheckValid(validUntil);
	}
	
	private void invalid()
	{
		if( proxyAuthNeeded )
			handler.sendLicenseCheckProxyAuthNeeded(2, -1);
		else
			handler.sendLicenseCheckInvalid();
	}
	
	/**
	 * While proxy authentication is needed, the failure reason is not passed on.
	 */
	private void failed(int reason)
	{
		if( proxyAuthNeeded )
			handler.sendLicenseCheckProxyAuthNeeded(3, -1);
		else
			handler.sendLicenseCheckFailed(reason);
	}
	
	/**
	 * getDeviceId needs READ_PHONE_STATE; the method returns null when there is no telephony
	 * service.
	 */
	private String getImei()
	{
		TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (manager != null) 
			return manager.getDeviceId();
		return null;
	}
}
