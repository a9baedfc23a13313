/*
 * Holds the display settings of a box whose inputs come as a SortedInputs collection: title, name,
 * labels, counts, layout numbers, style and visibility. Each getter returns its field as stored,
 * and each setter overwrites it without validation. The inputs field uses the interface type, so
 * any SortedInputs implementation is stored as given, with no cast. Every field starts at the Java
 * default (false, 0 or null). This differs from PersistableInputBoxImpl, where two count fields
 * start at 10 and -1.
 */
package com.dalverix.android.sap.materials.dataservices.inputs;

import com.dalverix.sap.shared.materials.dataservices.DataServiceFormula;
import com.dalverix.sap.shared.materials.dataservices.inputs.SortedInputBox;
import com.dalverix.sap.shared.materials.dataservices.inputs.SortedInputs;

public class SortedInputBoxImpl implements SortedInputBox {
   
   private String title;
   private String name;
   /**
    * Stored by reference. The entries come out in whatever order the supplied implementation
    * keeps; SortedInputsImpl re-sorts on each add.
    */
   private SortedInputs inputs;
   private boolean startOpen;
   private boolean setFocus;
   private boolean followLinkIfOnlyOneLine;
   private String lastHitsLabel;
   private String favoritesLabel;
   /**
    * Starts at 0, so getLastHitsCount returns 0 until a value is set.
    */
   private int lastHitsCount;
   /**
    * Starts at 0, so getLastHitsLineCount returns 0 until a value is set.
    */
   private int lastHitsLineCount;
   private int favoritesCount;
   private String style;
   /**
    * Starts false, so isVisible reports false until setVisible(true) is called. visibleFormula is
    * kept separately and is not evaluated here.
    */
   private boolean visible;
   private DataServiceFormula visibleFormula;
   private int linesPerEntry;
   private int entriesPerBox;
   private int entriesVisible;
   private String countertext;
   private boolean loadNonCachedChildPages;
   
   
   @Override
   public String getTitle() {
      return title;
   }
   @Override
   public void setTitle(String title) {
      this.title = title;
   }
   @Override
   public String getName() {
      return name;
   }
   @Override
   public void setName(String name) {
      this.name = name;
   }
   @Override
   public SortedInputs getInputs() {
      return inputs;
   }
   /**
    * Replaces the previous collection outright. Entries added to the old collection afterwards do
    * not appear in this box.
    */
   @Override
   public void setInputs(SortedInputs inputs) {
      this.inputs = inputs;
   }
   @Override
   public boolean isStartOpen() {
      return startOpen;
   }
   @Override
   public void setStartOpen(boolean startOpen) {
      this.startOpen = startOpen;
   }
   @Override
   public boolean isSetFocus() {
      return setFocus;
   }
   @Override
   public void setSetFocus(boolean setFocus) {
      this.setFocus = setFocus;
   }
   @Override
   public boolean isFollowLinkIfOnlyOneLine() {
      return followLinkIfOnlyOneLine;
   }
   @Override
   public void setFollowLinkIfOnlyOneLine(boolean followLinkIfOnlyOneLine) {
      this.followLinkIfOnlyOneLine = followLinkIfOnlyOneLine;
   }
   @Override
   public String getLastHitsLabel() {
      return lastHitsLabel;
   }
   @Override
   public void setLastHitsLabel(String lastHitsLabel) {
      this.lastHitsLabel = lastHitsLabel;
   }
   @Override
   public String getFavoritesLabel() {
      return favoritesLabel;
   }
   @Override
   public void setFavoritesLabel(String favoritesLabel) {
      this.favoritesLabel = favoritesLabel;
   }
   @Override
   public String getStyle() {
      return style;
   }
   @Override
   public void setStyle(String style) {
      this.style = style;
   }
   @Override
   public boolean isVisible() {
      return visible;
   }
   @Override
   public void setVisible(boolean visible) {
      this.visible = visible;
   }
   @Override
   public DataServiceFormula getVisibleFormula() {
      return visibleFormula;
   }
   @Override
   public void setVisibleFormula(DataServiceFormula visibleFormula) {
      this.visibleFormula = visibleFormula;
   }
   @Override
   public int getLinesPerEntry() {
      return linesPerEntry;
   }
   @Override
   public void setLinesPerEntry(int linesPerEntry) {
      this.linesPerEntry = linesPerEntry;
   }
   @Override
   public int getEntriesPerBox() {
      return entriesPerBox;
   }
   @Override
   public void setEntriesPerBox(int entriesPerBox) {
      this.entriesPerBox = entriesPerBox;
   }
   @Override
   public int getLastHitsCount() {
	   return lastHitsCount;
   }
   /**
    * No range check: zero or negative values are stored unchanged.
    */
   @Override
   public void setLastHitsCount(int lastHitsCount) {
      this.lastHitsCount = lastHitsCount;
   }
   @Override
   public int getLastHitsLineCount() {
      return lastHitsLineCount;
   } 
   @Override
   public void setLastHitsLineCount(int lastHitsLineCount) {
      this.lastHitsLineCount = lastHitsLineCount;
   }
   @Override
   public int getFavoritesCount() {
      return favoritesCount;
   }
   @Override
   public void setFavoritesCount(int favoritesCount) {
      this.favoritesCount = favoritesCount;
   }
   @Override
   public int getEntriesVisible() {
      return entriesVisible;
   }
   @Override
   public void setEntriesVisible(int entriesVisible) {
      this.entriesVisible = entriesVisible;
   }
   @Override
   public String getCountertext() {
      return countertext;
   }
   @Override
   public void setCountertext(String countertext) {
      this.countertext = countertext;
   }
   /**
    * Starts false until setLoadNonCachedChildPages(true) is called.
    */
   @Override
   public boolean isLoadNonCachedChildPages() {
      return loadNonCachedChildPages;
   }
   @Override
   public void setLoadNonCachedChildPages(boolean loadNonCachedChildPages) {
      this.loadNonCachedChildPages = loadNonCachedChildPages;
   }
   
   
   
}
