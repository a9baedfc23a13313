/*
 * Holds the client-side state of one workflow item: message headers, the backend call's response
 * and error data, history lines, display information, approve and reject links, and dates. The
 * constructor fixes the three link identifiers, which have no setters, and init creates empty
 * collections and the starting defaults. setState with 2 also stamps the commit date. equals and
 * hashCode use only the reception date, commit date and title, so all other fields leave identity
 * unchanged. Setters for the action, workflow type, cached page and outgoing inputs cast to the
 * concrete Impl classes, so other implementations throw ClassCastException.
 */
package com.dalverix.android.sap.materials.mwa;

import com.dalverix.android.sap.materials.dataservices.DataServicePageImpl;
import com.dalverix.android.sap.materials.dataservices.inputs.OutgoingInputsImpl;
import com.dalverix.sap.shared.materials.dataservices.DataServicePage;
import com.dalverix.sap.shared.materials.dataservices.inputs.OutgoingInputs;
import com.dalverix.sap.shared.materials.mwa.MWAAction;
import com.dalverix.sap.shared.materials.mwa.MWAKeyValue;
import com.dalverix.sap.shared.materials.mwa.MWAWorkflowItem;
import com.dalverix.sap.shared.materials.mwa.MWAWorkflowType;

import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

public class MWAWorkflowItemImpl implements MWAWorkflowItem
{
	/**
	 * A Hashtable, so putting a null key or a null value throws NullPointerException.
	 */
	private Hashtable<String, String> checkboxes;

	private boolean read;

	private String subject;

	private String senderName;

	private String senderAddress;

	/**
	 * Milliseconds since the epoch, set to the construction time by init.
	 */
	private long receivedAt;

	/**
	 * Has no setter; callers change it through the table returned by getComments.
	 */
	private Hashtable<String, String> comments;

	private boolean exceptionOccured;

	private int httpResponseCode;

	private String httpResponseMessage;

	private String htmlResponse;

	private MWAActionImpl comittedAction;

	private String workflowHistoryLine1;

	private String workflowHistoryLine2;

	private String workflowHistoryLine3;

	private String errorDetails;

	/**
	 * Set to true by the constructor, unlike the other boolean flags, which start false.
	 */
	private boolean allowRetryAfterError;

	private String workflowID;

	private int sortOrder;

	private String approveLink;

	private String rejectLink;

	/**
	 * Kept as epoch milliseconds; until set it stays 0, so the getter then returns a Date at the
	 * epoch.
	 */
	private long receptionDate;

	/**
	 * Written by setCommitDate and by setState whenever the state is 2.
	 */
	private long commitDate;

	private Vector<MWAKeyValue> information;

	private Vector<MWAKeyValue> hiddenInformation;

	private Vector<String> attachments;

	private String title;

	private String title2;

	private MWAWorkflowTypeImpl srmWorkflowType;

	/**
	 * Starts at 0 from init.
	 */
	private int state;

	private boolean isBeingProcessed;

	private int outgoingMessageId;

	private int incomingMessageId;

	/**
	 * The three link fields are set only by the constructor and stay fixed for the item's life.
	 */
	private String linkBackendID;

	private String linkPageName;

	private String linkPageID;

	private DataServicePageImpl cachedDsPage;

	private OutgoingInputsImpl outgoingInputs;

	/**
	 * Fields are assigned before init runs; init does not touch them or allowRetryAfterError, so
	 * the order between them does not matter.
	 */
	public MWAWorkflowItemImpl(String linkBackendID, String linkPageName, String linkPageID)
	{
		this.allowRetryAfterError = true;
		this.read = false;
		this.linkBackendID = linkBackendID;
		this.linkPageName = linkPageName;
		this.linkPageID = linkPageID;
		init();
	}

	private void init()
	{
		this.state = 0;
		this.information = new Vector<MWAKeyValue>();
		this.hiddenInformation = new Vector<MWAKeyValue>();
		this.attachments = new Vector<String>();
		this.exceptionOccured = false;
		this.comments = new Hashtable<String, String>();
		this.checkboxes = new Hashtable<String, String>();
		this.receivedAt = new Date().getTime();
		// Starts at -1 rather than the int default 0.
		this.outgoingMessageId = -1;
	}

	@Override
	public Hashtable<String, String> getCheckboxes()
	{
		return this.checkboxes;
	}

	/**
	 * The raw Hashtable is stored unchecked, so entries that are not strings fail only later, when
	 * read as String.
	 */
	@Override
	public void setCheckboxes(Hashtable checkboxes)
	{
		// The reference is stored, not copied, so later changes by the caller show up here.
		this.checkboxes = checkboxes;
	}

	@Override
	public boolean isRead()
	{
		return read;
	}

	@Override
	public void setRead(boolean read)
	{
		this.read = read;
	}

	@Override
	public String getSubject()
	{
		return subject;
	}

	@Override
	public void setSubject(String subject)
	{
		this.subject = subject;
	}

	@Override
	public String getSenderName()
	{
		return senderName;
	}

	@Override
	public void setSenderName(String senderName)
	{
		this.senderName = senderName;
	}

	@Override
	public String getSenderAddress()
	{
		return senderAddress;
	}

	@Override
	public void setSenderAddress(String senderAddress)
	{
		this.senderAddress = senderAddress;
	}

	@Override
	public long getReceivedAt()
	{
		return receivedAt;
	}

	@Override
	public void setReceivedAt(long receivedAt)
	{
		this.receivedAt = receivedAt;
	}

	@Override
	public Hashtable<String, String> getComments()
	{
		return comments;
	}

	@Override
	public boolean isExceptionOccured()
	{
		return exceptionOccured;
	}

	@Override
	public void setExceptionOccured(boolean exceptionOccured)
	{
		this.exceptionOccured = exceptionOccured;
	}

	@Override
	public int getHttpResponseCode()
	{
		return httpResponseCode;
	}

	@Override
	public void setHttpResponseCode(int httpResponseCode)
	{
		this.httpResponseCode = httpResponseCode;
	}

	@Override
	public String getHttpResponseMessage()
	{
		return httpResponseMessage;
	}

	@Override
	public void setHttpResponseMessage(String httpResponseMessage)
	{
		this.httpResponseMessage = httpResponseMessage;
	}

	@Override
	public String getHtmlResponse()
	{
		return htmlResponse;
	}

	@Override
	public void setHtmlResponse(String htmlResponse)
	{
		this.htmlResponse = htmlResponse;
	}

	@Override
	public MWAAction getComittedAction()
	{
		return comittedAction;
	}

	@Override
	public void setComittedAction(MWAAction comittedAction)
	{
		// Null passes the cast; any MWAAction that is not an MWAActionImpl throws
		// ClassCastException.
		this.comittedAction = (MWAActionImpl) comittedAction;
	}

	@Override
	public String getWorkflowHistoryLine1()
	{
		return workflowHistoryLine1;
	}

	@Override
	public void setWorkflowHistoryLine1(String value)
	{
		this.workflowHistoryLine1 = value;
	}

	@Override
	public String getWorkflowHistoryLine2()
	{
		return workflowHistoryLine2;
	}

	@Override
	public void setWorkflowHistoryLine2(String value)
	{
		this.workflowHistoryLine2 = value;
	}

	@Override
	public String getWorkflowHistoryLine3()
	{
		return workflowHistoryLine3;
	}

	@Override
	public void setWorkflowHistoryLine3(String value)
	{
		this.workflowHistoryLine3 = value;
	}

	@Override
	public String getErrorDetails()
	{
		return errorDetails;
	}

	@Override
	public void setErrorDetails(String value)
	{
		this.errorDetails = value;
	}

	@Override
	public boolean isAllowRetryAfterError()
	{
		return allowRetryAfterError;
	}

	@Override
	public void setAllowRetryAfterError(boolean allow)
	{
		allowRetryAfterError = allow;
	}

	@Override
	public String getWorkflowID()
	{
		return workflowID;
	}

	@Override
	public void setWorkflowID(String id)
	{
		this.workflowID = id;
	}

	@Override
	public int getSortOrder()
	{
		return sortOrder;
	}

	@Override
	public void setSortOrder(int order)
	{
		this.sortOrder = order;
	}

	@Override
	public String getApproveLink()
	{
		return approveLink;
	}

	@Override
	public void setApproveLink(String link)
	{
		this.approveLink = link;
	}

	@Override
	public String getRejectLink()
	{
		return rejectLink;
	}

	@Override
	public void setRejectLink(String link)
	{
		this.rejectLink = link;
	}

	@Override
	public Date getReceptionDate()
	{
		// A new Date is built on each call, so changing the returned object leaves the stored
		// millisecond value alone.
		return new Date(receptionDate);
	}

	@Override
	public void setReceptionDate(Date receptionDate)
	{
		// Only the millisecond value is kept; a null argument throws NullPointerException.
		this.receptionDate = receptionDate.getTime();
	}

	@Override
	public Date getCommitDate()
	{
		return new Date(commitDate);
	}

	@Override
	public void setCommitDate(Date commitDate)
	{
		this.commitDate = commitDate.getTime();
	}

	@Override
	public Vector<MWAKeyValue> getInformation()
	{
		return information;
	}

	@Override
	public void setInformation(Vector information)
	{
		// Raw Vector, stored by reference without checking that elements are MWAKeyValue.
		this.information = information;
	}

	@Override
	public Vector<MWAKeyValue> getHiddenInformation()
	{
		return hiddenInformation;
	}

	@Override
	public void setHiddenInformation(Vector hiddenInformation)
	{
		this.hiddenInformation = hiddenInformation;
	}

	@Override
	public Vector<String> getAttachments()
	{
		return attachments;
	}

	@Override
	public void setAttachments(Vector attachments)
	{
		this.attachments = attachments;
	}

	@Override
	public String getTitle()
	{
		return title;
	}

	@Override
	public void setTitle(String title)
	{
		this.title = title;
	}

	@Override
	public String getTitle2()
	{
		return title2;
	}

	@Override
	public void setTitle2(String title2)
	{
		this.title2 = title2;
	}

	@Override
	public MWAWorkflowType getWorkflowType()
	{
		return srmWorkflowType;
	}

	@Override
	public void setSrmWorkflowType(MWAWorkflowType workflow)
	{
		// Null passes the cast; other MWAWorkflowType implementations throw ClassCastException.
		this.srmWorkflowType = (MWAWorkflowTypeImpl) workflow;
	}

	@Override
	public int getState()
	{
		return state;
	}

	@Override
	public void setState(int state)
	{
		// Every call with 2 overwrites the commit date with the current time, even if the state
		// was already 2.
		this.state = state;
		// state 2: committed
		if (state == 2)
		{
			setCommitDate(new Date());
		}
	}

	@Override
	public boolean isBeingProcessed()
	{
		return isBeingProcessed;
	}

	@Override
	public void setIsBeingProcessed(boolean isBeingProcessed)
	{
		this.isBeingProcessed = isBeingProcessed;
	}

	@Override
	public int getOutgoingMessageId()
	{
		return outgoingMessageId;
	}

	@Override
	public void setOutgoingMessageId(int emailMessageId)
	{
		outgoingMessageId = emailMessageId;
	}

	@Override
	public int getIncomingMessageId()
	{
		return incomingMessageId;
	}

	@Override
	public String getLinkBackendID()
	{
		return linkBackendID;
	}

	@Override
	public String getLinkPageName()
	{
		return linkPageName;
	}

	@Override
	public String getLinkPageID()
	{
		return linkPageID;
	}

	@Override
	public DataServicePage getCachedDsPage()
	{
		return cachedDsPage;
	}

	@Override
	public void setCachedDsPage(DataServicePage cachedDsPage)
	{
		// Null passes the cast; other DataServicePage implementations throw ClassCastException.
		this.cachedDsPage = (DataServicePageImpl) cachedDsPage;
	}

	@Override
	public OutgoingInputs getOutgoingInputs()
	{
		return outgoingInputs;
	}

	@Override
	public void setOutgoingInputs(OutgoingInputs inputs)
	{
		// Null passes the cast; other OutgoingInputs implementations throw ClassCastException.
		outgoingInputs = (OutgoingInputsImpl) inputs;
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		// Each long is folded to an int by XOR-ing its high and low 32 bits. With both dates 0 and
		// the title null, the result is 31, then 961, then 29791.
		result = prime * result + (int) (this.receptionDate ^ (this.receptionDate >>> 32));
		result = prime * result + (int) (this.commitDate ^ (this.commitDate >>> 32));
		result = prime * result + ((this.title == null) ? 0 : this.title.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		// Starts true, and only a mismatch below flips it, so matching fields fall through to
		// true. This uses the same three fields as hashCode, so equal items hash alike.
		boolean equal = true;
		if (this == obj)
		{
			equal = true;
		}
		else if (obj == null)
		{
			equal = false;
		}
		else if (getClass() != obj.getClass())
		{
			equal = false;
		}
		else
		{
			MWAWorkflowItemImpl other = (MWAWorkflowItemImpl) obj;
			if (this.receptionDate != other.receptionDate)
			{
				equal = false;
			}
			else if (this.commitDate != other.commitDate)
			{
				equal = false;
			}
			else if (this.title == null)
			{
				// Two null titles count as equal; one null title against a non-null one does not.
				if (other.title != null)
				{
					equal = false;
				}
			}
			else if (!this.title.equals(other.title))
			{
				equal = false;
			}
		}
		return equal;
	}

	/**
	 * The argument is discarded, and getDsMessageId returns null whatever was passed here.
	 */
	@Override
	public void setDsMessageId(String dsMessageId)
	{
	}

	@Override
	public String getDsMessageId()
	{
		return null;
	}
}
