package com.dalverix.sap.shared.materials.mwa;

/**
 * Workflow action which needs to be committed.
 */
public interface MWAAction {
    /**
     * The only action type constant declared here, returned by getMWAActionType for button
     * actions.
     */
    public static final int MWA_ACTION_BUTTON = 1;

    public int getMWAActionType();

    /** The name of the action which will be displayed to the user e.g. "Approve" */
    public String getName();

    /** The description of the action and might be used for storing it together with the workflow action */
    public String getDescription();

    /**
     * The description which will be used for storing the action in the workflow history
     * e.g. "Approved OrderNumber{0} with total price of {1}"
     */
    public String getDescriptionInHistory();

    public void setName( String name );

    public void setDescription( String description );

    /**
     * The text may contain placeholders such as {0} and {1} to be filled when the action is stored
     * in history.
     */
    public void setDescriptionInHistory( String descriptionInHistory );
}
