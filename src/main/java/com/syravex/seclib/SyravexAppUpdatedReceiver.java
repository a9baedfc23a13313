package com.syravex.seclib;

import android.content.Context;
import android.content.Intent;

import com.dalverix.android.sap.receivers.AppUpdatedReceiver;
import com.syravex.SyravexClassLoader;
import com.syravex.SmaliTemplateHelper;

/**
 * Initialize Syravex and let it verify the received {@link Intent}
 * before it is handled.
 *
 */
public class SyravexAppUpdatedReceiver extends AppUpdatedReceiver {

	static {
			// Runs once when the class loads, before any instance exists.
			SyravexClassLoader.init();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Initialized again with a context on every broadcast, before verification needs it.
		SyravexClassLoader.init(context);
		// Intents that fail verification are dropped silently and never reach the parent receiver.
		if (SmaliTemplateHelper.verifyReceiver(this, context, intent)) {
			super.onReceive(context, intent);
		}
	}
}
