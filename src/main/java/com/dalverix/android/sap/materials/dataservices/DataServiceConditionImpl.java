/*
 * Plain mutable holder of a condition's four strings, with no evaluation logic; the operator is
 * stored as given and never checked. Being Serializable, it can travel inside serialized objects.
 */
package com.dalverix.android.sap.materials.dataservices;

import com.dalverix.sap.shared.materials.dataservices.DataServiceCondition;

import java.io.Serializable;

/**
 * One condition of a formula: the input named inputName compared by operator with inputValue.
 */
public class DataServiceConditionImpl implements DataServiceCondition, Serializable {

	/**
	 * Fixes the serialized form's version; change it only when the fields change incompatibly.
	 */
	private static final long				serialVersionUID	= 3950318462703590231L;

	/**
	 * Name of the condition itself, separate from inputName, which names the input that is
	 * compared.
	 */
	private String							name;

	private String							inputName;

	private String							inputValue;

	private String							operator;


	public String getInputName() {
		return inputName;
	}


	public String getInputValue() {
		return inputValue;
	}


	public String getName() {
		return name;
	}


	public String getOperator() {
		return operator;
	}


	public void setInputName(String inputName) {
		this.inputName = inputName;
	}


	public void setInputValue(String inputValue) {
		this.inputValue = inputValue;
	}


	public void setName(String name) {
		this.name = name;
	}


	public void setOperator(String operator) {
		this.operator = operator;
	}
}
