package com.dalverix.sap.shared.materials.themes;

/**
 * Class representing the style of a SAP page or component.
 */
public interface SapStyle {
    /**
     * Style names under which styles are looked up in a theme.
     */
    public static final String BACKGROUND1 = "background1";
    public static final String BACKGROUND2 = "background2";
    /**
     * Values for the font style setting.
     */
    public static final String BOLD = "bold";
    public static final String BOX = "box";
    public static final String BOX_INPUT = "boxinput";
    public static final String BOX_TITLE_BAR = "boxtitlebar";
    public static final String BUTTON = "button";
    public static final String ITALIC = "italic";

    public static final String PAGE = "page";
    public static final String PAGE_INPUT = "pageinput";
    public static final String PAGE_TITLE = "pagetitle";
    public static final String TAB = "tab";
    public static final String TAB_BAR = "tabbar";
    public static final String TITLE_BAR = "titlebar";

    public String getBackgroundColor();

    /**
     * Second background color for a gradient; the first comes from getBackgroundColor.
     */
    public String getBackgroundColorGradient();

    public String getBorderColor();

    /**
     * Integer rather than int, so a border width can be left unset with null.
     */
    public Integer getBorderWidth();

    public String getDescription();

    public String getFocusColor();

    public String getFontStyle();

    public String getLabelTextColor();

    /** The name by which the style can be referenced. */
    public String getName();

    /** If multiple styles are set for one component, the style with the highest sortorder is used. */
    public int getSortOrder();

    /** The color for symbols and text. */
    public String getTextColor();

    /**
     * Theme level this style comes from, one of the SapTheme LEVEL_ constants.
     */
    public int getThemeLevel();

    public void setBackgroundColor( String backgroundColor );

    public void setBackgroundColorGradient( String backgroundColor2 );

    public void setBorderColor( String borderColor );

    public void setBorderWidth( Integer borderWidth );

    public void setDescription( String description );

    public void setFocusColor( String focusColor );

    public void setFontStyle( String fontStyle );

    public void setLabelTextColor( String labelTextColor );

    public void setName( String name );

    /**
     * When several styles apply to a component, the one with the highest value wins.
     */
    public void setSortOrder( int sortOrder );

    public void setTextColor( String textColor );

    public void setThemeLevel( int themeLevel );
}
