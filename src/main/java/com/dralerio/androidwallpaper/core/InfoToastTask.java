package com.dralerio.androidwallpaper.core;

import android.widget.Toast;

import com.dralerio.androidwallpaper.R;

class InfoToastTask implements Runnable {

	final ImageService service;

	InfoToastTask(ImageService service) {
		this.service = service;
	}

	public void run() {
		// The 0 duration is Toast.LENGTH_SHORT.
		Toast.makeText(service, R.string.fail_to_load_exif_or_gps, 0).show();
	}
}
