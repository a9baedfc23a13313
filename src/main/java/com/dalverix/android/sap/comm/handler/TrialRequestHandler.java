/*
 * Relays the outcome of a trial request from a worker to the thread whose Looper created this
 * handler. Each send method posts an empty message with a type code, and handleMessage maps it to
 * the matching abstract callback. Unlike the load handlers, a failure here carries no reason code.
 * Message types it does not recognise are logged as warnings and otherwise ignored.
 */
package com.dalverix.android.sap.comm.handler;

import android.os.Handler;
import android.os.Message;

import com.dalverix.android.sap.logging.Logger;

public abstract class TrialRequestHandler extends Handler {
    private static final String LOG_TAG = "TrialRequestHandler";

    /**
     * Codes 0, 1 and 3 pair with the switch cases below, and any other what value falls to the
     * default branch.
     */
    private static final int MESSAGE_TYPE_FINISHED = 0;
    private static final int MESSAGE_TYPE_FAILED = 1;
    private static final int MESSAGE_TYPE_PROXY_AUTH_NEEDED = 3;

    public void sendTrialRequestFinished() {
        sendEmptyMessage(MESSAGE_TYPE_FINISHED);
    }

    public void sendTrialRequestFailed() {
        sendEmptyMessage(MESSAGE_TYPE_FAILED);
    }

    public void sendTrialRequestProxyAuthNeeded() {
        sendEmptyMessage(MESSAGE_TYPE_PROXY_AUTH_NEEDED);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MESSAGE_TYPE_FINISHED:
                trialRequestFinished();
                break;
            case MESSAGE_TYPE_FAILED:
                trialRequestFailed();
                break;
            case MESSAGE_TYPE_PROXY_AUTH_NEEDED:
                trialRequestProxyAuthNeeded();
                break;
            default:
                Logger.w(TrialRequestHandler.LOG_TAG, "unknown message type in handler");
                break;
        }
    }

    public abstract void trialRequestFinished();

    public abstract void trialRequestFailed();

    public abstract void trialRequestProxyAuthNeeded();
}
