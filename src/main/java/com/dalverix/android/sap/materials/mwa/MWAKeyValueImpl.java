/*
 * Holds a mutable, serializable pair of a string key and a string value. Equality compares the key
 * and the value, each null-aware, and also accepts a ZlsKeyvalue with the same contents. hashCode
 * folds both strings into one int, and toString prints both.
 */
package com.dalverix.android.sap.materials.mwa;

import com.dalverix.sap.shared.materials.mwa.MWAKeyValue;

import java.io.Serializable;

import dorlaria.ZlsKeyvalue;

public class MWAKeyValueImpl implements MWAKeyValue, Serializable
{
	private static final long serialVersionUID = 8018766396879125785L;

	private String key;

	private String value;

	@Override
	public java.lang.String getKey()
	{
		return this.key;
	}

	@Override
	public void setKey(java.lang.String key)
	{
		this.key = key;
	}

	@Override
	public java.lang.String getValue()
	{
		return this.value;
	}

	@Override
	public void setValue(java.lang.String value)
	{
		this.value = value;
	}

	@Override
	public boolean equals(Object obj)
	{
		// The identical instance, another MWAKeyValueImpl or a ZlsKeyvalue with the same contents
		// is equal.
		boolean equal = false;
		if (this == obj)
		{
			equal = true;
		}
		else if (obj instanceof ZlsKeyvalue || obj instanceof MWAKeyValueImpl)
		{
			Object otherKey = obj instanceof ZlsKeyvalue ? ((ZlsKeyvalue) obj).getKey() : ((MWAKeyValueImpl) obj).getKey();
			Object otherValue = obj instanceof ZlsKeyvalue ? ((ZlsKeyvalue) obj).getValue() : ((MWAKeyValueImpl) obj).getValue();
			// Each empty branch leaves equal false. The first catches one key being null while the
			// other is not, the second catches differing non-null keys, and the next two do the
			// same for values. Only the final else sets true, so two null keys or two null values
			// count as matching.
			if (getKey() != null ^ otherKey != null)
			{ }
			else if (getKey() != null && !getKey().equals(otherKey)) { }
			else if (getValue() != null ^ otherValue != null)
			{ }
			else if (getValue() != null && !getValue().equals(otherValue)) { }
			else
			{
				equal = true;
			}
		}
		return equal;
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		int temp = 0;
		temp = (getKey() == null ? 0 : getKey().hashCode());
		// This step gives 32 plus the key hash; the next gives 32 times that plus the value hash.
		// With both null, the result is 32, then 32 * 32 = 1024.
		result += prime + temp;
		temp = (getValue() == null ? 0 : getValue().hashCode());
		result += prime * result + temp;
		return result;
	}

	@Override
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		// The output is labelled ZlsKeyvalue, not with this class's name.
		sb.append("ZlsKeyvalue [");
		sb.append("key");
		sb.append(" = ");
		sb.append(getKey());
		sb.append(", ");
		sb.append("value");
		sb.append(" = ");
		sb.append(getValue());
		sb.append("]");
		return sb.toString();
	}
}
