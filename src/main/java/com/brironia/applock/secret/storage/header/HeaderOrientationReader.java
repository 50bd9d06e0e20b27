/*
 * Reads the orientation stored in a hidden file's header, once, in the constructor. Only header
 * content of exactly four bytes is converted; a missing file, null data or any other length leaves
 * orientation at 0.
 */
package com.brironia.applock.secret.storage.header;

import com.brironia.applock.secret.SecretFileData;
import com.brironia.applock.secret.SecretFileReader;
import com.brironia.applock.secret.SecretUtils;

public final class HeaderOrientationReader {
    private int orientation;

    public HeaderOrientationReader(String path) {
        SecretFileData data = SecretFileReader.read(path);
        if (data != null && data.content != null && data.content.length == 4) {
            this.orientation = SecretUtils.bytesToInt(data.content);
        }
    }

    public final int getOrientation() {
        return this.orientation;
    }
}
