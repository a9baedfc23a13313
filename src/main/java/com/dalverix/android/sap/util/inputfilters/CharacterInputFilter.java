package com.dalverix.android.sap.util.inputfilters;

import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

/**
 * Base of the filters that judge typed or pasted text one character at a time: characters that
 * are not accepted are dropped, the others are kept with their spans.
 */
abstract class CharacterInputFilter implements InputFilter {

	/**
	 * @param c
	 *            the character to judge
	 * @param before
	 *            the text that will stand in front of it: the field up to the replaced range and the
	 *            characters of the insertion kept so far
	 * @param after
	 *            the text of the field behind the replaced range
	 */
	protected abstract boolean accept(char c, CharSequence before, CharSequence after);

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		// Accepted characters are appended here, so later characters of the same insertion are
		// judged with them in front.
		StringBuilder before = new StringBuilder(dest.subSequence(0, dstart));
		CharSequence after = dest.subSequence(dend, dest.length());
		boolean[] rejected = null;

		for (int i = start; i < end; i++) {
			char c = source.charAt(i);
			if (accept(c, before, after)) {
				before.append(c);
			} else {
				if (rejected == null) {
					// The array is made only on the first rejection, so fully accepted input
					// creates no array.
					rejected = new boolean[end - start];
				}
				rejected[i - start] = true;
			}
		}

		// null keeps the insertion as it is
		if (rejected == null) {
			return null;
		}

		// Deleting from the back keeps the positions of the characters still to delete.
		SpannableStringBuilder kept = new SpannableStringBuilder(source, start, end);
		for (int i = rejected.length - 1; i >= 0; i--) {
			if (rejected[i]) {
				kept.delete(i, i + 1);
			}
		}
		return kept;
	}

	/**
	 * Counts the occurrences of c in text; 0 for empty text.
	 */
	static int count(CharSequence text, char c) {
		int count = 0;
		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) == c) {
				count++;
			}
		}
		return count;
	}
}
