package com.dalverix.sap.shared.materials.dataservices.inputs;

/**
 * A key and value pair with a default flag; redeclaring toString adds no requirement, since every
 * class inherits it from Object.
 */
public interface ChoiceOption 
{
	public String getKey();

	public String getValue();

	public void setKey(String key);

	public void setValue(String value);

	public boolean isDefaultValue();

	public void setDefaultValue(boolean isDefault);

	String toString();
}
