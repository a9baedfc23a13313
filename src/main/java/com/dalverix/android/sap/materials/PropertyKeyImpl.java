/*
 * Holds two boxed Integers, set by the constructor and replaceable through the setters. Either may
 * be null, and the getters return exactly what was last stored, with no unboxing or default.
 */
package com.dalverix.android.sap.materials;

import com.dalverix.sap.shared.options.erp.PropertyKey;

/**
 * A property key with the key of its title.
 */
public class PropertyKeyImpl implements PropertyKey
{
	private Integer key;
	private Integer titleKey;

	public PropertyKeyImpl(Integer key, Integer titleKey)
	{
		this.key = key;
		this.titleKey = titleKey;
	}

	@Override
	public Integer getKey()
	{
		return key;
	}

	@Override
	public void setKey(Integer key)
	{
		this.key = key;
	}

	@Override
	public Integer getTitleKey()
	{
		return titleKey;
	}

	@Override
	public void setTitleKey(Integer titleKey)
	{
		this.titleKey = titleKey;
	}
}
