package com.dalverix.android.sap.util.inputfilters;

/**
 * Lets through the characters allowed in a file name: drops path separators, control characters
 * and the characters that file systems reserve (: * ? " < > |).
 */
public class FilenameInputFilter extends CharacterInputFilter {

	private static final String RESERVED_CHARS = "/\\:*?\"<>|";

	@Override
	protected boolean accept(char c, CharSequence before, CharSequence after) {
		// Characters below ' ' are the control characters; 0x7f is DEL.
		return c >= ' ' && c != 0x7f && RESERVED_CHARS.indexOf(c) < 0;
	}
}
