package com.honeywell.ioctl;

/**
 * Stand-in for Honeywell's device control library, which exists only on Honeywell devices. The
 * app creates one only to find out whether it runs on such a device; with this stand-in it does,
 * and {@link com.honeywell.decodemanager.DecodeManager} plays the scanner.
 */
public class HoneywellIOCTL {

	public HoneywellIOCTL() {
	}
}
