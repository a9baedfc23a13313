package com.dalverix.android.sap.util.inputfilters;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Lets through what keeps the field on the way to a match of a regular expression: an input is
 * kept if the field's text afterwards matches it or could still grow into a match, otherwise it
 * is dropped as a whole.
 */
public class RegexInputFilter implements InputFilter {

	private final Pattern pattern;

	public RegexInputFilter(String regex) {
		pattern = Pattern.compile(regex);
	}

	/**
	 * Returning null keeps the input as typed; returning "" drops all of it.
	 */
	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		// This is the field's text after the edit: dest before dstart, then the new source range,
		// then dest from dend on. For example, "ab" with "x" inserted at 1 gives "axb".
		String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
		Matcher matcher = pattern.matcher(result);
		// hitEnd: the matcher ran out of text, so more input could still complete a match
		return (matcher.matches() || matcher.hitEnd()) ? null : "";
	}
}
