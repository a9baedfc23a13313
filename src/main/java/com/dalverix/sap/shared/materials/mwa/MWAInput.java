/*
 * Common type of workflow inputs; the input-type code tells text-edit inputs from checkbox inputs.
 */
package com.dalverix.sap.shared.materials.mwa;

public interface MWAInput {
    public static final int MWA_TEXT_EDIT_INPUT = 1;
    public static final int MWA_CHECKBOX_INPUT = 2;
    
    public int getMWAInputType();
}
