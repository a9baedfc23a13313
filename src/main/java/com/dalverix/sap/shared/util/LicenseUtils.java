package com.dalverix.sap.shared.util;

/**
 * Utility methods for support of license definitions.
 */
public final class LicenseUtils {

    /**
     * A value of this length, all hex digits, fits in 64 bits, because 16 hex digits × 4 bits =
     * 64.
     */
    public static final int CUSTOMER_ID_MAX_LENGTH = 16;

    private LicenseUtils() {}

    /**
     * Checks if the customer ID parameter matches currently supported formats in license files.<br>
     * The customer ID is a hexadecimal number String of at most 16 characters.
     * @param customerId customer ID parameter to check.
     * @return {@code true} if the customerId is at most 16 characters long and contains only hexadecimal
     *         characters; otherwise {@code false}.
     */
    public static boolean checkCustomerIdFormat(String customerId) {
        // The null check comes first because isHexString fails on null. An empty id passes.
        return customerId!=null && customerId.length()<=CUSTOMER_ID_MAX_LENGTH &&  StringUtils.isHexString(customerId);
    }
}
