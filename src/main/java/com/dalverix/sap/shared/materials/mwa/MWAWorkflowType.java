package com.dalverix.sap.shared.materials.mwa;

/**
 * Definition of one kind of workflow: its actions, inputs, email filter and the backend it runs
 * against.
 */
public interface MWAWorkflowType {
    /**
     * Same importance levels as MWANotificationType, used to show or hide workflow alerts.
     */
    public static final int IMPORTANCE_NONE = 0;
    public static final int IMPORTANCE_NORMAL = 1;
    public static final int IMPORTANCE_IMPORTANT = 2;

    public void addAction( MWAActionButton action );

    public void addInput( MWAInput input );

    /**
     * The index should lie between 0 and getActionsSize() minus one.
     */
    public MWAActionButton getActionAt( int index );

    public int getActionsSize();

    /**
     * The begin, divider and end separators mark how data fields are delimited inside a message.
     */
    public String getDataSeparatorBegin();

    public String getDataSeparatorDivider();

    public String getDataSeparatorEnd();

    /** The description which is used for display to the users e.g. "Approve Requisitions" */
    public String getDescription();

    public String getEMailAddressOfAdmin();

    public MWAEmailFilter getEmailFilter();

    /** Gives the importance of the workflow which will be used for showing or hiding alert messages of workflows. */
    public int getImportance();

    /**
     * The index should lie between 0 and getNumberOfInputFields() minus one.
     */
    public MWAInput getInputAt( int index );

    public int getNumberOfInputFields();

    /**
     * The backendID for this workflow which refers to the backend definitions e.g. "SRM_QA4" which needs to be
     * available.
     */
    public String getUseBackendId();

    /** Identifies this workflow together with the backend e.g. "SRMRequisitions" */
    public String getWorkflowTypeName();

    /**
     * Marks workflows whose items come from a data service; see DATA_SERVICE_ITEM in
     * MWAWorkflowItem.
     */
    public boolean isDataServiceType();

    public boolean isUseEmail();

    public void removeActionAt( int index );

    public void removeAllActions();

    public void removeAllInputs();

    public void removeInputAt( int index );

    public void setDataSeparatorBegin( String dataSeparatorBegin );

    public void setDataSeparatorDivider( String dataSeparatorDivider );

    public void setDataSeparatorEnd( String dataSeparatorEnd );

    public void setDescription( String description );

    public void setEMailAddressOfAdmin( String email );

    public void setEmailFilter( MWAEmailFilter emailFilter );

    public void setImportance( int importance );

    public void setIsDataServiceType( boolean isDataServiceType );

    /**
     * The id has to match a backend id in MWAWorkflow for the workflow to find its backend.
     */
    public void setUseBackendId( String useBackendId );

    public void setUseEmail( boolean useEmail );

    /** Sets the name of this workflow type. */
    public void setWorkflowTypeName( String workflowTypeName );

}
