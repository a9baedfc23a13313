/*
 * Names the colors the XML configuration accepts as lowercase string keys. It also adds two
 * prefixes, BRANDING and INTERNAL, and two special marker names. Each instance pairs a name and a
 * description with an int value.
 */
package com.dalverix.sap.shared.materials.themes;

/**
 * Colors supported by the XML-configuration.
 */

public interface SapColor {

    public static final String BRANDING_COLOR_PREFIX = "BRANDING";

    public static final String BLACK = "black";
    public static final String DIMBLUE = "dimblue";
    public static final String DIMGRAY = "dimgray";
    /**
     * A marker name, not a color; its mixed-case spelling sets it apart from the lowercase color
     * names.
     */
    public static final String ERROR_COLOR_DEFINITION_MISSING = "ErrorColorDefinitionMissing";
    public static final String GOLD = "gold";
    public static final String GRAY = "gray";

    public static final String INTERNAL_COLOR_PREFIX = "INTERNAL";

    public static final String KHAKI = "khaki";

    public static final String LIGHT_GOLD = "lightgold";

    public static final String LIGHT_KHAKI = "lightkhaki";

    /**
     * Package-qualified, so it can never equal one of the plain color names.
     */
    public static final String NO_AUTO_GRADIENT = "com.dalverix.sap.shared.materials.themes.NO_AUTO_GRADIENT";

    public static final String PALE_GOLDEN_ROD = "palegoldenrod";
    public static final String RED = "red";
    public static final String SAP_YELLOW = "sapyellow";

    public static final String WHITE = "white";

    public String getDescription();

    public String getName();

    /**
     * The color's int value; this interface does not fix how the int is encoded.
     */
    public int getValue();

    public void setDescription( String description );

    public void setName( String name );

    public void setValue( int value );
}
