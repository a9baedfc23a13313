/*
 * Carries one workflow item from receipt to commit: who sent it and when, the text and data shown
 * for it, the links and inputs used to act on it, and the result of committing it. Its state is
 * one of the four int codes below. Separate flags mark whether it has been read, is being
 * processed, had an exception, or may be retried after an error. Commit results are kept field by
 * field: the chosen action, the commit date, the HTTP code and message, the HTML response and the
 * error details.
 */
package com.dalverix.sap.shared.materials.mwa;

import com.dalverix.sap.shared.materials.dataservices.DataServicePage;
import com.dalverix.sap.shared.materials.dataservices.inputs.OutgoingInputs;

import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

public interface MWAWorkflowItem {
    /**
     * A package-qualified string constant, in the same style as SapColor.NO_AUTO_GRADIENT.
     */
    public static final String DATA_SERVICE_ITEM = "com.dalverix.sap.shared.materials.mwa.DATA_SERVICE_ITEM";
    /**
     * Codes for getState and setState: NEW 0, PENDING 1, COMITTED 2, ERROR 3; no other int belongs
     * to this set.
     */
    public static final int NEW = 0;
    public static final int PENDING = 1;
    public static final int COMITTED = 2;
    public static final int ERROR = 3;

    public String getApproveLink();

    public Vector getAttachments();

    public DataServicePage getCachedDsPage();

    public Hashtable getCheckboxes();

    /**
     * The action the item was committed with; it is typed as MWAAction, and the actions
     * MWAWorkflowType hands out are MWAActionButton instances, which are also MWAActions.
     */
    public MWAAction getComittedAction();

    public Hashtable getComments();

    public Date getCommitDate();

    public String getDsMessageId();

    public String getErrorDetails();

    public Vector getHiddenInformation();

    public String getHtmlResponse();

    /**
     * HTTP status code of the commit response, kept next to its status message and HTML body.
     */
    public int getHttpResponseCode();

    public String getHttpResponseMessage();

    /**
     * The incoming message id can only be read through this interface, unlike the outgoing id,
     * which has both a getter and a setter.
     */
    public int getIncomingMessageId();

    public Vector getInformation();

    /**
     * The backend id, page id and page name of the link can only be read through this interface.
     */
    public String getLinkBackendID();

    public String getLinkPageID();

    public String getLinkPageName();

    public OutgoingInputs getOutgoingInputs();

    public int getOutgoingMessageId();

    /**
     * The reception time is kept twice, as a long here and as a Date in getReceptionDate, each
     * with its own setter, so callers must keep the two in step.
     */
    public long getReceivedAt();

    public Date getReceptionDate();

    public String getRejectLink();

    public String getSenderAddress();

    public String getSenderName();

    public int getSortOrder();

    public int getState();

    public String getSubject();

    public String getTitle();

    public String getTitle2();

    public String getWorkflowHistoryLine1();

    public String getWorkflowHistoryLine2();

    public String getWorkflowHistoryLine3();

    public String getWorkflowID();

    /**
     * The matching setter is named setSrmWorkflowType.
     */
    public MWAWorkflowType getWorkflowType();

    public boolean isAllowRetryAfterError();

    /**
     * The setter for this flag is named setIsBeingProcessed.
     */
    public boolean isBeingProcessed();

    public boolean isExceptionOccured();

    public boolean isRead();

    public void setAllowRetryAfterError( boolean allowRetryAfterError );

    public void setApproveLink( String approveLink );

    public void setAttachments( Vector attachments );

    public void setCachedDsPage( DataServicePage cachedDsPage );

    public void setCheckboxes( Hashtable checkboxes );

    public void setComittedAction( MWAAction comittedAction );

    public void setCommitDate( Date commitDate );

    public void setDsMessageId( String dataService );

    public void setErrorDetails( String errorDetails );

    public void setExceptionOccured( boolean isExceptionOccured );

    public void setHiddenInformation( Vector hiddenInformation );

    public void setHtmlResponse( String htmlResponse );

    public void setHttpResponseCode( int httpResponseCode );

    public void setHttpResponseMessage( String httpResponseMessage );
    public void setInformation( Vector information );

    public void setIsBeingProcessed( boolean isBeingProcessed );

    public void setOutgoingInputs( OutgoingInputs outgoingInputs );

    public void setOutgoingMessageId( int id );

    public void setRead( boolean isRead );

    public void setReceivedAt( long receivedAt );

    public void setReceptionDate( Date receptionDate );

    public void setRejectLink( String rejectLink );

    public void setSenderAddress( String from );

    public void setSenderName( String senderName );

    public void setSortOrder( int sortOrder );

    public void setSrmWorkflowType( MWAWorkflowType srmWorkflowType );

    public void setState( int state );

    public void setSubject( String subject );

    public void setTitle( String title );
    public void setTitle2( String title );

    public void setWorkflowHistoryLine1( String workflowHistoryLine1 );
    public void setWorkflowHistoryLine2( String workflowHistoryLine2 );

    public void setWorkflowHistoryLine3( String workflowHistoryLine3 );

    public void setWorkflowID( String workflowId );

}
