package com.google.android.gms.location;

import android.location.Location;

/**
 * Stand-in for Google Play services' location listener: receives the fixes asked for with
 * {@link FusedLocationProviderApi#requestLocationUpdates}.
 */
public interface LocationListener {
	void onLocationChanged(Location location);
}
