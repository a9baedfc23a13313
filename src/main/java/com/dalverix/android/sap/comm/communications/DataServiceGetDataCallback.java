/*
 * Declares the callbacks that report how a data service data request ended: failure with a
 * message, a need for authentication, cancellation, or the received pages, line profiles, inputs,
 * paging, sorting and output lists together with the session, timestamp and line count.
 */
package com.dalverix.android.sap.comm.communications;

import com.dalverix.sap.shared.materials.dataservices.DataServiceError;
import com.dalverix.sap.shared.materials.dataservices.DataServiceLineProfile;
import com.dalverix.sap.shared.materials.dataservices.DataServicePages;
import com.dalverix.sap.shared.materials.dataservices.inputs.OutgoingInputs;

import java.util.Hashtable;
import java.util.List;

public interface DataServiceGetDataCallback {

   void dataServiceDataFailed(String message);

   void dataServiceDataAuthNeeded();

   void dataServiceDataReceived(String dataServiceName, DataServiceError dsError, DataServicePages dsPages, Hashtable<String, DataServiceLineProfile> dsLineProfiles,
                                String timestamp, String sessionId, OutgoingInputs outgoingInputs, int pageSize, String sortBy, Boolean ascendingOrder, List<String> outputNames,
                                List<String> outputValues, boolean executed, int lineCount);

   void dataServiceCanceled();
}
