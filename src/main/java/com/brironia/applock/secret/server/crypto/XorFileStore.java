/*
 * Hides a video by masking only its first 512 KiB with a single-byte XOR. encode sends the masked
 * header to the caller's stream. verify then moves or copies the original to a dot-prefixed ".mp4"
 * file beside the encrypted path and zeroes that file's header, so encode must run before verify.
 * decode streams the unmasked header back over the start of that hidden file and renames it to the
 * original path. encryptFile and decryptFile check the result by length and by comparing the first
 * 512 bytes.
 */
package com.brironia.applock.secret.server.crypto;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.brironia.applock.PrivacySecurityApplication;
import com.brironia.applock.secret.SecretFileData;
import com.brironia.applock.secret.SecretFileReader;
import com.brironia.applock.secret.SecretInfo;
import com.brironia.applock.secret.SecretUtils;
import com.brironia.applock.secret.server.SecretCodec;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public final class XorFileStore implements SecretCodec {

	/**
	 * Only this many leading bytes (524288) are masked and stored; the rest of the video stays
	 * unchanged inside the hidden file.
	 */
	private static final int HEADER_LENGTH = 512 * 1024;
	private static final int BUFFER_LENGTH = HEADER_LENGTH;

	/**
	 * The name is "." plus md5(originPath) plus ".mp4", in the directory of encryptPath, so the
	 * same original path always maps to the same hidden file; buildHiddenFile derives the
	 * identical name from raw paths.
	 */
	public static File getHiddenFile(SecretInfo info) {
		File directory = new File(info.encryptPath).getParentFile();
		String secureName = "." + SecretUtils.md5(info.originPath) + ".mp4";
		return new File(directory, secureName);
	}

	public static File buildHiddenFile(String encPath, String decPath) {
		File directory = new File(encPath).getParentFile();
		String secureName = "." + SecretUtils.md5(decPath) + ".mp4";
		return new File(directory, secureName);
	}

	/**
	 * Example: a 100 KiB file gives 102400 and a 2 MiB file gives 524288; a missing or empty file
	 * gives 0.
	 */
	public static long getCappedLength(File videoFile) {
		return videoFile.length() < HEADER_LENGTH ? videoFile.length()
				: HEADER_LENGTH;
	}

	/**
	 * XORs in place and returns the same array; applying it twice restores the input, so one
	 * method serves both directions.
	 */
	public static byte[] xorBytes(byte[] data) {
		for (int i = 0; i < data.length; i++) {
			data[i] ^= 0x6e;
		}
		return data;
	}

	/**
	 * Writes length zero bytes from offset 0, replacing the plain header with zeros; any exception
	 * returns false, while close failures are only logged.
	 */
	public static boolean overwriteHeader(File target, int length) {
		RandomAccessFile raf = null;
		try {
			raf = new RandomAccessFile(target, "rw");
			raf.seek(0);
			raf.write(new byte[length]);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (raf != null) {
				try {
					raf.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return true;
	}

	@Override
	public int encode(SecretInfo info, OutputStream dec2enc) throws IOException {

		File videoFile = new File(info.originPath);

		int result = 0;

		long readLength = getCappedLength(videoFile);
		// An empty or missing original returns 11 before anything is written.
		if (readLength <= 0) {
			return 11;
		}
		// The cast cannot overflow because the length is capped at HEADER_LENGTH.
		byte[] buffer = new byte[(int) readLength];
		InputStream fis = new FileInputStream(videoFile);
		fis.read(buffer);
		fis.close();
		dec2enc.write(xorBytes(buffer));
		dec2enc.flush();

		return result;
	}

	@Override
	public int decode(SecretInfo info, InputStream enc2dec) throws IOException {

		int ret = 0;

		// The hidden file is the one verify created from the same paths; without it 13 is
		// returned.
		File secureFile = buildHiddenFile(info.encryptPath, info.originalPath);
		if (secureFile.exists()) {
			RandomAccessFile raf = new RandomAccessFile(secureFile, "rw");
			byte[] buffer = new byte[BUFFER_LENGTH];
			int len = 0;
			try {
				// Writing starts at offset 0, so the unmasked header lands over the zeroed bytes;
				// bytes past len are XORed too but never written.
				while ((len = enc2dec.read(buffer)) > 0) {
					raf.write(xorBytes(buffer), 0, len);
				}
			} finally {
				raf.close();
			}

			// Any file at the original path is removed first so the rename can take its place; a
			// failed rename returns 11.
			File videoFile = new File(info.originPath);
			if (videoFile.exists()) {
				videoFile.delete();
			}
			if (!secureFile.renameTo(videoFile)) {
				return 11;
			}
		} else {
			return 13;
		}

		return ret;
	}

	@Override
	public int getType() {
		return 512;
	}

	@Override
	public boolean verify(SecretInfo info) {

		boolean result = false;
		File videoFile = new File(info.originPath);
		File secureFile = getHiddenFile(info);
		// The length is taken before the move, because afterwards videoFile no longer exists and
		// would report 0.
		long readLength = getCappedLength(videoFile);

		// A stale hidden file must go, since copyFile refuses to write over an existing
		// destination.
		if (secureFile.exists()) {
			secureFile.delete();
		}

		// Outside external storage the file is copied and its MediaStore video row deleted; inside
		// it, a plain rename moves it.
		if (!videoFile.getAbsolutePath().startsWith(
				Environment.getExternalStorageDirectory().getAbsolutePath())){
			boolean copyResult = copyFile(videoFile, secureFile);
			result = copyResult;
			if (copyResult) {
				if (!deleteVideoEntry(videoFile)) {
					result = false;
				}
			}
		} else {
			result = videoFile.renameTo(secureFile);
		}

		// The header is zeroed only after a successful move; the outcome of overwriteHeader is
		// ignored.
		if (result) {
			overwriteHeader(secureFile, (int) readLength);
		}

		return result;
	}

	@Override
	public boolean encryptFile(File origFile, File targetFile) {
		SecretFileData sfd = SecretFileReader.readFile(targetFile);
		// Example: for a 2 MiB video the target must be 524288 plus sfd.totalSize bytes long.
		return sfd != null && getCappedLength(origFile) + sfd.totalSize == targetFile.length();
	}

	@Override
	public boolean decryptFile(File origFile, File targetFile) {
			SecretFileData sfd = SecretFileReader.readFile(origFile);
			if(sfd != null){
				InputStream encipherIs = null;
				InputStream decipherIs = null;
				byte[] encipherChunk = new byte[512];
				byte[] decipherChunk = new byte[512];
				boolean ret = false;
				try {
					encipherIs = new FileInputStream(origFile);
					decipherIs = new FileInputStream(targetFile);
					// The masked header sits after sfd.totalSize bytes, so 512 bytes are read from
					// there and compared with the first 512 plain bytes.
					encipherIs.skip(sfd.totalSize);
					encipherIs.read(encipherChunk);
					decipherIs.read(decipherChunk);
				} catch (Exception e) {
					e.printStackTrace();
				} finally{
					if (encipherIs != null) {
						try {
							encipherIs.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (decipherIs != null) {
						try {
							decipherIs.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				// If a read failed, the chunks stay zero; zero never equals zero XOR the nonzero
				// key, so the check fails.
				ret = headersMatch(encipherChunk, decipherChunk);
				if (!ret) {	
					// Headers differ: blank the header of the hidden file
					File cipherFile = buildHiddenFile(origFile.getAbsolutePath(), targetFile.getAbsolutePath());
					overwriteHeader(cipherFile, (int) getCappedLength(cipherFile));
				}
				return ret;
			}
		return false;
	}

	/**
	 * Sign extension is harmless here: for plain 0x80 (-128), -128 ^ 0x6e is -18, which equals
	 * cipher byte 0xEE, because the key leaves the sign bit alone.
	 */
	private static boolean headersMatch(byte[] cipher, byte[] plain) {
		boolean ret = false;
		for (int i = 0; i < 512; i++) {
			if (cipher[i] != (plain[i] ^ 0x6e)) {
				return ret;
			}
		}
		ret = true;
		return ret;
	}

	private static boolean copyFile(File srcFile, File dstFile) {
		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;
		boolean result = false;
		// Copies only when the source exists and the destination doesn't; success also needs equal
		// lengths after the flush.
		if (srcFile.exists() && !dstFile.exists()) {
			try {
				bis = new BufferedInputStream(new FileInputStream(srcFile));
				bos = new BufferedOutputStream(new FileOutputStream(dstFile));
				byte[] buffer = new byte[BUFFER_LENGTH];
				int len = 0;
				while ((len = bis.read(buffer)) > 0) {
					bos.write(buffer, 0, len);
				}
				bos.flush();
				if (srcFile.length() == dstFile.length()) {
					result = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (bis != null) {
					try {
						bis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (bos != null) {
					try {
						bos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return result;
	}

	/**
	 * Finds the first MediaStore video row whose DATA column equals the path and deletes it by the
	 * id in column 0; a failed query leaves c null, so the result is false.
	 */
	private static boolean deleteVideoEntry(File file) {
		Uri uri = null;
		String selection = null;
		String[] selectionArgs = null;
		final String sortOrder = "date_modified";
		Cursor c = null;
		int result = -1;
		uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
		selection = MediaStore.MediaColumns.DATA + "=?";
		selectionArgs = new String[] { file.getAbsolutePath() };
		ContentResolver resolver = PrivacySecurityApplication.getInstance()
				.getContentResolver();

		try {
			c = resolver.query(uri, null, selection, selectionArgs,
					sortOrder);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (c != null && c.moveToNext()) {
			String id = c.getString(0);
			result = resolver.delete(
					MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_id=" + id,
					null);
		}
		if (c != null) {
			c.close();
		}
		return result > 0;
	}

}
