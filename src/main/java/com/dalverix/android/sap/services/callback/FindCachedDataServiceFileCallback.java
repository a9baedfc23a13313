package com.dalverix.android.sap.services.callback;

/**
 * Used for determining what to do with data service files searched for on
 * local device storage.
 */
public interface FindCachedDataServiceFileCallback {

    /**
     * Gives the file content and its last-modified time, so callers can judge staleness without
     * reading the file again.
     */
    public void fileFound(String dataServiceFileName, String dataServicePath, String sapBackendFileName, byte[] fileContent, long lastModified);

    /**
     * Reports a miss by backend and file name so the caller can load the file from the server
     * instead.
     */
    public void fileNotFound(String backendId, String fileName);

}
