package com.dalverix.android.sap.barcode.honeywell;

import android.content.Context;

/**
 * Sound of the Honeywell scanner integration, from the moment the integration is enabled until it
 * is disabled. The app plays no scan sound of its own, so it holds only the context.
 */
public class ScanSoundManager {

	private static ScanSoundManager instance;

	private Context context;

	private ScanSoundManager() {
	}

	/**
	 * Synchronized so that two threads asking at the same time still share one instance.
	 */
	public static synchronized ScanSoundManager getInstance() {
		if (instance == null) {
			instance = new ScanSoundManager();
		}
		return instance;
	}

	public static void initSounds(Context context) {
		// Only the application context is kept, so no activity stays referenced after it is
		// destroyed.
		getInstance().context = context.getApplicationContext();
	}

	/**
	 * The app has no sound files to load.
	 */
	public static void loadSounds() {
	}

	public static void cleanup() {
		getInstance().context = null;
	}
}
