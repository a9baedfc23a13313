package com.dalverix.android.sap.services.impl;

import android.app.Service;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.materials.DataServiceConfigPageAttributesImpl;
import com.dalverix.android.sap.materials.dataservices.DataServiceConditionImpl;
import com.dalverix.android.sap.materials.dataservices.DataServiceFormulaImpl;
import com.dalverix.android.sap.materials.dataservices.DataServiceImageImpl;
import com.dalverix.android.sap.materials.dataservices.DataServiceLineProfileImpl;
import com.dalverix.android.sap.materials.dataservices.DataServiceTabImpl;
import com.dalverix.android.sap.materials.dataservices.inputs.ButtonInputImpl;
import com.dalverix.android.sap.materials.dataservices.inputs.CheckboxInputImpl;
import com.dalverix.android.sap.materials.dataservices.inputs.ChoiceInputImpl;
import com.dalverix.android.sap.materials.dataservices.inputs.ChoiceOptionImpl;
import com.dalverix.android.sap.materials.dataservices.inputs.DateInputImpl;
import com.dalverix.android.sap.materials.dataservices.inputs.GPSInputImpl;
import com.dalverix.android.sap.materials.dataservices.inputs.PersistableInputBoxImpl;
import com.dalverix.android.sap.materials.dataservices.inputs.PersistableInputsImpl;
import com.dalverix.android.sap.materials.dataservices.inputs.PhotoInputImpl;
import com.dalverix.android.sap.materials.dataservices.inputs.SummaryInputImpl;
import com.dalverix.android.sap.materials.dataservices.inputs.TextInputImpl;
import com.dalverix.android.sap.services.PersistenceService;
import com.dalverix.sap.shared.materials.dataservices.DataServiceCondition;
import com.dalverix.sap.shared.materials.dataservices.DataServiceConfig;
import com.dalverix.sap.shared.materials.dataservices.DataServiceConfigPageAttributes;
import com.dalverix.sap.shared.materials.dataservices.DataServiceFormula;
import com.dalverix.sap.shared.materials.dataservices.DataServiceImage;
import com.dalverix.sap.shared.materials.dataservices.DataServiceLineProfile;
import com.dalverix.sap.shared.materials.dataservices.DataServiceTab;
import com.dalverix.sap.shared.materials.dataservices.inputs.ButtonInput;
import com.dalverix.sap.shared.materials.dataservices.inputs.CheckboxInput;
import com.dalverix.sap.shared.materials.dataservices.inputs.ChoiceInput;
import com.dalverix.sap.shared.materials.dataservices.inputs.DateInput;
import com.dalverix.sap.shared.materials.dataservices.inputs.GPSInput;
import com.dalverix.sap.shared.materials.dataservices.inputs.PersistableInputBox;
import com.dalverix.sap.shared.materials.dataservices.inputs.PhotoInput;
import com.dalverix.sap.shared.materials.dataservices.inputs.TextInput;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class PersistenceServiceImpl extends Service implements PersistenceService
{
  private Hashtable<Integer, DataServiceConfig> configs;

  // ****************************************************************************************
  // Data Service Config related database logic
  private void loadDataServiceConfigContent(final SQLiteDatabase database)
  {
    // Cursors are declared outside the try so the finally block can close whichever one was open
    // when an exception occurred.
    Cursor cursor = null;
    Cursor cursor_box = null;
    Cursor cursor_inputs = null;
    Cursor cursor_choice_input2 = null;

    try
    {
      // Load page attributes
      cursor = database.query("data_services_config_page_attributes", null, null, null, null, null, null);

      while (cursor != null && cursor.moveToNext())
      {
        // Config rows are keyed by the integer in column 0; the configs table has to be filled
        // before this method runs.
        final DataServiceConfig config = configs.get(cursor.getInt(0));

        if (config != null)
        {
          final DataServiceConfigPageAttributes pageAttributes = new DataServiceConfigPageAttributesImpl();
          pageAttributes.setLoadFromCache(cursor.getString(2));

          // Nullable flag columns are only applied when present, so a NULL keeps the default of
          // DataServiceConfigPageAttributesImpl rather than becoming false. The other boolean
          // columns in this method are read with getInt, which gives 0 for NULL and so false.
          if (!cursor.isNull(3))
          {
            pageAttributes.setAllowUIRefreshFromBackground(cursor.getInt(3) == 1);
          }
          if (!cursor.isNull(4))
          {
            pageAttributes.setWizardMode(cursor.getInt(4) == 1);
          }
          if (!cursor.isNull(5))
          {
            pageAttributes.setForceDisableAllInputs(cursor.getInt(5) == 1);
          }
          if (!cursor.isNull(6))
          {
            pageAttributes.setLoadNonCachedChildPages(cursor.getInt(6) == 1);
          }
          if (!cursor.isNull(7))
          {
            pageAttributes.setIgnoreInputValuesForCaching(cursor.getInt(7) == 1);
          }

          pageAttributes.setCloseDataChangeTitle(cursor.getString(8));
          pageAttributes.setCloseDataChangeText(cursor.getString(9));

          // Page attributes are keyed by the page name in column 1. A second row with the same
          // config and page replaces the earlier entry.
          config.getPageAttributes().put(cursor.getString(1), pageAttributes);
        }
        else
        {
          Logger.w("PersistenceService", "unable to load page attributes for configId " + cursor.getInt(0) + " from database, no config found!");
        }
      }

      // The close happens inside its own try so a failed close is only logged and the loading goes
      // on.
      try
      {
        cursor.close();
      }
      catch (Exception e1)
      {
        Logger.w("PersistenceService", "close cursor failed for config page attributes", e1);
      }
      // Setting the field to null after each close stops the outer finally block from closing it a
      // second time.
      cursor = null;

      // Load auto reload pages
      cursor = database.query("data_services_config_auto_reload_pages", null, null, null, null, null, null);

      // Auto reload pages are appended, so loading twice for the same config would list each page
      // twice.
      while (cursor != null && cursor.moveToNext())
      {
        final DataServiceConfig config = configs.get(cursor.getInt(0));

        if (config != null)
        {
          config.getAutoReloadPages().add(cursor.getString(1));
        }
        else
        {
          Logger.w("PersistenceService", "unable to load reload page for configId " + cursor.getInt(0) + " from database, no config found!");
        }
      }

      try
      {
        cursor.close();
      }
      catch (Exception e1)
      {
        Logger.w("PersistenceService", "close cursor failed for config page attributes", e1);
      }
      cursor = null;

      // Build line profile table for later usage
      final Hashtable<Long, DataServiceLineProfile> lineProfileTable = new Hashtable<Long, DataServiceLineProfile>();
      // Load line profiles, this is needed for data_services_formula_profile_line
      cursor = database.query("data_services_profile_line", null, null, null, null, null, null);

      while (cursor != null && cursor.moveToNext())
      {
        final DataServiceConfig config = configs.get(cursor.getInt(0));

        if (config != null)
        {
          // The profile id and the config lookup above both read column 0. The id becomes the key
          // in lineProfileTable, which the line profile formula rows resolve through their column
          // 2.
          final long profileId = cursor.getLong(0);
          final DataServiceLineProfile profile = new DataServiceLineProfileImpl(cursor.getString(1));
          profile.setTextWrap(cursor.getInt(2) == 1);
          profile.setDrawBorderMode(cursor.getString(3));
          profile.setIsShowOnlyInDemo(cursor.getInt(4) == 1);
          profile.setIsSendInputs(cursor.getInt(5) == 1);
          profile.setLineVisible(cursor.getInt(6) == 1);
          profile.setLineIndentCount(cursor.getInt(7));
          profile.setLineMarginTop(cursor.getInt(8));
          profile.setLineMarginBottom(cursor.getInt(9));
          profile.setLineHorizontalRuler(cursor.getInt(10) == 1);
          // add line visible formula (formula type 2 = visibility)
          profile.setLineVisibleFormula(loadLineProfileFormula(database, profileId, 2));

          config.getLineProfiles().put(profile.getName(), profile);

          lineProfileTable.put(profileId, profile);
        }
        else
        {
          Logger.w("PersistenceService", "unable to load line profiles for configId " + cursor.getInt(0) + " from database, no config found!");
        }
      }

      try
      {
        cursor.close();
      }
      catch (Exception e1)
      {
        Logger.w("PersistenceService", "close cursor failed for config line profiles", e1);
      }
      cursor = null;

      // Build formula table for later usage
      final Hashtable<Long, DataServiceFormula> lineFormulaTable = new Hashtable<Long, DataServiceFormula>();
      // Load line profile formulas
      Cursor formulaCursor = null;
      // These inner try/finally blocks close the formula and condition cursors even when reading
      // throws. The exception then still reaches the outer catch, and the rest of the load is
      // skipped.
      try
      {
        formulaCursor = database.query("data_services_formula_profile_line", null, null, null, null, null, null);

        while (formulaCursor != null && formulaCursor.moveToNext())
        {
          // A line profile formula attaches through column 2 to the profile id from
          // data_services_profile_line, so profiles must be loaded first.
          final DataServiceLineProfile lineProfile = lineProfileTable.get(formulaCursor.getLong(2));

          if (lineProfile != null)
          {
            final long formulaId = formulaCursor.getLong(0);

            final DataServiceFormula formula = new DataServiceFormulaImpl();
            formula.setFormula(formulaCursor.getString(4));

            // This formula goes only into lineFormulaTable; the conditions below need it, and it
            // is not assigned to the profile here.
            lineFormulaTable.put(formulaId, formula);
          }
          else
          {
            Logger.w("PersistenceService", "unable to load formula for line profile id " + formulaCursor.getLong(2) + " from database, no line profile found!");
          }
        }
      }
      finally
      {
        if (formulaCursor != null)
        {
          try
          {
            formulaCursor.close();
          }
          catch (Exception e1)
          {
            Logger.w("PersistenceService", "close cursor failed", e1);
          }
        }
      }
      formulaCursor = null;

      // Load line profile formula conditions
      Cursor conditionCursor = null;
      try
      {
        conditionCursor = database.query("data_services_condition_profile_line", null, null, null, null, null, null);

        while (conditionCursor != null && conditionCursor.moveToNext())
        {
          // Conditions find their formula by column 1. A formula missing from the table means the
          // condition is dropped with a warning.
          final DataServiceFormula formula = lineFormulaTable.get(conditionCursor.getLong(1));

          if (formula != null)
          {
            final DataServiceCondition condition = new DataServiceConditionImpl();
            condition.setOperator(conditionCursor.getString(2));
            condition.setName(conditionCursor.getString(3));
            condition.setInputName(conditionCursor.getString(4));
            condition.setInputValue(conditionCursor.getString(5));

            // Conditions are keyed by their name, so a second condition with the same name on one
            // formula can replace the first, depending on addCondition.
            formula.addCondition(condition.getName(), condition);
          }
          else
          {
            Logger.w("PersistenceService", "unable to load conditions for line formula id " + conditionCursor.getLong(1) + " from database, no formula found!");
          }
        }
      }
      finally
      {
        if (conditionCursor != null)
        {
          try
          {
            conditionCursor.close();
          }
          catch (Exception e1)
          {
            Logger.w("PersistenceService", "close cursor failed", e1);
          }
        }
      }
      conditionCursor = null;

      // Load images
      cursor = database.query("data_services_config_image", null, null, null, null, null, null);

      while (cursor != null && cursor.moveToNext())
      {
        final DataServiceConfig config = configs.get(cursor.getInt(0));

        if (config != null)
        {
          DataServiceImage dsImage = null;
          final String imageName = cursor.getString(1);
          // One config image can have several rows, one per URL. The first row creates the image
          // and later rows reuse it, so name and size end up with the values of the last row read
          // while every URL is kept.
          if (config.getImageData().containsKey(imageName))
          {
            dsImage = config.getImageData().get(imageName);
          }
          else
          {
            dsImage = new DataServiceImageImpl();
            config.getImageData().put(imageName, dsImage);
          }
          dsImage.setName(imageName);
          dsImage.setSize(cursor.getString(3));
          dsImage.addURL(cursor.getString(4), cursor.getString(2));
        }
        else
        {
          Logger.w("PersistenceService", "unable to load image data for configId " + cursor.getInt(0) + " from database, no config found!");
        }
      }

      try
      {
        cursor.close();
      }
      catch (Exception e1)
      {
        Logger.w("PersistenceService", "close cursor failed for config images", e1);
      }
      cursor = null;

      // Load tabs
      final Hashtable<String, DataServiceTab> tabTable = new Hashtable<String, DataServiceTab>();
      cursor = database.query("data_services_tab", null, null, null, null, null, null);

      while (cursor != null && cursor.moveToNext())
      {
        final DataServiceConfig config = configs.get(cursor.getInt(0));

        if (config != null)
        {
          final DataServiceTab tab = new DataServiceTabImpl();
          tab.setPageName(cursor.getString(1));
          tab.setLabel(cursor.getString(2));
          tab.setTooltip(cursor.getString(3));

          // Tabs are appended to the config in the order the query returns them.
          config.getTabs().add(tab);

          // The key joins the config id and the page name with ";", for example config 7 and page
          // "orders" give "7;orders". The icon URL loops below rebuild this exact string, so the
          // format has to stay the same in all three places.
          tabTable.put(cursor.getInt(0) + ";" + tab.getPageName(), tab);
        }
        else
        {
          Logger.w("PersistenceService", "unable to load tabs for configId " + cursor.getInt(0) + " from database, no config found!");
        }
      }

      try
      {
        cursor.close();
      }
      catch (Exception e1)
      {
        Logger.w("PersistenceService", "close cursor failed", e1);
      }
      cursor = null;

      // The table is already build above from the query
      Cursor iconUrlCursor = database.query("data_services_tab_icon_url", null, null, null, null, null, null);

      while (iconUrlCursor != null && iconUrlCursor.moveToNext())
      {
        // The lookup rebuilds the "configId;pageName" key from columns 0 and 1; rows whose tab was
        // skipped are only logged.
        final DataServiceTab tab = tabTable.get(iconUrlCursor.getInt(0) + ";" + iconUrlCursor.getString(1));

        if (tab != null)
        {
          // The icon URL goes in as column 3 first, then column 2; the mouse-over loop below uses
          // the same order.
          tab.addIconURL(iconUrlCursor.getString(3), iconUrlCursor.getString(2));
        }
        else
        {
          Logger.w("PersistenceService", "unable to load tab icon url for configId " + iconUrlCursor.getInt(0) + " and PageName " + iconUrlCursor.getString(1)
              + " from database, no tab found!");
        }
      }

      try
      {
        iconUrlCursor.close();
      }
      catch (Exception e1)
      {
        Logger.w("PersistenceService", "close icon cursor failed", e1);
      }

      // The table is already build above from the query
      iconUrlCursor = database.query("data_services_tab_mouse_over_icon_url", null, null, null, null, null, null);

      while (iconUrlCursor != null && iconUrlCursor.moveToNext())
      {
        final DataServiceTab tab = tabTable.get(iconUrlCursor.getInt(0) + ";" + iconUrlCursor.getString(1));

        if (tab != null)
        {
          tab.addMouseOverIconURL(iconUrlCursor.getString(3), iconUrlCursor.getString(2));
        }
        else
        {
          Logger.w("PersistenceService",
              "unable to load tab mouse over icon url for configId " + iconUrlCursor.getInt(0) + " and PageName " + iconUrlCursor.getString(1) + " from database, no tab found!");
        }
      }

      try
      {
        iconUrlCursor.close();
      }
      catch (Exception e1)
      {
        Logger.w("PersistenceService", "close icon cursor failed", e1);
      }

      // Build box table for later usage
      final Hashtable<Long, PersistableInputBox> boxTable = new Hashtable<Long, PersistableInputBox>();
      // Load boxes
      cursor = database.query("data_services_persitable_input_box", null, null, null, null, null, null);

      while (cursor != null && cursor.moveToNext())
      {
        // Unlike the other config tables, the box table holds the config id in column 1; column 0
        // is the box id.
        final DataServiceConfig config = configs.get(cursor.getInt(1));

        if (config != null)
        {
          // The box id is needed as the key for boxTable before the box exists.
          long boxId = cursor.getLong(0);

          final PersistableInputBox box = new PersistableInputBoxImpl();
          box.setTitle(cursor.getString(2));
          box.setName(cursor.getString(3));
          box.setStartOpen(cursor.getInt(4) == 1);
          box.setSetFocus(cursor.getInt(5) == 1);
          box.setFollowLinkIfOnlyOneLine(cursor.getInt(6) == 1);
          box.setLastHitsLabel(cursor.getString(7));
          box.setFavoritesLabel(cursor.getString(8));
          box.setStyle(cursor.getString(9));
          box.setVisible(cursor.getInt(10) == 1);
          box.setLinesPerEntry(cursor.getInt(11));
          box.setEntriesPerBox(cursor.getInt(12));
          box.setLastHitsCount(cursor.getInt(13));
          box.setLastHitsLineCount(cursor.getInt(14));
          box.setFavoritesCount(cursor.getInt(15));
          box.setEntriesVisible(cursor.getInt(16));
          box.setCountertext(cursor.getString(17));
          box.setLoadNonCachedChildPages(cursor.getInt(18) == 1);

          config.getBoxConfigs().put(box.getName(), box);

          boxTable.put(boxId, box);
        }
        else
        {
          Logger.w("PersistenceService", "unable to load box for configId " + cursor.getInt(1) + " from database, no config found!");
        }
      }

      try
      {
        cursor.close();
      }
      catch (Exception e1)
      {
        Logger.w("PersistenceService", "close cursor failed", e1);
      }

      cursor = null;

      // Build formula table for later usage
      final Hashtable<Long, DataServiceFormula> boxFormulaTable = new Hashtable<Long, DataServiceFormula>();
      // Load box formulas, this is needed for conditions
      try
      {
        formulaCursor = database.query("data_services_persitable_input_box_formula", null, null, null, null, null, null);

        while (formulaCursor != null && formulaCursor.moveToNext())
        {
          // Column 2 of a box formula row names the box. Each formula found replaces the box's
          // visible formula, so with several rows only the last one read stays on the box.
          final PersistableInputBox box = boxTable.get(formulaCursor.getLong(2));

          if (box != null)
          {
            final long formulaId = formulaCursor.getLong(0);

            final DataServiceFormula formula = new DataServiceFormulaImpl();
            formula.setFormula(formulaCursor.getString(4));

            box.setVisibleFormula(formula);

            // Conditions attach through this table, so box formulas must be read before
            // data_services_persitable_input_box_condition.
            boxFormulaTable.put(formulaId, formula);
          }
          else
          {
            Logger.w("PersistenceService", "unable to load formula for box id " + formulaCursor.getLong(2) + " from database, no box found!");
          }
        }
      }
      finally
      {
        if (formulaCursor != null)
        {
          try
          {
            formulaCursor.close();
          }
          catch (Exception e1)
          {
            Logger.w("PersistenceService", "close cursor failed", e1);
          }
        }
      }

      // Load box formula conditions
      try
      {
        // The formula cursor from the step before is closed in its finally block; the same
        // variable is reused here.
        conditionCursor = database.query("data_services_persitable_input_box_condition", null, null, null, null, null, null);

        while (conditionCursor.moveToNext())
        {
          // Box conditions use boxFormulaTable only, so they cannot match formulas from the line
          // profile or input tables.
          final DataServiceFormula formula = boxFormulaTable.get(conditionCursor.getLong(1));

          if (formula != null)
          {
            final DataServiceCondition condition = new DataServiceConditionImpl();
            condition.setOperator(conditionCursor.getString(2));
            condition.setName(conditionCursor.getString(3));
            condition.setInputName(conditionCursor.getString(4));
            condition.setInputValue(conditionCursor.getString(5));

            formula.addCondition(condition.getName(), condition);
          }
          else
          {
            Logger.w("PersistenceService", "unable to load conditions for box formula id " + conditionCursor.getLong(1) + " from database, no formula found!");
          }
        }
      }
      finally
      {
        if (conditionCursor != null)
        {
          try
          {
            conditionCursor.close();
          }
          catch (Exception e1)
          {
            Logger.w("PersistenceService", "close cursor failed", e1);
          }
        }
      }

      // Build inputs table for later usage
      final Hashtable<Long, PersistableInputsImpl> inputsTable = new Hashtable<Long, PersistableInputsImpl>();
      // Load inputs
      cursor_box = database.query("data_services_persitable_inputs", null, null, null, null, null, null);

      while (cursor_box != null && cursor_box.moveToNext())
      {
        final PersistableInputBox box = boxTable.get(cursor_box.getLong(1));

        if (box != null)
        {
          // The inputs container is stored under the value of column 1, the same key used to find
          // the owning box. Input rows look it up by their column 2, so that column has to hold
          // this same value for inputs to attach.
          final long persistableInputsId = cursor_box.getLong(1);

          final PersistableInputsImpl inputs = new PersistableInputsImpl();
          inputs.setCategoryName(cursor_box.getString(3));

          box.setInputs(inputs);

          inputsTable.put(persistableInputsId, inputs);
        }
        else
        {
          Logger.w("PersistenceService", "unable to load inputs for box id " + cursor_box.getLong(1) + " from database, no box found!");
        }
      }

      try
      {
        cursor_box.close();
      }
      catch (Exception e1)
      {
        Logger.w("PersistenceService", "close cursor failed", e1);
      }
      // cursor_box is only used for this table, and resetting it keeps the outer finally block
      // from closing it twice.
      cursor_box = null;

      // Load button inputs
      final Hashtable<Long, ButtonInput> buttonInputTable = new Hashtable<Long, ButtonInput>();
      cursor_inputs = database.query("data_services_button_input", null, null, null, null, null, null);

      while (cursor_inputs != null && cursor_inputs.moveToNext())
      {
        // In every input table column 2 refers to the inputs container, and only rows with a known
        // container are built.
        final PersistableInputsImpl inputs = inputsTable.get(cursor_inputs.getLong(2));

        if (inputs != null)
        {
          final long buttonInputId = cursor_inputs.getLong(0);

          final ButtonInputImpl buttonInput = new ButtonInputImpl();
          buttonInput.setBoxname(cursor_inputs.getString(3));
          buttonInput.setName(cursor_inputs.getString(4));
          buttonInput.setLabel(cursor_inputs.getString(5));
          buttonInput.setSortorder(cursor_inputs.getInt(6));
          buttonInput.setInputDisplay(cursor_inputs.getString(7));
          buttonInput.setStyle(cursor_inputs.getString(8));
          buttonInput.setMaxLength(cursor_inputs.getInt(9));
          buttonInput.setSize(cursor_inputs.getInt(10));
          buttonInput.setReloadOnChange(cursor_inputs.getInt(11) == 1);
          buttonInput.setVisible(cursor_inputs.getInt(12) == 1);
          buttonInput.setNewLine(cursor_inputs.getInt(13) == 1);
          buttonInput.setReadOnly(cursor_inputs.getInt(14) == 1);
          buttonInput.setNumericOnly(cursor_inputs.getInt(15) == 1);
          buttonInput.setMandatory(cursor_inputs.getInt(16) == 1);
          buttonInput.setPasswordChar(cursor_inputs.getInt(17) == 1);
          buttonInput.setValue(cursor_inputs.getString(18));
          buttonInput.setLinkUrl(cursor_inputs.getString(19));
          buttonInput.setInAppLinkUrl(cursor_inputs.getString(20));
          buttonInput.setLinkPageName(cursor_inputs.getString(21));
          buttonInput.setLinkPageId(cursor_inputs.getString(22));
          buttonInput.setLinkOnlineOnly(cursor_inputs.getInt(23) == 1);
          buttonInput.setFlushCacheOfThisPage(cursor_inputs.getInt(24) == 1);
          buttonInput.setFlushCacheOfParentPage(cursor_inputs.getInt(25) == 1);
          buttonInput.setEnabendOnChangeData(cursor_inputs.getInt(26) == 1);
          buttonInput.setDisableInDemoMode(cursor_inputs.getInt(27) == 1);
          buttonInput.setOnEnterButtonClick(cursor_inputs.getInt(28) == 1);
          buttonInput.setEnabled(cursor_inputs.getInt(29) == 1);
          buttonInput.setOnBarcodeScan(cursor_inputs.getInt(30) == 1);
          buttonInput.setInAppLinkUrlUseAuth(cursor_inputs.getString(31));
          buttonInput.setInAppLinkReloadOnBack(cursor_inputs.getInt(32) == 1);
          buttonInput.setConfirmationText(cursor_inputs.getString(33));
          buttonInput.setConfirmationTitle(cursor_inputs.getString(34));
          buttonInput.setInAppLinkSendDeviceId(cursor_inputs.getInt(35) == 1);
          buttonInput.setAssignedF4PageName(cursor_inputs.getString(36));
          buttonInput.setAssignedF4PageId(cursor_inputs.getString(37));
          buttonInput.setAssignedF4GeneratePageId(cursor_inputs.getInt(38) == 1);
          buttonInput.setAssignedF4SendInputs(cursor_inputs.getInt(39) == 1);
          buttonInput.setAssignedF4IconURL(cursor_inputs.getString(40));
          buttonInput.setInAppLinkSendInputValues(cursor_inputs.getInt(41) == 1);
          buttonInput.setSendInputs(cursor_inputs.getInt(42) == 1);
          buttonInput.setValidationErrorText(cursor_inputs.getString(43));
          buttonInput.setUploadBackground(cursor_inputs.getInt(44) == 1);
          buttonInput.setUploadBackgroundOriginPage(cursor_inputs.getString(45));
          buttonInput.setUploadBackgroundDescription(cursor_inputs.getString(46));
          buttonInput.setUploadBackgroundSendModeMultiple(cursor_inputs.getInt(47) == 1);
          buttonInput.setLoadNonCachedChildLink(cursor_inputs.getInt(48) == 1);
          buttonInput.setInAppLinkOpenFullscreen(cursor_inputs.getInt(49) == 1);
          buttonInput.setIconPosition(cursor_inputs.getString(50));
          buttonInput.setMarginTop(cursor_inputs.getInt(51));
          buttonInput.setMarginBottom(cursor_inputs.getInt(52));
          buttonInput.setPaddingVertical(cursor_inputs.getInt(53));

          // GET parameters are loaded with their own query for each button while the outer cursor
          // stays open.
          Hashtable<String, String> urlGetParameter = loadLinkUrlGETParameter(database, buttonInputId);
          buttonInput.setLinkUrlGETParameters(urlGetParameter);

          // Load upload reload pages
          final List<String> reloadPages = new ArrayList<String>();

          // Both per-button queries filter by buttonInputId built into the selection string. The
          // id comes from a long column, so the text is only digits and an optional sign.
          Cursor reloadPagesCursor = database.query("data_services_button_upload_background_reload_page_input", null, "buttonInputId = " + buttonInputId, null, null,
              null, null);

          while (reloadPagesCursor != null && reloadPagesCursor.moveToNext())
          {
            // Only column 3 of each reload page row is used; an empty result gives the button an
            // empty list rather than null.
            reloadPages.add(reloadPagesCursor.getString(3));
          }

          buttonInput.setUploadBackgroundReloadPages(reloadPages);

          try
          {
            reloadPagesCursor.close();
          }
          catch (Exception e1)
          {
            Logger.w("PersistenceService", "close upload background reload page cursor failed", e1);
          }

          // Load button icon url
          iconUrlCursor = database.query("data_services_button_icon_url_input", null, "buttonInputId = " + buttonInputId, null, null, null, null);

          while (iconUrlCursor != null && iconUrlCursor.moveToNext())
          {
            // Arguments go in as column 4, then column 3, the same order used for the checkbox
            // icons. The tab icon loops instead pass column 3, then column 2.
            buttonInput.addIconUrl(iconUrlCursor.getString(4), iconUrlCursor.getString(3));
          }

          try
          {
            iconUrlCursor.close();
          }
          catch (Exception e1)
          {
            Logger.w("PersistenceService", "close icon cursor failed", e1);
          }
          inputs.addInput(buttonInput);
          // The button enters buttonInputTable only once it is fully built and added to its
          // container.
          buttonInputTable.put(buttonInputId, buttonInput);
        }
        else
        {
          Logger.w("PersistenceService", "unable to load button input for inputs id " + cursor_inputs.getLong(2) + " from database, no inputs found!");
        }
      }

      try
      {
        cursor_inputs.close();
      }
      catch (Exception e1)
      {
        Logger.w("PersistenceService", "close cursor failed", e1);
      }
      cursor_inputs = null;

      // Load text inputs
      final Hashtable<Long, TextInput> textInputTable = new Hashtable<Long, TextInput>();
      cursor_inputs = database.query("data_services_text_input", null, null, null, null, null, null);

      while (cursor_inputs != null && cursor_inputs.moveToNext())
      {
        final PersistableInputsImpl inputs = inputsTable.get(cursor_inputs.getLong(2));

        if (inputs != null)
        {
          final long textInputId = cursor_inputs.getLong(0);

          final TextInputImpl textInput = new TextInputImpl();
          textInput.setBoxname(cursor_inputs.getString(3));
          textInput.setName(cursor_inputs.getString(4));
          textInput.setLabel(cursor_inputs.getString(5));
          textInput.setSortorder(cursor_inputs.getInt(6));
          textInput.setInputDisplay(cursor_inputs.getString(7));
          textInput.setStyle(cursor_inputs.getString(8));
          textInput.setMaxLength(cursor_inputs.getInt(9));
          textInput.setSize(cursor_inputs.getInt(10));
          textInput.setReloadOnChange(cursor_inputs.getInt(11) == 1);
          textInput.setVisible(cursor_inputs.getInt(12) == 1);
          textInput.setNewLine(cursor_inputs.getInt(13) == 1);
          textInput.setReadOnly(cursor_inputs.getInt(14) == 1);
          textInput.setNumericOnly(cursor_inputs.getInt(15) == 1);
          textInput.setMandatory(cursor_inputs.getInt(16) == 1);
          textInput.setPasswordChar(cursor_inputs.getInt(17) == 1);
          textInput.setValue(cursor_inputs.getString(18));
          textInput.setTextFilter(cursor_inputs.getString(19));
          textInput.setMultiline(cursor_inputs.getInt(20));
          textInput.setIsBarcodeField(cursor_inputs.getInt(21) == 1);
          textInput.setAlwaysShowLabel(cursor_inputs.getInt(22) == 1);
          textInput.setAssignedF4PageName(cursor_inputs.getString(23));
          textInput.setAssignedF4PageId(cursor_inputs.getString(24));
          textInput.setAssignedF4GeneratePageId(cursor_inputs.getInt(25) == 1);
          textInput.setAssignedF4SendInputs(cursor_inputs.getInt(26) == 1);
          textInput.setAssignedF4IconURL(cursor_inputs.getString(27));
          textInput.setType(cursor_inputs.getString(28));
          textInput.setNumberDecimalPlaces(cursor_inputs.getInt(29));
          textInput.setNumberMaxPlaces(cursor_inputs.getInt(30));
          textInput.setNumberSigned(cursor_inputs.getInt(31) == 1);
          textInput.setTextFilterRegex(cursor_inputs.getString(32));
          textInput.setValidationErrorText(cursor_inputs.getString(33));
          textInput.setMarginTop(cursor_inputs.getInt(34));
          textInput.setMarginBottom(cursor_inputs.getInt(35));
          textInput.setBarcodeAssumeGS1(cursor_inputs.getInt(36) == 1);
          inputs.addInput(textInput);
          textInputTable.put(textInputId, textInput);
        }
        else
        {
          Logger.w("PersistenceService", "unable to load text input for inputs id " + cursor_inputs.getLong(2) + " from database, no inputs found!");
        }
      }

      try
      {
        cursor_inputs.close();
      }
      catch (Exception e1)
      {
        Logger.w("PersistenceService", "close cursor failed", e1);
      }
      cursor_inputs = null;

      // Load date inputs
      final Hashtable<Long, DateInput> dateInputTable = new Hashtable<Long, DateInput>();
      cursor_inputs = database.query("data_services_date_input", null, null, null, null, null, null);

      while (cursor_inputs != null && cursor_inputs.moveToNext())
      {
        final PersistableInputsImpl inputs = inputsTable.get(cursor_inputs.getLong(2));

        if (inputs != null)
        {
          final long dateInputId = cursor_inputs.getLong(0);

          final DateInputImpl dateInput = new DateInputImpl();
          dateInput.setBoxname(cursor_inputs.getString(3));
          dateInput.setName(cursor_inputs.getString(4));
          dateInput.setLabel(cursor_inputs.getString(5));
          dateInput.setSortorder(cursor_inputs.getInt(6));
          dateInput.setInputDisplay(cursor_inputs.getString(7));
          dateInput.setStyle(cursor_inputs.getString(8));
          dateInput.setMaxLength(cursor_inputs.getInt(9));
          dateInput.setSize(cursor_inputs.getInt(10));
          dateInput.setReloadOnChange(cursor_inputs.getInt(11) == 1);
          dateInput.setVisible(cursor_inputs.getInt(12) == 1);
          dateInput.setNewLine(cursor_inputs.getInt(13) == 1);
          dateInput.setReadOnly(cursor_inputs.getInt(14) == 1);
          dateInput.setNumericOnly(cursor_inputs.getInt(15) == 1);
          dateInput.setMandatory(cursor_inputs.getInt(16) == 1);
          dateInput.setPasswordChar(cursor_inputs.getInt(17) == 1);

          dateInput.setDateFormat(cursor_inputs.getString(18));
          dateInput.setMinuteIncrement(cursor_inputs.getInt(19));
          dateInput.setShowDayOfWeek(cursor_inputs.getInt(20) == 1);
          // The date column is read as a long; a NULL there becomes 0.
          dateInput.setDate(cursor_inputs.getLong(21));
          dateInput.setAssignedF4PageName(cursor_inputs.getString(22));
          dateInput.setAssignedF4PageId(cursor_inputs.getString(23));
          dateInput.setAssignedF4GeneratePageId(cursor_inputs.getInt(24) == 1);
          dateInput.setAssignedF4SendInputs(cursor_inputs.getInt(25) == 1);
          dateInput.setAssignedF4IconURL(cursor_inputs.getString(26));
          dateInput.setValidationErrorText(cursor_inputs.getString(27));
          dateInput.setMarginTop(cursor_inputs.getInt(28));
          dateInput.setMarginBottom(cursor_inputs.getInt(29));

          inputs.addInput(dateInput);
          dateInputTable.put(dateInputId, dateInput);
        }
        else
        {
          Logger.w("PersistenceService", "unable to load date input for inputs id " + cursor_inputs.getLong(2) + " from database, no inputs found!");
        }
      }

      try
      {
        cursor_inputs.close();
      }
      catch (Exception e1)
      {
        Logger.w("PersistenceService", "close cursor failed", e1);
      }
      cursor_inputs = null;

      // Load checkbox inputs
      final Hashtable<Long, CheckboxInput> checkboxInputTable = new Hashtable<Long, CheckboxInput>();
      cursor_inputs = database.query("data_services_checkbox_input", null, null, null, null, null, null);

      while (cursor_inputs != null && cursor_inputs.moveToNext())
      {
        final PersistableInputsImpl inputs = inputsTable.get(cursor_inputs.getLong(2));

        if (inputs != null)
        {
          final long checkboxInputId = cursor_inputs.getLong(0);

          final CheckboxInputImpl checkboxInput = new CheckboxInputImpl();
          checkboxInput.setBoxname(cursor_inputs.getString(3));
          checkboxInput.setName(cursor_inputs.getString(4));
          checkboxInput.setLabel(cursor_inputs.getString(5));
          checkboxInput.setSortorder(cursor_inputs.getInt(6));
          checkboxInput.setInputDisplay(cursor_inputs.getString(7));
          checkboxInput.setStyle(cursor_inputs.getString(8));
          checkboxInput.setMaxLength(cursor_inputs.getInt(9));
          checkboxInput.setSize(cursor_inputs.getInt(10));
          checkboxInput.setReloadOnChange(cursor_inputs.getInt(11) == 1);
          checkboxInput.setVisible(cursor_inputs.getInt(12) == 1);
          checkboxInput.setNewLine(cursor_inputs.getInt(13) == 1);
          checkboxInput.setReadOnly(cursor_inputs.getInt(14) == 1);
          checkboxInput.setNumericOnly(cursor_inputs.getInt(15) == 1);
          checkboxInput.setMandatory(cursor_inputs.getInt(16) == 1);
          checkboxInput.setPasswordChar(cursor_inputs.getInt(17) == 1);
          checkboxInput.setValue(cursor_inputs.getString(18));
          checkboxInput.setAssignedF4PageName(cursor_inputs.getString(19));
          checkboxInput.setAssignedF4PageId(cursor_inputs.getString(20));
          checkboxInput.setAssignedF4GeneratePageId(cursor_inputs.getInt(21) == 1);
          checkboxInput.setAssignedF4SendInputs(cursor_inputs.getInt(22) == 1);
          checkboxInput.setAssignedF4IconURL(cursor_inputs.getString(23));
          checkboxInput.setValidationErrorText(cursor_inputs.getString(24));
          checkboxInput.setMarginTop(cursor_inputs.getInt(25));
          checkboxInput.setMarginBottom(cursor_inputs.getInt(26));

          // Load checkbox icon url
          iconUrlCursor = database.query("data_services_checkbox_input_icon_url", null, "checkboxInputId = " + checkboxInputId, null, null, null, null);

          while (iconUrlCursor != null && iconUrlCursor.moveToNext())
          {
            checkboxInput.addIconUrl(iconUrlCursor.getString(4), iconUrlCursor.getString(3));
          }

          try
          {
            iconUrlCursor.close();
          }
          catch (Exception e1)
          {
            Logger.w("PersistenceService", "close icon cursor failed", e1);
          }

          inputs.addInput(checkboxInput);
          checkboxInputTable.put(checkboxInputId, checkboxInput);
        }
        else
        {
          Logger.w("PersistenceService", "unable to load checkbox input for inputs id " + cursor_inputs.getLong(2) + " from database, no inputs found!");
        }
      }

      try
      {
        cursor_inputs.close();
      }
      catch (Exception e1)
      {
        Logger.w("PersistenceService", "close cursor failed", e1);
      }
      cursor_inputs = null;

      // Load choice inputs
      final Hashtable<Long, ChoiceInputImpl> choiceInputTable = new Hashtable<Long, ChoiceInputImpl>();
      cursor_inputs = database.query("data_services_choice_input", null, null, null, null, null, null);

      while (cursor_inputs != null && cursor_inputs.moveToNext())
      {
        final PersistableInputsImpl inputs = inputsTable.get(cursor_inputs.getLong(2));

        if (inputs != null)
        {
          final long choiceInputId = cursor_inputs.getLong(0);

          final ChoiceInputImpl choiceInput = new ChoiceInputImpl();
          choiceInput.setBoxname(cursor_inputs.getString(3));
          choiceInput.setName(cursor_inputs.getString(4));
          choiceInput.setLabel(cursor_inputs.getString(5));
          choiceInput.setSortorder(cursor_inputs.getInt(6));
          choiceInput.setInputDisplay(cursor_inputs.getString(7));
          choiceInput.setStyle(cursor_inputs.getString(8));
          choiceInput.setMaxLength(cursor_inputs.getInt(9));
          choiceInput.setSize(cursor_inputs.getInt(10));
          choiceInput.setReloadOnChange(cursor_inputs.getInt(11) == 1);
          choiceInput.setVisible(cursor_inputs.getInt(12) == 1);
          choiceInput.setNewLine(cursor_inputs.getInt(13) == 1);
          choiceInput.setReadOnly(cursor_inputs.getInt(14) == 1);
          choiceInput.setNumericOnly(cursor_inputs.getInt(15) == 1);
          choiceInput.setMandatory(cursor_inputs.getInt(16) == 1);
          choiceInput.setPasswordChar(cursor_inputs.getInt(17) == 1);
          choiceInput.setChoice(cursor_inputs.getString(18));
          choiceInput.setDependingOn(cursor_inputs.getString(19));
          choiceInput.setAssignedF4PageName(cursor_inputs.getString(20));
          choiceInput.setAssignedF4PageId(cursor_inputs.getString(21));
          choiceInput.setAssignedF4GeneratePageId(cursor_inputs.getInt(22) == 1);
          choiceInput.setAssignedF4SendInputs(cursor_inputs.getInt(23) == 1);
          choiceInput.setAssignedF4IconURL(cursor_inputs.getString(24));
          choiceInput.setType(cursor_inputs.getString(25));
          choiceInput.setShowKeys(cursor_inputs.getInt(26) == 1);
          choiceInput.setShowSearchBar(cursor_inputs.getInt(27) == 1);
          choiceInput.setShowSearchBarWildcardFormat(cursor_inputs.getString(28));
          choiceInput.setShowIndex(cursor_inputs.getInt(29) == 1);
          choiceInput.setStartWithEmptyList(cursor_inputs.getInt(30) == 1);
          choiceInput.setValueConnectedTo(cursor_inputs.getString(31));
          choiceInput.setValidationErrorText(cursor_inputs.getString(32));
          choiceInput.setCopyInputFrom(cursor_inputs.getString(33));
          choiceInput.setMarginTop(cursor_inputs.getInt(34));
          choiceInput.setMarginBottom(cursor_inputs.getInt(35));

          inputs.addInput(choiceInput);
          choiceInputTable.put(choiceInputId, choiceInput);
        }
        else
        {
          Logger.w("PersistenceService", "unable to load choice input for inputs id " + cursor_inputs.getLong(2) + " from database, no inputs found!");
        }
      }

      try
      {
        cursor_inputs.close();
      }
      catch (Exception e1)
      {
        Logger.w("PersistenceService", "close cursor failed", e1);
      }
      cursor_inputs = null;

      // Load choice options
      cursor_choice_input2 = database.query("data_services_choice_option", null, null, null, null, null, null);

      while (cursor_choice_input2 != null && cursor_choice_input2.moveToNext())
      {
        // Options find their choice input through column 0 of the option row. choiceInputTable has
        // to be filled completely before this loop, which is why options load after all choice
        // inputs.
        final ChoiceInputImpl choiceInput = choiceInputTable.get(cursor_choice_input2.getLong(0));

        if (choiceInput != null)
        {
          final ChoiceOptionImpl choice = new ChoiceOptionImpl();
          choice.setKey(cursor_choice_input2.getString(2));
          choice.setValue(cursor_choice_input2.getString(3));
          choice.setDefaultValue(cursor_choice_input2.getInt(4) == 1);

          // Options are added in the order the query returns them; no ORDER BY is given, so the
          // database decides that order.
          choiceInput.addChoice(choice);
        }
        else
        {
          Logger.w("PersistenceService", "unable to load choice option for choice input id " + cursor_choice_input2.getLong(0)
              + " from database, no choice input found!");
        }
      }

      try
      {
        cursor_choice_input2.close();
      }
      catch (Exception e1)
      {
        Logger.w("PersistenceService", "close cursor failed", e1);
      }
      cursor_choice_input2 = null;

      // Load photo inputs
      final Hashtable<Long, PhotoInput> photoInputTable = new Hashtable<Long, PhotoInput>();
      cursor_inputs = database.query("data_services_photo_input", null, null, null, null, null, null);

      while (cursor_inputs != null && cursor_inputs.moveToNext())
      {
        final PersistableInputsImpl inputs = inputsTable.get(cursor_inputs.getLong(2));

        if (inputs != null)
        {
          final long photoInputId = cursor_inputs.getLong(0);

          final PhotoInputImpl photoInput = new PhotoInputImpl();
          photoInput.setBoxname(cursor_inputs.getString(3));
          photoInput.setName(cursor_inputs.getString(4));
          photoInput.setLabel(cursor_inputs.getString(5));
          photoInput.setSortorder(cursor_inputs.getInt(6));
          photoInput.setInputDisplay(cursor_inputs.getString(7));
          photoInput.setStyle(cursor_inputs.getString(8));
          photoInput.setMaxLength(cursor_inputs.getInt(9));
          photoInput.setSize(cursor_inputs.getInt(10));
          photoInput.setReloadOnChange(cursor_inputs.getInt(11) == 1);
          photoInput.setVisible(cursor_inputs.getInt(12) == 1);
          photoInput.setNewLine(cursor_inputs.getInt(13) == 1);
          photoInput.setReadOnly(cursor_inputs.getInt(14) == 1);
          photoInput.setNumericOnly(cursor_inputs.getInt(15) == 1);
          photoInput.setMandatory(cursor_inputs.getInt(16) == 1);
          photoInput.setPasswordChar(cursor_inputs.getInt(17) == 1);
          photoInput.setPhotoMaxSize(cursor_inputs.getInt(18));
          photoInput.setPhotoEnableCamera(cursor_inputs.getInt(19) == 1);
          photoInput.setPhotoEnableAlbum(cursor_inputs.getInt(20) == 1);
          photoInput.setPhotoFormat(cursor_inputs.getString(21));
          photoInput.setAssignedF4PageName(cursor_inputs.getString(22));
          photoInput.setAssignedF4PageId(cursor_inputs.getString(23));
          photoInput.setAssignedF4GeneratePageId(cursor_inputs.getInt(24) == 1);
          photoInput.setAssignedF4SendInputs(cursor_inputs.getInt(25) == 1);
          photoInput.setAssignedF4IconURL(cursor_inputs.getString(26));
          photoInput.setValidationErrorText(cursor_inputs.getString(27));
          photoInput.setMarginTop(cursor_inputs.getInt(28));
          photoInput.setMarginBottom(cursor_inputs.getInt(29));

          inputs.addInput(photoInput);
          photoInputTable.put(photoInputId, photoInput);
        }
        else
        {
          Logger.w("PersistenceService", "unable to load photo input for inputs id " + cursor_inputs.getLong(2) + " from database, no inputs found!");
        }
      }

      try
      {
        cursor_inputs.close();
      }
      catch (Exception e1)
      {
        Logger.w("PersistenceService", "close cursor failed", e1);
      }
      cursor_inputs = null;

      // Load gps inputs
      final Hashtable<Long, GPSInput> gpsInputTable = new Hashtable<Long, GPSInput>();
      cursor_inputs = database.query("data_services_gps_input", null, null, null, null, null, null);

      while (cursor_inputs != null && cursor_inputs.moveToNext())
      {
        final PersistableInputsImpl inputs = inputsTable.get(cursor_inputs.getLong(2));

        if (inputs != null)
        {
          final long gpsInputId = cursor_inputs.getLong(0);

          final GPSInputImpl gpsInput = new GPSInputImpl();
          gpsInput.setBoxname(cursor_inputs.getString(3));
          gpsInput.setName(cursor_inputs.getString(4));
          gpsInput.setLabel(cursor_inputs.getString(5));
          gpsInput.setSortorder(cursor_inputs.getInt(6));
          gpsInput.setInputDisplay(cursor_inputs.getString(7));
          gpsInput.setStyle(cursor_inputs.getString(8));
          gpsInput.setMaxLength(cursor_inputs.getInt(9));
          gpsInput.setSize(cursor_inputs.getInt(10));
          gpsInput.setReloadOnChange(cursor_inputs.getInt(11) == 1);
          gpsInput.setVisible(cursor_inputs.getInt(12) == 1);
          gpsInput.setNewLine(cursor_inputs.getInt(13) == 1);
          gpsInput.setReadOnly(cursor_inputs.getInt(14) == 1);
          gpsInput.setNumericOnly(cursor_inputs.getInt(15) == 1);
          gpsInput.setMandatory(cursor_inputs.getInt(16) == 1);
          gpsInput.setPasswordChar(cursor_inputs.getInt(17) == 1);
          gpsInput.setAssignedF4PageName(cursor_inputs.getString(18));
          gpsInput.setAssignedF4PageId(cursor_inputs.getString(19));
          gpsInput.setAssignedF4GeneratePageId(cursor_inputs.getInt(20) == 1);
          gpsInput.setAssignedF4SendInputs(cursor_inputs.getInt(21) == 1);
          gpsInput.setAssignedF4IconURL(cursor_inputs.getString(22));
          gpsInput.setValidationErrorText(cursor_inputs.getString(23));
          gpsInput.setMarginTop(cursor_inputs.getInt(24));
          gpsInput.setMarginBottom(cursor_inputs.getInt(25));

          inputs.addInput(gpsInput);
          gpsInputTable.put(gpsInputId, gpsInput);
        }
        else
        {
          Logger.w("PersistenceService", "unable to load gps input for inputs id " + cursor_inputs.getLong(2) + " from database, no inputs found!");
        }
      }

      try
      {
        cursor_inputs.close();
      }
      catch (Exception e1)
      {
        Logger.w("PersistenceService", "close cursor failed", e1);
      }
      cursor_inputs = null;

      // Load summary inputs
      cursor_inputs = database.query("data_services_summary_input", null, null, null, null, null, null);

      while (cursor_inputs != null && cursor_inputs.moveToNext())
      {
        final PersistableInputsImpl inputs = inputsTable.get(cursor_inputs.getLong(2));

        if (inputs != null)
        {
          final SummaryInputImpl summaryInput = new SummaryInputImpl();
          summaryInput.setBoxname(cursor_inputs.getString(3));
          summaryInput.setName(cursor_inputs.getString(4));
          summaryInput.setLabel(cursor_inputs.getString(5));
          summaryInput.setSortorder(cursor_inputs.getInt(6));
          summaryInput.setInputDisplay(cursor_inputs.getString(7));
          summaryInput.setStyle(cursor_inputs.getString(8));
          summaryInput.setMaxLength(cursor_inputs.getInt(9));
          summaryInput.setSize(cursor_inputs.getInt(10));
          summaryInput.setReloadOnChange(cursor_inputs.getInt(11) == 1);
          summaryInput.setVisible(cursor_inputs.getInt(12) == 1);
          summaryInput.setNewLine(cursor_inputs.getInt(13) == 1);
          summaryInput.setReadOnly(cursor_inputs.getInt(14) == 1);
          summaryInput.setNumericOnly(cursor_inputs.getInt(15) == 1);
          summaryInput.setMandatory(cursor_inputs.getInt(16) == 1);
          summaryInput.setPasswordChar(cursor_inputs.getInt(17) == 1);
          summaryInput.setAssignedF4PageName(cursor_inputs.getString(18));
          summaryInput.setAssignedF4PageId(cursor_inputs.getString(19));
          summaryInput.setAssignedF4GeneratePageId(cursor_inputs.getInt(20) == 1);
          summaryInput.setAssignedF4SendInputs(cursor_inputs.getInt(21) == 1);
          summaryInput.setAssignedF4IconURL(cursor_inputs.getString(22));
          summaryInput.setValidationErrorText(cursor_inputs.getString(23));
          summaryInput.setSummaryHTMLBodyTemplate(cursor_inputs.getString(24));
          summaryInput.setSummaryHTMLStyle(cursor_inputs.getString(25));
          summaryInput.setSummaryFormat(cursor_inputs.getString(26));
          summaryInput.setSummaryImageFormat(cursor_inputs.getString(27));
          summaryInput.setSummaryImageMaxSize(cursor_inputs.getInt(28));
          summaryInput.setSummaryImageJpegCompression(cursor_inputs.getInt(29));
          summaryInput.setSummarySignatureFormat(cursor_inputs.getString(30));
          summaryInput.setSummarySignatureMaxSize(cursor_inputs.getInt(31));
          summaryInput.setSummarySignatureJpegCompression(cursor_inputs.getInt(32));
          summaryInput.setMarginTop(cursor_inputs.getInt(33));
          summaryInput.setMarginBottom(cursor_inputs.getInt(34));

          inputs.addInput(summaryInput);
        }
        else
        {
          Logger.w("PersistenceService", "unable to load summary input for inputs id " + cursor_inputs.getLong(2) + " from database, no inputs found!");
        }
      }

      try
      {
        cursor_inputs.close();
      }
      catch (Exception e1)
      {
        Logger.w("PersistenceService", "close cursor failed", e1);
      }
      cursor_inputs = null;

      // Build formula table for later usage
      final Hashtable<Long, DataServiceFormula> formulaTable = new Hashtable<Long, DataServiceFormula>();
      // Load formulas, this is needed for conditions
      try
      {
        // Input formulas are read after every input table is built, because each row is sent to
        // its input by type code and input id.
        formulaCursor = database.query("data_services_formula", null, null, null, null, null, null);

        while (formulaCursor != null && formulaCursor.moveToNext())
        {
          final long formulaId = formulaCursor.getLong(0);

          final DataServiceFormula formula = new DataServiceFormulaImpl();
          formula.setFormula(formulaCursor.getString(5));

          // Column 2 holds the input id and column 3 the input type; the pair is needed because
          // ids from different input tables can overlap.
          final long inputId = formulaCursor.getLong(2);
          final int inputType = formulaCursor.getInt(3);
          final int formulaType = formulaCursor.getInt(4);

          // input types: 1 button, 2 text, 3 checkbox, 4 choice, 5 date, 6 photo, 7 gps
          // formula types: 1 mandatory, 2 visible, 3 read only, 4 enabled, 5 validation
          switch (inputType)
          {
            case 1:
            {
              final ButtonInput buttonInput = buttonInputTable.get(inputId);

              if (buttonInput != null)
              {
                // The formula type decides which slot of the button it fills. Buttons are the only
                // input type that accepts type 4 (enabled).
                switch (formulaType)
                {
                  case 1:
                    buttonInput.setMandatoryFormula(formula);
                    break;
                  case 2:
                    buttonInput.setVisibleFormula(formula);
                    break;
                  case 3:
                    buttonInput.setReadOnlyFormula(formula);
                    break;
                  case 4:
                    buttonInput.setEnabledFormula(formula);
                    break;
                  case 5:
                    buttonInput.setValidationFormula(formula);
                    break;
                  default:
                    Logger.w("PersistenceService", "formula of unknown type in database: " + formula.getFormula() + ", type: " + formulaType + ", input name: "
                        + buttonInput.getName());
                    break;
                }
              }
              else
              {
                Logger.w("PersistenceService", "unable to load formula for button input id " + inputId + " from database, no button input found!");
              }
            }
              break;
            case 2:
            {
              final TextInput textInput = textInputTable.get(inputId);

              if (textInput != null)
              {
                switch (formulaType)
                {
                  case 1:
                    textInput.setMandatoryFormula(formula);
                    break;
                  case 2:
                    textInput.setVisibleFormula(formula);
                    break;
                  case 3:
                    textInput.setReadOnlyFormula(formula);
                    break;
                  // Text inputs have no enabled formula. A type 4 row is only logged, but the
                  // formula is still added to formulaTable below.
                  case 4:
                    Logger.w("PersistenceService", "enabled formula found in database which is not supported for text input: " + formula.getFormula()
                        + ", input name: " + textInput.getName());
                    break;
                  case 5:
                    textInput.setValidationFormula(formula);
                    break;
                  default:
                    Logger.w("PersistenceService", "formula of unknown type in database: " + formula.getFormula() + ", type: " + formulaType + ", input name: "
                        + textInput.getName());
                    break;
                }
              }
              else
              {
                Logger.w("PersistenceService", "unable to load formula for text input id " + inputId + " from database, no text input found!");
              }
            }
              break;
            case 3:
            {
              final CheckboxInput checkboxInput = checkboxInputTable.get(inputId);

              if (checkboxInput != null)
              {
                switch (formulaType)
                {
                  case 1:
                    checkboxInput.setMandatoryFormula(formula);
                    break;
                  case 2:
                    checkboxInput.setVisibleFormula(formula);
                    break;
                  case 3:
                    checkboxInput.setReadOnlyFormula(formula);
                    break;
                  case 4:
                    Logger.w("PersistenceService", "enabled formula found in database which is not supported for checkbox input: " + formula.getFormula()
                        + ", input name: " + checkboxInput.getName());
                    break;
                  case 5:
                    checkboxInput.setValidationFormula(formula);
                    break;
                  default:
                    Logger.w("PersistenceService", "formula of unknown type in database: " + formula.getFormula() + ", type: " + formulaType + ", input name: "
                        + checkboxInput.getName());
                    break;
                }
              }
              else
              {
                Logger.w("PersistenceService", "unable to load formula for checkbox input id " + inputId + " from database, no checkbox input found!");
              }
            }
              break;
            case 4:
            {
              final ChoiceInput choiceInput = choiceInputTable.get(inputId);

              if (choiceInput != null)
              {
                switch (formulaType)
                {
                  case 1:
                    choiceInput.setMandatoryFormula(formula);
                    break;
                  case 2:
                    choiceInput.setVisibleFormula(formula);
                    break;
                  case 3:
                    choiceInput.setReadOnlyFormula(formula);
                    break;
                  case 4:
                    Logger.w("PersistenceService", "enabled formula found in database which is not supported for choice input: " + formula.getFormula() + ", input name: "
                        + choiceInput.getName());
                    break;
                  case 5:
                    choiceInput.setValidationFormula(formula);
                    break;
                  default:
                    Logger.w("PersistenceService", "formula of unknown type in database: " + formula.getFormula() + ", type: " + formulaType + ", input name: "
                        + choiceInput.getName());
                    break;
                }
              }
              else
              {
                Logger.w("PersistenceService", "unable to load formula for choice input id " + inputId + " from database, no choice input found!");
              }
            }
              break;
            case 5:
            {
              final DateInput dateInput = dateInputTable.get(inputId);

              if (dateInput != null)
              {
                switch (formulaType)
                {
                  case 1:
                    dateInput.setMandatoryFormula(formula);
                    break;
                  case 2:
                    dateInput.setVisibleFormula(formula);
                    break;
                  case 3:
                    dateInput.setReadOnlyFormula(formula);
                    break;
                  case 4:
                    Logger.w("PersistenceService", "enabled formula found in database which is not supported for date input: " + formula.getFormula() + ", input name: "
                        + dateInput.getName());
                    break;
                  case 5:
                    dateInput.setValidationFormula(formula);
                    break;
                  default:
                    Logger.w("PersistenceService", "formula of unknown type in database: " + formula.getFormula() + ", type: " + formulaType + ", input name: "
                        + dateInput.getName());
                    break;
                }
              }
              else
              {
                Logger.w("PersistenceService", "unable to load formula for date input id " + inputId + " from database, no date input found!");
              }
            }
              break;
            case 6:
            {
              final PhotoInput photoInput = photoInputTable.get(inputId);

              if (photoInput != null)
              {
                switch (formulaType)
                {
                  case 1:
                    photoInput.setMandatoryFormula(formula);
                    break;
                  case 2:
                    photoInput.setVisibleFormula(formula);
                    break;
                  case 3:
                    photoInput.setReadOnlyFormula(formula);
                    break;
                  case 4:
                    Logger.w("PersistenceService", "enabled formula found in database which is not supported for photo input: " + formula.getFormula() + ", input name: "
                        + photoInput.getName());
                    break;
                  case 5:
                    photoInput.setValidationFormula(formula);
                    break;
                  default:
                    Logger.w("PersistenceService", "formula of unknown type in database: " + formula.getFormula() + ", type: " + formulaType + ", input name: "
                        + photoInput.getName());
                    break;
                }
              }
              else
              {
                Logger.w("PersistenceService", "unable to load formula for photo input id " + inputId + " from database, no date input found!");
              }
            }
              break;
            case 7:
            {
              final GPSInput gpsInput = gpsInputTable.get(inputId);

              if (gpsInput != null)
              {
                switch (formulaType)
                {
                  case 1:
                    gpsInput.setMandatoryFormula(formula);
                    break;
                  case 2:
                    gpsInput.setVisibleFormula(formula);
                    break;
                  case 3:
                    gpsInput.setReadOnlyFormula(formula);
                    break;
                  case 4:
                    Logger.w("PersistenceService", "enabled formula found in database which is not supported for gps input: " + formula.getFormula() + ", input name: "
                        + gpsInput.getName());
                    break;
                  case 5:
                    gpsInput.setValidationFormula(formula);
                    break;
                  default:
                    Logger.w("PersistenceService", "formula of unknown type in database: " + formula.getFormula() + ", type: " + formulaType + ", input name: "
                        + gpsInput.getName());
                    break;
                }
              }
              else
              {
                Logger.w("PersistenceService", "unable to load formula for gps input id " + inputId + " from database, no date input found!");
              }
            }
              break;
            default:
              Logger.w("PersistenceService", "formula for unknown input type in database: " + formula.getFormula() + ", type: " + inputType);
              break;
          }

          // Every formula row is registered here under its id, even when the input type, formula
          // type or input lookup did not match, so conditions can still attach to a formula that
          // was never assigned to an input.
          formulaTable.put(formulaId, formula);
        }
      }
      finally
      {
        if (formulaCursor != null)
        {
          try
          {
            formulaCursor.close();
          }
          catch (Exception e1)
          {
            Logger.w("PersistenceService", "close cursor failed", e1);
          }
        }
      }

      // Load formula conditions
      try
      {
        conditionCursor = database.query("data_services_condition", null, null, null, null, null, null);

        while (conditionCursor != null && conditionCursor.moveToNext())
        {
          // Input conditions resolve only through formulaTable, which includes the formulas that
          // were never assigned to an input.
          final DataServiceFormula formula = formulaTable.get(conditionCursor.getLong(1));

          if (formula != null)
          {
            final DataServiceCondition condition = new DataServiceConditionImpl();
            condition.setOperator(conditionCursor.getString(2));
            condition.setName(conditionCursor.getString(3));
            condition.setInputName(conditionCursor.getString(4));
            condition.setInputValue(conditionCursor.getString(5));

            formula.addCondition(condition.getName(), condition);
          }
          else
          {
            Logger.w("PersistenceService", "unable to load conditions for formula id " + conditionCursor.getLong(1) + " from database, no formula found!");
          }
        }
      }
      finally
      {
        if (conditionCursor != null)
        {
          try
          {
            conditionCursor.close();
          }
          catch (Exception e1)
          {
            Logger.w("PersistenceService", "close cursor failed", e1);
          }
        }
      }

    }
    catch (final Exception e)
    {
      Logger.e("PersistenceService", "loadDataServiceConfig failed", e);
    }
    finally
    {
      if (cursor != null)
      {
        try
        {
          cursor.close();
        }
        catch (Exception e1)
        {
          Logger.w("PersistenceService", "close cursor failed", e1);
        }
      }
      if (cursor_box != null)
      {
        try
        {
          cursor_box.close();
        }
        catch (Exception e1)
        {
          Logger.w("PersistenceService", "close cursor failed", e1);
        }
      }
      if (cursor_inputs != null)
      {
        try
        {
          cursor_inputs.close();
        }
        catch (Exception e1)
        {
          Logger.w("PersistenceService", "close cursor failed", e1);
        }
      }
      if (cursor_choice_input2 != null)
      {
        try
        {
          cursor_choice_input2.close();
        }
        catch (Exception e1)
        {
          Logger.w("PersistenceService", "close cursor failed", e1);
        }
      }
    }
  }

}
