/*
 * Initializes the logger, image cache manager, preferences and file helper when the process
 * starts. It then starts prefetching on a separate thread and registers ImageBroadcastReceiver for
 * screen-off broadcasts for the life of the application.
 */
package com.dralerio.androidwallpaper.core;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;

import com.dralerio.androidwallpaper.ui.support.PrefetchTask;
import com.dralerio.util.AppPrefs;
import com.dralerio.util.FileCopier;
import com.dralerio.util.Logger;

public class MyApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		Logger.init(this);
		ImageCacheManager.getInstance().init(this);
		AppPrefs.init(this);
		FileCopier.init(this);
		// Started after the setup above, on its own thread, so onCreate returns without waiting
		// for it.
		new Thread(new PrefetchTask(this)).start();
		// The platform delivers SCREEN_OFF only to a receiver registered at run time.
		registerReceiver(new ImageBroadcastReceiver(), new IntentFilter(Intent.ACTION_SCREEN_OFF));
	}
	
	

}
