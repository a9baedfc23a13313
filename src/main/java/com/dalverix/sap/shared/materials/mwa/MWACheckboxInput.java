/*
 * Declares a checkbox input for a workflow type. It has a name, a visible label and a checked
 * state, and it reports its input-type code.
 */
package com.dalverix.sap.shared.materials.mwa;

public interface MWACheckboxInput extends MWAInput {

    public int getMWAInputType();

    public String getLabel();

    public String getName();

    public boolean isChecked();

    public void setLabel( String label );

    public void setName( String name );

    public void setChecked( boolean isChecked );
}
