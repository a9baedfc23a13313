package com.dalverix.sap.shared.materials.mwa;

import java.util.Hashtable;

public interface MWANotificationType {
    /**
     * Importance levels, from no alert to important; they match the levels in MWAWorkflowType.
     */
    public static final int IMPORTANCE_NONE = 0;
    public static final int IMPORTANCE_NORMAL = 1;
    public static final int IMPORTANCE_IMPORTANT = 2;

    /** The name of this notification type e.g. "MARads" with short description "New/Edit Lead" */
    public String getDescription();

    /**
     * Filter that decides which incoming emails count as this notification type.
     */
    public MWAEmailFilter getEmailFilter();

    /** Gives the importance of the notification which will be used for showing or hiding alert messages of notifications. */
    public int getImportance();

    /**
     * Gets the pages having a pageId which reloads the particular page or null if nothing should be reloaded
     * (e.g. numbers of this notification within the page).
     */
    public Hashtable getReloadPages();

    public void setDescription( String description );

    public void setEmailFilter( MWAEmailFilter emailFilter );

    /**
     * Expected to be one of the IMPORTANCE_ constants declared in this interface.
     */
    public void setImportance( int importance );

    /**
     * Passing null means no page is reloaded when this notification arrives.
     */
    public void setReloadPages( Hashtable reloadPages );

}
