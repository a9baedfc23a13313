/*
 * Lets a persistence service report finished steps (initialization, saved options, license,
 * workflow or translations) from any thread. Each send method posts a payload-free message whose
 * what code names the event. handleMessage maps that code back to the matching abstract callback
 * on the handler's looper thread.
 */
package com.dalverix.android.sap.services.handler;

import android.os.Handler;
import android.os.Message;

import com.dalverix.android.sap.logging.Logger;

/**
 * Dispatches persistence service events to the abstract callbacks on this handler's thread.
 */
public abstract class PersistenceServiceListenerHandler extends Handler {
    private static final String LOG_TAG = "PersistenceServiceListenerHandler";

    private static final int TYPE_INITIALIZED = 0;
    private static final int TYPE_OPTIONS_SAVED = 1;
    private static final int TYPE_LICENSE_SAVED = 2;
    private static final int TYPE_WORKFLOW_SAVED = 3;
    /**
     * The codes only need to be distinct from each other. Code 4 is not used, and any code other
     * than these five reaches the default branch and is only logged.
     */
    private static final int TYPE_TRANSLATIONS_SAVED = 5;

    public void sendInitialized() {
        // The message carries no payload, so none of the callbacks take arguments. Messages sent
        // from one thread with no delay are handled in the order they were sent.
        sendEmptyMessage(TYPE_INITIALIZED);
    }

    public void sendOptionsSaved() {
        sendEmptyMessage(TYPE_OPTIONS_SAVED);
    }

    public void sendTranslationsSaved() {
        sendEmptyMessage(TYPE_TRANSLATIONS_SAVED);
    }

    public void sendLicenseSaved() {
        sendEmptyMessage(TYPE_LICENSE_SAVED);
    }

    public void sendWorkflowSaved() {
        sendEmptyMessage(TYPE_WORKFLOW_SAVED);
    }

    @Override
    public void handleMessage(Message msg) {
        // The cases are listed in a different order from the codes. This has no effect, because
        // each code selects exactly one callback.
        switch (msg.what) {
            case TYPE_INITIALIZED:
                initialized();
                break;
            case TYPE_LICENSE_SAVED:
                licenseSaved();
                break;
            case TYPE_OPTIONS_SAVED:
                optionsSaved();
                break;
            case TYPE_TRANSLATIONS_SAVED:
                translationsSaved();
                break;
            case TYPE_WORKFLOW_SAVED:
                workflowSaved();
                break;
            default:
                Logger.w(LOG_TAG, "unknown message type in handler");
                break;
        }
    }

    public abstract void initialized();

    public abstract void optionsSaved();

    public abstract void translationsSaved();

    public abstract void licenseSaved();

    public abstract void workflowSaved();

}
