// Stand-in for Crashlytics crash reporting (not served): logException keeps each reported error in
// loggedExceptions and writes it to the log instead of sending it.
package com.crashlytics.android;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Crashlytics {
	public static final List<Throwable> loggedExceptions = new CopyOnWriteArrayList<>();

	public static void logException(Throwable throwable) {
		Log.e("Crashlytics", "reported", throwable);
		loggedExceptions.add(throwable);
	}
}
