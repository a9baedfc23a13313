/*
 * Static helpers for checking device connectivity, copying and reading streams, Base64 encoding,
 * opening HTTP connections through a proxy, and installing a process-wide TLS socket factory.
 * Connections go through openConnectionProxiedIfNecessary, which takes a proxy either from the
 * default ProxySelector (via getCurrentProxySelectorConfig) or from the host and port in
 * ProxyData, and adds Basic proxy credentials when both are given. The two TLS setters build trust
 * managers through buildTrustManager and buildTrustStore (plus a client key store from
 * buildKeyStore) and then replace the default socket factory of HttpsURLConnection, which affects
 * every later HTTPS connection in the process. The class holds no state and cannot be
 * instantiated.
 */
package com.dalverix.android.sap.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.dalverix.android.sap.comm.HttpAuth;
import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.materials.ProxyData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.kobjects.base64.Base64;

public final class IOUtils {
	@SuppressWarnings("unused")
	private static final String LOG_TAG = IOUtils.class.getSimpleName();

	private IOUtils() {
		// not used
	}

	/**
	 * True only when an active network exists and is connected or still connecting; with no active
	 * network (for example in airplane mode) the result is false.
	 */
	public static boolean isConnectivityAvailable(Context context) {
		final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

		return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
	}
	
	@SuppressLint("NewApi")
	public static boolean isAirplaneModeOn(Context context) {
		// The airplane-mode flag lives in Settings.System before API 17 and in Settings.Global
		// from API 17; a missing setting reads as 0 and so yields false.
		if (Build.VERSION.SDK_INT < 17) {
			return Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) != 0;			
		} else {
			return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
		}
	}

	public static boolean isWiFiConnected(Context context) {
		final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		// From API 21 every network is scanned and the first connected Wi-Fi one gives true; older
		// versions query the single Wi-Fi NetworkInfo instead.
		if (Build.VERSION.SDK_INT >= 21) {
			for (Network n : cm.getAllNetworks()) {
				NetworkInfo nInfo = cm.getNetworkInfo(n);
				if (nInfo.getType() == ConnectivityManager.TYPE_WIFI && nInfo.isConnected()) return true;
			}
			return false;
		} else {
			final NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			return wifi.isConnected();
		}
	}

	/**
	 * Returns a readable label for the cellular data network type; the fallbacks tell apart a
	 * device without telephony, a missing READ_PHONE_STATE grant and an unavailable
	 * TelephonyManager, and any type code not listed below maps to "other".
	 */
	public static String getNetworkType(final Context context) {
		String type;
		if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
			if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
				TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				if (tm != null) {
					switch (tm.getNetworkType()) {
						case TelephonyManager.NETWORK_TYPE_UNKNOWN:
							type="unknown";
							break;
						case TelephonyManager.NETWORK_TYPE_GPRS:
							type="GPRS";
							break;
						case TelephonyManager.NETWORK_TYPE_EDGE:
							type="EDGE";
							break;
						case TelephonyManager.NETWORK_TYPE_UMTS:
							type="UMTS";
							break;
						case TelephonyManager.NETWORK_TYPE_CDMA:
							type="CDMA";
							break;
						case TelephonyManager.NETWORK_TYPE_EVDO_0:
							type="EVDO_0";
							break;
						case TelephonyManager.NETWORK_TYPE_EVDO_A:
							type="EVDO_A";
							break;
						case TelephonyManager.NETWORK_TYPE_1xRTT: 
							type="1xRTT";
							break;
						case TelephonyManager.NETWORK_TYPE_HSDPA: 
							type="HSDPA";
							break;
						case TelephonyManager.NETWORK_TYPE_HSUPA: 
							type="HSUPA";
							break;
						case TelephonyManager.NETWORK_TYPE_HSPA: 
							type="HSPA";
							break;
						case TelephonyManager.NETWORK_TYPE_IDEN: 
							type="iDen";
							break;
						case TelephonyManager.NETWORK_TYPE_EVDO_B: 
							type="EVDO_B";
							break;
						case TelephonyManager.NETWORK_TYPE_LTE: 
							type="LTE";
							break;
						case TelephonyManager.NETWORK_TYPE_EHRPD:  
							type="eHRPD";
							break;
						case TelephonyManager.NETWORK_TYPE_HSPAP: 
							type="HSPA+";
							break;
						default: 
							type="other";
							break;
					}
				} else {
					type = "unknown, no access";
				}
			} else {		
				type = "unknown, no permission";
			}
		} else {
			type = "not available";
		}
		
		return type;
	}
	
	/**
	 * The whole stream is always copied; only the return value is capped, so a 3 GB copy still
	 * completes but returns -1 because its byte count does not fit in an int.
	 */
	public static int copy(final InputStream input, final OutputStream output) throws IOException {
		final long count = copyLarge(input, output);

		if (count > Integer.MAX_VALUE) {
			return -1;
		}

		return (int) count;
	}
	
	/**
	 * Reads in 4096-byte chunks until read returns -1 and writes only the bytes actually read, so
	 * a 10000-byte input is written as 4096 + 4096 + 1808. Neither stream is flushed or closed
	 * here; that stays with the caller.
	 */
	public static long copyLarge(final InputStream input, final OutputStream output) throws IOException {
		final byte[] buffer = new byte[4096];
		long count = 0;

		int n = 0;
		while (-1 != (n = input.read(buffer))) {
			output.write(buffer, 0, n);
			count += n;
		}

		return count;
	}
	/**
	 * Reads from an InputStream into a byte array, with an initial buffer size
	 * of 1024, which grows as required.
	 * 
	 * @param stream
	 *            the input stream. May be null.
	 * 
	 * @return the input stream as a byte array
	 * 
	 * @throws IOException
	 *             if an error occurs when reading
	 * 
	 * 
	 */
	public static byte[] streamToBytes(InputStream stream) throws IOException {
		return streamToBytes(stream, 1024);
	}

	/**
	 * Reads from an InputStream into a byte array, with an initial buffer size
	 * of increment, which grows as required.
	 * 
	 * @param stream
	 *            the InputStream to read from. May be null.
	 * @param increment
	 *            the increment for the internal buffer
	 * 
	 * @return a byte array with the contents of the stream
	 * 
	 * @throws IOException
	 *             if an error occurs when reading
	 * 
	 */
	public static byte[] streamToBytes(InputStream stream, int increment) throws IOException {

		// A null stream gives null rather than an empty array. The increment only sizes the read
		// buffer; the result grows inside the ByteArrayOutputStream. The input stream is left
		// open.
		if (stream == null) {
			return null;
		} else if (increment <= 0) {
			throw new IllegalArgumentException("increment is less than or equal to 0");
		} else {
			ByteArrayOutputStream bos = null;

			try {
				bos = new ByteArrayOutputStream();
				byte[] buf = new byte[increment];

				// A read that returns 0 bytes writes nothing and the loop goes on; only -1 ends
				// it.
				for (int rd = stream.read(buf, 0, increment); rd != -1; rd = stream.read(buf, 0, increment)) {
					bos.write(buf, 0, rd);
				}

				bos.flush();

				return bos.toByteArray();
			} finally {
				if (bos != null) {
					bos.close();
				}
			}
		}
	}
	
	/**
	 * Encodes through the kobjects Base64 encoder, which appends to the StringBuffer; null input
	 * gives null.
	 */
	public static String bytesToBase64(byte[] bytes) {
		if (bytes != null) {
			StringBuffer sb = new StringBuffer();

			Base64.encode(bytes, 0, bytes.length, sb);

			return sb.toString();
		} else return null;
	}
	
	/**
	 * Returns an unconnected HttpURLConnection, so the caller still sets up and starts the
	 * request. proxyData must not be null. When no usable proxy is found, whether from system
	 * settings or from the user values, the connection goes direct.
	 */
	public static HttpURLConnection openConnectionProxiedIfNecessary(URL url, ProxyData proxyData, Context context) throws IOException {
		Proxy proxy;
		boolean isSystemProxy = false;

		if (proxyData.isUseSystemSettings()) {
			// check proxy settings through the proxyselector
			URI uri = URI.create(url.toString());
			proxy = getCurrentProxySelectorConfig(uri);
			if (proxy != null) {
				isSystemProxy = true;
			} else {
				isSystemProxy = false;							
			}
		} else {
			// User proxy values are used only with a non-empty host and a port from 0 to 65535;
			// for example, port -1 or 70000 falls back to a direct connection.
			if (TextUtils.isEmpty(proxyData.getHost()) || proxyData.getPort() < 0 || proxyData.getPort() > 65535) {
				// illegal or not set proxy config means no proxy
				proxy = null;
			} else {
				proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyData.getHost(), proxyData.getPort()));				
			}
		}
		
		HttpURLConnection urlConnection;
		if (proxy != null) {
			Logger.d(LOG_TAG, "opening connection to " + url + ", using " + (isSystemProxy ? "system " : "user ") + "proxy " + proxy);
			urlConnection = (HttpURLConnection) url.openConnection(proxy);
			
			final String proxyAuthUser = proxyData.getUsername();
			final String proxyAuthPass = proxyData.getPassword();
			// Credentials come from proxyData even when the proxy itself came from the system
			// selector, and they are sent only when both username and password are non-empty.
			if (!TextUtils.isEmpty(proxyAuthUser) && !TextUtils.isEmpty(proxyAuthPass)) {
				urlConnection.setRequestProperty("Proxy-Authorization", HttpAuth.generateBasicAuth(proxyAuthUser, proxyAuthPass));
			}
			
		} else {
			urlConnection = (HttpURLConnection) url.openConnection();			
		}	
		return urlConnection;
	}

	/**
	 * Only the first proxy the selector offers is considered, and it is kept only when it is an
	 * HTTP proxy with a socket address. A DIRECT entry, which the default selector returns when no
	 * proxy is configured, therefore yields null and a direct connection.
	 */
	private static Proxy getCurrentProxySelectorConfig(URI uri) {
		ProxySelector proxySelector = ProxySelector.getDefault();
		List<Proxy> listOfProxies = proxySelector.select(uri);
		Proxy proxy = null;
		
		
		if (listOfProxies.size() > 0) {
			// TODO: use more then one Proxy? More intelligent selection?? Fallback??? 
			Proxy pr = listOfProxies.get(0);
			if (pr.type() == Proxy.Type.HTTP && pr.address() instanceof InetSocketAddress) {
				proxy = pr;
			}
		}
		return proxy;
	}

	@SuppressLint("InlinedApi")
	@SuppressWarnings("deprecation")
	private static Proxy getGlobalProxyConfig(Context context) {
		ContentResolver resolver = context.getContentResolver();
		String proxyHostPort;
		if (Build.VERSION.SDK_INT < 17) {
			proxyHostPort = Settings.Secure.getString(resolver, Settings.Secure.HTTP_PROXY);
		} else {
			proxyHostPort = Settings.Secure.getString(resolver, Settings.Secure.HTTP_PROXY);
		}
		Proxy proxy = null;
		
		if(!TextUtils.isEmpty(proxyHostPort) && proxyHostPort.contains(":")) {
			String[] proxyStrings = proxyHostPort.split(":");
			
			String proxyHost = proxyStrings[0];
			int proxyPort = -1;
			try{
				proxyPort = Integer.parseInt(proxyStrings[1]); 
			} catch (NumberFormatException nfe){
				Logger.e(LOG_TAG, "error parsing proxy port", nfe);
			}
			if ("".equals(proxyHost) || proxyPort < 0 || proxyPort > 65535) {
				// illegal or not set proxy config means no proxy
				proxy = null;
			}else{
				proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort));
			}	
		}
		return proxy;
	}
	
	/**
	 * Below API 14 this installs a socket factory built from the trust store file; from API 14 on
	 * it does nothing.
	 */
	public static void setHttpsTrustStoreIfNeeded() throws IOException, GeneralSecurityException {
		// starting from ICS, trust store is already set													
		if (Build.VERSION.SDK_INT < 14) { 
			// setup trust manager with trust store
			TrustManager[] trustManagers = buildTrustManager();

			if (trustManagers != null) {
				// setup ssl context with the trust managers
				SSLContext context = SSLContext.getInstance("TLS");
				// Null key managers mean no client certificate is offered, and a null SecureRandom
				// lets the platform choose its default.
				context.init(null, trustManagers, null);

				// finally set socket factory
				HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
			} else {
				Logger.e(LOG_TAG, "unable to set trust store for TLS, using default instead");
			}
		}
	}
	
	/**
	 * Loads the PKCS12 client certificate with its password and installs a socket factory that
	 * offers that certificate and trusts the CAs from buildTrustStore. The change is global for
	 * all later HttpsURLConnection instances, and a wrong password surfaces as an exception from
	 * the key store load.
	 */
	public static void setHttpsTrustAndKeyStore(byte[] p12Cert, String certPassword) throws IOException, GeneralSecurityException {
		// setup trust manager with trust store
		TrustManager[] trustManagers = buildTrustManager();
		
		if (trustManagers != null) {
			KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			KeyStore keyStore = buildKeyStore(p12Cert, certPassword);

			keyManagerFactory.init(keyStore, null);
			KeyManager[] keyManagers = keyManagerFactory.getKeyManagers();
			
			// setup ssl context with the client certificate and trust managers
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(keyManagers, trustManagers, null);

			// finally set socket factory
			HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
		} else {
			Logger.e(LOG_TAG, "unable to set trust and key store for TLS, using default instead");
		}
		
	}

	/**
	 * If buildTrustStore returned null after a load failure, TrustManagerFactory.init(null) falls
	 * back to the platform default trust material instead of failing.
	 */
	private static TrustManager[] buildTrustManager() throws IOException, GeneralSecurityException {
		
		TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		KeyStore trustStore = buildTrustStore();
		trustManagerFactory.init(trustStore);
		
		return trustManagerFactory.getTrustManagers();
	}

	private static KeyStore buildTrustStore() throws IOException {

		KeyStore trustStore = null;
		FileInputStream trustStoreStream = null;
		try {
			// From API 14 the AndroidCAStore key store holds the device CA certificates and is
			// loaded with a null stream; older versions read a BKS-style file from
			// getTrustStorePath.
			if (Build.VERSION.SDK_INT >= 14) {
				trustStore = KeyStore.getInstance("AndroidCAStore");				
				trustStore.load(null, null);
			} else {
				trustStore = KeyStore.getInstance(KeyStore.getDefaultType());				
				trustStoreStream = new FileInputStream(getTrustStorePath());
				trustStore.load(trustStoreStream, null);
			}
		} catch (Exception e) {
			Logger.e(LOG_TAG, "error loading trust store for TLS", e);
			trustStore = null;
		} finally {
			if (trustStoreStream != null) {
				trustStoreStream.close();
			}
		}
		
		return trustStore;
	}

	/**
	 * Uses the javax.net.ssl.trustStore system property when it is set; otherwise it uses
	 * cacerts.bks under java.home/etc/security.
	 */
	private static String getTrustStorePath() {
		String trustStorePath = System.getProperty("javax.net.ssl.trustStore");
		if (trustStorePath == null) {
			trustStorePath = System.getProperty("java.home") + File.separator + "etc" + File.separator + "security" + File.separator + "cacerts.bks";
		}
		return trustStorePath;
	}

	/**
	 * certPassword must be non-null because it is turned into a char array, and p12Cert must hold
	 * PKCS12 data that this password opens.
	 */
	private static KeyStore buildKeyStore(byte[] p12Cert, String certPassword) throws IOException, GeneralSecurityException {
		
		KeyStore keystore = KeyStore.getInstance("PKCS12");
		ByteArrayInputStream certInputStream = null;
		try {
			certInputStream = new ByteArrayInputStream(p12Cert);
			keystore.load(certInputStream, certPassword.toCharArray());
		} finally {
			if (certInputStream != null) {
				certInputStream.close();
			}
		}
		
		return keystore;
	}
}
