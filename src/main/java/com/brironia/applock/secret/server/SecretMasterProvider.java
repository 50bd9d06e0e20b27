/*
 * Exposes the secret database as a content provider. Each operation works on the table named by
 * the URI's last path segment and passes selection, arguments and sort order straight to SQLite.
 * The writable database is opened once in onCreate and reused for every call.
 */
package com.brironia.applock.secret.server;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;

import com.brironia.applock.secret.server.db.SecretDbHelper;

public class SecretMasterProvider extends ContentProvider {

	private SQLiteDatabase database;

	@Override
	public boolean onCreate() {
		database = new SecretDbHelper(this.getContext()).getWritableDatabase();
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {

		// A URI whose last segment is foo addresses table foo.
		String table = uri.getLastPathSegment();
		return database.query(table, projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		String table = uri.getLastPathSegment();

		return database.delete(table, selection, selectionArgs);
	}

	@Override
	public Uri insert(Uri uri, ContentValues contentvalues) {
		String table = uri.getLastPathSegment();

		@SuppressWarnings("unused")
		long id = -1;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			// From FROYO on, a row that conflicts on a unique key replaces the existing one. On
			// older releases a failed plain insert yields -1, and the method returns null.
			id = database.insertWithOnConflict(table, null, contentvalues, SQLiteDatabase.CONFLICT_REPLACE);
		} else {
			id = database.insert(table, null, contentvalues);
		}

		if (id != -1) {
			return ContentUris.withAppendedId(uri, id);
		}

		return null;
	}

	@Override
	public int update(Uri uri, ContentValues contentvalues, String selection,
			String[] selectionArgs) {

		String table = uri.getLastPathSegment();

		int rows = -1;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			// Updates use the same replace-on-conflict rule from FROYO on and return the number of
			// rows changed.
			rows = database.updateWithOnConflict(table, contentvalues, selection, selectionArgs, SQLiteDatabase.CONFLICT_REPLACE);
		} else {
			rows = database.update(table, contentvalues, selection, selectionArgs);
		}

		return rows;
	}
}
