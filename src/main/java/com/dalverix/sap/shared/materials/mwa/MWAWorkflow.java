/*
 * Keeps two indexed lists, one of web-service backends and one of workflow types. Each list is
 * added to, read by index against a count, and cleared singly or all at once.
 */
package com.dalverix.sap.shared.materials.mwa;

/**
 * Top level for definitions of workflow backends and workflow types.
 */
public interface MWAWorkflow {

    public void addWebServiceURLBackend( MWAWebServiceURLBackend srmWebServiceURLBackend );

    public void addWorkflowType( MWAWorkflowType srmWorkflowType );

    /**
     * Finds a backend by its id instead of its position; this is the id that
     * MWAWorkflowType.getUseBackendId refers to.
     */
    public MWAWebServiceURLBackend getSRMWebServiceURLBackendById( String id );

    public MWAWebServiceURLBackend getWebServiceURLBackendAt( int index );

    public int getWebServiceURLBackendCount();

    public MWAWorkflowType getWorkflowTypeAt( int i );

    public int getWorkflowTypeCount();

    public void removeAllWebServiceURLBackend();

    public void removeAllWorkflows();

    public void removeWebServiceURLBackendAt( int index );

    public void removeWorkflowTypeAt( int index );
}
