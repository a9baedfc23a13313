package com.syravex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the secure container library's settings receiver (the container delivers it at
 * run time; it is not available here). Outside the container there are no container settings to
 * apply, so a broadcast that reaches it is ignored.
 */
public class SettingsReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
