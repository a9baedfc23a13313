package com.dalverix.android.sap.materials.themes;

import com.dalverix.sap.shared.materials.themes.SapColor;

/**
 * Plain holder for one named color and its int value.
 */
public class SapColorImpl implements SapColor {

	private String name;
	private String description;
	/**
	 * Kept as set. getValue forces the top byte to 0xFF, so 0x3366CC reads as 0xFF3366CC and any
	 * alpha given here is lost.
	 */
	private int value;

	public SapColorImpl() {
	}

	public SapColorImpl(String name, String description, int value) {
		this.name = name;
		this.description = description;
		this.value = value;
	}

	@Override
	public String getDescription() {

		return description;
	}

	@Override
	public String getName() {

		return name;
	}

	@Override
	public int getValue() {

		// the configuration gives RRGGBB; Android reads colours with an alpha byte, so they are opaque
		return value | 0xFF000000;
	}

	@Override
	public void setDescription(String description) {

		this.description = description;
	}

	@Override
	public void setName(String name) {

		this.name = name;
	}

	@Override
	public void setValue(int value) {

		this.value = value;
	}
}
