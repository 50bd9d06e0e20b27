/*
 * Exposes the app's SQLite database as a content provider in which the last URI path segment names
 * the table, so one provider serves every table. Inserts and deletes on tb_applock first update
 * the lock set in MonitorImpl, keeping the monitor in step with the stored locks.
 */
package com.brironia.applock.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;

import com.brironia.applock.db.AppLockDbHelper;
import com.brironia.applock.monitor.MonitorImpl;

public class AppLockProvider extends ContentProvider {
	private AppLockDbHelper dbHelper;
	private SQLiteDatabase db;

	public static Uri buildUri(String kind) {
		// Appends kind to the provider authority, so buildUri("tb_applock") addresses the
		// tb_applock table in every operation below.
		return Uri.parse("content://com.brironia.applock.applockprovider/" + kind);
	}

	@Override
	public boolean onCreate() {
		dbHelper = new AppLockDbHelper(getContext());
		db = dbHelper.getWritableDatabase();
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Uri retUri = null;
		String tableName = uri.getLastPathSegment();
		if (tableName.equals("tb_applock")) {
			String pkgName = values.getAsString("pkgName");
			MonitorImpl.getIns().addLock(pkgName);
		}
		long rc;
		// With CONFLICT_REPLACE, a row that clashes with an existing unique value overwrites it.
		// Older platforms fall back to a plain insert, where a clash returns -1 and so a null URI.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			rc = db.insertWithOnConflict(tableName, null, values,
					SQLiteDatabase.CONFLICT_REPLACE);
		} else {
			rc = db.insert(tableName, null, values);
		}

		if (rc != -1l) {
			retUri = ContentUris.withAppendedId(uri, rc);
		}

		return retUri;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		String tableName = uri.getLastPathSegment();
		// Every selection argument is taken as a package name, but only when the selection text
		// starts with pkgName.
		if (tableName.equals("tb_applock") && selection.startsWith("pkgName")) {
			for(String pkgName:selectionArgs)
				MonitorImpl.getIns().removeLock(pkgName);
		}
		return db.delete(tableName, selection, selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		String tableName = uri.getLastPathSegment();
		return db.update(tableName, values, selection, selectionArgs);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		String tableName = uri.getLastPathSegment();
		return db.query(tableName, null, selection, selectionArgs, null, null,
				sortOrder);
	}
}
