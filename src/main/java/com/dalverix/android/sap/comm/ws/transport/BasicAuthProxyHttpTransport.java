package com.dalverix.android.sap.comm.ws.transport;

import com.dalverix.android.sap.comm.HttpAuth;
import com.dalverix.android.sap.comm.connection.DataServiceServiceConnection;
import com.dalverix.android.sap.logging.Logger;

import de.drarivel.sap.comm.ws.callback.BytesLoadedCallback;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.transport.ServiceConnection;
import org.ksoap2.transport.Transport;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Posts a SOAP envelope over HTTP through a DataServiceServiceConnection. The request carries
 * basic authentication when a user name is given, proxy basic authentication when a proxy user
 * is given, the SSO cookie when both its name and value are given and the DeviceID header when a
 * device id is given. The connection reports the bytes it receives to the BytesLoadedCallback
 * and turns any HTTP status other than 200 into a KsoapIOException, which is passed on to the
 * caller (401 means the credentials were refused).
 */
public class BasicAuthProxyHttpTransport extends Transport {

	private static final String LOG_TAG = "BasicAuthProxyHttpTransport";

	private String username;
	private String password;
	private String proxyUsername;
	private String proxyPassword;
	private String ssoCookieName;
	private String ssoCookieValue;
	private String deviceId;
	private BytesLoadedCallback bytesLoadedCallback;

	// The connection of the call in progress, so reset() can abort it from another thread.
	private volatile ServiceConnection connection;

	public BasicAuthProxyHttpTransport(String url, String username, String password, String proxyUsername, String proxyPassword,
			String ssoCookieName, String ssoCookieValue, String deviceId, BytesLoadedCallback bytesLoadedCallback) {
		super(url);
		this.username = username;
		this.password = password;
		this.proxyUsername = proxyUsername;
		this.proxyPassword = proxyPassword;
		this.ssoCookieName = ssoCookieName;
		this.ssoCookieValue = ssoCookieValue;
		this.deviceId = deviceId;
		this.bytesLoadedCallback = bytesLoadedCallback;
	}

	public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
		byte[] requestData = createRequestData(envelope);
		// The request is decoded as UTF-8 only in debug mode. The response dump is cleared so that
		// a failing call never shows the previous call's response.
		requestDump = debug ? new String(requestData, "UTF-8") : null;
		responseDump = null;

		ServiceConnection connection = new DataServiceServiceConnection(url, bytesLoadedCallback);
		// Stored before connecting, so reset() can abort the call while it connects, writes or
		// reads.
		this.connection = connection;
		try {
			connection.setRequestMethod("POST");
			connection.setRequestProperty("SOAPAction", soapAction);
			connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			// An empty user name sends no Authorization header; a null password is encoded as the
			// text "null".
			if (username != null && username.length() > 0)
				connection.setRequestProperty("Authorization", HttpAuth.generateBasicAuth(username, password));
			if (proxyUsername != null && proxyUsername.length() > 0)
				connection.setRequestProperty("Proxy-Authorization", HttpAuth.generateBasicAuth(proxyUsername, proxyPassword));
			// Both parts are needed; an empty value is still sent, as "name=".
			if (ssoCookieName != null && ssoCookieValue != null)
				connection.setRequestProperty("Cookie", ssoCookieName + "=" + ssoCookieValue);
			// Only null skips the header; an empty device id is still sent.
			if (deviceId != null)
				connection.setRequestProperty("DeviceID", deviceId);

			// All request headers have to be set before connect(), because they cannot be added
			// afterwards.
			connection.connect();
			OutputStream os = connection.openOutputStream();
			os.write(requestData);
			// The request body is closed before the response is opened.
			os.close();

			InputStream is = connection.openInputStream();
			// In debug mode the whole response is held in memory so that it can be both dumped and
			// parsed.
			if (debug) {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] buf = new byte[256];
				int rd;
				while ((rd = is.read(buf)) != -1)
					bos.write(buf, 0, rd);
				// The network stream is closed here, and an in-memory copy is parsed in its place.
				is.close();
				responseDump = new String(bos.toByteArray(), "UTF-8");
				is = new ByteArrayInputStream(bos.toByteArray());
			}
			// The stream is closed even when parsing throws.
			try {
				parseResponse(envelope, is);
			} finally {
				is.close();
			}
		} finally {
			// Cleared first so that a later reset() no longer reaches this connection. Disconnect
			// runs on success and on failure.
			this.connection = null;
			connection.disconnect();
		}
	}

	/**
	 * Called from another thread to abort the call in progress. Between calls it does nothing, and
	 * a failed disconnect is only logged.
	 */
	public void reset() {
		// Read once into a local, because call() can clear the field between the check and the
		// use.
		ServiceConnection connection = this.connection;
		if (connection != null)
			try {
				connection.disconnect();
			} catch (IOException e) {
				Logger.e(LOG_TAG, "disconnecting failed", e);
			}
	}
}
