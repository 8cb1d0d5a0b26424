// Stand-in for Google Play services' ResolvableApiException: the user can fix the failure, here by
// turning location on in the system's location settings.
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

public class ResolvableApiException extends ApiException {
	public ResolvableApiException(int statusCode) {
		super(statusCode);
	}

	public void startResolutionForResult(Activity activity, int requestCode) {
		activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), requestCode);
	}
}
