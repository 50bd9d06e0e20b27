/*
 * Lets other components read and write settings through the content provider interface, passing
 * them to ConfigPreferences. insert stores a value, and getType is reused as a read, with the URI
 * path holding the key and then the type code. Delete, query and update do nothing.
 */
package com.brironia.applock.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.List;

public class ConfigProvider extends ContentProvider {
	private ConfigPreferences preferences;
	@Override
	public boolean onCreate() {
		preferences = ConfigPreferences.getInstance(getContext());
		return true;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		List<String> pathSegs = uri.getPathSegments();
		if(pathSegs != null && pathSegs.size() > 1 && preferences != null) {
			// For a path /volume/3 this returns the stored string for key volume, or null when
			// that key is absent.
			return preferences.getValue(pathSegs.get(0), pathSegs.get(1));
		}
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String key = (String) values.get("config_key");
		String value = (String)values.get("config_value");
		// Read as decimal text from the cong_what column, for example "1" for a boolean; a missing
		// column makes the parse throw.
		int valueType = Integer.valueOf((String)values.get("cong_what"));
		if(preferences != null)
			preferences.putValue(key, value, valueType);
		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
