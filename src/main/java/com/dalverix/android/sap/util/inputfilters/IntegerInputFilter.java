package com.dalverix.android.sap.util.inputfilters;

/**
 * Lets through the digits 0 to 9 only.
 */
public class IntegerInputFilter extends CharacterInputFilter {

	@Override
	protected boolean accept(char c, CharSequence before, CharSequence after) {
		// No sign and no separator are accepted.
		return c >= '0' && c <= '9';
	}
}
