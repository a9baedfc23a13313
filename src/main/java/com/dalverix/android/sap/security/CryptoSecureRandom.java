/*
 * Supplies SecureRandom instances driven by the bundled SHA1PRNG implementation rather than a
 * platform provider.
 */
package com.dalverix.android.sap.security;

import com.dalverix.android.sap.security.provider.crypto.SHA1PRNG_SecureRandomImpl;

import java.security.SecureRandom;
import java.security.SecureRandomSpi;

/**
 * SecureRandom backed by the bundled SHA1PRNG implementation.
 */
public class CryptoSecureRandom extends SecureRandom {

    protected CryptoSecureRandom(SecureRandomSpi secureRandomSpi) {
        super(secureRandomSpi, null);
    }

    public static SecureRandom getSHA1PRNGInstance() {
        // Each call builds a new SPI, so returned generators share no state.
        return new CryptoSecureRandom(new SHA1PRNG_SecureRandomImpl());
    }

}
