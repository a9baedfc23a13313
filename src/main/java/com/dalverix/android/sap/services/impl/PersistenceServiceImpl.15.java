package com.dalverix.android.sap.services.impl;

import android.app.Service;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.materials.dataservices.DataServiceBoxImpl;
import com.dalverix.android.sap.materials.dataservices.DataServiceConditionImpl;
import com.dalverix.android.sap.materials.dataservices.DataServiceFileImpl;
import com.dalverix.android.sap.materials.dataservices.DataServiceFormulaImpl;
import com.dalverix.android.sap.materials.dataservices.inputs.ButtonInputImpl;
import com.dalverix.android.sap.materials.dataservices.inputs.CheckboxInputImpl;
import com.dalverix.android.sap.materials.dataservices.inputs.ChoiceInputImpl;
import com.dalverix.android.sap.materials.dataservices.inputs.DateInputImpl;
import com.dalverix.android.sap.materials.dataservices.inputs.GPSInputImpl;
import com.dalverix.android.sap.materials.dataservices.inputs.OutgoingInputsImpl;
import com.dalverix.android.sap.materials.dataservices.inputs.PhotoInputImpl;
import com.dalverix.android.sap.materials.dataservices.inputs.SummaryInputImpl;
import com.dalverix.android.sap.materials.dataservices.inputs.TextInputImpl;
import com.dalverix.android.sap.services.PersistenceService;
import com.dalverix.sap.shared.materials.dataservices.DataServiceBox;
import com.dalverix.sap.shared.materials.dataservices.DataServiceCondition;
import com.dalverix.sap.shared.materials.dataservices.DataServiceFile;
import com.dalverix.sap.shared.materials.dataservices.DataServiceFormula;
import com.dalverix.sap.shared.materials.dataservices.DataServicePage;
import com.dalverix.sap.shared.materials.dataservices.inputs.ButtonInput;
import com.dalverix.sap.shared.materials.dataservices.inputs.CheckboxInput;
import com.dalverix.sap.shared.materials.dataservices.inputs.ChoiceInput;
import com.dalverix.sap.shared.materials.dataservices.inputs.DateInput;
import com.dalverix.sap.shared.materials.dataservices.inputs.GPSInput;
import com.dalverix.sap.shared.materials.dataservices.inputs.OutgoingInputs;
import com.dalverix.sap.shared.materials.dataservices.inputs.PhotoInput;
import com.dalverix.sap.shared.materials.dataservices.inputs.SummaryInput;
import com.dalverix.sap.shared.materials.dataservices.inputs.TextInput;
import java.util.Hashtable;

/**
 * Android Service that rebuilds cached data-service pages from SQLite. Every loader opens its own
 * cursor and closes it in a finally block, and a failure on close is only logged, so a close error
 * never hides the result or an earlier exception.
 */
public class PersistenceServiceImpl extends Service implements PersistenceService {

    /**
     * Fills the page's file data from rows matching the page's key, idKey and inputsKey. Rows are
     * keyed by their file key, so a duplicate key keeps only the last row read. No matching rows
     * still sets an empty table on the page.
     */
    private void loadDataServiceFileDataForPage(int key, int idKey, int inputsKey, SQLiteDatabase db, DataServicePage page) {
        String whereFileData = "pageKey = ? AND pageIdKey = ? AND inputsKey = ?";
        String[] whereArgsFileData = new String[]{Integer.toString(key), Integer.toString(idKey), Integer.toString(inputsKey)};
        Cursor cursorFileData = db.query("data_services_file_data", null, whereFileData, whereArgsFileData, null, null, null);
        try {
            Hashtable<String, DataServiceFile> hashtableFileData = new Hashtable<String, DataServiceFile>();
            // The null check lets a null cursor yield an empty result instead of throwing.
            while (cursorFileData != null && cursorFileData.moveToNext()) {
                DataServiceFile fileData = new DataServiceFileImpl();
                // Columns 0 to 3 are skipped here, while the file fields are read by fixed
                // position from column 4 on. Changing the table's column order breaks this
                // mapping.
                fileData.setKey(cursorFileData.getString(4));
                fileData.setFilename(cursorFileData.getString(5));
                fileData.setFiletype(cursorFileData.getString(6));
                fileData.setFilesize(cursorFileData.getLong(7));
                // Flags are stored as integers and only the value 1 counts as true.
                fileData.setSaveOnFileSystem(cursorFileData.getInt(8) == 1);
                fileData.setAutoLoad(cursorFileData.getInt(9) == 1);
                hashtableFileData.put(fileData.getKey(), fileData);
            }
            page.setFileData(hashtableFileData);
        } finally {
            try {
                if (cursorFileData != null) {
                    cursorFileData.close();
                }
            } catch (Exception e) {
                Logger.w("PersistenceService", "close cursor failed", e);
            }
        }
    }

    /**
     * Builds every box of the page in query order. Each box then loads its visibility formula,
     * actions, lines and input values by the box row id, so boxes are added to the page fully
     * populated.
     */
    private void loadDataServiceBoxesForPage(int key, int idKey, int inputsKey, SQLiteDatabase db, DataServicePage page) {
        String where = "pageKey = ? AND pageIdKey = ? AND inputsKey = ?";
        String[] whereArgs = new String[]{Integer.toString(key), Integer.toString(idKey), Integer.toString(inputsKey)};
        Cursor cursor = db.query("data_services_box", null, where, whereArgs, null, null, null);
        try {
            while (cursor != null && cursor.moveToNext()) {
                DataServiceBox box = new DataServiceBoxImpl();
                // Column 0 is the row id that links the box to its child tables, and it is never
                // set on the box itself.
                long boxId = cursor.getLong(0);
                box.setName(cursor.getString(4));
                box.setTitle(cursor.getString(5));
                box.setMaxLinesPerPage(cursor.getInt(6));
                box.setStyle(cursor.getString(7));
                box.setVisible(cursor.getInt(8) == 1);
                box.setFavoritesCount(cursor.getInt(9));
                box.setEntriesVisible(cursor.getInt(10));
                // Optional columns are applied only when not null, so a null column leaves the
                // box's own default in place instead of writing an empty string or zero.
                if (!cursor.isNull(11)) {
                    box.setLastHitsLabel(cursor.getString(11));
                }
                if (!cursor.isNull(12)) {
                    box.setLastHitsCount(cursor.getInt(12));
                }
                if (!cursor.isNull(13)) {
                    box.setLastHitsLineCount(cursor.getInt(13));
                }
                if (!cursor.isNull(14)) {
                    box.setFavoritesLabel(cursor.getString(14));
                }
                if (!cursor.isNull(15)) {
                    box.setFollowLinkIfOnlyOneLine(cursor.getInt(15) == 1);
                }
                if (!cursor.isNull(16)) {
                    box.setStartOpen(cursor.getInt(16) == 1);
                }
                if (!cursor.isNull(17)) {
                    box.setSetFocus(cursor.getInt(17) == 1);
                }
                if (!cursor.isNull(18)) {
                    box.setCountertext(cursor.getString(18));
                }
                // Read without a null check, and a null integer column reads as 0 under SQLite,
                // which gives false here.
                box.setLoadNonCachedChildPages(cursor.getInt(19) == 1);
                // Formula type 2 is the type queried for the box's visible formula.
                box.setVisibleFormula(loadFormulaForBox(db, boxId, 2));
                loadDataServiceActionsForBox(key, idKey, inputsKey, db, box, boxId);
                // The page is passed in as well, since line loading takes it as an argument.
                loadDataServiceLinesForBox(key, idKey, inputsKey, db, box, boxId, page);
                loadDataServiceInputValuesForBox(key, idKey, inputsKey, db, box, boxId);
                page.addDsBox(box);
            }
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                Logger.w("PersistenceService", "close cursor failed", e);
            }
        }
    }

    /**
     * The user input values are attached only when at least one was stored, so a page with none
     * keeps whatever it already held.
     */
    private void loadDataServiceUserInputValuesForPage(int key, int idKey, int inputsKey, SQLiteDatabase db, DataServicePage page) {
        OutgoingInputs userInputValues = getDataServiceUserInputValuesForPage(key, idKey, inputsKey, db);
        if (userInputValues.size() > 0) {
            page.setUserInputValues(userInputValues);
        }
    }

    /**
     * Rebuilds the cached user inputs of a page. Column 4 names the input class and is matched
     * case-insensitively. Rows whose class matches none of the branches, including a null class,
     * are skipped silently. The result is never null, and it is empty when no rows match.
     */
    private OutgoingInputs getDataServiceUserInputValuesForPage(int key, int idKey, int inputsKey, SQLiteDatabase db) {
        String where = "pageKey = ? AND pageIdKey = ? AND inputsKey = ?";
        String[] whereArgs = new String[]{Integer.toString(key), Integer.toString(idKey), Integer.toString(inputsKey)};
        Cursor cursor = db.query("data_services_user_input_value", null, where, whereArgs, null, null, null);
        try {
            OutgoingInputs outgoingInputs = new OutgoingInputsImpl();
            while (cursor != null && cursor.moveToNext()) {
                String inputClass = cursor.getString(4);
                if ("buttoninput".equalsIgnoreCase(inputClass)) {
                    ButtonInput userInputValue = new ButtonInputImpl();
                    userInputValue.setBoxname(cursor.getString(5));
                    userInputValue.setName(cursor.getString(6));
                    userInputValue.setValue(cursor.getString(7));
                    outgoingInputs.addButtonInput(userInputValue);
                } else if ("choiceinput".equalsIgnoreCase(inputClass)) {
                    ChoiceInput userInputValue = new ChoiceInputImpl();
                    userInputValue.setBoxname(cursor.getString(5));
                    userInputValue.setName(cursor.getString(6));
                    userInputValue.setChoice(cursor.getString(7));
                    outgoingInputs.addChoiceInput(userInputValue);
                } else if ("dateinput".equalsIgnoreCase(inputClass)) {
                    DateInput userInputValue = new DateInputImpl();
                    userInputValue.setBoxname(cursor.getString(5));
                    userInputValue.setName(cursor.getString(6));
                    // Declared outside the try so the log message can still show the raw text that
                    // failed to parse.
                    String dateString = null;
                    try {
                        // The date is stored as the text form of a long, for example
                        // "1700000000000". An empty value leaves the date unset. Text that is not
                        // a number is logged and the input is still added, with no date set.
                        dateString = cursor.getString(7);
                        if (!TextUtils.isEmpty(dateString)) {
                            userInputValue.setDate(Long.parseLong(dateString));
                        }
                    } catch (NumberFormatException e) {
                        Logger.e("PersistenceService", "error parsing cached user input value for DateInput: " + dateString, e);
                    }
                    // Column 8 holds the date format and exists only for date inputs. Every other
                    // class reads columns 5 to 7 only.
                    userInputValue.setDateFormat(cursor.getString(8));
                    outgoingInputs.addDateInput(userInputValue);
                } else if ("textinput".equalsIgnoreCase(inputClass)) {
                    TextInput userInputValue = new TextInputImpl();
                    userInputValue.setBoxname(cursor.getString(5));
                    userInputValue.setName(cursor.getString(6));
                    userInputValue.setValue(cursor.getString(7));
                    outgoingInputs.addTextInput(userInputValue);
                } else if ("checkboxinput".equalsIgnoreCase(inputClass)) {
                    CheckboxInput userInputValue = new CheckboxInputImpl();
                    userInputValue.setBoxname(cursor.getString(5));
                    userInputValue.setName(cursor.getString(6));
                    userInputValue.setValue(cursor.getString(7));
                    outgoingInputs.addCheckboxInput(userInputValue);
                } else if ("photoinput".equalsIgnoreCase(inputClass)) {
                    PhotoInput userInputValue = new PhotoInputImpl();
                    userInputValue.setBoxname(cursor.getString(5));
                    userInputValue.setName(cursor.getString(6));
                    userInputValue.setValue(cursor.getString(7));
                    outgoingInputs.addPhotoInput(userInputValue);
                } else if ("gpsinput".equalsIgnoreCase(inputClass)) {
                    GPSInput userInputValue = new GPSInputImpl();
                    userInputValue.setBoxname(cursor.getString(5));
                    userInputValue.setName(cursor.getString(6));
                    userInputValue.setValue(cursor.getString(7));
                    outgoingInputs.addGPSInput(userInputValue);
                } else if ("summaryinput".equalsIgnoreCase(inputClass)) {
                    SummaryInput userInputValue = new SummaryInputImpl();
                    userInputValue.setBoxname(cursor.getString(5));
                    userInputValue.setName(cursor.getString(6));
                    userInputValue.setValue(cursor.getString(7));
                    outgoingInputs.addSummaryInput(userInputValue);
                }
            }
            return outgoingInputs;
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                Logger.w("PersistenceService", "close cursor failed", e);
            }
        }
    }

    /**
     * Returns the first formula row for the given box and type, together with its conditions, or
     * null when there is none. Any further matching rows are ignored.
     */
    private DataServiceFormula loadFormulaForBox(SQLiteDatabase db, long boxId, int formulaType) {

        Cursor cursor = null;

        try {
            String where = "boxId = ? AND formulaType = ?";
            String[] whereArgs = new String[]{Long.toString(boxId), Integer.toString(formulaType)};
            cursor = db.query("data_services_formula_box", null, where, whereArgs, null, null, null);

            // Unlike the page loaders, this assumes query returned a non-null cursor.
            if (cursor.moveToFirst()) {

                long formulaId = cursor.getLong(0);
                DataServiceFormula formula = new DataServiceFormulaImpl();
                formula.setFormula(cursor.getString(6));

                Cursor cursorCondition = null;
                try {
                    where = "formulaId = ?";
                    whereArgs = new String[]{Long.toString(formulaId)};
                    cursorCondition = db.query("data_services_condition_box", null, where, whereArgs, null, null, null);
                    // Conditions are keyed by their name, so a second condition with the same name
                    // takes the place of the first.
                    while (cursorCondition.moveToNext()) {
                        DataServiceCondition condition = new DataServiceConditionImpl();
                        condition.setOperator(cursorCondition.getString(4));
                        condition.setName(cursorCondition.getString(5));
                        condition.setInputName(cursorCondition.getString(6));
                        condition.setInputValue(cursorCondition.getString(7));
                        formula.addCondition(condition.getName(), condition);
                    }
                } finally {
                    try {
                        if (cursorCondition != null) {
                            cursorCondition.close();
                        }
                    } catch (Exception e) {
                        Logger.w("PersistenceService", "close cursor failed", e);
                    }
                }

                // The inner finally closes the condition cursor before this returns, and the outer
                // finally then closes the formula cursor.
                return formula;

            }

            return null;

        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                Logger.w("PersistenceService", "close cursor failed", e);
            }
        }

    }

}
