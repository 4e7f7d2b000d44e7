/*
 * Streams an image file into WallpaperManager as the system wallpaper; a failure is logged, not
 * thrown.
 */
package com.dralerio.androidwallpaper.core;

import android.app.WallpaperManager;
import android.content.Context;

import com.dralerio.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Sets the system wallpaper from an image file.
 */
public class WallpaperSetter {
	private static final Logger log = new Logger(WallpaperSetter.class);

	public static void setWallpaper(Context context, File image, WallpaperType type) {
		FileInputStream in = null;
		try {
			in = new FileInputStream(image);
			WallpaperManager.getInstance(context).setStream(in);
			// The type only labels the log line.
			log.info(String.format("Set %s wallpaper from %s", type, image));
		} catch (IOException e) {
			log.error("Set wallpaper fail:" + image, e);
		} finally {
			// Closed in finally whether or not setStream succeeded; an error on close is ignored.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
