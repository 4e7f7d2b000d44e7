/*
 * Supplies the image rows flagged Cached=1 as one list, newest AddTime first, for the page-loading
 * flow in ImageLoadTask. The page argument is ignored, so every call returns the full set.
 */
package com.dralerio.androidwallpaper.core;

import android.content.Context;
import android.database.Cursor;

import com.dralerio.androidwallpaper.ui.support.Catalog;
import com.dralerio.androidwallpaper.ui.support.ImageInfo;

import java.util.ArrayList;


class CachedImageLoader extends ImageLoadTask {

	public CachedImageLoader(ImageLoader owner, Context context,
			LoadCallback callback, Catalog source) {
		super(owner, context, callback, source);
	}

	@Override
	protected ArrayList loadPage(int page) {
		ArrayList items = null;
		Cursor data = null;
		try {
			data = owner.context.getContentResolver().query(
					ImageContract.CONTENT_URI, null, "Cached=?",
					new String[] { String.valueOf(1) },
					"AddTime desc");
			items = new ArrayList();
			// A null cursor leaves the list empty, which run() turns into a NoImageException.
			while (data != null && data.moveToNext()) {
				ImageInfo info = new ImageInfo();
				ImageDao.fromCursor(data, info);
				items.add(info);
			}
		} finally {
			if (data != null) {
				data.close();
				data = null;
			}
		}
		return items;
	}
}
