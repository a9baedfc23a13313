package com.google.android.gms.location;

/**
 * Stand-in for Google Play services' LocationRequest: holds what the caller sets;
 * {@link FusedLocationProviderApi} reads the priority, the number of updates and the expiration.
 */
public class LocationRequest {

	public static final int PRIORITY_HIGH_ACCURACY = 100;

	int priority;
	long interval;
	long fastestInterval;
	int numUpdates = Integer.MAX_VALUE;
	long expirationDuration = Long.MAX_VALUE;

	public LocationRequest setPriority(int priority) {
		this.priority = priority;
		return this;
	}

	public LocationRequest setInterval(long millis) {
		this.interval = millis;
		return this;
	}

	public LocationRequest setFastestInterval(long millis) {
		this.fastestInterval = millis;
		return this;
	}

	/**
	 * Unchecked here; Play services rejects zero or less.
	 */
	public LocationRequest setNumUpdates(int numUpdates) {
		this.numUpdates = numUpdates;
		return this;
	}

	public LocationRequest setExpirationDuration(long millis) {
		this.expirationDuration = millis;
		return this;
	}
}
