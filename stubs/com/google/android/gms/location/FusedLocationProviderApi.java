package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Stand-in for Google Play services' fused location provider: it asks Android's LocationManager
 * of the client's context, so a location known to or set on the device reaches the caller.
 */
public class FusedLocationProviderApi {

	/**
	 * @return the newest last known location of the enabled providers, or null
	 */
	public Location getLastLocation(GoogleApiClient client) {
		LocationManager manager = locationManager(client);
		Location last = null;
		for (String provider : manager.getProviders(true)) {
			try {
				Location location = manager.getLastKnownLocation(provider);
				if (location != null && (last == null || location.getTime() > last.getTime())) {
					last = location;
				}
			} catch (SecurityException e) {
				// no permission for this provider
			}
		}
		return last;
	}

	/**
	 * Listens on every enabled provider except the passive one (GPS only for high accuracy if GPS
	 * is on) until the request's number of updates arrived or its expiration passed.
	 */
	public void requestLocationUpdates(GoogleApiClient client, final LocationRequest request, final LocationListener listener) {
		final LocationManager manager = locationManager(client);
		final Handler handler = new Handler(Looper.getMainLooper());
		final android.location.LocationListener androidListener = new android.location.LocationListener() {
			private int updates;

			@Override
			public void onLocationChanged(Location location) {
				if (updates < request.numUpdates) {
					updates++;
					if (updates == request.numUpdates) {
						manager.removeUpdates(this);
					}
					listener.onLocationChanged(location);
				}
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}
		};

		boolean gpsOnly = request.priority == LocationRequest.PRIORITY_HIGH_ACCURACY
				&& manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		for (String provider : manager.getProviders(true)) {
			if (LocationManager.PASSIVE_PROVIDER.equals(provider) || (gpsOnly && !LocationManager.GPS_PROVIDER.equals(provider))) {
				continue;
			}
			// Without permission this stub skips the provider; Play services throws
			// SecurityException instead.
			try {
				// Uses the fastest interval as minimum time; Play services spaces updates by the
				// request's interval.
				manager.requestLocationUpdates(provider, request.fastestInterval, 0, androidListener, Looper.getMainLooper());
			} catch (SecurityException e) {
				// no permission for this provider
			}
		}
		if (request.expirationDuration != Long.MAX_VALUE) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					manager.removeUpdates(androidListener);
				}
			}, request.expirationDuration);
		}
	}

	private static LocationManager locationManager(GoogleApiClient client) {
		return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
	}
}
