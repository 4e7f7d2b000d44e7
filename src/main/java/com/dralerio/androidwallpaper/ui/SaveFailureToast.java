/*
 * Runnable posted to the main thread after a save fails. It shows a short toast with the error
 * message filled into a string resource taken from the task's owner, and records a failed-save
 * analytics event that carries the same message.
 */
package com.dralerio.androidwallpaper.ui;

import android.app.Activity;
import android.widget.Toast;

import com.dralerio.androidwallpaper.R;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

class SaveFailureToast implements Runnable {
	final SaveImageTask task;
	
	final Activity activity;
	
	final String message;
	
	SaveFailureToast(SaveImageTask task, Activity activity, String message) {
		this.task = task;
		this.activity = activity;
		this.message = message;
	}
	
	@Override
	public void run() {
		Toast.makeText(activity, task.owner.getString(R.string.text_failure_save_image, new Object[] { message }), Toast.LENGTH_SHORT).show();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("RESULT", "FAIL");
		map.put("EXCEPTION", message);
		MobclickAgent.onEvent(activity, "SAVE_WALLPAPER", map);
	}
}
