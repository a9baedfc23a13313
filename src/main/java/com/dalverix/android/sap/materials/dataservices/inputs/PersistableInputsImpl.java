/*
 * Keeps inputs in the order they were added, together with a category name. addInput appends to
 * the end, and getInputAt reads by zero-based position.
 */
package com.dalverix.android.sap.materials.dataservices.inputs;

import com.dalverix.sap.shared.materials.dataservices.inputs.Input;
import com.dalverix.sap.shared.materials.dataservices.inputs.PersistableInputs;

import java.util.Vector;

public class PersistableInputsImpl implements PersistableInputs {

   private String        categoryName;
   private Vector<Input> inputs = new Vector<Input>();

   
   public PersistableInputsImpl() {
   }


   @Override
   public Input getInputAt(final int index) {
      // Vector.elementAt throws ArrayIndexOutOfBoundsException for any index outside 0 to
      // getInputSize() - 1, which includes every index on an empty list.
      return inputs.elementAt(index);
   }

   
   @Override
   public int getInputSize() {
      return inputs.size();
   }

   
   @Override
   public void addInput(final Input input) {
      inputs.addElement(input);
   }

   
   @Override
   public String getCategoryName() {
      return categoryName;
   }

   
   /**
    * The parameter is named searchHelpName, but its value becomes the category name returned by
    * getCategoryName.
    */
   @Override
   public void setCategoryName(final String searchHelpName) {
      this.categoryName = searchHelpName;
   }

}
