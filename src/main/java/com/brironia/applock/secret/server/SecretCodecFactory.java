/*
 * Builds and caches one SecretEncryptor and one SecretDecryptor per pair of codec type and file
 * format. Each gets a codec chosen by codec type and a header format chosen by file format.
 * WorkerHandler asks for one per item, so repeated pairs reuse the same instance.
 */
package com.brironia.applock.secret.server;

import android.content.Context;
import android.util.SparseArray;

import com.brironia.applock.secret.server.cipher.ExifPreviewProvider;
import com.brironia.applock.secret.server.cipher.VideoPreviewProvider;
import com.brironia.applock.secret.server.crypto.XorFileStore;
import com.brironia.applock.secret.server.crypto.XorStreamStore;

public class SecretCodecFactory {

	private static SecretCodecFactory instance;

	private SparseArray<SecretEncryptor> encryptors;

	private SparseArray<SecretDecryptor> decryptors;

	private Context context;

	private SecretCodecFactory(Context context) {
		super();
		this.context = context;

		encryptors = new SparseArray<SecretEncryptor>();
		decryptors = new SparseArray<SecretDecryptor>();
	}

	/**
	 * The first context passed is kept for the life of the process; contexts given on later calls
	 * are ignored.
	 */
	public static SecretCodecFactory getInstance(Context context) {
		if (null == instance) {
			synchronized (SecretCodecFactory.class) {
				if (null == instance) {
					instance = new SecretCodecFactory(context);
				}
			}
		}
		return instance;
	}

	public final SecretEncryptor getEncryptor(int codecType, int fileFormat) {
		// The cache key ORs both values, e.g. 256 | 1 = 257 and 512 | 2 = 514, so each known pair
		// has its own key.
		SecretEncryptor result = encryptors.get(codecType | fileFormat);
		if (null == result) {
			result = new SecretEncryptor(context);

			// codec chosen by type
			switch (codecType) {
			case 256:
				result.setCodec(new XorStreamStore());
				break;
			case 512:
				result.setCodec(new XorFileStore());
				break;
			// An unknown codec type or file format leaves that part unset. The object is still
			// cached and returned, and its encrypt or decrypt then reports code 1.
			default:
				break;
			}

			// header chosen by media type
			switch (fileFormat) {
			case 1:
				result.setHeaderFormat(new ExifPreviewProvider());
				break;
			case 2:
				result.setHeaderFormat(new VideoPreviewProvider());
				break;
			default:
				break;
			}

			encryptors.put(codecType | fileFormat, result);
		}

		return result;
	}

	public final SecretDecryptor getDecryptor(int codecType, int fileFormat) {
		SecretDecryptor result = decryptors.get(codecType | fileFormat);
		if (null == result) {
			result = new SecretDecryptor(context);

			// codec chosen by type
			switch (codecType) {
			case 256:
				result.setCodec(new XorStreamStore());
				break;
			case 512:
				result.setCodec(new XorFileStore());
				break;
			default:
				break;
			}

			// header chosen by media type
			switch (fileFormat) {
			case 1:
				result.setHeaderFormat(new ExifPreviewProvider());
				break;
			case 2:
				result.setHeaderFormat(new VideoPreviewProvider());
				break;
			default:
				break;
			}

			decryptors.put(codecType | fileFormat, result);
		}

		return result;
	}
}
