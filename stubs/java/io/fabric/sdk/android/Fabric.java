// Stand-in for Fabric (not served), which starts crash-reporting kits; the Crashlytics stand-in
// needs no start, so with() only returns the instance.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
	public static Fabric with(Context context, Object... kits) {
		return new Fabric();
	}
}
