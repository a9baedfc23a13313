/*
 * Mutable holder of an id, a full name and a selection flag, with no logic. It does not override
 * toString, equals or hashCode, so two filters with the same id remain distinct objects.
 */
package com.dalverix.android.sap.materials.erp;

import com.dalverix.sap.shared.materials.erp.SalesOrderFilter;

/**
 * One selectable sales order filter entry.
 */
public class SalesOrderFilterImpl implements SalesOrderFilter {

	private String id;
	private String fullName;
	/**
	 * False until setSelected(true).
	 */
	private boolean selected;

	@Override
	public String getFullName() {
		return fullName;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public boolean isSelected() {
		return selected;
	}

	@Override
	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	@Override
	public void setId(String id) {
		this.id = id;
	}

	@Override
	public void setSelected(boolean isSelected) {
		this.selected = isSelected;
	}
}
