/*
 * Stores the chat log in a SQLite table named messages. The only URI accepted is the messages
 * collection, and checkUri enforces this in query, getType and insert. query returns a cursor that
 * watches the URI it was given, insert adds a row and announces that row's URI, and delete and
 * update always throw.
 */
package com.beltenor.base.util;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.beltenor.base.util.ConstPart.MessageItems;

/**
 * Content provider behind ConstPart.MessageItems.CONTENT_URI: the chat log, kept in SQLite. It
 * supports insert and query on the whole table.
 */
public class MessageItemsProvider extends ContentProvider {

	private static final String DATABASE_NAME = "messages.db";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_MESSAGES = "messages";

	private static final int MESSAGES = 1;

	private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		// Only the bare messages path matches, so a row URI such as .../messages/5 fails checkUri
		// with an IllegalArgumentException.
		URI_MATCHER.addURI(ConstPart.AUTHORITY, "messages", MESSAGES);
	}

	private DatabaseHelper dbHelper;

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Column names come from MessageItems, so the provider and its clients share one
			// spelling. AUTOINCREMENT keeps row ids from being reused.
			db.execSQL("CREATE TABLE " + TABLE_MESSAGES + " ("
					+ MessageItems._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ MessageItems.SENDER + " TEXT,"
					+ MessageItems.RECIPIENT + " TEXT,"
					+ MessageItems.SUBJECT + " TEXT,"
					+ MessageItems.BODY + " TEXT,"
					+ MessageItems.DATE_SENT + " INTEGER,"
					+ MessageItems.READ + " INTEGER,"
					+ MessageItems.TYPE + " TEXT,"
					+ MessageItems.STATUS + " TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	@Override
	public boolean onCreate() {
		// Only the helper is created here; SQLiteOpenHelper opens or creates the database on the
		// first getReadableDatabase or getWritableDatabase call.
		dbHelper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		checkUri(uri);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor c = db.query(TABLE_MESSAGES, projection, selection, selectionArgs, null, null,
				sortOrder);
		// Cursor notification covers descendant URIs, so the row URI that insert announces also
		// reaches a cursor opened on the collection.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public String getType(Uri uri) {
		checkUri(uri);
		// Uses a directory type because only the collection URI is accepted.
		return "vnd.android.cursor.dir/vnd.beltenor.message";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		checkUri(uri);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		long rowId = db.insert(TABLE_MESSAGES, null, values);
		// SQLiteDatabase.insert reports failure as -1 rather than throwing, so the failure is
		// turned into an SQLException here.
		if (rowId < 0) {
			throw new SQLException("Failed to insert row into " + uri);
		}
		Uri rowUri = ContentUris.withAppendedId(MessageItems.CONTENT_URI, rowId);
		getContext().getContentResolver().notifyChange(rowUri, null);
		return rowUri;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("delete is not supported: " + uri);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("update is not supported: " + uri);
	}

	private void checkUri(Uri uri) {
		if (URI_MATCHER.match(uri) != MESSAGES) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}
}
