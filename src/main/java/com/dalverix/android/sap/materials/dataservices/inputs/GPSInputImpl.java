/*
 * Holds an input whose only extra state is one string value on top of the base input settings from
 * InputBaseImpl. retrieveCopy makes a new instance and copies the base properties and the value
 * through setters. equals and hashCode both include value. equalsServerData reduces to the
 * base-class equals plus a same-class check, so inputs that differ only in value match there.
 */
package com.dalverix.android.sap.materials.dataservices.inputs;

import com.dalverix.sap.shared.materials.dataservices.inputs.GPSInput;
import com.dalverix.sap.shared.materials.dataservices.inputs.Input;

import java.io.Serializable;

/**
 * Implementation of {@link GPSInput}.
 */
public class GPSInputImpl extends InputBaseImpl implements GPSInput, Serializable {
	/**
	 * Kept constant so the Serializable form keeps this identifier across builds of the class.
	 */
	private static final long serialVersionUID = 8655875839135430470L;

	/**
	 * May be null; equals treats two nulls as equal and hashCode counts null as 0.
	 */
	private String value;

	@Override
	public String getValue() {
		return value;
	}

	@Override
	public void setValue(final String value) {
		// Stored as given, with no parsing or format check.
		this.value = value;
	}

	@Override
	public Input retrieveCopy() {
		// Base properties are copied one setter at a time, and only those listed here reach the
		// copy; value is a String, so sharing it between copies is harmless.
		GPSInputImpl newInput = new GPSInputImpl();
		newInput.setBoxname(super.getBoxname());
		newInput.setName(super.getName());
		newInput.setLabel(super.getLabel());
		newInput.setSortorder(super.getSortorder());
		newInput.setInputDisplay(super.getInputDisplay());
		newInput.setStyle(super.getStyle());
		newInput.setMaxLength(super.getMaxLength());
		newInput.setSize(super.getSize());
		newInput.setReloadOnChange(super.isReloadOnChange());
		newInput.setVisible(super.isVisible());
		newInput.setNewLine(super.isNewLine());
		newInput.setReadOnly(super.isReadOnly());
		newInput.setNumericOnly(super.isNumericOnly());
		newInput.setMandatory(super.isMandatory());
		newInput.setPasswordChar(super.isPasswordChar());
		newInput.setAssignedF4PageName(super.getAssignedF4PageName());
        newInput.setAssignedF4PageId(super.getAssignedF4PageId());
        newInput.setAssignedF4GeneratePageId(super.isAssignedF4GeneratePageId());
        newInput.setAssignedF4SendInputs(super.isAssignedF4SendInputs());
        newInput.setAssignedF4IconURL(super.getAssignedF4IconURL());
		newInput.setMarginTop(super.getMarginTop());
		newInput.setMarginBottom(super.getMarginBottom());
		newInput.setValue(value);
		
		return newInput;
	}

    /**
     * value is never looked at, so two same-class inputs with equal base state return true
     * whatever values they hold.
     */
    @Override
    public boolean equalsServerData(Object obj) {
        if (this == obj) {
            return true;
        } else if (!super.equals(obj)) {
            return false;
        } else if (getClass() != obj.getClass()) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public int hashCode() {
        int prime = 31;
        int result = super.hashCode();
        // Adds the value's String hash to 31 times the base hash; for a null value only the
        // multiplied base hash remains.
        int fieldHash = value == null?0:value.hashCode();
        result = prime * result + fieldHash;
        return result;
    }

	/**
	 * Needs equal base state and the same concrete class, then compares value, with null equal
	 * only to null, matching the single field hashCode folds in.
	 */
	@Override
	public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!super.equals(obj)) {
            return false;
        } else if (getClass() != obj.getClass()) {
            return false;
        } else {
            GPSInputImpl other = (GPSInputImpl) obj;
            if (value == null) {
                if (other.value != null) {
                    return false;
                }
            } else if (!value.equals(other.value)) {
                return false;
            }
            return true;
        }
	}

}
