package com.dalverix.android.sap.services.impl;

import android.app.Service;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import com.dalverix.android.sap.materials.dataservices.inputs.ChoiceOptionImpl;
import com.dalverix.android.sap.services.PersistenceService;
import com.dalverix.sap.shared.materials.dataservices.DataServiceCondition;
import com.dalverix.sap.shared.materials.dataservices.DataServiceFormula;
import com.dalverix.sap.shared.materials.dataservices.DataServiceInputValue;
import com.dalverix.sap.shared.materials.dataservices.DataServiceLineProfile;
import com.dalverix.sap.shared.materials.dataservices.inputs.ButtonInput;
import com.dalverix.sap.shared.materials.dataservices.inputs.CheckboxInput;
import com.dalverix.sap.shared.materials.dataservices.inputs.ChoiceInput;
import com.dalverix.sap.shared.materials.dataservices.inputs.DateInput;
import com.dalverix.sap.shared.materials.dataservices.inputs.GPSInput;
import com.dalverix.sap.shared.materials.dataservices.inputs.PhotoInput;
import com.dalverix.sap.shared.materials.dataservices.inputs.SummaryInput;
import com.dalverix.sap.shared.materials.dataservices.inputs.TextInput;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * Writes data-service page structures into SQLite. Each row carries pageKey, pageIdKey and
 * inputsKey, so everything saved for one page can be selected or deleted by those three columns.
 * Child rows point to their parent through the row id that the parent insert returned. None of
 * these methods opens a transaction, so a failure part way through leaves the rows already
 * written.
 */
public class PersistenceServiceImpl extends Service implements PersistenceService {

    private Properties options;

    /**
     * Writes one row per named line profile, keyed by page, page id and inputs key, followed by
     * that profile's visibility formula if it has one. A null or empty table writes nothing. The
     * order of the rows follows Hashtable enumeration, which is unordered.
     */
    private void addDataServiceLineProfilesForPage(SQLiteDatabase db,
            Hashtable<String, DataServiceLineProfile> lineProfiles, int pageKey, int pageIdKey, int inputsKey) {
        // The size check only skips the setup for an empty table. The loop would do nothing in
        // that case anyway.
        if (lineProfiles != null && lineProfiles.size() > 0) {
            Enumeration<String> keys = lineProfiles.keys();
            while (keys.hasMoreElements()) {
                String key = keys.nextElement();
                DataServiceLineProfile lineProfile = lineProfiles.get(key);
                ContentValues dataServicePageLineProfileValues = new ContentValues();
                dataServicePageLineProfileValues.put("pageKey", pageKey);
                dataServicePageLineProfileValues.put("pageIdKey", pageIdKey);
                dataServicePageLineProfileValues.put("inputsKey", inputsKey);
                // The hashtable key, not a field of the profile, is stored as the profile's name.
                dataServicePageLineProfileValues.put("name", key);
                dataServicePageLineProfileValues.put("textWrap", lineProfile.isTextWrap());
                dataServicePageLineProfileValues.put("drawBorderMode", lineProfile.getDrawBorderMode());
                dataServicePageLineProfileValues.put("isShowOnlyInDemo", lineProfile.isShowOnlyInDemo());
                dataServicePageLineProfileValues.put("isSendInputs", lineProfile.isSendInputs());
                dataServicePageLineProfileValues.put("lineVisible", lineProfile.isLineVisible());
                dataServicePageLineProfileValues.put("lineIndentCount", lineProfile.getLineIndentCount());
                dataServicePageLineProfileValues.put("lineMarginTop", lineProfile.getLineMarginTop());
                dataServicePageLineProfileValues.put("lineMarginBottom", lineProfile.getLineMarginBottom());
                dataServicePageLineProfileValues.put("lineHorizontalRuler", lineProfile.isLineHorizontalRuler());
                // The row id that insert returns here is used as profileId on the formula row, so
                // the formula must be written after its line profile. SQLiteDatabase.insert
                // returns -1 on error instead of throwing, and that value is passed on unchanged.
                long lastInsertId = db.insert("data_services_page_profile_line_table_name", null,
                        dataServicePageLineProfileValues);
                if (lineProfile.getLineVisibleFormula() != null) {
                    // formula type 2: visible
                    addDataServiceLineProfileFormulaForPage(db, pageKey, pageIdKey, inputsKey, lastInsertId,
                            2, lineProfile.getLineVisibleFormula());
                }
            }
        }
    }

    /**
     * Stores one formula for a line profile, then all its conditions under the new formula row id.
     * formulaType tells the kinds apart; this class passes only 2 for visibility.
     */
    private void addDataServiceLineProfileFormulaForPage(SQLiteDatabase db, int pageKey, int pageIdKey, int inputsKey,
            long lineProfileId,
            int formulaType, DataServiceFormula formula) {
        ContentValues dataServiceFormulaForPageValues = new ContentValues();
        dataServiceFormulaForPageValues.put("pageKey", pageKey);
        dataServiceFormulaForPageValues.put("pageIdKey", pageIdKey);
        dataServiceFormulaForPageValues.put("inputsKey", inputsKey);
        dataServiceFormulaForPageValues.put("profileId", lineProfileId);
        dataServiceFormulaForPageValues.put("formulaType", formulaType);
        dataServiceFormulaForPageValues.put("formula", formula.getFormula());
        // This id becomes formulaId on every condition row below, so the formula row has to exist
        // before its conditions are written.
        long lastInsertId = db
                .insert("data_services_formula_page_profile_line", null, dataServiceFormulaForPageValues);
        // Conditions are stored in the order the vector enumerates them. A formula with no
        // conditions still gets its own row.
        Enumeration<DataServiceCondition> elements = formula.getConditions().elements();
        while (elements.hasMoreElements()) {
            DataServiceCondition condition = elements.nextElement();
            addDataServiceLineProfileFormulaConditionForPage(db, pageKey, pageIdKey, inputsKey, lastInsertId, condition);
        }
    }

    /**
     * Writes one condition row, carrying the page keys again so conditions can be looked up by
     * page without joining through the formula table.
     */
    private void addDataServiceLineProfileFormulaConditionForPage(SQLiteDatabase db, int pageKey, int pageIdKey,
            int inputsKey, long formulaId,
            DataServiceCondition condition) {
        ContentValues dataServiceFormulaConditionForPageValues = new ContentValues();
        dataServiceFormulaConditionForPageValues.put("pageKey", pageKey);
        dataServiceFormulaConditionForPageValues.put("pageIdKey", pageIdKey);
        dataServiceFormulaConditionForPageValues.put("inputsKey", inputsKey);
        dataServiceFormulaConditionForPageValues.put("formulaId", formulaId);
        dataServiceFormulaConditionForPageValues.put("operator", condition.getOperator());
        dataServiceFormulaConditionForPageValues.put("name", condition.getName());
        dataServiceFormulaConditionForPageValues.put("inputName", condition.getInputName());
        dataServiceFormulaConditionForPageValues.put("inputValue", condition.getInputValue());
        db.insert("data_services_condition_page_profile_line", null, dataServiceFormulaConditionForPageValues);
    }

    /**
     * Stores one input value and everything that hangs off it: attributes, multi-attributes,
     * grouped conditions and one row for its input type. A null value writes nothing. inputId is
     * stored as boxId, the id of the box that holds the value.
     */
    private void addDataServiceInputValue(SQLiteDatabase db, DataServiceInputValue inputValue, int pageKey,
            int pageIdKey,
            int inputsKey, long inputId) {
        if (inputValue != null) {
            ContentValues inputValueValues = new ContentValues();
            inputValueValues.put("pageKey", pageKey);
            inputValueValues.put("pageIdKey", pageIdKey);
            inputValueValues.put("inputsKey", inputsKey);
            inputValueValues.put("boxId", inputId);
            inputValueValues.put("name", inputValue.getName());
            inputValueValues.put("value", inputValue.getValue());
            inputValueValues.put("secondValue", inputValue.getSecondValue());
            // Attribute, multi-attribute, condition and type-specific rows all point back to this
            // row through lastInputValueId, so it has to be inserted first.
            long lastInputValueId = db.insert("data_services_input_value", null, inputValueValues);
            Enumeration<String> attribKeys = inputValue.getAttributes().keys();
            while (attribKeys.hasMoreElements()) {
                String key = attribKeys.nextElement();
                // The attribute table is read as String values, so a non-String value here throws
                // ClassCastException part way through and leaves the rows already written in
                // place.
                String value = (String) inputValue.getAttributes().get(key);
                addDataServiceInputValueAttribute(db, key, value, pageKey, pageIdKey, inputsKey, lastInputValueId);
            }
            attribKeys = inputValue.getMultiAttributes().keys();
            while (attribKeys.hasMoreElements()) {
                String key = attribKeys.nextElement();
                // Every multi-attribute value is expected to be a Vector of Strings. The raw cast
                // is not checked element by element, so a wrong element type only fails later, in
                // the callee.
                Vector<String> value = (Vector) inputValue.getMultiAttributes().get(key);
                addDataServiceInputValueMultiAttribute(db, key, value, pageKey, pageIdKey, inputsKey, lastInputValueId);
            }
            attribKeys = inputValue.getConditions().keys();
            while (attribKeys.hasMoreElements()) {
                String key = attribKeys.nextElement();
                // Conditions are grouped per attribute name, and each group's key is stored as
                // attributeName on every one of its rows.
                Vector<DataServiceCondition> value = (Vector) inputValue.getConditions().get(key);
                addDataServiceInputValueConditions(db, key, value, pageKey, pageIdKey, inputsKey, lastInputValueId);
            }
            // Only the first matching type is written. The instanceof checks run in this order, so
            // if one input type extends another, the earlier branch wins. An input of any other
            // type, or a null input, gets no type-specific row.
            if (inputValue.getInput() instanceof ButtonInput) {
                addDataServiceButtonInputValue(db, (ButtonInput) inputValue.getInput(), pageKey, pageIdKey, inputsKey,
                        lastInputValueId);
            } else if (inputValue.getInput() instanceof TextInput) {
                addDataServiceTextInputValue(db, (TextInput) inputValue.getInput(), pageKey, pageIdKey, inputsKey,
                        lastInputValueId);
            } else if (inputValue.getInput() instanceof DateInput) {
                addDataServiceDateInputValue(db, (DateInput) inputValue.getInput(), pageKey, pageIdKey, inputsKey,
                        lastInputValueId);
            } else if (inputValue.getInput() instanceof CheckboxInput) {
                addDataServiceCheckboxInputValue(db, (CheckboxInput) inputValue.getInput(), pageKey, pageIdKey,
                        inputsKey,
                        lastInputValueId);
            } else if (inputValue.getInput() instanceof ChoiceInput) {
                addDataServiceChoiceInputValue(db, (ChoiceInput) inputValue.getInput(), pageKey, pageIdKey, inputsKey,
                        lastInputValueId);
            } else if (inputValue.getInput() instanceof PhotoInput) {
                addDataServicePhotoInputValue(db, (PhotoInput) inputValue.getInput(), pageKey, pageIdKey, inputsKey,
                        lastInputValueId);
            } else if (inputValue.getInput() instanceof GPSInput) {
                addDataServiceGpsInputValue(db, (GPSInput) inputValue.getInput(), pageKey, pageIdKey, inputsKey,
                        lastInputValueId);
            } else if (inputValue.getInput() instanceof SummaryInput) {
                addDataServiceSummaryInputValue(db, (SummaryInput) inputValue.getInput(), pageKey, pageIdKey, inputsKey,
                        lastInputValueId);
            }
        }
    }

    /**
     * Writes one row per condition in the group. The key passed in becomes the attributeName
     * column on every row.
     */
    private void addDataServiceInputValueConditions(SQLiteDatabase db, String key,
            Vector<DataServiceCondition> value,
            int pageKey, int pageIdKey, int inputsKey, long inputId) {
        // An empty vector writes nothing. A null vector throws NullPointerException.
        for (int i = 0; i < value.size(); i++) {
            DataServiceCondition condition = value.get(i);
            ContentValues dataServiceConditionValues = new ContentValues();
            dataServiceConditionValues.put("pageKey", pageKey);
            dataServiceConditionValues.put("pageIdKey", pageIdKey);
            dataServiceConditionValues.put("inputsKey", inputsKey);
            dataServiceConditionValues.put("inputValueId", inputId);
            // All conditions of one group share the same attributeName and inputValueId, so they
            // are told apart only by their own columns and row ids.
            dataServiceConditionValues.put("attributeName", key);
            dataServiceConditionValues.put("operator", condition.getOperator());
            dataServiceConditionValues.put("name", condition.getName());
            dataServiceConditionValues.put("inputName", condition.getInputName());
            dataServiceConditionValues.put("inputValue", condition.getInputValue());
            db.insert("data_services_input_value_conditions", null, dataServiceConditionValues);
        }
    }

    /**
     * Writes the choice input's settings, then one row per option, then up to four formulas, all
     * linked to the new choice row id.
     */
    private void addDataServiceChoiceInputValue(SQLiteDatabase db, ChoiceInput choiceInput, int pageKey, int pageIdKey,
            int inputsKey, long inputId) {
        ContentValues choiceInputValues = new ContentValues();
        choiceInputValues.put("pageKey", pageKey);
        choiceInputValues.put("pageIdKey", pageIdKey);
        choiceInputValues.put("inputsKey", inputsKey);
        choiceInputValues.put("inputValueId", inputId);
        choiceInputValues.put("boxname", choiceInput.getBoxname());
        choiceInputValues.put("name", choiceInput.getName());
        choiceInputValues.put("label", choiceInput.getLabel());
        choiceInputValues.put("sortorder", choiceInput.getSortorder());
        choiceInputValues.put("inputDisplay", choiceInput.getInputDisplay());
        choiceInputValues.put("style", choiceInput.getStyle());
        choiceInputValues.put("maxLength", choiceInput.getMaxLength());
        choiceInputValues.put("size", choiceInput.getSize());
        choiceInputValues.put("reloadOnChange", choiceInput.isReloadOnChange());
        choiceInputValues.put("visible", choiceInput.isVisible());
        choiceInputValues.put("newLine", choiceInput.isNewLine());
        choiceInputValues.put("readOnly", choiceInput.isReadOnly());
        choiceInputValues.put("numericOnly", choiceInput.isNumericOnly());
        choiceInputValues.put("mandatory", choiceInput.isMandatory());
        choiceInputValues.put("passwordChar", choiceInput.isPasswordChar());
        choiceInputValues.put("choice", choiceInput.getChoice());
        choiceInputValues.put("dependingOn", choiceInput.getDependingOn());
        choiceInputValues.put("assignedF4PageName", choiceInput.getAssignedF4PageName());
        choiceInputValues.put("assignedF4PageId", choiceInput.getAssignedF4PageId());
        choiceInputValues.put("assignedF4GeneratePageId", choiceInput.isAssignedF4GeneratePageId());
        choiceInputValues.put("assignedF4SendInputs", choiceInput.isAssignedF4SendInputs());
        choiceInputValues.put("assignedF4IconURL", choiceInput.getAssignedF4IconURL());
        choiceInputValues.put("type", choiceInput.getType());
        choiceInputValues.put("showKeys", choiceInput.isShowKeys());
        choiceInputValues.put("showSearchBar", choiceInput.isShowSearchBar());
        choiceInputValues.put("showSearchBarWildcardFormat", choiceInput.getShowSearchBarWildcardFormat());
        choiceInputValues.put("showIndex", choiceInput.isShowIndex());
        choiceInputValues.put("startWithEmptyList", choiceInput.isStartWithEmptyList());
        choiceInputValues.put("valueConnectedTo", choiceInput.getValueConnectedTo());
        choiceInputValues.put("validationErrorText", choiceInput.getValidationErrorText());
        choiceInputValues.put("marginTop", choiceInput.getMarginTop());
        choiceInputValues.put("marginBottom", choiceInput.getMarginBottom());
        // Option rows are linked through choiceInputId to this row id, so the options have to be
        // written after the choice row.
        long lastChoiceInputValueId = db.insert("data_services_choice_input_value", null, choiceInputValues);
        // Every element must be a ChoiceOptionImpl. An option of another class throws
        // ClassCastException after the choice row has already been inserted.
        Object[] choiceInputValueValues = choiceInput.getChoices();
        for (int i = 0; i < choiceInputValueValues.length; i++) {
            addChoiceInputValue(db, lastChoiceInputValueId, pageKey, pageIdKey, inputsKey,
                    (ChoiceOptionImpl) choiceInputValueValues[i]);
        }
        // input type 4: choice; formula types 2 visible, 3 read-only, 1 mandatory, 5 validation
        if (choiceInput.getVisibleFormula() != null) {
            // The same row id links all four formula kinds to this choice row. The second number
            // is the input type (4, choice) and the third the formula type, so the pair says which
            // table and which rule a formula row belongs to.
            addFormulaInputValue(db, pageKey, pageIdKey, inputsKey, lastChoiceInputValueId,
                    4,
                    2, choiceInput.getVisibleFormula());
        }
        if (choiceInput.getReadOnlyFormula() != null) {
            addFormulaInputValue(db, pageKey, pageIdKey, inputsKey, lastChoiceInputValueId,
                    4,
                    3, choiceInput.getReadOnlyFormula());
        }
        if (choiceInput.getMandatoryFormula() != null) {
            addFormulaInputValue(db, pageKey, pageIdKey, inputsKey, lastChoiceInputValueId,
                    4,
                    1, choiceInput.getMandatoryFormula());
        }
        if (choiceInput.getValidationFormula() != null) {
            addFormulaInputValue(db, pageKey, pageIdKey, inputsKey, lastChoiceInputValueId,
                    4,
                    5, choiceInput.getValidationFormula());
        }
    }

    /**
     * Writes one selectable option. defaultValue marks whether this option starts selected.
     */
    private void addChoiceInputValue(SQLiteDatabase db, long lastInputValueId, int pageKey, int pageIdKey,
            int inputsKey,
            ChoiceOptionImpl theChoice) {
        ContentValues choiceOptionValues = new ContentValues();
        // choiceInputId refers to the row in data_services_choice_input_value, not to the generic
        // input-value row.
        choiceOptionValues.put("choiceInputId", lastInputValueId);
        choiceOptionValues.put("pageKey", pageKey);
        choiceOptionValues.put("pageIdKey", pageIdKey);
        choiceOptionValues.put("inputsKey", inputsKey);
        choiceOptionValues.put("theKey", theChoice.getKey());
        choiceOptionValues.put("theValue", theChoice.getValue());
        // ContentValues keeps a boolean as a boolean. SQLite stores it as the integer 1 or 0.
        choiceOptionValues.put("defaultValue", theChoice.isDefaultValue());
        db.insert("data_services_choice_option_value", null, choiceOptionValues);
    }

    /**
     * Writes the checkbox's settings, its icon URLs (one row per icon set) and up to four
     * formulas.
     */
    private void addDataServiceCheckboxInputValue(SQLiteDatabase db, CheckboxInput checkboxInput, int pageKey,
            int pageIdKey,
            int inputsKey, long inputId) {
        ContentValues checkboxInputValues = new ContentValues();
        checkboxInputValues.put("pageKey", pageKey);
        checkboxInputValues.put("pageIdKey", pageIdKey);
        checkboxInputValues.put("inputsKey", inputsKey);
        checkboxInputValues.put("inputValueId", inputId);
        checkboxInputValues.put("boxname", checkboxInput.getBoxname());
        checkboxInputValues.put("name", checkboxInput.getName());
        checkboxInputValues.put("label", checkboxInput.getLabel());
        checkboxInputValues.put("sortorder", checkboxInput.getSortorder());
        checkboxInputValues.put("inputDisplay", checkboxInput.getInputDisplay());
        checkboxInputValues.put("style", checkboxInput.getStyle());
        checkboxInputValues.put("maxLength", checkboxInput.getMaxLength());
        checkboxInputValues.put("size", checkboxInput.getSize());
        checkboxInputValues.put("reloadOnChange", checkboxInput.isReloadOnChange());
        checkboxInputValues.put("visible", checkboxInput.isVisible());
        checkboxInputValues.put("newLine", checkboxInput.isNewLine());
        checkboxInputValues.put("readOnly", checkboxInput.isReadOnly());
        checkboxInputValues.put("numericOnly", checkboxInput.isNumericOnly());
        checkboxInputValues.put("mandatory", checkboxInput.isMandatory());
        checkboxInputValues.put("passwordChar", checkboxInput.isPasswordChar());
        checkboxInputValues.put("value", checkboxInput.getValue());
        checkboxInputValues.put("assignedF4PageName", checkboxInput.getAssignedF4PageName());
        checkboxInputValues.put("assignedF4PageId", checkboxInput.getAssignedF4PageId());
        checkboxInputValues.put("assignedF4GeneratePageId", checkboxInput.isAssignedF4GeneratePageId());
        checkboxInputValues.put("assignedF4SendInputs", checkboxInput.isAssignedF4SendInputs());
        checkboxInputValues.put("assignedF4IconURL", checkboxInput.getAssignedF4IconURL());
        checkboxInputValues.put("validationErrorText", checkboxInput.getValidationErrorText());
        checkboxInputValues.put("marginTop", checkboxInput.getMarginTop());
        checkboxInputValues.put("marginBottom", checkboxInput.getMarginBottom());
        long lastInputValueId = db.insert("data_services_checkbox_input_value", null, checkboxInputValues);
        // An empty icon table writes no icon rows. A null table throws NullPointerException after
        // the checkbox row has been written.
        Hashtable<String, String> theIconUrls = checkboxInput.getIconUrls();
        Enumeration<String> keys = theIconUrls.keys();
        while (keys.hasMoreElements()) {
            String iconSet = keys.nextElement();
            String iconUrl = theIconUrls.get(iconSet);
            // Each icon-URL row is keyed by inputId, the id of the parent input-value row passed
            // in, not by the checkbox row id returned above.
            addCheckboxInputValueIconUrl(db, pageKey, pageIdKey, inputsKey, inputId, iconSet, iconUrl);
        }
        // input type 3: checkbox; formula types 2 visible, 3 read-only, 1 mandatory, 5 validation
        if (checkboxInput.getVisibleFormula() != null) {
            // Input type 3 marks a checkbox. Formula rows are told apart from choice and date rows
            // only by this number, so it must stay the same on reading and writing.
            addFormulaInputValue(db, pageKey, pageIdKey, inputsKey, lastInputValueId,
                    3,
                    2, checkboxInput.getVisibleFormula());
        }
        if (checkboxInput.getReadOnlyFormula() != null) {
            addFormulaInputValue(db, pageKey, pageIdKey, inputsKey, lastInputValueId,
                    3,
                    3, checkboxInput.getReadOnlyFormula());
        }
        if (checkboxInput.getMandatoryFormula() != null) {
            addFormulaInputValue(db, pageKey, pageIdKey, inputsKey, lastInputValueId,
                    3,
                    1, checkboxInput.getMandatoryFormula());
        }
        if (checkboxInput.getValidationFormula() != null) {
            addFormulaInputValue(db, pageKey, pageIdKey, inputsKey, lastInputValueId,
                    3,
                    5, checkboxInput.getValidationFormula());
        }
    }

    /**
     * Writes the date input's settings, including its format, minute step and weekday flag, and
     * then up to four formulas linked to the new date row id. A date input has no child rows other
     * than formulas.
     */
    private void addDataServiceDateInputValue(SQLiteDatabase db, DateInput dateInput, int pageKey, int pageIdKey,
            int inputsKey, long inputId) {
        ContentValues dateInputValues = new ContentValues();
        dateInputValues.put("pageKey", pageKey);
        dateInputValues.put("pageIdKey", pageIdKey);
        dateInputValues.put("inputsKey", inputsKey);
        dateInputValues.put("inputValueId", inputId);
        dateInputValues.put("boxname", dateInput.getBoxname());
        dateInputValues.put("name", dateInput.getName());
        dateInputValues.put("label", dateInput.getLabel());
        dateInputValues.put("sortorder", dateInput.getSortorder());
        dateInputValues.put("inputDisplay", dateInput.getInputDisplay());
        dateInputValues.put("style", dateInput.getStyle());
        dateInputValues.put("maxLength", dateInput.getMaxLength());
        dateInputValues.put("size", dateInput.getSize());
        dateInputValues.put("reloadOnChange", dateInput.isReloadOnChange());
        dateInputValues.put("visible", dateInput.isVisible());
        dateInputValues.put("newLine", dateInput.isNewLine());
        dateInputValues.put("readOnly", dateInput.isReadOnly());
        dateInputValues.put("numericOnly", dateInput.isNumericOnly());
        dateInputValues.put("mandatory", dateInput.isMandatory());
        dateInputValues.put("passwordChar", dateInput.isPasswordChar());
        dateInputValues.put("dateFormat", dateInput.getDateFormat());
        dateInputValues.put("minuteIncrement", dateInput.getMinuteIncrement());
        dateInputValues.put("showDayOfWeek", dateInput.isShowDayOfWeek());
        dateInputValues.put("date", dateInput.getDate());
        dateInputValues.put("assignedF4PageName", dateInput.getAssignedF4PageName());
        dateInputValues.put("assignedF4PageId", dateInput.getAssignedF4PageId());
        dateInputValues.put("assignedF4GeneratePageId", dateInput.isAssignedF4GeneratePageId());
        dateInputValues.put("assignedF4SendInputs", dateInput.isAssignedF4SendInputs());
        dateInputValues.put("assignedF4IconURL", dateInput.getAssignedF4IconURL());
        dateInputValues.put("validationErrorText", dateInput.getValidationErrorText());
        dateInputValues.put("marginTop", dateInput.getMarginTop());
        dateInputValues.put("marginBottom", dateInput.getMarginBottom());
        long lastInputValueId = db.insert("data_services_date_input_value", null, dateInputValues);
        // input type 5: date; formula types 2 visible, 3 read-only, 1 mandatory, 5 validation
        if (dateInput.getVisibleFormula() != null) {
            // Input type 5 marks a date input. Each formula is written only when its getter is
            // non-null, so an input may have zero to four formula rows.
            addFormulaInputValue(db, pageKey, pageIdKey, inputsKey, lastInputValueId, 5,
                    2, dateInput.getVisibleFormula());
        }
        if (dateInput.getReadOnlyFormula() != null) {
            addFormulaInputValue(db, pageKey, pageIdKey, inputsKey, lastInputValueId, 5,
                    3, dateInput.getReadOnlyFormula());
        }
        if (dateInput.getMandatoryFormula() != null) {
            addFormulaInputValue(db, pageKey, pageIdKey, inputsKey, lastInputValueId, 5,
                    1, dateInput.getMandatoryFormula());
        }
        if (dateInput.getValidationFormula() != null) {
            addFormulaInputValue(db, pageKey, pageIdKey, inputsKey, lastInputValueId, 5,
                    5, dateInput.getValidationFormula());
        }
    }
}
