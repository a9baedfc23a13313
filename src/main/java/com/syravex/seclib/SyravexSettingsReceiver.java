package com.syravex.seclib;

import android.content.Context;
import android.content.Intent;

import com.syravex.SyravexClassLoader;
import com.syravex.SettingsReceiver;
import com.syravex.SmaliTemplateHelper;

/**
 * Initialize Syravex and let it verify the received {@link Intent}
 * before it is handled.
 *
 */
public class SyravexSettingsReceiver extends SettingsReceiver {

	static {
			// Runs once at class load, before any instance exists.
			SyravexClassLoader.init();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Repeated per broadcast because the context is only available here.
		SyravexClassLoader.init(context);
		// Rejected settings intents are dropped without reaching the parent.
		if (SmaliTemplateHelper.verifyReceiver(this, context, intent)) {
			super.onReceive(context, intent);
		}
	}
}
