/*
 * Stores the six settings of a text field and reports its input kind through getMWAInputType.
 * hashCode and equals cover all six fields, so two inputs parsed from the same configuration
 * compare equal and hash alike. No setter checks its value: maxLength and size may be zero or
 * negative, and the type string is kept as given.
 */
package com.dalverix.android.sap.materials.mwa;

import android.text.TextUtils;

import com.dalverix.sap.shared.materials.mwa.MWATextEditInput;

/**
 * Text field input of a workflow type; equal to another text field with the same settings.
 */
public class MWATextEditInputImpl extends MWAInputImpl implements MWATextEditInput
{
	private static final long serialVersionUID = -6297745027193208921L;

	private String label;

	private String name;

	private String type;

	/**
	 * Stored as given; nothing here limits the entered text or checks this value against size.
	 */
	private int maxLength;

	private int size;

	/**
	 * False until set, and nothing in this class enforces it on any entered text.
	 */
	private boolean mandatory;

	@Override
	public int getMWAInputType()
	{
		return MWA_TEXT_EDIT_INPUT;
	}

	@Override
	public String getLabel()
	{
		return this.label;
	}

	@Override
	public int getMaxLength()
	{
		return this.maxLength;
	}

	@Override
	public String getName()
	{
		return this.name;
	}

	@Override
	public int getSize()
	{
		return this.size;
	}

	@Override
	public String getType()
	{
		return this.type;
	}

	@Override
	public boolean isMandatory()
	{
		return this.mandatory;
	}

	@Override
	public void setLabel(String label)
	{
		this.label = label;
	}

	@Override
	public void setMandatory(boolean isMandatory)
	{
		this.mandatory = isMandatory;
	}

	@Override
	public void setMaxLength(int maxLength)
	{
		this.maxLength = maxLength;
	}

	@Override
	public void setName(String name)
	{
		this.name = name;
	}

	@Override
	public void setSize(int size)
	{
		this.size = size;
	}

	@Override
	public void setType(String type)
	{
		this.type = type;
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + ((this.label == null) ? 0 : this.label.hashCode());
		result = prime * result + ((this.name == null) ? 0 : this.name.hashCode());
		result = prime * result + ((this.type == null) ? 0 : this.type.hashCode());
		// Ints are added directly, so a maxLength of 10 adds 10 before the next multiplication by
		// 31; overflow simply wraps, which hashCode allows.
		result = prime * result + this.maxLength;
		result = prime * result + this.size;
		// 1231 and 1237 are Boolean.hashCode's values for true and false.
		result = prime * result + (this.mandatory ? 1231 : 1237);
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		// An exact class match is required: an instance of a subclass never equals a plain text
		// field input.
		if (obj == null || getClass() != obj.getClass())
			return false;
		MWATextEditInputImpl other = (MWATextEditInputImpl) obj;
		return TextUtils.equals(this.label, other.label) && TextUtils.equals(this.name, other.name)
				&& TextUtils.equals(this.type, other.type) && this.maxLength == other.maxLength
				&& this.size == other.size && this.mandatory == other.mandatory;
	}
}
