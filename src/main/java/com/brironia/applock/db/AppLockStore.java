/*
 * Reads and writes lock records in tb_applock through the ContentResolver, reaching the table by
 * the Uri that AppLockProvider.buildUri gives for its name rather than by opening the database.
 * saveRecord first asks isPackageLocked whether the package already has a row and inserts only
 * when it has none. getRecords maps every row into an AppBean through readRecord, while
 * getLockedPackages returns only the distinct non-empty package names. Every method is
 * synchronized on the store instance, so one store's check-then-insert cannot interleave with its
 * own other calls.
 */
package com.brironia.applock.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.brironia.applock.bean.AppBean;
import com.brironia.applock.provider.AppLockProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * 锁定存储
 */
public final class AppLockStore {
    private ContentResolver resolver;

    public AppLockStore(Context context) {
        if (this.resolver == null) {
            this.resolver = context.getContentResolver();
        }
    }

    /**
     * Returns null without inserting when the package already has a row; otherwise returns
     * whatever Uri the resolver's insert gives.
     */
    public synchronized Uri saveRecord(AppBean record) {
        if (this.isPackageLocked(record.pkgName)) {
            return null;
        }

        ContentValues values = new ContentValues();
        values.put("appType", record.appType);
        values.put("lockTime", record.lockTime);
        values.put("password", record.password);
        values.put("pkgName", record.pkgName);

        return this.resolver.insert(AppLockProvider.buildUri("tb_applock"), values);
    }

    /**
     * True once the query yields at least one matching row; a null cursor counts as not locked.
     * Each path that gets a cursor closes it before returning.
     */
    private synchronized boolean isPackageLocked(String packageName) {
        Uri uri = AppLockProvider.buildUri("tb_applock");
        Cursor cursor = this.resolver.query(uri, null, "pkgName = ?", new String[]{packageName}, null);
        if (cursor == null) {
            return false;
        }

        if (cursor.moveToNext()) {
            cursor.close();
            return true;
        }

        cursor.close();
        return false;
    }

    /**
     * Returns the resolver's delete count for rows whose pkgName matches.
     */
    public synchronized int removeRecord(String packageName) {
        Uri uri = AppLockProvider.buildUri("tb_applock");
        return this.resolver.delete(uri, "pkgName = ?", new String[]{packageName});
    }

    public synchronized List<AppBean> getRecords() {
        Cursor cursor = this.resolver.query(AppLockProvider.buildUri("tb_applock"), null, null, null, null);
        // A null cursor yields an empty list, never null.
        List<AppBean> list = new ArrayList();

        if (cursor != null) {
            while (cursor.moveToNext()) {
                AppBean record = new AppBean();
                this.readRecord(cursor, record);
                list.add(record);
            }

            cursor.close();
        }

        return list;
    }

    public synchronized List<String> getLockedPackages() {
        Cursor cursor = this.resolver.query(AppLockProvider.buildUri("tb_applock"), null, null, null, null);
        List<String> list = new ArrayList();

        if (cursor != null) {
            while (cursor.moveToNext()) {
                // A missing column leaves pkg empty, and empty or already-listed names are
                // skipped; for example, rows a, a and an empty name give [a].
                int idx = cursor.getColumnIndex("pkgName");
                String pkg = "";
                if (idx != -1) {
                    pkg = cursor.getString(idx);
                }

                if (!TextUtils.isEmpty(pkg) && !list.contains(pkg)) {
                    list.add(pkg);
                }
            }

            cursor.close();
        }

        return list;
    }

    /**
     * Copies each column the cursor has into bean; a column absent from the cursor leaves that
     * bean field as it was.
     */
    private synchronized void readRecord(Cursor cursor, AppBean bean) {
        int idx = cursor.getColumnIndex("appType");
        if (idx != -1) {
            bean.appType = cursor.getInt(idx);
        }

        idx = cursor.getColumnIndex("lockTime");
        if (idx != -1) {
            bean.lockTime = cursor.getLong(idx);
        }

        idx = cursor.getColumnIndex("password");
        if (idx != -1) {
            bean.password = cursor.getString(idx);
        }

        idx = cursor.getColumnIndex("pkgName");
        if (idx != -1) {
            bean.pkgName = cursor.getString(idx);
        }
    }
}
