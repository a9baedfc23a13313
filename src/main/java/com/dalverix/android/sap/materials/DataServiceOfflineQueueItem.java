/*
 * Plain mutable holder with no logic of its own. Every field starts at its Java default (null, 0
 * or false) and changes only through its setter, so a row read before all setters have run shows
 * those defaults. Nothing here checks that the type stays within the listed values, or that the
 * error message and the success flag agree.
 */
package com.dalverix.android.sap.materials;

/**
 * One row of the offline queue as shown to the user. The type is 1 for a user item, 2 for loading
 * a page, 3 for reloading one and 4 or 5 for child pages.
 */
public class DataServiceOfflineQueueItem {

	/**
	 * Not checked for null or uniqueness, so two rows may carry the same id.
	 */
	private String offlineId;

	private String pageName;

	private String pageId;

	private long timestamp;

	private int type;

	private String description;

	private String userItemTitle;

	private String errorMessage;

	/**
	 * False by default, so a row counts as not executed until setSuccessfullyExecuted(true) is
	 * called.
	 */
	private boolean successfullyExecuted;

	public String getOfflineId() {
		return offlineId;
	}

	public void setOfflineId(String offlineId) {
		this.offlineId = offlineId;
	}

	public String getPageName() {
		return pageName;
	}

	public void setPageName(String pageName) {
		this.pageName = pageName;
	}

	public String getPageId() {
		return pageId;
	}

	public void setPageId(String pageId) {
		this.pageId = pageId;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getUserItemTitle() {
		return userItemTitle;
	}

	public void setUserItemTitle(String userItemTitle) {
		this.userItemTitle = userItemTitle;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public boolean isSuccessfullyExecuted() {
		return successfullyExecuted;
	}

	public void setSuccessfullyExecuted(boolean successfullyExecuted) {
		this.successfullyExecuted = successfullyExecuted;
	}
}
