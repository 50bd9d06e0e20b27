/*
 * Receives the path of each file once it has been decrypted.
 */
package com.brironia.applock.secret.storage.decrypt;

public interface DecryptCallback {
    void onFileDecrypted(String path);
}
