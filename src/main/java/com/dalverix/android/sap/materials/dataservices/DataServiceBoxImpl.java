/*
 * Holds the data of one box: name and title, an ordered list of actions, an ordered list of lines,
 * input values keyed by name, and display settings such as labels, flags, style, visibility,
 * paging and counter text. Lines go in through addLine, which also keeps a running entry count. An
 * entry is counted when a line that starts a new entry has content. It is also counted when a
 * continuation line has content and every line above it, back to the last entry start, is empty.
 */
package com.dalverix.android.sap.materials.dataservices;

import com.dalverix.sap.shared.materials.dataservices.DataServiceAction;
import com.dalverix.sap.shared.materials.dataservices.DataServiceBox;
import com.dalverix.sap.shared.materials.dataservices.DataServiceFormula;
import com.dalverix.sap.shared.materials.dataservices.DataServiceInputValue;
import com.dalverix.sap.shared.materials.dataservices.DataServiceLine;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Business-Logik für eine Box.
 */
public class DataServiceBoxImpl implements DataServiceBox {

	private String							name;

	private String							title;

	private Vector<DataServiceAction>		crmActions		= new Vector<DataServiceAction>();

	private Vector<DataServiceLine>			dsLines			= new Vector<DataServiceLine>();

	/**
	 * Keyed by each value's getName(), so adding a value whose name is already present replaces
	 * the earlier one.
	 */
	private Hashtable<String, DataServiceInputValue>				inputValues		= new Hashtable<String, DataServiceInputValue>();

	private String							lastHitsLabel;

	private String							favoritesLabel;

	/**
	 * Boxed flags stay null until set, so callers must tell "not configured" apart from false.
	 */
	private Boolean							followLinkIfOnlyOneLine;

	private Boolean							startOpen;

	private Boolean							setFocus;

	private String							style;

	private boolean							visible;

	private DataServiceFormula				visibleFormula;

	/**
	 * Null until set, like the other Integer counters.
	 */
	private Integer							lastHitsCount;

	private Integer							lastHitsLineCount;

	private int								favoritesCount;

	// Anzahl an Einträgen (Zeilenumbrüchen mit mindestens einem Inhalt)
	private int								numberOfEntries	= 0;

	// Max. Zeilen pro Seite
	private int								maxLinesPerPage	= 0;

	/**
	 * Starts at 1, unlike the other int counters, which start at 0.
	 */
	private int								entriesVisible  = 1;

	private String							countertext;

	private boolean 						loadNonCachedChildPages;

	public DataServiceBoxImpl() {
		// Boxes are visible unless a caller turns them off.
		visible = true;
	}


	public String getName() {
		return name;
	}


	public void setName(String name) {
		this.name = name;
	}


	public String getTitle() {
		return title;
	}


	public void setTitle(String title) {
		this.title = title;
	}


	public void addAction(DataServiceAction crmAction) {
		crmActions.addElement(crmAction);
	}


	public DataServiceAction getActionAt(int index) {
		return crmActions.elementAt(index);
	}


	public int actionCount() {
		return crmActions.size();
	}


	/**
	 * Example: lines A (new entry, empty) then B (not new, has content). A adds nothing. For B the
	 * scan finds A empty, stops at A's entry start, and counts one entry. If A had content
	 * instead, B would add nothing.
	 */
	public void addLine(DataServiceLine dsLine) {
		// Prüfen ob eine neue Zeile mit mindestens einem Inhalt kommt
		if (dsLine.isNewEntry() && !dsLine.isEmpty()) {
			numberOfEntries++;
		}

		// Prüfen ob eine neue Zeile komme, Zeile mindestens einen Inhalt (CLEAR) hat und ob darüberliegende Zeilen
		// leer waren
		if (!dsLine.isNewEntry() && !dsLine.isEmpty()) {
			// Ja, aber gibt es leere Zeilen über diese Liegende Zeile
			boolean upperLineEmpty = true;
			// gesamte Zeilen durchlaufen
			for (int i = dsLines.size() - 1; i >= 0 ; i--) {
				// gibt es eine Zeile mit inhalt?
				if (!dsLines.elementAt(i).isEmpty()) {
					// ja --> abbruch
					upperLineEmpty = false;
					// Content above means this line continues an entry that is already counted.
					break;
				}
				// gibt es einen Zeilenumbruch, ohne das eine andere Zeile einen inhalt hat
				if (dsLines.elementAt(i).isNewEntry()) {
					// ja --> abbruch
					break;
				}
			}
			// Also true when no lines exist yet, so a first continuation line with content counts
			// as an entry.
			if (upperLineEmpty) {
				numberOfEntries++;
			}
		}
		// Every line is stored, empty ones included, so getLineCount can exceed getEntryCount.
		dsLines.addElement(dsLine);
	}


	public int getEntryCount() {
		return numberOfEntries;
	}


	public int getMaxLinesPerPage() {
		return maxLinesPerPage;
	}


	public void setMaxLinesPerPage(int maxLinesPerPage) {
		this.maxLinesPerPage = maxLinesPerPage;
	}


	public int getLineCount() {
		return dsLines.size();
	}


	public DataServiceLine getLineAt(int index) {
		// Casts to DataServiceLineImpl, so a line of another DataServiceLine type causes a
		// ClassCastException here.
		return (DataServiceLineImpl) dsLines.elementAt(index);
	}

	public Vector<DataServiceLine> getLines() {
		// Returns the stored vector itself; lines added through it are not reflected in
		// getEntryCount.
		return dsLines;
	}

	public void addInputValue(DataServiceInputValue crmInputValue) {
		// Null values are ignored, because the map needs a name as key.
		if (crmInputValue == null) {
			return;
		}
		inputValues.put(crmInputValue.getName(), crmInputValue);
	}


	public Hashtable<String, DataServiceInputValue> getInputValues() {
		return inputValues;
	}


	public String getLastHitsLabel() {
		return lastHitsLabel;
	}


	public void setLastHitsLabel(String lastHitsLabel) {
		this.lastHitsLabel = lastHitsLabel;
	}


	public String getFavoritesLabel() {
		return favoritesLabel;
	}


	public void setFavoritesLabel(String favoritesLabel) {
		this.favoritesLabel = favoritesLabel;
	}


	public Boolean getFollowLinkIfOnlyOneLine() {
		return followLinkIfOnlyOneLine;
	}


	public void setFollowLinkIfOnlyOneLine(Boolean followLinkIfOnlyOneLine) {
		this.followLinkIfOnlyOneLine = followLinkIfOnlyOneLine;
	}


	public Boolean getStartOpen() {
		return startOpen;
	}


	public void setStartOpen(Boolean startOpen) {
		this.startOpen = startOpen;
	}


	public Boolean getSetFocus() {
		return setFocus;
	}


	public void setSetFocus(Boolean setFocus) {
		this.setFocus = setFocus;
	}


	public void setInputValues(Hashtable inputValues) {
		// Replaces the whole map with the raw Hashtable given; its entries are not type-checked.
		this.inputValues = inputValues;
	}


	public String getStyle() {
		return style;
	}


	public void setStyle(String style) {
		this.style = style;
	}


	public boolean isVisible() {
		return visible;
	}


	public void setVisible(boolean visible) {
		this.visible = visible;
	}


	public DataServiceFormula getVisibleFormula() {
		return visibleFormula;
	}


	public void setVisibleFormula(DataServiceFormula visibleFormula) {
		this.visibleFormula = visibleFormula;
	}


	public Integer getLastHitsCount() {
		return lastHitsCount;
	}


	public void setLastHitsCount(Integer lastHitsCount) {
		this.lastHitsCount = lastHitsCount;
	}


	public Integer getLastHitsLineCount() {
		return lastHitsLineCount;
	}


	public void setLastHitsLineCount(Integer lastHitsLineCount) {
		this.lastHitsLineCount = lastHitsLineCount;
	}


	public int getFavoritesCount() {
		return favoritesCount;
	}


	public void setFavoritesCount(int favoritesCount) {
		this.favoritesCount = favoritesCount;
	}

	public int getEntriesVisible() {
		return entriesVisible;
	}

	public void setEntriesVisible(int entriesVisible) {
		this.entriesVisible = entriesVisible;
	}

	public String getCountertext() {
		return countertext;
	}

	public void setCountertext(String countertext) {
		this.countertext = countertext;
	}

	/**
	 * @return the loadNonCachedChildPages
	 */
	public boolean isLoadNonCachedChildPages() {
		return loadNonCachedChildPages;
	}

	/**
	 * @param loadNonCachedChildPages the loadNonCachedChildPages to set
	 */
	public void setLoadNonCachedChildPages(boolean loadNonCachedChildPages) {
		this.loadNonCachedChildPages = loadNonCachedChildPages;
	}
}
