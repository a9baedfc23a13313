/*
 * Represents a checkbox input: on top of the base input fields it holds a string value and a table
 * of icon URLs per icon set that falls back to the empty-string key, and it defines string
 * constants TRUE and FALSE. retrieveCopy builds a new instance field by field. equals and hashCode
 * cover the base fields, the value and every icon entry, while equalsServerData compares the same
 * things except the value.
 */
package com.dalverix.android.sap.materials.dataservices.inputs;

import com.dalverix.sap.shared.materials.dataservices.inputs.CheckboxInput;
import com.dalverix.sap.shared.materials.dataservices.inputs.Input;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

public class CheckboxInputImpl extends InputBaseImpl implements CheckboxInput, Serializable {

    private static final long serialVersionUID = 6465670348929648272L;

    public static final String TRUE = "true";
    public static final String FALSE = "false";

    private String value;
    private Hashtable<String, String> iconUrls;

    public CheckboxInputImpl() {
        iconUrls = new Hashtable<String, String>();
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * A null or unknown set falls back to the "" entry, and null is returned when that is missing
     * too.
     */
    public String getIconUrl(String iconSet) {
        String iconUrl = null;
        if (iconSet != null) {
            iconUrl = iconUrls.get(iconSet);
        }
        if (iconUrl == null) {
            iconUrl = iconUrls.get("");
        }
        return iconUrl;
    }

    public Hashtable getIconUrls() {
        return iconUrls;
    }

    /**
     * A null URL removes the entry and a null iconSet is ignored, as Hashtable allows neither null
     * keys nor null values.
     */
    public void addIconUrl(String iconSet, String iconURL) {
        if (iconSet != null) {
            if (iconURL != null) {
                iconUrls.put(iconSet, iconURL);
            } else {
                iconUrls.remove(iconSet);
            }
        }
    }

    /**
     * The copy gets its own icon table filled entry by entry, so adding or removing icons on one
     * instance leaves the other unchanged; the strings themselves are shared, and String cannot
     * change.
     */
    public Input retrieveCopy() {
        CheckboxInputImpl newIn = new CheckboxInputImpl();

        newIn.setBoxname(super.getBoxname());
        newIn.setName(super.getName());
        newIn.setLabel(super.getLabel());
        newIn.setSortorder(super.getSortorder());
        newIn.setInputDisplay(super.getInputDisplay());
        newIn.setStyle(super.getStyle());
        newIn.setMaxLength(super.getMaxLength());
        newIn.setSize(super.getSize());
        newIn.setReloadOnChange(super.isReloadOnChange());
        newIn.setVisible(super.isVisible());
        newIn.setNewLine(super.isNewLine());
        newIn.setReadOnly(super.isReadOnly());
        newIn.setNumericOnly(super.isNumericOnly());
        newIn.setMandatory(super.isMandatory());
        newIn.setPasswordChar(super.isPasswordChar());
        newIn.setAssignedF4PageName(super.getAssignedF4PageName());
        newIn.setAssignedF4PageId(super.getAssignedF4PageId());
        newIn.setAssignedF4GeneratePageId(super.isAssignedF4GeneratePageId());
        newIn.setAssignedF4SendInputs(super.isAssignedF4SendInputs());
        newIn.setAssignedF4IconURL(super.getAssignedF4IconURL());
        newIn.setMarginTop(super.getMarginTop());
        newIn.setMarginBottom(super.getMarginBottom());

        newIn.setValue(value);
        Enumeration<String> iconUrlsKeys = iconUrls.keys();
        while (iconUrlsKeys.hasMoreElements()) {
            String iconSet = iconUrlsKeys.nextElement();
            newIn.addIconUrl(iconSet, iconUrls.get(iconSet));
        }

        return newIn;
    }

    @Override
    public boolean equalsServerData(Object obj) {
        if (this == obj) return true;
        if (!super.equals(obj)) return false;
        if (getClass() != obj.getClass()) return false;
        CheckboxInputImpl other = (CheckboxInputImpl) obj;
        // Equal sizes plus a matching entry for every key of this table means both tables hold the
        // same pairs; a key missing from other yields null there and the equals call returns
        // false.
        if (iconUrls.size() != other.iconUrls.size()) return false;
        Enumeration<String> thisIconUrlsKeys = iconUrls.keys();
        while (thisIconUrlsKeys.hasMoreElements()) {
            String iconSet = thisIconUrlsKeys.nextElement();
            if (!iconUrls.get(iconSet).equals(other.iconUrls.get(iconSet))) return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        // Each icon entry adds iconSet.hashCode() + iconUrl.hashCode() after the running result is
        // multiplied by 31, so the table's enumeration order takes part in the result.
        int result = super.hashCode();
        result = prime * result + ((value == null) ? 0 : value.hashCode());
        Enumeration<String> iconUrlsKeys = iconUrls.keys();
        while (iconUrlsKeys.hasMoreElements()) {
            String iconSet = iconUrlsKeys.nextElement();
            String iconUrl = iconUrls.get(iconSet);
            result = prime * result + (iconSet.hashCode() + iconUrl.hashCode());
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!super.equals(obj)) return false;
        // getClass rather than instanceof, so a subclass instance never equals a
        // CheckboxInputImpl.
        if (getClass() != obj.getClass()) return false;
        CheckboxInputImpl other = (CheckboxInputImpl) obj;
        if (value == null) {
            if (other.value != null) return false;
        } else if (!value.equals(other.value)) return false;
        if (iconUrls.size() != other.iconUrls.size()) return false;
        Enumeration<String> thisIconUrlsKeys = iconUrls.keys();
        while (thisIconUrlsKeys.hasMoreElements()) {
            String iconSet = thisIconUrlsKeys.nextElement();
            if (!iconUrls.get(iconSet).equals(other.iconUrls.get(iconSet))) return false;
        }
        return true;
    }

}
