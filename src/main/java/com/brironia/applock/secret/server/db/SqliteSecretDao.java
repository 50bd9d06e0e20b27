/*
 * Stores SecretInfo records in the secret_info table through SecretDbHelper, mapping each field to
 * a column of the same name in snake_case. Each method opens the database for its own call and
 * closes it in finally, so no connection is kept between calls. Failures are caught and printed;
 * the write methods report them as false and the read method as an empty list. A record enters
 * through addSecret and is flagged by confirmSecret, after which it no longer appears in
 * getAllSecrets, because that method reads only unconfirmed rows.
 */
package com.brironia.applock.secret.server.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brironia.applock.secret.SecretInfo;

import java.util.ArrayList;
import java.util.List;

public final class SqliteSecretDao implements SecretDao {
	/**
	 * Created once per DAO; each method asks it for a new database handle.
	 */
	private SecretDbHelper helper;

	public SqliteSecretDao(Context context) {
		helper = new SecretDbHelper(context);
	}

	@Override
	public final List<SecretInfo> getAllSecrets() {
		List<SecretInfo> list = new ArrayList<SecretInfo>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = helper.getReadableDatabase();
			if (db.isOpen()) {
				// Only rows with confirm = 0 are read, so every info returned has confirmed set to
				// false.
				cursor = db.rawQuery("SELECT * FROM secret_info WHERE confirm=?", new String[] {
					"0"
				});
				if (cursor != null) {
					SecretInfo info;

					while (cursor.moveToNext()) {
						info = new SecretInfo();
						// A column that is absent gives index -1, which leaves the field at its
						// SecretInfo default.
						int index = cursor.getColumnIndex("id");
						if (index >= 0) {
							info.id = cursor.getString(index);
						}

						index = cursor.getColumnIndex("file_name");
						if (index >= 0) {
							info.fileName = cursor.getString(index);
						}

						index = cursor.getColumnIndex("password");
						if (index >= 0) {
							info.password = cursor.getString(index);
						}

						index = cursor.getColumnIndex("file_format");
						if (index >= 0) {
							info.fileFormat = cursor.getInt(index);
						}

						index = cursor.getColumnIndex("arithmetic");
						if (index >= 0) {
							info.arithmetic = cursor.getInt(index);
						}

						index = cursor.getColumnIndex("origin_path");
						if (index >= 0) {
							info.originPath = cursor.getString(index);
						}

						index = cursor.getColumnIndex("encrypt_path");
						if (index >= 0) {
							info.encryptPath = cursor.getString(index);
						}

						index = cursor.getColumnIndex("encrypt_backup_path");
						if (index >= 0) {
							info.encryptBackupPath = cursor.getString(index);
						}

						index = cursor.getColumnIndex("encrypt_time");
						if (index >= 0) {
							info.encryptTime = cursor.getLong(index);
						}

						index = cursor.getColumnIndex("confirm");
						if (index >= 0) {
							info.confirmed = cursor.getInt(index) == 1;
						}

						list.add(info);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Drops any rows read before the failure, so callers get either all rows or none.
			list.clear();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
		return list;
	}

	@Override
	public final boolean deleteSecret(String id) {
		SQLiteDatabase db = null;
		boolean success = false;
		try {
			db = helper.getWritableDatabase();

			// This still succeeds when no row has the id, so true does not mean a record was
			// removed.
			db.execSQL("DELETE FROM secret_info WHERE id=?;", new Object[] {
					id
			});
			success = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
		return success;
	}

	@Override
	public final boolean addSecret(SecretInfo info) {
		SQLiteDatabase db = null;
		boolean success = false;
		try {
			db = helper.getWritableDatabase();

			// id is the primary key, so a repeated id makes the insert throw and the method return
			// false; confirmed is stored as 1 or 0.
			db.execSQL("INSERT INTO secret_info "
							+ "(id, file_name, password, file_format, arithmetic, origin_path"
							+ ", encrypt_path, encrypt_backup_path, encrypt_time, confirm) "
							+ "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?);",
					new Object[] {
							info.id, info.fileName, info.password, info.fileFormat, info.arithmetic, info.originPath, info.encryptPath,
							info.encryptBackupPath, info.encryptTime, info.confirmed ? 1 : 0
					});
			success = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
		return success;
	}

	@Override
	public final boolean confirmSecret(String id) {
		SQLiteDatabase db = null;
		boolean success = false;
		try {
			db = helper.getWritableDatabase();

			// Sets confirm to 1, which getAllSecrets reads back as confirmed and filters out; an
			// unknown id changes nothing but still returns true.
			db.execSQL("UPDATE secret_info SET confirm=? WHERE id=?;", new Object[] {
					1, id
			});
			success = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
		return success;
	}
}
