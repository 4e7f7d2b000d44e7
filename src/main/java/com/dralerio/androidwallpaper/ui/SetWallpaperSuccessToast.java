package com.dralerio.androidwallpaper.ui;

import android.app.Activity;
import android.widget.Toast;

import com.dralerio.androidwallpaper.R;

/**
 * Runs on the main thread after the wallpaper is set, using the owner's current activity for the
 * toast.
 */
class SetWallpaperSuccessToast implements Runnable {
	SetWallpaperSuccessToast(SetWallpaperTask task) {
		this.task = task;
	}
	
	final SetWallpaperTask task;
	
	@Override
	public void run() {
		Activity activity = task.owner.getActivity();
		// A detached fragment has no activity, so the toast is dropped.
		if(activity == null) { return; }
		Toast.makeText(activity, R.string.text_send_to_wallpaper_succeed, Toast.LENGTH_LONG).show();
	}
}
