package com.dalverix.android.sap.security;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

/**
 * The SHA1PRNG that SharedPrefsUtils derives its old key with: a seed set first alone decides the
 * output, SHA-1 of the seed and a counter.
 */
public class CryptoSecureRandomTest {

	@Test
	public void seededOutputIsSha1OfSeedAndCounter() throws Exception {
		byte[] seed = "abc".getBytes(StandardCharsets.UTF_8);
		SecureRandom random = CryptoSecureRandom.getSHA1PRNGInstance();
		random.setSeed(seed);
		// 7 + 33 = 40 bytes, two 20-byte SHA-1 blocks; the split shows that output carries over
		// between calls.
		byte[] first = new byte[7];
		byte[] rest = new byte[33];
		random.nextBytes(first);
		random.nextBytes(rest);

		byte[] expected = ByteBuffer.allocate(40).put(sha1(seed, 0)).put(sha1(seed, 1)).array();
		assertArrayEquals(expected, ByteBuffer.allocate(40).put(first).put(rest).array());
	}

	private static byte[] sha1(byte[] seed, long counter) throws Exception {
		MessageDigest digest = MessageDigest.getInstance("SHA-1");
		digest.update(seed);
		// The counter goes in as 8 big-endian bytes after the seed: block 0, then block 1.
		return digest.digest(ByteBuffer.allocate(8).putLong(counter).array());
	}
}
