/*
 * One line of a box: text and style, a link to another page by id and name, actions, margins,
 * indent, border, flags and a visibility formula. Its layout values match DataServiceLineProfile,
 * which a line names through getLineProfileName.
 */
package com.dalverix.sap.shared.materials.dataservices;

import java.util.Vector;

public interface DataServiceLine {

    /**
     * Same text, url, as DataServiceAction.URL, though the two are declared separately.
     */
    public final static String LINK_URL = "url";

    /**
     * The DRAW_BORDER_ ints describe a border shape, while getDrawBorderMode returns one of the
     * DRAW_BORDER_MODE_ strings, so the two sets cannot be used in place of each other.
     */
    public final static int DRAW_BORDER_OFF = 0;

    public final static int DRAW_BORDER_COMPLETE = 1;

    public final static int DRAW_BORDER_TOP = 2;

    public final static int DRAW_BORDER_MIDDLE = 3;

    public final static int DRAW_BORDER_BOTTOM = 4;

    public final static int DRAW_BORDER_EMPTY = 5;

    public final static String DRAW_BORDER_MODE_AUTO = "auto";

    /**
     * The force and disable modes are the strings true and false, the same text that
     * String.valueOf gives for a boolean.
     */
    public final static String DRAW_BORDER_MODE_DISABLE = "false";

    public final static String DRAW_BORDER_MODE_FORCE = "true";

    public int actionCount();

    public void addAction(DataServiceAction action);

    public DataServiceAction getActionAt(int index);

    public String getBoxname();

    public String getDrawBorderMode();

    public int getIndentCount();

    public String getLineProfileName();

    public String getLinkpageid();

    public String getLinkpagename();

    public int getMarginBottom();

    public int getMarginTop();

    public int getSortOrder();

    public String getStyle();

    public String getText();

    /**
     * Has no setter, and neither do hasLink and isEmpty, so their results come from the
     * implementation and are not stored through this interface.
     */
    public DataServiceLineDisplayData getDisplayData();

    public DataServiceFormula getVisibleFormula();

    public boolean hasLink();

    public boolean isEmpty();

    public boolean isHorizontalRuler();

    public boolean isNewEntry();

    public boolean isSendInputs();

    public boolean isShowOnlyInDemo();

    public boolean isTextWrap();

    public boolean isVisible();

    /**
     * Sets the whole action list as a raw Vector, while addAction adds one; reading goes only
     * through actionCount and getActionAt.
     */
    public void setActions(Vector actions);

    public void setBoxname(String boxname);

    public void setDrawBorderMode(String borderMode);

    public void setHorizontalRuler(boolean horizontalRuler);

    public void setIndentCount(int indentCount);

    /**
     * The setters for these flags use an Is prefix while the getters use is, so setIsNewEntry
     * pairs with isNewEntry.
     */
    public void setIsNewEntry(boolean isNewEntry);

    public void setIsSendInputs(boolean isSendInputs);

    public void setIsShowOnlyInDemo(boolean isShowOnlyInDemo);

    public void setLineProfileName(String lineProfileName);

    public void setLinkpageid(String linkpageid);

    public void setLinkpagename(String linkpagename);

    public void setMarginBottom(int marginBottom);

    public void setMarginTop(int marginTop);

    public void setSortOrder(int sortOrder);

    public void setStyle(String style);

    public void setText(String text);

    public void setTextWrap(boolean textWrap);

    public void setVisible(boolean visible);

    public void setVisibleFormula(DataServiceFormula visibleFormula);

}
