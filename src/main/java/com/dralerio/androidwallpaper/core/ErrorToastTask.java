package com.dralerio.androidwallpaper.core;

import android.widget.Toast;

import com.dralerio.androidwallpaper.R;

class ErrorToastTask implements Runnable {

	final ImageService service;

	ErrorToastTask(ImageService service) {
		this.service = service;
	}

	public void run() {
		// The 0 duration is Toast.LENGTH_SHORT.
		Toast.makeText(service, R.string.fail_to_load_image, 0).show();
	}
}
