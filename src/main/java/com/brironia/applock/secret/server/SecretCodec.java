/*
 * Declares the codec used on both sides of a secret file. SecretEncryptor writes getType into the
 * header, then calls encode, encryptFile and verify in that order. SecretDecryptor rejects a file
 * whose stored type differs from getType, then calls decode and finally decryptFile.
 */
package com.brironia.applock.secret.server;

import com.brironia.applock.secret.SecretInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SecretCodecFactory caches implementations per codec type and file format, so one instance serves
 * every item with that pair.
 */
public interface SecretCodec {

	/**
	 * Get the identifier
	 * @return the type written to and checked against the secret file header
	 */
	int getType();

	/**
	 * Decode the input stream
	 * @param info
	 * @param in
	 * @return 0 on success, an error code otherwise
	 * @throws IOException
	 */
	int decode(SecretInfo info, InputStream in) throws IOException;

	/**
	 * Encode to the output stream
	 * @param info
	 * @param out
	 * @return 0 on success, an error code otherwise
	 * @throws IOException
	 */
	int encode(SecretInfo info, OutputStream out) throws IOException;

	/**
	 * verify if the info is well-encrypted. This method is called after @encryptFile method
	 * @return true if well-encrypted; otherwise, false
	 */
	boolean verify(SecretInfo info);

	/**
	 * encrypt the input file
	 * @param origin : un-encrypted secret file
	 * @param target : encrypted secret file
	 * @return true if encrypt the file successfully and false otherwise
	 */
	boolean encryptFile(File origin, File target);

	/**
	 * decrypt the input file
	 * @param origin : encrypted secret file
	 * @param target : un-encrypted secret file
	 * @return true if decrypt the file successfully and false otherwise
	 */
	boolean decryptFile(File origin, File target);
}
