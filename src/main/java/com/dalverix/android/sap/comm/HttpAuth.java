package com.dalverix.android.sap.comm;

import java.io.UnsupportedEncodingException;

import org.kobjects.base64.Base64;

/**
 * Builds the value of HTTP basic authentication headers (Authorization, Proxy-Authorization).
 */
public class HttpAuth {

	/**
	 * Returns "Basic " followed by the Base64 of "user:password" in ISO-8859-1, or null if that
	 * charset is not available.
	 */
	public static String generateBasicAuth(String user, String password) {
		try {
			// A null user or password is written as the text "null". For "user" and "pw" this
			// gives "Basic dXNlcjpwdw==".
			return "Basic " + Base64.encode((user + ":" + password).getBytes("ISO-8859-1"));
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}
}
