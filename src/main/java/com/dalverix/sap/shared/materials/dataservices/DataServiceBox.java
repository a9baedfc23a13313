/*
 * A box groups lines and actions on a page. Lines and actions are added one at a time and read
 * back by index with their counts. Input values are gathered in a Hashtable, and a formula sits
 * beside a plain visible flag. The box also carries favourites and last-hits counters and labels,
 * paging limits and display options such as style, title and whether it starts open.
 */
package com.dalverix.sap.shared.materials.dataservices;

import java.util.Hashtable;
import java.util.Vector;

public interface DataServiceBox {

	/**
	 * Goes with getActionAt, the only read access to actions, since there is no getter for the
	 * whole action list.
	 */
	public int actionCount();
	public void addAction (DataServiceAction action);
	public void addInputValue(DataServiceInputValue inputValue);
	public void addLine (DataServiceLine line);
	public DataServiceAction getActionAt (int index);
	public String getCountertext ();
	public int getEntriesVisible();
	public int getEntryCount();
	public int getFavoritesCount();
	public String getFavoritesLabel();
	/**
	 * Boxed Boolean and Integer getters such as this one can return null, and unboxing null into
	 * boolean or int throws NullPointerException, so callers should check before using them as
	 * primitives.
	 */
	public Boolean getFollowLinkIfOnlyOneLine();
	public Hashtable getInputValues();
	public Integer getLastHitsCount();
	public String getLastHitsLabel();
	public Integer getLastHitsLineCount();
	public DataServiceLine getLineAt(int index);
	public int getLineCount ();
	/**
	 * Unlike actions, the lines can also be read as a whole raw Vector, besides getLineAt and
	 * getLineCount.
	 */
	public Vector getLines();
	public int getMaxLinesPerPage();
	public String getName ();
	public Boolean getSetFocus();
	public Boolean getStartOpen();
	public String getStyle ();
	public String getTitle ();
	/**
	 * Both a formula and a visible flag are held; how the two combine is left to the code that
	 * evaluates them.
	 */
	public DataServiceFormula getVisibleFormula();
	public boolean isLoadNonCachedChildPages ();
	public boolean isVisible ();
    public void setCountertext (String countertext);
	public void setEntriesVisible (int entriesVisible);
	public void setFavoritesCount (int count);
	public void setFavoritesLabel (String label);
	public void setFollowLinkIfOnlyOneLine (Boolean followLinkIfOnlyOneLine);
	public void setInputValues (Hashtable inputValues);
	public void setLastHitsCount(Integer count);
	public void setLastHitsLabel (String label);
	public void setLastHitsLineCount (Integer lineCount);
	public void setLoadNonCachedChildPages (boolean loadNonCachedChildPages);
	public void setMaxLinesPerPage (int maxLinesPerPage);
	public void setName (String name);
	public void setSetFocus (Boolean focus);
	public void setStartOpen (Boolean startOpen);
	public void setStyle (String style);
	public void setTitle (String title);
	public void setVisible (boolean visible);
	public void setVisibleFormula (DataServiceFormula visibleFormula);

}
