/*
 * Callback contract for reporting a Google Play services ConnectionResult together with a class
 * name.
 */
package com.dalverix.android.sap.materials;

import com.google.android.gms.common.ConnectionResult;

public interface GooglePlayServicesFailureController {
	
	public void handleGooglePlayServicesConnectionResult(ConnectionResult result, String className);

}
