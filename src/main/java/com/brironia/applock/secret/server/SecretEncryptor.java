/*
 * Turns one plain file into a secret file with a database record, and removes both on any failure.
 * prepareOutput reserves a unique, empty secret file with enough free space. The record is then
 * added and writeOutput writes the fixed header, the format header and the encoded data. Then come
 * whole-file encryption, confirmation of the record and finally the codec's verify. Any failing
 * step deletes the record and the file and returns a nonzero code.
 */
package com.brironia.applock.secret.server;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.brironia.applock.secret.FileMagic;
import com.brironia.applock.secret.SecretInfo;
import com.brironia.applock.secret.SecretUtils;
import com.brironia.applock.secret.server.db.SecretDao;
import com.brironia.applock.secret.server.db.SqliteSecretDao;
import com.brironia.applock.util.StorageUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class SecretEncryptor {

	/** header written before the encoded data */
	private SecretHeaderFormat header;

	/** algorithm used to encrypt and decrypt secret file */
	private SecretCodec codec;

	private SecretDao database;

	/**
	 * Constructor
	 * @param context  a valid application context
	 */
	public SecretEncryptor(Context context) {
		super();
		this.database = new SqliteSecretDao(context);
	}
	
	public final void setHeaderFormat(SecretHeaderFormat header) {
		this.header = header;
	}

	public final void setCodec(SecretCodec codec) {
		this.codec = codec;
	}

	public final int encrypt(SecretInfo info) {
		int result = 0;
		result = prepareOutput(info);
		if (result != 0) {
			return result;
		}

		// The record is added before any data is written, so every later rollback has a row to
		// delete. If adding fails, only the empty reserved file is removed.
		if (!database.addSecret(info)) {
			deleteFile(info.encryptPath);
			return 15; // database failure
		}

		result = writeOutput(info);
		if (result != 0) {
			database.deleteSecret(info.id);

			deleteFile(info.encryptPath);
		} else {
			/*
			 * encrypt the source file into the secret file
			 */
			if (info == null
					|| TextUtils.isEmpty(info.originPath)
					|| TextUtils.isEmpty(info.encryptPath)) {
				result = 12; // empty path
			} else {
				File input = new File(info.originPath);
				File output = new File(info.encryptPath);
				if (!input.exists()) {
					result = 13; // no input file
				} else if (!codec.encryptFile(input, output)) {
					result = 14; // encrypting the file failed
				} else {
					result = 0;
				}
			}

			if (result != 0) {
				database.deleteSecret(info.id);
				deleteFile(info.encryptPath);
			} else if (!database.confirmSecret(info.id)) {
				deleteFile(info.encryptPath);
				database.deleteSecret(info.id);
				return 15; // database failure
			} else if (!codec.verify(info)) {
				deleteFile(info.encryptPath);
				database.deleteSecret(info.id);
				return 16; // verification failed
			}
		}

		return result;
	}

	private int writeOutput(SecretInfo info) {
		OutputStream out = null;
		int result = 0;

		if (header == null || codec == null) {
			return 1;
		}
		// Write order: magic bytes, codec type, header version, format header length, source path
		// length, source path, format header, then the encoded data. The decryptor compares the
		// stored codec type with its own codec.
		byte[] type = SecretUtils.intToBytes(codec.getType());
		byte[] version = SecretUtils.intToBytes(header.getVersion());
		int headerLength = header.getHeaderLength(info);
		if (headerLength < 0) {
			return 5; // format error, as writeHeader reports it
		}
		byte[] headerLengthBytes = SecretUtils.intToBytes(headerLength);
		// The path length is the byte count in the platform default charset, which differs from
		// the character count for non-ASCII names.
		byte[] source = info.originPath.getBytes();
		byte[] pathLengthBytes = SecretUtils.intToBytes(source.length);

		try {

			out = new BufferedOutputStream(new FileOutputStream(new File(info.encryptPath)));

			/*
			 * write header
			 */
			out.write(FileMagic.MAGIC);
			out.write(type);
			out.write(version);
			out.write(headerLengthBytes);
			out.write(pathLengthBytes);
			out.write(source);
			result = header.writeHeader(info, out);
			if (result != 0) {
				// Returning here still runs the finally block, so the stream is closed and encrypt
				// then deletes the partial file.
				return result;
			}

			result = codec.encode(info, out);
		} catch (Exception e) {
			e.printStackTrace();
			result = 11; // I/O error
		} finally {
			if (null != out) {
				try {
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return result;
	}

	/** 30 rename attempts */
	private final static int MAX_RENAME_ATTEMPTS = 30;

	/** known sizes: 1 KB */
	private final static int PROTECTION_METADATA = 1 * 1024;

	@SuppressLint("NewApi")
	private static int prepareOutput(SecretInfo info) {
		if (info == null
				|| info.originPath == null
				|| info.encryptPath == null) {
			return 1;
		}

		File in = new File(info.originPath);
		if (!in.exists() || in.length() == 0) {
			return 2; // empty input
		}

		File out = null;

		// check if file existed
		int index = 1;
		// This is the same renaming used for restores, applied to encryptPath: s.dat, then
		// s(1).dat up to s(29).dat, and 3 if all are taken.
		for (out = new File(info.encryptPath); out.exists() && index < MAX_RENAME_ATTEMPTS; index++) {
			String path = info.encryptPath;
			if (TextUtils.isEmpty(path)) {
				path = "";
			} else if (path.contains(File.separator)) {
				String filename = path.substring(path.lastIndexOf(File.separator), path.length());
				if (filename.contains(".")) {
					path = path.substring(0, path.lastIndexOf("."))
							+ "(" + index + ")"
							+ path.substring(path.lastIndexOf("."));
				} else {
					path += "(" + index + ")";
				}
			} else {
				if (path.contains(".")) {
					path = path.substring(0, path.lastIndexOf("."))
							+ "(" + index + ")"
							+ path.substring(path.lastIndexOf("."));
				} else {
					path += "(" + index + ")";
				}
			}

			out = new File(path);
		}

		if (out.exists()) {
			return 3; // output already exists
		}

		info.encryptPath = out.getAbsolutePath();

		// The source size plus 1 KB must be strictly below the free space: a 5,000,000-byte source
		// needs more than 5,001,024 free bytes.
		final long targetFileLength = in.length() + PROTECTION_METADATA;
		boolean couldCreateFile = false;
		File outputParent = out.getParentFile();
		if (!outputParent.exists()) {
			if (!outputParent.mkdirs()) {
				return 4;
			}

			// The marker and .nomedia files are created only when this call makes the folder; an
			// existing folder is used as it is.
			SecretUtils.createDoNotDeleteMarker(outputParent);

			SecretUtils.createNoMediaFile(outputParent);
		}

		long availableBytes = 0;
		try {
			availableBytes = StorageUtils.getAvailableSize(outputParent.getAbsolutePath());
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (availableBytes == 0
				&& Integer.parseInt(Build.VERSION.SDK) > Build.VERSION_CODES.FROYO) {
			availableBytes = outputParent.getFreeSpace();
		}

		if (availableBytes == 0) {
			return 12; // unknown storage
		} else if (targetFileLength >= availableBytes) {
			return 6; // insufficient storage
		} else {
			try {
				couldCreateFile = out.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return couldCreateFile ? 0 : 4;
		}
	}

	private static boolean deleteFile(String path) {
		File file = new File(path);
		if (file.exists()) {
			return file.delete();
		}
		return true;
	}
}
