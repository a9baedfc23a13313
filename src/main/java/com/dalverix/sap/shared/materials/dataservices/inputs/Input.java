/*
 * Declares the settings shared by the input kinds in this package: size and maximum length, the
 * box an input belongs to, sort order, margins, label, style and display, and flags for mandatory,
 * numeric-only, visible, read-only and password entry. Read-only, mandatory, visible and
 * validation each also have a DataServiceFormula, and an F4 page can be assigned by name, id and
 * icon URL. Several subinterfaces redeclare retrieveCopy and equalsServerData unchanged.
 */
package com.dalverix.sap.shared.materials.dataservices.inputs;

import com.dalverix.sap.shared.materials.dataservices.DataServiceFormula;

public interface Input
{

	/**
	 * Inherited by every subinterface; as a compile-time String constant it is inlined into each
	 * caller.
	 */
	public static final String F4_CURRENT_INPUT = "#current#";

	int getSize();

	void setSize(int size);

	int getMaxLength();

	void setMaxLength(int maxLength);

	String getBoxname();

	void setBoxname(String boxname);

	boolean isMandatory();

	void setMandatory(boolean isMandatory);

	boolean isNumericOnly();

	void setNumericOnly(boolean isNumericOnly);

	int getSortorder();

	void setSortorder(int sortorder);

	int getMarginTop();

	void setMarginTop(int marginTop);

	int getMarginBottom();

	void setMarginBottom(int marginTop);

	String getName();

	void setName(String name);

	boolean isVisible();

	void setVisible(boolean isVisible);

	boolean isNewLine();

	void setNewLine(boolean isNewLine);

	String getAssignedF4PageName();

	void setAssignedF4PageName(String assignedF4PageName);

	String getAssignedF4PageId();

	void setAssignedF4PageId(String assignedF4PageId);

	String getAssignedF4IconURL();

	void setAssignedF4IconURL(String assignedF4IconURL);

	DataServiceFormula getReadOnlyFormula();

	void setReadOnlyFormula(DataServiceFormula dataServiceFormula);

	void setReadOnly(boolean isVisible);

	boolean isReadOnly();

	DataServiceFormula getMandatoryFormula();

	void setMandatoryFormula(DataServiceFormula dataServiceFormula);

	boolean isReloadOnChange();

	void setReloadOnChange(boolean reloadOnChange);

	boolean isAssignedF4SendInputs();

	void setAssignedF4SendInputs(boolean assignedF4SendInputs);

	boolean isAssignedF4GeneratePageId();

	void setAssignedF4GeneratePageId(boolean assignedF4GeneratePageId);

	String getValidationErrorText();

	void setValidationErrorText(String validationErrorText);

	DataServiceFormula getValidationFormula();

	void setValidationFormula(DataServiceFormula dataServiceFormula);

	boolean isPasswordChar();

	void setPasswordChar(boolean isPasswordChar);

	String getStyle();

	void setStyle(String style);

	String getInputDisplay();

	void setInputDisplay(String inputDisplay);

	String getLabel();

	void setLabel(String label);

	DataServiceFormula getVisibleFormula();

	void setVisibleFormula(DataServiceFormula visibleFormula);

	/**
	 * The copy is typed as Input, so a caller holding a specific subtype must cast the result
	 * back.
	 */
	Input retrieveCopy();

	/**
	 * Takes Object rather than Input, so any object, including null, fits the signature.
	 */
	boolean equalsServerData(Object obj);
}
