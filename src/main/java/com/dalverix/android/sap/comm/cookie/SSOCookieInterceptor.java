/*
 * Watches HTTP responses for a Set-Cookie header carrying the configured cookie name, stores that
 * cookie's value in the persistence service under the configured system name, saves the options
 * and marks the cookie as found; request setup is left untouched.
 */
package com.dalverix.android.sap.comm.cookie;

import com.dalverix.android.sap.comm.CommInterceptor;
import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.services.PersistenceService;

import java.net.HttpURLConnection;
import java.util.StringTokenizer;

public class SSOCookieInterceptor implements CommInterceptor {

	private static final String SET_COOKIE = "Set-Cookie";
	private static final String LOG_TAG = "SSOCookieInterceptor";
	private String ssoSystemName;
	private String ssoCookieName;
	private PersistenceService persistenceService;
	/**
	 * Set once a matching cookie is seen and never reset by this class.
	 */
	private boolean ssoCookieFound;

	public SSOCookieInterceptor(String ssoSystemName, String ssoCookieName, PersistenceService persistenceService) {
		this.ssoSystemName = ssoSystemName;
		this.ssoCookieName = ssoCookieName;
		this.persistenceService = persistenceService;
		ssoCookieFound = false;
	}

	public void connectionReadyForSetup(HttpURLConnection httpConnection) {
		// do nothing
	}

	public void responseReceived(HttpURLConnection httpConnection) {

		String ssoCookieValue = null;
		// Header index 0 may have a null key, so only a null key after it ends the scan.
		for (int i = 0; i < Integer.MAX_VALUE; i++) {
			String headerFieldKey = httpConnection.getHeaderFieldKey(i);
			if (headerFieldKey != null) {
				if (SET_COOKIE.equalsIgnoreCase(headerFieldKey)) {
					String setCookieValue = httpConnection.getHeaderField(i);
					StringTokenizer tokenizer = new StringTokenizer(setCookieValue, ",");
					while (tokenizer.hasMoreTokens()) {
						String cookie = tokenizer.nextToken();

						// Keeps only the name=value part before the first ';', so 'SID=abc;
						// path=/' becomes 'SID=abc'.
						if (cookie.indexOf(";") > 0) {
							cookie = cookie.substring(0, cookie.indexOf(";"));
						}
						if (cookie.indexOf("=") > 0) {
							String cookieName = cookie.substring(0, cookie.indexOf("=")).trim();
							if (cookieName.equalsIgnoreCase(ssoCookieName)) {
								ssoCookieValue = cookie.substring(cookie.indexOf("=") + 1, cookie.length()).trim();
								ssoCookieFound = true;
								break;
							}
						}
					}

					// Stops at the first matching cookie; later headers are not read.
					if (ssoCookieValue != null) {
						break;
					}

				}
			} else {
				if (i > 0) {
					// header map has ended
					break;
				}
			}
		}

		// Persists nothing when no matching cookie arrived.
		if (ssoCookieValue != null) {
			persistenceService.setSSOLoginCookie(ssoSystemName, ssoCookieValue);
			persistenceService.saveOptions();
			Logger.d(LOG_TAG, "successfully stored SSO cookie");
		}
	}

	public boolean isSSOCookieFound() {
		return ssoCookieFound;
	}
}
