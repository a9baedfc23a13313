/*
 * Schedules and cancels a repeating wake-up alarm that broadcasts the reload-pages action to
 * BackgroundCommunicationAlarmReceiver. Both public methods build the PendingIntent the same way,
 * which lets cancel find the alarm that set registered.
 */
package com.dalverix.android.sap.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.receivers.BackgroundCommunicationAlarmReceiver;

public class BackgroundUtils {

	private static final String LOG_TAG = "BackgroundUtils";

	private static final int REQUEST_CODE_RELOAD_PAGES = 42;

	private BackgroundUtils() {
	}

	public static void setReloadPagesBackgroundAlarm(final Context context, final int intervalInMinutes) {
		final PendingIntent pi = getReloadPagesPendingIntent(context);
		Logger.d(LOG_TAG, "setting repeating alarm for auto-reload pages every " + intervalInMinutes + " minutes");
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// The first broadcast fires immediately and then once per interval: 15 minutes gives 15 *
		// 60 * 1000 = 900000 ms. Setting again with the same PendingIntent replaces the earlier
		// alarm.
		am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), intervalInMinutes * 60 * 1000, pi);
	}

	public static void cancelReloadPagesBackgroundAlarm(final Context context) {
		final PendingIntent pi = getReloadPagesPendingIntent(context);
		Logger.d(LOG_TAG, "stopping repeating alarm for auto-reload pages");
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.cancel(pi);
	}

	private static PendingIntent getReloadPagesPendingIntent(final Context context) {
		Intent intent = new Intent("com.dalverix.android.sap.action_reload_pages", null, context, BackgroundCommunicationAlarmReceiver.class);
		// The fixed request code, action and receiver class make each call yield a matching
		// PendingIntent; FLAG_UPDATE_CURRENT reuses an existing one instead of creating another.
		return PendingIntent.getBroadcast(context, REQUEST_CODE_RELOAD_PAGES, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
}
