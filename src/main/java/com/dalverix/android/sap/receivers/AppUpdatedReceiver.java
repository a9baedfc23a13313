/*
 * Re-arms the auto reload pages alarm when a broadcast's data URI names this app's own package.
 * The stored preference is both switch and interval. A positive value re-arms the alarm with that
 * interval through BackgroundUtils. Zero or a missing key leaves the alarm off.
 */
package com.dalverix.android.sap.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.util.BackgroundUtils;

public class AppUpdatedReceiver extends BroadcastReceiver {

    private static final String LOG_TAG = "AppUpdatedReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            // Intents without data, or naming another package, are ignored.
            if (intent.getData() != null && intent.getData().getSchemeSpecificPart().equals(context.getPackageName())) {
                Logger.d(LOG_TAG, "app update detected");
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                int alarmInterval = preferences.getInt("auto_reload_pages_alarm_active", 0);
                if (alarmInterval > 0) {
                    Logger.d(LOG_TAG, "restoring alarm for auto reload pages");
                    BackgroundUtils.setReloadPagesBackgroundAlarm(context, alarmInterval);
                }
            }
        }
    }
}
