package com.syravex.seclib;

import android.content.Context;
import android.content.Intent;

import com.dalverix.android.sap.receivers.ConnectivityReceiver;
import com.syravex.SyravexClassLoader;
import com.syravex.SmaliTemplateHelper;

/**
 * Initialize Syravex and let it verify the received {@link Intent}
 * before it is handled.
 *
 */
public class SyravexConnectivityReceiver extends ConnectivityReceiver {

	static {
			// Runs once at class load, before any instance is created.
			SyravexClassLoader.init();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Repeated per broadcast because the context is only available here.
		SyravexClassLoader.init(context);
		// Connectivity intents rejected by verification are ignored without reaching the parent.
		if (SmaliTemplateHelper.verifyReceiver(this, context, intent)) {
			super.onReceive(context, intent);
		}
	}
}
