/*
 * Sends a trial request as a form-encoded POST to a fixed HTTPS endpoint. The body carries the
 * full name, customer name, mail value, day count, device type and, when one is available, a
 * device id. No headers or interceptors are added, and redirects are ignored. The response code is
 * mapped to exactly one of three handler calls: finished, proxy authentication needed, or failed.
 */
package com.dalverix.android.sap.comm.communications;

import android.content.Context;
import android.os.Build;

import com.dalverix.android.sap.comm.CommInterceptor;
import com.dalverix.android.sap.comm.handler.TrialRequestHandler;
import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.ui.activities.SAPActivity;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Vector;

public class TrialRequestCommunication implements Communication {

	private static final String LOG_TAG = "TrialRequestCommunication";

	/**
	 * getURL always returns this endpoint, because handleRedirect does not change it.
	 */
	private static final String TRIAL_REQUEST_URL = "https://trial.vendor.example/trialRequest.php";
	private String fullName;
	private String customerName;
	private String customerEmail;
	private String trialDays;
	private TrialRequestHandler handler;

	public TrialRequestCommunication(String fullName, String customerName, String customerEmail, String trialDays,
			TrialRequestHandler handler) {
		this.fullName = fullName;
		this.customerName = customerName;
		this.customerEmail = customerEmail;
		this.trialDays = trialDays;
		this.handler = handler;
	}

	public String getURL(Context context) {
		return TRIAL_REQUEST_URL;
	}

	public Hashtable<String, String> getHeaders(Context context) {
		// The empty table means no Content-Type or User-Agent header is set here.
		Hashtable<String, String> headers = new Hashtable<String, String>();
		return headers;
	}

	public String getRequestMethod() {
		return "POST";
	}

	public Vector<CommInterceptor> getInterceptors() {
		return new Vector<CommInterceptor>();
	}

	public void writePostData(Context context, OutputStream outputStream) throws IOException {
		StringBuffer postParams = new StringBuffer();
		postParams.append("fullname=").append(URLEncoder.encode(fullName, "UTF-8"));
		postParams.append("&customername=").append(URLEncoder.encode(customerName, "UTF-8"));
		// The whole customerEmail string is sent under the key "maildomain", URL-encoded.
		postParams.append("&maildomain=").append(URLEncoder.encode(customerEmail, "UTF-8"));
		postParams.append("&nofdays=").append(URLEncoder.encode(trialDays, "UTF-8"));
		// The device type is "AND_" followed by Build.DEVICE, so a device value of "generic" is
		// sent as "AND_generic".
		postParams.append("&devicetype=").append(URLEncoder.encode("AND_" + Build.DEVICE, "UTF-8"));
		String deviceId = SAPActivity.getDeviceID(context);
		// When no device id is available, the deviceid parameter is left out entirely rather than
		// sent empty.
		if (deviceId != null) {
			postParams.append("&deviceid=").append(URLEncoder.encode(deviceId, "UTF-8"));
		}

		Logger.i(LOG_TAG, "sending trial request to server");

		byte[] bytes = postParams.toString().getBytes("UTF-8");
		outputStream.write(bytes);
	}

	public void handleConnection(HttpURLConnection connection) throws IOException {
		int responseCode = connection.getResponseCode();
		// Only 200 counts as success. A 407 gets its own handler call, and every other code,
		// including redirect codes, is reported as a failure.
		if (responseCode == HttpURLConnection.HTTP_OK) {
			handler.sendTrialRequestFinished();
		} else if (responseCode == HttpURLConnection.HTTP_PROXY_AUTH) {
			Logger.w(LOG_TAG, "proxy authentication missing.");
			handler.sendTrialRequestProxyAuthNeeded();
		} else {
			Logger.w(LOG_TAG, "Send trial request failed with response code: " + responseCode);
			handler.sendTrialRequestFailed();
		}
	}

	/**
	 * Left empty, so a redirect changes neither the URL nor the method.
	 */
	public void handleRedirect(String redirectURL, boolean changeRequestToGET) {
	}

	public void handleException(Exception e) {
		Logger.e(LOG_TAG, "Send trial request failed with exception", e);
		// Exceptions use the same failure callback as unexpected response codes.
		handler.sendTrialRequestFailed();
	}
}
