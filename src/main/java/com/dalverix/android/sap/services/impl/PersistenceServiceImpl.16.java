package com.dalverix.android.sap.services.impl;

import android.app.Service;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.materials.dataservices.DataServiceConditionImpl;
import com.dalverix.android.sap.materials.dataservices.DataServiceInputValueImpl;
import com.dalverix.android.sap.materials.dataservices.inputs.ButtonInputImpl;
import com.dalverix.android.sap.materials.dataservices.inputs.CheckboxInputImpl;
import com.dalverix.android.sap.materials.dataservices.inputs.ChoiceInputImpl;
import com.dalverix.android.sap.materials.dataservices.inputs.ChoiceOptionImpl;
import com.dalverix.android.sap.materials.dataservices.inputs.DateInputImpl;
import com.dalverix.android.sap.materials.dataservices.inputs.GPSInputImpl;
import com.dalverix.android.sap.materials.dataservices.inputs.PhotoInputImpl;
import com.dalverix.android.sap.materials.dataservices.inputs.SummaryInputImpl;
import com.dalverix.android.sap.materials.dataservices.inputs.TextInputImpl;
import com.dalverix.android.sap.services.PersistenceService;
import com.dalverix.sap.shared.materials.dataservices.DataServiceBox;
import com.dalverix.sap.shared.materials.dataservices.DataServiceCondition;
import com.dalverix.sap.shared.materials.dataservices.DataServiceInputValue;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class PersistenceServiceImpl extends Service implements PersistenceService
{
	/**
	 * Loads every stored input value of one box and adds it to boxImpl in the order the database
	 * returns the rows. For each row it attaches plain attributes, multi-valued attributes and
	 * conditions, then at most one typed input. The typed tables are probed in a fixed order:
	 * button, text, date, checkbox, choice, photo, gps, summary. The first table that has a row
	 * for the value wins, and the later tables are not queried.
	 */
	private void loadDataServiceInputValuesForBox(int pageKey, int pageIdKey, int inputsKey, SQLiteDatabase dbRead,
			DataServiceBox boxImpl, long boxId)
	{
		String sql = "pageKey = ? AND pageIdKey = ? AND inputsKey = ? AND boxId = ?";
		String[] selArgs =
			{ Integer.toString(pageKey), Integer.toString(pageIdKey), Integer.toString(inputsKey),
					Long.toString(boxId) };
		
		// A null projection returns all columns, so every numeric index read below depends on the
		// column order of each table; adding or reordering a column shifts every later index. No
		// orderBy is passed, so row order is whatever SQLite returns.
		Cursor selectInputValues = dbRead.query("data_services_input_value", null, sql, selArgs, null, null, null);
		try
		{
			while (selectInputValues != null && selectInputValues.moveToNext())
			{
				// Column 0 is the row id. The child tables below are matched on it through
				// inputValueId, together with the same pageKey, pageIdKey and inputsKey.
				long dataServicesInputValueId = selectInputValues.getLong(0);
				DataServiceInputValue inputValue = new DataServiceInputValueImpl();
				inputValue.setName(selectInputValues.getString(5));
				inputValue.setValue(selectInputValues.getString(6));
				inputValue.setSecondValue(selectInputValues.getString(7));
				
				// data_services_input_value_attributes
				sql = "pageKey = ? AND pageIdKey = ? AND inputsKey = ? AND inputValueId = ?";
				selArgs =
					new String[]
				{ Integer.toString(pageKey), Integer.toString(pageIdKey), Integer.toString(inputsKey),
						Long.toString(dataServicesInputValueId) };
				Cursor selectInputValuesAttributes =
					dbRead.query("data_services_input_value_attributes", null, sql, selArgs, null, null, null);
				try
				{
					while (selectInputValuesAttributes != null && selectInputValuesAttributes.moveToNext())
					{
						String attributeName = selectInputValuesAttributes.getString(4);
						String attributeValue = selectInputValuesAttributes.getString(5);
						
						inputValue.addAttribute(attributeName, attributeValue);
					}
				}
				finally
				{
					if (selectInputValuesAttributes != null)
					{
						try
						{
							selectInputValuesAttributes.close();
						}
						catch (Exception e)
						{
							Logger.w("PersistenceService", "close cursor failed", e);
						}
					}
				}
				
				// data_services_input_value_multi_attributes
				Cursor selectInputMultiValuesAttributes =
					dbRead.query("data_services_input_value_multi_attributes", null, sql, selArgs, null, null, null);
				try
				{
					while (selectInputMultiValuesAttributes != null && selectInputMultiValuesAttributes.moveToNext())
					{
						String attributeName = selectInputMultiValuesAttributes.getString(4);
						String attributeValue = selectInputMultiValuesAttributes.getString(5);
						
						// Values are grouped per attribute name in cursor order, and repeated rows
						// are all kept. For example, rows (a,x), (a,y), (b,z) give a -> [x, y] and
						// b -> [z].
						if (!inputValue.getMultiAttributes().containsKey(attributeName))
						{
							inputValue.getMultiAttributes().put(attributeName, new Vector<String>());
						}
						inputValue.getMultiAttributes().get(attributeName).add(attributeValue);
					}
				}
				finally
				{
					if (selectInputMultiValuesAttributes != null)
					{
						try
						{
							selectInputMultiValuesAttributes.close();
						}
						catch (Exception e)
						{
							Logger.w("PersistenceService", "close cursor failed", e);
						}
					}
				}
				
				// data_services_input_value_conditions
				Cursor selectInputValueConditions =
					dbRead.query("data_services_input_value_conditions", null, sql, selArgs, null, null, null);
				try
				{
					while (selectInputValueConditions.moveToNext())
					{
						String attributeName = selectInputValueConditions.getString(4);
						DataServiceCondition condition = new DataServiceConditionImpl();
						condition.setOperator(selectInputValueConditions.getString(5));
						condition.setName(selectInputValueConditions.getString(6));
						condition.setInputName(selectInputValueConditions.getString(7));
						condition.setInputValue(selectInputValueConditions.getString(8));
						// Conditions are grouped by attribute name the same way, so several
						// conditions under one name keep their row order.
						if (!inputValue.getConditions().containsKey(attributeName))
						{
							inputValue.getConditions().put(attributeName, new Vector<DataServiceCondition>());
						}
						inputValue.getConditions().get(attributeName).add(condition);
					}
				}
				finally
				{
					if (selectInputValueConditions != null)
					{
						try
						{
							selectInputValueConditions.close();
						}
						catch (Exception e)
						{
							Logger.w("PersistenceService", "close cursor failed", e);
						}
					}
				}
				
				// data_services_button_input_value
				boolean hasLoadedInput = false;
				sql = "pageKey = ? AND pageIdKey = ? AND inputsKey = ? AND inputValueId = ?";
				selArgs =
					new String[]
				{ Integer.toString(pageKey), Integer.toString(pageIdKey), Integer.toString(inputsKey),
						Long.toString(dataServicesInputValueId) };
				Cursor selectInputValueButton =
					dbRead.query("data_services_button_input_value", null, sql, selArgs, null, null, null);
				try
				{
					// Only the first matching row is used; any further rows for the same value are
					// ignored.
					if (selectInputValueButton != null && selectInputValueButton.moveToFirst())
					{
						long dataServicesButtonInputValueId = selectInputValueButton.getLong(0);
						ButtonInputImpl buttonInput = new ButtonInputImpl();
						buttonInput.setBoxname(selectInputValueButton.getString(5));
						buttonInput.setName(selectInputValueButton.getString(6));
						buttonInput.setLabel(selectInputValueButton.getString(7));
						buttonInput.setSortorder(selectInputValueButton.getInt(8));
						buttonInput.setInputDisplay(selectInputValueButton.getString(9));
						buttonInput.setStyle(selectInputValueButton.getString(10));
						buttonInput.setMaxLength(selectInputValueButton.getInt(11));
						buttonInput.setSize(selectInputValueButton.getInt(12));
						// Flags are stored as integers, and only exactly 1 reads as true; 0, any
						// other number or NULL (which getInt returns as 0) reads as false.
						buttonInput.setReloadOnChange(selectInputValueButton.getInt(13) == 1);
						buttonInput.setVisible(selectInputValueButton.getInt(14) == 1);
						buttonInput.setNewLine(selectInputValueButton.getInt(15) == 1);
						buttonInput.setReadOnly(selectInputValueButton.getInt(16) == 1);
						buttonInput.setNumericOnly(selectInputValueButton.getInt(17) == 1);
						buttonInput.setMandatory(selectInputValueButton.getInt(18) == 1);
						buttonInput.setPasswordChar(selectInputValueButton.getInt(19) == 1);
						buttonInput.setValue(selectInputValueButton.getString(20));
						buttonInput.setLinkUrl(selectInputValueButton.getString(21));
						buttonInput.setInAppLinkUrl(selectInputValueButton.getString(22));
						buttonInput.setLinkPageName(selectInputValueButton.getString(23));
						buttonInput.setLinkPageId(selectInputValueButton.getString(24));
						buttonInput.setLinkOnlineOnly(selectInputValueButton.getInt(25) == 1);
						buttonInput.setFlushCacheOfThisPage(selectInputValueButton.getInt(26) == 1);
						buttonInput.setFlushCacheOfParentPage(selectInputValueButton.getInt(27) == 1);
						buttonInput.setEnabendOnChangeData(selectInputValueButton.getInt(28) == 1);
						buttonInput.setDisableInDemoMode(selectInputValueButton.getInt(29) == 1);
						buttonInput.setOnEnterButtonClick(selectInputValueButton.getInt(30) == 1);
						buttonInput.setEnabled(selectInputValueButton.getInt(31) == 1);
						buttonInput.setOnBarcodeScan(selectInputValueButton.getInt(32) == 1);
						buttonInput.setInAppLinkUrlUseAuth(selectInputValueButton.getString(33));
						buttonInput.setInAppLinkReloadOnBack(selectInputValueButton.getInt(34) == 1);
						buttonInput.setConfirmationText(selectInputValueButton.getString(35));
						buttonInput.setConfirmationTitle(selectInputValueButton.getString(36));
						buttonInput.setInAppLinkSendDeviceId(selectInputValueButton.getInt(37) == 1);
						buttonInput.setAssignedF4PageName(selectInputValueButton.getString(38));
						buttonInput.setAssignedF4PageId(selectInputValueButton.getString(39));
						buttonInput.setAssignedF4GeneratePageId(selectInputValueButton.getInt(40) == 1);
						buttonInput.setAssignedF4SendInputs(selectInputValueButton.getInt(41) == 1);
						buttonInput.setAssignedF4IconURL(selectInputValueButton.getString(42));
						buttonInput.setInAppLinkSendInputValues(selectInputValueButton.getInt(43) == 1);
						buttonInput.setSendInputs(selectInputValueButton.getInt(44) == 1);
						buttonInput.setValidationErrorText(selectInputValueButton.getString(45));
						buttonInput.setUploadBackground(selectInputValueButton.getInt(46) == 1);
						buttonInput.setUploadBackgroundOriginPage(selectInputValueButton.getString(47));
						buttonInput.setUploadBackgroundDescription(selectInputValueButton.getString(48));
						buttonInput.setUploadBackgroundSendModeMultiple(selectInputValueButton.getInt(49) == 1);
						buttonInput.setLoadNonCachedChildLink(selectInputValueButton.getInt(50) == 1);
						buttonInput.setInAppLinkOpenFullscreen(selectInputValueButton.getInt(51) == 1);
						buttonInput.setIconPosition(selectInputValueButton.getString(52));
						buttonInput.setMarginTop(selectInputValueButton.getInt(53));
						buttonInput.setMarginBottom(selectInputValueButton.getInt(54));
						buttonInput.setPaddingVertical(selectInputValueButton.getInt(55));
						
						// GET parameters are keyed by the button row's own id from column 0, not
						// by the input value id.
						buttonInput.setLinkUrlGETParameters(loadLinkUrlGETParameterInputValue(dbRead, pageKey,
							pageIdKey, inputsKey, dataServicesButtonInputValueId));
						
						// formula input types: 1 button, 2 text, 3 checkbox, 4 choice, 5 date, 6 photo, 7 gps;
						// triggers: 1 mandatory, 2 visible, 3 read only, 4 enabled, 5 validation
						buttonInput.setEnabledFormula(loadFormulaInputValue(dbRead, dataServicesButtonInputValueId,
							1, 4));
						buttonInput.setVisibleFormula(loadFormulaInputValue(dbRead, dataServicesButtonInputValueId,
							1, 2));
						buttonInput.setReadOnlyFormula(loadFormulaInputValue(dbRead, dataServicesButtonInputValueId,
							1, 3));
						buttonInput
								.setMandatoryFormula(loadFormulaInputValue(dbRead, dataServicesButtonInputValueId,
									1,
									1));
						buttonInput.setValidationFormula(loadFormulaInputValue(dbRead, dataServicesButtonInputValueId,
							1,
							5));
						
						// data_services_button_input_value_upload_background_reload_page
						List<String> uploadBackgroundReloadPages = new ArrayList<String>();
						// Unlike the GET parameters, the reload pages are matched by the input
						// value keys in sql and selArgs, not by the button row id.
						Cursor selectInputBackgroundReloadPage =
							dbRead.query("data_services_button_input_value_upload_background_reload_page", null, sql,
								selArgs, null, null, null);
						while (selectInputBackgroundReloadPage != null && selectInputBackgroundReloadPage.moveToNext())
						{
							uploadBackgroundReloadPages.add(selectInputBackgroundReloadPage.getString(5));
						}
						buttonInput.setUploadBackgroundReloadPages(uploadBackgroundReloadPages);
						try
						{
							selectInputBackgroundReloadPage.close();
						}
						catch (Exception e)
						{
							Logger.w("PersistenceService", "close upload background reload page cursor failed", e);
						}
						
						// data_services_button_input_value_icon_url
						Cursor selectInputValueButtonIcons =
							dbRead.query("data_services_button_input_value_icon_url", null, sql, selArgs, null, null,
								null);
						while (selectInputValueButtonIcons != null && selectInputValueButtonIcons.moveToNext())
						{
							// Here the key comes from column 6 and the value from column 5, the
							// reverse of the attribute tables, where the name is in column 4 and
							// the value in column 5.
							String attributeKey = selectInputValueButtonIcons.getString(6);
							String attributeValue = selectInputValueButtonIcons.getString(5);
							
							buttonInput.addIconUrl(attributeKey, attributeValue);
						}
						if (selectInputValueButtonIcons != null)
						{
							try
							{
								selectInputValueButtonIcons.close();
							}
							catch (Exception e)
							{
								Logger.w("PersistenceService", "close icon cursor failed", e);
							}
						}
						
						// Attaching the input before setting the flag means that any exception
						// thrown above leaves the value without an input; the finally block still
						// closes the cursor.
						inputValue.setInput(buttonInput);
						
						hasLoadedInput = true;
					}
				}
				finally
				{
					if (selectInputValueButton != null)
					{
						try
						{
							selectInputValueButton.close();
						}
						catch (Exception e)
						{
							Logger.w("PersistenceService", "close cursor failed", e);
						}
					}
				}
				
				if (!hasLoadedInput)
				{
					sql = "pageKey = ? AND pageIdKey = ? AND inputsKey = ? AND inputValueId = ?";
					selArgs =
						new String[]
					{ Integer.toString(pageKey), Integer.toString(pageIdKey), Integer.toString(inputsKey),
							Long.toString(dataServicesInputValueId) };
					// data_services_text_input_value
					Cursor selectInputValueText =
						dbRead.query("data_services_text_input_value", null, sql, selArgs, null, null, null, null);
					try
					{
						if (selectInputValueText != null && selectInputValueText.moveToFirst())
						{
							long dataServicesTextInputValueId = selectInputValueText.getLong(0);
							TextInputImpl textInput = new TextInputImpl();
							textInput.setBoxname(selectInputValueText.getString(5));
							textInput.setName(selectInputValueText.getString(6));
							textInput.setLabel(selectInputValueText.getString(7));
							textInput.setSortorder(selectInputValueText.getInt(8));
							textInput.setInputDisplay(selectInputValueText.getString(9));
							textInput.setStyle(selectInputValueText.getString(10));
							textInput.setMaxLength(selectInputValueText.getInt(11));
							textInput.setSize(selectInputValueText.getInt(12));
							textInput.setReloadOnChange(selectInputValueText.getInt(13) == 1);
							textInput.setVisible(selectInputValueText.getInt(14) == 1);
							textInput.setNewLine(selectInputValueText.getInt(15) == 1);
							textInput.setReadOnly(selectInputValueText.getInt(16) == 1);
							textInput.setNumericOnly(selectInputValueText.getInt(17) == 1);
							textInput.setMandatory(selectInputValueText.getInt(18) == 1);
							textInput.setPasswordChar(selectInputValueText.getInt(19) == 1);
							textInput.setValue(selectInputValueText.getString(20));
							textInput.setTextFilter(selectInputValueText.getString(21));
							textInput.setMultiline(selectInputValueText.getInt(22));
							textInput.setIsBarcodeField(selectInputValueText.getInt(23) == 1);
							textInput.setAlwaysShowLabel(selectInputValueText.getInt(24) == 1);
							textInput.setAssignedF4PageName(selectInputValueText.getString(25));
							textInput.setAssignedF4PageId(selectInputValueText.getString(26));
							textInput.setAssignedF4GeneratePageId(selectInputValueText.getInt(27) == 1);
							textInput.setAssignedF4SendInputs(selectInputValueText.getInt(28) == 1);
							textInput.setAssignedF4IconURL(selectInputValueText.getString(29));
							textInput.setType(selectInputValueText.getString(30));
							textInput.setNumberDecimalPlaces(selectInputValueText.getInt(31));
							textInput.setNumberMaxPlaces(selectInputValueText.getInt(32));
							textInput.setNumberSigned(selectInputValueText.getInt(33) == 1);
							textInput.setTextFilterRegex(selectInputValueText.getString(34));
							textInput.setValidationErrorText(selectInputValueText.getString(35));
							textInput.setMarginTop(selectInputValueText.getInt(36));
							textInput.setMarginBottom(selectInputValueText.getInt(37));
							textInput.setBarcodeAssumeGS1(selectInputValueText.getInt(38) == 1);
							
							textInput.setVisibleFormula(loadFormulaInputValue(dbRead, dataServicesTextInputValueId,
								2, 2));
							textInput.setReadOnlyFormula(loadFormulaInputValue(dbRead, dataServicesTextInputValueId,
								2,
								3));
							textInput.setMandatoryFormula(loadFormulaInputValue(dbRead, dataServicesTextInputValueId,
								2,
								1));
							textInput.setValidationFormula(loadFormulaInputValue(dbRead, dataServicesTextInputValueId,
								2,
								5));
							
							inputValue.setInput(textInput);
							
							hasLoadedInput = true;
						}
					}
					finally
					{
						if (selectInputValueText != null)
						{
							try
							{
								selectInputValueText.close();
							}
							catch (Exception e)
							{
								Logger.w("PersistenceService", "close cursor failed", e);
							}
						}
					}
				}
				
				if (!hasLoadedInput)
				{
					sql = "pageKey = ? AND pageIdKey = ? AND inputsKey = ? AND inputValueId = ?";
					selArgs =
						new String[]
					{ Integer.toString(pageKey), Integer.toString(pageIdKey), Integer.toString(inputsKey),
							Long.toString(dataServicesInputValueId) };
					// data_services_date_input_value
					Cursor selectInputValueDate =
						dbRead.query("data_services_date_input_value", null, sql, selArgs, null, null, null);
					try
					{
						if (selectInputValueDate != null && selectInputValueDate.moveToFirst())
						{
							long dataServicesDateInputValueId = selectInputValueDate.getLong(0);
							DateInputImpl dateInput = new DateInputImpl();
							dateInput.setBoxname(selectInputValueDate.getString(5));
							dateInput.setName(selectInputValueDate.getString(6));
							dateInput.setLabel(selectInputValueDate.getString(7));
							dateInput.setSortorder(selectInputValueDate.getInt(8));
							dateInput.setInputDisplay(selectInputValueDate.getString(9));
							dateInput.setStyle(selectInputValueDate.getString(10));
							dateInput.setMaxLength(selectInputValueDate.getInt(11));
							dateInput.setSize(selectInputValueDate.getInt(12));
							dateInput.setReloadOnChange(selectInputValueDate.getInt(13) == 1);
							dateInput.setVisible(selectInputValueDate.getInt(14) == 1);
							dateInput.setNewLine(selectInputValueDate.getInt(15) == 1);
							dateInput.setReadOnly(selectInputValueDate.getInt(16) == 1);
							dateInput.setNumericOnly(selectInputValueDate.getInt(17) == 1);
							dateInput.setMandatory(selectInputValueDate.getInt(18) == 1);
							dateInput.setPasswordChar(selectInputValueDate.getInt(19) == 1);
							dateInput.setDateFormat(selectInputValueDate.getString(20));
							dateInput.setMinuteIncrement(selectInputValueDate.getInt(21));
							dateInput.setShowDayOfWeek(selectInputValueDate.getInt(22) == 1);
							// The date is stored as a long and read back unchanged, with no
							// conversion.
							dateInput.setDate(selectInputValueDate.getLong(23));
							dateInput.setAssignedF4PageName(selectInputValueDate.getString(24));
							dateInput.setAssignedF4PageId(selectInputValueDate.getString(25));
							
							// Column indexes continue in sequence after 25; no column is skipped
							// here.
							dateInput.setAssignedF4GeneratePageId(selectInputValueDate.getInt(26) == 1);
							dateInput.setAssignedF4SendInputs(selectInputValueDate.getInt(27) == 1);
							dateInput.setAssignedF4IconURL(selectInputValueDate.getString(28));
							dateInput.setValidationErrorText(selectInputValueDate.getString(29));
							dateInput.setMarginTop(selectInputValueDate.getInt(30));
							dateInput.setMarginBottom(selectInputValueDate.getInt(31));
							
							dateInput.setVisibleFormula(loadFormulaInputValue(dbRead, dataServicesDateInputValueId,
								5, 2));
							dateInput.setReadOnlyFormula(loadFormulaInputValue(dbRead, dataServicesDateInputValueId,
								5,
								3));
							dateInput.setMandatoryFormula(loadFormulaInputValue(dbRead, dataServicesDateInputValueId,
								5,
								1));
							dateInput.setValidationFormula(loadFormulaInputValue(dbRead, dataServicesDateInputValueId,
								5,
								5));
							
							inputValue.setInput(dateInput);
							
							hasLoadedInput = true;
						}
					}
					finally
					{
						if (selectInputValueDate != null)
						{
							try
							{
								selectInputValueDate.close();
							}
							catch (Exception e)
							{
								Logger.w("PersistenceService", "close cursor failed", e);
							}
						}
					}
				}
				
				if (!hasLoadedInput)
				{
					sql = "pageKey = ? AND pageIdKey = ? AND inputsKey = ? AND inputValueId = ?";
					selArgs =
						new String[]
					{ Integer.toString(pageKey), Integer.toString(pageIdKey), Integer.toString(inputsKey),
							Long.toString(dataServicesInputValueId) };
					// data_services_checkbox_input_value
					Cursor selectInputValueCheckBox =
						dbRead.query("data_services_checkbox_input_value", null, sql, selArgs, null, null, null);
					try
					{
						if (selectInputValueCheckBox != null && selectInputValueCheckBox.moveToFirst())
						{
							long dataServicesCheckboxInputValueId = selectInputValueCheckBox.getLong(0);
							CheckboxInputImpl checkboxInput = new CheckboxInputImpl();
							checkboxInput.setBoxname(selectInputValueCheckBox.getString(5));
							checkboxInput.setName(selectInputValueCheckBox.getString(6));
							checkboxInput.setLabel(selectInputValueCheckBox.getString(7));
							checkboxInput.setSortorder(selectInputValueCheckBox.getInt(8));
							checkboxInput.setInputDisplay(selectInputValueCheckBox.getString(9));
							checkboxInput.setStyle(selectInputValueCheckBox.getString(10));
							checkboxInput.setMaxLength(selectInputValueCheckBox.getInt(11));
							checkboxInput.setSize(selectInputValueCheckBox.getInt(12));
							checkboxInput.setReloadOnChange(selectInputValueCheckBox.getInt(13) == 1);
							checkboxInput.setVisible(selectInputValueCheckBox.getInt(14) == 1);
							checkboxInput.setNewLine(selectInputValueCheckBox.getInt(15) == 1);
							checkboxInput.setReadOnly(selectInputValueCheckBox.getInt(16) == 1);
							checkboxInput.setNumericOnly(selectInputValueCheckBox.getInt(17) == 1);
							checkboxInput.setMandatory(selectInputValueCheckBox.getInt(18) == 1);
							checkboxInput.setPasswordChar(selectInputValueCheckBox.getInt(19) == 1);
							checkboxInput.setValue(selectInputValueCheckBox.getString(20));
							checkboxInput.setAssignedF4PageName(selectInputValueCheckBox.getString(21));
							checkboxInput.setAssignedF4PageId(selectInputValueCheckBox.getString(22));
							checkboxInput.setAssignedF4GeneratePageId(selectInputValueCheckBox.getInt(23) == 1);
							checkboxInput.setAssignedF4SendInputs(selectInputValueCheckBox.getInt(24) == 1);
							checkboxInput.setAssignedF4IconURL(selectInputValueCheckBox.getString(25));
							checkboxInput.setValidationErrorText(selectInputValueCheckBox.getString(26));
							checkboxInput.setMarginTop(selectInputValueCheckBox.getInt(27));
							checkboxInput.setMarginBottom(selectInputValueCheckBox.getInt(28));
							
							checkboxInput.setVisibleFormula(loadFormulaInputValue(dbRead,
								dataServicesCheckboxInputValueId, 3,
								2));
							checkboxInput.setReadOnlyFormula(loadFormulaInputValue(dbRead,
								dataServicesCheckboxInputValueId, 3,
								3));
							checkboxInput.setMandatoryFormula(loadFormulaInputValue(dbRead,
								dataServicesCheckboxInputValueId, 3,
								1));
							checkboxInput.setValidationFormula(loadFormulaInputValue(dbRead,
								dataServicesCheckboxInputValueId, 3,
								5));
							
							// data_services_checkbox_input_value_icon_url
							Cursor selectInputValueCheckBoxIcons =
								dbRead.query("data_services_checkbox_input_value_icon_url", null, sql, selArgs, null,
									null, null);
							while (selectInputValueCheckBoxIcons != null && selectInputValueCheckBoxIcons.moveToNext())
							{
								String attributeKey = selectInputValueCheckBoxIcons.getString(6);
								String attributeValue = selectInputValueCheckBoxIcons.getString(5);
								
								checkboxInput.addIconUrl(attributeKey, attributeValue);
							}
							try
							{
								selectInputValueCheckBoxIcons.close();
							}
							catch (Exception e)
							{
								Logger.w("PersistenceService", "close icon cursor failed", e);
							}
							
							inputValue.setInput(checkboxInput);
							
							hasLoadedInput = true;
						}
					}
					finally
					{
						if (selectInputValueCheckBox != null)
						{
							try
							{
								selectInputValueCheckBox.close();
							}
							catch (Exception e)
							{
								Logger.w("PersistenceService", "close cursor failed", e);
							}
						}
					}
				}
				
				if (!hasLoadedInput)
				{
					sql = "pageKey = ? AND pageIdKey = ? AND inputsKey = ? AND inputValueId = ?";
					selArgs =
						new String[]
					{ Integer.toString(pageKey), Integer.toString(pageIdKey), Integer.toString(inputsKey),
							Long.toString(dataServicesInputValueId) };
					// data_services_choice_input_value
					Cursor selectInputValueChoice =
						dbRead.query("data_services_choice_input_value", null, sql, selArgs, null, null, null);
					try
					{
						if (selectInputValueChoice != null && selectInputValueChoice.moveToFirst())
						{
							long dataServicesChoiceInputValueId = selectInputValueChoice.getLong(0);
							ChoiceInputImpl choiceInput = new ChoiceInputImpl();
							choiceInput.setBoxname(selectInputValueChoice.getString(5));
							choiceInput.setName(selectInputValueChoice.getString(6));
							choiceInput.setLabel(selectInputValueChoice.getString(7));
							choiceInput.setSortorder(selectInputValueChoice.getInt(8));
							choiceInput.setInputDisplay(selectInputValueChoice.getString(9));
							choiceInput.setStyle(selectInputValueChoice.getString(10));
							choiceInput.setMaxLength(selectInputValueChoice.getInt(11));
							choiceInput.setSize(selectInputValueChoice.getInt(12));
							choiceInput.setReloadOnChange(selectInputValueChoice.getInt(13) == 1);
							choiceInput.setVisible(selectInputValueChoice.getInt(14) == 1);
							choiceInput.setNewLine(selectInputValueChoice.getInt(15) == 1);
							choiceInput.setReadOnly(selectInputValueChoice.getInt(16) == 1);
							choiceInput.setNumericOnly(selectInputValueChoice.getInt(17) == 1);
							choiceInput.setMandatory(selectInputValueChoice.getInt(18) == 1);
							choiceInput.setPasswordChar(selectInputValueChoice.getInt(19) == 1);
							choiceInput.setChoice(selectInputValueChoice.getString(20));
							choiceInput.setDependingOn(selectInputValueChoice.getString(21));
							choiceInput.setAssignedF4PageName(selectInputValueChoice.getString(22));
							choiceInput.setAssignedF4PageId(selectInputValueChoice.getString(23));
							choiceInput.setAssignedF4GeneratePageId(selectInputValueChoice.getInt(24) == 1);
							choiceInput.setAssignedF4SendInputs(selectInputValueChoice.getInt(25) == 1);
							choiceInput.setAssignedF4IconURL(selectInputValueChoice.getString(26));
							choiceInput.setType(selectInputValueChoice.getString(27));
							choiceInput.setShowKeys(selectInputValueChoice.getInt(28) == 1);
							choiceInput.setShowSearchBar(selectInputValueChoice.getInt(29) == 1);
							choiceInput.setShowSearchBarWildcardFormat(selectInputValueChoice.getString(30));
							choiceInput.setShowIndex(selectInputValueChoice.getInt(31) == 1);
							choiceInput.setStartWithEmptyList(selectInputValueChoice.getInt(32) == 1);
							choiceInput.setValueConnectedTo(selectInputValueChoice.getString(33));
							choiceInput.setValidationErrorText(selectInputValueChoice.getString(34));
							choiceInput.setMarginTop(selectInputValueChoice.getInt(35));
							choiceInput.setMarginBottom(selectInputValueChoice.getInt(36));
							
							// data_services_choice_option_value
							Cursor selectInputValueChoiceOption =
								dbRead.query("data_services_choice_option_value", null, "choiceInputId = ?",
									new String[] { Long.toString(dataServicesChoiceInputValueId) }, null, null, null);
							while (selectInputValueChoiceOption != null && selectInputValueChoiceOption.moveToNext())
							{
								ChoiceOptionImpl option = new ChoiceOptionImpl();
								option.setKey(selectInputValueChoiceOption.getString(4));
								option.setValue(selectInputValueChoiceOption.getString(5));
								// Only a stored 1 marks an option as the default, so several
								// options can carry the flag at once; this loop does not limit it
								// to one.
								option.setDefaultValue(selectInputValueChoiceOption.getInt(6) == 1);
								choiceInput.addChoice(option);
							}
							try
							{
								selectInputValueChoiceOption.close();
							}
							catch (Exception e)
							{
								Logger.w("PersistenceService", "close cursor failed", e);
							}
							
							choiceInput.setVisibleFormula(loadFormulaInputValue(dbRead, dataServicesChoiceInputValueId,
								4, 2));
							choiceInput.setReadOnlyFormula(loadFormulaInputValue(dbRead,
								dataServicesChoiceInputValueId, 4,
								3));
							choiceInput.setMandatoryFormula(loadFormulaInputValue(dbRead,
								dataServicesChoiceInputValueId, 4,
								1));
							choiceInput.setValidationFormula(loadFormulaInputValue(dbRead,
								dataServicesChoiceInputValueId, 4,
								5));
							
							inputValue.setInput(choiceInput);
							
							hasLoadedInput = true;
						}
					}
					finally
					{
						if (selectInputValueChoice != null)
						{
							try
							{
								selectInputValueChoice.close();
							}
							catch (Exception e)
							{
								Logger.w("PersistenceService", "close cursor failed", e);
							}
						}
					}
				}
				
				if (!hasLoadedInput)
				{
					sql = "pageKey = ? AND pageIdKey = ? AND inputsKey = ? AND inputValueId = ?";
					selArgs =
						new String[]
					{ Integer.toString(pageKey), Integer.toString(pageIdKey), Integer.toString(inputsKey),
							Long.toString(dataServicesInputValueId) };
					// data_services_photo_input_value
					Cursor selectInputValuePhoto =
						dbRead.query("data_services_photo_input_value", null, sql, selArgs, null, null, null);
					try
					{
						if (selectInputValuePhoto != null && selectInputValuePhoto.moveToFirst())
						{
							long dataServicesPhotoInputValueId = selectInputValuePhoto.getLong(0);
							PhotoInputImpl photoInput = new PhotoInputImpl();
							photoInput.setBoxname(selectInputValuePhoto.getString(5));
							photoInput.setName(selectInputValuePhoto.getString(6));
							photoInput.setLabel(selectInputValuePhoto.getString(7));
							photoInput.setSortorder(selectInputValuePhoto.getInt(8));
							photoInput.setInputDisplay(selectInputValuePhoto.getString(9));
							photoInput.setStyle(selectInputValuePhoto.getString(10));
							photoInput.setMaxLength(selectInputValuePhoto.getInt(11));
							photoInput.setSize(selectInputValuePhoto.getInt(12));
							photoInput.setReloadOnChange(selectInputValuePhoto.getInt(13) == 1);
							photoInput.setVisible(selectInputValuePhoto.getInt(14) == 1);
							photoInput.setNewLine(selectInputValuePhoto.getInt(15) == 1);
							photoInput.setReadOnly(selectInputValuePhoto.getInt(16) == 1);
							photoInput.setNumericOnly(selectInputValuePhoto.getInt(17) == 1);
							photoInput.setMandatory(selectInputValuePhoto.getInt(18) == 1);
							photoInput.setPasswordChar(selectInputValuePhoto.getInt(19) == 1);
							photoInput.setPhotoMaxSize(selectInputValuePhoto.getInt(20));
							photoInput.setPhotoEnableCamera(selectInputValuePhoto.getInt(21) == 1);
							photoInput.setPhotoEnableAlbum(selectInputValuePhoto.getInt(22) == 1);
							photoInput.setPhotoFormat(selectInputValuePhoto.getString(23));
							photoInput.setAssignedF4PageName(selectInputValuePhoto.getString(24));
							photoInput.setAssignedF4PageId(selectInputValuePhoto.getString(25));
							photoInput.setAssignedF4GeneratePageId(selectInputValuePhoto.getInt(26) == 1);
							photoInput.setAssignedF4SendInputs(selectInputValuePhoto.getInt(27) == 1);
							photoInput.setAssignedF4IconURL(selectInputValuePhoto.getString(28));
							photoInput.setValidationErrorText(selectInputValuePhoto.getString(29));
							photoInput.setMarginTop(selectInputValuePhoto.getInt(30));
							photoInput.setMarginBottom(selectInputValuePhoto.getInt(31));
							
							photoInput.setVisibleFormula(loadFormulaInputValue(dbRead, dataServicesPhotoInputValueId,
								6, 2));
							photoInput.setReadOnlyFormula(loadFormulaInputValue(dbRead, dataServicesPhotoInputValueId,
								6,
								3));
							photoInput.setMandatoryFormula(loadFormulaInputValue(dbRead, dataServicesPhotoInputValueId,
								6,
								1));
							photoInput
									.setValidationFormula(loadFormulaInputValue(dbRead, dataServicesPhotoInputValueId,
										6,
										5));
							
							inputValue.setInput(photoInput);
							
							hasLoadedInput = true;
						}
					}
					finally
					{
						if (selectInputValuePhoto != null)
						{
							try
							{
								selectInputValuePhoto.close();
							}
							catch (Exception e)
							{
								Logger.w("PersistenceService", "close cursor failed", e);
							}
						}
					}
				}
				
				if (!hasLoadedInput)
				{
					sql = "pageKey = ? AND pageIdKey = ? AND inputsKey = ? AND inputValueId = ?";
					selArgs =
						new String[]
					{ Integer.toString(pageKey), Integer.toString(pageIdKey), Integer.toString(inputsKey),
							Long.toString(dataServicesInputValueId) };
					// data_services_gps_input_value
					Cursor selectInputValueGPS =
						dbRead.query("data_services_gps_input_value", null, sql, selArgs, null, null, null);
					try
					{
						if (selectInputValueGPS != null && selectInputValueGPS.moveToFirst())
						{
							long dataServicesGPSInputValueId = selectInputValueGPS.getLong(0);
							GPSInputImpl gpsInput = new GPSInputImpl();
							gpsInput.setBoxname(selectInputValueGPS.getString(5));
							gpsInput.setName(selectInputValueGPS.getString(6));
							gpsInput.setLabel(selectInputValueGPS.getString(7));
							gpsInput.setSortorder(selectInputValueGPS.getInt(8));
							gpsInput.setInputDisplay(selectInputValueGPS.getString(9));
							gpsInput.setStyle(selectInputValueGPS.getString(10));
							gpsInput.setMaxLength(selectInputValueGPS.getInt(11));
							gpsInput.setSize(selectInputValueGPS.getInt(12));
							gpsInput.setReloadOnChange(selectInputValueGPS.getInt(13) == 1);
							gpsInput.setVisible(selectInputValueGPS.getInt(14) == 1);
							gpsInput.setNewLine(selectInputValueGPS.getInt(15) == 1);
							gpsInput.setReadOnly(selectInputValueGPS.getInt(16) == 1);
							gpsInput.setNumericOnly(selectInputValueGPS.getInt(17) == 1);
							gpsInput.setMandatory(selectInputValueGPS.getInt(18) == 1);
							gpsInput.setPasswordChar(selectInputValueGPS.getInt(19) == 1);
							gpsInput.setAssignedF4PageName(selectInputValueGPS.getString(20));
							gpsInput.setAssignedF4PageId(selectInputValueGPS.getString(21));
							gpsInput.setAssignedF4GeneratePageId(selectInputValueGPS.getInt(22) == 1);
							gpsInput.setAssignedF4SendInputs(selectInputValueGPS.getInt(23) == 1);
							gpsInput.setAssignedF4IconURL(selectInputValueGPS.getString(24));
							gpsInput.setValidationErrorText(selectInputValueGPS.getString(25));
							gpsInput.setMarginTop(selectInputValueGPS.getInt(26));
							gpsInput.setMarginBottom(selectInputValueGPS.getInt(27));
							
							gpsInput.setVisibleFormula(loadFormulaInputValue(dbRead, dataServicesGPSInputValueId,
								7, 2));
							gpsInput.setReadOnlyFormula(loadFormulaInputValue(dbRead, dataServicesGPSInputValueId,
								7,
								3));
							gpsInput.setMandatoryFormula(loadFormulaInputValue(dbRead, dataServicesGPSInputValueId,
								7,
								1));
							gpsInput.setValidationFormula(loadFormulaInputValue(dbRead, dataServicesGPSInputValueId,
								7,
								5));
							
							inputValue.setInput(gpsInput);
							
							hasLoadedInput = true;
						}
					}
					finally
					{
						if (selectInputValueGPS != null)
						{
							try
							{
								selectInputValueGPS.close();
							}
							catch (Exception e)
							{
								Logger.w("PersistenceService", "close cursor failed", e);
							}
						}
					}
				}
				
				if (!hasLoadedInput)
				{
					sql = "pageKey = ? AND pageIdKey = ? AND inputsKey = ? AND inputValueId = ?";
					selArgs =
						new String[]
					{ Integer.toString(pageKey), Integer.toString(pageIdKey), Integer.toString(inputsKey),
							Long.toString(dataServicesInputValueId) };
					// data_services_summary_input_value
					Cursor selectInputValueSummary =
						dbRead.query("data_services_summary_input_value", null, sql, selArgs, null, null, null);
					try
					{
						// This is the last probe, so no flag is set after it. Summary inputs also
						// load no formulas, GET parameters or icons.
						if (selectInputValueSummary != null && selectInputValueSummary.moveToFirst())
						{
							SummaryInputImpl summaryInput = new SummaryInputImpl();
							summaryInput.setBoxname(selectInputValueSummary.getString(5));
							summaryInput.setName(selectInputValueSummary.getString(6));
							summaryInput.setLabel(selectInputValueSummary.getString(7));
							summaryInput.setSortorder(selectInputValueSummary.getInt(8));
							summaryInput.setInputDisplay(selectInputValueSummary.getString(9));
							summaryInput.setStyle(selectInputValueSummary.getString(10));
							summaryInput.setMaxLength(selectInputValueSummary.getInt(11));
							summaryInput.setSize(selectInputValueSummary.getInt(12));
							summaryInput.setReloadOnChange(selectInputValueSummary.getInt(13) == 1);
							summaryInput.setVisible(selectInputValueSummary.getInt(14) == 1);
							summaryInput.setNewLine(selectInputValueSummary.getInt(15) == 1);
							summaryInput.setReadOnly(selectInputValueSummary.getInt(16) == 1);
							summaryInput.setNumericOnly(selectInputValueSummary.getInt(17) == 1);
							summaryInput.setMandatory(selectInputValueSummary.getInt(18) == 1);
							summaryInput.setPasswordChar(selectInputValueSummary.getInt(19) == 1);
							summaryInput.setAssignedF4PageName(selectInputValueSummary.getString(20));
							summaryInput.setAssignedF4PageId(selectInputValueSummary.getString(21));
							summaryInput.setAssignedF4GeneratePageId(selectInputValueSummary.getInt(22) == 1);
							summaryInput.setAssignedF4SendInputs(selectInputValueSummary.getInt(23) == 1);
							summaryInput.setAssignedF4IconURL(selectInputValueSummary.getString(24));
							summaryInput.setValidationErrorText(selectInputValueSummary.getString(25));
							summaryInput.setSummaryHTMLBodyTemplate(selectInputValueSummary.getString(26));
							summaryInput.setSummaryHTMLStyle(selectInputValueSummary.getString(27));
							summaryInput.setSummaryFormat(selectInputValueSummary.getString(28));
							summaryInput.setSummaryImageFormat(selectInputValueSummary.getString(29));
							summaryInput.setSummaryImageMaxSize(selectInputValueSummary.getInt(30));
							summaryInput.setSummaryImageJpegCompression(selectInputValueSummary.getInt(31));
							summaryInput.setSummarySignatureFormat(selectInputValueSummary.getString(32));
							summaryInput.setSummarySignatureMaxSize(selectInputValueSummary.getInt(33));
							summaryInput.setSummarySignatureJpegCompression(selectInputValueSummary.getInt(34));
							summaryInput.setMarginTop(selectInputValueSummary.getInt(35));
							summaryInput.setMarginBottom(selectInputValueSummary.getInt(36));
							
							inputValue.setInput(summaryInput);
						}
					}
					finally
					{
						if (selectInputValueSummary != null)
						{
							try
							{
								selectInputValueSummary.close();
							}
							catch (Exception e)
							{
								Logger.w("PersistenceService", "close cursor failed", e);
							}
						}
					}
				}
				
				// The value is added even when no typed table matched; in that case its input is
				// simply never set. Callers should expect an input value without an input.
				boxImpl.addInputValue(inputValue);
			}// while
		}
		finally
		{
			if (selectInputValues != null)
			{
				try
				{
					// Failures on close are only logged, so they never replace an exception that
					// is already leaving the try block, and they never stop the method from
					// returning normally.
					selectInputValues.close();
				}
				catch (Exception e)
				{
					Logger.w("PersistenceService", "close cursor failed", e);
				}
			}
		}
	}
}
