/*
 * Turns each alarm broadcast into an explicit ACTION_RELOAD_PAGES intent for
 * BackgroundCommunicationServiceImpl.
 */
package com.dalverix.android.sap.receivers;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.services.BackgroundCommunicationService;
import com.dalverix.android.sap.services.impl.BackgroundCommunicationServiceImpl;

/**
 * Alarm Receiver for the auto reload pages background service
 */
public class BackgroundCommunicationAlarmReceiver extends WakefulBroadcastReceiver {

    private static final String LOG_TAG = "BackgroundCommunicationAlarmReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.d(LOG_TAG, "repeating alarm triggered for auto reload pages");
        Intent backgroundServiceIntent = new Intent(BackgroundCommunicationService.ACTION_RELOAD_PAGES, null, context, BackgroundCommunicationServiceImpl.class);
        // startWakefulService holds a wake lock, so the device cannot sleep between the alarm and
        // the service starting. The lock stays held until completeWakefulIntent is called with
        // this intent.
        startWakefulService(context, backgroundServiceIntent);
    }
}
