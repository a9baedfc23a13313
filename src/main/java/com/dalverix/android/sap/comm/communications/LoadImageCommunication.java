/*
 * Downloads the resource at a URL with GET, sending the device ID header when one is available. It
 * then passes the whole response body as a byte array to a callback. Any status other than 200, a
 * read error, or an exception reported through handleException results in the callback's failed
 * method instead. handleRedirect replaces the stored URL that getURL returns.
 */
package com.dalverix.android.sap.comm.communications;

import android.content.Context;

import com.dalverix.android.sap.comm.CommInterceptor;
import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.ui.activities.SAPActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Hashtable;
import java.util.Vector;

public class LoadImageCommunication implements Communication {

	private static final String LOG_TAG = "LoadImageComm";

	/**
	 * Receives the outcome of a download: done is called with the complete body after a successful
	 * read, and failed is called in every error path in this class.
	 */
	public interface LoadImageCommunicationCallback {
		void done(byte[] mContent);
		void failed();
	}

	private String mUrl;
	private LoadImageCommunicationCallback mCallback;

	public LoadImageCommunication(String url, LoadImageCommunicationCallback callback) {
		this.mUrl = url;
		this.mCallback = callback;
	}

	public String getURL(Context context) {
		return mUrl;
	}

	public Hashtable<String, String> getHeaders(Context context) {
		Hashtable<String, String> headers = new Hashtable<>();

		String deviceId = SAPActivity.getDeviceID(context);
		if (deviceId != null) {
			headers.put("DeviceID", deviceId);
		}

		return headers;
	}

	public String getRequestMethod() {
		return "GET";
	}

	public Vector<CommInterceptor> getInterceptors() {
		return new Vector<>();
	}

	public void writePostData(Context context, OutputStream os) throws IOException {
		// nothing
	}

	public void handleConnection(HttpURLConnection httpConnection) throws IOException {
		int responseCode = httpConnection.getResponseCode();

		if (responseCode == HttpURLConnection.HTTP_OK) {
			InputStream inputStream = null;
			try {
				ByteArrayOutputStream output = new ByteArrayOutputStream();
				inputStream = httpConnection.getInputStream();
				byte[] buffer = new byte[1024];
				int len;
				// Copies the stream in 1024-byte chunks until read returns -1, so the whole body
				// is held in memory before done is called.
				while((len = inputStream.read(buffer)) != -1){
					output.write(buffer, 0, len);
				}
				// Any exception from done itself is also caught below and leads to failed, so a
				// single download can trigger both callbacks.
				mCallback.done(output.toByteArray());
			} catch (Exception e) {
				Logger.e(LOG_TAG, "handle response failed", e);
				mCallback.failed();
			} finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
						Logger.w(LOG_TAG, "close inputstream failed", e);
					}
				}
			}
		} else {
			// Redirect and other non-200 statuses are not read at all; they count as failure.
			mCallback.failed();
			Logger.e(LOG_TAG, "loading image failed with response code: " + responseCode);
		}
	}

	public void handleException(Exception e) {
		Logger.e(LOG_TAG, "error loading image", e);
		mCallback.failed();
	}

	public void handleRedirect(String location, boolean changeRequestToGET) {
		this.mUrl = location;
	}

}
