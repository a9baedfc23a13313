/*
 * Describes a theme. It has a name, a description and a level, image URLs for the background,
 * smartphone, tablet and splash screen, an icon set, an Android theme name and a transparency
 * value. It also holds a set of SapStyle entries, which are added one at a time, looked up by
 * style name or returned together as a Hashtable.
 */
package com.dalverix.sap.shared.materials.themes;

import java.util.Hashtable;

/**
 * Combines SapStyles to define page and component layouts.
 */
public interface SapTheme {

    /**
     * Values for getLevel and setLevel: INTERNAL 0, BRANDING 1, CONFIG_XML 2; a SapStyle carries
     * its own level through getThemeLevel.
     */
    public final static int LEVEL_INTERNAL = 0;
    public final static int LEVEL_BRANDING = 1;
    public final static int LEVEL_CONFIG_XML = 2;

    public final static String BACKGROUND_DEFAULT = "BACKGROUND_DEFAULT";

    public void addStyle( SapStyle sapStyle );

    public String getAndroidTheme();

    public String getBackgroundLogoURL();

    public String getDescription();

    public String getIconSet();

    public int getLevel();

    /** The name of this theme e.g. "Light grey" with description "A light grey theme" */
    public String getName();

    public String getSmartphoneBackgroundLogoURL();

    public String getSplashScreenLogoURL();

    /**
     * Finds one style by name, such as SapStyle.BOX_TITLE_BAR; getStyles returns all of them.
     */
    public SapStyle getStyle( String styleName );

    public Hashtable getStyles();

    public String getTabletBackgroundLogoURL();

    /**
     * The transparency is a plain int, and this interface sets no range for it.
     */
    public int getTransparency();

    public void setAndroidTheme( String androidTheme );

    public void setBackgroundLogoURL( String backgroundLogoURL );

    public void setDescription( String description );

    public void setIconSet( String selectedIconSet );

    public void setLevel( int level );

    public void setName( String themeName );

    public void setSmartphoneBackgroundLogoURL( String smartphoneBackgroundLogoURL );

    public void setSplashScreenLogoURL( String splashscreenlogo );

    public void setTabletBackgroundLogoURL( String tabletBackgroundLogoURL );

    public void setTransparency( int transparencyParameter );

}
