package com.dalverix.android.sap.materials.mwa;

import android.text.TextUtils;

import com.dalverix.sap.shared.materials.mwa.MWAAction;

import java.io.Serializable;

/**
 * Base of the workflow actions: name, description and history text. Subclasses give the action
 * type. Two actions are equal when they are of the same class and these three texts match, so a
 * workflow type parsed again compares equal to the stored one.
 */
public abstract class MWAActionImpl implements MWAAction, Serializable
{
	/**
	 * A fixed serialVersionUID keeps earlier serialized actions readable.
	 */
	private static final long serialVersionUID = 4416523815226457315L;

	private String name;

	private String description;

	private String descriptionInHistory;

	@Override
	public String getName()
	{
		return this.name;
	}

	@Override
	public String getDescription()
	{
		return this.description;
	}

	@Override
	public String getDescriptionInHistory()
	{
		return this.descriptionInHistory;
	}

	@Override
	public void setName(String name)
	{
		this.name = name;
	}

	@Override
	public void setDescription(String description)
	{
		this.description = description;
	}

	@Override
	public void setDescriptionInHistory(String descriptionInHistory)
	{
		this.descriptionInHistory = descriptionInHistory;
	}

	/**
	 * This uses the same three texts as equals, so equal actions hash alike; keep both methods in
	 * step when adding a field. With all three texts null the result is 29791. Changing a text
	 * while the action is in a hash set makes it unfindable there.
	 */
	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + ((this.name == null) ? 0 : this.name.hashCode());
		result = prime * result + ((this.description == null) ? 0 : this.description.hashCode());
		result = prime * result + ((this.descriptionInHistory == null) ? 0 : this.descriptionInHistory.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		// getClass rather than instanceof, so two different action subclasses are never equal,
		// even when their texts match.
		if (obj == null || getClass() != obj.getClass())
			return false;
		MWAActionImpl other = (MWAActionImpl) obj;
		// TextUtils.equals treats two nulls as equal.
		return TextUtils.equals(this.name, other.name) && TextUtils.equals(this.description, other.description)
				&& TextUtils.equals(this.descriptionInHistory, other.descriptionInHistory);
	}
}
