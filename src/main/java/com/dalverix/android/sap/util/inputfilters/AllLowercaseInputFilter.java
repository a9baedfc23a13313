package com.dalverix.android.sap.util.inputfilters;

import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;

/**
 * Turns every typed or pasted upper case letter into lower case, as {@link InputFilter.AllCaps}
 * does the other way round.
 */
public class AllLowercaseInputFilter implements InputFilter {

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		// Lower-casing one char at a time keeps the length, so offsets in lower match those in
		// source minus start.
		char[] lower = new char[end - start];
		boolean changed = false;
		for (int i = start; i < end; i++) {
			lower[i - start] = Character.toLowerCase(source.charAt(i));
			changed |= lower[i - start] != source.charAt(i);
		}

		if (!changed) {
			// Null keeps the source as it is, with its spans, and no copy is made.
			return null;
		}
		String text = new String(lower);
		if (source instanceof Spanned) {
			SpannableString spannable = new SpannableString(text);
			// The spans are copied at the same offsets, which the equal length allows.
			TextUtils.copySpansFrom((Spanned) source, start, end, null, spannable, 0);
			return spannable;
		}
		return text;
	}
}
