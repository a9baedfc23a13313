package com.dalverix.android.sap.materials.dataservices.inputs;

import com.dalverix.sap.shared.materials.dataservices.inputs.ChoiceOption;

import java.io.Serializable;

/**
 * One option of a choice input: the key sent to the backend and the value shown to the user.
 */
public class ChoiceOptionImpl implements ChoiceOption, Serializable {
	/**
	 * A fixed serialVersionUID keeps earlier serialized options readable.
	 */
	private static final long serialVersionUID = 6405127883150218834L;

	private String key;
	private String value;
	/**
	 * False until set; nothing here keeps the default to a single option of a list.
	 */
	private boolean defaultValue;

	@Override
	public String getKey() {
		return key;
	}

	@Override
	public String getValue() {
		return value;
	}

	@Override
	public void setKey(String key) {
		this.key = key;
	}

	@Override
	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public boolean isDefaultValue() {
		return defaultValue;
	}

	@Override
	public void setDefaultValue(boolean isDefault) {
		this.defaultValue = isDefault;
	}

	/**
	 * The text that the option lists show.
	 */
	@Override
	public String toString() {
		// Null while no value is set.
		return value;
	}
}
