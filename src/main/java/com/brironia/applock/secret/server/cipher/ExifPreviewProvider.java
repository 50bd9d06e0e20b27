/*
 * Writes an image's EXIF orientation, read from the file at originPath, as an int header of format
 * version 1, and reports the header length as a constant.
 */
package com.brironia.applock.secret.server.cipher;

import android.media.ExifInterface;

import com.brironia.applock.secret.SecretInfo;
import com.brironia.applock.secret.SecretUtils;
import com.brironia.applock.secret.server.SecretHeaderFormat;

import java.io.IOException;
import java.io.OutputStream;

public final class ExifPreviewProvider implements SecretHeaderFormat {
	@Override
	public final int getVersion() {
		return 1;
	}

	@Override
	public final int getHeaderLength(SecretInfo info) {
		return 4;
	}

	/**
	 * Returns 0 after writing; a file with no orientation tag gives ORIENTATION_UNDEFINED rather
	 * than failing.
	 */
	@Override
	public final int writeHeader(SecretInfo info, OutputStream stream) throws IOException {
		stream.write(SecretUtils.intToBytes(new ExifInterface(info.originPath).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED)));
		return 0;
	}
}
