/*
 * Builds a header holding a mini video thumbnail encoded as JPEG at quality 100, format version 2.
 * getHeaderLength and writeHeader each decode the thumbnail from originPath on their own and each
 * recycles its bitmap after encoding.
 */
package com.brironia.applock.secret.server.cipher;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.brironia.applock.secret.SecretInfo;
import com.brironia.applock.secret.server.SecretHeaderFormat;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

/**
 * @Description: 视频预览
 */
public final class VideoPreviewProvider implements SecretHeaderFormat
{
	@Override
	public final int getVersion() {
		return 2;
	}

	/**
	 * Returns -1 for a null or empty path, 0 when no thumbnail can be made, and otherwise the JPEG
	 * byte count.
	 */
	@Override
	public final int getHeaderLength(SecretInfo info) {
		String path = info.originPath;
		if (TextUtils.isEmpty(path)) {
			return -1;
		} else {
			// writeHeader builds and encodes a fresh thumbnail rather than reusing these bytes.
			Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
			if (bitmap != null) {
				ByteArrayOutputStream tmpStream = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, tmpStream);
				byte[] tmpByteArray = tmpStream.toByteArray();
				int length = 0;
				if (tmpByteArray != null) {
					length = tmpByteArray.length;
				}
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
				return length;
			} else {
				return 0;
			}
		}
	}

	/**
	 * Returns 0 only when the JPEG is compressed straight into the stream; an empty path, a null
	 * thumbnail or a failed compress all return 5.
	 */
	@Override
	public final int writeHeader(SecretInfo info, OutputStream stream) {
		String path = info.originPath;
		if (!TextUtils.isEmpty(path)) {
			Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
			if (bitmap != null) {
				boolean success = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}

				return success ? 0 : 5;
			}
		}
		return 5;
	}
}
