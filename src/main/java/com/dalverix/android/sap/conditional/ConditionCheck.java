/*
 * Decides whether a form formula holds for the current state of its input views. The public entry
 * point hands the formula text to a recursive parser that splits it into named conditions joined
 * by && or ||, with optional brackets. Each named condition is looked up on the formula object and
 * checked by evaluateCondition, which reads the target view's current value and dispatches on the
 * operator. That value goes to an equality, list, numeric or text comparison helper, depending on
 * the operator. Everything is static and stateless; the only shared inputs are the formula and the
 * page data that maps input names to views.
 */
package com.dalverix.android.sap.conditional;

import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.Spinner;

import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.materials.dataservices.DataServicePageData;
import com.dalverix.android.sap.ui.meta.DateInputView;
import com.dalverix.android.sap.ui.meta.PhotoInputView;
import com.dalverix.android.sap.util.FormatUtils;
import com.dalverix.sap.shared.materials.dataservices.DataServiceCondition;
import com.dalverix.sap.shared.materials.dataservices.DataServiceFormula;
import com.dalverix.sap.shared.materials.dataservices.inputs.ChoiceOption;
import com.dalverix.sap.shared.materials.dataservices.inputs.DateInput;
import com.dalverix.sap.shared.materials.dataservices.inputs.Input;

import java.util.Date;

/**
 * Static-only holder for condition evaluation; the private constructor keeps it from being
 * instantiated.
 */
public final class ConditionCheck {

    private static final String LOG_TAG = "ConditionCheck";

    private ConditionCheck() {
    }

    /**
     * A missing formula, a null formula string or an empty one counts as met, so inputs without a
     * formula are treated as satisfied. Only a non-empty string reaches the parser; a string of
     * spaces alone trims to empty there and yields false.
     */
    public static boolean meetsConditions(DataServiceFormula dsFormula, DataServicePageData data) {
        return dsFormula == null || dsFormula.getFormula() == null || "".equals(dsFormula.getFormula())
                || evaluateFormula(dsFormula.getFormula(), dsFormula, data);
    }

    /**
     * Parses tokens separated by single spaces, reading the first operand (a bracketed sub-formula
     * or a condition name) and the operator, then recursing on the rest. There is no precedence,
     * so operators group from the right: "a && b || c" is evaluated as a && (b || c). Java's &&
     * and || short-circuit, so the right-hand part is evaluated only when needed. Any malformed
     * shape or unknown operator leaves result at false.
     */
    private static boolean evaluateFormula(String inputFormula, DataServiceFormula information, DataServicePageData data) {
        boolean result = false;
        String formula = inputFormula.trim();
        if (formula.startsWith("(")) { // start with a sub-formula in brackets
            // The first ")" ends the sub-formula, so for "((a && b) || c)" the sub-formula becomes
            // "(a && b" and the rest ") || c)".
            int closingBracketIndex = formula.indexOf(")");
            if (closingBracketIndex == -1) {
                // opening bracket without closing bracket, invalid formula
            } else {
                String subFormula = formula.substring(1, closingBracketIndex); // without brackets
                // The rest is trimmed so that an empty remainder means the bracket closed the
                // whole formula.
                formula = formula.substring(closingBracketIndex + 1).trim();
                if (formula.length() > 0) {
                    // The token before the next space is taken as the operator; "(a) &&" trims to
                    // "&&", has no space and falls into the invalid branch, giving false.
                    int spaceIndex = formula.indexOf(" ");
                    if (spaceIndex == -1) {
                        // sub-formula is not followed by && or ||, invalid formula
                    } else {
                        String operator = formula.substring(0, spaceIndex);
                        // No trim here is needed because the recursive call trims its own input.
                        formula = formula.substring(spaceIndex + 1);
                        if ("&&".equals(operator)) {
                            result = evaluateFormula(subFormula, information, data) && evaluateFormula(formula, information, data);
                        } else if ("||".equals(operator)) {
                            result = evaluateFormula(subFormula, information, data) || evaluateFormula(formula, information, data);
                        }
                    }
                } else { // there's nothing behind closing bracket, only sub-formula
                    result = evaluateFormula(subFormula, information, data);
                }
            }
        } else {
            // Without a leading bracket, a formula with no space is a single condition name; for
            // "a && b" the name is "a", the operator "&&" and the rest "b".
            int spaceIndex = formula.indexOf(" ");
            if (spaceIndex != -1) {
                // start with a <condition name> && ...
                String condition = formula.substring(0, spaceIndex);
                formula = formula.substring(spaceIndex + 1).trim();
                spaceIndex = formula.indexOf(" ");
                // A name followed by a single token and nothing else, such as "a b", has no second
                // space and yields false.
                if (spaceIndex != -1) {
                    String operator = formula.substring(0, spaceIndex);
                    formula = formula.substring(spaceIndex + 1);
                    if ("&&".equals(operator)) {
                        result = evaluateCondition(information.getCondition(condition), data) && evaluateFormula(formula, information, data);
                    } else if ("||".equals(operator)) {
                        result = evaluateCondition(information.getCondition(condition), data) || evaluateFormula(formula, information, data);
                    }
                }
            } else {
                // The whole trimmed formula is one condition name, looked up on the formula
                // object.
                result = evaluateCondition(information.getCondition(formula), data);
            }
        }
        return result;
    }

    /**
     * searches for the condition view and takes its current value. Then it compares it against the condition with the operator.
     * Note that some operator are specific for a certain view type (math with true/false checkbox is not possible).
     *
     * @param condition the condition to evaluate.
     * @return whether the condition is met.
     */
    private static boolean evaluateCondition(final DataServiceCondition condition, final DataServicePageData data) {
        if (condition != null) {
            // Looked up before the operator check, so an unknown input name reaches the comparison
            // helpers as a null view; equalsValue and in then treat it as an unknown view type.
            View view = data.inputname2inputView(condition.getInputName()); // this is the target object of the condition

            // resolve reference to input in condition value
            String conditionValue = condition.getInputValue(); // value to compare target with
            // The prefix test ignores case, so "INPUT:amount" also refers to another input; the
            // name after the prefix is trimmed before lookup.
            if (conditionValue != null && conditionValue.toLowerCase().startsWith("input:".toLowerCase())) {
                // condition value starts with "input:"
                String referencedInput = conditionValue.substring("input:".length()).trim();
                View conditionValueView = data.inputname2inputView(referencedInput);
                if (conditionValueView != null) {
                    // take value out of referenced input (taken out below)
                    if (conditionValueView instanceof Spinner) {
                        int selectedIndex = ((Spinner) conditionValueView).getSelectedItemPosition();
                        // With no selection the value keeps its literal "input:..." text.
                        if (selectedIndex != -1) {
                            ChoiceOption choice = (ChoiceOption) ((Spinner) conditionValueView).getItemAtPosition(selectedIndex);
                            conditionValue = choice.getKey();
                        }
                    } else if (conditionValueView instanceof DateInputView) {
                        DateInputView dateInputView = (DateInputView) conditionValueView;
                        Input input = data.inputView2input(conditionValueView);
                        if (input instanceof DateInput) {
                            DateInput dateInput = (DateInput) input;
                            // The date is formatted with the referenced input's own date format,
                            // so comparing two date inputs works only when both formats produce
                            // matching strings.
                            conditionValue = FormatUtils.formatDateInputValue(dateInputView.getSelectedDate(), dateInput.getDateFormat());
                        }
                    } else if (conditionValueView instanceof TextInputLayout) {
                        // Text inputs give their raw text, for example "12,5", which
                        // mathematicalComparison later reads as 12.5.
                        conditionValue = ((TextInputLayout) conditionValueView).getEditText().getText().toString();
                    } else if (conditionValueView instanceof CheckedTextView) {
                        if (((CheckedTextView) conditionValueView).isChecked()) {
                            conditionValue = "true";
                        } else {
                            conditionValue = "false";
                        }
                    } else if (conditionValueView instanceof PhotoInputView) {
                        PhotoInputView photoInputView = (PhotoInputView) conditionValueView;
                        // Photo inputs resolve to "" when empty and "true" when set, matching the
                        // empty-value test in equalsValue.
                        if (!photoInputView.isContentSet()) {
                            conditionValue = "";
                        } else {
                            conditionValue = "true";
                        }
                    } else if (conditionValueView instanceof Button) {
                        if (((Button) conditionValueView).isPressed()) {
                            // This token is the one equalsValue looks for to stand for a pressed
                            // button.
                            conditionValue = "ButtonClickedTrue";
                        } else {
                            conditionValue = "";
                        }
                    } else {
                        // View types with no known value resolve to an empty string.
                        conditionValue = "";
                    }
                } else {
                    // A reference that names no existing view is logged and replaced by an empty
                    // string, so the condition is still evaluated rather than skipped.
                    Logger.w(LOG_TAG, "unable to resolve input reference in condition value: " + conditionValue);
                    conditionValue = "";
                }
            }

            // Operator names are matched ignoring case ("cp" equals "CP"); an operator outside
            // this list falls through to false. "!=" and "NOTIN" simply negate "=" and "IN", so
            // they also invert the true that those helpers return for unhandled view types.
            if ("!=".equalsIgnoreCase(condition.getOperator())) {
                return !equalsValue(conditionValue, view, data);
            } else if ("=".equalsIgnoreCase(condition.getOperator())) {
                return equalsValue(conditionValue, view, data);
            } else if (">".equalsIgnoreCase(condition.getOperator())) {
                return mathematicalComparison(conditionValue, view, data, COMPARE_NUMBER_GREATER_THAN);
            } else if ("<".equalsIgnoreCase(condition.getOperator())) {
                return mathematicalComparison(conditionValue, view, data, COMPARE_NUMBER_LESS_THAN);
            } else if (">=".equalsIgnoreCase(condition.getOperator())) {
                return mathematicalComparison(conditionValue, view, data, COMPARE_NUMBER_GREATER_THAN_OR_EQUALS);
            } else if ("<=".equalsIgnoreCase(condition.getOperator())) {
                return mathematicalComparison(conditionValue, view, data, COMPARE_NUMBER_LESS_THAN_OR_EQUALS);
            } else if ("CP".equalsIgnoreCase(condition.getOperator())) {
                return textComparison(conditionValue, view, data, COMPARE_STRING_CONTAINS);
            } else if ("NP".equalsIgnoreCase(condition.getOperator())) {
                return textComparison(conditionValue, view, data, COMPARE_STRING_NOT_CONTAINS);
            } else if ("StartsWith".equalsIgnoreCase(condition.getOperator())) {
                return textComparison(conditionValue, view, data, COMPARE_STRING_STARTS_WITH);
            } else if ("EndsWith".equalsIgnoreCase(condition.getOperator())) {
                return textComparison(conditionValue, view, data, COMPARE_STRING_ENDS_WITH);
            } else if ("NOTIN".equalsIgnoreCase(condition.getOperator())) {
                return !in(conditionValue, view, data);
            } else if ("IN".equalsIgnoreCase(condition.getOperator())) {
                return in(conditionValue, view, data);
            }
        }
        return false;
    }

    /**
     * reads the value from the view object and compares it to the value.
     *
     * @param value the value to compare.
     * @param view  the view object, where the value should be taken out.
     * @return true if the value at the view equals the given value
     */
    private static boolean equalsValue(String value, View view, DataServicePageData data) {
        // Starts at true, so views matching no branch below count as equal to any non-null value.
        boolean returnValue = true;
        if (value != null) {
            if (view instanceof Spinner) {
                int selectedIndex = ((Spinner) view).getSelectedItemPosition();
                if (selectedIndex != -1) {
                    ChoiceOption choice = (ChoiceOption) ((Spinner) view).getItemAtPosition(selectedIndex);
                    // Spinners compare by the selected option's key, ignoring case; no selection
                    // never equals anything.
                    returnValue = value.equalsIgnoreCase(choice.getKey());
                } else {
                    returnValue = false;
                }
            } else if (view instanceof DateInputView) {
                DateInputView dateInputView = (DateInputView) view;
                Input input = data.inputView2input(view);
                if (input instanceof DateInput) {
                    DateInput dateInput = (DateInput) input;
                    String timeDate = FormatUtils.formatDateInputValue(dateInputView.getSelectedDate(), dateInput.getDateFormat());
                    // The selected date is formatted with the input's date format and compared as
                    // text, so the condition value must be written in that same format.
                    returnValue = value.equalsIgnoreCase(timeDate);
                } else {
                    returnValue = false;
                }
            } else if (view instanceof TextInputLayout) {
                // Text fields compare their full text ignoring case, with no trimming.
                returnValue = value.equalsIgnoreCase(((TextInputLayout) view).getEditText().getText().toString());
            } else if (view instanceof CheckedTextView) {
                // Any value other than "true" (in any case) expects the checkbox to be unchecked.
                boolean boolValue = "true".equalsIgnoreCase(value);
                returnValue = (boolValue == ((CheckedTextView) view).isChecked());
            } else if (view instanceof PhotoInputView) {
                // An empty value means "no photo" and fails only when a photo is set; a non-empty
                // value leaves the result true whether or not a photo is present.
                if (TextUtils.isEmpty(value)) {
                    PhotoInputView photoInputView = (PhotoInputView) view;
                    if (photoInputView.isContentSet()) {
                        returnValue = false;
                    }
                }
            } else if (view instanceof Button) {
                boolean isPressedValue = ((Button) view).isPressed();
                // The button must be pressed exactly when the value is the "ButtonClickedTrue"
                // token, compared ignoring case.
                boolean value2 = "ButtonClickedTrue".equalsIgnoreCase(value);
                if (isPressedValue != value2) {
                    returnValue = false;
                }
            }
        } else {
            // A null condition value never matches, so "!=" with a null value is always true.
            returnValue = false;
        }
        return returnValue;
    }

    /**
     * check if the value of the specified input is in the list of values.
     *
     * @param value the values to compare. single values are separated by whitespace.
     * @param view  the view object, where the value should be taken out.
     * @return true if the value at the view is in the given list.
     */
    private static boolean in(String value, View view, DataServicePageData data) {
        // Only spinners and text fields are checked against the list; other view types, dates
        // included, report true.
        if (value != null) {
            if (view instanceof Spinner) {
                int selectedIndex = ((Spinner) view).getSelectedItemPosition();
                if (selectedIndex != -1) {
                    ChoiceOption choice = (ChoiceOption) ((Spinner) view).getItemAtPosition(selectedIndex);

                    // Splits on single spaces, so "A  B" yields an empty entry between the two
                    // spaces, which matches an empty text field.
                    String[] values = value.split(" ");
                    for (int i = 0; i < values.length; i++) {
                        // Example: value "red green blue" with the selected key "GREEN" matches on
                        // the second entry because case is ignored.
                        if (values[i].equalsIgnoreCase(choice.getKey())) {
                            return true;
                        }
                    }
                    return false;
                } else {
                    return false;
                }
            } else if (view instanceof TextInputLayout) {
                String input = ((TextInputLayout) view).getEditText().getText().toString();
                String[] values = value.split(" ");
                for (int i = 0; i < values.length; i++) {
                    // The whole text of the field must equal one list entry, ignoring case; a
                    // partial match does not count.
                    if (values[i].equalsIgnoreCase(input)) {
                        return true;
                    }
                }
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * reads the value of the view and compares it numerically with the given value.
     *
     * @param value    the string value of a number.
     * @param view     the view object, where the value should be taken out.
     * @param operator the compare operator.
     * @return true if the condition is met.
     */
    private static boolean mathematicalComparison(String value, View view, DataServicePageData data, int operator) {
        if (value != null) {
            if (view instanceof Spinner) {
                int selectedIndex = ((Spinner) view).getSelectedItemPosition();
                if (selectedIndex != -1) {
                    ChoiceOption choice = (ChoiceOption) ((Spinner) view).getItemAtPosition(selectedIndex);
                    try {
                        // Both the selected key and the condition value must parse as doubles; if
                        // either fails, the warning is logged and the result is false.
                        double choiceNumber = Double.parseDouble(choice.getKey());
                        double valueNumber = Double.parseDouble(value);
                        // The view's value is always the first operand, so ">" means the input is
                        // greater than the condition value.
                        return compareNumber(choiceNumber, valueNumber, operator);
                    } catch (NumberFormatException nfe) {
                        Logger.w(LOG_TAG, "parse double failed", nfe);
                        return false;
                    }
                } else {
                    return false;
                }
            } else if (view instanceof DateInputView) {
                DateInputView dateInputView = (DateInputView) view;
                Input input = data.inputView2input(view);
                if (input instanceof DateInput) {
                    DateInput dateInput = (DateInput) input;
                    Date selectedDate = dateInputView.getSelectedDate();
                    // With no date selected the time becomes Long.MIN_VALUE, so ">" and ">=" fail
                    // and "<" and "<=" hold against any later parsed date.
                    long dateMillis = (selectedDate != null) ? selectedDate.getTime() : Long.MIN_VALUE;
                    // The condition value is parsed with the input's own date format before
                    // comparing millisecond times.
                    long valueMillis = FormatUtils.parseDateInputValueToMillis(value, dateInput.getDateFormat());
                    return compareNumber(dateMillis, valueMillis, operator);
                } else {
                    return false;
                }
            } else if (view instanceof TextInputLayout) {
                try {
                    String doubleValue = ((TextInputLayout) view).getEditText().getText().toString();
                    // Commas become dots so both decimal styles parse: "3,75" is read as 3.75.
                    String doubleValueWithDot = doubleValue.replaceAll(",", ".");
                    double textNumber = 0.0d;
                    // An empty field or a lone minus sign, which a user may be partway through
                    // typing, counts as 0.0 instead of throwing.
                    if (doubleValueWithDot != null && doubleValueWithDot.length() > 0 && !"-".equals(doubleValueWithDot)) {
                        textNumber = Double.parseDouble(doubleValueWithDot);
                    }
                    // The condition value gets the same comma handling and zero default, so an
                    // empty value compares as 0.0.
                    String valueWithDot = value.replaceAll(",", ".");
                    double valueNumber = 0.0d;
                    if (valueWithDot != null && valueWithDot.length() > 0 && !"-".equals(valueWithDot)) {
                        valueNumber = Double.parseDouble(valueWithDot);
                    }
                    // Example: field "2,5", value "2" and ">=" give 2.5 >= 2.0, which is true;
                    // text such as "abc" throws, is logged and gives false.
                    return compareNumber(textNumber, valueNumber, operator);
                } catch (NumberFormatException nfe) {
                    Logger.w(LOG_TAG, "parse double failed", nfe);
                    return false;
                }
            } else {
                // other views are not compared numerically, skip check
                return true;
            }
        }
        // A null condition value fails every numeric operator.
        return false;
    }

    /**
     * compares the string value of the view with the given value depending on the specified operator.
     *
     * @param value    the string value to compare.
     * @param view     the view object, where the value should be taken out.
     * @param operator the compare operator.
     * @return true if the condition is met.
     */
    private static boolean textComparison(String value, View view, DataServicePageData data, int operator) {
        if (value != null) {
            if (view instanceof Spinner) {
                int selectedIndex = ((Spinner) view).getSelectedItemPosition();
                if (selectedIndex != -1) {
                    ChoiceOption choice = (ChoiceOption) ((Spinner) view).getItemAtPosition(selectedIndex);
                    // The selected key is the first operand, so "StartsWith" asks whether the key
                    // starts with the condition value.
                    return compareString(choice.getKey(), value, operator);
                } else {
                    return false;
                }
            } else if (view instanceof DateInputView) {
                DateInputView dateInputView = (DateInputView) view;
                Input input = data.inputView2input(view);
                if (input instanceof DateInput) {
                    DateInput dateInput = (DateInput) input;
                    // The date is compared in its formatted text form, so "CP" with a year
                    // fragment works only if the date format includes it.
                    String timeDate = FormatUtils.formatDateInputValue(dateInputView.getSelectedDate(), dateInput.getDateFormat());
                    return compareString(timeDate, value, operator);
                } else {
                    return false;
                }
            } else if (view instanceof TextInputLayout) {
                return compareString(((TextInputLayout) view).getEditText().getText().toString(), value, operator);
            } else {
                // other views are not compared as text, skip check
                return true;
            }
        }
        // A null value fails here, but evaluateCondition never passes null; it turns unresolved
        // references into "".
        return false;
    }

    /**
     * Operator codes for compareNumber; they reuse the numbers 0 to 3 of the string codes below,
     * so each set is meaningful only within its own compare method.
     */
    private static final int COMPARE_NUMBER_GREATER_THAN = 0;
    private static final int COMPARE_NUMBER_LESS_THAN = 1;
    private static final int COMPARE_NUMBER_GREATER_THAN_OR_EQUALS = 2;
    private static final int COMPARE_NUMBER_LESS_THAN_OR_EQUALS = 3;

    /**
     * compares the two given number depending on the specified operator.
     *
     * @param number1  the first operand
     * @param number2  the second operand
     * @param operator the compare operator.
     * @return true if the condition is met.
     */
    private static boolean compareNumber(double number1, double number2, int operator) {
        // An operator code outside the four cases leaves the result false.
        boolean result = false;
        switch (operator) {
            case COMPARE_NUMBER_GREATER_THAN:
                result = number1 > number2;
                break;
            case COMPARE_NUMBER_LESS_THAN:
                result = number1 < number2;
                break;
            case COMPARE_NUMBER_GREATER_THAN_OR_EQUALS:
                result = number1 >= number2;
                break;
            case COMPARE_NUMBER_LESS_THAN_OR_EQUALS:
                result = number1 <= number2;
                break;
        }
        return result;
    }

    /**
     * Operator codes for compareString, kept separate from the numeric codes despite sharing
     * values.
     */
    private static final int COMPARE_STRING_CONTAINS = 0;
    private static final int COMPARE_STRING_NOT_CONTAINS = 1;
    private static final int COMPARE_STRING_STARTS_WITH = 2;
    private static final int COMPARE_STRING_ENDS_WITH = 3;

    /**
     * compares the two given strings depending on the specified operator. The comparison is not case sensitive.
     *
     * @param string1  the first operand
     * @param string2  the second operand
     * @param operator the compare operator.
     * @return true if the condition is met.
     */
    private static boolean compareString(String string1, String string2, int operator) {
        // Both strings are lowercased with the default locale before comparing, so the result can
        // depend on the device language for letters whose case mapping differs by locale.
        boolean result = false;
        switch (operator) {
            case COMPARE_STRING_CONTAINS:
                // Example: "Hello World" contains "world" after lowercasing, so "CP" is true; an
                // empty second string is contained in every string.
                result = string1 != null && string2 != null && string1.toLowerCase().contains(string2.toLowerCase());
                break;
            case COMPARE_STRING_NOT_CONTAINS:
                // Unlike the other cases, a null operand makes "not contains" true instead of
                // false.
                result = string1 == null || string2 == null || !string1.toLowerCase().contains(string2.toLowerCase());
                break;
            case COMPARE_STRING_STARTS_WITH:
                result = string1 != null && string2 != null && string1.toLowerCase().startsWith(string2.toLowerCase());
                break;
            case COMPARE_STRING_ENDS_WITH:
                result = string1 != null && string2 != null && string1.toLowerCase().endsWith(string2.toLowerCase());
                break;
        }
        return result;
    }

}
