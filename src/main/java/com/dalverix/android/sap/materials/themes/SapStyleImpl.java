/*
 * Stores one named visual style as plain strings and numbers: background, gradient, border, text,
 * label and focus colours, border width, font style, a theme level and a sort order. Every setter
 * just stores its argument and every getter returns it, with no check of colour strings or number
 * ranges.
 */
package com.dalverix.android.sap.materials.themes;

import com.dalverix.sap.shared.materials.themes.SapStyle;

public class SapStyleImpl implements SapStyle {

	private String name;
	private String description;

	private String backgroundColor;
	private String backgroundColorGradient;

	private String borderColor;
	/**
	 * An Integer rather than an int, so it stays null when no width was set; callers that unbox it
	 * must handle null first.
	 */
	private Integer borderWidth;

	private String textColor;
	private String fontStyle;

	private String labelTextColor;
	
	private String focusColor;

	/**
	 * Read and written through getThemeLevel and setThemeLevel; like sortOrder, it is 0 until set.
	 */
	private int level;
	private int sortOrder;

	@Override
	public String getBackgroundColor() {

		return backgroundColor;
	}

	@Override
	public String getBackgroundColorGradient() {

		return backgroundColorGradient;
	}

	@Override
	public String getBorderColor() {

		return borderColor;
	}

	@Override
	public Integer getBorderWidth() {

		return borderWidth;
	}

	@Override
	public String getDescription() {

		return description;
	}
	
	@Override
	public String getFocusColor() {
		return focusColor;
	}

	@Override
	public String getFontStyle() {

		return fontStyle;
	}

	@Override
	public String getLabelTextColor() {

		return labelTextColor;
	}

	@Override
	public String getName() {

		return name;
	}

	@Override
	public int getSortOrder() {

		return sortOrder;
	}

	@Override
	public String getTextColor() {

		return textColor;
	}

	@Override
	public int getThemeLevel() {

		return level;
	}

	@Override
	public void setBackgroundColor(String colorName) {

		backgroundColor = colorName;
	}

	@Override
	public void setBackgroundColorGradient(String colorName) {

		backgroundColorGradient = colorName;
	}

	@Override
	public void setBorderColor(String colorName) {

		borderColor = colorName;
	}

	@Override
	public void setBorderWidth(Integer borderWidth) {

		this.borderWidth = borderWidth;
	}

	@Override
	public void setDescription(String description) {

		this.description = description;
	}

	@Override
	public void setFocusColor(String colorName) {

		focusColor = colorName;
	}
	
	@Override
	public void setFontStyle(String fontStyle) {

		this.fontStyle = fontStyle;
	}

	@Override
	public void setLabelTextColor(String colorName) {

		labelTextColor = colorName;
	}

	@Override
	public void setName(String styleName) {

		// SapThemeImpl.addStyle stores a style under this name, so set the name before adding the
		// style to a theme.
		name = styleName;
	}

	@Override
	public void setSortOrder(int sortOrder) {

		this.sortOrder = sortOrder;
	}

	@Override
	public void setTextColor(String colorName) {

		textColor = colorName;
	}

	@Override
	public void setThemeLevel(int level) {

		this.level = level;
	}
}
