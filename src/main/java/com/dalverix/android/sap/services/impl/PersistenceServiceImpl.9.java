package com.dalverix.android.sap.services.impl;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.content.LocalBroadcastManager;
import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.services.PersistenceService;
import com.dalverix.sap.shared.materials.dataservices.DataServiceAction;
import com.dalverix.sap.shared.materials.dataservices.DataServiceBox;
import com.dalverix.sap.shared.materials.dataservices.DataServiceCondition;
import com.dalverix.sap.shared.materials.dataservices.DataServiceFile;
import com.dalverix.sap.shared.materials.dataservices.DataServiceFormula;
import com.dalverix.sap.shared.materials.dataservices.DataServiceImage;
import com.dalverix.sap.shared.materials.dataservices.DataServiceInputValue;
import com.dalverix.sap.shared.materials.dataservices.DataServiceLine;
import com.dalverix.sap.shared.materials.dataservices.inputs.ButtonInput;
import com.dalverix.sap.shared.materials.dataservices.inputs.CheckboxInput;
import com.dalverix.sap.shared.materials.dataservices.inputs.ChoiceInput;
import com.dalverix.sap.shared.materials.dataservices.inputs.DateInput;
import com.dalverix.sap.shared.materials.dataservices.inputs.GPSInput;
import com.dalverix.sap.shared.materials.dataservices.inputs.OutgoingInputs;
import com.dalverix.sap.shared.materials.dataservices.inputs.PhotoInput;
import com.dalverix.sap.shared.materials.dataservices.inputs.SummaryInput;
import com.dalverix.sap.shared.materials.dataservices.inputs.TextInput;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class PersistenceServiceImpl extends Service implements PersistenceService {

    /**
     * Removes every cached row of one page from all page tables, narrowing the scope by whichever
     * keys are non-zero: pageIdKey 0 means all rows of pageKey, inputsKey 0 means all input sets
     * of that pageIdKey. Stored user input values survive unless deleteUserValues is true.
     */
    private void deleteDataServicePage(SQLiteDatabase database, int pageKey, int pageIdKey, int inputsKey, boolean deleteUserValues) {
        String whereClause;
        String[] whereArgs;
        // Zero acts as a wildcard here, so callers must never use 0 as a real pageIdKey or
        // inputsKey, or this would delete more than the single page they meant.
        if (pageIdKey == 0) {
            whereClause = "pageKey = ?";
            whereArgs = new String[]{Integer.toString(pageKey)};
        } else if (inputsKey == 0) {
            whereClause = "pageKey = ? AND pageIdKey = ?";
            whereArgs = new String[]{Integer.toString(pageKey), Integer.toString(pageIdKey)};
        } else {
            whereClause = "pageKey = ? AND pageIdKey = ? AND inputsKey = ?";
            whereArgs = new String[]{Integer.toString(pageKey), Integer.toString(pageIdKey), Integer.toString(inputsKey)};
        }
        // The count sums rows over all tables and is used only for the log line and the broadcast
        // check below.
        int rowsAffected = 0;
        rowsAffected += database.delete("data_services_page", whereClause, whereArgs);
        // The broadcast depends only on rows removed from data_services_page, because it runs
        // before any other table is deleted from. Rows removed only from child tables send no
        // broadcast.
        if (rowsAffected > 0)
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.dalverix.android.sap.page_state_cached"));
        rowsAffected += database.delete("data_services_image", whereClause, whereArgs);
        rowsAffected += database.delete("data_services_file_data", whereClause, whereArgs);
        rowsAffected += database.delete("data_services_page_profile_line_table_name", whereClause, whereArgs);
        rowsAffected += database.delete("data_services_formula_page_profile_line", whereClause, whereArgs);
        rowsAffected += database.delete("data_services_condition_page_profile_line", whereClause, whereArgs);
        rowsAffected += database.delete("data_services_box", whereClause, whereArgs);
        rowsAffected += database.delete("data_services_formula_box", whereClause, whereArgs);
        rowsAffected += database.delete("data_services_condition_box", whereClause, whereArgs);
        rowsAffected += database.delete("data_services_line", whereClause, whereArgs);
        rowsAffected += database.delete("data_services_action", whereClause, whereArgs);
        rowsAffected += database.delete("data_services_contact", whereClause, whereArgs);
        rowsAffected += database.delete("data_services_input_value", whereClause, whereArgs);
        rowsAffected += database.delete("data_services_input_value_attributes", whereClause, whereArgs);
        rowsAffected += database.delete("data_services_input_value_multi_attributes", whereClause, whereArgs);
        rowsAffected += database.delete("data_services_input_value_conditions", whereClause, whereArgs);
        rowsAffected += database.delete("data_services_button_input_value", whereClause, whereArgs);
        rowsAffected += database.delete("data_services_button_input_value_icon_url", whereClause, whereArgs);
        rowsAffected += database.delete("data_services_button_input_value_upload_background_reload_page", whereClause, whereArgs);
        rowsAffected += database.delete("data_services_checkbox_input_value", whereClause, whereArgs);
        rowsAffected += database.delete("data_services_checkbox_input_value_icon_url", whereClause, whereArgs);
        rowsAffected += database.delete("data_services_choice_input_value", whereClause, whereArgs);
        rowsAffected += database.delete("data_services_choice_option_value", whereClause, whereArgs);
        rowsAffected += database.delete("data_services_text_input_value", whereClause, whereArgs);
        rowsAffected += database.delete("data_services_date_input_value", whereClause, whereArgs);
        rowsAffected += database.delete("data_services_photo_input_value", whereClause, whereArgs);
        rowsAffected += database.delete("data_services_gps_input_value" , whereClause, whereArgs);
        rowsAffected += database.delete("data_services_summary_input_value", whereClause, whereArgs);
        rowsAffected += database.delete("data_services_link_url_get_parameter_input_value" , whereClause, whereArgs);
        rowsAffected += database.delete("data_services_formula_input_value", whereClause, whereArgs);
        rowsAffected += database.delete("data_services_condition_input_value", whereClause, whereArgs);
        // User input values are kept by default so that entries typed by the user outlive a reload
        // of the page definition.
        if (deleteUserValues)
            rowsAffected += database.delete("data_services_user_input_value", whereClause, whereArgs);
        Logger.v("PersistenceService", "deleteDataServicePage() delete page (rows affected: " + rowsAffected + ")");
    }

    /**
     * Removes all stored versions of a page except the one whose pageId ends with "#VERSION#"
     * followed by pageIdPartAfter. Unlike deleteDataServicePage, this always deletes user input
     * values for the removed versions too.
     */
    private void deleteDataServicePagePreviousVersions(SQLiteDatabase database, int pageKey, String pageIdPartBefore, String pageIdPartAfter) {
        String whereClausePage = "pageKey = ? AND pageId like ? AND pageId not like ?";
        // LIKE patterns: the first matches any pageId starting with pageIdPartBefore, the second
        // excludes the current version. For example, with pageIdPartBefore "P1" and
        // pageIdPartAfter "3", "P1#VERSION#2" is deleted and "P1#VERSION#3" is kept. A '%' or '_'
        // in either part acts as a wildcard too.
        String[] whereArgsPage = new String[]{Integer.toString(pageKey), pageIdPartBefore + "%", "%#VERSION#" + pageIdPartAfter};
        List<String> persistedPageIdKeys = new ArrayList<>();
        Cursor cursor = database.query(
                "data_services_page",
                null,
                whereClausePage, whereArgsPage,
                null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        // Column index 1 is read as the pageIdKey, so this depends on the column
                        // order of data_services_page, since the query selects all columns.
                        persistedPageIdKeys.add(cursor.getString(1));
                    } while (cursor.moveToNext());
                }
            } finally {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception e) {
                        Logger.w("PersistenceService", "close cursor failed", e);
                    }
                }
            }
        }
        // With no older versions found, nothing is deleted and no broadcast is sent.
        if (persistedPageIdKeys.size() > 0) {
            // Builds "pageKey = ? AND (pageIdKey = ? OR pageIdKey = ? ...)" with one placeholder
            // per version found. Slot 0 of the argument array holds pageKey, so version i goes to
            // slot i + 1. For two versions, the clause has three placeholders.
            StringBuffer whereClausePageIdKey = new StringBuffer("pageKey = ? AND (");
            String[] whereArgsPageIdKeys = new String[persistedPageIdKeys.size() + 1];
            whereArgsPageIdKeys[0] = Integer.toString(pageKey);
            for (int i = 0; i < persistedPageIdKeys.size(); i++) {
                if (i > 0)
                    whereClausePageIdKey.append(" OR ");
                whereClausePageIdKey.append("pageIdKey = ?");
                whereArgsPageIdKeys[i + 1] = persistedPageIdKeys.get(i);
            }
            whereClausePageIdKey.append(")");
            String whereClause = whereClausePageIdKey.toString();
            int rowsAffected = 0;
            rowsAffected += database.delete("data_services_page", whereClause, whereArgsPageIdKeys);
            // As in deleteDataServicePage, the broadcast is sent only when page rows themselves
            // were removed.
            if (rowsAffected > 0)
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.dalverix.android.sap.page_state_cached"));
            rowsAffected += database.delete("data_services_image", whereClause, whereArgsPageIdKeys);
            rowsAffected += database.delete("data_services_file_data", whereClause, whereArgsPageIdKeys);
            rowsAffected += database.delete("data_services_page_profile_line_table_name", whereClause, whereArgsPageIdKeys);
            rowsAffected += database.delete("data_services_formula_page_profile_line", whereClause, whereArgsPageIdKeys);
            rowsAffected += database.delete("data_services_condition_page_profile_line", whereClause, whereArgsPageIdKeys);
            rowsAffected += database.delete("data_services_box", whereClause, whereArgsPageIdKeys);
            rowsAffected += database.delete("data_services_formula_box", whereClause, whereArgsPageIdKeys);
            rowsAffected += database.delete("data_services_condition_box", whereClause, whereArgsPageIdKeys);
            rowsAffected += database.delete("data_services_line", whereClause, whereArgsPageIdKeys);
            rowsAffected += database.delete("data_services_action", whereClause, whereArgsPageIdKeys);
            rowsAffected += database.delete("data_services_contact", whereClause, whereArgsPageIdKeys);
            rowsAffected += database.delete("data_services_input_value", whereClause, whereArgsPageIdKeys);
            rowsAffected += database.delete("data_services_input_value_attributes", whereClause, whereArgsPageIdKeys);
            rowsAffected += database.delete("data_services_input_value_multi_attributes", whereClause, whereArgsPageIdKeys);
            rowsAffected += database.delete("data_services_input_value_conditions", whereClause, whereArgsPageIdKeys);
            rowsAffected += database.delete("data_services_button_input_value", whereClause, whereArgsPageIdKeys);
            rowsAffected += database.delete("data_services_button_input_value_icon_url", whereClause, whereArgsPageIdKeys);
            rowsAffected += database.delete("data_services_button_input_value_upload_background_reload_page", whereClause, whereArgsPageIdKeys);
            rowsAffected += database.delete("data_services_checkbox_input_value", whereClause, whereArgsPageIdKeys);
            rowsAffected += database.delete("data_services_checkbox_input_value_icon_url", whereClause, whereArgsPageIdKeys);
            rowsAffected += database.delete("data_services_choice_input_value", whereClause, whereArgsPageIdKeys);
            rowsAffected += database.delete("data_services_choice_option_value", whereClause, whereArgsPageIdKeys);
            rowsAffected += database.delete("data_services_text_input_value", whereClause, whereArgsPageIdKeys);
            rowsAffected += database.delete("data_services_date_input_value", whereClause, whereArgsPageIdKeys);
            rowsAffected += database.delete("data_services_photo_input_value", whereClause, whereArgsPageIdKeys);
            rowsAffected += database.delete("data_services_gps_input_value" , whereClause, whereArgsPageIdKeys);
            rowsAffected += database.delete("data_services_summary_input_value", whereClause, whereArgsPageIdKeys);
            rowsAffected += database.delete("data_services_link_url_get_parameter_input_value" , whereClause, whereArgsPageIdKeys);
            rowsAffected += database.delete("data_services_formula_input_value", whereClause, whereArgsPageIdKeys);
            rowsAffected += database.delete("data_services_condition_input_value", whereClause, whereArgsPageIdKeys);
            rowsAffected += database.delete("data_services_user_input_value", whereClause, whereArgsPageIdKeys);
            Logger.v("PersistenceService", "deleteDataServicePagePreviousVersions() delete page (rows affected: " + rowsAffected + ")");
        }
    }

    /**
     * Writes one row for each icon set in the image's URL table, repeating name and size in every
     * row. An empty table stores nothing for the image.
     */
    private void addDataServiceImage(SQLiteDatabase database, DataServiceImage image, int pageKey, int pageIdKey, int inputsKey) {
        Hashtable<String, String> imageURLs = image.getURLs();
        Enumeration<String> e = imageURLs.keys();
        while (e.hasMoreElements()) {
            String iconSet = e.nextElement();
            ContentValues values = new ContentValues();
            values.put("pageKey", pageKey);
            values.put("pageIdKey", pageIdKey);
            values.put("inputsKey", inputsKey);
            values.put("name", image.getName());
            values.put("url", imageURLs.get(iconSet));
            values.put("size", image.getSize());
            values.put("iconSet", iconSet);
            database.insert("data_services_image", null, values);

        }
    }

    private void addDataServiceFileData(SQLiteDatabase database, DataServiceFile fileData, int pageKey, int pageIdKey, int inputsKey) {
        ContentValues values = new ContentValues();
        values.put("pageKey", pageKey);
        values.put("pageIdKey", pageIdKey);
        values.put("inputsKey", inputsKey);
        values.put("fileKey", fileData.getKey());
        values.put("filename", fileData.getFilename());
        values.put("filetype", fileData.getFiletype());
        values.put("filesize", fileData.getFilesize());
        // The booleans are stored through ContentValues' Boolean overload, which SQLite keeps as 1
        // or 0.
        values.put("saveOnFileSystem", fileData.isSaveOnFileSystem());
        values.put("autoLoad", fileData.isAutoLoad());
        database.insert("data_services_file_data", null, values);
    }

    /**
     * The box row is inserted first because its generated row id is the boxId that links the
     * formula, line, action and input value rows written after it.
     */
    private void addDataServiceBox(SQLiteDatabase database, DataServiceBox box, int pageKey, int pageIdKey, int inputsKey) {
        ContentValues values = new ContentValues();
        values.put("pageKey", pageKey);
        values.put("pageIdKey", pageIdKey);
        values.put("inputsKey", inputsKey);
        values.put("name", box.getName());
        values.put("title", box.getTitle());
        values.put("maxLinesPerPage", box.getMaxLinesPerPage());
        values.put("style", box.getStyle());
        values.put("visible", box.isVisible());
        values.put("favoritesCount", box.getFavoritesCount());
        values.put("entriesVisible", box.getEntriesVisible());
        values.put("lastHitsLabel", box.getLastHitsLabel());
        values.put("lastHitsCount", box.getLastHitsCount());
        values.put("lastHitsLineCount", box.getLastHitsLineCount());
        values.put("favoritesLabel", box.getFavoritesLabel());
        values.put("followLinkIfOnlyOneLine", box.getFollowLinkIfOnlyOneLine());
        values.put("startOpen", box.getStartOpen());
        values.put("setFocus", box.getSetFocus());
        values.put("countertext", box.getCountertext());
        values.put("loadNonCachedChildPages", box.isLoadNonCachedChildPages());
        // insert returns -1 on failure. That value is still passed on as boxId, so the child rows
        // would point at no box.
        long boxId = database.insert("data_services_box", null, values);
        // formula type 2: visibility formula of the box
        if (box.getVisibleFormula() != null)
            addDataServiceBoxFormula(database, pageKey, pageIdKey, inputsKey, boxId, 2, box.getVisibleFormula());
        for (int i = 0; i < box.getLineCount(); i++) {
            DataServiceLine line = box.getLineAt(i);
            addDataServiceLine(database, line, pageKey, pageIdKey, inputsKey, boxId);
        }
        for (int i = 0; i < box.actionCount(); i++) {
            DataServiceAction action = box.getActionAt(i);
            addDataServiceAction(database, action, pageKey, pageIdKey, inputsKey, boxId, 0);
        }
        // Input values are written in the iteration order of the box's map, which need not match
        // the order they were added in.
        Iterator<DataServiceInputValue> iter = box.getInputValues().values().iterator();
        while (iter.hasNext()) {
            DataServiceInputValue inputValue = iter.next();
            addDataServiceInputValue(database, inputValue, pageKey, pageIdKey, inputsKey, boxId);
        }
    }

    /**
     * Flattens all kinds of user input into data_services_user_input_value, telling them apart by
     * the "type" string. A null inputs writes nothing.
     */
    private void addDataServiceUserInputValues(SQLiteDatabase database, OutgoingInputs inputs, int pageKey, int pageIdKey, int inputsKey) {
        if (inputs != null) {
            // One ContentValues object is reused for every insert. Each loop overwrites all five
            // per-row keys, so no value from an earlier row can leak into a later one. A new
            // column set in only one loop would break this.
            ContentValues values = new ContentValues();
            values.put("pageKey", pageKey);
            values.put("pageIdKey", pageIdKey);
            values.put("inputsKey", inputsKey);
            for (int i = 0; i < inputs.getButtonInputSize(); i++) {
                ButtonInput buttonInput = inputs.getButtonInputAt(i);
                values.put("type", "ButtonInput");
                values.put("boxname", buttonInput.getBoxname());
                values.put("name", buttonInput.getName());
                values.put("value", buttonInput.getValue());
                // Only DateInput has a date format. The other kinds store an empty string rather
                // than leaving the column unset.
                values.put("dateFormat", "");
                database.insert("data_services_user_input_value", null, values);
            }
            for (int i = 0; i < inputs.getCheckboxInputSize(); i++) {
                CheckboxInput checkboxInput = inputs.getCheckboxInputAt(i);
                values.put("type", "CheckboxInput");
                values.put("boxname", checkboxInput.getBoxname());
                values.put("name", checkboxInput.getName());
                values.put("value", checkboxInput.getValue());
                values.put("dateFormat", "");
                database.insert("data_services_user_input_value", null, values);
            }
            for (int i = 0; i < inputs.getChoiceInputSize(); i++) {
                ChoiceInput choiceInput = inputs.getChoiceInputAt(i);
                values.put("type", "ChoiceInput");
                values.put("boxname", choiceInput.getBoxname());
                values.put("name", choiceInput.getName());
                // A choice input's selection is stored in the common "value" column.
                values.put("value", choiceInput.getChoice());
                values.put("dateFormat", "");
                database.insert("data_services_user_input_value", null, values);
            }
            for (int i = 0; i < inputs.getDateInputSize(); i++) {
                DateInput dateInput = inputs.getDateInputAt(i);
                values.put("type", "DateInput");
                values.put("boxname", dateInput.getBoxname());
                values.put("name", dateInput.getName());
                // The date is stored as the decimal text of its long value, since "value" holds
                // text for every input type.
                values.put("value", Long.toString(dateInput.getDate()));
                values.put("dateFormat", dateInput.getDateFormat());
                database.insert("data_services_user_input_value", null, values);
            }
            for (int i = 0; i < inputs.getTextInputSize(); i++) {
                TextInput textInput = inputs.getTextInputAt(i);
                values.put("type", "TextInput");
                values.put("boxname", textInput.getBoxname());
                values.put("name", textInput.getName());
                values.put("value", textInput.getValue());
                values.put("dateFormat", "");
                database.insert("data_services_user_input_value", null, values);
            }
            for (int i = 0; i < inputs.getPhotoInputSize(); i++) {
                PhotoInput photoInput = inputs.getPhotoInputAt(i);
                values.put("type", "PhotoInput");
                values.put("boxname", photoInput.getBoxname());
                values.put("name", photoInput.getName());
                values.put("value", photoInput.getValue());
                values.put("dateFormat", "");
                database.insert("data_services_user_input_value", null, values);
            }
            for (int i = 0; i < inputs.getGPSInputSize(); i++) {
                GPSInput gpsInput = inputs.getGPSInputAt(i);
                values.put("type", "GPSInput");
                values.put("boxname", gpsInput.getBoxname());
                values.put("name", gpsInput.getName());
                values.put("value", gpsInput.getValue());
                values.put("dateFormat", "");
                database.insert("data_services_user_input_value", null, values);
            }
            for (int i = 0; i < inputs.getSummaryInputSize(); i++) {
                SummaryInput summaryInput = inputs.getSummaryInputAt(i);
                values.put("type", "SummaryInput");
                values.put("boxname", summaryInput.getBoxname());
                values.put("name", summaryInput.getName());
                values.put("value", summaryInput.getValue());
                values.put("dateFormat", "");
                database.insert("data_services_user_input_value", null, values);
            }
        }
    }

    /**
     * Stores one formula tied to a box, tagged with formulaType (2 is the box visibility formula).
     * Its conditions are then written, keyed by the new formula row id.
     */
    private void addDataServiceBoxFormula(SQLiteDatabase database, int pageKey, int pageIdKey,
                                          int inputsKey, long boxId, int formulaType, DataServiceFormula formula) {
        ContentValues values = new ContentValues();
        values.put("pageKey", pageKey);
        values.put("pageIdKey", pageIdKey);
        values.put("inputsKey", inputsKey);
        values.put("boxId", boxId);
        values.put("formulaType", formulaType);
        values.put("formula", formula.getFormula());
        // The id returned by the insert becomes the formulaId of each condition, so this insert
        // must come before the condition inserts.
        long id = database.insert("data_services_formula_box", null, values);
        Enumeration<DataServiceCondition> elements = formula.getConditions().elements();
        while (elements.hasMoreElements()) {
            addDataServiceBoxFormulaCondition(database, pageKey, pageIdKey, inputsKey, id, elements.nextElement());
        }
    }

    /**
     * Stores one condition of a box formula. pageKey, pageIdKey and inputsKey are copied onto the
     * row so that the page-wide deletes also remove it.
     */
    private void addDataServiceBoxFormulaCondition(SQLiteDatabase database, int pageKey, int pageIdKey,
                                                   int inputsKey, long formulaId, DataServiceCondition condition) {
        ContentValues values = new ContentValues();
        values.put("pageKey", pageKey);
        values.put("pageIdKey", pageIdKey);
        values.put("inputsKey", inputsKey);
        values.put("formulaId", formulaId);
        values.put("operator", condition.getOperator());
        values.put("name", condition.getName());
        values.put("inputName", condition.getInputName());
        values.put("inputValue", condition.getInputValue());
        database.insert("data_services_condition_box", null, values);
    }

}
