/*
 * Declares the format-specific header that SecretEncryptor writes after the source path. Its
 * length and version go into the fixed header first, and a negative getHeaderLength stops
 * encryption with code 5 before anything is written.
 */
package com.brironia.applock.secret.server;

import com.brironia.applock.secret.SecretInfo;

import java.io.IOException;
import java.io.OutputStream;

public interface SecretHeaderFormat {

	/**
	 * get the total length including all bytes to hold the information.
	 * @param info
	 * @return the header length, or a negative value if there is an error.
	 */
	int getHeaderLength(SecretInfo info);

	/**
	 * return the implementation version
	 * @return
	 */
	int getVersion();

	/**
	 * write the header to output stream
	 * @param info
	 * @param out
	 * @return 0 on success, an error code otherwise
	 * @throws IOException
	 */
	int writeHeader(SecretInfo info, OutputStream out) throws IOException;
}
