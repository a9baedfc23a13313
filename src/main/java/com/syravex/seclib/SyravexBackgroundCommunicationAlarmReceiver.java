package com.syravex.seclib;

import android.content.Context;
import android.content.Intent;

import com.dalverix.android.sap.receivers.BackgroundCommunicationAlarmReceiver;
import com.syravex.SyravexClassLoader;
import com.syravex.SmaliTemplateHelper;

/**
 * Initialize Syravex and let it verify the received {@link Intent}
 * before it is handled.
 *
 */
public class SyravexBackgroundCommunicationAlarmReceiver extends BackgroundCommunicationAlarmReceiver {

	static {
		// Runs once at class load, before any alarm broadcast arrives.
		SyravexClassLoader.init();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Needs the receiving context, which only exists at delivery time.
		SyravexClassLoader.init(context);
		// A rejected intent is dropped without reaching the parent receiver, so no alarm work
		// runs.
		if (SmaliTemplateHelper.verifyReceiver(this, context, intent)) {
			super.onReceive(context, intent);
		}
	}

}
