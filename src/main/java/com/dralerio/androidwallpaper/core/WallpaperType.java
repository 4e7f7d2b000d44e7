package com.dralerio.androidwallpaper.core;

/**
 * Where the image set as the wallpaper came from.
 */
public enum WallpaperType {
	/**
	 * The constant's name appears in WallpaperSetter's log line.
	 */
	TYPE_NETWORK,
	TYPE_LOCAl
}
