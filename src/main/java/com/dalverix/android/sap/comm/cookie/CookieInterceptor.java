package com.dalverix.android.sap.comm.cookie;

import com.dalverix.android.sap.comm.CommInterceptor;
import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.services.PersistenceService;

import java.net.HttpURLConnection;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.commons.lang3.time.DateUtils;

/**
 * This class is responsible for receiving and sending cookies, stored by this
 * client.
 * 
 */
public class CookieInterceptor implements CommInterceptor {

	private static final String SET_COOKIE = "Set-Cookie";
	private static final String LOG_TAG = "CookieManager";
	private static final String COOKIE_ATTRIBUTE_DOMAIN = "domain";
	private static final String COOKIE_ATTRIBUTE_PATH = "path";
	private static final String COOKIE_ATTRIBUTE_SECURE = "secure";
	private static final String COOKIE_ATTRIBUTE_EXPIRES = "expires";
	private static final String COOKIE_ATTRIBUTE_MAX_AGE = "max-age";
	private static final String[] COOKIE_DATE_PATTERNS = { "EEE, dd MMM yyyy HH:mm:ss zzz",
			"EEE, dd-MMM-yyyy HH:mm:ss zzz", "EEE, dd-MMM-yy HH:mm:ss zzz", "EEE, dd MMM yy HH:mm:ss zzz" };

	private Vector<Cookie> storedSessionCookies;
	private Vector<Cookie> storedPersistentCookies;
	private PersistenceService persistenceService;

	/**
	 * Instantiates a new cookie manager.
	 * 
	 * @param persistenceService
	 *            the service that is used for persisting cookies
	 */
	public CookieInterceptor(PersistenceService persistenceService) {
		this.persistenceService = persistenceService;
		storedSessionCookies = new Vector<Cookie>();
		storedPersistentCookies = persistenceService.getCookies();
	}

	/**
	 * Set a different persistence service.
	 * 
	 * @param persistenceService
	 *            the different persistence service
	 */
	public void setPersistenceService(PersistenceService persistenceService) {
		this.persistenceService = persistenceService;
	}

	/**
	 * Set a cookie header for the request to be send, if cookies for the
	 * destination host are already present.
	 */
	public synchronized void connectionReadyForSetup(HttpURLConnection httpConnection) {

		String url = httpConnection.getURL().toString();
		String host = httpConnection.getURL().getHost();
		// The path is the file part of the URL, so the query stays in it; matching works because
		// cookie paths are compared by prefix.
		String path = httpConnection.getURL().getFile();
		if (!path.startsWith("/")) {
			path = "/" + path;
		}
		StringBuffer cookieValues = null;

		// Session cookies are sent without an expiry check, since they never carry an
		// expiry and are kept only in memory.
		for (int i = 0; i < storedSessionCookies.size(); i++) {
			Cookie cookie = storedSessionCookies.elementAt(i);
			if (cookie.isSecure() && !url.toLowerCase().startsWith("https")) {
				// secure cookies on non-https connection
				continue;
			}
			String cookieDomain = cookie.getDomain();
			String cookiePath = cookie.getPath();

			if (domainMatch(host, cookieDomain) && matchPath(path, cookiePath)) {
				if (cookieValues == null) {
					cookieValues = new StringBuffer();
				} else {
					cookieValues.append(";");
				}
				cookieValues.append(cookie.getName()).append("=").append(cookie.getValue());
			}
		}

		long now = System.currentTimeMillis();
		// The index advances only when a cookie is kept, because removeElementAt shifts the
		// following cookies down by one.
		for (int i = 0; i < storedPersistentCookies.size();) {
			Cookie cookie = storedPersistentCookies.elementAt(i);

			// A cookie that expires exactly now still counts as valid; expired ones are dropped
			// here while building the header.
			if (cookie.getExpires() != null && cookie.getExpires().getTime() >= now) {
				if (cookie.isSecure() && !url.toLowerCase().startsWith("https")) {
					// secure cookies on non-https connection
					i++;
					continue;
				}
				String cookieDomain = cookie.getDomain();
				String cookiePath = cookie.getPath();

				if (domainMatch(host, cookieDomain) && matchPath(path, cookiePath)) {
					if (cookieValues == null) {
						cookieValues = new StringBuffer();
					} else {
						cookieValues.append(";");
					}
					cookieValues.append(cookie.getName()).append("=").append(cookie.getValue());
				}
				i++;
			} else {
				storedPersistentCookies.removeElementAt(i);
			}
		}

		// Persisted on every request, so expired cookies removed above are also gone from storage.
		persistenceService.setCookies(storedPersistentCookies);
		if (cookieValues != null) {
			httpConnection.setRequestProperty("Cookie", cookieValues.toString());
		}
	}

	/**
	 * Parse response headers for Set-Cookie headers and take those cookies for storage.
	 */
	public synchronized void responseReceived(HttpURLConnection httpConnection) {
		StringBuffer headerBuffer = new StringBuffer("http headers:");
		// Header indexes are probed until the first null key after index zero; index zero may have
		// a null key because some connections put the status line there.
		for (int i = 0; i < Integer.MAX_VALUE; i++) {
			String headerFieldKey = httpConnection.getHeaderFieldKey(i);
			if (headerFieldKey != null) {
				if (SET_COOKIE.equalsIgnoreCase(headerFieldKey)) {
					String setCookieValue = httpConnection.getHeaderField(i);
					headerBuffer.append(" ").append(headerFieldKey).append(" : ").append(setCookieValue).append(";");
					Vector<String> cookieStrings = separateCookieStrings(setCookieValue);
					for (int j = 0; j < cookieStrings.size(); j++) {
						String cookieString = cookieStrings.elementAt(j);

						// parseCookie may return null for a cookie whose domain does not cover the
						// host, and processCookie logs and skips it.
						Cookie cookie = parseCookie(cookieString, httpConnection.getURL().getHost());
						processCookie(cookie);
					}
				} else {
					headerBuffer.append(" ").append(headerFieldKey).append(" : ").append(httpConnection.getHeaderField(i)).append(";");
				}
			} else {
				if (i > 0) {
					// header map has ended
					return;
				}
			}
		}
	}

	/**
	 * Check if two domains match.
	 */
	private static boolean domainMatch(String hostA, String hostB) {

		boolean matches = true;
		// A leading dot matches the bare domain and any host ending with it, so ".example.com"
		// matches "example.com" and "a.example.com".
		if (hostB.startsWith(".")) {
			matches = hostA.toLowerCase().endsWith(hostB.toLowerCase())
					|| hostA.toLowerCase().equalsIgnoreCase(hostB.substring(1).toLowerCase());
		} else {
			matches = hostA.equalsIgnoreCase(hostB);
		}

		return matches;
	}

	/**
	 * Check if two paths match.
	 */
	private static boolean matchPath(String pathA, String pathB) {

		// A plain case-insensitive prefix test, so a cookie path "/app" also matches
		// "/application".
		return pathA.toLowerCase().startsWith(pathB.toLowerCase());
	}

	/**
	 * Separate one cookie values string into multiple cookie value strings
	 * which do not contain a ',' sign.
	 */
	private static Vector<String> separateCookieStrings(String setCookieValue) {

		Vector<String> cookieStrings = new Vector<String>();
		StringTokenizer tokenizer = new StringTokenizer(setCookieValue, ",");
		while (tokenizer.hasMoreTokens()) {
			String token = tokenizer.nextToken();
			// Expires dates contain a comma, as in "Wed, 09 Jun", so a token without "=" before
			// its first ';' is glued back onto the previous cookie rather than starting a new one.
			if (cookieStrings.size() == 0) {
				cookieStrings.addElement(token);
			} else {
				String checkString = token;
				int semicolonIndex = token.indexOf(";");
				if (semicolonIndex != -1) {
					checkString = token.substring(0, semicolonIndex);
				}
				if (checkString.indexOf("=") != -1) {
					cookieStrings.addElement(token);
				} else {
					cookieStrings.setElementAt((String) cookieStrings.lastElement() + token, cookieStrings.size() - 1);
				}
			}
		}

		return cookieStrings;
	}

	/**
	 * Parse cookie value String.
	 */
	private Cookie parseCookie(String cookieString, String host) {

		Cookie cookie = new Cookie();
		long now = System.currentTimeMillis();

		StringTokenizer tokenizer = new StringTokenizer(cookieString, ";");
		while (tokenizer.hasMoreTokens()) {
			String token = tokenizer.nextToken();
			int equalsIndex = token.indexOf("=");
			if (equalsIndex != -1) {
				String name = token.substring(0, equalsIndex).trim();
				String value = token.substring(equalsIndex + 1).trim();

				if (COOKIE_ATTRIBUTE_DOMAIN.equalsIgnoreCase(name)) {
					cookie.setDomain(value.startsWith(".") ? value : "." + value);
				} else if (COOKIE_ATTRIBUTE_PATH.equalsIgnoreCase(name)) {
					cookie.setPath(value);
				} else if (COOKIE_ATTRIBUTE_SECURE.equalsIgnoreCase(name)) {
					cookie.setSecure(true);
				} else if (COOKIE_ATTRIBUTE_EXPIRES.equalsIgnoreCase(name)) {
					try {
						// A weekday written without a comma, as in "Wed 09-Jun-2021", gets one
						// inserted before the date is parsed.
						int firstSpaceIndex = value.indexOf(" ");
						if (firstSpaceIndex != -1) {
							String firstPart = value.substring(0, firstSpaceIndex);
							String secondPart = value.substring(firstSpaceIndex);
							if (!firstPart.endsWith(",")) {
								// add comma for correct date parsing
								value = firstPart + "," + secondPart;
							}
						}
						Date expires = DateUtils.parseDate(value, Locale.US, COOKIE_DATE_PATTERNS);
						cookie.setExpires(expires);
					} catch (Exception e) {
						Logger.e(LOG_TAG, "error parsing Expires attribute from: " + cookieString);
						// A bad Expires value is logged and ignored, so the cookie stays a session
						// cookie unless another attribute sets an expiry.
						continue;
					}

				} else if (COOKIE_ATTRIBUTE_MAX_AGE.equalsIgnoreCase(name)) {
					try {
						int seconds = Integer.parseInt(value);
						if (seconds == 0) {
							// Max-Age 0 becomes the epoch, so processCookie removes any stored
							// match and stores nothing.
							cookie.setExpires(new Date(0));
						} else {
							// The multiply is done in long to avoid int overflow; 3600 gives an
							// expiry one hour from now.
							cookie.setExpires(new Date((seconds * 1000L) + now));
						}
					} catch (NumberFormatException e) {
						Logger.e(LOG_TAG, "error parsing Max-Age attribute from: " + cookieString);
						continue;
					}

				} else if (cookie.getName() == null) {
					cookie.setName(name);
					cookie.setValue(value);
				} else {
					// more name value pairs are not supported
					Logger.w(LOG_TAG, "unsupported attribute '" + name + "' when parsing: " + cookieString);
				}
			} else {
				Logger.w(LOG_TAG, "unsupported flag '" + token + "' when parsing: " + cookieString);
			}
		}

		// Without a Domain attribute the cookie is bound to the exact responding host.
		if (cookie.getDomain() == null) {
			cookie.setDomain(host);
		} else if (!hostWithinDomain(host, cookie.getDomain())) {
			Logger.w(LOG_TAG, "domain '" + cookie.getDomain() + "' does not match host '" + host + "' when parsing: " + cookieString);
			return null;
		}
		if (cookie.getPath() == null) {
			cookie.setPath("/");
		}

		return cookie;
	}

	/**
	 * Check if a host lies within the given cookie domain, i.e. it equals the
	 * domain or is a subdomain of it.
	 */
	private static boolean hostWithinDomain(String host, String domain) {

		String d = domain.startsWith(".") ? domain.substring(1) : domain;
		d = d.toLowerCase();
		String h = host.toLowerCase();
		// An empty domain or a bare "." never matches; requiring "." before the domain keeps
		// "badexample.com" out of "example.com".
		return d.length() > 0 && (h.equals(d) || h.endsWith("." + d));
	}

	/**
	 * Check received cookie for validity and store it accordingly. If the new
	 * cookie shares the name, domain and path with an existing cookie, the
	 * existing will be replaced.
	 */
	private void processCookie(Cookie cookie) {

		if (cookie == null || cookie.getName() == null || cookie.getDomain() == null || cookie.getPath() == null) {
			StringBuffer errorMsg = new StringBuffer("unable to process and store cookie, ");
			if (cookie != null) {
				errorMsg.append(cookie.toString());
			} else {
				errorMsg.append("cookie == null");
			}
			Logger.w(LOG_TAG, errorMsg.toString());
			return;
		}

		long now = System.currentTimeMillis();
		// An existing cookie with the same name, domain and path is removed from both stores
		// first, so a new cookie can move between session and persistent storage.
		for (int i = 0; i < storedPersistentCookies.size();) {
			Cookie storedCookie = storedPersistentCookies.elementAt(i);
			if (cookie.getName().equals(storedCookie.getName()) && cookie.getDomain().equals(storedCookie.getDomain())
					&& cookie.getPath().equals(storedCookie.getPath())) {
				// overwrite it
				storedPersistentCookies.removeElementAt(i);
			} else {
				i++;
			}
		}
		persistenceService.setCookies(storedPersistentCookies);

		for (int i = 0; i < storedSessionCookies.size();) {
			Cookie storedCookie = storedSessionCookies.elementAt(i);
			if (cookie.getName().equals(storedCookie.getName()) && cookie.getDomain().equals(storedCookie.getDomain())
					&& cookie.getPath().equals(storedCookie.getPath())) {
				// overwrite it
				storedSessionCookies.removeElementAt(i);
			} else {
				i++;
			}
		}

		// An expiry in the past deletes the cookie without storing a replacement; no expiry makes
		// it a session cookie.
		if (cookie.getExpires() != null) {
			if (cookie.getExpires().getTime() >= now) {
				storePersistentCookie(cookie);
			} else {
				// no storage because of expiration
			}
		} else {
			storeSessionCookie(cookie);
		}
	}

	/**
	 * Store cookie during session (ie. RAM)
	 */
	private void storeSessionCookie(Cookie cookie) {

		storedSessionCookies.addElement(cookie);
	}

	/**
	 * Persist cookie (ie. hard disk)
	 */
	private void storePersistentCookie(Cookie cookie) {

		storedPersistentCookies.addElement(cookie);
		persistenceService.setCookies(storedPersistentCookies);
	}

	/**
	 * Delete every session cookie.
	 */
	public void clearSessionCookies() {

		storedSessionCookies.removeAllElements();
	}

	/**
	 * Delete every persistent cookie.
	 */
	public void clearPersistentCookies() {

		storedPersistentCookies.removeAllElements();
		persistenceService.setCookies(storedPersistentCookies);
	}

	/**
	 * Deletes every cookie.
	 */
	public void clearAllCookies() {

		clearSessionCookies();
		clearPersistentCookies();
	}
}
