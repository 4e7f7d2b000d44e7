/*
 * Serves the all_image table through two URI forms on the com.dralerio.androidwallpaper authority:
 * images/all for the whole table and images/all/# for one row by _id. Single-row operations add an
 * _id=? term to the caller's selection. Deletes first query the affected rows to remove their
 * local files and then delete the rows. Queries open a readable database from the helper that
 * createDatabaseHelper supplies.
 */
package com.dralerio.androidwallpaper.core;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.support.v4.database.DatabaseUtilsCompat;
import android.text.TextUtils;

import com.dralerio.androidwallpaper.ui.support.ImageInfo;

public class MyContentProvider extends BaseProvider implements ImageContract {

	/**
	 * Match codes are 1 for the table and 4 for one row; any other URI returns -1 from update and
	 * delete and null from query.
	 */
	private static final UriMatcher URI_MATCHER;
	static {
		URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
		URI_MATCHER.addURI("com.dralerio.androidwallpaper", "images/all", 1);
		URI_MATCHER.addURI("com.dralerio.androidwallpaper", "images/all/#", 4);
	}

	@Override
	protected void prepare() {

	}

	@Override
	public boolean onCreate() {
		return super.onCreate();
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	// Removes the local image and/or thumbnail files of the matching rows.
	private void deleteFiles(Uri uri, String selection,
			String[] selectionArgs, boolean image, boolean thumb) {
		// With neither flag set, no query runs.
		if (image || thumb) {
			Cursor data = null;
			try {
				data = query(uri, null, selection, selectionArgs, null);
				if (data != null) {
					// One ImageInfo is reused, but the null projection returns every column, so no
					// field carries over from a prior row.
					ImageInfo info = new ImageInfo();
					while (data.moveToNext()) {
						ImageDao.fromCursor(data, info);
						if (image) {
							info.deleteLocalFile();
						}
						if (thumb) {
							info.deleteCachedFile();
						}
					}
				}
			} finally {
				if (data != null) {
					data.close();
				}
			}

		}
	}

	@Override
	protected Uri doInsert(Uri uri, ContentValues values) {
		long id = database.insert("all_image", null, values);
		// SQLiteDatabase.insert returns -1 on failure, and that value is appended to the URI as
		// is.
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	protected int doDelete(Uri uri, String selection, String[] selectionArgs) {
		int r = -1;
		String t = uri.getQueryParameter("deleteImage");
		// deleteImage defaults to true and deleteThumb to false; e.g.
		// images/all/5?deleteThumb=true removes both files of row 5, while deleteImage=false keeps
		// the image file.
		boolean deleteImage = t != null ? "true".equalsIgnoreCase(t) : true;
		t = uri.getQueryParameter("deleteThumb");
		boolean deleteThumb = t != null ? "true".equalsIgnoreCase(t) : false;
		switch (URI_MATCHER.match(uri)) {
		case 4:
			// Example: selection Favorite=? with args [1] on images/all/7 becomes (Favorite=?) AND
			// (_id=?) with args [1, 7].
			String where = DatabaseUtilsCompat.concatenateWhere(selection, "_id=?");
			String[] args = DatabaseUtilsCompat.appendSelectionArgs(selectionArgs,
					new String[] { String
							.valueOf(ContentUris.parseId(uri)) });
			// Files are removed before the rows, since the rows hold the file paths.
			deleteFiles(uri, where, args, deleteImage, deleteThumb);
			r = database.delete("all_image", where, args);
			break;
		case 1:
			deleteFiles(uri, selection, selectionArgs, deleteImage, deleteThumb);
			r = database.delete("all_image", selection,
					selectionArgs);
			break;
		}

		return r;
	}

	@Override
	protected int doUpdate(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int r = -1;
		switch (URI_MATCHER.match(uri)) {
		case 4:
			String where = DatabaseUtilsCompat.concatenateWhere(selection, "_id=?");
			String[] args = DatabaseUtilsCompat.appendSelectionArgs(selectionArgs,
					new String[] { String
							.valueOf(ContentUris.parseId(uri)) });
			r = database.update("all_image", values, where,
					args);
			break;
		case 1:
			r = database.update("all_image", values,
					selection, selectionArgs);
			break;
		}

		return r;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor data = null;
		// Each query replaces the shared database field with a readable handle.
		database = dbHelper.getReadableDatabase();
		switch (URI_MATCHER.match(uri)) {
		case 4:
			String where = DatabaseUtilsCompat.concatenateWhere(selection, "_id=?");
			String[] args = DatabaseUtilsCompat.appendSelectionArgs(selectionArgs,
					new String[] { Long.toString(ContentUris.parseId(uri)) });
			data = database.query("all_image", projection,
					where, args, null, null, sortOrder);
			break;
		case 1:
			// Only table queries get the newest-first default; single-row queries keep the
			// caller's order.
			if (TextUtils.isEmpty(sortOrder)) {
				sortOrder = "AddTime desc";
			}
			data = database.query("all_image", projection,
					selection, selectionArgs, null, null, sortOrder);
			break;
		}
		return data;
	}

	@Override
	protected SQLiteOpenHelper createDatabaseHelper(Context context) {
		synchronized (this) {
			return new ImageDbHelper(context);
		}
	}
}
