/*
 * Holds the display settings of a box that shows a list of persistable inputs: title, name,
 * labels, counts, layout numbers, a style, visibility and the inputs themselves. Each getter
 * returns its field as stored, and each setter overwrites it without checking, so values arrive
 * here already decided. The inputs collection is kept as the concrete PersistableInputsImpl, so
 * setInputs narrows the interface type with a cast. Two count fields start with preset values (10
 * and -1). The other fields start at the Java defaults: false, 0 or null.
 */
package com.dalverix.android.sap.materials.dataservices.inputs;

import com.dalverix.sap.shared.materials.dataservices.DataServiceFormula;
import com.dalverix.sap.shared.materials.dataservices.inputs.PersistableInputBox;
import com.dalverix.sap.shared.materials.dataservices.inputs.PersistableInputs;

/**
 * Input-Box for user-persistable inputs (history and favorites lists).
 */
public class PersistableInputBoxImpl implements PersistableInputBox {

   private String          title;
   private String          name;
   /**
    * Declared as the concrete class, not the PersistableInputs interface, so only a
    * PersistableInputsImpl, one of its subclasses, or null can be stored here.
    */
   private PersistableInputsImpl inputs;
   private boolean         startOpen;
   private boolean         setFocus;
   private boolean         followLinkIfOnlyOneLine;
   private String          lastHitsLabel;
   private String          favoritesLabel;
   /**
    * Preset to 10, so getLastHitsCount returns 10 until setLastHitsCount is called.
    */
   private int             lastHitsCount    = 10;
   /**
    * Preset to -1 rather than the 0 the other int fields get, so getLastHitsLineCount returns -1
    * until a value is set.
    */
   private int             lastHitsLineCount = -1;
   private int             favoritesCount;
   private String          style;
   /**
    * Stored separately from visibleFormula; nothing in this class combines the two, so both must
    * be read to know how visibility is configured.
    */
   private boolean         visible;
   private DataServiceFormula visibleFormula;
   private int             linesPerEntry;
   private int             entriesPerBox;
   private int             entriesVisible;
   private String          countertext;
   private boolean         loadNonCachedChildPages;

   @Override
   public String getTitle() {
      return title;
   }

   @Override
   public void setTitle(final String title) {
      this.title = title;
   }

   @Override
   public String getName() {
      return name;
   }

   @Override
   public void setName(final String name) {
      this.name = name;
   }

   /**
    * Returns the stored reference, not a copy, so inputs added through it also show up in this
    * box.
    */
   @Override
   public PersistableInputs getInputs() {
      return inputs;
   }

   /**
    * Passing a PersistableInputs of any other implementation throws ClassCastException here. A
    * null argument passes the cast and clears the field.
    */
   @Override
   public void setInputs(final PersistableInputs inputs) {
      this.inputs = (PersistableInputsImpl) inputs;
   }

   @Override
   public boolean isStartOpen() {
      return startOpen;
   }

   @Override
   public void setStartOpen(final boolean startOpen) {
      this.startOpen = startOpen;
   }

   @Override
   public boolean isSetFocus() {
      return setFocus;
   }

   @Override
   public void setSetFocus(final boolean setFocus) {
      this.setFocus = setFocus;
   }

   @Override
   public boolean isFollowLinkIfOnlyOneLine() {
      return followLinkIfOnlyOneLine;
   }

   @Override
   public void setFollowLinkIfOnlyOneLine(final boolean followLinkIfOnlyOneLine) {
      this.followLinkIfOnlyOneLine = followLinkIfOnlyOneLine;
   }

   @Override
   public String getLastHitsLabel() {
      return lastHitsLabel;
   }

   @Override
   public void setLastHitsLabel(final String lastHitsLabel) {
      this.lastHitsLabel = lastHitsLabel;
   }

   @Override
   public String getFavoritesLabel() {
      return favoritesLabel;
   }

   @Override
   public void setFavoritesLabel(final String favoritesLabel) {
      this.favoritesLabel = favoritesLabel;
   }

   @Override
   public String getStyle() {
      return style;
   }

   @Override
   public void setStyle(final String style) {
      this.style = style;
   }

   @Override
   public boolean isVisible() {
      return visible;
   }

   @Override
   public void setVisible(final boolean visible) {
      this.visible = visible;
   }

   @Override
   public DataServiceFormula getVisibleFormula() {
      return visibleFormula;
   }

   @Override
   public void setVisibleFormula(final DataServiceFormula visibleFormula) {
      this.visibleFormula = visibleFormula;
   }

   @Override
   public int getLinesPerEntry() {
      return linesPerEntry;
   }

   @Override
   public void setLinesPerEntry(final int linesPerEntry) {
      this.linesPerEntry = linesPerEntry;
   }

   @Override
   public int getEntriesPerBox() {
      return entriesPerBox;
   }

   @Override
   public void setEntriesPerBox(final int entriesPerBox) {
      this.entriesPerBox = entriesPerBox;
   }

   @Override
   public int getLastHitsCount() {
      return lastHitsCount;
   }

   /**
    * Any int is accepted, including zero or negatives, and it replaces the default of 10.
    */
   @Override
   public void setLastHitsCount(final int lastHitsCount) {
      this.lastHitsCount = lastHitsCount;
   }

   @Override
   public int getLastHitsLineCount() {
      return lastHitsLineCount;
   }

   /**
    * Replaces the initial -1. Once set, the -1 only comes back if the caller passes -1 again.
    */
   @Override
   public void setLastHitsLineCount(final int lastHitsLineCount) {
	   this.lastHitsLineCount = lastHitsLineCount;
   }

   @Override
   public int getFavoritesCount() {
      return favoritesCount;
   }

   @Override
   public void setFavoritesCount(final int favoritesCount) {
      this.favoritesCount = favoritesCount;
   }

   @Override
   public int getEntriesVisible() {
      return entriesVisible;
   }

   @Override
   public void setEntriesVisible(final int entriesVisible) {
      this.entriesVisible = entriesVisible;
   }

   @Override
   public String getCountertext() {
      return countertext;
   }

   @Override
   public void setCountertext(final String countertext) {
      this.countertext = countertext;
   }

   @Override
   public boolean isLoadNonCachedChildPages() {
      return loadNonCachedChildPages;
   }

   @Override
   public void setLoadNonCachedChildPages(final boolean loadNonCachedChildPages) {
      this.loadNonCachedChildPages = loadNonCachedChildPages;
   }

}
