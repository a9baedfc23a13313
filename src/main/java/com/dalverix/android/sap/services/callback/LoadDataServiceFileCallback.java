/*
 * Reports one data service file load: it can ask for authentication, report progress as a double,
 * deliver the loaded DataServiceFile or signal failure, and show or hide an SSO logging-in
 * message.
 */
package com.dalverix.android.sap.services.callback;

import com.dalverix.android.sap.comm.handler.LoadDataServicesCallback;
import com.dalverix.android.sap.ui.activities.SAPActivity;
import com.dalverix.sap.shared.materials.dataservices.DataServiceFile;

/**
 * Used for reporting the progress and result of loading a data service file.
 */
public interface LoadDataServiceFileCallback {

    public void fileAuthNeeded(String fileUrl, LoadDataServicesCallback loadDataSvcCallback, SAPActivity.AuthenticationCallback authCallback);

    public void fileLoaded(DataServiceFile dataServiceFile);

    public void fileLoadFailed();

    public void percentageLoaded(double percentageLoaded);

    public void showSSOLoggingInMessage();

    public void hideSSOLoggingInMessage();

}
