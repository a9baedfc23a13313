package com.dalverix.sap.shared.materials.dataservices.inputs;

/**
 * Reads and writes the current GPS coordinates as a single string.
 */
public interface GPSInput extends Input
{

	public String getValue();

	/**
	 * Setter for the current GPS coordinates.
	 * 
	 * @param value
	 */
	public void setValue(String value);

}
