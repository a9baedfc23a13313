/*
 * Mutable state for a single data-service file load. The constructor fixes what to load and whom
 * to tell: the backend id, the page name, the file and the callback. The offset, the decode buffer
 * and the cancel flag are progress fields that the constructor leaves at their defaults and only
 * setters change.
 */
package com.dalverix.android.sap.materials;

import com.dalverix.android.sap.services.callback.LoadDataServiceFileCallback;
import com.dalverix.sap.shared.materials.dataservices.DataServiceFile;

public class FileLoadRequest {
	
	private String backendId;
	private String pageName;
	private DataServiceFile dsFile;
	private LoadDataServiceFileCallback callback;
	/**
	 * Starts at 0 and changes only through setCurrentOffset.
	 */
	private long currentOffset;
	/**
	 * Null until setBase64Data is called.
	 */
	private Base64Data base64Data;
	/**
	 * Starts false and changes only through setCanceled.
	 */
	private boolean canceled;
	
	public FileLoadRequest(String backendId, String pageName, DataServiceFile dsFile, LoadDataServiceFileCallback callback) {
		super();
		this.backendId = backendId;
		this.pageName = pageName;
		this.dsFile = dsFile;
		this.callback = callback;
	}
	
	public String getBackendId() {
		return backendId;
	}
	public void setBackendId(String backendId) {
		this.backendId = backendId;
	}
	public String getPageName() {
		return pageName;
	}
	public void setPageName(String pageName) {
		this.pageName = pageName;
	}
	public DataServiceFile getDsFile() {
		return dsFile;
	}
	public void setDsFile(DataServiceFile dsFile) {
		this.dsFile = dsFile;
	}
	public LoadDataServiceFileCallback getCallback() {
		return callback;
	}
	public void setCallback(LoadDataServiceFileCallback callback) {
		this.callback = callback;
	}

	public Base64Data getBase64Data() {
		return base64Data;
	}

	public void setBase64Data(Base64Data base64Data) {
		this.base64Data = base64Data;
	}

	public long getCurrentOffset() {
		return currentOffset;
	}

	public void setCurrentOffset(long currentOffset) {
		this.currentOffset = currentOffset;
	}

	public boolean isCanceled() {
		return canceled;
	}

	public void setCanceled(boolean canceled) {
		this.canceled = canceled;
	}		
}
