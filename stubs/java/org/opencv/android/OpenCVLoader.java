// Stand-in for OpenCV's Android loader (org.opencv.android is not in the desktop OpenCV package):
// loads the OpenCV natives that org.openpnp:opencv ships.
package org.opencv.android;

import nu.pattern.OpenCV;

public class OpenCVLoader {
	public static boolean initDebug() {
		try {
			OpenCV.loadLocally();
			return true;
		} catch (Throwable e) {
			return false;
		}
	}
}
