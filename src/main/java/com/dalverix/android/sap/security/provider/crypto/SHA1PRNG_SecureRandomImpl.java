package com.dalverix.android.sap.security.provider.crypto;

import java.security.SecureRandom;
import java.security.SecureRandomSpi;

/**
 * SHA1PRNG: the output is SHA-1(seed || counter), 20 bytes for each value of an 8-byte big-endian
 * counter that starts at 0, computed with {@link SHA1Impl}. The seed is everything passed to
 * setSeed; a seed set before the first bytes are taken alone decides the output, otherwise
 * 20 bytes from the system's generator seed it. A later setSeed adds to the seed, and the
 * output goes on with the next counter value.
 */
public class SHA1PRNG_SecureRandomImpl extends SecureRandomSpi {

	private static final long serialVersionUID = 1L;

	// positions in the SHA1Impl buffer
	private static final int BYTES_OFFSET = 81;
	/**
	 * SHA-1's standard initial state is written into these five words by the constructor.
	 */
	private static final int HASH_OFFSET = 82;
	private static final int BUFFER_LENGTH = 87;

	private static final int DIGEST_LENGTH = 20;

	/** SHA-1 state after the seed bytes */
	private final int[] seed = new int[BUFFER_LENGTH];
	private long seedLength;
	private boolean seeded;

	private long counter;
	private final byte[] nextBytes = new byte[DIGEST_LENGTH];
	private int nextBIndex = DIGEST_LENGTH;

	public SHA1PRNG_SecureRandomImpl() {
		seed[HASH_OFFSET] = 0x67452301;
		seed[HASH_OFFSET + 1] = 0xEFCDAB89;
		seed[HASH_OFFSET + 2] = 0x98BADCFE;
		seed[HASH_OFFSET + 3] = 0x10325476;
		seed[HASH_OFFSET + 4] = 0xC3D2E1F0;
	}

	@Override
	protected synchronized void engineSetSeed(byte[] bytes) {
		if (bytes.length > 0) {
			// The last argument is the index of the last byte, so an empty array is skipped rather
			// than passed with -1.
			SHA1Impl.updateHash(seed, bytes, 0, bytes.length - 1);
			seedLength += bytes.length;
		}
		seeded = true;
		// bytes of the current block are not handed out after a new seed
		nextBIndex = DIGEST_LENGTH;
	}

	@Override
	protected synchronized void engineNextBytes(byte[] bytes) {
		if (!seeded) {
			// Seeds only if nothing was set before the first output.
			engineSetSeed(engineGenerateSeed(DIGEST_LENGTH));
		}

		int filled = 0;
		while (filled < bytes.length) {
			if (nextBIndex == DIGEST_LENGTH) {
				nextBlock();
			}
			// Takes what is left of the current block or what is still needed, whichever is
			// smaller. For example, 50 bytes come from blocks of 20, 20 and 10, and the next call
			// starts at byte 10 of the third block.
			int n = Math.min(DIGEST_LENGTH - nextBIndex, bytes.length - filled);
			System.arraycopy(nextBytes, nextBIndex, bytes, filled, n);
			nextBIndex += n;
			filled += n;
		}
	}

	@Override
	protected byte[] engineGenerateSeed(int numBytes) {
		return new SecureRandom().generateSeed(numBytes);
	}

	/**
	 * Hashes the counter and the SHA-1 padding onto a copy of the seed state.
	 */
	private void nextBlock() {
		// Works on a copy, so the seed state stays unchanged and every block hashes seed ||
		// counter afresh.
		int[] buffer = seed.clone();
		// Message length in bits is seed plus the 8-byte counter; a 20-byte seed gives 224.
		long bits = (seedLength + 8) * 8;
		// 0x80, zeros up to 56 bytes in the block, then the message length in bits
		int padding = (55 - ((buffer[BYTES_OFFSET] + 8) & 63) + 64) % 64 + 1;
		byte[] tail = new byte[8 + padding + 8];
		for (int i = 0; i < 8; i++) {
			tail[i] = (byte) (counter >>> (56 - 8 * i));
			tail[tail.length - 8 + i] = (byte) (bits >>> (56 - 8 * i));
		}
		tail[8] = (byte) 0x80;
		SHA1Impl.updateHash(buffer, tail, 0, tail.length - 1);

		for (int i = 0; i < 5; i++) {
			int word = buffer[HASH_OFFSET + i];
			nextBytes[4 * i] = (byte) (word >>> 24);
			nextBytes[4 * i + 1] = (byte) (word >>> 16);
			nextBytes[4 * i + 2] = (byte) (word >>> 8);
			nextBytes[4 * i + 3] = (byte) word;
		}
		nextBIndex = 0;
		// The counter is never reset, so a new seed does not repeat earlier counter values.
		counter++;
	}
}
