/*
 * Keeps inputs sorted by DataServiceUtils.compareInputs, together with a category name. Each
 * addInput appends and then re-sorts the whole list, so after any add, getInputAt(0) holds the
 * input that orders first under that comparison.
 */
package com.dalverix.android.sap.materials.dataservices.inputs;

import com.dalverix.android.sap.util.DataServiceUtils;
import com.dalverix.sap.shared.materials.dataservices.inputs.Input;
import com.dalverix.sap.shared.materials.dataservices.inputs.SortedInputs;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

public class SortedInputsImpl implements SortedInputs {

   private String        categoryName;
   private Vector<Input> inputs = new Vector<Input>();

   /**
    * Hands the comparison to DataServiceUtils.compareInputs, so any change to the sort order
    * belongs there.
    */
   private Comparator<Input> comparator = new Comparator<Input>() {
      @Override
      public int compare(Input input1, Input input2) {
         return DataServiceUtils.compareInputs(input1, input2);
      }
   };

   
   public SortedInputsImpl() {
   }

   
   @Override
   public Input getInputAt(final int index) {
      // Throws ArrayIndexOutOfBoundsException for indexes outside 0 to getInputSize() - 1.
      return inputs.elementAt(index);
   }

   
   @Override
   public int getInputSize() {
      return inputs.size();
   }

   
   @Override
   public void addInput(final Input input) {
      inputs.addElement(input);
      // The sort runs after the append so that the new input moves to its place. Collections.sort
      // is stable, so inputs that compare as equal stay in the order they were added. Each add
      // sorts the full list.
      Collections.sort(inputs, comparator);
   }

   
   @Override
   public String getCategoryName() {
      return categoryName;
   }

   
   @Override
   public void setCategoryName(final String searchHelpName) {
      // The value passed as searchHelpName is what getCategoryName returns.
      this.categoryName = searchHelpName;
   }

}
