/*
 * Accepts a single image or video shared from another app, turns its content URI into a file path
 * through the media DATA column and passes it to the SecretMasterClient singleton for encryption.
 * It then finishes at once without showing any screen, and the SecretResultHandler callbacks
 * report success or failure as toasts.
 */
package com.brironia.applock;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import com.brironia.applock.secret.SecretInfo;
import com.brironia.applock.secret.client.SecretInfoFactory;
import com.brironia.applock.secret.client.SecretMasterClient;
import com.brironia.applock.secret.client.SecretResultHandler;

import java.util.ArrayList;
import java.util.List;

public class PicSecretShareActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        if (Intent.ACTION_SEND.equals(action) && type != null && type.startsWith("image/")) {
            Uri imageUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
            Cursor cursor = getContentResolver().query(imageUri, null, null, null, null);
            // Needs a cursor, a first row and a DATA column; if any is missing, an error toast is
            // shown instead. The path is read from the first row.
            if (cursor != null && cursor.moveToFirst() && cursor.getColumnIndex(MediaStore.MediaColumns.DATA) >= 0) {
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
                // Builds a one-item list from the path; the image branch passes 256 and 1 to the
                // factory, and the video branch passes 512 and 2.
                SecretInfo target = SecretInfoFactory.create(path, 256, 1);
                List<SecretInfo> infos = new ArrayList<SecretInfo>();
                infos.add(target);
                // The activity finishes right after this call, so the toasts use the application
                // context rather than this activity.
                SecretMasterClient.getInstance().encrypt(infos, new SecretResultHandler() {
                    @Override
                    protected void onItemStarted(int total, SecretInfo target) {

                    }

                    @Override
                    protected void onCompleted() {
                        Toast.makeText(PrivacySecurityApplication.getAppContext(), R.string.encryped_success, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    protected void onFailed(int errorCode) {
                        Toast.makeText(PrivacySecurityApplication.getAppContext(), R.string.error_decode, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    protected void onItemSucceeded(int doneCount, SecretInfo target) {

                    }
                });
            } else {
                Toast.makeText(PrivacySecurityApplication.getAppContext(), R.string.error_decode, Toast.LENGTH_SHORT).show();
            }
            // The cursor is closed on both the success and failure paths, after the path string
            // has been read.
            if (cursor != null) {
                cursor.close();
            }
        } else if (Intent.ACTION_SEND.equals(action) && type != null && type.startsWith("video/")) {
            Uri videoUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
            Cursor cursor = getContentResolver().query(videoUri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst() && cursor.getColumnIndex(MediaStore.MediaColumns.DATA) >= 0) {
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
                SecretInfo target = SecretInfoFactory.create(path, 512, 2);
                List<SecretInfo> infos = new ArrayList<SecretInfo>();
                infos.add(target);
                SecretMasterClient.getInstance().encrypt(infos, new SecretResultHandler() {
                    @Override
                    protected void onItemStarted(int total, SecretInfo target) {

                    }

                    @Override
                    protected void onCompleted() {
                        Toast.makeText(PrivacySecurityApplication.getAppContext(), R.string.encryped_success, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    protected void onFailed(int errorCode) {
                        Toast.makeText(PrivacySecurityApplication.getAppContext(), R.string.error_decode, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    protected void onItemSucceeded(int doneCount, SecretInfo target) {

                    }
                });
            } else {
                Toast.makeText(PrivacySecurityApplication.getAppContext(), R.string.error_decode, Toast.LENGTH_SHORT).show();
            }
            if (cursor != null) {
                cursor.close();
            }
        }

        // Runs for every intent, so this activity never stays on screen.
        finish();
    }
}
