/*
 * Serves one SQLite file through a ContentProvider, where the first URI path segment is the table
 * name for query, insert, update and delete. DbHelper creates the four tables when the file is
 * first opened. Inserts on the names transaction and commit act on the shared writable database
 * instead of adding rows. Every real write notifies observers of its URI.
 */
package com.prisania.t_calendar;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The app's own data in my.db: events in sc, diary entries in blog, and the title and location
 * histories. The first path segment names the table. An insert on transaction/ begins a
 * transaction and one on commit/ ends it; both come from the same thread, as CalendarDao wraps
 * each write in them.
 */
public class DataProvider extends ContentProvider {

	private SQLiteOpenHelper helper;

	static class DbHelper extends SQLiteOpenHelper {
		DbHelper(Context context) {
			// Version 1; the helper runs onCreate only when the file does not yet exist.
			super(context, "my.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("create table sc (_id integer primary key autoincrement, title text, st_date integer, ed_date integer, allday integer,"
					+ " location text, memo text, notifi integer, notifi_sound_title text, notifi_sound_url text, repeat integer,"
					+ " color integer, g_calendar_id text, g_event_id text, until integer, original_id text, mark text, last_update integer)");
			db.execSQL("create table blog (_id integer primary key autoincrement, st_date integer, title text, memo text,"
					+ " location text, mark text, IMAGE text, last_update integer)");
			// The history tables have no key, so the same text can be stored more than once.
			db.execSQL("create table title (title text, date integer)");
			db.execSQL("create table location (location text, date integer)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	@Override
	public boolean onCreate() {
		helper = new DbHelper(getContext());
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// The table comes straight from the URI, and no grouping or having is applied; for
		// example, a URI whose first segment is blog reads the blog table.
		return helper.getReadableDatabase().query(uri.getPathSegments().get(0), projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = helper.getWritableDatabase();
		String table = uri.getPathSegments().get(0);
		if (table.equals("transaction")) {
			// Returns the URI itself, not a row URI; nothing is inserted and no change is
			// notified.
			db.beginTransaction();
			return uri;
		}
		if (table.equals("commit")) {
			// Marking success before ending commits every write made since the matching
			// transaction insert.
			db.setTransactionSuccessful();
			db.endTransaction();
			return uri;
		}
		// SQLiteDatabase.insert returns -1 on failure, and that value then becomes the appended
		// id.
		long id = db.insert(table, null, values);
		// Observers registered with descendants on the authority, as MonthPage's are, hear each
		// insert.
		getContext().getContentResolver().notifyChange(uri, null);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// count is the number of rows the selection matched and changed.
		int count = helper.getWritableDatabase().update(uri.getPathSegments().get(0), values, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = helper.getWritableDatabase().delete(uri.getPathSegments().get(0), selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}
}
