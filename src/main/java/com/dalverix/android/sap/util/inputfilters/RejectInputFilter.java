package com.dalverix.android.sap.util.inputfilters;

/**
 * Lets everything through except the characters that the subclass names.
 */
public abstract class RejectInputFilter extends CharacterInputFilter {

	/**
	 * @return the characters that are dropped from the input
	 */
	protected abstract char[] getRejectedChars();

	@Override
	protected boolean accept(char c, CharSequence before, CharSequence after) {
		// getRejectedChars runs for every character checked; an empty array lets everything
		// through.
		for (char rejected : getRejectedChars()) {
			if (c == rejected) {
				return false;
			}
		}
		return true;
	}
}
