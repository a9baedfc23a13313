/*
 * Records one input's value: a name, a value and a second value, the Input it belongs to, single
 * attributes, multi-value attributes kept by name, and condition lists kept per input name.
 */
package com.dalverix.sap.shared.materials.dataservices;

import com.dalverix.sap.shared.materials.dataservices.inputs.Input;

import java.util.Hashtable;
import java.util.Vector;

public interface DataServiceInputValue {

	public void addAttribute (String name, String value);
	/**
	 * Conditions arrive as a raw Vector for one input name, so their element type is not checked
	 * at compile time.
	 */
	public void addConditions (String inputName, Vector conditions);
	public void addMultiAttribute (String name, String value);
	/**
	 * Adds a whole Vector under one name, while addMultiAttribute takes a single value.
	 */
	public void addMultiAttributes(String name, Vector values);
	public Hashtable getAttributes();
	public Hashtable getConditions();
	public Input getInput();
	public Hashtable getMultiAttributes();
	public String getName();
	public String getSecondValue ();
	public String getValue ();

	public void setAttributes (Hashtable attributes);
	public void setConditions (Hashtable conditions);
	public void setInput (Input input);
	public void setMultiAttributes (Hashtable multiAttributes);
	public void setName(String name);
	public void setSecondValue (String secondValue);
	public void setValue (String value);
}
