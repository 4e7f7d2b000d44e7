package com.dralerio.util;

import android.content.Context;
import android.media.MediaScannerConnection;

public class MediaStoreHelper {

	/**
	 * Asks the media scanner to add or update the file, so galleries see it.
	 */
	public static void scanFile(Context context, String path) {
		// Returns at once; the scan runs later, with no MIME type or callback.
		MediaScannerConnection.scanFile(context, new String[] { path }, null, null);
	}
}
