package com.dalverix.android.sap.services.impl;

import android.app.Service;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import com.dalverix.android.sap.services.PersistenceService;
import com.dalverix.sap.shared.materials.dataservices.inputs.ButtonInput;
import com.dalverix.sap.shared.materials.dataservices.inputs.GPSInput;
import com.dalverix.sap.shared.materials.dataservices.inputs.PhotoInput;
import com.dalverix.sap.shared.materials.dataservices.inputs.SummaryInput;
import com.dalverix.sap.shared.materials.dataservices.inputs.TextInput;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

/**
 * Writes page input definitions to SQLite, one table per input kind. Every row carries the same
 * four keys (pageKey, pageIdKey, inputsKey, inputValueId) so the inputs of one page can be found
 * again across all the per-kind tables.
 */
public class PersistenceServiceImpl extends Service implements PersistenceService {

	/**
	 * Stores one text input together with its optional formulas. The formula rows point at the row
	 * id that this insert returns, so the formulas must be written after the input row.
	 */
	private void addDataServiceTextInputValue(final SQLiteDatabase database, final TextInput textInputValue, final int pageKey, final int pageIdKey, final int inputsKey, final long inputValueId) {
		final ContentValues values = new ContentValues();
		values.put("pageKey", pageKey);
		values.put("pageIdKey", pageIdKey);
		values.put("inputsKey", inputsKey);
		values.put("inputValueId", inputValueId);
		values.put("boxname", textInputValue.getBoxname());
		values.put("name", textInputValue.getName());
		values.put("label", textInputValue.getLabel());
		values.put("sortorder", textInputValue.getSortorder());
		values.put("inputDisplay", textInputValue.getInputDisplay());
		values.put("style", textInputValue.getStyle());
		values.put("maxLength", textInputValue.getMaxLength());
		values.put("size", textInputValue.getSize());
		values.put("reloadOnChange", textInputValue.isReloadOnChange());
		values.put("visible", textInputValue.isVisible());
		values.put("newLine", textInputValue.isNewLine());
		values.put("readOnly", textInputValue.isReadOnly());
		values.put("numericOnly", textInputValue.isNumericOnly());
		values.put("mandatory", textInputValue.isMandatory());
		values.put("passwordChar", textInputValue.isPasswordChar());
		
		values.put("value", textInputValue.getValue());
		values.put("textFilter", textInputValue.getTextFilter());
		values.put("multiline", textInputValue.getMultiline());
		values.put("isBarcodeField", textInputValue.isBarcodeField());
		values.put("alwaysShowLabel", textInputValue.isAlwaysShowLabel());
		
		values.put("assignedF4PageName", textInputValue.getAssignedF4PageName());
		values.put("assignedF4PageId", textInputValue.getAssignedF4PageId());
		values.put("assignedF4GeneratePageId", textInputValue.isAssignedF4GeneratePageId());
		values.put("assignedF4SendInputs", textInputValue.isAssignedF4SendInputs());
		values.put("assignedF4IconURL", textInputValue.getAssignedF4IconURL());
		values.put("type", textInputValue.getType());
		values.put("numberDecimalPlaces", textInputValue.getNumberDecimalPlaces());
		values.put("numberMaxPlaces", textInputValue.getNumberMaxPlaces());
		values.put("numberSigned", textInputValue.isNumberSigned());
		values.put("textFilterRegex", textInputValue.getTextFilterRegex());
		values.put("validationErrorText", textInputValue.getValidationErrorText());
		values.put("marginTop", textInputValue.getMarginTop());
		values.put("marginBottom", textInputValue.getMarginBottom());
		values.put("barcodeAssumeGS1", textInputValue.isBarcodeAssumeGS1());

		// SQLiteDatabase.insert returns the new row id, or -1 if the insert fails. That value is
		// passed to the formula rows below without being checked.
		final long textInputId = database.insert("data_services_text_input_value", null, values);

		// In the formula calls, the fifth argument identifies the input kind and is 2 for text
		// inputs. The sixth identifies the formula kind and is the same for every input kind:
		// mandatory 1, visible 2, read-only 3, enabled 4, validation 5. A null formula writes no
		// row.
		if (textInputValue.getVisibleFormula() != null)
			addFormulaInputValue(database, pageKey, pageIdKey, inputsKey, textInputId, 2, 2, textInputValue.getVisibleFormula());
		if (textInputValue.getReadOnlyFormula() != null)
			addFormulaInputValue(database, pageKey, pageIdKey, inputsKey, textInputId, 2, 3, textInputValue.getReadOnlyFormula());				
		if (textInputValue.getMandatoryFormula() != null)
			addFormulaInputValue(database, pageKey, pageIdKey, inputsKey, textInputId, 2, 1, textInputValue.getMandatoryFormula());				
		if (textInputValue.getValidationFormula() != null)
			addFormulaInputValue(database, pageKey, pageIdKey, inputsKey, textInputId, 2, 5, textInputValue.getValidationFormula());				
	}

	/**
	 * Stores one photo input and its optional formulas, using the same column layout as the text
	 * input for the shared fields. The photo-specific columns take the place of the text columns.
	 */
	private void addDataServicePhotoInputValue(final SQLiteDatabase database, final PhotoInput photoInputValue, final int pageKey, final int pageIdKey, final int inputsKey, final long inputValueId) {
		final ContentValues values = new ContentValues();
		values.put("pageKey", pageKey);
		values.put("pageIdKey", pageIdKey);
		values.put("inputsKey", inputsKey);
		values.put("inputValueId", inputValueId);
		values.put("boxname", photoInputValue.getBoxname());
		values.put("name", photoInputValue.getName());
		values.put("label", photoInputValue.getLabel());
		values.put("sortorder", photoInputValue.getSortorder());
		values.put("inputDisplay", photoInputValue.getInputDisplay());
		values.put("style", photoInputValue.getStyle());
		values.put("maxLength", photoInputValue.getMaxLength());
		values.put("size", photoInputValue.getSize());
		values.put("reloadOnChange", photoInputValue.isReloadOnChange());
		values.put("visible", photoInputValue.isVisible());
		values.put("newLine", photoInputValue.isNewLine());
		values.put("readOnly", photoInputValue.isReadOnly());
		values.put("numericOnly", photoInputValue.isNumericOnly());
		values.put("mandatory", photoInputValue.isMandatory());
		values.put("passwordChar", photoInputValue.isPasswordChar());

		values.put("photoMaxSize", photoInputValue.getPhotoMaxSize());
		values.put("photoEnableCamera", photoInputValue.isPhotoEnableCamera());
		values.put("photoEnableAlbum", photoInputValue.isPhotoEnableAlbum());
		values.put("photoFormat", photoInputValue.getPhotoFormat());
		
		values.put("assignedF4PageName", photoInputValue.getAssignedF4PageName());
		values.put("assignedF4PageId", photoInputValue.getAssignedF4PageId());
		values.put("assignedF4GeneratePageId", photoInputValue.isAssignedF4GeneratePageId());
		values.put("assignedF4SendInputs", photoInputValue.isAssignedF4SendInputs());
		values.put("assignedF4IconURL", photoInputValue.getAssignedF4IconURL());
		values.put("validationErrorText", photoInputValue.getValidationErrorText());
		values.put("marginTop", photoInputValue.getMarginTop());
		values.put("marginBottom", photoInputValue.getMarginBottom());

		// This row id becomes the owner key of the formula rows, so this insert has to run first.
		final long photoInputId = database.insert("data_services_photo_input_value", null, values);

		// Photo inputs use input kind 6 in the formula rows. The formula kinds keep the same
		// numbers as for the other input kinds.
		if (photoInputValue.getVisibleFormula() != null)
			addFormulaInputValue(database, pageKey, pageIdKey, inputsKey, photoInputId, 6, 2, photoInputValue.getVisibleFormula());
		if (photoInputValue.getReadOnlyFormula() != null)
			addFormulaInputValue(database, pageKey, pageIdKey, inputsKey, photoInputId, 6, 3, photoInputValue.getReadOnlyFormula());				
		if (photoInputValue.getMandatoryFormula() != null)
			addFormulaInputValue(database, pageKey, pageIdKey, inputsKey, photoInputId, 6, 1, photoInputValue.getMandatoryFormula());				
		if (photoInputValue.getValidationFormula() != null)
			addFormulaInputValue(database, pageKey, pageIdKey, inputsKey, photoInputId, 6, 5, photoInputValue.getValidationFormula());				
	}

	/**
	 * Stores one GPS input and its optional formulas. Only the shared columns are written, because
	 * this input kind has no columns of its own.
	 */
	private void addDataServiceGpsInputValue(final SQLiteDatabase database, final GPSInput gpsInputValue, final int pageKey, final int pageIdKey, final int inputsKey, final long inputValueId) {
		final ContentValues values = new ContentValues();
		values.put("pageKey", pageKey);
		values.put("pageIdKey", pageIdKey);
		values.put("inputsKey", inputsKey);
		values.put("inputValueId", inputValueId);
		values.put("boxname", gpsInputValue.getBoxname());
		values.put("name", gpsInputValue.getName());
		values.put("label", gpsInputValue.getLabel());
		values.put("sortorder", gpsInputValue.getSortorder());
		values.put("inputDisplay", gpsInputValue.getInputDisplay());
		values.put("style", gpsInputValue.getStyle());
		values.put("maxLength", gpsInputValue.getMaxLength());
		values.put("size", gpsInputValue.getSize());
		values.put("reloadOnChange", gpsInputValue.isReloadOnChange());
		values.put("visible", gpsInputValue.isVisible());
		values.put("newLine", gpsInputValue.isNewLine());
		values.put("readOnly", gpsInputValue.isReadOnly());
		values.put("numericOnly", gpsInputValue.isNumericOnly());
		values.put("mandatory", gpsInputValue.isMandatory());
		values.put("passwordChar", gpsInputValue.isPasswordChar());

		values.put("assignedF4PageName", gpsInputValue.getAssignedF4PageName());
		values.put("assignedF4PageId", gpsInputValue.getAssignedF4PageId());
		values.put("assignedF4GeneratePageId", gpsInputValue.isAssignedF4GeneratePageId());
		values.put("assignedF4SendInputs", gpsInputValue.isAssignedF4SendInputs());
		values.put("assignedF4IconURL", gpsInputValue.getAssignedF4IconURL());
		values.put("validationErrorText", gpsInputValue.getValidationErrorText());
		values.put("marginTop", gpsInputValue.getMarginTop());
		values.put("marginBottom", gpsInputValue.getMarginBottom());

		// This row id becomes the owner key of the formula rows that follow.
		final long gpsInputId = database.insert("data_services_gps_input_value", null, values);

		// GPS inputs use input kind 7 in the formula rows.
		if (gpsInputValue.getVisibleFormula() != null)
			addFormulaInputValue(database, pageKey, pageIdKey, inputsKey, gpsInputId, 7, 2, gpsInputValue.getVisibleFormula());
		if (gpsInputValue.getReadOnlyFormula() != null)
			addFormulaInputValue(database, pageKey, pageIdKey, inputsKey, gpsInputId, 7, 3, gpsInputValue.getReadOnlyFormula());				
		if (gpsInputValue.getMandatoryFormula() != null)
			addFormulaInputValue(database, pageKey, pageIdKey, inputsKey, gpsInputId, 7, 1, gpsInputValue.getMandatoryFormula());				
		if (gpsInputValue.getValidationFormula() != null)
			addFormulaInputValue(database, pageKey, pageIdKey, inputsKey, gpsInputId, 7, 5, gpsInputValue.getValidationFormula());				
	}

	/**
	 * Stores one summary input. No formula rows are written for this kind, so the id returned by
	 * the insert is not needed.
	 */
	private void addDataServiceSummaryInputValue(final SQLiteDatabase database, final SummaryInput summaryInputValue, final int pageKey, final int pageIdKey, final int inputsKey, final long inputValueId) {
		final ContentValues values = new ContentValues();
		values.put("pageKey", pageKey);
		values.put("pageIdKey", pageIdKey);
		values.put("inputsKey", inputsKey);
		values.put("inputValueId", inputValueId);
		values.put("boxname", summaryInputValue.getBoxname());
		values.put("name", summaryInputValue.getName());
		values.put("label", summaryInputValue.getLabel());
		values.put("sortorder", summaryInputValue.getSortorder());
		values.put("inputDisplay", summaryInputValue.getInputDisplay());
		values.put("style", summaryInputValue.getStyle());
		values.put("maxLength", summaryInputValue.getMaxLength());
		values.put("size", summaryInputValue.getSize());
		values.put("reloadOnChange", summaryInputValue.isReloadOnChange());
		values.put("visible", summaryInputValue.isVisible());
		values.put("newLine", summaryInputValue.isNewLine());
		values.put("readOnly", summaryInputValue.isReadOnly());
		values.put("numericOnly", summaryInputValue.isNumericOnly());
		values.put("mandatory", summaryInputValue.isMandatory());
		values.put("passwordChar", summaryInputValue.isPasswordChar());

		values.put("assignedF4PageName", summaryInputValue.getAssignedF4PageName());
		values.put("assignedF4PageId", summaryInputValue.getAssignedF4PageId());
		values.put("assignedF4GeneratePageId", summaryInputValue.isAssignedF4GeneratePageId());
		values.put("assignedF4SendInputs", summaryInputValue.isAssignedF4SendInputs());
		values.put("assignedF4IconURL", summaryInputValue.getAssignedF4IconURL());
		values.put("validationErrorText", summaryInputValue.getValidationErrorText());

		values.put("summaryHTMLBodyTemplate", summaryInputValue.getSummaryHTMLBodyTemplate());
		values.put("summaryHTMLStyle", summaryInputValue.getSummaryHTMLStyle());
		values.put("summaryFormat", summaryInputValue.getSummaryFormat());
		values.put("summaryImageFormat", summaryInputValue.getSummaryImageFormat());
		values.put("summaryImageMaxSize", summaryInputValue.getSummaryImageMaxSize());
		// Compression settings for images and for signatures are stored in separate columns, so
		// the two can be configured independently.
		values.put("summaryImageJpegCompression", summaryInputValue.getSummaryImageJpegCompression());
		
		values.put("summarySignatureFormat", summaryInputValue.getSummarySignatureFormat());
		values.put("summarySignatureMaxSize", summaryInputValue.getSummarySignatureMaxSize());
		values.put("summarySignatureJpegCompression", summaryInputValue.getSummarySignatureJpegCompression());
		
		values.put("marginTop", summaryInputValue.getMarginTop());
		values.put("marginBottom", summaryInputValue.getMarginBottom());

		database.insert("data_services_summary_input_value", null, values);
	}

	// Store a button input in the database.
	private void addDataServiceButtonInputValue(final SQLiteDatabase database, final ButtonInput buttonInputValue, final int pageKey, final int pageIdKey, final int inputsKey, final long inputValueId) {
		// Before ContentValues reaches SQLite, the boolean columns are stored as the integers 0
		// and 1. A null getter result is stored as SQL NULL.
		final ContentValues values = new ContentValues();
		values.put("pageKey", pageKey);
		values.put("pageIdKey", pageIdKey);
		values.put("inputsKey", inputsKey);
		values.put("inputValueId", inputValueId);
		values.put("boxname", buttonInputValue.getBoxname());
		values.put("name", buttonInputValue.getName());
		values.put("label", buttonInputValue.getLabel());
		values.put("sortorder", buttonInputValue.getSortorder());
		values.put("inputDisplay", buttonInputValue.getInputDisplay());
		values.put("style", buttonInputValue.getStyle());
		values.put("maxLength", buttonInputValue.getMaxLength());
		values.put("size", buttonInputValue.getSize());
		values.put("reloadOnChange", buttonInputValue.isReloadOnChange());
		values.put("visible", buttonInputValue.isVisible());
		values.put("newLine", buttonInputValue.isNewLine());
		values.put("readOnly", buttonInputValue.isReadOnly());
		values.put("numericOnly", buttonInputValue.isNumericOnly());
		values.put("mandatory", buttonInputValue.isMandatory());
		values.put("passwordChar", buttonInputValue.isPasswordChar());
		
		values.put("value", buttonInputValue.getValue());
		values.put("linkUrl", buttonInputValue.getLinkUrl());
		values.put("inAppLinkUrl", buttonInputValue.getInAppLinkUrl());
		values.put("linkPageName", buttonInputValue.getLinkPageName());
		values.put("linkPageId", buttonInputValue.getLinkPageId());
		values.put("linkOnlineOnly", buttonInputValue.isLinkOnlineOnly());
		values.put("flushCacheOfThisPage", buttonInputValue.isFlushCacheOfThisPage());
		values.put("flushCacheOfParentPage", buttonInputValue.isFlushCacheOfParentPage());
		values.put("enabendOnChangeData", buttonInputValue.isEnabendOnChangeData());
		values.put("disableInDemoMode", buttonInputValue.isDisableInDemoMode());
		values.put("onEnterButtonClick", buttonInputValue.isOnEnterButtonClick());
		values.put("enabled", buttonInputValue.isEnabled());
		
		values.put("onBarcodeScan", buttonInputValue.isOnBarcodeScan());
		values.put("inAppLinkUrlUseAuth", buttonInputValue.getInAppLinkUrlUseAuth());
		values.put("inAppLinkReloadOnBack", buttonInputValue.isInAppLinkReloadOnBack());
		values.put("confirmationText", buttonInputValue.getConfirmationText());
		values.put("confirmationTitle", buttonInputValue.getConfirmationTitle());
		values.put("inAppLinkSendDeviceId", buttonInputValue.isInAppLinkSendDeviceId());
		
		values.put("assignedF4PageName", buttonInputValue.getAssignedF4PageName());
		values.put("assignedF4PageId", buttonInputValue.getAssignedF4PageId());
		values.put("assignedF4GeneratePageId", buttonInputValue.isAssignedF4GeneratePageId());
		values.put("assignedF4SendInputs", buttonInputValue.isAssignedF4SendInputs());
		values.put("assignedF4IconURL", buttonInputValue.getAssignedF4IconURL());
		
		values.put("inAppLinkSendInputValues", buttonInputValue.isInAppLinkSendInputValues());
		values.put("sendInputs", buttonInputValue.isSendInputs());
		values.put("validationErrorText", buttonInputValue.getValidationErrorText());
		
		values.put("uploadBackground", buttonInputValue.isUploadBackground());
		values.put("uploadBackgroundOriginPage", buttonInputValue.getUploadBackgroundOriginPage());
		values.put("uploadBackgroundDescription", buttonInputValue.getUploadBackgroundDescription());
		values.put("uploadBackgroundSendModeMultiple", buttonInputValue.isUploadBackgroundSendModeMultiple());
		
		values.put("loadNonCachedChildLink", buttonInputValue.isLoadNonCachedChildLink());
		values.put("inAppLinkOpenFullscreen", buttonInputValue.isInAppLinkOpenFullscreen());
		values.put("iconPosition", buttonInputValue.getIconPosition());
		
		values.put("marginTop", buttonInputValue.getMarginTop());
		values.put("marginBottom", buttonInputValue.getMarginBottom());
		values.put("paddingVertical", buttonInputValue.getPaddingVertical());

		// The GET parameter rows and the formula rows below use this returned row id as their
		// owner key.
		final long buttonInputId = database.insert("data_services_button_input_value", null, values);

		// add icon URLs
		final Hashtable<String, String> iconURLs = buttonInputValue.getIconUrls();
		// The icon map is read without a null check, so getIconUrls() must return a map, even an
		// empty one. Hashtable enumeration order is unspecified, so the icon rows are written in
		// no fixed order.
		final Enumeration<String> iconURLKeys = iconURLs.keys();
		while(iconURLKeys.hasMoreElements()) {
			final String key = iconURLKeys.nextElement();
			final String iconURL = iconURLs.get(key);
			// Icon URL rows are keyed by the caller's inputValueId, not by the row id that the
			// insert returned.
			addButtonInputValueIconUrl(database, pageKey, pageIdKey, inputsKey, inputValueId, key, iconURL);
		}

		// add upload background reload pages
		final List<String> uploadBackgroundReloadPages = buttonInputValue.getUploadBackgroundReloadPages();
		// A null list and an empty list both write no reload-page rows. Rows follow the order of
		// the list.
		if (uploadBackgroundReloadPages != null) {
			for (int i = 0; i < uploadBackgroundReloadPages.size(); i++) {
				// Reload-page rows are also keyed by inputValueId.
				addButtonInputValueUploadBackgroundReloadPage(database, pageKey, pageIdKey, inputsKey, inputValueId, uploadBackgroundReloadPages.get(i));
			}
		}

		// add GET link parameters
		if (buttonInputValue.getLinkUrlGETParameters() != null) {
			// The parameter map is fetched again on every pass, so a getter that builds a new map
			// on each call would cost one copy per key. Hashtable allows neither null keys nor
			// null values, so every written key and value is non-null.
			final Enumeration<String> parameters = buttonInputValue.getLinkUrlGETParameters().keys();
			while(parameters.hasMoreElements()) {
				final String key = parameters.nextElement();
				final String value = buttonInputValue.getLinkUrlGETParameters().get(key);
				// Parameter rows are keyed by buttonInputId, the row id that the insert returned.
				addLinkUrlGETParameterInputValue(database, pageKey, pageIdKey, inputsKey, buttonInputId, key, value);
			}
		}
		
		// add formulas
		if (buttonInputValue.getEnabledFormula() != null)
			addFormulaInputValue(database, pageKey, pageIdKey, inputsKey, buttonInputId, 1, 4, buttonInputValue.getEnabledFormula());
		// Button inputs use input kind 1. They are the only kind here that can carry an enabled
		// formula, which is formula kind 4.
		if (buttonInputValue.getVisibleFormula() != null)
			addFormulaInputValue(database, pageKey, pageIdKey, inputsKey, buttonInputId, 1, 2, buttonInputValue.getVisibleFormula());
		if (buttonInputValue.getReadOnlyFormula() != null)
			addFormulaInputValue(database, pageKey, pageIdKey, inputsKey, buttonInputId, 1, 3, buttonInputValue.getReadOnlyFormula());				
		if (buttonInputValue.getMandatoryFormula() != null)
			addFormulaInputValue(database, pageKey, pageIdKey, inputsKey, buttonInputId, 1, 1, buttonInputValue.getMandatoryFormula());				
		if (buttonInputValue.getValidationFormula() != null)
			addFormulaInputValue(database, pageKey, pageIdKey, inputsKey, buttonInputId, 1, 5, buttonInputValue.getValidationFormula());				
	}

}
