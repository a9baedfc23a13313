package com.honeywell.decodemanager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;

import com.honeywell.decodemanager.barcode.DecodeResult;

import java.util.LinkedList;

/**
 * Stand-in for Honeywell's scanner decode manager, which exists only on Honeywell devices. It
 * plays the scanner: {@link #doDecode(int)} sends the handler given to the constructor a
 * {@link #MESSAGE_DECODER_COMPLETE} message whose obj is a {@link DecodeResult} with the next
 * barcode queued by {@link #queueBarcode(String)}; with none queued, a
 * {@link #MESSAGE_DECODER_FAIL} message follows when the timeout has passed, as when nothing is
 * in front of the scanner.
 */
public class DecodeManager {

	public static final int MESSAGE_DECODER_COMPLETE = 0x1;
	public static final int MESSAGE_DECODER_FAIL = 0x2;

	private static final LinkedList<String> QUEUED_BARCODES = new LinkedList<String>();

	private Handler handler;

	public DecodeManager(Context context, Handler handler) {
		this.handler = handler;
	}

	/**
	 * Puts a barcode in front of the scanner: the next {@link #doDecode(int)} delivers it.
	 */
	public static void queueBarcode(String barcode) {
		synchronized (QUEUED_BARCODES) {
			QUEUED_BARCODES.add(barcode);
		}
	}

	public void doDecode(int timeoutMs) throws RemoteException {
		if (handler == null) {
			throw new RemoteException("decode manager released");
		}
		String barcode;
		synchronized (QUEUED_BARCODES) {
			barcode = QUEUED_BARCODES.poll();
		}
		if (barcode != null) {
			DecodeResult result = new DecodeResult();
			result.barcodeData = barcode;
			handler.sendMessage(Message.obtain(handler, MESSAGE_DECODER_COMPLETE, result));
		} else {
			handler.sendMessageDelayed(Message.obtain(handler, MESSAGE_DECODER_FAIL), timeoutMs);
		}
	}

	public void cancelDecode() throws RemoteException {
		if (handler != null) {
			handler.removeMessages(MESSAGE_DECODER_FAIL);
		}
	}

	public void enableSymbology(int symbologyId) throws RemoteException {
		// the stand-in reads every symbology
	}

	public void release() throws RemoteException {
		cancelDecode();
		handler = null;
	}
}
