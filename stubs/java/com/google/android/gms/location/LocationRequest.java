// Stand-in for Google Play services' LocationRequest: how often and how exactly fixes are wanted.
package com.google.android.gms.location;

import android.location.LocationManager;

public class LocationRequest {
	public static final int PRIORITY_HIGH_ACCURACY = 100;

	private int priority;
	private long interval;
	private long fastestInterval;

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public long getInterval() {
		return interval;
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}

	public long getFastestInterval() {
		return fastestInterval;
	}

	public void setFastestInterval(long fastestInterval) {
		this.fastestInterval = fastestInterval;
	}

	// The Android provider that serves this request: high accuracy needs GPS.
	String provider() {
		return priority == PRIORITY_HIGH_ACCURACY ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
	}
}
