/*
 * Holds a named set of line settings: text wrap, border mode, demo-only and send-input flags,
 * visibility with an optional formula, indent, top and bottom margins, and a horizontal ruler
 * flag. The constructor fills in the defaults, and each setter just replaces one value, with no
 * checks and no derived state.
 */
package com.dalverix.android.sap.materials.dataservices;

import com.dalverix.sap.shared.materials.dataservices.DataServiceFormula;
import com.dalverix.sap.shared.materials.dataservices.DataServiceLineProfile;

public class DataServiceLineProfileImpl implements DataServiceLineProfile {
    private String name, drawBorderMode;
    private boolean textWrap, isShowOnlyInDemo, isSendInputs, lineVisible, lineHorizontalRuler;
    private int lineIndentCount, lineMarginTop, lineMarginBottom;
    /**
     * Remains null until setLineVisibleFormula is called.
     */
    private DataServiceFormula lineVisibleFormula;

    public DataServiceLineProfileImpl(final String lineProfileName) {
        name = lineProfileName;
        textWrap = false;
        // Border mode starts as "auto" here, whereas DataServiceLineImpl leaves its own
        // drawBorderMode null until it is set.
        drawBorderMode = "auto";
        isShowOnlyInDemo = false;
        isSendInputs = false;
        // Visible, zero indent and zero margins match the starting values DataServiceLineImpl's
        // constructor uses.
        lineVisible = true;
        lineIndentCount = 0;
        lineMarginTop = 0;
        lineMarginBottom = 0;
        lineHorizontalRuler = false;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * Renaming changes only this object, since DataServiceLineImpl refers to a profile by its
     * lineProfileName string.
     */
    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public boolean isTextWrap() {
        return textWrap;
    }

    @Override
    public void setTextWrap(boolean textWrap) {
        this.textWrap = textWrap;
    }

    @Override
    public String getDrawBorderMode() {
        return drawBorderMode;
    }

    @Override
    public void setDrawBorderMode(String mode) {
        drawBorderMode = mode;
    }

    @Override
    public boolean isShowOnlyInDemo() {
        return isShowOnlyInDemo;
    }

    @Override
    public void setIsShowOnlyInDemo(boolean isShowOnlyInDemo) {
        this.isShowOnlyInDemo = isShowOnlyInDemo;
    }

    @Override
    public boolean isSendInputs() {
        return isSendInputs;
    }

    @Override
    public void setIsSendInputs(boolean isSendInputs) {
        this.isSendInputs = isSendInputs;
    }

    @Override
    public boolean isLineVisible() {
        return lineVisible;
    }

    @Override
    public void setLineVisible(boolean visible) {
        lineVisible = visible;
    }

    @Override
    public DataServiceFormula getLineVisibleFormula() {
        return lineVisibleFormula;
    }

    @Override
    public void setLineVisibleFormula(DataServiceFormula formula) {
        this.lineVisibleFormula = formula;
    }

    @Override
    public int getLineIndentCount() {
        return lineIndentCount;
    }

    @Override
    public void setLineIndentCount(int indentCount) {
        lineIndentCount = indentCount;
    }

    @Override
    public int getLineMarginTop() {
        return lineMarginTop;
    }

    @Override
    public void setLineMarginTop(int marginTop) {
        lineMarginTop = marginTop;
    }

    @Override
    public int getLineMarginBottom() {
        return lineMarginBottom;
    }

    @Override
    public void setLineMarginBottom(int marginBottom) {
        lineMarginBottom = marginBottom;
    }

    @Override
    public boolean isLineHorizontalRuler() {
        return lineHorizontalRuler;
    }

    @Override
    public void setLineHorizontalRuler(boolean isHorizontalRuler) {
        lineHorizontalRuler = isHorizontalRuler;
    }
}
