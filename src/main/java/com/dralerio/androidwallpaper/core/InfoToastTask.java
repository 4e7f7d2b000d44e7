/*
 * A Runnable that shows a short toast saying EXIF or GPS data failed to load, using the service as
 * the context.
 */
package com.dralerio.androidwallpaper.core;

import android.widget.Toast;

import com.dralerio.androidwallpaper.R;

class InfoToastTask implements Runnable {

	final ImageService service;

	InfoToastTask(ImageService service) {
		this.service = service;
	}

	public void run() {
		Toast.makeText(service, R.string.fail_to_load_exif_or_gps, Toast.LENGTH_SHORT).show();
	}
}
