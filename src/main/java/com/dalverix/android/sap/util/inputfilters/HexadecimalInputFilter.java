package com.dalverix.android.sap.util.inputfilters;

/**
 * Lets through hexadecimal digits only: 0 to 9, a to f and A to F.
 */
public class HexadecimalInputFilter extends CharacterInputFilter {

	@Override
	protected boolean accept(char c, CharSequence before, CharSequence after) {
		// Both cases are accepted and are kept as typed.
		return (c >= '0' && c <= '9') || (c >= 'a' && c <= 'f') || (c >= 'A' && c <= 'F');
	}
}
