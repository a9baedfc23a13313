/*
 * Encrypts strings for storage in shared preferences and decrypts them in either of two stored
 * formats. The current format is Base64 ciphertext, then "%", then a Base64 salt base. The key and
 * parameters come from password-based AES, with a salt whose first four bytes are taken from the
 * device's ANDROID_ID. A value without "%" is read as the older format, which uses a key from a
 * seeded SHA1PRNG and an IV built from the same id. The three-argument decrypt also rewrites such
 * older values in the current format. Every public method returns an empty string on failure, and
 * the id is cached in a static field that all calls share.
 */
package com.dalverix.android.sap.util;

import android.content.Context;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.security.CryptoSecureRandom;

import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.kobjects.base64.Base64;

public final class SharedPrefsUtils {

    private static final String TAG = "SharedPrefs";

    public static final String PREF_CLIENT_AUTH_CERTIFICATE_CHAIN = "client_auth_certificate_chain";
    public static final String PREF_CLIENT_AUTH_CERTIFICATE_ALIAS = "client_auth_certificate_alias";
    public static final String PREF_KEY_CUSTOMER_ID = "customer_id";
    public static final String PREF_KEY_USER_RELOAD_INTERVAL = "user_reload_interval";
    public static final String PREF_KEY_AUTO_RELOAD_PAGES_ALARM_ACTIVE = "auto_reload_pages_alarm_active";
    public static final String PREF_KEY_APP_RESTRICTIONS_CUSTOMER_ID = "app_restriction_customer_id";
    public static final String PREF_KEY_APP_RESTRICTIONS_URL_CONFIG_XML = "app_restriction_configxml";
    public static final String PREF_KEY_URL_CONFIG_XML = "configxml";
    public static final String PREF_KEY_URL_CONFIG_VERSION_HASH = "configxmlversionhash";
    public static final String PREF_KEY_BACKEND_VALID_PREFIX = "backend_valid_";
    public static final String PREF_KEY_BACKEND_VISIBLE_PREFIX = "backend_visible_";
    public static final String PREF_KEY_BACKEND_USERNAME_PREFIX = "backend_username_";
    public static final String PREF_KEY_BACKEND_PSW_PREFIX = "backend_password_";
    public static final String PREF_KEY_ALLOW_PSW_STORAGE = "allow_password_storage";
    public static final String PREF_KEY_THEME = "theme";
    public static final String PREF_KEY_MOBILEIRON_CONFIG_REQUESTED = "mobileiron_config_requested";
    public static final String PREF_KEY_MOBILEIRON_URL_CONFIG_XML = "mobileiron_configxml";
    public static final String PREF_KEY_MOBILEIRON_CUSTOMER_ID = "mobileiron_customer_id";
    public static final String PREF_KEY_USER_TIME_TO_LIVE = "user_time_to_live";
    public static final String PREF_KEY_USER_HAS_REQUESTED_TRIAL = "user_has_requested_trial";
    public static final String PREF_KEY_ALTERNATE_APP_TITLE = "alternate_app_title";
    public static final String PREF_KEY_FONT_SIZE = "font_size";
    public static final String PREF_KEY_EXTENDED_LOGGING = "extended_logging";
    public static final String PREF_KEY_INSTALL_FROM_SD = "install_certificate_from_sd";
    public static final String PREF_KEY_PROXY_HOST = "proxy_host";
    public static final String PREF_KEY_PROXY_PORT = "proxy_port";
    public static final String PREF_KEY_PROXY_AUTH_USER = "proxy_auth_user";
    public static final String PREF_KEY_PROXY_AUTH_PSW = "proxy_auth_pass";
    public static final String PREF_KEY_PROXY_USE_SYSTEM_SETTINGS = "proxy_use_system_settings";
    public static final String PREF_KEY_CLEAR_CACHE = "clear_cache";
    public static final String PREF_KEY_TRUSTED_CERTIFICATES_SWITCH = "switch_to_system_settings";
    public static final String PREF_KEY_DELETE_CERTIFICATE = "delete_certificate";
    public static final String PREF_KEY_INSTALLED_CERTIFICATE = "installed_certificate";

    /**
     * CIPER_ALGORITHM_PRNG serves only the older format. DELIMITER cannot occur in Base64 text, so
     * splitting on it separates the two fields without ambiguity.
     */
    private static final String CIPER_ALGORITHM_PRNG = "AES";
    private static final String CIPER_ALGORITHM_PKCS12 = "AES/CBC/PKCS5Padding";
    private static final String DELIMITER = "%";
    private static final String SEC_KEY_MSG = "REPLACE_WITH_SECRET_KEY_MESSAGE";
    private static final int ITERATION_COUNT = 1000;
    private static final int PKCS5_SALT_LENGTH = 8;
    /**
     * Filled the first time a salt or older-format IV is needed, and queried again while it is
     * null or empty.
     */
    private static String androidID;

    private SharedPrefsUtils() {
    }

    public static String encrypt(String value, final Context context) {
        try {
            // A null value is encrypted as zero bytes, so it decrypts later as an empty string.
            final byte[] sValue = value != null ? value.getBytes("utf-8") : new byte[0];

            final byte[] saltBase = generateSaltBase();
            // getSalt overwrites the start of saltBase in place, so encoding comes first and the
            // stored field holds the purely random bytes; decryption overwrites the same positions
            // with the same id bytes again.
            final String encodedSaltBase = Base64.encode(saltBase);
            final byte[] salt = getSalt(saltBase, context);
            // the PBE salt and iterations are only understood by the provider of the PBE key; another
            // provider would encrypt with a random IV that decrypt cannot know
            final Cipher aesCipher = Cipher.getInstance(CIPER_ALGORITHM_PKCS12, "BC");
            aesCipher.init(Cipher.ENCRYPT_MODE, derivePKCS12Key(SEC_KEY_MSG.toCharArray(), salt),
                    new PBEParameterSpec(salt, ITERATION_COUNT));
            // The output looks like "<ciphertext>%<saltbase>", which is the shape decryptPKCS12
            // splits.
            return Base64.encode(aesCipher.doFinal(sValue)) + DELIMITER + encodedSaltBase;

        } catch (final Exception e) {
            Logger.e(TAG, "error encrypting value", e);
            return "";
        }
    }

    private static SecretKey derivePKCS12Key(final char[] secKeyMsg, final byte[] salt) throws Exception {
        // The same password, salt and iteration count must be used on both sides, so encrypt and
        // decryptPKCS12 both pass SEC_KEY_MSG and the rebuilt salt.
        final KeySpec keySpec = new PBEKeySpec(secKeyMsg, salt, ITERATION_COUNT, 256);
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("PBEWITHSHA256AND256BITAES-CBC-BC");
        SecretKey skey;
        try {
            skey = keyFactory.generateSecret(keySpec);
        } catch (final Exception e) {
            // If the 256-bit key cannot be produced, a 128-bit key is derived with a matching
            // factory and key length.
            keyFactory = SecretKeyFactory.getInstance("PBEWITHSHA256AND128BITAES-CBC-BC");
            final KeySpec keySpec1 = new PBEKeySpec(secKeyMsg, salt, ITERATION_COUNT, 128);
            skey = keyFactory.generateSecret(keySpec1);
        }
        return skey;
    }

    /**
     * Derives an AES key from a SHA1PRNG seeded with the given bytes, falling back to 128 bit.
     */
    @Deprecated
    private static SecretKey derivePRNGKey(final byte[] seed) throws Exception {
        // This key is used only for reading values in the older format, and those values can only
        // be read back if the same seed yields the same key.
        final KeyGenerator kgen = KeyGenerator.getInstance(CIPER_ALGORITHM_PRNG);
        final SecureRandom sr = CryptoSecureRandom.getSHA1PRNGInstance();
        sr.setSeed(seed);
        try {
            kgen.init(256, sr);
        } catch (final Exception e) {
            kgen.init(128, sr);
        }

        final SecretKey tmp = kgen.generateKey();
        // The generated key is re-wrapped as a plain AES SecretKeySpec built from its encoded
        // bytes.
        return new SecretKeySpec(tmp.getEncoded(), CIPER_ALGORITHM_PRNG);
    }

    private static byte[] generateSaltBase() {
        final SecureRandom sr = new SecureRandom();
        // Eight random bytes, the length getSalt requires.
        final byte[] base = new byte[PKCS5_SALT_LENGTH];
        sr.nextBytes(base);
        return base;
    }

    private static byte[] getSalt(final byte[] saltBase, final Context context) throws Exception {
        // A salt base that does not decode to exactly 8 bytes throws, which makes decrypt return
        // an empty string.
        if (saltBase.length != 8) {
            throw new IllegalArgumentException("invalid length!");
        }
        final byte[] id = getUniqueInstallationId(context).getBytes("utf-8");
        // Up to four leading bytes of the id replace the random bytes, so a stored value only
        // decrypts where the same id is returned; a shorter id replaces fewer bytes, and a null id
        // throws in getBytes.
        final int max = Math.min(id.length, 4);
        for (int i = 0; i < max; i++) {
            saltBase[i] = id[i];
        }
        return saltBase;
    }

    /**
     * @param preferenceKey
     *            key under which a value without salt is stored again after re-encrypting it.
     */
    public static String decrypt(final String preferenceKey, final String value, final Context context) {
        try {
            String s;
            // The presence of the delimiter is the only thing that separates the two formats.
            if (value != null && (value.indexOf(DELIMITER) != -1)) {
                s = decryptPKCS12(value, context);
            } else {
                // Older format: Base64 ciphertext with no salt, decrypted with the PRNG key and
                // the id bytes as IV.
                s = decrypt(value != null ? Base64.decode(value) : new byte[0], CIPER_ALGORITHM_PRNG,
                        derivePRNGKey(SEC_KEY_MSG.getBytes("utf-8")),
                        new IvParameterSpec(getUniqueInstallationId(context).getBytes("utf-8")));

                // re-encrypt the value and store it again
                final String reencryptedValue = encrypt(s, context);
                // encrypt returns an empty string on failure, and in that case the stored older
                // value is left in place; commit writes the new value synchronously before the
                // plaintext is returned.
                if (!TextUtils.isEmpty(reencryptedValue)) {
                    PreferenceManager.getDefaultSharedPreferences(context).edit()
                            .putString(preferenceKey, reencryptedValue)
                            .commit();
                }
            }

            return s;
        } catch (final Exception e) {
            Logger.e(TAG, "error decrypting value", e);
            return "";
        }
    }

    public static String decrypt(final String value, final Context context) {
        try {
            if (value != null && (value.indexOf(DELIMITER) != -1)) {
                // Unlike the overload that takes a preference key, this one never writes values in
                // the older format back to storage.
                return decryptPKCS12(value, context);
            }
            return decrypt(value != null ? Base64.decode(value) : new byte[0], CIPER_ALGORITHM_PRNG,
                    derivePRNGKey(SEC_KEY_MSG.getBytes("utf-8")),
                    new IvParameterSpec(getUniqueInstallationId(context).getBytes("utf-8")));
        } catch (final Exception e) {
            Logger.e(TAG, "error decrypting value", e);
            return "";
        }
    }

    private static String decryptPKCS12(final String value, final Context context) throws Exception {
        // fields[0] holds the ciphertext and fields[1] holds the salt base; a value without a
        // second field throws, and decrypt turns that into an empty string.
        final String[] fields = value.split(DELIMITER);
        final byte[] contentBytes = Base64.decode(fields[0]);
        // The salt is rebuilt exactly as encrypt built it: the decoded random bytes with the id
        // placed over the first four.
        final byte[] salt = getSalt(Base64.decode(fields[1]), context);
        return decrypt(contentBytes, CIPER_ALGORITHM_PKCS12, derivePKCS12Key(SEC_KEY_MSG.toCharArray(), salt),
                new PBEParameterSpec(salt, ITERATION_COUNT));
    }

    private static String decrypt(final byte[] value, final String cipherAlgorith, final SecretKey key,
            final AlgorithmParameterSpec parmaterSpec) throws Exception {
        // Both formats decrypt through the "BC" provider, and the plaintext bytes are read as
        // UTF-8 to match encrypt.
        final Cipher aesCipher = Cipher.getInstance(cipherAlgorith, "BC");
        aesCipher.init(Cipher.DECRYPT_MODE, key, parmaterSpec);
        return new String(aesCipher.doFinal(value), "utf-8");
    }

    private static String getUniqueInstallationId(final Context context) {
        // An empty cached value counts as missing, so the system setting is read again.
        if (TextUtils.isEmpty(androidID)) {
            androidID = Settings.Secure.getString(context.getContentResolver(),
                    android.provider.Settings.Secure.ANDROID_ID);
        }
        return androidID;
    }
}
