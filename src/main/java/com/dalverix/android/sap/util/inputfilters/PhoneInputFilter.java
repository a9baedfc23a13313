package com.dalverix.android.sap.util.inputfilters;

/**
 * Lets through the characters of a phone number: the digits always, the other characters as the
 * flags of the constructor allow.
 */
public class PhoneInputFilter extends CharacterInputFilter {

	private final boolean letters;
	private final boolean starAndHash;
	private final boolean space;
	private final boolean separators;
	private final boolean plus;
	private final boolean pauseAndWait;
	private final boolean pauseAndWaitLetters;
	private final boolean wildcard;

	/**
	 * @param letters
	 *            letters A-Z and a-z (numbers spelled with letters)
	 * @param starAndHash
	 *            '*' and '#'
	 * @param space
	 *            ' '
	 * @param separators
	 *            the formatting characters '-', '(', ')', '.' and '/'
	 * @param plus
	 *            '+' as the first character (international prefix)
	 * @param pauseAndWait
	 *            ',' (pause) and ';' (wait), as the SIM phone book stores them
	 * @param pauseAndWaitLetters
	 *            'p' (pause) and 'w' (wait)
	 * @param wildcard
	 *            '?' standing for any digit, as fixed dialling numbers use it
	 */
	public PhoneInputFilter(boolean letters, boolean starAndHash, boolean space, boolean separators, boolean plus,
			boolean pauseAndWait, boolean pauseAndWaitLetters, boolean wildcard) {
		this.letters = letters;
		this.starAndHash = starAndHash;
		this.space = space;
		this.separators = separators;
		this.plus = plus;
		this.pauseAndWait = pauseAndWait;
		this.pauseAndWaitLetters = pauseAndWaitLetters;
		this.wildcard = wildcard;
	}

	@Override
	protected boolean accept(char c, CharSequence before, CharSequence after) {
		// nothing may come in front of a leading '+'
		if (before.length() == 0 && after.length() > 0 && after.charAt(0) == '+') {
			return false;
		}
		// Digits pass under every flag, except in front of a leading '+'.
		if (c >= '0' && c <= '9') {
			return true;
		}
		switch (c) {
		case '*':
		case '#':
			return starAndHash;
		case ' ':
			return space;
		case '-':
		case '(':
		case ')':
		case '.':
		case '/':
			return separators;
		case '+':
			// The plus is accepted only as the first character.
			return plus && before.length() == 0;
		case ',':
		case ';':
			// Here ',' is a pause mark, not a decimal separator.
			return pauseAndWait;
		case '?':
			return wildcard;
		default:
			// This check runs before the letters check, so p and w in either case pass with
			// pauseAndWaitLetters even if letters is false.
			if ((c == 'p' || c == 'w' || c == 'P' || c == 'W') && pauseAndWaitLetters) {
				return true;
			}
			// Only ASCII letters are accepted; all other characters are dropped.
			return letters && ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z'));
		}
	}
}
