/*
 * Holds one display line's data: its box and link target, raw text and style, layout flags and
 * margins, an optional visibility formula and an ordered list of actions. The constructor derives
 * a DataServiceLineDisplayDataImpl from the text and style once, so later setText or setStyle
 * calls leave getDisplayData unchanged. hasLink and isEmpty compute their answers from the stored
 * fields. equals and hashCode use the same set of fields, so equal lines hash alike.
 */
package com.dalverix.android.sap.materials.dataservices;

import android.text.TextUtils;

import com.dalverix.sap.shared.materials.dataservices.DataServiceAction;
import com.dalverix.sap.shared.materials.dataservices.DataServiceFormula;
import com.dalverix.sap.shared.materials.dataservices.DataServiceLine;
import com.dalverix.sap.shared.materials.dataservices.DataServiceLineDisplayData;

import java.util.Vector;

public class DataServiceLineImpl implements DataServiceLine {
    private String boxname, linkpagename, linkpageid, lineProfileName, text, style;
    private int sortOrder, indentCount, marginTop, marginBottom;
    private boolean isNewEntry, textWrap, isShowOnlyInDemo, isSendInputs, isVisible, isHorizontalRuler;
    /**
     * Ordered action list; setActions stores the given Vector itself, so later addAction calls add
     * to the caller's Vector.
     */
    private Vector<DataServiceAction> actions;
    private String drawBorderMode;
    /**
     * Built from text and style in the constructor and never rebuilt.
     */
    private DataServiceLineDisplayDataImpl displayData;
    /**
     * Only stored and returned here; nothing in this class evaluates it or derives isVisible from
     * it.
     */
    private DataServiceFormula visibleFormula;

    public DataServiceLineImpl(String boxname, String linkpagename, String linkpageid, String text, String style) {
        this.boxname = boxname;
        this.linkpagename = linkpagename;
        this.linkpageid = linkpageid;
        this.text = text;
        this.style = style;
        // Starts with an empty list so addAction and actionCount work before any setActions call.
        actions = new Vector<DataServiceAction>();
        // text must be non-null here, because the display data parser calls indexOf on it.
        displayData = new DataServiceLineDisplayDataImpl(text, style);
        // Lines start visible, while isNewEntry and the other flags keep Java's false, sortOrder
        // starts at 0, and lineProfileName and drawBorderMode start as null.
        isVisible = true;
        indentCount = 0;
        marginTop = 0;
        marginBottom = 0;
        isHorizontalRuler = false;
    }

    @Override
    public boolean hasLink() {
        // A null or empty link page name means no link, and linkpageid is not consulted.
        return !TextUtils.isEmpty(linkpagename);
    }

    @Override
    public boolean isEmpty() {
        // True only for a new entry with neither link nor text, e.g. isNewEntry true, linkpagename
        // "" and text null, while any link or non-empty text makes it false.
        return isNewEntry && !hasLink() && TextUtils.isEmpty(text);
    }

    @Override
    public String getBoxname() {
        return boxname;
    }

    @Override
    public void setBoxname(String boxname) {
        this.boxname = boxname;
    }

    @Override
    public String getLinkpagename() {
        return linkpagename;
    }

    @Override
    public void setLinkpagename(String linkbo) {
        this.linkpagename = linkbo;
    }

    @Override
    public String getLinkpageid() {
        return linkpageid;
    }

    @Override
    public void setLinkpageid(String linkpageid) {
        this.linkpageid = linkpageid;
    }

    @Override
    public String getLineProfileName() {
        return lineProfileName;
    }

    @Override
    public void setLineProfileName(String name) {
        this.lineProfileName = name;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public void setText(String text) {
        this.text = text;
    }

    @Override
    public String getStyle() {
        return style;
    }

    @Override
    public void setStyle(String style) {
        this.style = style;
    }

    @Override
    public void setActions(Vector actions) {
        this.actions = actions;
    }

    @Override
    public void addAction(DataServiceAction crmAction) {
        actions.addElement(crmAction);
    }

    @Override
    public DataServiceAction getActionAt(int index) {
        // Vector.elementAt throws ArrayIndexOutOfBoundsException for an index outside 0 to
        // actionCount()-1.
        return actions.elementAt(index);
    }

    @Override
    public int actionCount() {
        return actions.size();
    }

    @Override
    public int getSortOrder() {
        return sortOrder;
    }

    @Override
    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    @Override
    public boolean isNewEntry() {
        return isNewEntry;
    }

    @Override
    public void setIsNewEntry(boolean isNewEntry) {
        this.isNewEntry = isNewEntry;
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
    public void setDrawBorderMode(String drawBorderMode) {
        this.drawBorderMode = drawBorderMode;
    }

    @Override
    public DataServiceLineDisplayData getDisplayData() {
        return displayData;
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
    public boolean isVisible() {
        return isVisible;
    }

    @Override
    public void setVisible(boolean visible) {
        this.isVisible = visible;
    }

    @Override
    public DataServiceFormula getVisibleFormula() {
        return visibleFormula;
    }

    @Override
    public void setVisibleFormula(DataServiceFormula visibleFormula) {
        this.visibleFormula = visibleFormula;
    }

    @Override
    public int getIndentCount() {
        return indentCount;
    }

    @Override
    public void setIndentCount(int indentCount) {
        this.indentCount = indentCount;
    }

    @Override
    public int getMarginTop() {
        return marginTop;
    }

    @Override
    public void setMarginTop(int marginTop) {
        this.marginTop = marginTop;
    }

    @Override
    public int getMarginBottom() {
        return marginBottom;
    }

    @Override
    public void setMarginBottom(int marginBottom) {
        this.marginBottom = marginBottom;
    }

    @Override
    public boolean isHorizontalRuler() {
        return isHorizontalRuler;
    }

    @Override
    public void setHorizontalRuler(boolean isHorizontalRuler) {
        this.isHorizontalRuler = isHorizontalRuler;
    }

    @Override
    public int hashCode() {
        // Folds in the same fields equals compares, in a fixed order, multiplying the running
        // result by 31 at each step, and booleans add 1231 or 1237 as Boolean.hashCode does.
        // isNewEntry, displayData and visibleFormula are left out of both methods, so lines that
        // differ only in those still compare equal.
        final int prime = 31;
        int result = 1;
        result = prime * result + sortOrder;
        // Actions are folded in one by one in order, so the same actions in another order usually
        // give a different hash.
        if (actions != null)
            for (int i = 0; i < actions.size(); i++)
                result = prime * result + actions.elementAt(i).hashCode();
        result = prime * result + (boxname == null ? 0 : boxname.hashCode());
        result = prime * result + (linkpagename == null ? 0 : linkpagename.hashCode());
        result = prime * result + (linkpageid == null ? 0 : linkpageid.hashCode());
        result = prime * result + (lineProfileName == null ? 0 : lineProfileName.hashCode());
        result = prime * result + (style == null ? 0 : style.hashCode());
        result = prime * result + (text == null ? 0 : text.hashCode());
        result = prime * result + (textWrap ? 1231 : 1237);
        result = prime * result + (drawBorderMode != null ? drawBorderMode.hashCode() : 0);
        result = prime * result + (isShowOnlyInDemo ? 1231 : 1237);
        result = prime * result + (isSendInputs ? 1231 : 1237);
        result = prime * result + (isVisible ? 1231 : 1237);
        result = prime * result + indentCount;
        result = prime * result + marginTop;
        result = prime * result + marginBottom;
        result = prime * result + (isHorizontalRuler ? 1231 : 1237);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Requires the exact same class, so a subclass instance never equals a plain
        // DataServiceLineImpl.
        if (getClass() != obj.getClass())
            return false;
        DataServiceLineImpl other = (DataServiceLineImpl) obj;
        if (sortOrder != other.sortOrder)
            return false;
        // Actions must match in count and element by element in the same order.
        if (actions != null) {
            if (actions.size() != other.actions.size())
                return false;
            for (int i = 0; i < actions.size(); i++)
                if (!actions.elementAt(i).equals(other.actions.elementAt(i)))
                    return false;
        } else {
            if (other.actions != null)
                return false;
        }
        // Each nullable string field matches when both are null or both hold equal strings.
        if (boxname == null) {
            if (other.boxname != null)
                return false;
        } else if (!boxname.equals(other.boxname))
            return false;
        if (linkpagename == null) {
            if (other.linkpagename != null)
                return false;
        } else if (!linkpagename.equals(other.linkpagename))
            return false;
        if (linkpageid == null) {
            if (other.linkpageid != null)
                return false;
        } else if (!linkpageid.equals(other.linkpageid))
            return false;
        if (lineProfileName == null) {
            if (other.lineProfileName != null)
                return false;
        } else if (!lineProfileName.equals(other.lineProfileName))
            return false;
        if (style == null) {
            if (other.style != null)
                return false;
        } else if (!style.equals(other.style))
            return false;
        if (text == null) {
            if (other.text != null)
                return false;
        } else if (!text.equals(other.text))
            return false;
        if (textWrap != other.textWrap)
            return false;
        if (drawBorderMode == null) {
            if (other.drawBorderMode != null)
                return false;
        } else if (!drawBorderMode.equals(other.drawBorderMode))
            return false;
        if (isShowOnlyInDemo != other.isShowOnlyInDemo)
            return false;
        if (isSendInputs != other.isSendInputs)
            return false;
        if (isVisible != other.isVisible)
            return false;
        if (indentCount != other.indentCount)
            return false;
        if (marginTop != other.marginTop)
            return false;
        if (marginBottom != other.marginBottom)
            return false;
        if (isHorizontalRuler != other.isHorizontalRuler)
            return false;
        return true;
    }
}
