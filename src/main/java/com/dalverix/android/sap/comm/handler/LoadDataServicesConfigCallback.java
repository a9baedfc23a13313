/*
 * Adds two outcomes for loading data-service configuration: finished, or authentication needed
 * with a message.
 */
package com.dalverix.android.sap.comm.handler;

public abstract class LoadDataServicesConfigCallback extends LoadDataServicesCallback {

    public abstract void loadDataServicesConfigFinished();

    public abstract void loadDataServicesConfigAuthNeeded(String authNeededMessage);

}
