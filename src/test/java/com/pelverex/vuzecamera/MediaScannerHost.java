package com.pelverex.vuzecamera;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The host's media scanner (registered in robolectric.properties): Robolectric's own shadow records
 * the paths but never answers; this one also answers each path with a content Uri, as the system does.
 */
@Implements(MediaScannerConnection.class)
public class MediaScannerHost {
	public static final List<String> scanned = new CopyOnWriteArrayList<>();

	@Implementation
	protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
			MediaScannerConnection.OnScanCompletedListener callback) {
		for (String path : paths) {
			scanned.add(path);
			if (callback != null)
				callback.onScanCompleted(path, Uri.parse("content://media/external/images/media/" + scanned.size()));
		}
	}
}
