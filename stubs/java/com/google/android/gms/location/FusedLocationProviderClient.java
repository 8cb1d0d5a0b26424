// Stand-in for Google Play services' FusedLocationProviderClient (it needs the Play services app):
// hands on to Android's LocationManager, so its fixes reach the LocationCallback.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderClient {
	private final LocationManager manager;
	private final Map<LocationCallback, LocationListener> listeners = new HashMap<>();

	FusedLocationProviderClient(Context context) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	// The newest last known fix of the enabled providers, or null.
	public Task<Location> getLastLocation() {
		Location last = null;
		for (String provider : manager.getProviders(true)) {
			Location location = manager.getLastKnownLocation(provider);
			if (location != null && (last == null || location.getTime() > last.getTime()))
				last = location;
		}
		return new Task<>(last, null);
	}

	// Each fix is passed on as a LocationResult; the first one also reports the location available.
	public Task<Void> requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
		LocationListener listener = new LocationListener() {
			private boolean available;

			@Override
			public void onLocationChanged(Location location) {
				callback.onLocationResult(new LocationResult(Collections.singletonList(location)));
				if (!available) {
					available = true;
					callback.onLocationAvailability(new LocationAvailability(true));
				}
			}
		};
		listeners.put(callback, listener);
		manager.requestLocationUpdates(request.provider(), request.getInterval(), 0f, listener,
				looper != null ? looper : Looper.getMainLooper());
		return new Task<>(null, null);
	}

	public Task<Void> removeLocationUpdates(LocationCallback callback) {
		LocationListener listener = listeners.remove(callback);
		if (listener != null)
			manager.removeUpdates(listener);
		return new Task<>(null, null);
	}
}
