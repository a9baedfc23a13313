/*
 * Logs in to a single-sign-on portal by sending the user's credentials and any configured extra
 * fields as a form-encoded POST to the configured login URL. Success is decided by whether the SSO
 * cookie interceptor saw the configured cookie, not by the response body. The URL and the GET/POST
 * flag are mutable state: getURL, getHeaders and getRequestMethod read them, and handleRedirect
 * changes them. Every outcome goes to the callback as one of three calls: succeeded, invalid auth
 * (a 200 without the cookie, or a 401), or failed with a localized message (other codes or an
 * exception).
 */
package com.dalverix.android.sap.comm.communications;

import android.content.Context;

import com.dalverix.android.sap.R;
import com.dalverix.android.sap.comm.CommInterceptor;
import com.dalverix.android.sap.comm.cookie.CookieInterceptor;
import com.dalverix.android.sap.comm.cookie.SSOCookieInterceptor;
import com.dalverix.android.sap.comm.handler.SSOLoginCommunicationCallback;
import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.services.PersistenceService;
import com.dalverix.android.sap.util.IOUtils;
import com.dalverix.sap.shared.materials.SSOLoginConfiguration;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class SSOLoginCommunication implements Communication {

	private static final String LOG_TAG = "SSOLoginCommunication";

	private String ssoPortalUrl;

	private String ssoUser;
	private String ssoPassword;

	private SSOLoginCommunicationCallback callback;
	private CookieInterceptor cookieInterceptor;
	private SSOCookieInterceptor ssoCookieInterceptor;
	private Context context;

	private SSOLoginConfiguration ssoLoginConfig;

	/**
	 * Starts false and is set only by handleRedirect; when true, the request is a GET and carries
	 * no form Content-Type header.
	 */
	private boolean changeRequestToGETAfterRedirect;

	public SSOLoginCommunication(SSOLoginConfiguration ssoLoginConfig, String user, String password,
			SSOLoginCommunicationCallback callback, CookieInterceptor cookieInterceptor,
			PersistenceService persistenceService, Context context) {

		this.ssoLoginConfig = ssoLoginConfig;
		this.ssoPortalUrl = ssoLoginConfig.getLoginURL();

		this.changeRequestToGETAfterRedirect = false;

		this.ssoUser = user;
		this.ssoPassword = password;

		this.callback = callback;
		this.cookieInterceptor = cookieInterceptor;
		this.context = context;

		// A new SSO interceptor is built for each login from the configuration's name and cookie
		// name; its isSSOCookieFound result later decides the outcome of a 200 response.
		this.ssoCookieInterceptor = new SSOCookieInterceptor(ssoLoginConfig.getName(), ssoLoginConfig.getCookieName(),
				persistenceService);
	}

	public String getURL(Context context) {
		return ssoPortalUrl;
	}

	public Hashtable<String, String> getHeaders(Context context) {
		Hashtable<String, String> headers = new Hashtable<String, String>();
		// The User-Agent header is added only when the configuration supplies one; otherwise the
		// header is left out.
		if (ssoLoginConfig.getUserAgent() != null) {
			headers.put("User-Agent", ssoLoginConfig.getUserAgent());
		}
		// The form content type applies only while a POST body is sent, so it is dropped once a
		// redirect has switched the request to GET.
		if (!changeRequestToGETAfterRedirect) {
			headers.put("Content-Type", "application/x-www-form-urlencoded");
		}
		return headers;
	}

	public String getRequestMethod() {
		if (changeRequestToGETAfterRedirect) {
			return "GET";
		}
		return "POST";
	}

	public Vector<CommInterceptor> getInterceptors() {
		Vector<CommInterceptor> interceptors = new Vector<CommInterceptor>();
		// A new vector is built on each call, with the shared cookie interceptor first and the SSO
		// cookie interceptor second.
		interceptors.add(cookieInterceptor);
		interceptors.add(ssoCookieInterceptor);
		return interceptors;
	}

	public void writePostData(Context context, OutputStream outputStream) throws IOException {
		byte[] bytes = null;
		try {
			StringBuffer postParams = new StringBuffer();
			StringBuffer debugLogParams = new StringBuffer();
			// When the credential type is "none", the user and password are skipped, so the body
			// holds only the additional parameters.
			if (!"none".equals(ssoLoginConfig.getCredentialType())) {
				postParams.append(ssoLoginConfig.getPostParamUser()).append("=")
						.append(URLEncoder.encode(ssoUser, "UTF-8"));
				debugLogParams.append(ssoLoginConfig.getPostParamUser()).append("=")
						.append(URLEncoder.encode(ssoUser, "UTF-8"));
				postParams.append("&").append(ssoLoginConfig.getPostParamPassword()).append("=")
						.append(URLEncoder.encode(ssoPassword, "UTF8"));
				// The debug copy records only the password's length, so a six-character password
				// appears as "=[6-digit-password]".
				debugLogParams.append("&").append(ssoLoginConfig.getPostParamPassword()).append("=[")
						.append(ssoPassword.length()).append("-digit-password]");
			}

			Hashtable<String, String> additionalPostParams = ssoLoginConfig.getAdditionalPostParams();
			// Hashtable key enumeration has no defined order, so the additional parameters may
			// appear in any order. Keys are appended as they are, and only the values are
			// URL-encoded.
			Enumeration<String> keys = additionalPostParams.keys();
			while (keys.hasMoreElements()) {
				String postParam = (String) keys.nextElement();
				// The ampersand is added only after existing content. With credentials the body
				// reads "user=a&pw=b&x=1", and without them it starts directly with "x=1".
				if (postParams.length() > 0) {
					postParams.append("&");
					debugLogParams.append("&");
				}
				postParams.append(postParam).append("=")
						.append(URLEncoder.encode(additionalPostParams.get(postParam), "UTF-8"));
				debugLogParams.append(postParam).append("=")
						.append(URLEncoder.encode(additionalPostParams.get(postParam), "UTF-8"));
			}
			bytes = postParams.toString().getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			Logger.e(LOG_TAG, "creating POST data for SSO portal login failed", e);
		}
		outputStream.write(bytes);
	}

	public void handleConnection(HttpURLConnection connection) throws IOException {
		int responseCode = connection.getResponseCode();
		switch (responseCode) {
		case HttpURLConnection.HTTP_OK:
			try {
				// The body is read only so that it can be logged. A read failure is logged and
				// does not prevent the cookie check below.
				byte[] responseData = IOUtils.streamToBytes(connection.getInputStream());
				Logger.d(LOG_TAG, "login server response: " + new String(responseData, "UTF-8"));
			} catch (IOException e) {
				Logger.e(LOG_TAG, "error reading http response for SSO Cookie", e);
			}
			if (ssoCookieInterceptor.isSSOCookieFound()) {
				Logger.d(LOG_TAG, "successfully received SSO cookie");
				callback.ssoLoginSucceeded();
			} else {
				Logger.e(LOG_TAG, "SSO login failed, cookie " + ssoLoginConfig.getCookieName()
						+ " not found in server response.");
				callback.ssoLoginInvalidAuth();
			}
			break;
		case HttpURLConnection.HTTP_UNAUTHORIZED:
			Logger.w(LOG_TAG, "SSO login failed. HTTP response: " + HttpURLConnection.HTTP_UNAUTHORIZED
					+ ". User credentials invalid.");
			try {
				// HttpURLConnection's getInputStream normally throws for error status codes, so
				// the catch logs the failure and the invalid-auth callback is still reached.
				byte[] responseData = IOUtils.streamToBytes(connection.getInputStream());
				Logger.d(LOG_TAG, "server response for failed 401 SSO login: " + new String(responseData, "UTF-8"));
			} catch (Exception e) {
				Logger.e(LOG_TAG, "error reading server response after response code "
						+ HttpURLConnection.HTTP_UNAUTHORIZED, e);
			}
			callback.ssoLoginInvalidAuth();
			break;
		default:
			Logger.e(LOG_TAG, "SSO login failed. HTTP response: " + responseCode);
			try {
				byte[] responseData = IOUtils.streamToBytes(connection.getInputStream());
				Logger.d(LOG_TAG, "server response for failed SSO login: " + new String(responseData, "UTF-8"));
			} catch (Exception e) {
				Logger.e(LOG_TAG, "error reading server response after response code " + responseCode, e);
			}
			// The failure message is the localized text, a space and the status code, for example
			// the text followed by " 500".
			callback.ssoLoginFailed(context.getString(R.string.sso_error_with_http_response) + " " + responseCode);
			break;
		}
	}

	public void handleRedirect(String redirectURL, boolean changeRequestToGET) {
		// The redirect target replaces the login URL for later getURL calls, and the flag decides
		// the method and content type of the next request.
		this.ssoPortalUrl = redirectURL;
		this.changeRequestToGETAfterRedirect = changeRequestToGET;
	}

	public void handleException(Exception e) {
		Logger.e(LOG_TAG, "SSO login failed. Unexpected error.", e);
		// Any exception is reported as a general failure with the localized unexpected-error text,
		// never as invalid credentials.
		callback.ssoLoginFailed(context.getString(R.string.sso_error_unexpected_error));
	}
}
