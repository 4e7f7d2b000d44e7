package com.dralerio.androidwallpaper.ui.support;

/**
 * Told how far a download has got: bytes done of total, which is -1 when unknown; false stops it.
 */
public interface ItemMatcher {

	public boolean onProgress(long done, long total);

}
