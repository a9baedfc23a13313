package com.honeywell.decodemanager.barcode;

/**
 * Stand-in for Honeywell's decode result: the object of a
 * {@link com.honeywell.decodemanager.DecodeManager#MESSAGE_DECODER_COMPLETE} message.
 */
public class DecodeResult {

	/** the decoded barcode text */
	public String barcodeData;
}
