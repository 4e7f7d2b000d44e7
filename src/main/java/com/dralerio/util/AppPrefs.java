package com.dralerio.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import java.io.File;

/**
 * The app's settings, kept in the default SharedPreferences under the keys that
 * res/xml/preferences.xml uses, so the settings screen and these methods share the values.
 */
public class AppPrefs {
	private static final String KEY_WALLPAPER_TIMING = "wallpaper_timing";
	private static final String KEY_NETWORK_WALLPAPER = "network_wallpaper";
	private static final String KEY_AUTO_SAVE = "auto_save";
	private static final String KEY_DELAY = "delay";
	private static final String KEY_NO_DELAY = "no_delay";
	private static final String KEY_FIRST_RUN = "first_run";
	private static final String KEY_CREATE_SHORTCUTS = "create_shortcuts";

	/**
	 * Null until init runs; every method below that takes no Context needs init first.
	 */
	private static SharedPreferences prefs;

	/**
	 * Keeps the application context's preferences, so this static field holds no activity.
	 */
	public static void init(Context context) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
	}

	/**
	 * Reads through the given context rather than prefs, so it works before init. It defaults to
	 * true, so a fresh install counts as a first run.
	 */
	public static boolean isFirstRun(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_FIRST_RUN, true);
	}

	public static void setFirstRun(Context context, boolean firstRun) {
		// commit writes before returning, so the flag is stored by the time the next screen
		// starts.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(KEY_FIRST_RUN, firstRun).commit();
	}

	/**
	 * Defaults to true: shortcuts are made until this is set to false.
	 */
	public static boolean shouldCreateShortcuts() {
		return prefs.getBoolean(KEY_CREATE_SHORTCUTS, true);
	}

	public static void setShouldCreateShortcuts(boolean create) {
		prefs.edit().putBoolean(KEY_CREATE_SHORTCUTS, create).commit();
	}

	/**
	 * The timing setting's value, or null when none is set.
	 */
	public static String getWallpaperTiming() {
		return prefs.getString(KEY_WALLPAPER_TIMING, null);
	}

	public static boolean isNetworkWallpaper() {
		return prefs.getBoolean(KEY_NETWORK_WALLPAPER, true);
	}

	public static boolean isAutoSaveEnabled() {
		return prefs.getBoolean(KEY_AUTO_SAVE, false);
	}

	/**
	 * Where downloaded full images are kept, as <checksum>.jpg.
	 */
	public static File getStorageDirectory() {
		return new File(Environment.getExternalStorageDirectory(), "AndroidWallpaper/images");
	}

	/**
	 * Where the save button and auto save put copies.
	 */
	public static File getSaveDir() {
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "AndroidWallpaper");
	}

	public static int getDelay(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(KEY_DELAY, 0);
	}

	public static boolean isNoDelay() {
		return prefs.getBoolean(KEY_NO_DELAY, false);
	}

	public static void setNoDelay(boolean noDelay) {
		prefs.edit().putBoolean(KEY_NO_DELAY, noDelay).commit();
	}
}
