/*
 * Turns raw input descriptions from a data service into typed Input objects, and condition text
 * into DataServiceCondition objects. buildInput picks an implementation from the item's type
 * string and copies its common fields. For choice inputs it also builds the option list, expanding
 * range keys into one option per integer. buildCondition splits text of the form name=input,
 * operator, value and returns null when a part is missing. Both helpers are protected and hold no
 * state, so subclasses can call them in any order.
 */
package com.dalverix.android.sap.comm.communications;

import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.materials.dataservices.DataServiceConditionImpl;
import com.dalverix.android.sap.materials.dataservices.inputs.ButtonInputImpl;
import com.dalverix.android.sap.materials.dataservices.inputs.CheckboxInputImpl;
import com.dalverix.android.sap.materials.dataservices.inputs.ChoiceInputImpl;
import com.dalverix.android.sap.materials.dataservices.inputs.ChoiceOptionImpl;
import com.dalverix.android.sap.materials.dataservices.inputs.DateInputImpl;
import com.dalverix.android.sap.materials.dataservices.inputs.GPSInputImpl;
import com.dalverix.android.sap.materials.dataservices.inputs.PhotoInputImpl;
import com.dalverix.android.sap.materials.dataservices.inputs.SummaryInputImpl;
import com.dalverix.android.sap.materials.dataservices.inputs.TextInputImpl;
import com.dalverix.sap.shared.materials.dataservices.DataServiceCondition;
import com.dalverix.sap.shared.materials.dataservices.inputs.ChoiceInput;
import com.dalverix.sap.shared.materials.dataservices.inputs.ChoiceOption;
import com.dalverix.sap.shared.materials.dataservices.inputs.Input;

import dorlaria.__lmob__stInputbase;
import dorlaria.__lmob__stTlSelect;

/**
 * An abstract class which provides methods for building input objects.
 * 
 * Some DataService specific handling is done when building ChoiceInput objects when a choice key describes a range of
 * values. Then, the ChoiceOption gets key/value pairs generated, e.g. if we have:
 * 
 * <pre>
 * __lmob__stTlSelect
 *   key: 0..10
 *   
 * then it gets converted into a ChoiceInput with key/value pairs 0/0, 1/1, 2/2,...,10/10
 * 
 * or, if we have:
 * 
 * __lmob__stTlSelect
 *   key: s;0..10
 *   
 * then it gets converted into a ChoiceInput with key/value pairs s;0/0, s;1/1, s;2/2,...,s;10/10
 * </pre>
 * 
 */
public abstract class DataServiceCommunication implements WebServiceCommunication {

   private static final String LOG_TAG = "DataServiceCommunication";

   /**
    * Returns null when zInput or its type is null, or when the trimmed type matches none of the
    * eight names, ignoring case; for example " TextInput " builds a TextInputImpl. Each built
    * input gets its name, label and sort order from zInput, and dsName as its box name.
    */
   protected Input buildInput(__lmob__stInputbase zInput, String dsName) {
      Input inputObject = null;
      if (zInput != null && zInput.getType() != null) {
         if ("buttoninput".equalsIgnoreCase(zInput.getType().trim())) {
            inputObject = new ButtonInputImpl();
            inputObject.setName(zInput.getInputname());
            inputObject.setLabel(zInput.getLabel());
            inputObject.setBoxname(dsName);
            inputObject.setSortorder(zInput.getSortorder());
         }
         else if ("checkboxinput".equalsIgnoreCase(zInput.getType().trim())) {
            inputObject = new CheckboxInputImpl();
            inputObject.setName(zInput.getInputname());
            inputObject.setLabel(zInput.getLabel());
            inputObject.setBoxname(dsName);
            inputObject.setSortorder(zInput.getSortorder());
         }
         else if ("choiceinput".equalsIgnoreCase(zInput.getType().trim())) {
            // size stays -1 when the item list or its inner vector is null, so the options loop
            // below is skipped and the choice input ends up with no options.
            int size = -1;
            if (zInput.getItems() != null && zInput.getItems().getItems() != null) {
               size = zInput.getItems().getItems().size();
               inputObject = new ChoiceInputImpl(size);
            }
            else {
               inputObject = new ChoiceInputImpl(); // -1 as choice size, which
               // will create an empty vector
            }
            inputObject.setName(zInput.getInputname());
            inputObject.setLabel(zInput.getLabel());
            inputObject.setBoxname(dsName);
            // An empty item list also gives size 0 and no options. Every item is cast to
            // __lmob__stTlSelect, so an item of another type throws ClassCastException here.
            if (size > 0) {
               for (int i = 0; i < zInput.getItems().getItems().size(); i++) {
                  __lmob__stTlSelect tlSelect = (__lmob__stTlSelect) zInput.getItems().getItems().elementAt(i);
                  // check for value ranges: key has the form prefix;lowestValue..highestValue
                  if (tlSelect.getKey() != null && tlSelect.getKey().indexOf("..") != -1) {
                     // Any key containing ".." is treated as a range, even when the text around it
                     // is not numeric.
                     String key = tlSelect.getKey();
                     String ckeyPrefix = "";
                     int indexLastSemicolon = key.lastIndexOf(";");
                     String lowerString = "";
                     String higherString = "";

                     int indexRangeMarks = key.indexOf("..");

                     // With no semicolon, the whole key is split around the first "..", so " 3 ..
                     // 5 " gives "3" and "5" after trimming.
                     if (indexLastSemicolon == -1) {
                        lowerString = key.substring(0, indexRangeMarks).trim();
                        higherString = key.substring(indexRangeMarks + 2).trim();
                     }
                     else {
                        // everything before the last semicolon (inclusive) needs to be a prefix of ckey
                        if (indexLastSemicolon < indexRangeMarks) {
                           // The prefix keeps the semicolon and is not trimmed: "a;b;3..5" gives
                           // prefix "a;b;", bounds "3" and "5", and options a;b;3/3, a;b;4/4 and
                           // a;b;5/5.
                           ckeyPrefix = key.substring(0, indexLastSemicolon + 1);
                           lowerString = key.substring(indexLastSemicolon + 1, indexRangeMarks).trim();
                           higherString = key.substring(indexRangeMarks + 2).trim();
                        }
                        else {
                           // A semicolon after the "..", as in "1..5;x", cannot be split into
                           // prefix and bounds, so this item is logged and skipped and the loop
                           // moves on to the next item.
                           Logger.e(LOG_TAG, "error in ChoiceOption key syntax of ChoiceInput " + zInput.getInputname() + ": " + key);
                           continue;
                        }
                     }

                     // A start bound that fails to parse stays 0, so "x..3" still yields the four
                     // options 0 to 3.
                     int key1 = 0, key2 = 0;
                     try {
                        key1 = Integer.parseInt(lowerString);
                     }
                     catch (NumberFormatException e) {
                        Logger.w(LOG_TAG, "parsing range choices start failed for ChoiceInput " + zInput.getInputname() + ": '" + lowerString + "'");
                     }
                     try {
                        key2 = Integer.parseInt(higherString);
                     }
                     catch (NumberFormatException e) {
                        // An end bound that fails to parse falls back to the start, so "4..y"
                        // yields the single option 4.
                        key2 = key1;
                        Logger.w(LOG_TAG, "parsing range choices end failed for ChoiceInput " + zInput.getInputname() + ": '" + higherString + "'");
                     }

                     // create choice options in the range
                     for (int c = key1; c <= key2; c++) {
                        // Runs once for each integer from key1 to key2 inclusive; when key1 is
                        // greater than key2, as in "5..2", no option is added. The value is the
                        // bare number, without the prefix.
                        ChoiceOption co = new ChoiceOptionImpl();
                        co.setKey(ckeyPrefix + c);
                        co.setValue("" + c);

                        ((ChoiceInput) inputObject).addChoice(co);
                     }
                  }
                  else { // regular ChoiceOption
                     // A key that is null is left unset rather than trimmed; the displayed value
                     // is the item's text as given.
                     ChoiceOption co = new ChoiceOptionImpl();
                     if (tlSelect.getKey() != null) {
                        co.setKey(tlSelect.getKey().trim());
                     }
                     co.setValue(tlSelect.getText());
                     ((ChoiceInput) inputObject).addChoice(co);
                     // The default flag is true only when default_ equals "x" ignoring case; null
                     // gives false. Options made from a range never have this flag set.
                     co.setDefaultValue("x".equalsIgnoreCase(tlSelect.getDefault_()));
                  }
               }
            }
            // The sort order is applied only after all options are added; this is the one input
            // type where it is set last.
            inputObject.setSortorder(zInput.getSortorder());
         }
         else if ("dateinput".equalsIgnoreCase(zInput.getType().trim())) {
            inputObject = new DateInputImpl();
            inputObject.setName(zInput.getInputname());
            inputObject.setLabel(zInput.getLabel());
            inputObject.setBoxname(dsName);
            inputObject.setSortorder(zInput.getSortorder());
         }
         else if ("textinput".equalsIgnoreCase(zInput.getType().trim())) {
            inputObject = new TextInputImpl();
            inputObject.setName(zInput.getInputname());
            inputObject.setLabel(zInput.getLabel());
            inputObject.setBoxname(dsName);
            inputObject.setSortorder(zInput.getSortorder());
         }
         else if ("photoinput".equalsIgnoreCase(zInput.getType().trim())) {
            inputObject = new PhotoInputImpl();
            inputObject.setName(zInput.getInputname());
            inputObject.setLabel(zInput.getLabel());
            inputObject.setBoxname(dsName);
            inputObject.setSortorder(zInput.getSortorder());
         }
         else if ("gpsinput".equalsIgnoreCase(zInput.getType().trim())) {
            inputObject = new GPSInputImpl();
            inputObject.setName(zInput.getInputname());
            inputObject.setLabel(zInput.getLabel());
            inputObject.setBoxname(dsName);
            inputObject.setSortorder(zInput.getSortorder());
         }
         else if ("summaryinput".equalsIgnoreCase(zInput.getType().trim())) {
            inputObject = new SummaryInputImpl();
            inputObject.setName(zInput.getInputname());
            inputObject.setLabel(zInput.getLabel());
            inputObject.setBoxname(dsName);
            inputObject.setSortorder(zInput.getSortorder());
         }
      }
      return inputObject;
   }

   /**
    * conditionTxt must not be null, because indexOf is called on it first. Returns null when the
    * text has no "=" or when no known operator appears after it.
    */
   protected DataServiceCondition buildCondition(String conditionTxt) {
      DataServiceCondition dsCondition = new DataServiceConditionImpl();

      int index = conditionTxt.indexOf("=");
      if (index != -1) {
         // Only the first "=" separates the name, which is lowercased and trimmed; the remaining
         // text is searched again for the operator.
         dsCondition.setName(conditionTxt.substring(0, index).toLowerCase().trim());
         conditionTxt = conditionTxt.substring(index + 1);

         // Operators are tried in this order and the first one found anywhere in the text wins,
         // even if another appears earlier. Listing "!=", ">=" and "<=" before "=", and "NOTIN"
         // before "IN", keeps the longer operators from being split into shorter ones.
         String possibleOperators[] = { "!=", ">=", "<=", "=", ">", "<", "CP", "NP", "StartsWith", "EndsWith", "NOTIN", "IN" };

         // determine position of operator in condition
         int indexOfOperator = -1;
         String operator = "";
         for (int i = 0; i < possibleOperators.length; i++) {
            String po = possibleOperators[i];
            indexOfOperator = conditionTxt.indexOf(po);
            if (indexOfOperator != -1) {
               operator = po;
               break;
            }
         }
         if (indexOfOperator != -1) {
            dsCondition.setOperator(operator);
            // For "status=amount>=5": the name is "status" and the rest is "amount>=5". "!=" is
            // not found, ">=" is found at index 6, so the input name is "amount" and the value is
            // "5".
            dsCondition.setInputName(conditionTxt.substring(0, indexOfOperator).trim());
            dsCondition.setInputValue(conditionTxt.substring(indexOfOperator + operator.length()).trim());
         }
         else {
            // no operator found in condition
            return null;
         }
      }
      else {
         // no condition name found
         return null;
      }

      return dsCondition;
   }
}
