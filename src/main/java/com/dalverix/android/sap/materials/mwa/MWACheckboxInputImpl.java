/*
 * Stores a label, a name and a checked state, and reports its input kind through getMWAInputType
 * for code that handles inputs generically. hashCode and equals use the same three fields, so
 * equal checkboxes always hash alike. Because the checked state is part of both, toggling a
 * checkbox held in a hash-based collection changes its hash, and it may no longer be found there.
 */
package com.dalverix.android.sap.materials.mwa;

import android.text.TextUtils;

import com.dalverix.sap.shared.materials.mwa.MWACheckboxInput;

/**
 * Checkbox input of a workflow type; equal to another checkbox with the same label, name and state.
 */
public class MWACheckboxInputImpl extends MWAInputImpl implements MWACheckboxInput
{
	private static final long serialVersionUID = 2749906388620129734L;

	private String label;

	private String name;

	private boolean checked;

	@Override
	public int getMWAInputType()
	{
		// Constant that tells this input kind apart from the other input kinds.
		return MWA_CHECKBOX_INPUT;
	}

	@Override
	public String getLabel()
	{
		return this.label;
	}

	@Override
	public String getName()
	{
		return this.name;
	}

	@Override
	public boolean isChecked()
	{
		return this.checked;
	}

	@Override
	public void setLabel(String label)
	{
		this.label = label;
	}

	@Override
	public void setName(String name)
	{
		this.name = name;
	}

	@Override
	public void setChecked(boolean isChecked)
	{
		this.checked = isChecked;
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + ((this.label == null) ? 0 : this.label.hashCode());
		result = prime * result + ((this.name == null) ? 0 : this.name.hashCode());
		// 1231 and 1237 are the values Boolean.hashCode gives for true and false; they are folded
		// in with the same factor of 31 as the strings.
		result = prime * result + (this.checked ? 1231 : 1237);
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		// getClass rather than instanceof keeps equals symmetric: an instance of any subclass is
		// never equal to this one.
		if (obj == null || getClass() != obj.getClass())
			return false;
		MWACheckboxInputImpl other = (MWACheckboxInputImpl) obj;
		return TextUtils.equals(this.label, other.label) && TextUtils.equals(this.name, other.name)
				&& this.checked == other.checked;
	}
}
