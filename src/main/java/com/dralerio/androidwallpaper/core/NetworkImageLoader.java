/*
 * Downloads one page of a catalog's image JSON over HTTP and parses it into ImageInfo objects for
 * ImageLoadTask.
 */
package com.dralerio.androidwallpaper.core;

import android.content.Context;

import com.dralerio.androidwallpaper.ui.support.Catalog;
import com.dralerio.androidwallpaper.ui.support.ImageInfo;
import com.dralerio.util.HttpDownloader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

class NetworkImageLoader extends ImageLoadTask {

	public NetworkImageLoader(ImageLoader owner, Context context,
			LoadCallback callback, Catalog source) {
		super(owner, context, callback, source);
	}

	@Override
	protected ArrayList loadPage(int page) throws JSONException {
		ImageLoader.LOG.info(String.format(
				"Loading network image(%s) p=%s",
				new Object[] { source.name, Integer.valueOf(page) }));
		String json = null;
		// Up to three attempts: failures on the first two are swallowed, and the third failure is
		// rethrown to run().
		for (int retry = 0; retry < 3 && json == null; retry++) {
			try {
				json = HttpDownloader.download(owner.context,
						source.buildUrl(owner.context, page),
						source.getParams());
			} catch (Exception e) {
				if (retry == 2) {
					throw e;
				}
			}
		}

		ArrayList items = new ArrayList();
		// A parse failure raises JSONException, which run() catches and reports through the
		// callback.
		ImageInfo.fromJsonArray(items, new JSONArray(json));
		return items;
	}
}
