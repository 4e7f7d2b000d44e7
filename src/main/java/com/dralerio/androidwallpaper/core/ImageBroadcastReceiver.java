/*
 * Turns system broadcasts and the app's alarm action into ImageService requests. A mounted medium
 * always triggers a folder rescan. Boot, screen-off and the alarm change the wallpaper (source 2)
 * only when the stored wallpaper-timing preference equals the string resource for that trigger,
 * ignoring case. A missing preference means none of the three changes anything.
 */
package com.dralerio.androidwallpaper.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dralerio.androidwallpaper.R;
import com.dralerio.util.AppPrefs;
import com.dralerio.util.Logger;

public class ImageBroadcastReceiver extends BroadcastReceiver {
	private static final Logger log = new Logger(ImageBroadcastReceiver.class);

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		final String settingAction = AppPrefs.getWallpaperTiming();
		// equalsIgnoreCase returns false for null, so an intent without an action matches no
		// branch and nothing happens.
		if (Intent.ACTION_MEDIA_MOUNTED.equalsIgnoreCase(action)) {
			ImageService.requestRefreshDirs(context);
		} else if (Intent.ACTION_BOOT_COMPLETED.equalsIgnoreCase(action)) {
			final String actionBootCompleted = context
					.getString(R.string.app_pref_wallpaper_timing_action_boot_completed);
			if (settingAction != null
					&& settingAction.equalsIgnoreCase(actionBootCompleted)) {
				// 来源2：系统广播
				ImageService.requestWallpaperChange(context, 2);
				log.info("Changed wallpaper on boot!");
			}
		} else if (Intent.ACTION_SCREEN_OFF.equalsIgnoreCase(action)) {
			final String actionScreenOff = context
					.getString(R.string.app_pref_wallpaper_timing_action_screen_off);
			if (settingAction != null
					&& settingAction.equalsIgnoreCase(actionScreenOff)) {
				ImageService.requestWallpaperChange(context, 2);
				log.info("Changed wallpaper on screen on!");
			}
		} else if ("com.dralerio.androidwallpaper.action.CHANGE_WALLPAPER_ALARM".equalsIgnoreCase(action)) {
			// The alarm itself carries no interval here; any of the four timed settings lets it
			// change the wallpaper, and any other setting ignores it.
			final String alarm_0 = context
					.getString(R.string.app_pref_wallpaper_timing_time_0);
			final String alarm_4 = context
					.getString(R.string.app_pref_wallpaper_timing_time_4);
			final String alarm_8 = context
					.getString(R.string.app_pref_wallpaper_timing_time_8);
			final String alarm_12 = context
					.getString(R.string.app_pref_wallpaper_timing_time_12);
			if (settingAction != null
					&& (settingAction.equalsIgnoreCase(alarm_0)
							|| settingAction.equalsIgnoreCase(alarm_4)
							|| settingAction.equalsIgnoreCase(alarm_8)
							|| settingAction.equalsIgnoreCase(alarm_12))) {
				ImageService.requestWallpaperChange(context, 2);
				log.info("Changed wallpaper on per XX time!");
			}
		}// end if
	}// end method

}
