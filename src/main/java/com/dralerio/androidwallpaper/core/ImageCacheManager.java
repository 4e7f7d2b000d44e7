package com.dralerio.androidwallpaper.core;

import android.content.Context;
import android.graphics.Bitmap;

import com.dralerio.androidwallpaper.ui.support.ImageInfo;
import com.dralerio.util.HttpDownloader;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * The thumbnail cache that the loading views use: thumbnails are fetched on its threads into the
 * cache folder and decoded from there.
 */
public class ImageCacheManager {

	private static final ImageCacheManager INSTANCE = new ImageCacheManager();

	/**
	 * At most three thumbnail loads run at once; further tasks wait in the pool's queue.
	 */
	private final ExecutorService executor = Executors.newFixedThreadPool(3);
	private Context context;

	public static ImageCacheManager getInstance() {
		return INSTANCE;
	}

	/**
	 * Keeps the application context, so the singleton holds no activity alive. It must run before
	 * loadThumb needs a download.
	 */
	public void init(Context context) {
		this.context = context.getApplicationContext();
	}

	public Future<?> submit(Runnable task) {
		return executor.submit(task);
	}

	/**
	 * Blocks until the thumbnail is decoded: from the cache or the local file, else downloaded into
	 * the cache first.
	 */
	public Bitmap loadThumb(ImageInfo info) throws Exception {
		if (!info.hasCachedFile() && !info.hasLocalFile()) {
			new HttpDownloader().download(context, info, true, null, null);
		}
		return info.loadThumb();
	}
}
