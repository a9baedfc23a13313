package com.syravex.seclib;

import android.content.Context;
import android.content.Intent;

import com.syravex.SyravexClassLoader;
import com.syravex.SmaliTemplateHelper;
import com.syravex.security.WipeData;

/**
 * Initialize Syravex and let it verify the received {@link Intent}
 * before it is handled.
 *
 */
public class SyravexWipeData extends WipeData {

	static {
			// Runs once at class load, before any instance exists.
			SyravexClassLoader.init();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Repeated per broadcast because the context is only available here.
		SyravexClassLoader.init(context);
		// A rejected intent never reaches the parent wipe handling.
		if (SmaliTemplateHelper.verifyReceiver(this, context, intent)) {
			super.onReceive(context, intent);
		}
	}
}
