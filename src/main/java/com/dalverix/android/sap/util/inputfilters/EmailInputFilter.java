package com.dalverix.android.sap.util.inputfilters;

/**
 * Lets through the characters of an e-mail address: ASCII letters and digits, the special
 * characters allowed in its local part and a single '@'. Spaces and anything else are dropped.
 */
public class EmailInputFilter extends CharacterInputFilter {

	private static final String SPECIAL_CHARS = ".!#$%&'*+-/=?^_`{|}~";

	@Override
	protected boolean accept(char c, CharSequence before, CharSequence after) {
		if (c == '@') {
			// The replaced range is not counted, so an existing '@' can be overwritten with a new
			// one, but a second '@' in the same paste is dropped.
			return count(before, '@') + count(after, '@') == 0;
		}
		// Only ASCII ranges are accepted, so letters with accents are dropped.
		return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || SPECIAL_CHARS.indexOf(c) >= 0;
	}
}
