/*
 * Holds the data of one page: an ordered list of boxes, images and files keyed by string, the
 * user's outgoing input values, parent page references, workflow and inbox details, and a set of
 * texts and flags that callers store and read through plain setters and getters. The constructor
 * creates empty box, image and file collections, stamps the creation time and sets state to 0,
 * while the other reference fields start null. Equality and hashing look only at page name and
 * page id, so two pages with the same pair compare equal whatever their boxes or flags hold.
 */
package com.dalverix.android.sap.materials.dataservices;

import com.dalverix.sap.shared.materials.dataservices.DataServiceBox;
import com.dalverix.sap.shared.materials.dataservices.DataServiceFile;
import com.dalverix.sap.shared.materials.dataservices.DataServiceImage;
import com.dalverix.sap.shared.materials.dataservices.DataServicePage;
import com.dalverix.sap.shared.materials.dataservices.inputs.OutgoingInputs;

import java.util.Hashtable;
import java.util.Vector;

public class DataServicePageImpl implements DataServicePage {

    /**
     * No range check is made; any int is stored, and a new page starts at 0.
     */
    private int state;
    private String parentPageName, parentPageId;
    private int parentPageKey;
    private String pageid, pagename, workflowID, inboxSender, inboxSubject, barcodeFormats;
    private String loadFromCache;
    /**
     * These four flags are Boolean objects, not primitives, so each can be null as well as true or
     * false and stays null until set; unboxing a null getter result into a boolean throws
     * NullPointerException.
     */
    private Boolean isForceDisableAllInputs;
    private Boolean allowUIRefreshFromBackground;
    private Boolean wizardMode;
    private Boolean isIgnoreInputValuesForCaching;
    private String closeDataChangeTitle, closeDataChangeText;
    private String timezone;
    private boolean timezoneWarning;

    private boolean isWorkflowItem;
    /**
     * Milliseconds since the epoch, taken from System.currentTimeMillis at construction unless
     * replaced through setTimestamp.
     */
    private long timestamp;

    /**
     * Boxes keep insertion order; getBoxAt and getBoxCount index into this list.
     */
    private Vector<DataServiceBox> dsBoxes;
    /**
     * Both tables start empty, but their setters store whatever table is passed, including null.
     */
    private Hashtable<String, DataServiceImage> dsImages;
    private Hashtable<String, DataServiceFile> dsFileData;
    private OutgoingInputs userInputValues;

    public DataServicePageImpl() {
        dsBoxes = new Vector<DataServiceBox>();
        timestamp = System.currentTimeMillis();
        dsImages = new Hashtable<String, DataServiceImage>();
        dsFileData = new Hashtable<String, DataServiceFile>();
        this.loadFromCache = null;
        state = 0;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getParentPageName() {
        return parentPageName;
    }

    public void setParentPageName(String parentPageName) {
        this.parentPageName = parentPageName;
    }

    @Override
    public String getParentPageId() {
        return parentPageId;
    }

    @Override
    public void setParentPageId(String parentPageId) {
        this.parentPageId = parentPageId;
    }

    public int getParentPageKey() {
        return parentPageKey;
    }

    public void setParentPageKey(int parentPageKey) {
        this.parentPageKey = parentPageKey;
    }

    public int getBoxCount() {
        return dsBoxes.size();
    }

    public void addDsBox(DataServiceBox dsBox) {
        dsBoxes.addElement(dsBox);
    }

    /**
     * Valid indexes run from 0 to getBoxCount() minus 1; any other index makes the Vector throw
     * ArrayIndexOutOfBoundsException.
     */
    public DataServiceBox getBoxAt(int i) {
        return (DataServiceBox) dsBoxes.elementAt(i);
    }

    public String getPagename() {
        return pagename;
    }

    public void setPagename(String pagename) {
        this.pagename = pagename;
    }

    public String getPageid() {
        return pageid;
    }

    public void setPageid(String pageid) {
        this.pageid = pageid;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public Hashtable getImages() {
        return dsImages;
    }

    /**
     * Stores the given table itself rather than a copy, so later changes by the caller show
     * through getImages.
     */
    public void setImages(Hashtable dsImages) {
        this.dsImages = dsImages;
    }

    public Hashtable getFileData() {
        return dsFileData;
    }

    /**
     * As with setImages, the passed table is kept by reference and may be null.
     */
    public void setFileData(Hashtable dsFileData) {
        this.dsFileData = dsFileData;
    }

    public boolean isWorkflowItem() {
        return isWorkflowItem;
    }

    public void setIsWorkflowItem(boolean isWorkflowItem) {
        this.isWorkflowItem = isWorkflowItem;
    }

    public String getWorkflowID() {
        return workflowID;
    }

    public void setWorkflowID(String workflowID) {
        this.workflowID = workflowID;
    }

    public String getInboxSender() {
        return this.inboxSender;
    }

    public void setInboxSender(String sender) {
        this.inboxSender = sender;
    }

    public String getInboxSubject() {
        return this.inboxSubject;
    }

    public void setInboxSubject(String subject) {
        this.inboxSubject = subject;
    }

    public String getBarcodeFormats() {
        return barcodeFormats;
    }

    public void setBarcodeFormats(String barcodeFormats) {
        this.barcodeFormats = barcodeFormats;
    }

    public OutgoingInputs getUserInputValues() {
        return userInputValues;
    }

    public void setUserInputValues(OutgoingInputs userInputValues) {
        this.userInputValues = userInputValues;
    }

    public String getLoadFromCache() {
        return loadFromCache;
    }

    public void setLoadFromCache(String loadFromCache) {
        this.loadFromCache = loadFromCache;
    }

    public Boolean isIgnoreInputValuesForCaching() {
        return isIgnoreInputValuesForCaching;
    }

    public void setIgnoreInputValuesForCaching(Boolean ignoreInputValuesForCaching) {
        this.isIgnoreInputValuesForCaching = ignoreInputValuesForCaching;
    }

    public Boolean isForceDisableAllInputs() {
        return isForceDisableAllInputs;
    }

    public void setForceDisableAllInputs(Boolean forceDisableAllInputs) {
        this.isForceDisableAllInputs = forceDisableAllInputs;
    }

    public Boolean isAllowUIRefreshFromBackground() {
        return allowUIRefreshFromBackground;
    }

    public void setAllowUIRefreshFromBackground(Boolean allowUIRefreshFromBackground) {
        this.allowUIRefreshFromBackground = allowUIRefreshFromBackground;
    }

    public Boolean isWizardMode() {
        return wizardMode;
    }

    public void setWizardMode(Boolean wizardMode) {
        this.wizardMode = wizardMode;
    }

    public String getCloseDataChangeTitle() {
        return closeDataChangeTitle;
    }

    public void setCloseDataChangeTitle(String closeDataChangeTitle) {
        this.closeDataChangeTitle = closeDataChangeTitle;
    }

    public String getCloseDataChangeText() {
        return closeDataChangeText;
    }

    public void setCloseDataChangeText(String closeDataChangeText) {
        this.closeDataChangeText = closeDataChangeText;
    }

    @Override
    public String getTimezone() {
        return timezone;
    }

    @Override
    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    @Override
    public boolean isTimezoneWarning() {
        return timezoneWarning;
    }

    @Override
    public void setTimezoneWarning(boolean timezoneWarning) {
        this.timezoneWarning = timezoneWarning;
    }

    /**
     * Combines only page name and page id, each counting 0 when null, to stay consistent with
     * equals; for name "A" and a null id the result is 31 * (31 * 1 + 65) + 0 = 2976. Changing
     * either field while the page sits in a hash-based collection leaves it under its old hash.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((pagename == null) ? 0 : pagename.hashCode());
        result = prime * result + ((pageid != null) ? pageid.hashCode() : 0);
        return result;
    }

    /**
     * The getClass check means an instance of a subclass never equals a DataServicePageImpl, even
     * with the same name and id.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        DataServicePageImpl other = (DataServicePageImpl) obj;
        if (pagename == null) {
            if (other.pagename != null) return false;
        } else if (!pagename.equals(other.pagename)) return false;
        if (pageid == null) {
            if (other.pageid != null) return false;
        } else if (!pageid.equals(other.pageid)) return false;
        return true;
    }

}
