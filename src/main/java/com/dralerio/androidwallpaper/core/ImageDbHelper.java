/*
 * Creates the all_image SQLite table behind the image provider, as version 1 of
 * androidwallpaper.db. Creation and upgrade run the same drop-then-create pair, so any version
 * change discards every stored row.
 */
package com.dralerio.androidwallpaper.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class ImageDbHelper extends SQLiteOpenHelper {

	/**
	 * Built once in the static block; its column names are the ones ImageDao reads and writes.
	 */
	private static final StringBuilder CREATE_SQL;

	public ImageDbHelper(Context context) {
		super(context, "androidwallpaper.db", null, 1);
	}

	public void onCreate(SQLiteDatabase db) {
		// Dropping first lets the same pair of statements serve both onCreate and onUpgrade.
		db.execSQL((new StringBuilder())
				.append("DROP TABLE IF EXISTS ")
				.append("all_image").toString());
		db.execSQL(CREATE_SQL.toString());
	}

	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL((new StringBuilder())
				.append("DROP TABLE IF EXISTS ")
				.append("all_image").toString());
		db.execSQL(CREATE_SQL.toString());
	}

	static {
		CREATE_SQL = new StringBuilder();
		CREATE_SQL.append("CREATE TABLE ")
				.append("all_image");
		CREATE_SQL.append("(");
		// AUTOINCREMENT stops SQLite from reusing the _id values of deleted rows, so old row URIs
		// are not handed to newer images.
		CREATE_SQL.append("_id")
				.append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
		CREATE_SQL.append("Title").append(" TEXT,");
		CREATE_SQL.append("ThumbUrl").append(" TEXT,");
		CREATE_SQL.append("ImageUrl").append(" TEXT,");
		CREATE_SQL.append("ImageChecksum").append(
				" TEXT,");
		CREATE_SQL.append("ImageLocalFile").append(
				" TEXT,");
		CREATE_SQL.append("Favorite").append(
				" INTEGER,");
		CREATE_SQL.append("Cached")
				.append(" INTEGER,");
		CREATE_SQL.append("AddTime").append(" INTEGER");
		CREATE_SQL.append(");");
	}
}
