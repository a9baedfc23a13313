/*
 * Collects the inputs to be sent, in eight lists, one per input type, and records whether any
 * added input carried a value. Each add method first removes the first entry that equalsServerData
 * reports as the same input, then appends the new one. Re-adding therefore replaces the old entry
 * and moves it to the end. isValueSet turns true on the first add with a non-empty value and is
 * never reset here, even if that input is later replaced by an empty one. getInputsforBox, size,
 * equals and hashCode read across all eight lists, and equals and hashCode depend on element
 * order.
 */
package com.dalverix.android.sap.materials.dataservices.inputs;

import android.text.TextUtils;

import com.dalverix.sap.shared.materials.dataservices.inputs.ButtonInput;
import com.dalverix.sap.shared.materials.dataservices.inputs.CheckboxInput;
import com.dalverix.sap.shared.materials.dataservices.inputs.ChoiceInput;
import com.dalverix.sap.shared.materials.dataservices.inputs.DateInput;
import com.dalverix.sap.shared.materials.dataservices.inputs.GPSInput;
import com.dalverix.sap.shared.materials.dataservices.inputs.Input;
import com.dalverix.sap.shared.materials.dataservices.inputs.OutgoingInputs;
import com.dalverix.sap.shared.materials.dataservices.inputs.PhotoInput;
import com.dalverix.sap.shared.materials.dataservices.inputs.SummaryInput;
import com.dalverix.sap.shared.materials.dataservices.inputs.TextInput;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class OutgoingInputsImpl implements OutgoingInputs, Serializable {

	/**
	 * Fixed serialization id. Changing it breaks deserialization of instances stored under the old
	 * id.
	 */
	private static final long serialVersionUID = 4465294761866202953L;

	/**
	 * The lists are created here and never reassigned by this class. They keep insertion order,
	 * adjusted by the replace-then-append rule in the add methods.
	 */
	private List<ButtonInput> buttonInputs = new ArrayList<ButtonInput>();
	private List<ChoiceInput> choiceInputs = new ArrayList<ChoiceInput>();
	private List<DateInput> dateInputs = new ArrayList<DateInput>();
	private List<TextInput> textInputs = new ArrayList<TextInput>();
	private List<CheckboxInput> checkboxInputs = new ArrayList<CheckboxInput>();
	private List<PhotoInput> photoInputs = new ArrayList<PhotoInput>();
	private List<GPSInput> gpsInputs = new ArrayList<GPSInput>();
	private List<SummaryInput> summaryInputs = new ArrayList<SummaryInput>();

	/**
	 * Sticky flag: it is only ever set to true, and only inside the add methods.
	 */
	private boolean isValueSet = false;

	@Override
	public boolean isValueSet() {
		return isValueSet;
	}

	@Override
	public int getButtonInputSize() {
		return buttonInputs.size();
	}

	/**
	 * Index follows list order, so a replaced input now sits at the end. An out-of-range index
	 * throws IndexOutOfBoundsException from ArrayList.
	 */
	@Override
	public ButtonInput getButtonInputAt(final int index) {
		return buttonInputs.get(index);
	}

	/**
	 * Example: the list holds [a, b, c] and b2 matches b by equalsServerData. The result is [a, c,
	 * b2], and the size stays 3.
	 */
	@Override
	public void addButtonInput(ButtonInput buttonInput) {
		for (int i = 0; i < buttonInputs.size(); i++) {
			// The existing entry's equalsServerData is called with the new input as argument. The
			// loop breaks after the first match, so if duplicates are already present, only the
			// first one is removed.
			if (buttonInputs.get(i).equalsServerData(buttonInput)) {
				buttonInputs.remove(i);
				break;
			}
		}

		buttonInputs.add(buttonInput);

		// TextUtils.isEmpty is true for both null and "", so neither sets the flag. Once the flag
		// is true, the value is not read at all.
		if (!isValueSet && !TextUtils.isEmpty(buttonInput.getValue())) {
			isValueSet = true;
		}
	}

	@Override
	public int getChoiceInputSize() {
		return choiceInputs.size();
	}

	@Override
	public ChoiceInput getChoiceInputAt(final int index) {
		return choiceInputs.get(index);
	}

	@Override
	public void addChoiceInput(ChoiceInput choiceInput) {

		for (int i = 0; i < choiceInputs.size(); i++) {
			if (choiceInputs.get(i).equalsServerData(choiceInput)) {
				choiceInputs.remove(i);
				break;
			}
		}

		choiceInputs.add(choiceInput);

		// Choice inputs are checked through getChoice rather than getValue.
		if (!isValueSet && !TextUtils.isEmpty(choiceInput.getChoice())) {
			isValueSet = true;
		}
	}

	@Override
	public int getDateInputSize() {
		return dateInputs.size();
	}

	@Override
	public DateInput getDateInputAt(final int index) {
		return dateInputs.get(index);
	}

	@Override
	public void addDateInput(DateInput dateInput) {
		for (int i = 0; i < dateInputs.size(); i++) {
			if (dateInputs.get(i).equalsServerData(dateInput)) {
				dateInputs.remove(i);
				break;
			}
		}
		dateInputs.add(dateInput);

		// Long.MIN_VALUE is treated as no date. Any other value, including 0, sets the flag.
		if (!isValueSet && dateInput.getDate() != Long.MIN_VALUE) {
			isValueSet = true;
		}
	}

	@Override
	public int getTextInputSize() {
		return textInputs.size();
	}

	@Override
	public TextInput getTextInputAt(final int index) {
		return textInputs.get(index);
	}

	@Override
	public void addTextInput(TextInput textInput) {
		for (int i = 0; i < textInputs.size(); i++) {
			if (textInputs.get(i).equalsServerData(textInput)) {
				textInputs.remove(i);
				break;
			}
		}

		textInputs.add(textInput);

		if (!isValueSet && !TextUtils.isEmpty(textInput.getValue())) {
			isValueSet = true;
		}
	}

	@Override
	public int getCheckboxInputSize() {
		return checkboxInputs.size();
	}

	@Override
	public CheckboxInput getCheckboxInputAt(final int index) {
		return checkboxInputs.get(index);
	}

	@Override
	public void addCheckboxInput(CheckboxInput checkboxInput) {
		for (int i = 0; i < checkboxInputs.size(); i++) {
			if (checkboxInputs.get(i).equalsServerData(checkboxInput)) {
				checkboxInputs.remove(i);
				break;
			}
		}
		checkboxInputs.add(checkboxInput);

		if (!isValueSet && !TextUtils.isEmpty(checkboxInput.getValue())) {
			isValueSet = true;
		}
	}

	@Override
	public int getPhotoInputSize() {
		return photoInputs.size();
	}

	@Override
	public PhotoInput getPhotoInputAt(final int index) {
		return photoInputs.get(index);
	}

	@Override
	public void addPhotoInput(final PhotoInput photoInput) {
		for (int i = 0; i < photoInputs.size(); i++) {
			if (photoInputs.get(i).equalsServerData(photoInput)) {
				photoInputs.remove(i);
				break;
			}
		}
		photoInputs.add(photoInput);

		if (!isValueSet && !TextUtils.isEmpty(photoInput.getValue())) {
			isValueSet = true;
		}
	}

	@Override
	public int getGPSInputSize() {
		return gpsInputs.size();
	}

	@Override
	public GPSInput getGPSInputAt(final int index) {
		return gpsInputs.get(index);
	}

	@Override
	public void addGPSInput(final GPSInput gpsInput) {
		for (int i = 0; i < gpsInputs.size(); i++) {
			if (gpsInputs.get(i).equalsServerData(gpsInput)) {
				gpsInputs.remove(i);
				break;
			}
		}
		gpsInputs.add(gpsInput);

		if (!isValueSet && !TextUtils.isEmpty(gpsInput.getValue())) {
			isValueSet = true;
		}
	}

	@Override
	public int getSummaryInputSize() {
		return summaryInputs.size();
	}

	@Override
	public SummaryInput getSummaryInputAt(final int index) {
		return summaryInputs.get(index);
	}

	@Override
	public void addSummaryInput(final SummaryInput summaryInput) {
		for (int i = 0; i < summaryInputs.size(); i++) {
			if (summaryInputs.get(i).equalsServerData(summaryInput)) {
				summaryInputs.remove(i);
				break;
			}
		}
		summaryInputs.add(summaryInput);

		if (!isValueSet && !TextUtils.isEmpty(summaryInput.getValue())) {
			isValueSet = true;
		}
	}

	/**
	 * Returns the same input objects, not copies, grouped by type in this order: button, choice,
	 * date, text, checkbox, photo, GPS, summary. boxName must be non-null whenever any list has
	 * entries, because boxName.equals is called on it. Inputs whose boxname is null never match.
	 * The result is a raw Vector, so callers must cast its elements.
	 */
	@Override
	public Vector getInputsforBox(String boxName) {

		Vector inputsForBox = new Vector();

		for (int i = 0; i < buttonInputs.size(); i++) {
			Input input = buttonInputs.get(i);
			if (boxName.equals(input.getBoxname()))
				inputsForBox.addElement(input);
		}
		for (int i = 0; i < choiceInputs.size(); i++) {
			Input input = choiceInputs.get(i);
			if (boxName.equals(input.getBoxname()))
				inputsForBox.addElement(input);
		}
		for (int i = 0; i < dateInputs.size(); i++) {
			Input input = dateInputs.get(i);
			if (boxName.equals(input.getBoxname()))
				inputsForBox.addElement(input);
		}
		for (int i = 0; i < textInputs.size(); i++) {
			Input input = textInputs.get(i);
			if (boxName.equals(input.getBoxname()))
				inputsForBox.addElement(input);
		}
		for (int i = 0; i < checkboxInputs.size(); i++) {
			Input input = checkboxInputs.get(i);
			if (boxName.equals(input.getBoxname()))
				inputsForBox.addElement(input);
		}
		for (int i = 0; i < photoInputs.size(); i++) {
			Input input = photoInputs.get(i);
			if (boxName.equals(input.getBoxname()))
				inputsForBox.addElement(input);
		}
		for (int i = 0; i < gpsInputs.size(); i++) {
			Input input = gpsInputs.get(i);
			if (boxName.equals(input.getBoxname()))
				inputsForBox.addElement(input);
		}
		for (int i = 0; i < summaryInputs.size(); i++) {
			Input input = summaryInputs.get(i);
			if (boxName.equals(input.getBoxname()))
				inputsForBox.addElement(input);
		}

		return inputsForBox;
	}

	/**
	 * Total across all eight lists. Replacement keeps each list's count unchanged, so re-adding a
	 * matching input does not grow this total.
	 */
	@Override
	public int size() {
		return buttonInputs.size() + checkboxInputs.size() + choiceInputs.size() + textInputs.size() + dateInputs.size() + photoInputs.size() + gpsInputs.size()
				+ summaryInputs.size();
	}

	/**
	 * Folds every element's hash in this list order: button, checkbox, choice, date, text, photo,
	 * GPS, summary. With all lists empty, the result is 1. With one button of hash h, it is 31+h.
	 * With two buttons h1 then h2, it is 961+31*h1+h2, so order matters, as in equals.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// These null checks and the casts below do not change the result, because the lists are
		// assigned at construction and are already typed.
		if (buttonInputs != null) {
			for (int i = 0; i < buttonInputs.size(); i++) {
				result = prime * result + ((ButtonInput) buttonInputs.get(i)).hashCode();
			}
		}

		if (checkboxInputs != null) {
			for (int i = 0; i < checkboxInputs.size(); i++) {
				result = prime * result + ((CheckboxInput) checkboxInputs.get(i)).hashCode();
			}
		}

		if (choiceInputs != null) {
			for (int i = 0; i < choiceInputs.size(); i++) {
				result = prime * result + ((ChoiceInput) choiceInputs.get(i)).hashCode();
			}
		}

		if (dateInputs != null) {
			for (int i = 0; i < dateInputs.size(); i++) {
				result = prime * result + ((DateInput) dateInputs.get(i)).hashCode();
			}
		}

		if (textInputs != null) {
			for (int i = 0; i < textInputs.size(); i++) {
				result = prime * result + ((TextInput) textInputs.get(i)).hashCode();
			}
		}
		if (photoInputs != null) {
			for (int i = 0; i < photoInputs.size(); i++) {
				result = prime * result + ((PhotoInput) photoInputs.get(i)).hashCode();
			}
		}
		if (gpsInputs != null) {
			for (int i = 0; i < gpsInputs.size(); i++) {
				result = prime * result + ((GPSInput) gpsInputs.get(i)).hashCode();
			}
		}
		if (summaryInputs != null) {
			for (int i = 0; i < summaryInputs.size(); i++) {
				result = prime * result + ((SummaryInput) summaryInputs.get(i)).hashCode();
			}
		}
		return result;
	}

	/**
	 * Compares each list with List.equals, which is element by element and order-sensitive, using
	 * each input's own equals. isValueSet is not compared, so two collections with the same
	 * entries are equal even if their flags differ.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		OutgoingInputsImpl other = (OutgoingInputsImpl) obj;
		// A null list equals only another null list. A non-null list is compared by its contents.
		if (buttonInputs == null) {
			if (other.buttonInputs != null)
				return false;
		} else if (!buttonInputs.equals(other.buttonInputs))
			return false;
		if (checkboxInputs == null) {
			if (other.checkboxInputs != null)
				return false;
		} else if (!checkboxInputs.equals(other.checkboxInputs))
			return false;
		if (choiceInputs == null) {
			if (other.choiceInputs != null)
				return false;
		} else if (!choiceInputs.equals(other.choiceInputs))
			return false;
		if (dateInputs == null) {
			if (other.dateInputs != null)
				return false;
		} else if (!dateInputs.equals(other.dateInputs))
			return false;
		if (textInputs == null) {
			if (other.textInputs != null)
				return false;
		} else if (!textInputs.equals(other.textInputs))
			return false;
		if (photoInputs == null) {
			if (other.photoInputs != null)
				return false;
		} else if (!photoInputs.equals(other.photoInputs))
			return false;
		if (gpsInputs == null) {
			if (other.gpsInputs != null)
				return false;
		} else if (!gpsInputs.equals(other.gpsInputs))
			return false;
		if (summaryInputs == null) {
			if (other.summaryInputs != null)
				return false;
		} else if (!summaryInputs.equals(other.summaryInputs))
			return false;
		return true;
	}

}
