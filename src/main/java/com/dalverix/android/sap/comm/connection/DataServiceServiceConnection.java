/*
 * Adapts an HttpURLConnection to ksoap2's ServiceConnection. The constructor opens the connection
 * with caching off and input and output enabled, and the setters forward the method and headers;
 * these must be called before openOutputStream, because getting a stream makes the connection
 * connect. openInputStream checks the status: any non-200 status is turned into a KsoapIOException
 * carrying the URL, code, message, error body and headers. On a 200 the body is returned directly,
 * or it is first buffered while each chunk's size is reported to the callback.
 */
package com.dalverix.android.sap.comm.connection;

import com.dalverix.android.sap.comm.exception.KsoapIOException;
import com.dalverix.android.sap.logging.Logger;

import de.drarivel.sap.comm.ws.callback.BytesLoadedCallback;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.ksoap2.transport.ServiceConnection;

/**
 * A basic connection implementation for the KSOAP2 framework
 * 
 */
public class DataServiceServiceConnection implements ServiceConnection {

	private static final String LOG_TAG = "DataServiceServiceConnection";
	private final HttpURLConnection connection;

	// Callback to propagate the number of bytes loaded from the inputStream
	private BytesLoadedCallback bytesLoadedCallback;

	public DataServiceServiceConnection(String url, BytesLoadedCallback bytesLoadedCallback) throws IOException {
		// openConnection does not connect yet, so the request method and properties can still be
		// set afterwards.
		connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setUseCaches(false);
		connection.setDoOutput(true);
		connection.setDoInput(true);

		// If a callback is set, propagate the number of bytes loaded
		this.bytesLoadedCallback = bytesLoadedCallback;
	}

	/**
	 * Left empty because HttpURLConnection connects implicitly when the output stream or the
	 * response is first requested.
	 */
	public void connect() throws IOException {
	}

	public void disconnect() throws IOException {
		if (connection != null) {
			connection.disconnect();
		}
	}

	public InputStream getErrorStream() {
		return null;
	}

	public InputStream openInputStream() throws IOException {
		if (connection == null) {
			throw new IOException("no connection");
		}

		// The wrapper turns the missing-challenge exception into a 401, so that case also ends up
		// in a KsoapIOException.
		int responseCode = getResponseCode(connection);

		// Any status other than 200, including other 2xx codes such as 204, is treated as an
		// error.
		if (responseCode != HttpURLConnection.HTTP_OK) {
			KsoapIOException e = new KsoapIOException();

			// Set the url
			e.setUrl(connection.getURL().toExternalForm());

			// Set the response code
			System.out.println("url: " + connection.getURL());
			e.setHttpResponseCode(responseCode);
			System.out.println("response code: " + responseCode);

			// Set the response message
			String responseMessage = getResponseMessage(connection);
			e.setHttpResponseMessage(responseMessage);
			System.out.println("response message: " + responseMessage);

			byte[] buf = null;

			// The error stream can be null when the server sent no body; the HTML response is then
			// left unset. The body is decoded with the platform's default charset.
			InputStream es = connection.getErrorStream();
			if (es != null) {

				ByteArrayOutputStream bos = new ByteArrayOutputStream();

				buf = new byte[256];

				// The body is copied in chunks of up to 256 bytes until read returns -1.
				while (true) {
					int rd = es.read(buf, 0, 256);

					if (rd == -1) {
						break;
					}
					bos.write(buf, 0, rd);
				}

				bos.flush();
				buf = bos.toByteArray();

				String responseDump = new String(buf);
				e.setHtmlResponse(responseDump);
				System.out.println("response dump:\n" + responseDump);
			}

			Map<String, List<String>> responseHeaders = connection.getHeaderFields();
			e.setHttpHeaders(responseHeaders);

			throw e;
		}

		// With a callback, the whole response is held in memory before ksoap2 parses it. A
		// 600-byte body typically reports 256, 256 and 88, but each read may return fewer bytes.
		if (bytesLoadedCallback != null) {

			// If a callback is set, read all the bytes from the inputstream to set the number of bytes loaded
			// and return a new byte array inputstream containing those bytes

			InputStream is = connection.getInputStream();

			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[256];

			while (true) {
				int rd = is.read(buf, 0, 256);
				if (rd == -1)
					break;
				bytesLoadedCallback.bytesLoaded(rd);
				bos.write(buf, 0, rd);
			}

			bos.flush();
			// The network stream is closed here because the caller receives an in-memory copy.
			is.close();

			buf = bos.toByteArray();

			return new ByteArrayInputStream(buf);
		}

		return connection.getInputStream();
	}

	private int getResponseCode(HttpURLConnection connection) throws IOException {
		int responseCode;

		try {

			responseCode = connection.getResponseCode();

		} catch (IOException e) {

			// The exception is recognized by its message text; per the log, it is thrown when a
			// 401 response has no WWW-Authenticate header.
			if ("Received authentication challenge is null".equalsIgnoreCase(e.getMessage())) {

				Logger.w(LOG_TAG, "received 401 response code without WWW-Authenticate header", e);
				responseCode = HttpURLConnection.HTTP_UNAUTHORIZED;

			} else {

				Logger.e(LOG_TAG, "error getting response code, trying again", e);

				// The status is asked for a second time only once and without a catch, so a second
				// failure propagates to the caller.
				responseCode = connection.getResponseCode();
			}
		}

		return responseCode;
	}

	private String getResponseMessage(HttpURLConnection connection) throws IOException {
		String responseMessage;

		try {

			responseMessage = connection.getResponseMessage();

		} catch (IOException e) {

			if ("Received authentication challenge is null".equalsIgnoreCase(e.getMessage())) {

				Logger.w(LOG_TAG, "no response message: received 401 response code without WWW-Authenticate header", e);
				// An empty message is used so that the exception can still be built for the 401
				// case.
				responseMessage = "";

			} else {

				Logger.e(LOG_TAG, "error getting response message, trying again", e);

				responseMessage = connection.getResponseMessage();
			}
		}

		return responseMessage;
	}

	public OutputStream openOutputStream() throws IOException {
		// Requesting the output stream starts the connection, so the request method and properties
		// must already be set.
		return connection.getOutputStream();
	}

	public void setRequestMethod(String requestMethod) throws IOException {
		if (connection != null) {
			connection.setRequestMethod(requestMethod);
		}
	}

	public void setRequestProperty(String string, String soapAction) throws IOException {
		if (connection != null) {
			connection.setRequestProperty(string, soapAction);
		}
	}
}
