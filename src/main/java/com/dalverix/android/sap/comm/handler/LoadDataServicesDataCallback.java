/*
 * Routes data-service load outcomes to the subclass's protected callbacks, which are reached only
 * through the public send methods. Those methods call the callbacks directly on the caller's
 * thread, with no Handler involved. Setting canceled suppresses received data, failures and
 * auth-needed notices, while connection requests still get through.
 */
package com.dalverix.android.sap.comm.handler;

import com.dalverix.sap.shared.materials.dataservices.DataServiceError;
import com.dalverix.sap.shared.materials.dataservices.DataServicePage;

import java.util.List;

public abstract class LoadDataServicesDataCallback extends LoadDataServicesCallback {
    /**
     * False by default; calling setCanceled(false) re-enables delivery, but results dropped while
     * the callback was canceled are not replayed.
     */
    private boolean canceled;

    protected abstract void loadDataServicesConnectionRequested();

    protected abstract void loadDataServicesDataReceived(DataServicePage page, DataServiceError error, boolean fromCache,
            boolean loadNonCachedChildPages, List<String> listOfPagesToUpdate, String pageNameToHistoryBack);

    protected abstract void loadDataServicesDataFailed();

    protected abstract void loadDataServicesDataAuthNeeded();

    /**
     * This is the only send method that does not check canceled, so it still fires after
     * cancellation.
     */
    public void sendDataServicesConnectionRequested() {
        loadDataServicesConnectionRequested();
    }

    public void sendDataServicesDataReceived(DataServicePage page, DataServiceError error, boolean fromCache,
            boolean loadNonCachedChildPages, List<String> listOfPagesToUpdate, String pageNameToHistoryBack) {
        if (canceled)
            return;
        loadDataServicesDataReceived(page, error, fromCache, loadNonCachedChildPages, listOfPagesToUpdate,
                pageNameToHistoryBack);
    }

    public void sendDataServicesDataFailed() {
        if (canceled)
            return;
        loadDataServicesDataFailed();
    }

    public void sendDataServicesDataAuthNeeded() {
        if (canceled)
            return;
        loadDataServicesDataAuthNeeded();
    }

    public void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }

}
