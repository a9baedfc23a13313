/*
 * Collects outgoing inputs by kind: each kind has its own add method, a size method and an
 * int-indexed accessor, so callers read one kind at a time. A separate size method covers the
 * whole set, getInputsforBox takes a box name and returns a raw Vector, and isValueSet reports a
 * single flag.
 */
package com.dalverix.sap.shared.materials.dataservices.inputs;

import java.util.Vector;

public interface OutgoingInputs
{
	void addButtonInput(ButtonInput buttonInput);

	void addCheckboxInput(CheckboxInput checkboxInput);

	void addChoiceInput(ChoiceInput choiceInput);

	void addDateInput(DateInput dateInput);

	void addGPSInput(GPSInput gpsInput);

	void addTextInput(TextInput textInput);

	void addSummaryInput(SummaryInput summaryInput);

	void addPhotoInput(PhotoInput photoInput);

	int size();

	int getTextInputSize();

	TextInput getTextInputAt(int i);

	int getChoiceInputSize();

	ChoiceInput getChoiceInputAt(int i);

	int getButtonInputSize();

	ButtonInput getButtonInputAt(int i);

	int getDateInputSize();

	DateInput getDateInputAt(int i);

	int getCheckboxInputSize();

	CheckboxInput getCheckboxInputAt(int i);

	int getGPSInputSize();

	GPSInput getGPSInputAt(int i);

	int getSummaryInputSize();

	SummaryInput getSummaryInputAt(int i);

	int getPhotoInputSize();

	PhotoInput getPhotoInputAt(int i);

	Vector getInputsforBox(String boxName);

	boolean isValueSet();
}
