/*
 * Waits for network connectivity to return. It then starts BackgroundCommunicationServiceImpl
 * under a wake lock with ACTION_CHECK_QUEUE and the connectivity-regained flag set to true. The
 * receiver is switched on and off at the component level. enableReceiver arms it, and onReceive
 * disables it after the first broadcast that finds connectivity. Later network changes are then
 * ignored until enableReceiver is called again.
 */
package com.dalverix.android.sap.receivers;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.services.BackgroundCommunicationService;
import com.dalverix.android.sap.services.impl.BackgroundCommunicationServiceImpl;
import com.dalverix.android.sap.util.IOUtils;

/**
 * Receiver that checks queue for pages to load after connectivity is regained.
 * <p/>
 * It disables itself once connectivity is available again.
 */
public class ConnectivityReceiver extends WakefulBroadcastReceiver {

    private static final String LOG_TAG = "ConnectivityReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts that arrive while still offline do nothing and leave the receiver enabled.
        if (IOUtils.isConnectivityAvailable(context)) {
            Logger.d(LOG_TAG, "connectivity regained");
            Intent backgroundServiceIntent = new Intent(BackgroundCommunicationService.ACTION_CHECK_QUEUE, null, context, BackgroundCommunicationServiceImpl.class);
            backgroundServiceIntent.putExtra(BackgroundCommunicationService.EXTRA_CONNECTIVITY_REGAINED, true);
            startWakefulService(context, backgroundServiceIntent);
            // Disabling only after the service intent is sent ensures a regained connection still
            // triggers one queue check.
            disableReceiver(context);
        }
    }

    public static void enableReceiver(Context context) {
        ComponentName receiver = new ComponentName(context, ConnectivityReceiver.class);
        PackageManager pm = context.getPackageManager();

        // The enabled state persists across process restarts, and DONT_KILL_APP keeps the running
        // process alive while the state changes.
        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

    public static void disableReceiver(Context context) {
        ComponentName receiver = new ComponentName(context, ConnectivityReceiver.class);
        PackageManager pm = context.getPackageManager();

        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }
}
