/*
 * Holds a date input: the base input settings from InputBaseImpl plus a format string, a minute
 * step, a day-of-week flag and the date as a long. retrieveCopy builds a new instance through
 * setters and carries all four of these fields. equals and hashCode cover the base state and all
 * four fields. equalsServerData compares the same state except date, so two inputs that differ
 * only in their date match under it.
 */
package com.dalverix.android.sap.materials.dataservices.inputs;

import com.dalverix.sap.shared.materials.dataservices.inputs.DateInput;
import com.dalverix.sap.shared.materials.dataservices.inputs.Input;

import java.io.Serializable;

public class DateInputImpl extends InputBaseImpl implements DateInput, Serializable {

	/**
	 * Kept constant so the Serializable form keeps this identifier across builds of the class.
	 */
	private static final long serialVersionUID = -8675419393663351227L;

	/**
	 * These initializers also apply to the instance retrieveCopy creates, before the copied values
	 * overwrite them.
	 */
	private String dateFormat = "TDMY";
	/**
	 * Starts at -1, and the setter accepts any int with no range check.
	 */
	private int minuteIncrement = -1;
	private boolean showDayOfWeek = false;
	/**
	 * Starts at -1 and is compared by equals and hashCode but not by equalsServerData.
	 */
	private long date = -1;

	@Override
	public String getDateFormat() {
		return dateFormat;
	}

	@Override
	public void setDateFormat(String format) {
		dateFormat = format;
	}

	@Override
	public int getMinuteIncrement() {
		return minuteIncrement;
	}

	@Override
	public void setMinuteIncrement(int increment) {
		minuteIncrement = increment;
	}

	@Override
	public boolean isShowDayOfWeek() {
		return showDayOfWeek;
	}

	@Override
	public void setShowDayOfWeek(boolean show) {
		showDayOfWeek = show;
	}

	@Override
	public long getDate() {
		return date;
	}

	@Override
	public void setDate(long utcTime) {
		// Stored as given with no range check; negative values, including -1, are accepted.
		date = utcTime;
	}

	@Override
	public Input retrieveCopy() {
		// Base properties are copied one setter at a time, and only the properties listed here
		// reach the copy.
		DateInputImpl newInput = new DateInputImpl();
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
		// All four date fields are strings or primitives, so the copy shares no mutable state with
		// this input through them.
		newInput.setDateFormat(dateFormat);
		newInput.setMinuteIncrement(minuteIncrement);
		newInput.setShowDayOfWeek(showDayOfWeek);
		newInput.setDate(date);
		return newInput;
	}

    /**
     * Same-class inputs with equal base state match when dateFormat, minuteIncrement and
     * showDayOfWeek agree; date is not compared, so the same field with two different chosen dates
     * returns true.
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
            DateInputImpl other = (DateInputImpl) obj;
            if (dateFormat == null) {
                if (other.dateFormat != null) {
                    return false;
                }
            } else if (!dateFormat.equals(other.dateFormat)) {
                return false;
            }

            if (minuteIncrement != other.minuteIncrement) {
                return false;
            } else if (showDayOfWeek != other.showDayOfWeek) {
                return false;
            } else {
                return true;
            }
        }
    }

    @Override
    public int hashCode() {
        int prime = 31;
        int result = super.hashCode();
        // The long is folded to an int by XORing its high 32 bits into its low 32 bits, as
        // Long.hashCode does: for the default -1, date >>> 32 is 0x00000000FFFFFFFF, the XOR is
        // 0xFFFFFFFF00000000, and the cast keeps the low half, giving 0.
        int fieldHash = (int) (date ^ date >>> 32);
        result = prime * result + fieldHash;
        fieldHash = dateFormat == null?0:dateFormat.hashCode();
        result = prime * result + fieldHash;
        fieldHash = minuteIncrement;
        result = prime * result + fieldHash;
        // 1231 for true and 1237 for false, the values Boolean.hashCode uses.
        fieldHash = showDayOfWeek?1231:1237;
        result = prime * result + fieldHash;
        return result;
    }

	/**
	 * Compares date first, then dateFormat, with null equal only to null, then minuteIncrement and
	 * showDayOfWeek. These are the same fields hashCode uses, so equal inputs hash alike.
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
            DateInputImpl other = (DateInputImpl) obj;
            if (date != other.date) {
                return false;
            } else {
                if (dateFormat == null) {
                    if (other.dateFormat != null) {
                        return false;
                    }
                } else if (!dateFormat.equals(other.dateFormat)) {
                    return false;
                }

                if (minuteIncrement != other.minuteIncrement) {
                    return false;
                } else if (showDayOfWeek != other.showDayOfWeek) {
                    return false;
                } else {
                    return true;
                }
            }
        }
	}
}
