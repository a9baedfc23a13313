package com.dalverix.android.sap.util;

import android.content.Context;
import android.location.LocationManager;

/**
 * Static helpers for the device's location services; never instantiated.
 */
public final class LocationUtils {

	private LocationUtils() {
		// not used
	}

	/**
	 * True if the user has switched on a location source that gives a position, GPS or network.
	 */
	public static boolean isLocationEnabled(Context context) {
		// The location service is used as the system returns it; the result is not checked for
		// null.
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Only GPS and network count; other providers, such as the passive one, do not make this
		// true.
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}
}
