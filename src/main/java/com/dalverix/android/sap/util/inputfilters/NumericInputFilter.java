package com.dalverix.android.sap.util.inputfilters;

/**
 * Lets through a number: digits, a minus as the first character if negatives are allowed, and
 * commas and decimal points as far as their policies allow.
 */
public class NumericInputFilter extends CharacterInputFilter {

	// separator policies: 0 drops the separator, 1 lets it stand once in the field, 2 any number of
	// times
	private static final int SINGLE = 1;
	/**
	 * Any policy value other than these two, 0 included, drops the separator.
	 */
	private static final int ALLOWED = 2;

	/** the digits */
	protected final char[] numbers = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9' };

	/** whether a leading minus is allowed */
	protected final boolean minus;

	private final int comma;
	private final int decimalPoint;

	/**
	 * @param allowsNegative
	 *            whether a leading minus is allowed
	 * @param comma
	 *            policy for ',': 0 not allowed, 1 once in the field, 2 any number of times
	 * @param decimalPoint
	 *            policy for '.', as for comma
	 */
	public NumericInputFilter(boolean allowsNegative, int comma, int decimalPoint) {
		this.minus = allowsNegative;
		this.comma = comma;
		this.decimalPoint = decimalPoint;
	}

	/**
	 * @return whether c is one of the accepted characters
	 */
	protected static boolean ok(char[] accept, char c) {
		for (char a : accept) {
			if (a == c) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected boolean accept(char c, CharSequence before, CharSequence after) {
		// nothing may come in front of a leading minus
		if (before.length() == 0 && after.length() > 0 && after.charAt(0) == '-') {
			return false;
		}
		if (c == '-') {
			// The minus is accepted only at the very front, and only if negatives are allowed.
			return minus && before.length() == 0;
		}
		if (c == ',') {
			return separatorAllowed(comma, c, before, after);
		}
		if (c == '.') {
			return separatorAllowed(decimalPoint, c, before, after);
		}
		return ok(numbers, c);
	}

	private static boolean separatorAllowed(int policy, char c, CharSequence before, CharSequence after) {
		// For SINGLE, the field outside the replaced range and the characters already accepted are
		// counted. With comma policy 1 in "1,5", typing ',' is dropped, but replacing ",5" with
		// ",7" is kept.
		return policy == ALLOWED || (policy == SINGLE && count(before, c) + count(after, c) == 0);
	}
}
