// Stand-in for the kobjects library (written for this app, not the library's code); the class comment says what it does.
package org.kobjects.base64;

/**
 * Stand-in for kobjects' Base64: standard alphabet with padding, no line breaks; decode skips
 * characters outside the alphabet (such as line breaks).
 */
public class Base64 {

	public static String encode(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}

	public static void encode(byte[] data, int offset, int length, StringBuffer out) {
		byte[] part = new byte[length];
		System.arraycopy(data, offset, part, 0, length);
		out.append(encode(part));
	}

	public static byte[] decode(String text) {
		return java.util.Base64.getMimeDecoder().decode(text);
	}
}
