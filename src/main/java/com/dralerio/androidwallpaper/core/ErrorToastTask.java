/*
 * A Runnable that shows a short failed-to-load-image toast, using the service as the Toast
 * context.
 */
package com.dralerio.androidwallpaper.core;

import android.widget.Toast;

import com.dralerio.androidwallpaper.R;

class ErrorToastTask implements Runnable {

	final ImageService service;

	ErrorToastTask(ImageService service) {
		this.service = service;
	}

	public void run() {
		Toast.makeText(service, R.string.fail_to_load_image, Toast.LENGTH_SHORT).show();
	}
}
