/*
 * Declares a text-entry input of a workflow. It has a name and a label, a type string, a display
 * size, a maximum length and a mandatory flag, and it reports its input-type code.
 */
package com.dalverix.sap.shared.materials.mwa;

public interface MWATextEditInput extends MWAInput {

    public int getMWAInputType();

    public String getLabel();

    public int getMaxLength();

    public String getName();

    public int getSize();

    public String getType();

    public boolean isMandatory();

    public void setLabel( String label );

    public void setMandatory( boolean isMandatory );

    public void setMaxLength( int maxLength );

    public void setName( String name );

    public void setSize( int size );

    public void setType( String type );

}
