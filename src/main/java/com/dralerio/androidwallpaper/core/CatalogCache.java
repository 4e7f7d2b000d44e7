/*
 * Picks the cache file for downloaded catalog JSON according to the default locale, and keeps a
 * static shared list of IDs.
 */
package com.dralerio.androidwallpaper.core;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class CatalogCache {

	public static final ArrayList IDS = new ArrayList();

	public static boolean isChineseLocale() {
		Locale current = Locale.getDefault();
		// Only the language is compared, so zh_CN and zh_TW both count as Chinese.
		return Locale.CHINA.getLanguage().equalsIgnoreCase(current.getLanguage());
	}

	public static File getCatalogFile(Context context) {
		if (CatalogCache.isChineseLocale()) {
			// Example: locale zh_TW gives Catalogs.zh_TW.json.cache, so each Chinese variant gets
			// its own file while every other locale shares one.
			return new File(context.getCacheDir(), String.format("Catalogs.%s.json.cache", new Object[] { Locale.getDefault().toString() }));
		} else {
			return new File(context.getCacheDir(), "Catalogs.json.cache");
		}

	}

	static {
		IDS.add("000000000000000");
	}
}
