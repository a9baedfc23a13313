/*
 * Delivers the outcome of a configuration load from a worker to the thread whose Looper created
 * this handler. Each send method posts a typed message, and handleMessage dispatches it to the
 * subclass's abstract callbacks, covering finished, failed, authentication needed and proxy
 * authentication needed. A failure carries a FAILED_REASON code in arg1, so
 * sendLoadConfigFailed(FAILED_REASON_PARSING_ERROR) results in loadConfigFailed(-3). Unknown
 * message types are only logged as warnings.
 */
package com.dalverix.android.sap.comm.handler;

import android.os.Handler;
import android.os.Message;

import com.dalverix.android.sap.logging.Logger;

public abstract class LoadConfigHandler extends Handler {
    private static final String LOG_TAG = "LoadConfigHandler";

    public static final int FAILED_REASON_URL_EMPTY = -1;
    public static final int FAILED_REASON_FILE_RETRIEVAL_ERROR = -2;
    public static final int FAILED_REASON_PARSING_ERROR = -3;

    private static final int MESSAGE_TYPE_FINISHED = 0;
    private static final int MESSAGE_TYPE_FAILED = 1;
    private static final int MESSAGE_TYPE_AUTH_NEEDED = 2;
    private static final int MESSAGE_TYPE_PROXY_AUTH_NEEDED = 3;

    /**
     * Held on the handler itself rather than in a message, so a callback reads whatever value was
     * last set through setCustomerIdFromConfig; it is null until then.
     */
    private String customerIdFromConfig;

    public String getCustomerIdFromConfig() {
        return customerIdFromConfig;
    }

    public void setCustomerIdFromConfig(String customerIdFromConfig) {
        this.customerIdFromConfig = customerIdFromConfig;
    }

    public void sendLoadConfigFinished() {
        sendEmptyMessage(MESSAGE_TYPE_FINISHED);
    }

    /**
     * Builds the message by hand so the reason travels in arg1; the other send methods post empty
     * messages that carry only a type code.
     */
    public void sendLoadConfigFailed(int reason) {
        Message msg = new Message();
        msg.what = MESSAGE_TYPE_FAILED;
        msg.arg1 = reason;
        sendMessage(msg);
    }

    public void sendLoadConfigAuthNeeded() {
        sendEmptyMessage(MESSAGE_TYPE_AUTH_NEEDED);
    }

    public void sendLoadConfigProxyAuthNeeded() {
        sendEmptyMessage(MESSAGE_TYPE_PROXY_AUTH_NEEDED);
    }

    /**
     * Runs on the Looper thread; each case forwards to one abstract callback, and the FAILED case
     * passes arg1 through unchanged.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MESSAGE_TYPE_FINISHED:
                loadConfigFinished();
                break;
            case MESSAGE_TYPE_FAILED:
                loadConfigFailed(msg.arg1);
                break;
            case MESSAGE_TYPE_AUTH_NEEDED:
                loadConfigAuthNeeded();
                break;
            case MESSAGE_TYPE_PROXY_AUTH_NEEDED:
                loadConfigProxyAuthNeeded();
                break;
            default:
                Logger.w(LoadConfigHandler.LOG_TAG, "unknown message type in handler");
                break;
        }
    }

    public abstract void loadConfigFinished();

    public abstract void loadConfigFailed(int reason);

    public abstract void loadConfigAuthNeeded();

    public abstract void loadConfigProxyAuthNeeded();
}
