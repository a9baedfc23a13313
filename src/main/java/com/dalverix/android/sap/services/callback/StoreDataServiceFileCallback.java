package com.dalverix.android.sap.services.callback;

/**
 * Used for returning success or failure of storing data service
 * attachments.
 */
public interface StoreDataServiceFileCallback {

	/**
	 * Success reports the service URN and the final path; failure reports only the backend and
	 * path.
	 */
	public void storageFinished(String backendId, String serviceUrn, String filePath);

	public void storageFailed(String backendId, String filePath);

}
