package com.dalverix.sap.shared.util;

/**
 * Utility methods for support of String objects.
 */
public final class StringUtils {

    private StringUtils() {}

    /**
     * Only letters are listed; digits are handled by Character.isDigit.
     */
    private static final char[] HEX_LETTERS = { 'a', 'b', 'c', 'd', 'e', 'f', 'A', 'B', 'C', 'D', 'E', 'F' };

    /**
     * Checks if a String contains hexadecimal characters only.
     * @param text String to check.
     * @return {@code true} if the String contains hexadecimal characters only (digits and letters
     *         from a to f, uppercase and lowercase) or is empty; otherwise {@code false}.
     */
    public static boolean isHexString(String text) {
        // Throws on null; callers must check first. An empty string returns true.
        int len = text.length();

        for (int i = 0; i < len; i++) {
            if (!isHexDigit(text.charAt(i))) {
                return false;
            }
        }

        return true;
    }

    public static boolean isHexDigit(char character) {
        // Character.isDigit also accepts non-ASCII Unicode digits, so those count as hex digits
        // too.
        if (Character.isDigit(character)) {
            return true;
        }

        boolean ret = false;
        for (int i = 0; i < HEX_LETTERS.length; i++) {
            if (character == HEX_LETTERS[i]) {
                ret = true;
                break;
            }
        }

        return ret;
    }
}
