/*
 * Static helpers that link data-service inputs to the Android views that show them. One group
 * reads, writes and decorates input-views by checking the concrete view class (TextInputLayout,
 * Spinner, DateInputView, CheckedTextView, PhotoInputView, GPSInputView, Button,
 * SummaryInputView), using a DataServicePageData to map between a view, its label and its Input.
 * The main path is buildInputListFromConfigAndData: it walks the configured inputs of a page,
 * overlays each one with the data-service value of the same name through
 * buildLocalInputWithDataServiceData, appends inputs known only from the data, and then fills
 * ChoiceInputs whose choices come from another input. The other helpers order inputs, convert
 * persisted boxes, build page identifiers and GUIDs, test whether a page is in a set and merge
 * image-data tables. Nothing is kept between calls and the class cannot be instantiated.
 */
package com.dalverix.android.sap.util;

import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.materials.dataservices.DataServiceFormulaImpl;
import com.dalverix.android.sap.materials.dataservices.DataServiceInputValueImpl;
import com.dalverix.android.sap.materials.dataservices.DataServicePageData;
import com.dalverix.android.sap.materials.dataservices.inputs.ButtonInputImpl;
import com.dalverix.android.sap.materials.dataservices.inputs.CheckboxInputImpl;
import com.dalverix.android.sap.materials.dataservices.inputs.ChoiceInputImpl;
import com.dalverix.android.sap.materials.dataservices.inputs.DateInputImpl;
import com.dalverix.android.sap.materials.dataservices.inputs.PhotoInputImpl;
import com.dalverix.android.sap.materials.dataservices.inputs.SortedInputBoxImpl;
import com.dalverix.android.sap.materials.dataservices.inputs.SortedInputsImpl;
import com.dalverix.android.sap.materials.dataservices.inputs.SummaryInputImpl;
import com.dalverix.android.sap.materials.dataservices.inputs.TextInputImpl;
import com.dalverix.android.sap.ui.meta.DateInputView;
import com.dalverix.android.sap.ui.meta.GPSInputView;
import com.dalverix.android.sap.ui.meta.PhotoInputView;
import com.dalverix.android.sap.ui.meta.SummaryInputView;
import com.dalverix.sap.shared.materials.dataservices.DataServiceCondition;
import com.dalverix.sap.shared.materials.dataservices.DataServiceConfig;
import com.dalverix.sap.shared.materials.dataservices.DataServiceFormula;
import com.dalverix.sap.shared.materials.dataservices.DataServiceInputValue;
import com.dalverix.sap.shared.materials.dataservices.DataServicePage;
import com.dalverix.sap.shared.materials.dataservices.DataServicePages;
import com.dalverix.sap.shared.materials.dataservices.inputs.ChoiceInput;
import com.dalverix.sap.shared.materials.dataservices.inputs.ChoiceOption;
import com.dalverix.sap.shared.materials.dataservices.inputs.DateInput;
import com.dalverix.sap.shared.materials.dataservices.inputs.Input;
import com.dalverix.sap.shared.materials.dataservices.inputs.PersistableInputBox;
import com.dalverix.sap.shared.materials.dataservices.inputs.SortedInputBox;
import com.dalverix.sap.shared.materials.dataservices.inputs.SortedInputs;

import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.UUID;
import java.util.Vector;

/**
 * A collection of util methods for data-service inputs, input-views and pages
 */
public final class DataServiceUtils
{

	/**
	 * Tag passed to every Logger call in this class, so all warnings and errors from these helpers
	 * share one tag in the log.
	 */
	private static final String LOG_TAG = "InputUtils";
	/**
	 * Appended to a label, spinner prompt, EditText hint or photo/GPS label to mark a mandatory
	 * input. setMandatoryStar adds it only when the text does not already end with it, and removes
	 * exactly its two characters, so calling it twice with the same flag never doubles or
	 * over-trims the star.
	 */
	public static final String MANDATORY_STAR_SUFFIX = " *";

	/**
	 * Private constructor is used to prevent creation of this class as an object.
	 */
	private DataServiceUtils()
	{
		// hide the default constructor to disable instantiation of this class
	}

	/**
	 * Sets the input-view a new value
	 * 
	 * @param view the input-view
	 * @param newValue the new value
	 * @param dateFormat the date-format in case the input-view is a date-input-view
	 */
	public static void setInputvalue(View view, String newValue, String dateFormat)
	{
		// Dispatch is by concrete view class and the first matching branch wins, so order matters
		// if one listed type ever extends another. Unsupported types, and a null view, only log a
		// warning and leave everything unchanged.
		if (view instanceof TextInputLayout) {
			((TextInputLayout) view).getEditText().setText(newValue);
		}
		else if (view instanceof Spinner) {
			// For a spinner, newValue is a choice key, not display text: the adapter is scanned
			// from position 0 for a ChoiceOption whose key equals it. If no key matches, the
			// current selection stays as it was.
			SpinnerAdapter adapter = ((Spinner) view).getAdapter();
			for (int i = 0; i < adapter.getCount(); i++) {
				// Adapter items that are not ChoiceOptions are skipped rather than cast, so mixed
				// adapters do not throw here.
				if (adapter.getItem(i) instanceof ChoiceOption) {
					if (((ChoiceOption) adapter.getItem(i)).getKey().equals(newValue)) {
						((Spinner) view).setSelection(i);
						// Stops at the first match, so if two options share a key the one with the
						// lower position is selected.
						break;
					}
				}
			}
		}
		else if (view instanceof DateInputView) {
			// Date values arrive as text in dateFormat and are turned into a Date by FormatUtils
			// before the view is updated, so the caller must pass the format that matches the
			// text.
			Date date = FormatUtils.parseDateInputValue(newValue, dateFormat);
			((DateInputView) view).setSelectedDate(date);
		}
		else if (view instanceof CheckedTextView) {
			((CheckedTextView) view).setChecked("true".equalsIgnoreCase(newValue));
		}
		else if (view instanceof PhotoInputView) {
			((PhotoInputView) view).setBase64(newValue);
		}
		else {
			// Reached for every other view class and for null; the message names the class, or
			// "null", so unsupported input types can be found in the log.
			Logger.w(LOG_TAG, "unable to set new input value, unsupported input view type: "
				+ ((view != null) ? view.getClass().getName() : "null"));
		}
	}

	/**
	 * Sets or removes a mandatory star (" *") on input-views
	 * 
	 * @param view the view to set/remove the star on
	 * @param uiBuilder the input-ui-builder
	 * @param setStar defines if a mandatory star is to be set or removed
	 */
	public static void setMandatoryStar(View view, DataServicePageData uiBuilder, boolean setStar)
	{
		// set/remove the star on the label-view of every input-view
		TextView label = (TextView) uiBuilder.getLabelView(view);
		// Reused for each text that can carry the star: first the separate label view, then the
		// spinner prompt or the photo/GPS label. It is reset to null before each later read, so a
		// value from the label view never leaks into another branch.
		String labelText;
		// The label view registered in uiBuilder is updated for every input type, even when the
		// view itself also has its own text updated below; a view without a registered label skips
		// this step.
		if (label != null) {
			labelText = label.getText().toString();
			// Example: with setStar true, "Name" becomes "Name *"; a second call sees the suffix
			// and leaves "Name *" as it is.
			if (setStar && (labelText != null) && !labelText.endsWith(MANDATORY_STAR_SUFFIX)) {
				label.setText(labelText + MANDATORY_STAR_SUFFIX);
			}
			else if (!setStar && (labelText != null) && labelText.endsWith(MANDATORY_STAR_SUFFIX)) {
				// Removal cuts exactly MANDATORY_STAR_SUFFIX.length(), two characters, so "Name *"
				// becomes "Name"; text without the suffix is not touched, so a label ending only
				// in "*" without the space keeps it.
				label.setText(labelText.substring(0, labelText.length() - MANDATORY_STAR_SUFFIX.length()));
			}
		}

		// Besides the separate label, each supported view has its own text that gets the star: the
		// spinner prompt, the EditText hint, or the label held by a photo or GPS view.
		if (view instanceof Spinner) {
			// A spinner with no prompt keeps labelText null, so neither branch below fires and no
			// prompt is created just to hold a star.
			labelText = null;
			if (((Spinner) view).getPrompt() != null) {
				labelText = ((Spinner) view).getPrompt().toString();
			}

			// Same add/remove rule as for the label view, applied to the spinner prompt shown when
			// its dropdown opens.
			if (setStar && !(labelText == null) && !labelText.endsWith(MANDATORY_STAR_SUFFIX)) {
				((Spinner) view).setPrompt(labelText + MANDATORY_STAR_SUFFIX);
			}
			else if (!setStar && (labelText != null) && labelText.endsWith(MANDATORY_STAR_SUFFIX)) {
				((Spinner) view).setPrompt(labelText
					.substring(0, labelText.length() - MANDATORY_STAR_SUFFIX.length()));
			}
		}
		else if (view instanceof TextInputLayout) {
			// The star goes on the inner EditText's hint, not on the TextInputLayout's own hint. A
			// null or empty hint gets no star at all, so an input without a hint never shows a
			// lone " *".
			CharSequence hintText = ((TextInputLayout) view).getEditText().getHint();
			if ((hintText != null) && (hintText.length() > 0)) {
				// Converted once so both the check and the substring work on the same String copy
				// of the hint.
				String ht = hintText.toString();
				if (setStar && (ht != null) && !ht.endsWith(MANDATORY_STAR_SUFFIX)) {
					((TextInputLayout) view).getEditText().setHint(ht + MANDATORY_STAR_SUFFIX);
				}
				else if (!setStar && (ht != null) && ht.endsWith(MANDATORY_STAR_SUFFIX)) {
					((TextInputLayout) view).getEditText().setHint(
						ht.substring(0, ht.length() - MANDATORY_STAR_SUFFIX.length()));
				}
			}
		}
		else if (view instanceof PhotoInputView) {
			// Only a non-empty label is changed; an empty label stays empty instead of turning
			// into " *".
			labelText = null;
			if ((((PhotoInputView) view).getLabel() != null) && (((PhotoInputView) view).getLabel().length() > 0)) {
				labelText = ((PhotoInputView) view).getLabel();
			}
			if (setStar && (labelText != null) && !labelText.endsWith(MANDATORY_STAR_SUFFIX)) {
				((PhotoInputView) view).setLabel(labelText + MANDATORY_STAR_SUFFIX);
			}
			else if (!setStar && (labelText != null) && labelText.endsWith(MANDATORY_STAR_SUFFIX)) {
				((PhotoInputView) view).setLabel(labelText.substring(0, labelText.length()
					- MANDATORY_STAR_SUFFIX.length()));
			}
		}
		else if (view instanceof GPSInputView) {
			// Same rule as for the photo view: only a non-empty GPS label gains or loses the star.
			labelText = null;
			if ((((GPSInputView) view).getLabel() != null) && (((GPSInputView) view).getLabel().length() > 0)) {
				labelText = ((GPSInputView) view).getLabel();
			}
			if (setStar && (labelText != null) && !labelText.endsWith(MANDATORY_STAR_SUFFIX)) {
				((GPSInputView) view).setLabel(labelText + MANDATORY_STAR_SUFFIX);
			}
			else if (!setStar && (labelText != null) && labelText.endsWith(MANDATORY_STAR_SUFFIX)) {
				((GPSInputView) view).setLabel(labelText.substring(0, labelText.length()
					- MANDATORY_STAR_SUFFIX.length()));
			}
		}
		else if (view instanceof DateInputView
			|| view instanceof CheckedTextView
			|| view instanceof Button
			|| view instanceof SummaryInputView) {
			// special case, do nothing, as we already set star on label-view
		}
		else {
			// Any other class, including null, logs which operation ("set" or "remove") was asked
			// for and the class name; the label view may still have been changed above.
			Logger.w(LOG_TAG, "unable to "
				+ (setStar ? "set" : "remove")
				+ " mandatory star, unsupported input view type: "
				+ ((view != null) ? view.getClass().getName() : "null"));
		}
	}

	/**
	 * Compares two Inputs by their sortorder, then by their name
	 * 
	 * @param input1 first Input
	 * @param input2 second Input
	 * @return -1 if input1 sorts before input2, 1 if input1 sorts after input2, 0 either if one of them is null or if
	 *         both are equal
	 */
	public static int compareInputs(Input input1, Input input2)
	{
		// A null on either side is reported as equal to anything, so a sort using this method does
		// not move nulls to either end.
		if (input1 == null || input2 == null) {
			return 0;
		}
		// Sort order is the primary key: an input with sortorder 1 comes before one with sortorder
		// 2 whatever their names are.
		if (input1.getSortorder() < input2.getSortorder()) {
			return -1;
		}
		if (input1.getSortorder() > input2.getSortorder()) {
			return 1;
		}
		// Only equal sort orders fall through to the names, compared with String.compareTo. That
		// comparison is case-sensitive and may return any negative or positive number, not just -1
		// or 1, so callers should test the sign only.
		if (input1.getName() != null && input2.getName() != null) {
			return input1.getName().compareTo(input2.getName());
		}
		// Exactly one name null: the input with the null name sorts first. Example: input1 unnamed
		// and input2 named "a" gives -1.
		if (input2.getName() != null) {
			return -1;
		}
		// input1 named and input2 unnamed gives 1; both unnamed with equal sort orders falls
		// through to 0.
		if (input1.getName() != null) {
			return 1;
		}
		return 0;
	}

	/**
	 * checks if an Input is visible
	 * 
	 * @param input Input to check
	 * @param uiBuilder UiBuilder to get the view for this Input if any
	 * @return is this Input visible?
	 */
	public static boolean isInputVisible(Input input, DataServicePageData uiBuilder)
	{
		// Views are looked up by the key "boxname:name". Example: box "addr" and input "city" give
		// "addr:city", so the lookup only finds a view registered under that combined key.
		String inputname = input.getBoxname() + ":" + input.getName();
		View view = uiBuilder.inputname2inputView(inputname);
		// Visibility is judged by attachment, not by View.getVisibility: a view that was never
		// created, or has been taken out of its parent, counts as hidden.
		if (view == null || view.getParent() == null) {
			return false;
		}
		else {
			// a date-input-view sits inside a wrapping layout, so its grandparent must be attached too
			if ((view instanceof DateInputView) && ((ViewGroup) view.getParent()).getParent() == null) {
				return false;
			}
			else {
				return true;
			}
		}
	}

	/**
	 * tests if an input-view value is set
	 * 
	 * @param view The view to check
	 * @param uiBuilder The uiBuilder to fetch information of parent of parameter view
	 * @return <code>true</code> if the value is set, <code>false</code> otherwise
	 */
	public static boolean isInputValueSet(View view, DataServicePageData uiBuilder)
	{
		// Each view type defines "set" its own way. Any type not listed, a spinner with no
		// selection, or a date view whose Input is not a DateInput falls through to false.
		if (view instanceof Spinner) {
			int selected = ((Spinner) view).getSelectedItemPosition();
			if (selected != AdapterView.INVALID_POSITION) {
				// The selected item is cast to ChoiceOption, so spinners used here must hold
				// ChoiceOptions. A choice whose key is null or empty counts as not set.
				ChoiceOption tag = (ChoiceOption) ((Spinner) view).getItemAtPosition(selected);
				return !TextUtils.isEmpty(tag.getKey());
			}
		}
		else if (view instanceof DateInputView) {
			// The date format belongs to the Input, not the view, so the Input is fetched through
			// uiBuilder and the selected date is formatted with it; an empty or null formatted
			// string counts as not set.
			Input input = uiBuilder.inputView2input(view);
			if (input instanceof DateInput) {
				DateInput dateInput = (DateInput) input;
				String formattedDate = FormatUtils.formatDateInputValue(
					((DateInputView) view).getSelectedDate(), dateInput.getDateFormat());
				return !TextUtils.isEmpty(formattedDate);
			}
		}
		else if (view instanceof TextInputLayout) {
			// Only the EditText content counts. TextUtils.isEmpty tests null or length zero, so
			// text made only of spaces, such as "  ", counts as set.
			return !TextUtils.isEmpty(((TextInputLayout) view).getEditText().getText().toString());
		}
		else if (view instanceof CheckedTextView) {
			// An unchecked checkbox counts as having no value, so a checkbox input is only "set"
			// while it is ticked.
			return ((CheckedTextView) view).isChecked();
		}
		else if (view instanceof PhotoInputView) {
			// A photo counts as set when its content state equals either of the two "set"
			// constants, whether the picture was placed by code or by the user. The constants are
			// on the left of equals, so a null state gives false instead of throwing.
			return (PhotoInputView.CONTENT_SET_PROGRAMMATICALLY.equals(((PhotoInputView) view).getContentState())
				|| (PhotoInputView.CONTENT_SET_BY_USER.equals(((PhotoInputView) view).getContentState())));
		}
		else if (view instanceof GPSInputView) {
			// A null or empty location string counts as not set.
			return !TextUtils.isEmpty(((GPSInputView) view).getLocation());

		}
		else if (view instanceof Button) {
			// f4-button already pressed?
			return view.isPressed();
		}
		// Reached for unsupported view types and for the spinner and date cases that had nothing
		// to test.
		return false;
	}

	/**
	 * gets the current value of an input-view, no matter if it is a multichoice, singlechoice or a text-input
	 * 
	 * @param view the view to get the value from
	 * @param uiBuilder the uiBuilder to fetch the Input of a date-input-view
	 * @return the value of the input-view
	 */
	public static String getInputValue(View view, DataServicePageData uiBuilder)
	{
		// Mirrors isInputValueSet branch by branch, but returns the text form of the value instead
		// of a flag. A spinner without a selection, or a date view without a DateInput, falls
		// through to "".
		if (view instanceof Spinner) {
			int selected = ((Spinner) view).getSelectedItemPosition();
			if (selected != AdapterView.INVALID_POSITION) {
				// The stored value of a choice is its key, not its display text, which is also
				// what setInputvalue searches for when it selects a spinner entry.
				ChoiceOption tag = (ChoiceOption) ((Spinner) view).getItemAtPosition(selected);
				return tag.getKey();
			}
		}
		else if (view instanceof DateInputView) {
			// As in isInputValueSet, the DateInput supplies the date format; the returned text is
			// exactly what FormatUtils gives for the selected date.
			Input input = uiBuilder.inputView2input(view);
			if (input instanceof DateInput) {
				DateInput dateInput = (DateInput) input;
				String formattedDate = FormatUtils.formatDateInputValue(
					((DateInputView) view).getSelectedDate(), dateInput.getDateFormat());
				return formattedDate;
			}
		}
		else if (view instanceof TextInputLayout) {
			// The raw EditText text is returned untrimmed, so leading or trailing spaces are part
			// of the value.
			return ((TextInputLayout) view).getEditText().getText().toString();
		}
		else if (view instanceof CheckedTextView) {
			// Checkbox values are the strings "true" or "false". setInputvalue compares against
			// "true" ignoring case, so a value read here can be written back unchanged.
			return Boolean.toString(((CheckedTextView) view).isChecked());
		}
		else if (view instanceof PhotoInputView) {
			// For a photo the returned value is the view's content state, not the picture data;
			// setInputvalue on the other hand takes Base64 data for a photo view.
			return ((PhotoInputView) view).getContentState();

		}
		else if (view instanceof GPSInputView) {
			String value = ((GPSInputView) view).getLocation();
			// A null location is turned into "", so callers of this branch always get a non-null
			// string.
			return (value == null) ? "" : value;
		}
		else if (view instanceof Button) {
			// a pressed button has a value, otherwise it has none
			boolean clicked = ((Button) view).isPressed();
			// A button has no stored value: while isPressed is true at the time of the call it
			// yields the fixed marker "ButtonClickedTrue", otherwise "".
			return (clicked) ? "ButtonClickedTrue" : ""; 
		}
		// Unsupported views and the unselected spinner and date cases return "" rather than null.
		return "";
	}

	/**
	 * merges the local static inputs with their local data inputs to make them have the most current values, fetches
	 * inserted inputs from local data-inputs and inserts them into the returned list
	 * 
	 * @param backendId the backend id
	 * @param localStaticInputs the inputs of the config to build this local page
	 * @param mLocalDataInputValues the data-values (or complete inputs) from data-service to value or insert into the
	 *        static local list of inputs for the page
	 * @param config config-service cache (used to get ChoiceInputs to copy values of other inputs from another load
	 *        page)
	 * @return the merged list of inputs, to build local page
	 */
	public static SortedInputs buildInputListFromConfigAndData(String backendId, SortedInputs localStaticInputs,
		Hashtable<String, DataServiceInputValue> mLocalDataInputValues,
		DataServiceConfig config)
	{
		// The result is filled in two passes: configured inputs (merged with their data) first,
		// then inputs known only from the data. Choice copying afterwards changes ChoiceInputs
		// already in this list in place and adds nothing.
		SortedInputs mInputListToUse = new SortedInputsImpl();
		// A copy of the caller's table, so matched entries can be removed without changing
		// mLocalDataInputValues. Whatever is left after the config loop is data for inputs the
		// config does not know.
		Hashtable localInputValues = new Hashtable();
		// Filled by buildLocalInputWithDataServiceData with each ChoiceInput that has a
		// copyinputfrom attribute, mapped to its "box:input" source. It is resolved only after
		// every input has been added, because the source may come later in the list or only from
		// the data.
		Hashtable copyInputAttributes = new Hashtable();

		// A null data table behaves like an empty one: every configured input is used as
		// configured.
		if (mLocalDataInputValues != null) {
			Enumeration<String> keys = mLocalDataInputValues.keys();
			while (keys.hasMoreElements()) {
				Object key = keys.nextElement();
				localInputValues.put(key, mLocalDataInputValues.get(key));
			}
		}

		// A null config list leaves only the data-only inputs in the result.
		if (localStaticInputs != null) {
			for (int i = 0; i < localStaticInputs.getInputSize(); i++) {
				Input staticInput = localStaticInputs.getInputAt(i);

				// get current value of staticInput
				DataServiceInputValueImpl localInputValue = (DataServiceInputValueImpl) localInputValues
					.get(staticInput.getName());
				// Matching is by input name alone, not by box name. The entry is removed at the
				// first match, so if two configured inputs in different boxes share a name, only
				// the first one gets the data merged in.
				if (localInputValue != null) {
					localInputValues.remove(staticInput.getName());
					// A data entry with neither its own Input nor any attributes leaves the
					// configured input as it is; its plain value is not applied in this method.
					// Otherwise a merged Input replaces the configured one in the list.
					if (localInputValue.getInput() != null || localInputValue.getAttributes().size() != 0) {
						Input localInput = buildLocalInputWithDataServiceData(staticInput, localInputValue, copyInputAttributes);
						staticInput = localInput;
					}
				}
				// Every configured input is added, merged or not, so a data value never removes an
				// input from the page.
				mInputListToUse.addInput(staticInput);
			}
		}

		// add inputs created at runtime
		Enumeration newInp = localInputValues.elements();
		// Hashtable enumeration order is unspecified, so data-only inputs are added in no fixed
		// order relative to each other.
		while (newInp.hasMoreElements()) {
			DataServiceInputValueImpl inputValue = (DataServiceInputValueImpl) newInp.nextElement();
			// A data entry with its own Input is built from that Input alone, which then serves as
			// its own source of default values.
			if (inputValue.getInput() != null) {
				Input input = buildLocalInputWithDataServiceData(null, inputValue, copyInputAttributes);
				mInputListToUse.addInput(input);
			}
			else if (inputValue.getValue() != null) {
				// create new hidden input to store value
				TextInputImpl input = new TextInputImpl();
				// An entry with only a value becomes a hidden TextInputImpl named after it, with
				// an empty box name; entries with neither an Input nor a value are dropped.
				input.setVisible(false);
				input.setName(inputValue.getName());
				input.setBoxname("");
				mInputListToUse.addInput(input);
			}
		}

		// Runs only when at least one ChoiceInput asked to copy its choices from another input.
		if (copyInputAttributes.size() > 0) {
			Enumeration copyKeys = copyInputAttributes.keys();
			while (copyKeys.hasMoreElements()) {
				// Keys are the target ChoiceInputs themselves, values the trimmed "box:input" text
				// recorded for them.
				Input copyInput = (Input) copyKeys.nextElement();
				String attributeValue = (String) copyInputAttributes.get(copyInput);

				// split into box name and input name
				int i = attributeValue.indexOf(":");
				// Values without a colon are skipped without a log. Example: "addr:country" gives
				// box "addr" and input "country"; only the first colon splits, so "a:b:c" gives
				// input name "b:c".
				if (i == -1) {
					continue;
				}
				String boxName = attributeValue.substring(0, i);
				String inputName = attributeValue.substring(i + 1);

				// search for a valid input
				boolean valid = false;
				// First searches the merged list of this page, by input name only; the box name is
				// used only in the config-cache lookup further down.
				for (int j = 0; j < mInputListToUse.getInputSize(); j++) {
					Input sourceInput = mInputListToUse.getInputAt(j);
					if (inputName.equals(sourceInput.getName())) {
						// A same-named input that is not a ChoiceInput is logged and the scan
						// continues, so a later ChoiceInput with that name can still be used.
						if (sourceInput instanceof ChoiceInput) {
							valid = true;
							Object[] sourceChoices = ((ChoiceInput) sourceInput).getChoices();
							// valid is set as soon as a ChoiceInput source is found, even if its
							// choices are null; null choices therefore end the search without
							// changing the target and without trying the config cache.
							if (sourceChoices != null) {
								if (copyInput instanceof ChoiceInput) {
									ChoiceInput cInput = (ChoiceInput) copyInput;
									// The target's existing choices are replaced, not merged, and
									// the new ones keep the source's order.
									cInput.removeChoices();
									for (int k = 0; k < sourceChoices.length; k++) {
										ChoiceOption choiceOption = (ChoiceOption) sourceChoices[k];
										cInput.addChoice(choiceOption);
									}
								}
								else {
									// If the target is not a ChoiceInput nothing is copied, but
									// the source still counts as found, so the cache fallback is
									// skipped.
									Logger.e(LOG_TAG,
										"copy-input is not a ChoiceInput: " + copyInput.getName());
								}
							}
							// Stops at the first ChoiceInput source, so with duplicate names the
							// earliest one in the list is used.
							break;
						}
						else {
							Logger.e(LOG_TAG,
								"source-input is not a ChoiceInput: " + sourceInput.getName());
						}
					}
				}

				// If this page had no ChoiceInput of that name, the box named in the attribute is
				// fetched from the config cache and searched the same way. If the box or a fitting
				// input is missing there too, the target keeps the choices it had.
				if (!valid) {
					SortedInputBox siBox = CacheUtils.getBoxesConfigFromCache(config, boxName);
					if (siBox != null) {
						SortedInputs sortedInputs = siBox.getInputs();
						for (int j = 0; j < sortedInputs.getInputSize(); j++) {
							// Same rules as the page search above: match by name, non-ChoiceInput
							// sources are logged and skipped, the first ChoiceInput wins.
							Input sourceInput = sortedInputs.getInputAt(j);
							if (inputName.equals(sourceInput.getName())) {
								if (sourceInput instanceof ChoiceInput) {
									valid = true;
									Object[] sourceChoices = ((ChoiceInput) sourceInput).getChoices();
									if (sourceChoices != null) {
										if (copyInput instanceof ChoiceInput) {
											ChoiceInput cInput = (ChoiceInput) copyInput;
											cInput.removeChoices();
											for (int k = 0; k < sourceChoices.length; k++) {
												ChoiceOption choiceOption = (ChoiceOption) sourceChoices[k];
												cInput.addChoice(choiceOption);
											}
										}
										else {
											Logger.e(LOG_TAG,
												"copy-input is not a ChoiceInput: " + copyInput.getName());
										}
									}
									break;
								}
								else {
									Logger.e(LOG_TAG,
										"source-input is not a ChoiceInput: " + sourceInput.getName());
								}
							}
						}
					}
				}
			}
		}
		// The same SortedInputs instance also carries the choice changes made above, since they
		// were applied to inputs already in it.
		return mInputListToUse;
	}

	/**
	 * Builds up local static input by json-config-data-input data. if inputx not included in config-input but in
	 * data-input, input of data-input is returned and take config attributes
	 * 
	 * @param configInput The config Input
	 * @param localInputValue The data-service Input Value object
	 * @param copyInputAttributes collects ChoiceInputs and the "box:input" they copy their choices from
	 * @return A newly combined Input object of configInput and localInputValue
	 */
	private static Input buildLocalInputWithDataServiceData(Input configInput, DataServiceInputValueImpl localInputValue,
		Hashtable copyInputAttributes)
	{
		// finalInput receives every merged property and is returned; defaultValues supplies each
		// property that the data attributes leave out.
		Input finalInput = null;
		Input defaultValues = null; // mixed out of configInput and finalInput
		// Three cases. Data Input with a config input: the data Input is filled and the config
		// gives the defaults. Data Input without a config input: the data Input is its own
		// default, so missing attributes keep its own values. No data Input: the object from
		// configInput.retrieveCopy() is filled, with configInput as default. The last case needs a
		// non-null configInput; the caller passes null only for data entries that carry an Input.
		if (localInputValue.getInput() != null) {
			finalInput = localInputValue.getInput();
			if (configInput != null) {
				defaultValues = configInput;
			}
			else {
				defaultValues = finalInput;
			}
		}
		else {
			finalInput = configInput.retrieveCopy();
			defaultValues = configInput;
		}
		// Three tables are read: single string attributes, multi-valued attributes and named
		// condition lists. A key missing from a table means "keep the default".
		Hashtable<String, String> localInputValueAttributes = localInputValue.getAttributes();
		Hashtable<String, Vector<String>> localInputValueMultiAttributes = localInputValue.getMultiAttributes();
		Hashtable<String, Vector<DataServiceCondition>> localInputValueConditions = localInputValue.getConditions();

		// set all base values of the Input interface
		String inputDisplay = localInputValueAttributes.get("inputdisplay");
		// String properties follow one pattern: the attribute text when present, even if empty,
		// otherwise the default's value.
		if (inputDisplay == null) {
			inputDisplay = defaultValues.getInputDisplay();
		}
		finalInput.setInputDisplay(inputDisplay);

		String style = localInputValueAttributes.get("style");
		if (style == null) {
			style = defaultValues.getStyle();
		}
		finalInput.setStyle(style);

		String maxLength = localInputValueAttributes.get("maxlength");
		// -1 marks "not given or not parseable". Example: " 12 " trims to 12; "abc" logs an error
		// and the default's max length is used. A literal -1 in the data cannot be told apart from
		// absence and also takes the default.
		int maxLengthValue = -1;
		if (maxLength != null) {
			try {
				maxLengthValue = Integer.parseInt(maxLength.trim());
			}
			catch (Exception e) {
				Logger.e(LOG_TAG, "error reading MaxLength " + maxLength + " for " + finalInput.getName(), e);
			}
		}
		if (maxLengthValue == -1) {
			maxLengthValue = defaultValues.getMaxLength();
		}
		// The result is always set, so when finalInput is the data Input its own value is
		// overwritten by the config default if the data gives none.
		finalInput.setMaxLength(maxLengthValue);

		String size = localInputValueAttributes.get("size");
		// Same -1 sentinel and fallback as for maxlength.
		int sizeValue = -1;
		if (size != null) {
			try {
				sizeValue = Integer.parseInt(size.trim());
			}
			catch (Exception e) {
				Logger.e(LOG_TAG, "error reading Size " + size + " for " + finalInput.getName(), e);
			}
		}

		if (sizeValue == -1) {
			sizeValue = defaultValues.getSize();
		}
		finalInput.setSize(sizeValue);

		String reloadOnChange = localInputValueAttributes.get("reloadonchange");
		// Boolean attributes are lower-cased and trimmed before comparing. For reloadonchange only
		// "true" in any case with any surrounding spaces gives true; any other present text, such
		// as "yes" or "1", gives false.
		finalInput.setReloadOnChange((reloadOnChange != null) ? "true".equals(reloadOnChange.toLowerCase().trim())
			: defaultValues
				.isReloadOnChange());

		String marginTop = localInputValueAttributes.get("margintop");
		// Same -1 sentinel and fallback as for maxlength; a top margin of -1 cannot be requested
		// from the data.
		int marginTopValue = -1;
		if (marginTop != null) {
			try {
				marginTopValue = Integer.parseInt(marginTop.trim());
			}
			catch (Exception e) {
				Logger.e(LOG_TAG, "error reading MarginTop " + marginTop + " for " + finalInput.getName(), e);
			}
		}
		if (marginTopValue == -1) {
			marginTopValue = defaultValues.getMarginTop();
		}
		finalInput.setMarginTop(marginTopValue);

		String marginBottom = localInputValueAttributes.get("marginbottom");
		// Same -1 sentinel and fallback as for the top margin.
		int marginBottomValue = -1;
		if (marginBottom != null) {
			try {
				marginBottomValue = Integer.parseInt(marginBottom.trim());
			}
			catch (Exception e) {
				Logger.e(LOG_TAG, "error reading MarginBottom " + marginBottom + " for " + finalInput.getName(), e);
			}
		}
		if (marginBottomValue == -1) {
			marginBottomValue = defaultValues.getMarginBottom();
		}
		finalInput.setMarginBottom(marginBottomValue);

		String visible = localInputValueAttributes.get("visible");
		// A visible formula on the defaults wins: then setVisible is not called at all, finalInput
		// keeps the flag it already had, and a data value only logs a warning. Without a formula,
		// anything except "false" counts as visible, so "no" or "0" still show the input.
		if (defaultValues.getVisibleFormula() == null) {
			finalInput.setVisible(
				(visible != null) ? !"false".equals(visible.toLowerCase().trim()) : defaultValues.isVisible());
		}
		else if (visible != null) {
			Logger.w(LOG_TAG, "visible value set for " + finalInput.getName()
				+ " in data_service is ignored, because visible formula is already set in config_service");
		}

		String newLine = localInputValueAttributes.get("newline");
		// equalsIgnoreCase after trimming gives the same result as the lower-case comparisons used
		// for the other flags.
		finalInput.setNewLine((newLine != null) ? "true".equalsIgnoreCase(newLine.trim()) : defaultValues
			.isNewLine());

		String readOnly = localInputValueAttributes.get("readonly");
		// Same precedence as visible, but here only "true" turns read-only on; any other present
		// text turns it off.
		if (defaultValues.getReadOnlyFormula() == null) {
			finalInput.setReadOnly(
				(readOnly != null) ? "true".equals(readOnly.toLowerCase().trim()) : defaultValues.isReadOnly());
		}
		else if (readOnly != null) {
			Logger.w(LOG_TAG, "readOnly value set for " + finalInput.getName()
				+ " in data_service is ignored, because readOnly formula is already set in config_service");
		}

		String numericOnly = localInputValueAttributes.get("numericonly");
		// Only "true" after lower-casing and trimming makes the input numeric-only.
		finalInput
			.setNumericOnly(
				(numericOnly != null) ? "true".equals(numericOnly.toLowerCase().trim()) : defaultValues.isNumericOnly());

		String mandatory = localInputValueAttributes.get("mandatory");
		// Same precedence as visible and readonly: a mandatory formula on the defaults blocks the
		// static flag, and only "true" makes the input mandatory.
		if (defaultValues.getMandatoryFormula() == null) {
			finalInput.setMandatory(
				(mandatory != null) ? "true".equals(mandatory.toLowerCase().trim()) : defaultValues.isMandatory());
		}
		else if (mandatory != null) {
			Logger.w(LOG_TAG, "mandatory value set for " + finalInput.getName()
				+ " in data_service is ignored, because mandatory formula is already set in config_service");
		}

		String passwordChar = localInputValueAttributes.get("passwordchar");
		// Only "true" turns on password masking; other present text turns it off.
		finalInput.setPasswordChar((passwordChar != null) ? "true".equals(passwordChar.toLowerCase().trim())
			: defaultValues
				.isPasswordChar());

		String assignedF4PageName = localInputValueAttributes.get("assignedf4pagename");
		if (assignedF4PageName == null) {
			assignedF4PageName = defaultValues.getAssignedF4PageName();
		}
		// F4 page name and id fall back separately, so the data may override just one of them and
		// keep the other from the defaults.
		finalInput.setAssignedF4PageName(assignedF4PageName);

		String assignedF4PageId = localInputValueAttributes.get("assignedf4pageid");
		if (assignedF4PageId == null) {
			assignedF4PageId = defaultValues.getAssignedF4PageId();
		}
		finalInput.setAssignedF4PageId(assignedF4PageId);

		String assignedF4GeneratePageId = localInputValueAttributes.get("assignedf4generatepageid");
		// Unlike most flags, assignedf4generatepageid and assignedf4sendinputs turn true on any
		// present text other than "false", so an empty string gives true.
		finalInput.setAssignedF4GeneratePageId(
			(assignedF4GeneratePageId != null) ? !"false".equals(assignedF4GeneratePageId.toLowerCase()
				.trim()) : defaultValues
				.isAssignedF4GeneratePageId());

		String assignedF4SendInputs = localInputValueAttributes.get("assignedf4sendinputs");
		finalInput.setAssignedF4SendInputs(
			(assignedF4SendInputs != null) ? !"false".equals(assignedF4SendInputs.toLowerCase().trim())
				: defaultValues
					.isAssignedF4SendInputs());

		String assignedF4IconURL = localInputValueAttributes.get("assignedf4iconurl");
		if (assignedF4IconURL == null) {
			assignedF4IconURL = defaultValues.getAssignedF4IconURL();
		}
		// Taken untrimmed, like the other plain string attributes in this part.
		finalInput.setAssignedF4IconURL(assignedF4IconURL);

		String validationErrorText = localInputValueAttributes.get("validationerrortext");
		if (validationErrorText == null) {
			validationErrorText = defaultValues.getValidationErrorText();
		}
		// A present but empty validation text replaces the default with the empty string.
		finalInput.setValidationErrorText(validationErrorText);

		// take over values from data-service: get old values
		DataServiceFormula dsMandatoryFormula = defaultValues.getMandatoryFormula();
		// take over data-service formulas
		String mandatoryformula = localInputValueAttributes.get("mandatoryformula");
		// A data formula is used only when the defaults have none; it is stored lower-cased and
		// trimmed, so " IsEmpty(a) " becomes "isempty(a)". When the defaults already have a
		// formula, that one is kept and the data formula is only logged.
		if (mandatoryformula != null) {
			if (dsMandatoryFormula == null) {
				dsMandatoryFormula = new DataServiceFormulaImpl();
				dsMandatoryFormula.setFormula(mandatoryformula.toLowerCase().trim());
			}
			else {
				Logger.w(LOG_TAG, "mandatory formula set for " + finalInput.getName()
					+ " in data_service is ignored, because it is already set in config_service");
			}
		}
		// Set even when the result is null, which replaces whatever mandatory formula the data
		// Input held when the defaults come from the config.
		finalInput.setMandatoryFormula(dsMandatoryFormula);

		// Data conditions are added to the chosen formula by name. A name already present keeps
		// the existing condition and the data one is logged and skipped, so data cannot replace a
		// config condition.
		Vector<DataServiceCondition> mandatoryConditions = localInputValueConditions.get("mandatorycondition");
		if (mandatoryConditions != null) {
			for (int i = 0; i < mandatoryConditions.size(); i++) {
				DataServiceCondition condition = mandatoryConditions.elementAt(i);
				if (dsMandatoryFormula.getCondition(condition.getName()) == null) {
					dsMandatoryFormula.addCondition(condition.getName(), condition);
				}
				else {
					Logger.w(LOG_TAG, "mandatory condition " + condition.getName() + " set for "
						+ finalInput.getName()
						+ " in data_service is ignored, because it is already set");
				}
			}
		}

		// Same precedence, lower-casing and condition merging as for the mandatory formula.
		DataServiceFormula dsValidationFormula = defaultValues.getValidationFormula();
		String validationformula = localInputValueAttributes.get("validationformula");
		if (validationformula != null) {
			if (dsValidationFormula == null) {
				dsValidationFormula = new DataServiceFormulaImpl();
				dsValidationFormula.setFormula(validationformula.toLowerCase().trim());
			}
			else {
				Logger.w(LOG_TAG, "validation formula set for " + finalInput.getName()
					+ " in data_service is ignored, because it is already set in config_service");
			}
		}
		// Like the mandatory formula, set even when null, replacing any validation formula the
		// data Input had.
		finalInput.setValidationFormula(dsValidationFormula);

		Vector<DataServiceCondition> validationConditions = localInputValueConditions.get("validationcondition");
		if (validationConditions != null) {
			for (int i = 0; i < validationConditions.size(); i++) {
				DataServiceCondition condition = validationConditions.elementAt(i);
				if (dsValidationFormula.getCondition(condition.getName()) == null) {
					dsValidationFormula.addCondition(condition.getName(), condition);
				}
				else {
					Logger.w(LOG_TAG, "validation condition " + condition.getName() + " set for "
						+ finalInput.getName()
						+ " in data_service is ignored, because it is already set");
				}
			}
		}

		// Same precedence and condition merging as for the mandatory formula, applied to
		// read-only.
		DataServiceFormula dsReadOnlyFormula = defaultValues.getReadOnlyFormula();
		String readonlyformula = localInputValueAttributes.get("readonlyformula");
		if (readonlyformula != null) {
			if (dsReadOnlyFormula == null) {
				dsReadOnlyFormula = new DataServiceFormulaImpl();
				dsReadOnlyFormula.setFormula(readonlyformula.toLowerCase().trim());
			}
			else {
				Logger.w(LOG_TAG, "readOnly formula set for " + finalInput.getName()
					+ " in data_service is ignored, because it is already set in config_service");
			}
		}
		// The read-only formula set here is also what blocked the static readonly flag earlier,
		// since both read defaultValues.getReadOnlyFormula().
		finalInput.setReadOnlyFormula(dsReadOnlyFormula);

		Vector<DataServiceCondition> readOnlyConditions = localInputValueConditions.get("readonlycondition");
		if (readOnlyConditions != null) {
			for (int i = 0; i < readOnlyConditions.size(); i++) {
				DataServiceCondition condition = readOnlyConditions.elementAt(i);
				if (dsReadOnlyFormula.getCondition(condition.getName()) == null) {
					dsReadOnlyFormula.addCondition(condition.getName(), condition);
				}
				else {
					Logger.w(LOG_TAG, "readOnly condition " + condition.getName() + " set for "
						+ finalInput.getName()
						+ " in data_service is ignored, because it is already set");
				}
			}
		}

		// Same precedence and condition merging as for the mandatory formula, applied to
		// visibility.
		DataServiceFormula dsVisibleFormula = defaultValues.getVisibleFormula();
		String visibleformula = localInputValueAttributes.get("visibleformula");
		if (visibleformula != null) {
			if (dsVisibleFormula == null) {
				dsVisibleFormula = new DataServiceFormulaImpl();
				dsVisibleFormula.setFormula(visibleformula.toLowerCase().trim());
			}
			else {
				Logger.w(LOG_TAG, "visible formula set for " + finalInput.getName()
					+ " in data_service is ignored, because it is already set in config_service");
			}
		}
		finalInput.setVisibleFormula(dsVisibleFormula);

		Vector<DataServiceCondition> visibleConditions = localInputValueConditions.get("visiblecondition");
		if (visibleConditions != null) {
			for (int i = 0; i < visibleConditions.size(); i++) {
				DataServiceCondition condition = visibleConditions.elementAt(i);
				if (dsVisibleFormula.getCondition(condition.getName()) == null) {
					dsVisibleFormula.addCondition(condition.getName(), condition);
				}
				else {
					Logger.w(LOG_TAG, "visible condition " + condition.getName() + " set for "
						+ finalInput.getName()
						+ " in data_service is ignored, because it is already set");
				}
			}
		}

		// handle ChoiceInputs values
		if (finalInput instanceof ChoiceInputImpl) {
			// Choice attributes are merged only when the defaults are also a ChoiceInputImpl; a
			// ChoiceInput over a default of another type keeps its own choice settings. The
			// copyinputfrom step below runs either way.
			if (defaultValues instanceof ChoiceInputImpl) {
				String dependingOn = localInputValueAttributes.get("dependingon");
				((ChoiceInputImpl) finalInput)
					.setDependingOn((dependingOn == null) ? ((ChoiceInputImpl) defaultValues).getDependingOn()
						: dependingOn);

				// The choice type text is taken as given, neither trimmed nor lower-cased.
				String type = localInputValueAttributes.get("type");
				((ChoiceInputImpl) finalInput)
					.setType((type == null) ? ((ChoiceInputImpl) defaultValues).getType() : type);

				String showKeys = localInputValueAttributes.get("showkeys");
				((ChoiceInputImpl) finalInput)
					.setShowKeys((showKeys != null) ? "true".equals(showKeys.toLowerCase().trim())
						: ((ChoiceInputImpl) defaultValues).isShowKeys());

				String showSearchBar = localInputValueAttributes.get("showsearchbar");
				((ChoiceInputImpl) finalInput)
					.setShowSearchBar((showSearchBar != null) ? "true".equals(showSearchBar.toLowerCase().trim())
						: ((ChoiceInputImpl) defaultValues).isShowSearchBar());

				String showSearchBarWildcardFormat = localInputValueAttributes.get("showsearchbarwildcardformat");
				((ChoiceInputImpl) finalInput)
					.setShowSearchBarWildcardFormat((showSearchBarWildcardFormat == null) ? ((ChoiceInputImpl) defaultValues)
						.getShowSearchBarWildcardFormat()
						: showSearchBarWildcardFormat);

				String showIndex = localInputValueAttributes.get("showindex");
				((ChoiceInputImpl) finalInput)
					.setShowIndex((showIndex != null) ? "true".equals(showIndex.toLowerCase().trim())
						: ((ChoiceInputImpl) defaultValues).isShowIndex());

				String startWithEmptyList = localInputValueAttributes.get("startwithemptylist");
				((ChoiceInputImpl) finalInput)
					.setStartWithEmptyList(
						(startWithEmptyList != null) ? "true".equals(startWithEmptyList.toLowerCase().trim())
							: ((ChoiceInputImpl) defaultValues).isStartWithEmptyList());

				String valueConnectedTo = localInputValueAttributes.get("valueconnectedto");
				((ChoiceInputImpl) finalInput).setValueConnectedTo((valueConnectedTo == null) ? ((ChoiceInputImpl) defaultValues)
					.getValueConnectedTo() : valueConnectedTo);
			}

			// mechanism to save inputIds for copy-operations after every ChoiceInput is created
			String copyInputFrom = localInputValueAttributes.get("copyinputfrom");
			// The trimmed "box:input" reference is recorded against this finalInput object, which
			// buildInputListFromConfigAndData fills with choices after the whole list is built.
			if (copyInputFrom != null) {
				copyInputAttributes.put(finalInput, copyInputFrom.trim());
			}
		}

		// handle TextInputs values
		if (defaultValues instanceof TextInputImpl && finalInput instanceof TextInputImpl) {
			// This and the following type sections each need both objects to be the same
			// implementation type, so a data Input whose type differs from the config input's
			// keeps its type-specific settings unmerged. The text filter is lower-cased and
			// trimmed.
			String textFilter = localInputValueAttributes.get("textfilter");
			((TextInputImpl) finalInput)
				.setTextFilter((textFilter != null) ? (textFilter.toLowerCase().trim()) : ((TextInputImpl) defaultValues)
					.getTextFilter());

			String autoCapitalization = localInputValueAttributes.get("autocapitalization");
			((TextInputImpl) finalInput).setAutoCapitaliztion((autoCapitalization != null) ? "true".equals(autoCapitalization
				.toLowerCase().trim())
				: ((TextInputImpl) defaultValues).isAutoCapitaliztion());

			String autoCorrection = localInputValueAttributes.get("autocorrection");
			((TextInputImpl) finalInput).setAutoCorrection((autoCorrection != null) ? "true".equals(autoCorrection
				.toLowerCase().trim())
				: ((TextInputImpl) defaultValues).isAutoCorrection());

			String multiline = localInputValueAttributes.get("multiline");
			// Same -1 sentinel as maxlength: a missing or unparseable multiline count keeps the
			// default.
			int multilineValue = -1;
			if (multiline != null) {
				try {
					multilineValue = Integer.parseInt(multiline.trim());
				}
				catch (Exception e) {
					Logger.e(LOG_TAG, "error reading Multiline " + multiline + " for " + finalInput.getName(), e);
				}
			}
			((TextInputImpl) finalInput).setMultiline((multilineValue == -1) ? ((TextInputImpl) defaultValues)
				.getMultiline() : multilineValue);

			String isBarcodeField = localInputValueAttributes.get("isbarcodefield");
			((TextInputImpl) finalInput).setIsBarcodeField((isBarcodeField != null) ? "true".equals(isBarcodeField
				.toLowerCase().trim())
				: ((TextInputImpl) defaultValues).isBarcodeField());

			String barcodeAssumeGS1 = localInputValueAttributes.get("barcodeassumegs1");
			((TextInputImpl) finalInput).setBarcodeAssumeGS1((barcodeAssumeGS1 != null) ? "true".equals(barcodeAssumeGS1
				.toLowerCase().trim())
				: ((TextInputImpl) defaultValues).isBarcodeAssumeGS1());

			String setFocus = localInputValueAttributes.get("setfocus");
			((TextInputImpl) finalInput).setSetFocus((setFocus != null) ? "true".equals(setFocus.toLowerCase()
				.trim()) : ((TextInputImpl) defaultValues).isSetFocus());

			String alwaysShowLabel = localInputValueAttributes.get("alwaysshowlabel");
			((TextInputImpl) finalInput)
				.setAlwaysShowLabel((alwaysShowLabel != null) ? "true".equals(alwaysShowLabel.toLowerCase().trim())
					: ((TextInputImpl) defaultValues).isAlwaysShowLabel());

			// The text type is taken untrimmed and falls back to the default when absent.
			String type = localInputValueAttributes.get("type");
			((TextInputImpl) finalInput)
				.setType((type == null) ? ((TextInputImpl) defaultValues).getType() : type);

			String numberdecimalplaces = localInputValueAttributes.get("numberdecimalplaces");
			// Decimal places and maximum places use the -1 sentinel, so neither can be set to -1
			// from the data.
			int numberdecimalplacesValue = -1;
			if (numberdecimalplaces != null) {
				try {
					numberdecimalplacesValue = Integer.parseInt(numberdecimalplaces.trim());
				}
				catch (Exception e) {
					Logger.e(LOG_TAG,
						"error reading NumberDecimalPlaces " + numberdecimalplaces + " for "
							+ finalInput.getName(), e);
				}
			}
			((TextInputImpl) finalInput)
				.setNumberDecimalPlaces((numberdecimalplacesValue == -1) ? ((TextInputImpl) defaultValues)
					.getNumberDecimalPlaces()
					: numberdecimalplacesValue);

			String numberMaxPlaces = localInputValueAttributes.get("numbermaxplaces");
			int numbermaxplacesValue = -1;
			if (numberMaxPlaces != null) {
				try {
					numbermaxplacesValue = Integer.parseInt(numberMaxPlaces.trim());
				}
				catch (Exception e) {
					Logger.e(LOG_TAG,
						"error reading NumberMaxPlaces " + numberMaxPlaces + " for " + finalInput.getName(),
						e);
				}
			}
			((TextInputImpl) finalInput).setNumberMaxPlaces((numbermaxplacesValue == -1) ? ((TextInputImpl) defaultValues)
				.getNumberMaxPlaces() : numbermaxplacesValue);

			String numberSigned = localInputValueAttributes.get("numbersigned");
			((TextInputImpl) finalInput)
				.setNumberSigned((numberSigned != null) ? "true".equals(numberSigned.toLowerCase().trim())
					: ((TextInputImpl) defaultValues).isNumberSigned());

			String textFilterRegex = localInputValueAttributes.get("textfilterregex");
			((TextInputImpl) finalInput)
				.setTextFilterRegex((textFilterRegex != null) ? textFilterRegex.trim() : ((TextInputImpl) defaultValues)
					.getTextFilterRegex());
		}

		// handle DateInputs values
		if (defaultValues instanceof DateInputImpl && finalInput instanceof DateInputImpl) {
			// The date format is taken as given, neither trimmed nor lower-cased, and is the
			// format later used by isInputValueSet and getInputValue.
			String dateFormat = localInputValueAttributes.get("dateformat");
			((DateInputImpl) finalInput)
				.setDateFormat((dateFormat == null) ? ((DateInputImpl) defaultValues).getDateFormat() : dateFormat);

			String minuteIncrement = localInputValueAttributes.get("minuteincrement");
			// Same -1 sentinel as maxlength for the minute step of the picker.
			int minuteIncrementValue = -1;
			if (minuteIncrement != null) {
				try {
					minuteIncrementValue = Integer.parseInt(minuteIncrement.trim());
				}
				catch (Exception e) {
					Logger.e(LOG_TAG,
						"error reading MinuteIncrement " + minuteIncrement + " for " + finalInput.getName(),
						e);
				}
			}
			((DateInputImpl) finalInput)
				.setMinuteIncrement((minuteIncrementValue == -1) ? ((DateInputImpl) defaultValues)
					.getMinuteIncrement() : minuteIncrementValue);

			String showDayOfWeek = localInputValueAttributes.get("showdayofweek");
			((DateInputImpl) finalInput)
				.setShowDayOfWeek((showDayOfWeek != null) ? "true".equals(showDayOfWeek.toLowerCase().trim())
					: ((DateInputImpl) defaultValues).isShowDayOfWeek());
		}

		// handle PhotoInput values
		if (defaultValues instanceof PhotoInputImpl && finalInput instanceof PhotoInputImpl) {
			String photoMaxSize = localInputValueAttributes.get("photomaxsize");
			// Same -1 sentinel for the photo size limit; the unit is whatever PhotoInputImpl
			// expects.
			int photoMaxSizeValue = -1;
			if (photoMaxSize != null) {
				try {
					photoMaxSizeValue = Integer.parseInt(photoMaxSize.trim());
				}
				catch (Exception e) {
					Logger.e(LOG_TAG,
						"error reading PhotoMaxSize " + photoMaxSize + " for " + finalInput.getName(), e);
				}
			}
			((PhotoInputImpl) finalInput)
				.setPhotoMaxSize((photoMaxSizeValue == -1) ? ((PhotoInputImpl) defaultValues).getPhotoMaxSize()
					: photoMaxSizeValue);

			String photoEnableCamera = localInputValueAttributes.get("photoenablecamera");
			((PhotoInputImpl) finalInput)
				.setPhotoEnableCamera((photoEnableCamera != null) ? "true".equals(photoEnableCamera.toLowerCase()
					.trim()) : ((PhotoInputImpl) defaultValues).isPhotoEnableCamera());

			String photoEnableAlbum = localInputValueAttributes.get("photoenablealbum");
			((PhotoInputImpl) finalInput)
				.setPhotoEnableAlbum((photoEnableAlbum != null) ? "true".equals(photoEnableAlbum.toLowerCase().trim())
					: ((PhotoInputImpl) defaultValues).isPhotoEnableAlbum());

			String photoFormat = localInputValueAttributes.get("photoformat");
			((PhotoInputImpl) finalInput)
				.setPhotoFormat((photoFormat != null) ? photoFormat.trim() : ((PhotoInputImpl) defaultValues)
					.getPhotoFormat());

			String photoJpegCompression = localInputValueAttributes.get("photojpegcompression");
			// Same -1 sentinel for the JPEG compression value.
			int photoJpegCompressionValue = -1;
			if (photoJpegCompression != null) {
				try {
					photoJpegCompressionValue = Integer.parseInt(photoJpegCompression.trim());
				}
				catch (Exception e) {
					Logger.e(LOG_TAG, "error reading PhotoJpegCompression " + photoJpegCompression
						+ " for " + finalInput.getName(), e);
				}
			}
			((PhotoInputImpl) finalInput)
				.setPhotoJpegCompression((photoJpegCompressionValue == -1) ? ((PhotoInputImpl) defaultValues)
					.getPhotoJpegCompression() : photoJpegCompressionValue);
		}

		// handle SummaryInputs values
		if (defaultValues instanceof SummaryInputImpl && finalInput instanceof SummaryInputImpl) {
			// Summary template, style and format strings are taken verbatim, not trimmed, since
			// they may hold markup where spacing matters.
			String summaryHTMLBodyTemplate = localInputValueAttributes.get("summaryhtmlbodytemplate");
			((SummaryInputImpl) finalInput)
				.setSummaryHTMLBodyTemplate((summaryHTMLBodyTemplate != null) ? summaryHTMLBodyTemplate : ((SummaryInputImpl) defaultValues)
					.getSummaryHTMLBodyTemplate());

			String summaryHTMLStyle = localInputValueAttributes.get("summaryhtmlstyle");
			((SummaryInputImpl) finalInput)
				.setSummaryHTMLStyle((summaryHTMLStyle != null) ? summaryHTMLStyle : ((SummaryInputImpl) defaultValues)
					.getSummaryHTMLStyle());

			String summaryFormat = localInputValueAttributes.get("summaryformat");
			((SummaryInputImpl) finalInput)
				.setSummaryFormat((summaryFormat != null) ? summaryFormat : ((SummaryInputImpl) defaultValues)
					.getSummaryFormat());

			String summaryImageFormat = localInputValueAttributes.get("summaryimageformat");
			((SummaryInputImpl) finalInput)
				.setSummaryImageFormat((summaryImageFormat != null) ? summaryImageFormat : ((SummaryInputImpl) defaultValues)
					.getSummaryImageFormat());

			String summaryImageMaxSize = localInputValueAttributes.get("summaryimagemaxsize");
			// Image and signature sizes and compressions all use the -1 sentinel with a logged
			// error on bad numbers.
			int summaryImageMaxSizeValue = -1;
			if (summaryImageMaxSize != null) {
				try {
					summaryImageMaxSizeValue = Integer.parseInt(summaryImageMaxSize.trim());
				}
				catch (Exception e) {
					Logger.e(LOG_TAG, "error reading SummaryImageMaxSize " + summaryImageMaxSize
						+ " for " + finalInput.getName(), e);
				}
			}
			((SummaryInputImpl) finalInput)
				.setSummaryImageMaxSize((summaryImageMaxSizeValue == -1) ? ((SummaryInputImpl) defaultValues)
					.getSummaryImageMaxSize()
					: summaryImageMaxSizeValue);

			String summaryImageJpegCompression = localInputValueAttributes.get("summaryimagejpegcompression");
			int summaryImageJpegCompressionValue = -1;
			if (summaryImageJpegCompression != null) {
				try {
					summaryImageJpegCompressionValue = Integer.parseInt(summaryImageJpegCompression.trim());
				}
				catch (Exception e) {
					Logger.e(LOG_TAG, "error reading SummaryImageJpegCompression "
						+ summaryImageJpegCompression + " for " + finalInput.getName(), e);
				}
			}
			((SummaryInputImpl) finalInput)
				.setSummaryImageJpegCompression((summaryImageJpegCompressionValue == -1) ? ((SummaryInputImpl) defaultValues)
					.getSummaryImageJpegCompression()
					: summaryImageJpegCompressionValue);

			String summarySignatureFormat = localInputValueAttributes.get("summarysignatureformat");
			((SummaryInputImpl) finalInput)
				.setSummarySignatureFormat((summarySignatureFormat != null) ? summarySignatureFormat : ((SummaryInputImpl) defaultValues)
					.getSummarySignatureFormat());

			String summarySignatureMaxSize = localInputValueAttributes.get("summarysignaturemaxsize");
			int summarySignatureMaxSizeValue = -1;
			if (summarySignatureMaxSize != null) {
				try {
					summarySignatureMaxSizeValue = Integer.parseInt(summarySignatureMaxSize.trim());
				}
				catch (Exception e) {
					Logger.e(LOG_TAG, "error reading SummarySignatureMaxSize " + summarySignatureMaxSize
						+ " for " + finalInput.getName(), e);
				}
			}
			((SummaryInputImpl) finalInput)
				.setSummarySignatureMaxSize((summarySignatureMaxSizeValue == -1) ? ((SummaryInputImpl) defaultValues)
					.getSummarySignatureMaxSize()
					: summarySignatureMaxSizeValue);

			String summarySignatureJpegCompression = localInputValueAttributes
				.get("summarysignaturejpegcompression");
			int summarySignatureJpegCompressionValue = -1;
			if (summarySignatureJpegCompression != null) {
				try {
					summarySignatureJpegCompressionValue = Integer.parseInt(summarySignatureJpegCompression.trim());
				}
				catch (Exception e) {
					Logger.e(LOG_TAG, "error reading SummarySignatureJpegCompression "
						+ summarySignatureJpegCompression + " for " + finalInput.getName(), e);
				}
			}
			((SummaryInputImpl) finalInput)
				.setSummarySignatureJpegCompression((summarySignatureJpegCompressionValue == -1) ? ((SummaryInputImpl) defaultValues)
					.getSummarySignatureJpegCompression()
					: summarySignatureJpegCompressionValue);
		}

		// handle ButtonInputs values
		if (defaultValues instanceof ButtonInputImpl && finalInput instanceof ButtonInputImpl) {
			// Link URLs and the auth setting are taken untrimmed and fall back to the defaults
			// only when absent.
			String linkUrl = localInputValueAttributes.get("linkurl");
			((ButtonInputImpl) finalInput).setLinkUrl((linkUrl == null) ? ((ButtonInputImpl) defaultValues)
				.getLinkUrl() : linkUrl);

			String inAppLinkUrl = localInputValueAttributes.get("inapplinkurl");
			((ButtonInputImpl) finalInput).setInAppLinkUrl((inAppLinkUrl == null) ? ((ButtonInputImpl) defaultValues)
				.getInAppLinkUrl() : inAppLinkUrl);

			String inAppLinkUrlUseAuth = localInputValueAttributes.get("inapplinkurluseauth");
			((ButtonInputImpl) finalInput).setInAppLinkUrlUseAuth((inAppLinkUrlUseAuth == null) ? ((ButtonInputImpl) defaultValues)
				.getInAppLinkUrlUseAuth() : inAppLinkUrlUseAuth);

			// Button flags from here on use Boolean.valueOf, which already ignores case: " TRUE "
			// trims to "TRUE" and gives true, any other text gives false.
			String inAppLinkReloadOnBack = localInputValueAttributes.get("inapplinkreloadonback");
			((ButtonInputImpl) finalInput)
				.setInAppLinkReloadOnBack((inAppLinkReloadOnBack != null) ? Boolean.valueOf(inAppLinkReloadOnBack.trim())
					.booleanValue() : ((ButtonInputImpl) defaultValues).isInAppLinkReloadOnBack());

			String inAppLinkSendDeviceId = localInputValueAttributes.get("inapplinksenddeviceid");
			((ButtonInputImpl) finalInput)
				.setInAppLinkSendDeviceId((inAppLinkSendDeviceId != null) ? Boolean.valueOf(inAppLinkSendDeviceId.trim())
					.booleanValue() : ((ButtonInputImpl) defaultValues).isInAppLinkSendDeviceId());

			String inAppLinkSendInputValues = localInputValueAttributes.get("inapplinksendinputvalues");
			((ButtonInputImpl) finalInput)
				.setInAppLinkSendInputValues((inAppLinkSendInputValues != null) ? Boolean.valueOf(inAppLinkSendInputValues
					.trim())
					.booleanValue()
					: ((ButtonInputImpl) defaultValues).isInAppLinkSendInputValues());

			String inAppLinkOpenFullscreen = localInputValueAttributes.get("inapplinkopenfullscreen");
			((ButtonInputImpl) finalInput)
				.setInAppLinkOpenFullscreen((inAppLinkOpenFullscreen != null) ? Boolean.valueOf(inAppLinkOpenFullscreen
					.trim()).booleanValue() : ((ButtonInputImpl) defaultValues).isInAppLinkOpenFullscreen());

			String sendInputs = localInputValueAttributes.get("buttonsendinputs");
			((ButtonInputImpl) finalInput)
				.setSendInputs((sendInputs != null) ? Boolean.valueOf(sendInputs.trim()).booleanValue()
					: ((ButtonInputImpl) defaultValues).isSendInputs());

			String uploadBackground = localInputValueAttributes.get("uploadbackground");
			((ButtonInputImpl) finalInput)
				.setUploadBackground((uploadBackground != null) ? Boolean.valueOf(uploadBackground.trim())
					.booleanValue() : ((ButtonInputImpl) defaultValues).isUploadBackground());

			String uploadBackgroundOriginPage = localInputValueAttributes.get("uploadbackgroundoriginpage");
			((ButtonInputImpl) finalInput)
				.setUploadBackgroundOriginPage((uploadBackgroundOriginPage != null) ? uploadBackgroundOriginPage
					.trim()
					: ((ButtonInputImpl) defaultValues).getUploadBackgroundOriginPage());

			String uploadBackgroundDescription = localInputValueAttributes.get("uploadbackgrounddescription");
			((ButtonInputImpl) finalInput)
				.setUploadBackgroundDescription((uploadBackgroundDescription != null) ? uploadBackgroundDescription
					.trim()
					: ((ButtonInputImpl) defaultValues).getUploadBackgroundDescription());

			String uploadBackgroundSendModeMultiple = localInputValueAttributes
				.get("uploadbackgroundsendmodemultiple");
			((ButtonInputImpl) finalInput)
				.setUploadBackgroundSendModeMultiple((uploadBackgroundSendModeMultiple != null) ? Boolean
					.valueOf(uploadBackgroundSendModeMultiple.trim())
					.booleanValue()
					: ((ButtonInputImpl) defaultValues).isUploadBackgroundSendModeMultiple());

			String loadNonCachedChildLink = localInputValueAttributes.get("loadnoncachedchildlink");
			((ButtonInputImpl) finalInput)
				.setLoadNonCachedChildLink((loadNonCachedChildLink != null) ? Boolean
					.valueOf(loadNonCachedChildLink.trim())
					.booleanValue() : ((ButtonInputImpl) defaultValues).isLoadNonCachedChildLink());

			// The icon position is trimmed and keeps its case.
			String iconPosition = localInputValueAttributes.get("iconposition");
			((ButtonInputImpl) finalInput).setIconPosition((iconPosition != null) ? iconPosition.trim()
				: ((ButtonInputImpl) defaultValues).getIconPosition());

			// This key is read as "paddingVertical" with a capital V, while the other keys here
			// are lower-case, so only that exact spelling is matched in the attribute table.
			String paddingVertical = localInputValueAttributes.get("paddingVertical");
			int paddingVerticalValue = -1;
			if (paddingVertical != null) {
				try {
					paddingVerticalValue = Integer.parseInt(paddingVertical.trim());
				}
				catch (Exception e) {
					Logger.e(LOG_TAG,
						"error reading PaddingVertical " + paddingVertical + " for " + finalInput.getName(),
						e);
				}
			}
			((ButtonInputImpl) finalInput)
				.setPaddingVertical((paddingVerticalValue == -1) ? ((ButtonInputImpl) defaultValues)
					.getPaddingVertical() : paddingVerticalValue);

			// take over data-service button parameters, fall back to the old button values
			String linkPageName = localInputValueAttributes.get("linkpagename");
			((ButtonInputImpl) finalInput)
				.setLinkPageName((linkPageName == null) ? ((ButtonInputImpl) defaultValues).getLinkPageName()
					: linkPageName);

			String linkPageId = localInputValueAttributes.get("linkpageid");
			((ButtonInputImpl) finalInput)
				.setLinkPageId((linkPageId == null) ? ((ButtonInputImpl) defaultValues).getLinkPageId()
					: linkPageId);

			String linkOnlineOnly = localInputValueAttributes.get("linkonlineonly");
			((ButtonInputImpl) finalInput)
				.setLinkOnlineOnly((linkOnlineOnly != null) ? "true".equals(linkOnlineOnly.toLowerCase().trim())
					: ((ButtonInputImpl) defaultValues).isLinkOnlineOnly());

			String flushCacheOfThisPage = localInputValueAttributes.get("flushcacheofthispage");
			((ButtonInputImpl) finalInput)
				.setFlushCacheOfThisPage((flushCacheOfThisPage != null) ? "true".equals(flushCacheOfThisPage
					.toLowerCase().trim())
					: ((ButtonInputImpl) defaultValues).isFlushCacheOfThisPage());

			String flushCacheOfParentPage = localInputValueAttributes.get("flushcacheofparentpage");
			((ButtonInputImpl) finalInput)
				.setFlushCacheOfParentPage((flushCacheOfParentPage != null) ? "true".equals(flushCacheOfParentPage
					.toLowerCase().trim())
					: ((ButtonInputImpl) defaultValues).isFlushCacheOfParentPage());

			String enabled = localInputValueAttributes.get("enabled");
			((ButtonInputImpl) finalInput)
				.setEnabled((enabled != null) ? "true".equals(enabled.toLowerCase().trim())
					: ((ButtonInputImpl) defaultValues).isEnabled());

			// The value is read from the key "enabledonchangeddata".
			String enabendOnChangeData = localInputValueAttributes.get("enabledonchangeddata");
			((ButtonInputImpl) finalInput)
				.setEnabendOnChangeData((enabendOnChangeData != null) ? "true".equals(enabendOnChangeData
					.toLowerCase().trim())
					: ((ButtonInputImpl) defaultValues).isEnabendOnChangeData());

			String disableInDemoMode = localInputValueAttributes.get("disableindemomode");
			((ButtonInputImpl) finalInput)
				.setDisableInDemoMode((disableInDemoMode != null) ? "true".equals(disableInDemoMode.toLowerCase()
					.trim())
					: ((ButtonInputImpl) defaultValues).isDisableInDemoMode());

			String onEnterButtonClick = localInputValueAttributes.get("onenterbuttonclick");
			((ButtonInputImpl) finalInput)
				.setOnEnterButtonClick((onEnterButtonClick != null) ? "true".equals(onEnterButtonClick
					.toLowerCase().trim())
					: ((ButtonInputImpl) defaultValues).isOnEnterButtonClick());

			String onBarcodeScan = localInputValueAttributes.get("onbarcodescan");
			((ButtonInputImpl) finalInput).setOnBarcodeScan((onBarcodeScan != null) ? "true".equals(onBarcodeScan
				.toLowerCase().trim())
				: ((ButtonInputImpl) defaultValues).isOnBarcodeScan());

			String confirmationText = localInputValueAttributes.get("confirmationtext");
			((ButtonInputImpl) finalInput)
				.setConfirmationText((confirmationText == null) ? ((ButtonInputImpl) defaultValues)
					.getConfirmationText() : confirmationText);

			String confirmationTitle = localInputValueAttributes.get("confirmationtitle");
			((ButtonInputImpl) finalInput)
				.setConfirmationTitle((confirmationTitle == null) ? ((ButtonInputImpl) defaultValues)
					.getConfirmationTitle() : confirmationTitle);

			// A non-empty data list replaces the default list completely, with entries trimmed; an
			// empty or missing data list copies the default's entries untrimmed. A new ArrayList
			// is built in both cases, so finalInput never receives the default's list object.
			List<String> uploadBackgroundReloadPages = new ArrayList<String>();
			Vector<String> localReloadPages = localInputValueMultiAttributes.get("uploadbackgroundreloadpage");
			if ((localReloadPages != null) && (localReloadPages.size() > 0)) {
				for (int i = 0; i < localReloadPages.size(); i++) {
					uploadBackgroundReloadPages.add(localReloadPages.elementAt(i).trim());
				}
			}
			else {
				List<String> defaultReloadPages = ((ButtonInputImpl) defaultValues)
					.getUploadBackgroundReloadPages();
				if (defaultReloadPages != null) {
					for (int i = 0; i < defaultReloadPages.size(); i++) {
						uploadBackgroundReloadPages.add(defaultReloadPages.get(i));
					}
				}
			}
			((ButtonInputImpl) finalInput).setUploadBackgroundReloadPages(uploadBackgroundReloadPages);

			// take over button parameters: old formulas
			DataServiceFormula dsEnabledFormula = ((ButtonInputImpl) defaultValues).getEnabledFormula();
			// take over data-service button parameters: new formulas
			String enabledformula = localInputValueAttributes.get("enabledformula");
			// Unlike the Input formulas above, a data enabledformula is not ignored when the
			// defaults already have one: its lower-cased, trimmed text is set on the formula
			// object obtained from the defaults, or on a new one if there was none.
			if (enabledformula != null) {
				if (dsEnabledFormula == null) {
					dsEnabledFormula = new DataServiceFormulaImpl();
				}
				dsEnabledFormula.setFormula(enabledformula.toLowerCase().trim());
			}
			((ButtonInputImpl) finalInput).setEnabledFormula(dsEnabledFormula);

			Vector<DataServiceCondition> enabledConditions = localInputValueConditions.get("enabledcondition");
			// Enabled conditions are added without checking for an existing name, unlike the other
			// condition loops; what a duplicate name does is up to addCondition.
			if (enabledConditions != null) {
				for (int i = 0; i < enabledConditions.size(); i++) {
					DataServiceCondition condition = enabledConditions.elementAt(i);
					dsEnabledFormula.addCondition(condition.getName(), condition);
				}
			}
		}

		// handle CheckboxInputs values
		if (defaultValues instanceof CheckboxInputImpl && finalInput instanceof CheckboxInputImpl) {
			// Icon URLs are gathered per icon set from keys starting with "checkboxiconurl"; the
			// rest of the key names the set, so "checkboxiconurlsmall" gives set "small". Data
			// entries are put into the table returned by the defaults' getIconUrls(), overriding
			// entries of the same set.
			Hashtable<String, String> checkboxIconUrls = ((CheckboxInputImpl) defaultValues).getIconUrls(); // as default values
			Enumeration<String> keys = localInputValueAttributes.keys();
			while (keys.hasMoreElements()) {
				String key = keys.nextElement();
				if (key.startsWith("checkboxiconurl")) {
					String iconSet = key.substring("checkboxiconurl".length());
					String checkboxIconUrl = localInputValueAttributes.get(key);
					checkboxIconUrls.put(iconSet, checkboxIconUrl);
				}
			}
			// Every collected URL, from the defaults or the data, is trimmed before it is added to
			// finalInput.
			Enumeration<String> checkboxIconUrlKeys = checkboxIconUrls.keys();
			while (checkboxIconUrlKeys.hasMoreElements()) {
				String iconSet = checkboxIconUrlKeys.nextElement();
				String iconUrl = checkboxIconUrls.get(iconSet);
				((CheckboxInputImpl) finalInput).addIconUrl(iconSet, iconUrl.trim());
			}
		}

		// Same gathering for buttons, using the "buttoniconurl" prefix; it runs after the button
		// section above and only adds icon URLs.
		if (defaultValues instanceof ButtonInputImpl && finalInput instanceof ButtonInputImpl) {
			Hashtable<String, String> buttonIconUrls = ((ButtonInputImpl) defaultValues).getIconUrls();
			Enumeration<String> keys = localInputValueAttributes.keys();
			while (keys.hasMoreElements()) {
				String key = keys.nextElement();
				// Example: key "buttoniconurldark" gives icon set "dark"; a key equal to the bare
				// prefix gives the empty set name "".
				if (key.startsWith("buttoniconurl")) {
					String iconSet = key.substring("buttoniconurl".length());
					String buttonIconUrl = localInputValueAttributes.get(key);
					buttonIconUrls.put(iconSet, buttonIconUrl);
				}
			}
			Enumeration<String> buttonIconUrlKeys = buttonIconUrls.keys();
			while (buttonIconUrlKeys.hasMoreElements()) {
				String iconSet = buttonIconUrlKeys.nextElement();
				String iconUrl = buttonIconUrls.get(iconSet);
				((ButtonInputImpl) finalInput).addIconUrl(iconSet, iconUrl.trim());
			}
		}

		// The returned object is the data Input or the config copy chosen at the top, now carrying
		// the merged values.
		return finalInput;
	}

	/**
	 * Copies all sortedInputs of a persisted SortedInputBox into a standard SortedInputBox
	 * 
	 * @param persistedBox the PersistableInputBox to copy
	 * @return the filled SortedInputBox
	 */
	public static SortedInputBox convertBox(PersistableInputBox persistedBox)
	{
		// create and fill a new SortedInputBox
		SortedInputBox sortedBox = new SortedInputBoxImpl();
		// A null box, or one whose input list is null, yields an empty SortedInputBox with no name
		// or other property copied.
		if ((persistedBox != null) && (persistedBox.getInputs() != null)) {
			SortedInputs newInputs = new SortedInputsImpl();
			// now copy all sortedInputs of the persisted SortedInputBox
			for (int i = 0; i < persistedBox.getInputs().getInputSize(); i++) {
				Input inputFromPersistedBox = persistedBox.getInputs().getInputAt(i);
				// Inputs are re-added one at a time to a fresh SortedInputsImpl in their persisted
				// index order.
				newInputs.addInput(inputFromPersistedBox);
			}
			// Only the box properties listed here are carried over; any other property of the
			// persisted box is not copied.
			sortedBox.setName(persistedBox.getName());
			sortedBox.setTitle(persistedBox.getTitle());
			sortedBox.setStartOpen(persistedBox.isStartOpen());
			sortedBox.setSetFocus(persistedBox.isSetFocus());
			sortedBox.setFollowLinkIfOnlyOneLine(persistedBox.isFollowLinkIfOnlyOneLine());
			sortedBox.setLastHitsLabel(persistedBox.getLastHitsLabel());
			sortedBox.setFavoritesLabel(persistedBox.getFavoritesLabel());
			sortedBox.setStyle(persistedBox.getStyle());
			sortedBox.setVisible(persistedBox.isVisible());
			sortedBox.setVisibleFormula(persistedBox.getVisibleFormula());
			sortedBox.setLinesPerEntry(persistedBox.getLinesPerEntry());
			sortedBox.setEntriesPerBox(persistedBox.getEntriesPerBox());
			sortedBox.setLastHitsCount(persistedBox.getLastHitsCount());
			sortedBox.setLastHitsLineCount(persistedBox.getLastHitsLineCount());
			sortedBox.setFavoritesCount(persistedBox.getFavoritesCount());
			sortedBox.setEntriesVisible(persistedBox.getEntriesVisible());
			sortedBox.setCountertext(persistedBox.getCountertext());
			sortedBox.setLoadNonCachedChildPages(persistedBox.isLoadNonCachedChildPages());
			// The inputs are set last, after all scalar properties.
			sortedBox.setInputs(newInputs);
		}
		return sortedBox;
	}

	/**
	 * Creates a new random pageGuid without dashes
	 * 
	 * @return A new pageGuid
	 */
	public static String createPageGUID()
	{
		// randomUUID gives the 36-character text with four dashes; removing them leaves 32 hex
		// digits, for example "123e4567e89b12d3a456426614174000".
		return UUID.randomUUID().toString().replaceAll("-", "");
	}

	/**
	 * gets a combined pagename-pageid string
	 * 
	 * @param pageName the page name
	 * @param pageId the page id
	 * @return pageName and pageId joined by ":"
	 */
	public static String getPageIdentifier(String pageName, String pageId)
	{
		// No escaping is applied: null parts become the text "null", and a page name that itself
		// contains ":" gives an identifier that cannot be split back uniquely. Example: ("orders",
		// "42") gives "orders:42".
		return pageName + ":" + pageId;
	}

	/**
	 * Check for if the passed page and pageId exist in a set of pages
	 * 
	 * @param pages The available pages
	 * @param pageName The Page name
	 * @param pageId The Page Id
	 * @return <code>true</code> If a page with name and id exist in the available Pages
	 */
	public static boolean containsPage(DataServicePages pages, String pageName, String pageId)
	{
		// A null page set contains nothing, so the method returns false.
		if (pages != null) {
			for (int i = 0; i < pages.getPageCount(); i++) {
				DataServicePage currentPage = pages.getPageAt(i);
				// A match needs a non-empty pageName equal to the page's name ignoring case, and
				// page ids that are either both empty (null counts as empty) or equal ignoring
				// case. Example: ("Orders", null) matches a page "orders" with id "" but not one
				// with id "7"; an empty pageName never matches.
				if (!TextUtils.isEmpty(pageName) && pageName.equalsIgnoreCase(currentPage.getPagename())
					&& ((TextUtils.isEmpty(pageId) && TextUtils.isEmpty(currentPage.getPageid()))
					|| (!TextUtils.isEmpty(pageId) && pageId.equalsIgnoreCase(currentPage.getPageid())))) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Give the same image-data hashtable from configImageData with content overridden by all contents of pageImageData.
	 * 
	 * @param configImageData the image-data of the config
	 * @param pageImageData the image-data of the current page
	 * @return a combined hashtable of configImageData and its overridden values by pageImageData
	 */
	public static Hashtable getImageDataForPage(Hashtable configImageData, Hashtable pageImageData)
	{
		// A new table is built: config entries first, then page entries put over them, so a key in
		// both ends with the page's value and neither argument table is changed. Both arguments
		// must be non-null, and every key must be a String because of the casts below.
		Hashtable combinedImageData = new Hashtable();

		Enumeration configKeys = configImageData.keys();
		while (configKeys.hasMoreElements()) {
			String configKey = (String) configKeys.nextElement();
			combinedImageData.put(configKey, configImageData.get(configKey));
		}

		// Page entries are written second, which is what lets them override config entries with
		// the same key.
		Enumeration pageKeys = pageImageData.keys();
		while (pageKeys.hasMoreElements()) {
			String pageKey = (String) pageKeys.nextElement();
			combinedImageData.put(pageKey, pageImageData.get(pageKey));
		}

		// The returned table holds the same value objects as the inputs; only the table itself is
		// new.
		return combinedImageData;
	}
}
