package com.dalverix.android.sap.materials;

/**
 * One entry of the in-app log: its level (0 verbose, 1 debug, 2 info, 3 warn, 4 error, 5 time),
 * where it was logged, the message, when, and an optional throwable. It cannot be changed after
 * it is created.
 */
public class LogEntry {

	/**
	 * Any int is accepted; nothing here limits it to the levels 0 to 5.
	 */
	private final int type;

	private final String tag;

	private final String message;

	private final long timestamp;

	private final Throwable throwable;

	/**
	 * The same as passing a null throwable.
	 */
	public LogEntry(int type, String tag, String message, long timestamp) {
		this(type, tag, message, timestamp, null);
	}

	/**
	 * The references are final, but the throwable object is not copied.
	 */
	public LogEntry(int type, String tag, String message, long timestamp, Throwable throwable) {
		this.type = type;
		this.tag = tag;
		this.message = message;
		this.timestamp = timestamp;
		this.throwable = throwable;
	}

	public int getType() {
		return type;
	}

	public String getTag() {
		return tag;
	}

	public String getMessage() {
		return message;
	}

	public long getTimestamp() {
		return timestamp;
	}

	/**
	 * Null for entries logged without a throwable.
	 */
	public Throwable getThrowable() {
		return throwable;
	}
}
