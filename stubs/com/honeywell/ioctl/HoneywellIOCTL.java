package com.honeywell.ioctl;

/**
 * Stand-in for Honeywell's device control library, which exists only on Honeywell devices. The
 * app creates one only to find out whether it runs on such a device. By default creating it fails
 * as the missing library does on any other device; a test or a try that plays a Honeywell device
 * sets {@link #deviceIsHoneywell}, and {@link com.honeywell.decodemanager.DecodeManager} plays
 * the scanner.
 */
public class HoneywellIOCTL {

	/** Whether this run plays a Honeywell device; only a test or a try sets it. */
	public static boolean deviceIsHoneywell;

	public HoneywellIOCTL() {
		if (!deviceIsHoneywell) {
			throw new NoClassDefFoundError("com/honeywell/ioctl/HoneywellIOCTL");
		}
	}
}
