/*
 * Restores one secret file to a plain file. prepareOutput checks the request, picks a free output
 * path under external storage and creates it empty after a free-space check. decrypt then decodes
 * the data after the header and runs the codec's whole-file decryption. On success the database
 * record and the secret file are removed. On any failure after preparation only the output file is
 * deleted, so the secret file and its record stay. Results are integer codes, with 0 meaning
 * success.
 */
package com.brironia.applock.secret.server;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.brironia.applock.secret.SecretFileData;
import com.brironia.applock.secret.SecretFileReader;
import com.brironia.applock.secret.SecretInfo;
import com.brironia.applock.secret.server.db.SecretDao;
import com.brironia.applock.secret.server.db.SqliteSecretDao;
import com.brironia.applock.util.StorageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class SecretDecryptor {

	private SecretHeaderFormat header;

	private SecretCodec codec;

	private SecretDao database;

	/**
	 * Constructor
	 * @param context  a valid application context
	 */
	public SecretDecryptor(Context context) {
		super();
		this.database = new SqliteSecretDao(context);
	}

	public final void setHeaderFormat(SecretHeaderFormat header) {
		this.header = header;
	}

	public final void setCodec(SecretCodec codec) {
		this.codec = codec;
	}

	/**
	 * Main method for decryption
	 * 
	 * @param info the secret to restore
	 * @return 0 on success, an error code otherwise
	 */
	public final int decrypt(SecretInfo info) {
		int result = 0;
		// prepareOutput may rewrite info.originPath to the path it actually created; every later
		// step, and RestoreThread, uses that updated value.
		result = prepareOutput(info);
		if (result != 0) {
			return result;
		}

		result = decryptBody(info);
		if (result != 0) {
			deleteFile(info.originPath);
			return result;
		} else {
			/*
			 * delete secret file
			 */
			if (info == null
					|| TextUtils.isEmpty(info.originPath)
					|| TextUtils.isEmpty(info.encryptPath)) {
				result = 12; // empty path
			} else {
				File input = new File(info.encryptPath);
				File output = new File(info.originPath);
				if (!input.exists()) {
					result = 13; // no input file
				} else if (!codec.decryptFile(input, output)) {
					result = 14; // decrypting the file failed
				} else {
					result = 0;
				}
			}

			if (result != 0) {
				deleteFile(info.originPath);
			} else {
				/*
				 * XOA VU DU LIEU CHO AN
				 */
				database.deleteSecret(info.id);

				deleteFile(info.encryptPath);
			}
		}

		return result;
	}

	private int decryptBody(SecretInfo info) {
		if (header == null || codec == null) {
			return 1;
		}

		InputStream in = null;
		SecretFileData data = null;

		int result = 0;
		data = SecretFileReader.read(info.encryptPath);
		// A null parse result is reported as 7, and a stored codec type that differs from this
		// decryptor's codec as 9, both before the file is opened.
		if (data == null) {
			result = 7; // unknown format
		} else if (data.codecType != codec.getType()) {
			result = 9; // format mismatch
		} else {
			try {
				in = new FileInputStream(new File(info.encryptPath));

				in.skip(data.totalSize);

				// Any exception, including one from decode, becomes code 11, and the finally block
				// closes the stream on every path.
				result = codec.decode(info, in);
			} catch (Exception e) {
				e.printStackTrace();
				result = 11; // I/O error
			} finally {
				if (null != in) {
					try {
						in.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

		return result;
	}

	/** 30 rename attempts */
	private final static int MAX_RENAME_ATTEMPTS = 30;

	/**
	 * Prepares output.<br />
	 * 1. check valid input <br />
	 * 2. rename output in case of there is any file before <br />
	 * 3. check there are enough space to store the output file <br />
	 * 4. output file creation, if needed. <br />
	 * 
	 * @param info the secret to restore
	 * @return 0 on success, an error code otherwise
	 */
	@SuppressLint("NewApi")
	private static int prepareOutput(SecretInfo info) {
		if (info == null
				|| info.originPath == null
				|| info.encryptPath == null) {
			return 1;
		}

		File in = new File(info.encryptPath);
		if (!in.exists() || in.length() == 0) {
			return 2; // empty input
		}

		// originalPath keeps the requested location before the redirection and renaming below
		// change originPath.
		info.originalPath = info.originPath;

		File out = null;
		/*
		 * SET default restore output
		 */
		if (!info.originPath.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath())) {
			info.originPath = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
					+ File.separator + new File(info.originPath).getParentFile().getName(),
					new File(info.originPath).getName()).getAbsolutePath();
		}

		// check if file existed
		int index = 1;
		// Each candidate is built from the unchanged originPath, so suffixes don't stack: a.jpg,
		// then a(1).jpg up to a(29).jpg. If that last one also exists, the method returns 3.
		for (out = new File(info.originPath); out.exists() && index < MAX_RENAME_ATTEMPTS; index++) {
			String path = info.originPath;
			if (TextUtils.isEmpty(path)) {
				path = "";
			} else if (path.contains(File.separator)) {
				String filename = path.substring(path.lastIndexOf(File.separator), path.length());
				// The dot test looks only at the last path segment, so /sd/v.1/notes becomes
				// /sd/v.1/notes(1) instead of getting the suffix inside the folder name.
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

		info.originPath = out.getAbsolutePath();

		// The needed space is the secret file's size less 8 bytes and must be strictly below the
		// free space: a 1,008-byte secret file needs more than 1,000 free bytes.
		final long targetFileLength = in.length() - 8;
		boolean couldCreateFile = false;
		File outputParent = out.getParentFile();
		if (!outputParent.exists()) {
			if (!outputParent.mkdirs()) {
				return 4;
			}
		}

		long availableBytes = 0;
		try {
			availableBytes = StorageUtils.getAvailableSize(outputParent.getAbsolutePath());
		} catch (Exception e) {
			e.printStackTrace();
		}

		// If StorageUtils throws or reports 0, File.getFreeSpace is used on SDK levels above
		// FROYO. A value still at 0 is treated as unknown storage, not as full.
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
