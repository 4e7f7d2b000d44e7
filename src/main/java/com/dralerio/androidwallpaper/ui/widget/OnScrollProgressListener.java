package com.dralerio.androidwallpaper.ui.widget;

/**
 * Told how far a sliding panel has opened: offset of totle.
 */
public interface OnScrollProgressListener {

	/**
	 * offset / totle, taken as a float, is the fraction open, e.g. 240 of 480 is 0.5.
	 */
	public void onScrollProgress(int offset, int totle);
}
