package com.dalverix.android.sap.util.inputfilters;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

/**
 * Lets through a number with a limited count of integer and decimal digits: an input is kept only
 * if the field still holds such a number afterwards, otherwise it is dropped as a whole.
 */
public class NumberInputFilter implements InputFilter {

	private final Pattern pattern;

	/**
	 * @param decimalSeparator
	 *            the one separator allowed between integer and decimal digits
	 * @param numbers
	 *            the most integer digits
	 * @param decimals
	 *            the most decimal digits; 0 allows no separator
	 * @param signed
	 *            whether a leading minus is allowed
	 */
	public NumberInputFilter(char decimalSeparator, int numbers, int decimals, boolean signed) {
		// With '.', 3, 2 and signed, the regex is -?[0-9]{0,3}(\.[0-9]{0,2})?, which matches "",
		// "-", "12." and "123.45" but not "1234".
		String regex = (signed ? "-?" : "") + "[0-9]{0," + numbers + "}";
		if (decimals > 0) {
			regex += "(" + Pattern.quote(String.valueOf(decimalSeparator)) + "[0-9]{0," + decimals + "})?";
		}
		pattern = Pattern.compile(regex);
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
		// The whole field after the change must match. Returning "" drops the inserted text
		// completely.
		return pattern.matcher(result).matches() ? null : "";
	}
}
