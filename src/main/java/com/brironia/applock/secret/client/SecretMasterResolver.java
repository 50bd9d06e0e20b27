/*
 * Reads and writes the secret_info table of the app's content provider, mapping SecretInfo fields
 * to columns on insert and back through fromCursor on queries. Every query passes its rows through
 * removeIfInvalid. That method finds the encrypted file (falling back to the external
 * .EncryptedFolder by name), parses it with SecretFileReader, and deletes both row and file when a
 * second attempt also fails, so reads can remove data. Lookups by many ids are split into chunks
 * of 999 bound arguments.
 */
package com.brironia.applock.secret.client;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.brironia.applock.secret.SecretFileData;
import com.brironia.applock.secret.SecretFileReader;
import com.brironia.applock.secret.SecretInfo;
import com.brironia.applock.util.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class SecretMasterResolver {
    /**
     * Used by every resolver call; only queryByFormat checks it for null.
     */
    private Context context;

    public SecretMasterResolver(Context context) {
        this.context = context;
    }

    private static Uri buildUri(String table) {
        // Each table name is appended as a path segment under the provider's authority.
        return Uri.parse("content://com.brironia.applock.secretprovider" + "/" + table);
    }

    public final Uri insert(SecretInfo secretInfo) {
        Uri ret = null;
        // A null record yields null without touching the resolver.
        if (secretInfo == null) {
            ret = null;
        } else {
            ContentValues cv = new ContentValues();
            cv.put("id", secretInfo.id);
            cv.put("file_name", secretInfo.fileName);
            cv.put("password", secretInfo.password);
            cv.put("file_format", secretInfo.fileFormat);
            cv.put("arithmetic", secretInfo.arithmetic);
            cv.put("origin_path", secretInfo.originPath);
            cv.put("encrypt_path", secretInfo.encryptPath);
            cv.put("encrypt_backup_path", secretInfo.encryptBackupPath);
            cv.put("encrypt_time", secretInfo.encryptTime);
            // Stored from a boolean; fromCursor treats only the stored value 1 as confirmed.
            cv.put("confirm", secretInfo.confirmed);
            final ContentResolver resolver = this.context.getContentResolver();
            ret = resolver.insert(buildUri("secret_info"), cv);
        }
        return ret;
    }

    /**
     * Query single data by id.
     */
    public final SecretInfo queryById(String queryId) {
        final ContentResolver cr = this.context.getContentResolver();
        // Only the first matching row is checked; if it is invalid, it is deleted and null is
        // returned.
        final Cursor cursor = cr.query(buildUri("secret_info"), null, "id" + "=?", new String[]{queryId}, null);
        if (cursor != null && cursor.moveToNext()) {
            final SecretInfo secretInfo = removeIfInvalid(fromCursor(cursor));
            cursor.close();
            return secretInfo;
        } else {
            if (cursor != null) {
                cursor.close();
            }
            return null;
        }
    }

    public final SecretInfo queryByOriginPath(String originFilePath) {
        try {
            final ContentResolver cr = this.context.getContentResolver();
            // Only the first row for this origin path is considered, even when later rows also
            // match.
            final Cursor cursor = cr.query(buildUri("secret_info"), null, "origin_path" + "=?", new String[]{originFilePath}, null);
            if (cursor == null) {
                return null;
            }
            // select which the encrypt-path is exist
            if (cursor != null && cursor.moveToNext()) {
                final SecretInfo secretInfo = removeIfInvalid(fromCursor(cursor));
                cursor.close();
                return secretInfo;
            }
            cursor.close();
            return null;
        } catch (Exception e) {
            Log.e("SecretMasterResolver", e.getMessage());
            return null;
        }
    }

    /**
     * Query a set of ids, in chunks of at most 999 ids per query.
     *
     * @param ids ids to query
     * @return the valid secret infos found
     */
    public final List<SecretInfo> queryByIds(List<String> ids) {
        // For example, 2000 ids run as queries of 999, 999 and 2, with results appended in that
        // order; an empty list runs no query.
        final int size = ids.size();
        final List<SecretInfo> res = new ArrayList<SecretInfo>();
        int splitCount = 999;
        final List<String> splitIds = new ArrayList<String>();
        int splitIndex = 0;
        for (int j = 0; j < size; ++j) {
            splitIds.add(ids.get(j));
            ++splitIndex;
            if (splitIndex >= splitCount) {
                res.addAll(queryIdChunk(splitIds));
                splitIds.clear();
                splitIndex = 0;
            }
        }
        if (splitIds.size() > 0) {
            res.addAll(queryIdChunk(splitIds));
        }
        return res;
    }

    private List<SecretInfo> queryIdChunk(List<String> idBatch) {
        final String[] idArray = idBatch.toArray(new String[idBatch.size()]);
        StringBuilder repeatedIds = new StringBuilder();
        // One placeholder per id, comma separated; 3 ids give "?, ?, ?".
        for (int idSize = idBatch.size(), count = 0; count < idSize; ++count) {
            if (count == idSize - 1) {
                repeatedIds.append("?");
            } else {
                repeatedIds.append("?, ");
            }
        }
        // select * from xxx where id in (?, ?, ...)
        final ContentResolver resolver = this.context.getContentResolver();
        // Ids go as selection arguments matched to the placeholders in order; rows come back in
        // whatever order the provider returns.
        final Cursor cursor = resolver.query(buildUri("secret_info"), null, "id" + " " + "IN " + "(" + repeatedIds.toString() + ")", idArray, null);
        List<SecretInfo> ret = new ArrayList<SecretInfo>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ret.add(fromCursor(cursor));
            }
            cursor.close();
            // Invalid rows are dropped and deleted here, so fewer records than ids may come back.
            ret = this.filterValid(ret);
        }
        return ret;
    }

    /**
     * Query by format , for file_format column is stored as Integer, so
     * we just query the SQL as a Integer arg
     *
     * @param format the file format
     */
    public final List<SecretInfo> queryByFormat(int format) {
        List<SecretInfo> result = new ArrayList<>();
        // With no context the result is simply empty.
        if (this.context != null) {
            final ContentResolver cr = this.context.getContentResolver();
            // The format is bound as text; rows come newest encrypt_time first, and filterValid
            // keeps that order.
            final Cursor cursor = cr.query(buildUri("secret_info"), null, "file_format" + "=?", new String[]{String.valueOf(format)}, "encrypt_time" + " desc");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    result.add(fromCursor(cursor));
                }
                cursor.close();
                result = this.filterValid(result);
            }
        }
        return result;
    }

    /**
     * Query all data set.
     *
     * @return List<SecretInfo>
     */
    public final List<SecretInfo> queryAll() {
        final ContentResolver cr = this.context.getContentResolver();
        // There is no selection, so every row is returned and every encrypted file is parsed.
        final Cursor cursor = cr.query(buildUri("secret_info"), null, null, null, null);
        List<SecretInfo> result = new ArrayList<>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                result.add(fromCursor(cursor));
            }
            cursor.close();
            result = this.filterValid(result);
        }
        return result;
    }

    /**
     * Only the row is removed; the encrypted file is left in place.
     */
    public final boolean deleteById(String id) {
        final ContentResolver cr = this.context.getContentResolver();
        final int count = cr.delete(buildUri("secret_info"), "id" + "=?", new String[]{id});
        return count > 0;
    }

    public final boolean updateEncryptPath(String equalOldPath, String newPath) {
        final ContentValues values = new ContentValues();
        values.put("encrypt_path", newPath);
        final ContentResolver resolver = this.context.getContentResolver();
        // Matches the old path exactly and updates every such row; the file itself is not moved.
        final int ret = resolver.update(buildUri("secret_info"), values, "encrypt_path" + "=?", new String[]{equalOldPath});
        return ret > 0;
    }

    /**
     * getColumnIndex gives -1 for an absent column, so such fields keep their SecretInfo defaults.
     */
    private static SecretInfo fromCursor(final Cursor cursor) {
        final SecretInfo secretInfo = new SecretInfo();
        int index;
        index = cursor.getColumnIndex("id");
        if (index >= 0) {
            secretInfo.id = cursor.getString(index);
        }
        index = cursor.getColumnIndex("file_name");
        if (index >= 0) {
            secretInfo.fileName = cursor.getString(index);
        }
        index = cursor.getColumnIndex("password");
        if (index >= 0) {
            secretInfo.password = cursor.getString(index);
        }
        index = cursor.getColumnIndex("file_format");
        if (index >= 0) {
            secretInfo.fileFormat = cursor.getInt(index);
        }
        index = cursor.getColumnIndex("arithmetic");
        if (index >= 0) {
            secretInfo.arithmetic = cursor.getInt(index);
        }
        index = cursor.getColumnIndex("origin_path");
        if (index >= 0) {
            secretInfo.originPath = cursor.getString(index);
        }
        index = cursor.getColumnIndex("encrypt_path");
        if (index >= 0) {
            secretInfo.encryptPath = cursor.getString(index);
        }
        index = cursor.getColumnIndex("encrypt_backup_path");
        if (index >= 0) {
            secretInfo.encryptBackupPath = cursor.getString(index);
        }
        index = cursor.getColumnIndex("encrypt_time");
        if (index >= 0) {
            secretInfo.encryptTime = cursor.getLong(index);
        }
        index = cursor.getColumnIndex("confirm");
        if (index >= 0) {
            secretInfo.confirmed = (cursor.getInt(index) == 1);
        }
        return secretInfo;
    }

    /**
     * Make sure the encrypted file exists and its header can be read;
     * otherwise the record and the file are deleted.
     *
     * @param secretInfo data to check
     * @return null if is invalid
     */
    private SecretInfo removeIfInvalid(SecretInfo secretInfo) {
        // A record without an encrypt path comes back null but is not deleted, so queries omit it.
        SecretInfo returnSecretInfo = null;
        if (secretInfo != null && secretInfo.encryptPath != null) {
            File fileToFind = new File(secretInfo.encryptPath);
            // If the recorded path is missing, the same file name is tried under the external
            // .EncryptedFolder, e.g. /x/.EncryptedFolder/.enc_1.jpg is probed as
            // <external>/.EncryptedFolder/.enc_1.jpg. The record's encryptPath is not changed.
            if (!fileToFind.exists()) {
                final String externalStoragePath = StorageUtils.getExternalStoragePath();
                if (!TextUtils.isEmpty(externalStoragePath)) {
                    // ..../.EncryptedFolder
                    StringBuilder externalFolderBuilder = new StringBuilder();
                    externalFolderBuilder.append(externalStoragePath).append(File.separator).append(".EncryptedFolder");
                    File file = new File(externalFolderBuilder.toString(), fileToFind.getName());
                    fileToFind = file;
                }
            }
            returnSecretInfo = secretInfo;
            SecretFileData data = SecretFileReader.readFile(fileToFind);
            // A record is valid only when the file parses and is longer than its totalSize; one
            // failure triggers a second read before anything is deleted.
            if (data == null || fileToFind.length() <= data.totalSize) {
                // the first read may fail now and then, try again
                data = SecretFileReader.readFile(fileToFind);
                if (data == null || fileToFind.length() <= data.totalSize) {
                    // Deletes the row and the file that was probed, which may be the fallback copy
                    // rather than encryptPath.
                    this.deleteById(secretInfo.id);
                    fileToFind.delete();
                    returnSecretInfo = null;
                }
            }
        }
        return returnSecretInfo;
    }

    /**
     * Remove the secret info which the encrypt path don't exist.
     *
     * @return a valid secret info's list.
     */
    private List<SecretInfo> filterValid(List<SecretInfo> secretInfoList) {
        // An empty input list is returned as is, as the same object.
        if (secretInfoList.size() == 0) {
            return secretInfoList;
        }
        final List<SecretInfo> validSecretInfoList = new ArrayList<SecretInfo>();
        // Keeps the input order and drops records that removeIfInvalid rejects.
        for (int size = secretInfoList.size(), k = 0; k < size; ++k) {
            final SecretInfo validSecretInfo = this.removeIfInvalid(secretInfoList.get(k));
            if (validSecretInfo != null) {
                validSecretInfoList.add(validSecretInfo);
            }
        }
        return validSecretInfoList;
    }
}
