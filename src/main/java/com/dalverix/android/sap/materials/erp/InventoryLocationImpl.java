/*
 * Mutable holder of an id, a description and a selection flag. toString returns the description,
 * so any code that prints the object shows the description rather than the id, and shows null
 * until setLocation is called.
 */
package com.dalverix.android.sap.materials.erp;

import com.dalverix.sap.shared.materials.erp.InventoryLocation;

/**
 * An inventory location with its short id and readable description.
 */
public class InventoryLocationImpl implements InventoryLocation {

	private String id;
	private String location;
	/**
	 * False until setSelected(true); selecting one location here never clears any other.
	 */
	private boolean selected;

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getLocation() {
		return location;
	}

	@Override
	public boolean isSelected() {
		return selected;
	}

	@Override
	public void setId(String id) {
		this.id = id;
	}

	@Override
	public void setLocation(String inventoryString) {
		this.location = inventoryString;
	}

	@Override
	public void setSelected(boolean isSelected) {
		this.selected = isSelected;
	}

	/**
	 * Shows the readable description.
	 */
	@Override
	public String toString() {
		return location;
	}
}
