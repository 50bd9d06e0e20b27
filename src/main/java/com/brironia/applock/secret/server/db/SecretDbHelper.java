/*
 * Opens the SQLite database file that holds a single secret_info table, which is created on first
 * open with id as its text primary key.
 */
package com.brironia.applock.secret.server.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class SecretDbHelper extends SQLiteOpenHelper {
	private static final int DB_VERSION = 1;

	public SecretDbHelper(Context context) {
		super(context, "cy_secretmaster.db", null,DB_VERSION);
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
		// 创建表
		db.execSQL("CREATE TABLE IF NOT EXISTS secret_info (id text primary key not null, file_name text, password text, file_format integer, arithmetic integer, origin_path text, encrypt_path text, encrypt_backup_path text, encrypt_time long, confirm integer);");
	}

	/**
	 * Schema version is 1, so there are no upgrade steps; raising DB_VERSION would reach this
	 * method and leave the table as it is.
	 */
	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
}
