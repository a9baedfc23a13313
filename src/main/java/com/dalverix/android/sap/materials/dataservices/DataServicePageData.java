/*
 * Keeps the lookup tables that a data service page builds while its input, line and box views are
 * created, so later code can go from a model object to its view and back. Each add call files one
 * element under several keys: "boxname:inputname" for inputs, the view itself for label, listener
 * and starting value, and the input names that a formula's conditions mention. Those condition
 * entries let a change to one input find every input, line and box whose read-only, visible,
 * mandatory, validation or enabled formula reads it. Starting values are captured at registration,
 * so hasValueChanged compares against the state at the moment each view was added, not at page
 * load.
 */
package com.dalverix.android.sap.materials.dataservices;

import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.Spinner;

import com.dalverix.android.sap.materials.SummarySignature;
import com.dalverix.android.sap.ui.meta.BoxDisplay;
import com.dalverix.android.sap.ui.meta.DataServiceInputLayout;
import com.dalverix.android.sap.ui.meta.DataServiceLineView;
import com.dalverix.android.sap.ui.meta.DateInputView;
import com.dalverix.android.sap.ui.meta.GPSInputView;
import com.dalverix.android.sap.ui.meta.PhotoInputView;
import com.dalverix.android.sap.ui.meta.SummaryInputView;
import com.dalverix.sap.shared.materials.dataservices.DataServiceBox;
import com.dalverix.sap.shared.materials.dataservices.DataServiceCondition;
import com.dalverix.sap.shared.materials.dataservices.DataServiceFormula;
import com.dalverix.sap.shared.materials.dataservices.DataServiceImage;
import com.dalverix.sap.shared.materials.dataservices.DataServiceLine;
import com.dalverix.sap.shared.materials.dataservices.inputs.ButtonInput;
import com.dalverix.sap.shared.materials.dataservices.inputs.ChoiceInput;
import com.dalverix.sap.shared.materials.dataservices.inputs.Input;
import com.dalverix.sap.shared.materials.dataservices.inputs.TextInput;

import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class DataServicePageData {

    /**
     * Supplied by the caller and returned as the same instance; the class only holds it.
     */
    private Hashtable<String, DataServiceImage> imageData;
    /**
     * Keyed as "boxname:inputname"; only inputs with a non-empty box name and name are stored, so
     * inputs missing either are never returned by getInputs.
     */
    private Hashtable<String, Input> inputname2input;
    private Hashtable<String, View> inputname2inputView;
    /**
     * Keyed by the input name a condition mentions, exactly as written in the condition, not by
     * the "boxname:inputname" form.
     */
    private Hashtable<String, Vector<Input>> inputname2contingentinputs;
    private Hashtable<String, Vector<DataServiceLine>> inputname2contingentlines;
    private Hashtable<String, Vector<DataServiceBox>> inputname2contingentboxes;
    private Hashtable<View, View> inputView2LabelView;
    private Hashtable<View, Input> inputView2input;
    /**
     * Holds String, Date, Boolean, Integer or photo/GPS state depending on the view type;
     * hasValueChanged casts each entry back to the type it was stored with.
     */
    private Hashtable<View, Object> inputView2originalvalue;
    private Hashtable<View, View.OnClickListener> inputView2onclicklistener;
    private Hashtable<DataServiceLine, DataServiceLineView> line2lineView;
    private Hashtable<String, DataServiceInputLayout> boxname2inputlayout;
    private Hashtable<DataServiceBox, BoxDisplay> box2boxdisplay;
    private List<Input> mandatoryInputs;
    private List<Input> dataValidationInputs;
    private List<View> enabledOnChangedDataButtons;
    /**
     * Only one view is kept; if several button inputs ask for barcode-scan handling, the last one
     * registered wins.
     */
    private View onBarcodeScanButton;
    private List<View> barcodeFields;
    private List<GPSInputView> gpsFields;
    private List<SummaryInputView> summaryFields;
    /**
     * Key is the parent's box name, a colon and the parent's name; the value lists the choice
     * views that depend on that parent.
     */
    private Hashtable<String, List<View>> inputname2DependantViews;
    private Hashtable<String, List<View>> inputname2ValueConnectedViews;
    private Hashtable<String, List<SummarySignature>> inputname2Signatures;

    /**
     * Every table starts empty and is filled only through the add methods; nothing is cleared, so
     * one instance serves one page build.
     */
    public DataServicePageData(Hashtable<String, DataServiceImage> imageData) {
        this.imageData = imageData;
        inputname2input = new Hashtable<>();
        inputname2inputView = new Hashtable<>();
        inputname2contingentinputs = new Hashtable<>();
        inputname2contingentlines = new Hashtable<>();
        inputname2contingentboxes = new Hashtable<>();
        inputView2LabelView = new Hashtable<>();
        inputView2input = new Hashtable<>();
        inputView2originalvalue = new Hashtable<>();
        inputView2onclicklistener = new Hashtable<>();
        line2lineView = new Hashtable<>();
        boxname2inputlayout = new Hashtable<>();
        box2boxdisplay = new Hashtable<>();
        mandatoryInputs = new ArrayList<>();
        dataValidationInputs = new ArrayList<>();
        enabledOnChangedDataButtons = new ArrayList<>();
        barcodeFields = new ArrayList<>();
        gpsFields = new ArrayList<>();
        summaryFields = new ArrayList<>();
        inputname2DependantViews = new Hashtable<>();
        inputname2ValueConnectedViews = new Hashtable<>();
        inputname2Signatures = new Hashtable<>();
    }

    public Hashtable<String, DataServiceImage> getImageData() {
        return imageData;
    }

    /**
     * Registers one input: it sorts the input into the mandatory, validation, button, barcode, GPS
     * and summary groups, files the formula dependencies, and links dependent choice views to
     * their parent. With a null input nothing happens; with a null view only the mandatory,
     * validation and name tables are updated.
     */
    public void addInputData(Input input, View inputView, View labelView) {
        if (input != null) {
            // A mandatory formula makes the input a candidate even when isMandatory is false,
            // since the formula may switch it on later.
            if ((input.isMandatory()) || (input.getMandatoryFormula() != null)) mandatoryInputs.add(input);
            if (input.getValidationFormula() != null) {
                dataValidationInputs.add(input);
            }

            String boxname = input.getBoxname();
            String inputname = input.getName();
            // TextUtils.isEmpty treats null and "" alike, so a box name of "" skips both
            // name-keyed tables.
            boolean boxRelativeInputNameAvailable = !TextUtils.isEmpty(boxname) && !TextUtils.isEmpty(inputname);

            if (boxRelativeInputNameAvailable) inputname2input.put(boxname + ":" + inputname, input);

            if (inputView != null) {

                inputView2input.put(inputView, input);
                if (labelView != null) inputView2LabelView.put(inputView, labelView);

                // The starting value is read now, so the view must already hold its initial
                // content when it is passed in.
                if (inputView instanceof TextInputLayout) {
                    inputView2originalvalue.put(inputView, ((TextInputLayout) inputView).getEditText().getText().toString());
                } else if (inputView instanceof DateInputView) {
                    DateInputView dateInputView = (DateInputView) inputView;
                    // No date is stored for an empty picker; hasValueChanged reads the missing
                    // entry as null, so picking any date later counts as a change.
                    if (dateInputView.getSelectedDate() != null) {
                        inputView2originalvalue.put(dateInputView, dateInputView.getSelectedDate());
                    }
                } else if (inputView instanceof CheckedTextView) {
                    inputView2originalvalue.put(inputView, ((CheckedTextView) inputView).isChecked());
                } else if (inputView instanceof Spinner) {
                    inputView2originalvalue.put(inputView, ((Spinner) inputView).getSelectedItemPosition());
                } else if (inputView instanceof PhotoInputView) {
                    inputView2originalvalue.put(inputView, ((PhotoInputView) inputView).getContentState());
                } else if (inputView instanceof GPSInputView) {
                    GPSInputView gpsInputView = (GPSInputView) inputView;
                    if (gpsInputView.getLocation() != null) {
                        inputView2originalvalue.put(gpsInputView, gpsInputView.getLocation());
                    }
                } else if (inputView instanceof SummaryInputView) {
                    // Summary views get no starting value and are only collected for later use.
                    summaryFields.add((SummaryInputView) inputView);
                }

                if (input instanceof ButtonInput) {
                    // Only buttons that are enabled now and have no enabled formula are collected;
                    // buttons with a formula are handled through the contingent-input table
                    // instead.
                    if (((ButtonInput) input).isEnabendOnChangeData() && ((ButtonInput) input).isEnabled() && ((ButtonInput) input).getEnabledFormula() == null) {
                        enabledOnChangedDataButtons.add(inputView);
                    }
                    if (((ButtonInput) input).isOnBarcodeScan()) onBarcodeScanButton = inputView;
                }

                if (input instanceof TextInput && ((TextInput) input).isBarcodeField()) {
                    barcodeFields.add(inputView);
                }

                // Each formula adds this input to the list of every input name its conditions
                // read; null formulas are ignored by the helper.
                addToContingentInputs(input.getReadOnlyFormula(), input);
                addToContingentInputs(input.getVisibleFormula(), input);
                addToContingentInputs(input.getMandatoryFormula(), input);
                addToContingentInputs(input.getValidationFormula(), input);
                if (input instanceof ButtonInput) {
                    addToContingentInputs(((ButtonInput) input).getEnabledFormula(), input);
                }

                if (boxRelativeInputNameAvailable) inputname2inputView.put(boxname + ":" + inputname, inputView);

                // The parent is searched among inputs already registered, so it must be added
                // before this choice input or the link is silently not made.
                if ((input instanceof ChoiceInput) && ((ChoiceInput) input).getDependingOn() != null) {
                    for (Enumeration<Input> inputs = getInputs(); inputs.hasMoreElements(); ) {
                        Input inp = inputs.nextElement();
                        // Matches on the plain name only; if two boxes share that name, whichever
                        // the hashtable enumeration yields first is used and the search stops
                        // there.
                        if (((ChoiceInput) input).getDependingOn().equals(inp.getName())) {
                            // The key takes the box from the matched parent, not from this input,
                            // so a child may depend on a parent in another box.
                            String parentInputName = inp.getBoxname() + ":" + ((ChoiceInput) input).getDependingOn();
                            List<View> dependantViews = inputname2DependantViews.get(parentInputName);
                            if (dependantViews == null) {
                                dependantViews = new ArrayList<>();
                                System.out.println("addInputData " + parentInputName);
                                inputname2DependantViews.put(parentInputName, dependantViews);
                            }
                            dependantViews.add(inputView);
                            break;
                        }
                    }

                }

                // Same lookup as above but for value connections; the same registration-order rule
                // applies.
                if ((input instanceof ChoiceInput) && ((ChoiceInput) input).getValueConnectedTo() != null) {
                    for (Enumeration<Input> inputs = getInputs(); inputs.hasMoreElements(); ) {
                        Input inp = inputs.nextElement();
                        if (((ChoiceInput) input).getValueConnectedTo().equals(inp.getName())) {
                            String parentInputName = inp.getBoxname() + ":" + ((ChoiceInput) input).getValueConnectedTo();
                            List<View> valueConnectedViews = inputname2ValueConnectedViews.get(parentInputName);
                            if (valueConnectedViews == null) {
                                valueConnectedViews = new ArrayList<>();
                                System.out.println("addInputData " + parentInputName);
                                inputname2ValueConnectedViews.put(parentInputName, valueConnectedViews);
                            }
                            valueConnectedViews.add(inputView);
                            break;
                        }
                    }
                }
                // GPS views are collected here as well as storing their location above, even when
                // that location is null.
                if (inputView instanceof GPSInputView)
                    gpsFields.add((GPSInputView) inputView);
            }
        }
    }

    /**
     * Lines without a view are ignored entirely, including their visibility formula, so they never
     * appear in getLines or the contingent-line table.
     */
    public void addLineData(DataServiceLine line, DataServiceLineView lineView) {
        if (line != null && lineView != null) {
            line2lineView.put(line, lineView);

            addToContingentLines(line.getVisibleFormula(), line);
        }
    }

    /**
     * A later layout with the same box name replaces the earlier one.
     */
    public void addInputLayoutData(DataServiceInputLayout inputlayout) {
        if (inputlayout != null && inputlayout.getBoxName() != null) {
            boxname2inputlayout.put(inputlayout.getBoxName(), inputlayout);
        }
    }

    /**
     * A box with no name still has its visibility formula registered, but gets no display mapping,
     * so box2boxdisplay and boxname2boxdisplay cannot find it.
     */
    public void addBoxDisplayData(DataServiceBox box, BoxDisplay boxDisplay) {
        if (box != null && boxDisplay != null) {
            if (box.getName() != null) {
                box2boxdisplay.put(box, boxDisplay);
            }

            addToContingentBoxes(box.getVisibleFormula(), box);
        }
    }

    /**
     * Both arguments must be non-null; a second listener for the same view replaces the first.
     */
    public void addInputViewOnClickListenerData(View inputView, View.OnClickListener onClickListener) {
        if (inputView != null && onClickListener != null) {
            inputView2onclicklistener.put(inputView, onClickListener);
        }
    }

    /**
     * Stored under the given key as is; Hashtable rejects null keys and values, so neither
     * argument may be null.
     */
    public void addSignatures(String materialNum, List<SummarySignature> Signatures) {
        inputname2Signatures.put(materialNum, Signatures);
    }

    /**
     * For every condition the input is listed under two possible names: the condition's own input
     * name, and, when the condition's value starts with "input:" in any letter case, the name
     * after that prefix. For example a value "Input: qty" yields "qty", so a change to qty
     * re-evaluates this input. Conditions with neither give no entry.
     */
    private void addToContingentInputs(DataServiceFormula formula, Input input) {
        if (formula != null) {
            Enumeration conditionEnum = formula.getConditions().elements();
            while (conditionEnum.hasMoreElements()) {
                DataServiceCondition condition = (DataServiceCondition) conditionEnum.nextElement();

                String inputname = condition.getInputName();
                if (inputname != null && !"".equals(inputname)) {
                    Vector<Input> contingentinputs = (Vector<Input>) inputname2contingentinputs.get(inputname);
                    if (contingentinputs == null) {
                        contingentinputs = new Vector<>();
                        inputname2contingentinputs.put(inputname, contingentinputs);
                    }
                    // The contains check keeps one entry per input even when several formulas or
                    // conditions read the same name.
                    if (!contingentinputs.contains(input)) {
                        contingentinputs.addElement(input);
                    }
                }

                String inputvalue = condition.getInputValue();
                // Both sides are lowercased so "INPUT:" and "input:" match; the prefix length is
                // the same either way, so the substring cut is correct.
                if (inputvalue != null && inputvalue.toLowerCase().startsWith("input:".toLowerCase())) {
                    inputname = inputvalue.substring("input:".length()).trim();
                    // A bare "input:" with nothing but spaces after it trims to "" and is skipped.
                    if (!"".equals(inputname)) {
                        Vector<Input> contingentinputs = (Vector<Input>) inputname2contingentinputs.get(inputname);
                        if (contingentinputs == null) {
                            contingentinputs = new Vector<>();
                            inputname2contingentinputs.put(inputname, contingentinputs);
                        }
                        if (!contingentinputs.contains(input)) {
                            contingentinputs.addElement(input);
                        }
                    }
                }

            }
        }
    }

    /**
     * Same two-name registration as for inputs, applied to a line's visibility formula only.
     */
    private void addToContingentLines(DataServiceFormula formula, DataServiceLine line) {
        if (formula != null) {
            Enumeration conditionEnum = formula.getConditions().elements();
            while (conditionEnum.hasMoreElements()) {
                DataServiceCondition condition = (DataServiceCondition) conditionEnum.nextElement();

                String inputname = condition.getInputName();
                if (inputname != null && !"".equals(inputname)) {
                    Vector<DataServiceLine> contingentlines = (Vector<DataServiceLine>) inputname2contingentlines.get(inputname);
                    if (contingentlines == null) {
                        contingentlines = new Vector<>();
                        inputname2contingentlines.put(inputname, contingentlines);
                    }
                    if (!contingentlines.contains(line)) {
                        contingentlines.addElement(line);
                    }
                }

                String inputvalue = condition.getInputValue();
                if (inputvalue != null && inputvalue.toLowerCase().startsWith("input:".toLowerCase())) {
                    inputname = inputvalue.substring("input:".length()).trim();
                    if (!"".equals(inputname)) {
                        Vector<DataServiceLine> contingentlines = (Vector<DataServiceLine>) inputname2contingentlines.get(inputname);
                        if (contingentlines == null) {
                            contingentlines = new Vector<>();
                            inputname2contingentlines.put(inputname, contingentlines);
                        }
                        if (!contingentlines.contains(line)) {
                            contingentlines.addElement(line);
                        }
                    }
                }

            }
        }
    }

    /**
     * Same two-name registration, applied to a box's visibility formula only.
     */
    private void addToContingentBoxes(DataServiceFormula formula, DataServiceBox box) {
        if (formula != null) {
            Enumeration conditionEnum = formula.getConditions().elements();
            while (conditionEnum.hasMoreElements()) {
                DataServiceCondition condition = (DataServiceCondition) conditionEnum.nextElement();

                String inputname = condition.getInputName();
                if (inputname != null && !"".equals(inputname)) {
                    Vector<DataServiceBox> contingentboxes = (Vector<DataServiceBox>) inputname2contingentboxes.get(inputname);
                    if (contingentboxes == null) {
                        contingentboxes = new Vector<>();
                        inputname2contingentboxes.put(inputname, contingentboxes);
                    }
                    if (!contingentboxes.contains(box)) {
                        contingentboxes.addElement(box);
                    }
                }

                String inputvalue = condition.getInputValue();
                if (inputvalue != null && inputvalue.toLowerCase().startsWith("input:".toLowerCase())) {
                    inputname = inputvalue.substring("input:".length()).trim();
                    if (!"".equals(inputname)) {
                        Vector<DataServiceBox> contingentboxes = (Vector<DataServiceBox>) inputname2contingentboxes.get(inputname);
                        if (contingentboxes == null) {
                            contingentboxes = new Vector<>();
                            inputname2contingentboxes.put(inputname, contingentboxes);
                        }
                        if (!contingentboxes.contains(box)) {
                            contingentboxes.addElement(box);
                        }
                    }
                }

            }
        }
    }

    /**
     * Returns the live list, so callers see later additions and any change they make affects this
     * object.
     */
    public List<View> getEnabledOnChangedDataButtons() {
        return enabledOnChangedDataButtons;
    }

    public View getOnBarcodeScanButton() {
        return onBarcodeScanButton;
    }

    public List<View> getBarcodeFields() {
        return barcodeFields;
    }

    public List<GPSInputView> getGPSFields() {
        return gpsFields;
    }

    public List<SummaryInputView> getSummaryFields() {
        return summaryFields;
    }

    public List<Input> getMandatoryInputs() {
        return mandatoryInputs;
    }

    public List<Input> getDataValidationInputs() {
        return dataValidationInputs;
    }

    /**
     * Enumerates only inputs with both a box name and a name; order follows the hashtable, not the
     * page.
     */
    public Enumeration<Input> getInputs() {
        return inputname2input.elements();
    }

    public Enumeration<View> getInputViews() {
        return inputname2inputView.elements();
    }

    public View getLabelView(View inputView) {
        return inputView2LabelView.get(inputView);
    }

    public Enumeration<BoxDisplay> getBoxDisplays() {
        return box2boxdisplay.elements();
    }

    /**
     * Returns only lines that were registered with a view.
     */
    public Enumeration<DataServiceLine> getLines() {
        return line2lineView.keys();
    }

    /**
     * Compares the view's current state with the value captured in addInputData. A view with no
     * stored value returns false except for date views; view types not listed here, including GPS
     * and summary views, always return false.
     */
    public boolean hasValueChanged(View inputView) {

        if (inputView instanceof Spinner) {
            Spinner spinner = (Spinner) inputView;
            Integer originalvalue = (Integer) inputView2originalvalue.get(spinner);
            // The Integer is unboxed for the comparison, so positions are compared by value, not
            // by reference.
            if (originalvalue != null && originalvalue != spinner.getSelectedItemPosition()) {
                return true;
            }
        } else if (inputView instanceof DateInputView) {
            DateInputView dateInputField = (DateInputView) inputView;
            Date originalvalue = (Date) inputView2originalvalue.get(dateInputField);
            // Dates count as changed when one side is null and the other is not, or when both
            // exist and their millisecond times differ; two nulls mean unchanged.
            if (originalvalue != null && dateInputField.getSelectedDate() == null ||
                    originalvalue == null && dateInputField.getSelectedDate() != null ||
                    originalvalue != null && dateInputField.getSelectedDate() != null && originalvalue.getTime() != dateInputField.getSelectedDate().getTime()
                    ) {
                return true;
            }
        } else if (inputView instanceof TextInputLayout) {
            EditText editText = ((TextInputLayout) inputView).getEditText();
            // the original value is stored under the layout, not the EditText
            String originalvalue = (String) inputView2originalvalue.get(inputView);
            if (originalvalue != null && !originalvalue.equals(editText.getText().toString())) {
                return true;
            }
        } else if (inputView instanceof CheckedTextView) {
            CheckedTextView checkbox = (CheckedTextView) inputView;
            Boolean originalvalue = (Boolean) inputView2originalvalue.get(checkbox);
            // The Boolean is unboxed, so true stored as an object still equals a current true.
            if (originalvalue != null && originalvalue != checkbox.isChecked()) {
                return true;
            }
        } else if (inputView instanceof PhotoInputView) {
            PhotoInputView photoInputView = (PhotoInputView) inputView;
            String originalvalue = (String) inputView2originalvalue.get(photoInputView);
            // Photo state is compared as text; a null current state with a stored value counts as
            // changed.
            if (originalvalue != null && !originalvalue.equals(photoInputView.getContentState())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Expects the "boxname:inputname" form; a plain input name finds nothing.
     */
    public Input inputname2input(String inputname) {
        return inputname != null ? (Input) inputname2input.get(inputname) : null;
    }

    public View inputname2inputView(String inputname) {
        return inputname != null ? (View) inputname2inputView.get(inputname) : null;
    }

    public Input inputView2input(View inputView) {
        return inputView != null ? (Input) inputView2input.get(inputView) : null;
    }

    public View.OnClickListener inputView2onclicklistener(View inputView) {
        return inputView != null ? (View.OnClickListener) inputView2onclicklistener.get(inputView) : null;
    }

    /**
     * Expects the name as written in the conditions, which may differ from the "boxname:inputname"
     * key used by inputname2input.
     */
    public Vector<Input> inputname2contingentinputs(String inputname) {
        return inputname != null ? (Vector<Input>) inputname2contingentinputs.get(inputname) : null;
    }

    public Vector<DataServiceLine> inputname2contingentlines(String inputname) {
        return inputname != null ? (Vector<DataServiceLine>) inputname2contingentlines.get(inputname) : null;
    }

    public Vector<DataServiceBox> inputname2contingentboxes(String inputname) {
        return inputname != null ? (Vector<DataServiceBox>) inputname2contingentboxes.get(inputname) : null;
    }

    /**
     * Key must be "parentbox:parentname", built the same way addInputData built it.
     */
    public List<View> inputname2DependantViews(String inputname) {
        return inputname != null ? inputname2DependantViews.get(inputname) : null;
    }

    public List<View> inputname2ValueConnectedViews(String inputname) {
        return inputname != null ? inputname2ValueConnectedViews.get(inputname) : null;
    }

    /**
     * Looked up by the same key that was passed to addSignatures.
     */
    public List<SummarySignature> inputname2Signatures(String inputname) {
        return inputname != null ? inputname2Signatures.get(inputname) : null;
    }

    public DataServiceLineView line2lineView(DataServiceLine line) {
        return line != null ? (DataServiceLineView) line2lineView.get(line) : null;
    }

    public DataServiceInputLayout boxname2inputlayout(String boxname) {
        return boxname != null ? (DataServiceInputLayout) boxname2inputlayout.get(boxname) : null;
    }

    public BoxDisplay box2boxdisplay(DataServiceBox box) {
        return box != null ? (BoxDisplay) box2boxdisplay.get(box) : null;
    }

    /**
     * Linear search over registered boxes comparing names; with duplicate names whichever comes
     * first in the hashtable enumeration is returned. An empty or null name returns null at once.
     */
    public BoxDisplay boxname2boxdisplay(String boxname) {
        if (!TextUtils.isEmpty(boxname)) {
            for (Enumeration<DataServiceBox> boxes = box2boxdisplay.keys(); boxes.hasMoreElements(); ) {
                DataServiceBox box = boxes.nextElement();
                if (boxname.equals(box.getName())) return box2boxdisplay(box);
            }
        }

        return null;
    }

}
