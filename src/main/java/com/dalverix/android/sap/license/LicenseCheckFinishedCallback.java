/*
 * Callback interface signalling that a license check has finished.
 */
package com.dalverix.android.sap.license;

public interface LicenseCheckFinishedCallback
{
	void onFinished();
}
