/*
 * Runnable posted to the main thread after a save succeeds. It shows a short success toast and
 * records a successful-save analytics event.
 */
package com.dralerio.androidwallpaper.ui;

import android.app.Activity;
import android.widget.Toast;

import com.dralerio.androidwallpaper.R;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

class SaveSuccessToast implements Runnable {
	final SaveImageTask task;
	final Activity activity;
	
	SaveSuccessToast(SaveImageTask task, Activity activity) {
		this.task = task;
		this.activity = activity;
	}
	
	@Override
	public void run() {
		Toast.makeText(activity, R.string.text_success_save_image, Toast.LENGTH_SHORT).show();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("RESULT", "OKAY");
		MobclickAgent.onEvent(activity, "SAVE_WALLPAPER", map);
	}
}
