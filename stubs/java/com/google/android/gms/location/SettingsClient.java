// Stand-in for Google Play services' SettingsClient: checks with Android's LocationManager that
// the provider each request needs is on.
package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationManager;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.tasks.Task;

public class SettingsClient {
	private final LocationManager manager;

	SettingsClient(Context context) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
		for (LocationRequest locationRequest : request.requests) {
			if (!manager.isProviderEnabled(locationRequest.provider()))
				return new Task<>(null, new ResolvableApiException(LocationSettingsStatusCodes.RESOLUTION_REQUIRED));
		}
		return new Task<>(new LocationSettingsResponse(), null);
	}
}
