/*
 * Delivers license-check results to abstract callbacks through the Android message queue. Package
 * code calls a send method, which packs the result into a Message: a what code, arg1 for an int,
 * and obj for a Date built from epoch milliseconds. It then posts that Message. Later,
 * handleMessage unpacks it on the thread whose Looper this handler uses and calls the matching
 * abstract method, which a subclass implements.
 */
package com.dalverix.android.sap.license;

import android.os.Handler;
import android.os.Message;

import com.dalverix.android.sap.logging.Logger;

import java.util.Date;

public abstract class LicenseCheckHandler extends Handler {
	
	private static final String TAG = "LicenseCheckHandler";
	
	/**
	 * Message what codes written by the send methods and read by handleMessage. Codes 0 to 3 equal
	 * the public LICENSE_ values in number, while 4 has no public counterpart.
	 */
	private static final int MESSAGE_TYPE_LICENSE_VALID 			= 0;
	private static final int MESSAGE_TYPE_LICENSE_VALID_UNTIL 		= 1;
	private static final int MESSAGE_TYPE_LICENSE_INVALID 			= 2;
	private static final int MESSAGE_TYPE_LICENSE_FAILED	 		= 3;
	private static final int MESSAGE_TYPE_LICENSE_PROXY_AUTH_NEEDED	= 4;
	
	public static final int LICENSE_VALID 			= 0;
	public static final int LICENSE_VALID_UNTIL 	= 1;
	public static final int LICENSE_INVALID 		= 2;
	public static final int LICENSE_FAILED 			= 3;
	
	/**
	 * Negative reason codes. sendLicenseCheckFailed puts its reason in arg1, and handleMessage
	 * passes arg1 to licenseCheckFailed unchanged.
	 */
	public static final int FAILED_REASON_EXCEPTION = -1;
	public static final int FAILED_REASON_PROXY_AUTH_MISSING = -2;
	public static final int FAILED_REASON_READ_PHONE_STATE_PERMISSION_MISSING = -3;
	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		
		switch (msg.what) {
		case MESSAGE_TYPE_LICENSE_VALID:
			licenseCheckValid();
			break;

		case MESSAGE_TYPE_LICENSE_INVALID:
			licenseCheckInvalid();
			break;

		case MESSAGE_TYPE_LICENSE_VALID_UNTIL:
			licenseCheckValid((Date)msg.obj);
			break;

		case MESSAGE_TYPE_LICENSE_FAILED:
			licenseCheckFailed(msg.arg1);
			break;
			
		case MESSAGE_TYPE_LICENSE_PROXY_AUTH_NEEDED:
			licenseCheckProxyAuthNeeded(msg.arg1, (Date)msg.obj);
			break;
			
		// Any other what code, for example one posted directly with sendEmptyMessage(9), is only
		// logged as a warning, and no callback runs.
		default:
			Logger.w(TAG, "unknown message type in handler");
			break;
		}
	}
	
	void sendLicenseCheckFailed(int reason) {
		Message msg = new Message();
		msg.what = MESSAGE_TYPE_LICENSE_FAILED;
		msg.arg1 = reason;
		sendMessage(msg);
	}
	
	void sendLicenseCheckProxyAuthNeeded(int currentLicense, long currentValidUntil) {
		Message msg = new Message();
		msg.what = MESSAGE_TYPE_LICENSE_PROXY_AUTH_NEEDED;
		msg.arg1 = currentLicense;
		msg.obj = new Date(currentValidUntil);
		sendMessage(msg);
	}
	
	void sendLicenseCheckInvalid() {
		sendEmptyMessage(MESSAGE_TYPE_LICENSE_INVALID);
	}

	void sendLicenseCheckValid() {
		sendEmptyMessage(MESSAGE_TYPE_LICENSE_VALID);
	}

	void sendLicenseCheckValid(long licenseValidUntil) {
		Message msg = new Message();
		msg.what = MESSAGE_TYPE_LICENSE_VALID_UNTIL;
		msg.obj = new Date(licenseValidUntil);
		sendMessage(msg);
	}

	public abstract void licenseCheckValid();
	
	public abstract void licenseCheckValid(Date validUntil);
	
	public abstract void licenseCheckInvalid();

	public abstract void licenseCheckFailed(int reason);
	
	public abstract void licenseCheckProxyAuthNeeded(int currentLicense, Date currentValidUntil);

}
