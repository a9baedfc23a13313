/*
 * Extends Input with a text field: a String value and a type of String or Number, number place
 * limits and sign, capitalisation and correction flags, focus and label display, an int multiline
 * setting, a text filter with a regex form, and barcode field options.
 */
package com.dalverix.sap.shared.materials.dataservices.inputs;

public interface TextInput extends Input
{
	public static final String TYPE_STRING = "String";

	public static final String TYPE_NUMBER = "Number";

	/**
	 * Defaults for the number place settings, 8 and 2; as constants they are inlined into callers
	 * at compile time.
	 */
	public static final int TYPE_NUMBER_MAX_PLACES_DEFAULT = 8;

	public static final int TYPE_NUMBER_DECIMAL_PLACES_DEFAULT = 2;

	String getValue();

	void setValue(String value);

	String getType();

	void setType(String type);

	int getNumberMaxPlaces();

	void setNumberMaxPlaces(int numberMaxPlaces);

	int getNumberDecimalPlaces();

	void setNumberDecimalPlaces(int numberDecimalPlaces);

	boolean isAutoCapitaliztion();

	void setAutoCapitaliztion(boolean autoCapitaliztion);

	boolean isNumberSigned();

	void setNumberSigned(boolean numberSigned);

	boolean isSetFocus();

	void setSetFocus(boolean setFocus);

	void setAlwaysShowLabel(boolean alwaysShowLabel);

	boolean isAlwaysShowLabel();

	boolean isAutoCorrection();

	void setAutoCorrection(boolean autoCorrection);

	/**
	 * Multiline is an int here, not a boolean.
	 */
	int getMultiline();

	void setMultiline(int multiline);

	String getTextFilter();

	void setTextFilter(String textFilter);

	String getTextFilterRegex();

	void setTextFilterRegex(String textFilterRegex);

	boolean isBarcodeField();

	void setIsBarcodeField(boolean barcodeField);

	/**
	 * Only applies if this input is a barcode-scanner-field.
	 */
	boolean isBarcodeAssumeGS1();

	/** @see #isBarcodeAssumeGS1() */
	void setBarcodeAssumeGS1(boolean barcodeAssumeGS1);

	/**
	 * The copy is typed as Input, not TextInput, so callers must cast it back.
	 */
	Input retrieveCopy();

	boolean equalsServerData(Object obj);
}
