/*
 * A named set of line defaults: border mode, indent, margins, visibility with a formula, and flags
 * for a horizontal ruler, sending inputs, showing only in demo, and text wrap. These fields match
 * DataServiceLine, which refers to a profile by name.
 */
package com.dalverix.sap.shared.materials.dataservices;

public interface DataServiceLineProfile {

    public String getDrawBorderMode();

    public int getLineIndentCount();

    public int getLineMarginBottom();

    public int getLineMarginTop();

    public DataServiceFormula getLineVisibleFormula();

    public String getName();

    public boolean isLineHorizontalRuler();

    public boolean isLineVisible();

    public boolean isSendInputs();

    public boolean isShowOnlyInDemo();

    public boolean isTextWrap();

    /**
     * Takes the DRAW_BORDER_MODE_ strings declared on DataServiceLine.
     */
    public void setDrawBorderMode(String borderMode);

    public void setIsSendInputs(boolean isSendInputs);

    public void setIsShowOnlyInDemo(boolean isShowOnlyInDemo);

    public void setLineHorizontalRuler(boolean isHorizontalRuler);

    public void setLineIndentCount(int indentCount);

    public void setLineMarginBottom(int marginBottom);

    public void setLineMarginTop(int marginTop);

    /**
     * Sits beside the formula set through setLineVisibleFormula; how the two combine is left to
     * the code that reads the profile.
     */
    public void setLineVisible(boolean isVisible);

    public void setLineVisibleFormula(DataServiceFormula visibleFormula);

    public void setName(String name);

    public void setTextWrap(boolean textWrap);

}
