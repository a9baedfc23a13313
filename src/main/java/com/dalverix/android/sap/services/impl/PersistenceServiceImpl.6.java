package com.dalverix.android.sap.services.impl;

import android.app.Service;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import com.dalverix.android.sap.materials.dataservices.inputs.ChoiceOptionImpl;
import com.dalverix.android.sap.services.PersistenceService;
import com.dalverix.sap.shared.materials.dataservices.DataServiceCondition;
import com.dalverix.sap.shared.materials.dataservices.inputs.ButtonInput;
import com.dalverix.sap.shared.materials.dataservices.inputs.CheckboxInput;
import com.dalverix.sap.shared.materials.dataservices.inputs.ChoiceInput;
import com.dalverix.sap.shared.materials.dataservices.inputs.DateInput;
import com.dalverix.sap.shared.materials.dataservices.inputs.GPSInput;
import com.dalverix.sap.shared.materials.dataservices.inputs.Input;
import com.dalverix.sap.shared.materials.dataservices.inputs.PersistableInputs;
import com.dalverix.sap.shared.materials.dataservices.inputs.PhotoInput;
import com.dalverix.sap.shared.materials.dataservices.inputs.SummaryInput;
import com.dalverix.sap.shared.materials.dataservices.inputs.TextInput;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

public class PersistenceServiceImpl extends Service implements PersistenceService {
    private Properties options;

        /**
         * Stores one condition of a box formula as its own row, linked to the formula by formulaId
         * and to the configuration by configId. Condition fields are written as returned; null
         * values go in as SQL NULL.
         */
        private void addPersistableBoxFormulaCondition(SQLiteDatabase db, final int configId, final long formulaId, final DataServiceCondition condition) {
            final ContentValues args = new ContentValues();
            args.put("configId", configId);
            args.put("formulaId", formulaId);
            args.put("operator", condition.getOperator());
            args.put("name", condition.getName());
            args.put("inputName", condition.getInputName());
            args.put("inputValue", condition.getInputValue());

            db.insert("data_services_persitable_input_box_condition", null, args);
        }

        private void addPersistableInputs(SQLiteDatabase db, long lpi, int configId, PersistableInputs pis) {
            ContentValues args = new ContentValues();
            args.put("configId", configId);
            args.put("boxId", lpi);
            args.put("categoryName", pis.getCategoryName());
            // The parent row goes in first because its generated row id becomes the
            // persistableInputsId of every child input. If the insert fails, db.insert returns -1
            // and the children are still written, carrying -1 as their parent id.
            long persistableInputsId = db.insert("data_services_persitable_inputs", null, args);

            // Inputs are written in index order, from 0 to getInputSize() - 1. An empty category
            // still leaves its parent row.
            for (int inputIndex = 0; inputIndex < pis.getInputSize(); inputIndex++) {
                addPersistableInput(db, persistableInputsId, configId, pis.getInputAt(inputIndex));
            }
        }

        // Formulas are stored with an input type (1 button, 2 text, 3 checkbox, 4 choice, 5 date,
        // 6 photo, 7 GPS) and a formula type (1 mandatory, 2 visible, 3 read-only, 4 enabled, 5 validation).
        private void addPersistableInput(SQLiteDatabase db, long persistableInputsId, int configId, Input input) {
            // These columns are shared by every input type. The same ContentValues then gets the
            // type-specific columns and goes into that type's own table. If an input matches none
            // of the branches below, nothing is inserted for it.
            ContentValues args = new ContentValues();
            args.put("configId", configId);
            args.put("persistableInputsId", persistableInputsId);
            args.put("boxname", input.getBoxname());
            args.put("name", input.getName());
            args.put("label", input.getLabel());
            args.put("sortorder", input.getSortorder());
            args.put("inputDisplay", input.getInputDisplay());
            args.put("style", input.getStyle());
            args.put("maxLength", input.getMaxLength());
            args.put("size", input.getSize());
            // Boolean values are stored by SQLite as integer 1 or 0.
            args.put("reloadOnChange", input.isReloadOnChange());
            args.put("visible", input.isVisible());
            args.put("newLine", input.isNewLine());
            args.put("readOnly", input.isReadOnly());
            args.put("numericOnly", input.isNumericOnly());
            args.put("mandatory", input.isMandatory());
            args.put("assignedF4PageName", input.getAssignedF4PageName());
            args.put("assignedF4PageId", input.getAssignedF4PageId());
            args.put("assignedF4GeneratePageId", input.isAssignedF4GeneratePageId());
            args.put("assignedF4SendInputs", input.isAssignedF4SendInputs());
            args.put("assignedF4IconURL", input.getAssignedF4IconURL());
            args.put("validationErrorText", input.getValidationErrorText());
            args.put("marginTop", input.getMarginTop());
            args.put("marginBottom", input.getMarginBottom());

            // Only the first matching instanceof branch runs. If an input type extends another
            // checked type, it must be tested before that type or it will be stored in the wrong
            // table.
            if (input instanceof ButtonInput) {
                ButtonInput button = (ButtonInput) input;
                args.put("passwordChar", button.isPasswordChar());
                args.put("value", button.getValue());
                args.put("linkUrl", button.getLinkUrl());
                args.put("inAppLinkUrl", button.getInAppLinkUrl());

                args.put("linkPageName", button.getLinkPageName());
                args.put("linkPageId", button.getLinkPageId());
                args.put("linkOnlineOnly", button.isLinkOnlineOnly());
                args.put("flushCacheOfThisPage", button.isFlushCacheOfThisPage());
                args.put("flushCacheOfParentPage", button.isFlushCacheOfParentPage());
                args.put("enabendOnChangeData", button.isEnabendOnChangeData());
                args.put("disableInDemoMode", button.isDisableInDemoMode());
                args.put("onEnterButtonClick", button.isOnEnterButtonClick());
                args.put("enabled", button.isEnabled());
                args.put("onBarcodeScan", button.isOnBarcodeScan());

                args.put("inAppLinkUrlUseAuth", button.getInAppLinkUrlUseAuth());
                args.put("inAppLinkReloadOnBack", button.isInAppLinkReloadOnBack());
                args.put("confirmationText", button.getConfirmationText());
                args.put("confirmationTitle", button.getConfirmationTitle());
                args.put("inAppLinkSendDeviceId", button.isInAppLinkSendDeviceId());
                args.put("inAppLinkSendInputValues", button.isInAppLinkSendInputValues());
                args.put("sendInputs", button.isSendInputs());
                args.put("uploadBackground", button.isUploadBackground());
                args.put("uploadBackgroundOriginPage", button.getUploadBackgroundOriginPage());
                args.put("uploadBackgroundDescription", button.getUploadBackgroundDescription());
                args.put("uploadBackgroundSendModeMultiple", button.isUploadBackgroundSendModeMultiple());
                args.put("loadNonCachedChildLink", button.isLoadNonCachedChildLink());
                args.put("inAppLinkOpenFullscreen", button.isInAppLinkOpenFullscreen());

                args.put("iconPosition",button.getIconPosition());
                args.put("paddingVertical", button.getPaddingVertical());

                // The button row must exist before its child rows, since each child references the
                // returned buttonInputId. That id is -1 if the insert failed.
                long buttonInputId = db.insert("data_services_button_input", null, args);

                // A missing GET parameter table is allowed and simply adds no rows. Every value
                // must be a String, or the cast throws ClassCastException.
                if (button.getLinkUrlGETParameters() != null) {
                    Enumeration<String> linkUrlGETParametersEnumeration = button.getLinkUrlGETParameters().keys();
                    while (linkUrlGETParametersEnumeration.hasMoreElements()) {
                        String key = linkUrlGETParametersEnumeration.nextElement();
                        String value = (String) button.getLinkUrlGETParameters().get(key);
                        addLinkUrlGETParameter(db, configId, buttonInputId, key, value);
                    }
                }

                // getIconUrls() is dereferenced without a null check, so it must return a non-null
                // table here. One row is written per icon set, and every value must be a String.
                Enumeration<String> buttonIconURLEnumeration = button.getIconUrls().keys();
                while (buttonIconURLEnumeration.hasMoreElements()) {
                    String iconSet = buttonIconURLEnumeration.nextElement();
                    String iconURL = (String) button.getIconUrls().get(iconSet);
                    addButtonIconUrl(db, configId, buttonInputId, iconSet, iconURL);
                }

                // A null reload-page list adds no rows. Pages keep their list order.
                final List<String> uploadBackgroundReloadPages = button.getUploadBackgroundReloadPages();
                if (uploadBackgroundReloadPages != null) {
                    for (int k = 0; k < uploadBackgroundReloadPages.size(); k++) {
                        addButtonUploadBackgroundReloadPage(db, configId, buttonInputId, uploadBackgroundReloadPages.get(k));
                    }
                }

                // Buttons are the only input type here that store an enabled formula (type 4).
                // Each formula is written only when it is present.
                if (button.getEnabledFormula() != null) {
                    addFormula(db, configId, buttonInputId, 1, 4, button.getEnabledFormula());
                }
                if (button.getVisibleFormula() != null) {
                    addFormula(db, configId, buttonInputId, 1, 2, button.getVisibleFormula());
                }
                if (button.getReadOnlyFormula() != null) {
                    addFormula(db, configId, buttonInputId, 1, 3, button.getReadOnlyFormula());
                }
                if (button.getMandatoryFormula() != null) {
                    addFormula(db, configId, buttonInputId, 1, 1, button.getMandatoryFormula());
                }
                if (button.getValidationFormula() != null) {
                    addFormula(db, configId, buttonInputId, 1, 5, button.getValidationFormula());
                }

            } else if (input instanceof TextInput) {
                TextInput textInput = (TextInput) input;
                args.put("passwordChar", textInput.isPasswordChar());
                args.put("value", textInput.getValue());
                args.put("textFilter", textInput.getTextFilter());
                args.put("multiline", textInput.getMultiline());
                args.put("isBarcodeField", textInput.isBarcodeField());
                args.put("alwaysShowLabel", textInput.isAlwaysShowLabel());
                args.put("type", textInput.getType());
                args.put("numberDecimalPlaces", textInput.getNumberDecimalPlaces());
                args.put("numberMaxPlaces", textInput.getNumberMaxPlaces());
                args.put("numberSigned", textInput.isNumberSigned());
                args.put("textFilterRegex", textInput.getTextFilterRegex());
                args.put("barcodeAssumeGS1", textInput.isBarcodeField());

                // Text inputs use input type 2 in their formula rows. The row id links each
                // formula to this text input.
                long textInputId = db.insert("data_services_text_input", null, args);
                if (textInput.getVisibleFormula() != null) {
                    addFormula(db, configId, textInputId, 2, 2, textInput.getVisibleFormula());
                }
                if (textInput.getReadOnlyFormula() != null) {
                    addFormula(db, configId, textInputId, 2, 3, textInput.getReadOnlyFormula());
                }
                if (textInput.getMandatoryFormula() != null) {
                    addFormula(db, configId, textInputId, 2, 1, textInput.getMandatoryFormula());
                }
                if (textInput.getValidationFormula() != null) {
                    addFormula(db, configId, textInputId, 2, 5, textInput.getValidationFormula());
                }
            }

             else if (input instanceof DateInput) {
                DateInput dateInput = (DateInput) input;
                args.put("passwordChar", dateInput.isPasswordChar());
                args.put("dateFormat", dateInput.getDateFormat());
                args.put("minuteIncrement", dateInput.getMinuteIncrement());
                args.put("showDayOfWeek", dateInput.isShowDayOfWeek());
                args.put("date", dateInput.getDate());

                // Date inputs use input type 5. Only visible, read-only, mandatory and validation
                // formulas are kept.
                long dateInputId = db.insert("data_services_date_input", null, args);

                if (dateInput.getVisibleFormula() != null) {
                    addFormula(db, configId, dateInputId, 5, 2, dateInput.getVisibleFormula());
                }
                if (dateInput.getReadOnlyFormula() != null) {
                    addFormula(db, configId, dateInputId, 5, 3, dateInput.getReadOnlyFormula());
                }
                if (dateInput.getMandatoryFormula() != null) {
                    addFormula(db, configId, dateInputId, 5, 1, dateInput.getMandatoryFormula());
                }
                if (dateInput.getValidationFormula() != null) {
                    addFormula(db, configId, dateInputId, 5, 5, dateInput.getValidationFormula());
                }
            }

             else if (input instanceof CheckboxInput) {
                CheckboxInput checkboxInput = (CheckboxInput) input;
                args.put("passwordChar", checkboxInput.isPasswordChar());
                args.put("value", checkboxInput.getValue());

                // The checkbox row is inserted before its icon URLs, because they reference
                // checkboxinputId.
                long checkboxinputId = db.insert("data_services_checkbox_input", null, args);

                // Same rule as for buttons: getIconUrls() must not be null, and every value must
                // be a String.
                Enumeration<String> iconUrlsEnumeration = checkboxInput.getIconUrls().keys();
                while (iconUrlsEnumeration.hasMoreElements()) {
                    String iconSet = iconUrlsEnumeration.nextElement();
                    String iconURL = (String) checkboxInput.getIconUrls().get(iconSet);
                    addCheckboxIconUrl(db, configId, checkboxinputId, iconSet, iconURL);
                }

                if (checkboxInput.getVisibleFormula() != null) {
                    addFormula(db, configId, checkboxinputId, 3, 2, checkboxInput.getVisibleFormula());
                }
                if (checkboxInput.getReadOnlyFormula() != null) {
                    addFormula(db, configId, checkboxinputId, 3, 3, checkboxInput.getReadOnlyFormula());
                }
                if (checkboxInput.getMandatoryFormula() != null) {
                    addFormula(db, configId, checkboxinputId, 3, 1, checkboxInput.getMandatoryFormula());
                }
                if (checkboxInput.getValidationFormula() != null) {
                    addFormula(db, configId, checkboxinputId, 3, 5, checkboxInput.getValidationFormula());
                }
            }

             else if (input instanceof ChoiceInput) {
                 ChoiceInput choiceInput = (ChoiceInput) input;
                 args.put("passwordChar", choiceInput.isPasswordChar());
                 args.put("choice", choiceInput.getChoice());
                 args.put("dependingOn", choiceInput.getDependingOn());

                 args.put("type", choiceInput.getType());
                 args.put("showKeys", choiceInput.isShowKeys());
                 args.put("showSearchBar", choiceInput.isShowSearchBar());
                 args.put("showSearchBarWildcardFormat", choiceInput.getShowSearchBarWildcardFormat());
                 args.put("showIndex", choiceInput.isShowIndex());
                 args.put("startWithEmptyList", choiceInput.isStartWithEmptyList());
                 args.put("valueConnectedTo", choiceInput.getValueConnectedTo());
                 args.put("copyInputFrom", choiceInput.getCopyInputFrom());

                 // The choice input row id is the parent for all of its options and formulas.
                 long choiceInputId = db.insert("data_services_choice_input", null, args);

                 // Every element of getChoices() must be a ChoiceOptionImpl, or the cast throws
                 // ClassCastException. Options are added in iteration order.
                 for (Object o : choiceInput.getChoices()) {
                     ChoiceOptionImpl choiceOption = (ChoiceOptionImpl) o;
                     addChoiceOption(db, choiceInputId, configId, choiceOption);
                 }

                 if (choiceInput.getVisibleFormula() != null) {
                     addFormula(db, configId, choiceInputId, 4, 2, choiceInput.getVisibleFormula());
                 }
                 if (choiceInput.getReadOnlyFormula() != null) {
                     addFormula(db, configId, choiceInputId, 4, 3, choiceInput.getReadOnlyFormula());
                 }
                 if (choiceInput.getMandatoryFormula() != null) {
                     addFormula(db, configId, choiceInputId, 4, 1, choiceInput.getMandatoryFormula());
                 }
                 if (choiceInput.getValidationFormula() != null) {
                     addFormula(db, configId, choiceInputId, 4, 5, choiceInput.getValidationFormula());
                 }
             }

              else if (input instanceof PhotoInput) {
                  PhotoInput photoInput = (PhotoInput) input;
                  args.put("passwordChar", photoInput.isPasswordChar());
                  args.put("photoMaxSize", photoInput.getPhotoMaxSize());
                  args.put("photoEnableCamera", photoInput.isPhotoEnableCamera());
                  args.put("photoEnableAlbum", photoInput.isPhotoEnableAlbum());
                  args.put("photoFormat", photoInput.getPhotoFormat());

                  // Photo inputs use input type 6 for their formulas.
                  long photoInputId = db.insert("data_services_photo_input", null, args);
                  if (photoInput.getVisibleFormula() != null) {
                      addFormula(db, configId, photoInputId, 6, 2, photoInput.getVisibleFormula());
                  }
                  if (photoInput.getReadOnlyFormula() != null) {
                      addFormula(db, configId, photoInputId, 6, 3, photoInput.getReadOnlyFormula());
                  }
                  if (photoInput.getMandatoryFormula() != null) {
                      addFormula(db, configId, photoInputId, 6, 1, photoInput.getMandatoryFormula());
                  }
                  if (photoInput.getValidationFormula() != null) {
                      addFormula(db, configId, photoInputId, 6, 5, photoInput.getValidationFormula());
                  }
              }

             else if (input instanceof GPSInput) {
                GPSInput gpsInput = (GPSInput) input;
                args.put("passwordChar", gpsInput.isPasswordChar());

                // A GPS input has no columns of its own beyond passwordChar and the shared ones.
                // Its formulas use input type 7.
                long gpsInputId = db.insert("data_services_gps_input", null, args);
                if (gpsInput.getVisibleFormula() != null) {
                    addFormula(db, configId, gpsInputId, 7, 2, gpsInput.getVisibleFormula());
                }
                if (gpsInput.getReadOnlyFormula() != null) {
                    addFormula(db, configId, gpsInputId, 7, 3, gpsInput.getReadOnlyFormula());
                }
                if (gpsInput.getMandatoryFormula() != null) {
                    addFormula(db, configId, gpsInputId, 7, 1, gpsInput.getMandatoryFormula());
                }
                if (gpsInput.getValidationFormula() != null) {
                    addFormula(db, configId, gpsInputId, 7, 5, gpsInput.getValidationFormula());
                }
            }

             else if (input instanceof SummaryInput) {
                SummaryInput summInput = (SummaryInput) input;
                args.put("passwordChar", summInput.isPasswordChar());
                args.put("summaryHTMLBodyTemplate", summInput.getSummaryHTMLBodyTemplate());
                args.put("summaryHTMLStyle", summInput.getSummaryHTMLStyle());
                args.put("summaryFormat", summInput.getSummaryFormat());
                args.put("summaryImageFormat", summInput.getSummaryImageFormat());
                args.put("summaryImageMaxSize", summInput.getSummaryImageMaxSize());
                args.put("summaryImageJpegCompression", summInput.getSummaryImageJpegCompression());
                args.put("summarySignatureFormat", summInput.getSummarySignatureFormat());
                args.put("summarySignatureMaxSize", summInput.getSummarySignatureMaxSize());
                args.put("summarySignatureJpegCompression", summInput.getSummarySignatureJpegCompression());

                // Summary inputs get no formulas and no child rows, so the returned id is not
                // needed.
                db.insert("data_services_summary_input", null, args);
            }
        }

        /**
         * The button's GET parameters are stored one key/value pair per row under inputId, which
         * holds the button row id.
         */
        private void addLinkUrlGETParameter(SQLiteDatabase db, int configId, long buttonInputId, String theKey, String theValue) {
            ContentValues newValues = new ContentValues();
            newValues.put("configId", configId);
            newValues.put("inputId", buttonInputId);
            newValues.put("theKey", theKey);
            newValues.put("theValue", theValue);
            db.insert("data_services_link_url_get_parameter", null, newValues);
        }

        /**
         * Each row maps one icon set name to one URL for a single button.
         */
        private void addButtonIconUrl(SQLiteDatabase db, int configId, long buttonInputId, String key, String value) {
            ContentValues newValues = new ContentValues();
            newValues.put("configId", configId);
            newValues.put("buttonInputId", buttonInputId);
            newValues.put("iconURL", value);
            newValues.put("iconSet", key);
            db.insert("data_services_button_icon_url_input", null, newValues);
        }

        /**
         * Each row stores one page name for a button's background upload.
         */
        private void addButtonUploadBackgroundReloadPage(SQLiteDatabase db, int configId, long buttonInputId, String pageName) {
            ContentValues newValues = new ContentValues();
            newValues.put("configId", configId);
            newValues.put("buttonInputId", buttonInputId);
            newValues.put("pageName", pageName);
            db.insert("data_services_button_upload_background_reload_page_input", null, newValues);
        }

        /**
         * This works like addButtonIconUrl, but the rows go into the checkbox table and are keyed
         * by checkboxInputId.
         */
        private void addCheckboxIconUrl(SQLiteDatabase db, int configId, long checkboxinputId, String key, String value) {
            ContentValues newValues = new ContentValues();
            newValues.put("configId", configId);
            newValues.put("checkboxInputId", checkboxinputId);
            newValues.put("iconURL", value);
            newValues.put("iconSet", key);
            db.insert("data_services_checkbox_input_icon_url", null, newValues);
        }

        /**
         * These rows are keyed by pageKey, pageIdKey and inputsKey rather than by configId. That
         * ties them to a stored page's input value instead of to the configuration.
         */
        private void addButtonInputValueIconUrl(SQLiteDatabase db, int pageKey, int pageIdKey, int inputsKey, long buttonInputValueId, String iconSet, String iconUrl) {
            ContentValues newValues = new ContentValues();
            newValues.put("pageKey", pageKey);
            newValues.put("pageIdKey", pageIdKey);
            newValues.put("inputsKey", inputsKey);
            newValues.put("inputValueId", buttonInputValueId);
            newValues.put("iconURL", iconUrl);
            newValues.put("iconSet", iconSet);
            db.insert("data_services_button_input_value_icon_url", null, newValues);
        }

        /**
         * This uses the same page-based keys as addButtonInputValueIconUrl, with one row per
         * reload page name.
         */
        private void addButtonInputValueUploadBackgroundReloadPage(SQLiteDatabase db, int pageKey, int pageIdKey, int inputsKey, long buttonInputValueId, String pageName) {
            ContentValues newValues = new ContentValues();
            newValues.put("pageKey", pageKey);
            newValues.put("pageIdKey", pageIdKey);
            newValues.put("inputsKey", inputsKey);
            newValues.put("inputValueId", buttonInputValueId);
            newValues.put("pageName", pageName);
            db.insert("data_services_button_input_value_upload_background_reload_page", null, newValues);
        }

}
