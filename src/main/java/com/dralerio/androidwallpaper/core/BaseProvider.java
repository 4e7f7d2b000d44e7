/*
 * Wraps a ContentProvider around one SQLite helper. onCreate builds the helper through the
 * subclass. Each insert, delete or update first opens the writable database into a shared field,
 * then calls the matching do-method, then notifies the URI's observers.
 */
package com.dralerio.androidwallpaper.core;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * A provider over one SQLite database: insert, delete and update open the writable database, hand
 * over to the subclass and tell the URI's observers about a change.
 */
public abstract class BaseProvider extends ContentProvider {

	protected SQLiteOpenHelper dbHelper;
	/**
	 * Reassigned at the start of every insert, delete and update, so the do-methods can use it;
	 * query does not pass through here.
	 */
	protected SQLiteDatabase database;

	@Override
	public boolean onCreate() {
		dbHelper = createDatabaseHelper(getContext());
		// Runs after dbHelper is set, so prepare may use it.
		prepare();
		return true;
	}

	protected abstract SQLiteOpenHelper createDatabaseHelper(Context context);

	protected abstract void prepare();

	protected abstract Uri doInsert(Uri uri, ContentValues values);

	protected abstract int doDelete(Uri uri, String selection, String[] selectionArgs);

	protected abstract int doUpdate(Uri uri, ContentValues values, String selection,
			String[] selectionArgs);

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		database = dbHelper.getWritableDatabase();
		Uri result = doInsert(uri, values);
		// Insert notifies even when doInsert returns null; delete and update notify only when a
		// row changed.
		notifyChange(uri);
		return result;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		database = dbHelper.getWritableDatabase();
		int count = doDelete(uri, selection, selectionArgs);
		if (count > 0) {
			notifyChange(uri);
		}
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		database = dbHelper.getWritableDatabase();
		int count = doUpdate(uri, values, selection, selectionArgs);
		if (count > 0) {
			notifyChange(uri);
		}
		return count;
	}

	private void notifyChange(Uri uri) {
		// A null observer excludes none, so every registered observer of the URI is told.
		getContext().getContentResolver().notifyChange(uri, null);
	}
}
