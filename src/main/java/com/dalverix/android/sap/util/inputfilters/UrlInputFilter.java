package com.dalverix.android.sap.util.inputfilters;

/**
 * Lets through the characters that may stand in a URL (RFC 3986): ASCII letters and digits, the
 * unreserved and reserved characters and '%' for escapes. Spaces and anything else are dropped.
 */
public class UrlInputFilter extends CharacterInputFilter {

	private static final String URL_CHARS = "-._~:/?#[]@!$&'()*+,;=%";

	@Override
	protected boolean accept(char c, CharSequence before, CharSequence after) {
		// Letters and digits are ASCII ranges only, so accented letters and other non-ASCII
		// characters are dropped.
		return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || URL_CHARS.indexOf(c) >= 0;
	}
}
