/*
 * Opens the SQLite file db_applock.db at schema version 1 and, on first creation, builds the
 * single tb_applock table: an autoincrement id plus app type, lock time, password and package name
 * columns.
 */
package com.brironia.applock.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库
 */
public final class AppLockDbHelper extends SQLiteOpenHelper {
    public AppLockDbHelper(Context context) {
        super(context, "db_applock.db", null, 1);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE tb_applock(_id INTEGER PRIMARY KEY AUTOINCREMENT,appType INTEGER,lockTime INTEGER,password TEXT,pkgName TEXT);");

    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldV, int newV) {
    }

}
