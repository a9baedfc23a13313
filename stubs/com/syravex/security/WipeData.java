package com.syravex.security;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the secure container library's wipe receiver (the container delivers it at run
 * time; it is not available here). Outside the container there is no container data to wipe, so
 * a broadcast that reaches it is ignored.
 */
public class WipeData extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
