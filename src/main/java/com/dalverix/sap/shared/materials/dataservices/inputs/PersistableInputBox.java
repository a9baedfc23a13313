/*
 * Describes a titled, styled box of inputs: visibility and whether it starts open, entry and line
 * counts, counter text, favourites and last-hits labels and counts, focus and link-following
 * flags, and the PersistableInputs it holds. Its members match SortedInputBox name for name; only
 * the type of the held inputs differs.
 */
package com.dalverix.sap.shared.materials.dataservices.inputs;

import com.dalverix.sap.shared.materials.dataservices.DataServiceFormula;

public interface PersistableInputBox
{
	String getName();

	void setName(String name);

	String getStyle();

	void setStyle(String style);

	String getTitle();

	void setTitle(String title);

	/**
	 * Visibility is declared both as this fixed flag and through getVisibleFormula.
	 */
	boolean isVisible();

	void setVisible(boolean visible);

	boolean isStartOpen();

	void setStartOpen(boolean startOpen);

	/**
	 * These counts are plain ints; nothing in the interface bounds them, so zero or negative
	 * values pass the signatures.
	 */
	int getEntriesPerBox();

	void setEntriesPerBox(int entriesPerBox);

	int getLinesPerEntry();

	void setLinesPerEntry(int linesPerEntry);

	int getEntriesVisible();

	void setEntriesVisible(int entriesVisible);

	String getCountertext();

	void setCountertext(String countertext);

	String getFavoritesLabel();

	void setFavoritesLabel(String favoritesLabel);

	int getFavoritesCount();

	void setFavoritesCount(int favoritesCount);

	String getLastHitsLabel();

	void setLastHitsLabel(String lastHitsLabel);

	int getLastHitsCount();

	void setLastHitsCount(int lastHitsCount);

	int getLastHitsLineCount();

	void setLastHitsLineCount(int lastHitsLineCount);

	DataServiceFormula getVisibleFormula();

	void setVisibleFormula(DataServiceFormula visibleFormula);

	boolean isSetFocus();

	void setSetFocus(boolean setFocus);

	boolean isLoadNonCachedChildPages();

	void setLoadNonCachedChildPages(boolean loadNonCachedChildLink);

	boolean isFollowLinkIfOnlyOneLine();

	void setFollowLinkIfOnlyOneLine(boolean followLinkIfOnlyOneLinkType);

	PersistableInputs getInputs();

	void setInputs(PersistableInputs inputs);

}
