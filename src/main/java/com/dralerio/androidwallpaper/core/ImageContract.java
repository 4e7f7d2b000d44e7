package com.dralerio.androidwallpaper.core;

import android.net.Uri;

/**
 * The content URI of the image table that MyContentProvider serves.
 */
public interface ImageContract {

	/**
	 * The provider's authority here is the app's package name.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://com.dralerio.androidwallpaper/images/all");
}
