/*
 * Static helpers that map ImageInfo objects to and from rows of the image table through a
 * ContentResolver, keyed by the ImageChecksum column. fromCursor is the one row-to-object mapping
 * that the loaders and the provider reuse. saveImage and setFavorite both update by checksum first
 * and insert only when no row matched.
 */
package com.dralerio.androidwallpaper.core;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.dralerio.androidwallpaper.ui.support.ImageInfo;

public class ImageDao {

	public static Uri insertImage(ContentResolver resolver, ImageInfo info) {
		// The returned row URI is also stored on info, so callers can read it from either place.
		info.localUri = resolver.insert(ImageContract.CONTENT_URI,
				info.toContentValues());
		return info.localUri;
	}

	public static void clearCachedFlags(Context context) {
		ContentResolver resolver = context.getContentResolver();
		// Rows that are not favorites are removed outright; favorites are kept but marked as no
		// longer cached.
		resolver.delete(ImageContract.CONTENT_URI, "Favorite=?",
				new String[] { "0" });
		ContentValues values = new ContentValues();
		values.put("Cached", 0);
		resolver.update(ImageContract.CONTENT_URI, values, "Favorite=?",
				new String[] { "1" });
	}

	public static void fromCursor(Cursor data, ImageInfo info) {
		// A missing _id column gives id -1, so localUri ends in /-1.
		int cLocalUri = data.getColumnIndex("_id");
		int id = cLocalUri >= 0 ? data.getInt(cLocalUri) : -1;
		info.localUri = ContentUris.withAppendedId(ImageContract.CONTENT_URI,
				id);

		// A column absent from the cursor leaves that field's old value in place, which matters
		// when one ImageInfo is reused across rows.
		cLocalUri = data.getColumnIndex("Title");
		if (cLocalUri >= 0) {
			info.title = data.getString(cLocalUri);
		}

		cLocalUri = data.getColumnIndex("ThumbUrl");
		if (cLocalUri >= 0) {
			info.thumbUrl = data.getString(cLocalUri);
		}

		cLocalUri = data.getColumnIndex("ImageUrl");
		if (cLocalUri >= 0) {
			info.imageUrl = data.getString(cLocalUri);
		}

		cLocalUri = data.getColumnIndex("ImageChecksum");
		if (cLocalUri >= 0) {
			info.imageChecksum = data.getString(cLocalUri);
		}

		cLocalUri = data.getColumnIndex("ImageLocalFile");
		if (cLocalUri >= 0) {
			info.localFile = data.getString(cLocalUri);
		}

		cLocalUri = data.getColumnIndex("Favorite");
		if (cLocalUri >= 0) {
			// Only the value 1 means favorite; 0, 2 or NULL all read as false.
			info.favorite = data.getInt(cLocalUri) == 1;
		}
	}

	public static boolean saveImage(ContentResolver resolver, ImageInfo info) {
		ContentValues values = info.toContentValues();
		// Every column from toContentValues overwrites any row that shares the checksum; the
		// insert runs only when zero rows matched.
		if (resolver.update(ImageContract.CONTENT_URI, values,
				"ImageChecksum=?", new String[] { info.imageChecksum }) > 0) {
			return true;
		} else if (insertImage(resolver, info) != null) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean setFavorite(ContentResolver resolver, ImageInfo info) {
		ContentValues values = new ContentValues();
		// Stored as 1 or 0, which matches the equality test in fromCursor.
		values.put("Favorite", info.favorite ? 1 : 0);
		// Falls back to inserting the whole record when no row has the checksum.
		if (resolver.update(ImageContract.CONTENT_URI, values, "ImageChecksum=?", new String[] { info.imageChecksum }) > 0) {
			return true;
		} else if (insertImage(resolver, info) != null) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean loadByChecksum(ContentResolver resolver, ImageInfo info) {
		// An empty or null checksum returns false without running a query.
		if (TextUtils.isEmpty(info.imageChecksum)) {
			return false;
		}
		Cursor data = null;
		try {
			data = resolver.query(ImageContract.CONTENT_URI, null,
					"ImageChecksum=?", new String[] { info.imageChecksum },
					null);
			if (data.moveToFirst()) {
				fromCursor(data, info);
				return true;
			} else {
				return false;
			}
		} finally {
			if (data != null) {
				data.close();
			}
		}
	}
}
