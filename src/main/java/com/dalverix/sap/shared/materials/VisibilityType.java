package com.dalverix.sap.shared.materials;

/**
 * Int codes for when an item is shown; the values 0 to 2 are what gets stored, so keep them
 * unchanged.
 */
public class VisibilityType {

    // Always visible
    public static final int ALWAYS = 0;

    // Visible when value is not null
    public static final int NOT_NULL = 1;

    // Never visible
    public static final int NEVER = 2;

}
