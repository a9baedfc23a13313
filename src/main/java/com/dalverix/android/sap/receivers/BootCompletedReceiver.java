/*
 * Re-arms the auto reload pages alarm after a restart, because AlarmManager alarms do not survive
 * a reboot. It uses the same preference rule as the app-update receiver: a positive interval
 * re-arms the alarm, while zero or a missing key leaves it off.
 */
package com.dalverix.android.sap.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.util.BackgroundUtils;

public class BootCompletedReceiver extends BroadcastReceiver {

    private static final String LOG_TAG = "BootCompletedReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent's action is not checked, so any broadcast routed here has the same effect.
        Logger.d(LOG_TAG, "reboot detected");
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        int alarmInterval = preferences.getInt("auto_reload_pages_alarm_active", 0);
        if (alarmInterval > 0) {
            Logger.d(LOG_TAG, "restoring alarm for auto reload pages");
            BackgroundUtils.setReloadPagesBackgroundAlarm(context, alarmInterval);
        }
    }
}
