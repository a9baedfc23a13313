package com.dalverix.android.sap.barcode.honeywell;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * Holds the sound of the Honeywell scanner integration, a tone of Android's ToneGenerator, from
 * the moment the integration is enabled until it is disabled.
 */
public class ScanSoundManager {

	private static ScanSoundManager instance;

	private Context context;
	private ToneGenerator toneGenerator;

	private ScanSoundManager() {
	}

	public static synchronized ScanSoundManager getInstance() {
		if (instance == null) {
			instance = new ScanSoundManager();
		}
		return instance;
	}

	public static void initSounds(Context context) {
		getInstance().context = context.getApplicationContext();
	}

	/**
	 * Creates the tone generator; the tone needs no sound file.
	 */
	public static void loadSounds() {
		ScanSoundManager manager = getInstance();
		if (manager.toneGenerator == null && manager.context != null) {
			manager.toneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
		}
	}

	/**
	 * Releases the tone generator.
	 */
	public static void cleanup() {
		ScanSoundManager manager = getInstance();
		if (manager.toneGenerator != null) {
			manager.toneGenerator.release();
			manager.toneGenerator = null;
		}
	}
}
