/*
 * Static logging facade that writes every message both to the Android log and to an in-memory
 * history of LogEntry objects. Android log lines use one shared tag and the text "location - msg".
 * Each level method appends an entry with its level number and the current time, then drops the
 * oldest entries until at most 500 remain.
 */
package com.dalverix.android.sap.logging;

import android.util.Log;

import com.dalverix.android.sap.materials.LogEntry;

import java.util.Vector;

public final class Logger {

	private static final String TAG = "MobilityForSAP";

	private static Vector<LogEntry> logs = new Vector<LogEntry>();

	/**
	 * Held only for callers to set and read back; no logging method here uses it.
	 */
	private static LogEntry tempLogEntry;

	private Logger() { }
	
	public static LogEntry getTempLogEntry() {
		return tempLogEntry;
	}

	public static void setTempLogEntry(LogEntry tempLogEntry) {
		Logger.tempLogEntry = tempLogEntry;
	}

	/**
	 * Returns the shared Vector itself, so the caller sees later additions and removals.
	 */
	public static Vector<LogEntry> getLogs() {
		return logs;
	}

	// log entry levels: 0 verbose, 1 debug, 2 info, 3 warn, 4 error, 5 t
	public static void e(String location, String msg, Throwable trace) {
		logs.add(new LogEntry(4, location, msg, System.currentTimeMillis(), trace));
		
		// Caps the history: the 501st entry pushes the size to 501, and index 0, the oldest entry,
		// is removed.
		while (logs.size() > 500) {
			logs.remove(0);
		}
		
		Log.e(TAG, location + " - " + msg, trace);
	}
	
	public static void w(String location, String msg, Throwable trace) {
		logs.add(new LogEntry(3, location, msg, System.currentTimeMillis(), trace));
		
		while (logs.size() > 500) {
			logs.remove(0);
		}
		
		Log.w(TAG, location + " - " + msg, trace);
	}
	
	public static void w(String location, String msg) {
		logs.add(new LogEntry(3, location, msg, System.currentTimeMillis()));
		
		while (logs.size() > 500) {
			logs.remove(0);
		}
		
		Log.w(TAG, location + " - " + msg);
	}

	
	public static void e(String location, String msg) {
		logs.add(new LogEntry(4, location, msg, System.currentTimeMillis()));
		
		while (logs.size() > 500) {
			logs.remove(0);
		}
		
		Log.e(TAG, location + " - " + msg);
	}
	
	public static void d(String location, String msg) {
		logs.add(new LogEntry(1, location, msg, System.currentTimeMillis()));
		
		while (logs.size() > 500) {
			logs.remove(0);
		}
		
		Log.d(TAG, location + " - " + msg);
	}
	
	public static void i(String location, String msg) {
		logs.add(new LogEntry(2, location, msg, System.currentTimeMillis()));
		
		while (logs.size() > 500) {
			logs.remove(0);
		}
		
		Log.i(TAG, location + " - " + msg);
	}

	public static void v(String location, String msg) {
		logs.add(new LogEntry(0, location, msg, System.currentTimeMillis()));
		
		while (logs.size() > 500) {
			logs.remove(0);
		}
		
		Log.v(TAG, location + " - " + msg);
	}
	
	/**
	 * Recorded as level 5 in the history but written to the Android log at verbose priority.
	 */
	public static void t(String location, String msg) {
		logs.add(new LogEntry(5, location, msg, System.currentTimeMillis()));
		
		while (logs.size() > 500) {
			logs.remove(0);
		}
		
		Log.v(TAG, location + " - " + msg);
	}
}
