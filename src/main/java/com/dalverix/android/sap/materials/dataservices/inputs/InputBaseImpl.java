/*
 * Holds one input field's settings as plain mutable state behind the Input interface: layout,
 * visibility, read-only, mandatory and validation rules, and F4 page options. Every setter stores
 * its argument with no checks. Identity rests only on boxname and name, because equals and
 * hashCode read just those two fields, so instances with different labels or flags still count as
 * equal. retrieveCopy builds a new instance field by field, and equalsServerData falls back to the
 * same two-field match as equals.
 */
package com.dalverix.android.sap.materials.dataservices.inputs;

import com.dalverix.sap.shared.materials.dataservices.DataServiceFormula;
import com.dalverix.sap.shared.materials.dataservices.inputs.Input;

import java.io.Serializable;

public class InputBaseImpl implements Input, Serializable {

	/**
	 * Fixed serialization id. Changing it makes streams written with the old id fail to
	 * deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = -3336606841875843335L;

	private String boxname;
	private String name;
	private String label;
	private int sortorder;
	/**
	 * Starts as "always" rather than null, so a fresh instance, and any copy of one, reports this
	 * value until setInputDisplay is called.
	 */
	private String inputDisplay = "always";
	private String style;
	/**
	 * Starts at -1, which is distinct from the 0 default of size and the margins. The setter
	 * accepts any int.
	 */
	private int maxLength = -1;
	private int size;
	private boolean reloadOnChange;
	/**
	 * Unlike the other plain booleans, visible starts true. visibleFormula is kept separately, and
	 * nothing in this class combines the two.
	 */
	private boolean visible = true;
	/**
	 * The formula fields hold references that stay null until set. They are not evaluated here.
	 */
	private DataServiceFormula visibleFormula;
	private boolean newLine;
	private boolean readOnly;
	private DataServiceFormula readOnlyFormula;
	private boolean numericOnly;
	private boolean mandatory;
	private DataServiceFormula mandatoryFormula;
	private DataServiceFormula validationFormula;
	private String validationErrorText;
	private boolean passwordChar;
	private String assignedF4PageName;
	private String assignedF4PageId;
	/**
	 * Both F4 flags start true, while every other boolean except visible starts false.
	 */
	private boolean assignedF4GeneratePageId = true;
	private boolean assignedF4SendInputs = true;
	private String assignedF4IconURL;
	private int marginTop;
	private int marginBottom;

	@Override
	public String getBoxname() {
		return boxname;
	}

	@Override
	public void setBoxname(String boxname) {
		this.boxname = boxname;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getLabel() {
		return label;
	}

	@Override
	public void setLabel(String label) {
		this.label = label;
	}

	@Override
	public int getSortorder() {
		return sortorder;
	}

	@Override
	public void setSortorder(int sortorder) {
		this.sortorder = sortorder;
	}

	@Override
	public String getInputDisplay() {
		return inputDisplay;
	}

	@Override
	public void setInputDisplay(String inputDisplay) {
		this.inputDisplay = inputDisplay;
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
	public int getMaxLength() {
		return maxLength;
	}

	@Override
	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}

	@Override
	public int getSize() {
		return size;
	}

	@Override
	public void setSize(int size) {
		this.size = size;
	}

	@Override
	public boolean isReloadOnChange() {
		return reloadOnChange;
	}

	@Override
	public void setReloadOnChange(boolean reloadOnChange) {
		this.reloadOnChange = reloadOnChange;
	}

	@Override
	public boolean isVisible() {
		return visible;
	}

	@Override
	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	@Override
	public boolean isNewLine() {
		return newLine;
	}

	@Override
	public void setNewLine(boolean newLine) {
		this.newLine = newLine;
	}

	@Override
	public boolean isReadOnly() {
		return readOnly;
	}

	@Override
	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	@Override
	public boolean isNumericOnly() {
		return numericOnly;
	}

	@Override
	public void setNumericOnly(boolean numericOnly) {
		this.numericOnly = numericOnly;
	}

	@Override
	public boolean isMandatory() {
		return mandatory;
	}

	@Override
	public void setMandatory(boolean mandatory) {
		this.mandatory = mandatory;
	}

	@Override
	public boolean isPasswordChar() {
		return passwordChar;
	}

	@Override
	public void setPasswordChar(boolean passwordChar) {
		this.passwordChar = passwordChar;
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
	public DataServiceFormula getReadOnlyFormula() {
		return readOnlyFormula;
	}

	@Override
	public void setReadOnlyFormula(DataServiceFormula readOnlyFormula) {
		this.readOnlyFormula = readOnlyFormula;
	}

	@Override
	public DataServiceFormula getMandatoryFormula() {
		return mandatoryFormula;
	}

	@Override
	public void setMandatoryFormula(DataServiceFormula mandatoryFormula) {
		this.mandatoryFormula = mandatoryFormula;
	}

	@Override
	public DataServiceFormula getValidationFormula() {
		return validationFormula;
	}

	@Override
	public void setValidationFormula(DataServiceFormula formula) {
		this.validationFormula = formula;
	}

	@Override
	public String getValidationErrorText() {
		return validationErrorText;
	}

	@Override
	public void setValidationErrorText(String text) {
		this.validationErrorText = text;
	}

	@Override
	public String getAssignedF4PageName() {
		return assignedF4PageName;
	}

	@Override
	public void setAssignedF4PageName(String pageName) {
		this.assignedF4PageName = pageName;
	}

	@Override
	public String getAssignedF4PageId() {
		return assignedF4PageId;
	}

	@Override
	public void setAssignedF4PageId(String pageId) {
		this.assignedF4PageId = pageId;
	}

	@Override
	public boolean isAssignedF4GeneratePageId() {
		return assignedF4GeneratePageId;
	}

	@Override
	public void setAssignedF4GeneratePageId(boolean generate) {
		this.assignedF4GeneratePageId = generate;
	}

	@Override
	public boolean isAssignedF4SendInputs() {
		return assignedF4SendInputs;
	}

	@Override
	public void setAssignedF4SendInputs(boolean sendInputs) {
		this.assignedF4SendInputs = sendInputs;
	}

	@Override
	public String getAssignedF4IconURL() {
		return assignedF4IconURL;
	}

	@Override
	public void setAssignedF4IconURL(String url) {
		assignedF4IconURL = url;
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

	/**
	 * Copies all 27 fields through the setters into a new InputBaseImpl. Called on a subclass
	 * instance, it still returns a plain InputBaseImpl, and that copy is not equal to its source
	 * because equals requires the same class. A subclass with extra state must override this
	 * method to keep that state.
	 */
	@Override
	public Input retrieveCopy() {
		InputBaseImpl inputBase = new InputBaseImpl();

		inputBase.setBoxname(boxname);
		inputBase.setName(name);
		inputBase.setLabel(label);
		inputBase.setSortorder(sortorder);
		inputBase.setInputDisplay(inputDisplay);
		inputBase.setStyle(style);
		inputBase.setMaxLength(maxLength);
		inputBase.setSize(size);
		inputBase.setReloadOnChange(reloadOnChange);
		inputBase.setVisible(visible);
		// Formula objects are passed by reference, not cloned, so the copy and the original share
		// them. Changing a formula through one changes it for the other.
		inputBase.setVisibleFormula(visibleFormula);
		inputBase.setNewLine(newLine);
		inputBase.setReadOnly(readOnly);
		inputBase.setReadOnlyFormula(readOnlyFormula);
		inputBase.setNumericOnly(numericOnly);
		inputBase.setMandatory(mandatory);
		inputBase.setMandatoryFormula(mandatoryFormula);
		inputBase.setValidationFormula(validationFormula);
		inputBase.setValidationErrorText(validationErrorText);
		inputBase.setPasswordChar(passwordChar);
		inputBase.setAssignedF4PageName(assignedF4PageName);
		inputBase.setAssignedF4PageId(assignedF4PageId);
		inputBase.setAssignedF4GeneratePageId(assignedF4GeneratePageId);
		inputBase.setAssignedF4SendInputs(assignedF4SendInputs);
		inputBase.setAssignedF4IconURL(assignedF4IconURL);
		inputBase.setMarginTop(marginTop);
		inputBase.setMarginBottom(marginBottom);

		return inputBase;
	}

	/**
	 * Delegates to equals, so two inputs match as server data when only their boxname and name
	 * agree. OutgoingInputsImpl relies on this to replace entries.
	 */
	@Override
	public boolean equalsServerData(Object obj) {
		return equals(obj);
	}

	/**
	 * Hashes only boxname and name, matching equals, so equal instances always hash alike.
	 * Example: with boxname "A" and name null, the result is 31*1+65 = 96, then 31*96+0 = 2976.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// A null field contributes 0 instead of calling hashCode, which would throw.
		result = prime * result + ((boxname == null) ? 0 : boxname.hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		return result;
	}

	/**
	 * Requires the exact same runtime class, so a subclass instance never equals an InputBaseImpl,
	 * even with the same boxname and name.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		InputBaseImpl other = (InputBaseImpl) obj;
		// Null-safe comparison: two null boxnames count as a match, and null against non-null does
		// not.
		if (boxname == null) {
			if (other.boxname != null)
				return false;
		} else if (!boxname.equals(other.boxname))
			return false;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		// Label, formulas, flags and every other field are ignored, so edited copies of one field
		// still compare equal.
		return true;
	}

}
