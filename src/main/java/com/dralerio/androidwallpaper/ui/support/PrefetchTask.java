package com.dralerio.androidwallpaper.ui.support;

import android.content.Context;

import com.dralerio.androidwallpaper.core.CatalogCache;
import com.dralerio.util.HttpDownloader;
import com.dralerio.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

/**
 * Fetches the catalog list from the API into the catalog cache file that CatalogFragment reads; a
 * failure leaves the old file.
 */
public class PrefetchTask implements Runnable {
	private static final Logger LOG = new Logger(PrefetchTask.class);

	private final Context context;

	public PrefetchTask(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			// The only query parameter, which selects the catalog list.
			params.put("a", "catalogs");
			String json = HttpDownloader.download(context,
					"http://api.wallpaper-service.example/wallpaper/api.php", params);
			// Parsed first, so that an answer the app can't read never replaces the cached list.
			Catalog.fromJsonArray(new ArrayList(), new JSONArray(json));
			File file = CatalogCache.getCatalogFile(context);
			// Written to a side file and then renamed, so a reader never sees a half-written list.
			File tmp = new File(file.getPath() + ".tmp");
			// The file is UTF-8, and its readers must decode it the same way.
			Writer writer = new OutputStreamWriter(new FileOutputStream(tmp), "utf-8");
			try {
				writer.write(json);
			} finally {
				writer.close();
			}
			tmp.renameTo(file);
			LOG.info("Prefetched catalogs into " + file);
		} catch (Exception e) {
			LOG.error("Prefetch catalogs fail", e);
		}
	}
}
