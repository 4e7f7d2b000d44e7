/*
 * Requests a wallpaper change tagged as source 1, logs an analytics event, and finishes at once
 * with RESULT_OK without ever showing a layout.
 */
package com.dralerio.androidwallpaper;

import android.app.Activity;
import android.os.Bundle;

import com.dralerio.androidwallpaper.core.ImageService;

public class ChangeWallpaperActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 来源1：快捷方式
		ImageService.requestWallpaperChange(this, 1);
		com.umeng.analytics.MobclickAgent.onEvent(this, "CHANGE_WALLPAPER_SHORTCUT");
		setResult(Activity.RESULT_OK);
		finish();
	}

}
