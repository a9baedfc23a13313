/*
 * A page of data-service content: an ordered list of boxes, the page's identity and its parent's,
 * file and image data, inbox and workflow fields, cache behaviour, a state code, a timestamp with
 * timezone, and the user's inputs to send. Several page settings repeat
 * DataServiceConfigPageAttributes, with the same Boolean types.
 */
package com.dalverix.sap.shared.materials.dataservices;

import com.dalverix.sap.shared.materials.dataservices.inputs.OutgoingInputs;

import java.util.Hashtable;

public interface DataServicePage {

	/**
	 * Values for getLoadFromCache and setLoadFromCache, held as plain lowercase strings.
	 */
	public static final String LOAD_FROM_CACHE_NEVER = "never";
	public static final String LOAD_FROM_CACHE_OFFLINE = "offline";
	public static final String LOAD_FROM_CACHE_PREFER_SERVER = "preferserver";
	public static final String LOAD_FROM_CACHE_IGNORE = "ignore";
	public static final String LOAD_FROM_CACHE_AUTO = "auto";
	public static final String LOAD_FROM_CACHE_ALWAYS = "always";

	/**
	 * State codes run from 0 to 4 but are declared out of order; STATE_NON_OFFLINE is 0, so an int
	 * left at Java's default of 0 matches it.
	 */
	public static final int STATE_CHANGED = 3;
	public static final int STATE_NEW = 1;
	public static final int STATE_NON_OFFLINE = 0;
	public static final int STATE_READ = 2;
	public static final int STATE_UPLOAD_PENDING = 4;

	public void addDsBox(DataServiceBox box);
	public String getBarcodeFormats ();
	/**
	 * Index access goes with getBoxCount and addDsBox; there is no getter for the whole box list.
	 */
	public DataServiceBox getBoxAt(int index);
	public int getBoxCount();
	public String getCloseDataChangeText();
	public String getCloseDataChangeTitle();
	public Hashtable getFileData();
	public Hashtable getImages();
	public String getInboxSender();
	public String getInboxSubject();
	public String getLoadFromCache();
    public String getPageid();
	public String getPagename();
	public String getParentPageId();
	/**
	 * The parent is named three ways: by string id, by name, and by an int key.
	 */
	public int getParentPageKey();
	public String getParentPageName();
	public int getState();
	public long getTimestamp();
	public String getTimezone();
    public OutgoingInputs getUserInputValues();
    public String getWorkflowID();

    /**
     * Boxed Boolean, so it may return null, and unboxing null into boolean throws
     * NullPointerException.
     */
    public Boolean isAllowUIRefreshFromBackground();

    public Boolean isForceDisableAllInputs();

    public Boolean isIgnoreInputValuesForCaching();

	/**
	 * A primitive boolean, unlike the Boolean page settings around it, so it is never null.
	 */
	public boolean isTimezoneWarning();

	public Boolean isWizardMode();
    public boolean isWorkflowItem();
	public void setAllowUIRefreshFromBackground(Boolean allowUIRefreshFromBackground);

	public void setBarcodeFormats(String barcodeFormats);
	public void setCloseDataChangeText(String closeDataChangeText);
	public void setCloseDataChangeTitle(String closeDataChangeTitle);

	public void setFileData(Hashtable fileData);

	public void setForceDisableAllInputs(Boolean forceDisableAllInputs);

	public void setIgnoreInputValuesForCaching(Boolean ignoreInputValuesForCaching);
	public void setImages(Hashtable images);

	public void setInboxSender (String sender);
	public void setInboxSubject (String subject);
	/**
	 * The setter uses an Is prefix while the getter is isWorkflowItem.
	 */
	public void setIsWorkflowItem(boolean isWorkflowItem);
	public void setLoadFromCache(String loadFromCache);
    public void setPageid(String pageid);
    public void setPagename(String pagename);
    public void setParentPageId(String parentPageId);
    public void setParentPageKey(int parentPageKey);
    public void setParentPageName(String parentPageName);
    public void setState(int state);
    public void setTimestamp(long timestamp);
    public void setTimezone(String timezone);
    public void setTimezoneWarning(boolean timezoneWarning);
    public void setUserInputValues(OutgoingInputs userInputValues);
    public void setWizardMode(Boolean wizardMode);

    public void setWorkflowID(String id);

}
