/*
 * Holds one named input value, an optional second value, the input it belongs to, and three maps
 * keyed by attribute name. These hold single-value attributes, lists of values, and lists of
 * conditions. addMultiAttribute appends to the list for a name and creates the list on first use.
 * addMultiAttributes and addConditions replace the whole list for that name.
 */
package com.dalverix.android.sap.materials.dataservices;

import com.dalverix.android.sap.materials.dataservices.inputs.InputBaseImpl;
import com.dalverix.sap.shared.materials.dataservices.DataServiceCondition;
import com.dalverix.sap.shared.materials.dataservices.DataServiceInputValue;
import com.dalverix.sap.shared.materials.dataservices.inputs.Input;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Business-Logik für einen Input Wert.
 */
public class DataServiceInputValueImpl implements DataServiceInputValue {

	private String						name;

	private String						value;

	private String						secondValue;

	/**
	 * Kept as InputBaseImpl, so setInput casts whatever Input it receives.
	 */
	private InputBaseImpl				input;

	private Hashtable<String, String>	attributes		= new Hashtable<String, String>();

	private Hashtable<String, Vector<String>>		multiAttributes	= new Hashtable<String, Vector<String>>();

	private Hashtable<String, Vector<DataServiceCondition>>		conditions	= new Hashtable<String, Vector<DataServiceCondition>>();

	public String getName() {
		return name;
	}


	public void setName(String name) {
		this.name = name;
	}


	public String getValue() {
		return value;
	}


	public void setValue(String value) {
		this.value = value;
	}


	public String getSecondValue() {
		return secondValue;
	}


	public void setSecondValue(String secondValue) {
		this.secondValue = secondValue;
	}


	public Input getInput() {
		return input;
	}


	public void setInput(Input input) {
		// A non-null Input of another implementation throws ClassCastException; null is stored as
		// null.
		this.input = (InputBaseImpl) input;
	}


	public void setAttributes(Hashtable attributes) {
		this.attributes = attributes;
	}


	public Hashtable<String, String> getAttributes() {
		return attributes;
	}


	public void addAttribute(String attributeName, String attributeValue) {
		// Replaces any earlier value for the name; a null name or value makes Hashtable throw.
		attributes.put(attributeName, attributeValue);
	}


	public Hashtable<String, Vector<String>> getMultiAttributes() {
		return multiAttributes;
	}


	public void setMultiAttributes(Hashtable attributes) {
		multiAttributes = attributes;
	}


	/**
	 * Example: adding "a" then "b" under "k" leaves ["a", "b"] for "k"; duplicates are kept, and
	 * values stay in insertion order.
	 */
	public void addMultiAttribute(String attributeName, String attributeValue) {
		Vector<String> attributeValues = multiAttributes.get(attributeName);
		if (attributeValues == null) {
			attributeValues = new Vector<String>();
			multiAttributes.put(attributeName, attributeValues);
		}
		attributeValues.addElement(attributeValue);
	}


	public void addMultiAttributes(String attributeName, Vector attributeValues) {
		// Replaces any list already stored for the name; the raw Vector is stored without type
		// checks.
		multiAttributes.put(attributeName, attributeValues);
	}


	public void setConditions(Hashtable conditions) {
		this.conditions = conditions;
	}


	public Hashtable<String, Vector<DataServiceCondition>> getConditions() {
		return conditions;
	}


	public void addConditions(String attributeName, Vector conditionsValues) {
		// Replaces the whole condition list for this name rather than appending to it.
		conditions.put(attributeName, conditionsValues);
	}
}
