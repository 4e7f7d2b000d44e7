package com.dralerio.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

/**
 * Writes through android.util.Log under one tag; debug lines are written only when the app is
 * debuggable, as recorded by init.
 */
public class Logger {
	/**
	 * False until init runs, so debug lines written before then are dropped.
	 */
	private static boolean debuggable = false;
	private final String tag;

	public Logger(Class<?> cls) {
		this(cls.getSimpleName());
	}

	public Logger(String tag) {
		this.tag = tag;
	}

	public static void init(Context context) {
		// FLAG_DEBUGGABLE follows the manifest's android:debuggable setting.
		debuggable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	public void debug(String message) {
		if (debuggable) {
			Log.d(tag, message);
		}
	}

	public void info(String message) {
		Log.i(tag, message);
	}

	public void warn(String message) {
		Log.w(tag, message);
	}

	public void error(String message) {
		Log.e(tag, message);
	}

	public void error(String message, Throwable error) {
		Log.e(tag, message, error);
	}

	public void error(Throwable error) {
		// String.valueOf gives "null" for a null error rather than throwing.
		Log.e(tag, String.valueOf(error), error);
	}
}
