/*
 * Delivers the outcome of a branding load to the thread whose Looper this handler was created on.
 * A worker calls one of the send methods, which posts a typed message, and handleMessage later
 * dispatches it to the matching abstract callback that the subclass implements. A failure carries
 * one of the FAILED_REASON codes in arg1. For example,
 * sendLoadBrandingFailed(FAILED_REASON_URL_EMPTY) results in loadBrandingFailed(-1). Message types
 * that the switch does not know are only logged.
 */
package com.dalverix.android.sap.comm.handler;

import android.os.Handler;
import android.os.Message;

import com.dalverix.android.sap.logging.Logger;

public abstract class LoadBrandingHandler extends Handler {
    private static final String LOG_TAG = "LoadBrandingHandler";

    public static final int FAILED_REASON_URL_EMPTY = -1;
    public static final int FAILED_REASON_FILE_RETRIEVAL_ERROR = -2;
    public static final int FAILED_REASON_PARSING_ERROR = -3;

    /**
     * Codes 0, 1 and 3 must stay distinct and match the switch cases in handleMessage; code 2 is
     * not used by this handler.
     */
    private static final int MESSAGE_TYPE_FINISHED = 0;
    private static final int MESSAGE_TYPE_FAILED = 1;
    private static final int MESSAGE_TYPE_PROXY_AUTH_NEEDED = 3;

    public void sendLoadBrandingFinished() {
        sendEmptyMessage(MESSAGE_TYPE_FINISHED);
    }

    /**
     * Builds the message by hand because the reason has to travel in arg1, while the other send
     * methods need only a type code.
     */
    public void sendLoadBrandingFailed(int reason) {
        Message msg = new Message();
        msg.what = MESSAGE_TYPE_FAILED;
        msg.arg1 = reason;
        sendMessage(msg);
    }

    public void sendLoadBrandingProxyAuthNeeded() {
        sendEmptyMessage(MESSAGE_TYPE_PROXY_AUTH_NEEDED);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MESSAGE_TYPE_FINISHED:
                loadBrandingFinished();
                break;
            case MESSAGE_TYPE_FAILED:
                loadBrandingFailed(msg.arg1);
                break;
            case MESSAGE_TYPE_PROXY_AUTH_NEEDED:
                loadBrandingProxyAuthNeeded();
                break;
            default:
                Logger.w(LoadBrandingHandler.LOG_TAG, "unknown message type in handler");
                break;
        }
    }

    public abstract void loadBrandingFinished();

    public abstract void loadBrandingFailed(int reason);

    public abstract void loadBrandingProxyAuthNeeded();
}
