/*
 * Masks a whole image with a single-byte XOR. encode streams the original through 5 MiB chunks to
 * the caller's output. decode writes the unmasked stream back over the original path. verify
 * removes the original, deleting it directly before KitKat and through its MediaStore image row
 * afterwards. encryptFile and decryptFile compare only lengths offset by sfd.totalSize.
 */
package com.brironia.applock.secret.server.crypto;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.brironia.applock.PrivacySecurityApplication;
import com.brironia.applock.secret.SecretFileData;
import com.brironia.applock.secret.SecretFileReader;
import com.brironia.applock.secret.SecretInfo;
import com.brironia.applock.secret.server.SecretCodec;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class XorStreamStore implements SecretCodec {

	private static final int MAX_LENGTH = 5 * 1024 * 1024;
	private static final int BUFFER_LENGTH = MAX_LENGTH;

	@Override
	public int encode(SecretInfo info, OutputStream dec2enc) throws IOException {
		File imageFile = new File(info.originPath);
		InputStream fis = new BufferedInputStream(new FileInputStream(imageFile));
		byte[] buffer = new byte[BUFFER_LENGTH];
		int len = 0;
		try {
			while ((len = fis.read(buffer)) > 0) {
				dec2enc.write(xorBytes(buffer), 0, len);
			}
		} finally {
			fis.close();
		}
		return 0;
	}

	@Override
	public int decode(SecretInfo info, InputStream enc2dec) throws IOException {
		File imageFile = new File(info.originPath);
		
		BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(imageFile));
		byte[] buffer = new byte[BUFFER_LENGTH];
		int len = 0;
		try {
			while ((len = enc2dec.read(buffer)) > 0) {
				bos.write(xorBytes(buffer), 0, len);
			}
		} finally {
			bos.close();
		}

		return 0;
	}

	@Override
	public int getType() {
		return 256;
	}

	/**
	 * XORs the full BUFFER_LENGTH whatever was read, so every buffer passed in must be at least
	 * that long; callers then write only the first len bytes.
	 */
	private static byte[] xorBytes(byte[] data) {
		for (int i = 0; i < BUFFER_LENGTH; i++) {
			data[i] ^= 0x7b;
		}
		return data;
	}

	@Override
	public boolean verify(SecretInfo meta) {
		File originalFile = new File(meta.originPath);
		boolean ret = false;
		// A missing original counts as success.
		if (originalFile.exists()) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
				ret = originalFile.delete();
			} else {
				ret = deleteImageEntry(originalFile.getAbsolutePath());
			}
		} else {
			ret = true;
		}
		return ret;
	}

	@Override
	public boolean encryptFile(File origFile, File targetFile) {
		SecretFileData sfd = SecretFileReader.readFile(targetFile);
		// Example: a 3,000,000-byte image with totalSize T needs a 3,000,000 + T byte target;
		// decryptFile checks the reverse subtraction.
		return sfd != null && origFile.length() + sfd.totalSize == targetFile.length();
	}

	@Override
	public boolean decryptFile(File origFile, File targetFile) {
		SecretFileData sfd = SecretFileReader.readFile(origFile);
		return sfd != null && origFile.length() - sfd.totalSize == targetFile.length();
	}

	/**
	 * Finds the first MediaStore image row whose DATA column equals path and deletes it by the id
	 * in column 0; true only if a row was deleted.
	 */
	private static boolean deleteImageEntry(String path) {
		Uri uri = null;
		String selection = null;
		String[] selectionArgs = null;
		final String sortOrder = "date_modified";
		Cursor c = null;

		uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		selection = MediaStore.MediaColumns.DATA + "=?";
		selectionArgs = new String[] { path };
		ContentResolver resolver = PrivacySecurityApplication.getInstance()
				.getContentResolver();
		int result = -1;
		try {
			c = resolver.query(uri, null, selection, selectionArgs,
					sortOrder);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (c != null && c.moveToNext()) {
			String id = c.getString(0);
			result = resolver.delete(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_id=" + id,
					null);
		}
		if (c != null) {
			c.close();
		}
		return result > 0;
	}

}
