/*
 * A plain mutable record of one hidden file, passed between a client and the secret master service
 * as a Parcelable. writeToParcel and CREATOR write and read the same thirteen fields in the same
 * order, which is what lets the far side rebuild the record. A new field must be added to both, at
 * the same position.
 */
package com.brironia.applock.secret;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One hidden file: the secret_info row plus the values a run of the secret master passes back.
 * Travels through the binder, so every field is parcelled.
 */
public final class SecretInfo implements Parcelable {

    /** Record id, also the name part of ".enc_" + id. */
    public String id;
    public String fileName;
    public String password;
    /** 1 picture, 2 video. */
    public int fileFormat;
    /** Codec type: 256 XorStreamStore, 512 XorFileStore. */
    public int arithmetic;
    /** Where the file lives when it is not hidden; a restore may redirect it. */
    public String originPath;
    public String encryptPath;
    public String encryptBackupPath;
    /** Copy of originPath taken by a restore before originPath is redirected. */
    public String originalPath;
    public long encryptTime;
    public boolean confirmed;
    /** Rebuilt from a file header rather than created by an encrypt. */
    public boolean recovered;
    /** 0 on success, an error code otherwise. */
    public int result;

    public static final Parcelable.Creator<SecretInfo> CREATOR = new Parcelable.Creator<SecretInfo>() {
        @Override
        public SecretInfo createFromParcel(Parcel in) {
            SecretInfo info = new SecretInfo();
            info.id = in.readString();
            info.fileName = in.readString();
            info.password = in.readString();
            info.fileFormat = in.readInt();
            info.arithmetic = in.readInt();
            info.originPath = in.readString();
            info.encryptPath = in.readString();
            info.encryptBackupPath = in.readString();
            info.originalPath = in.readString();
            info.encryptTime = in.readLong();
            // Booleans travel as ints: writeToParcel sends 1 or 0, and any non-zero value reads
            // back as true.
            info.confirmed = in.readInt() != 0;
            info.recovered = in.readInt() != 0;
            info.result = in.readInt();
            return info;
        }

        @Override
        public SecretInfo[] newArray(int size) {
            return new SecretInfo[size];
        }
    };

    /**
     * CREATOR needs this constructor, since it fills the fields one by one after construction.
     */
    public SecretInfo() {
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The order here must match createFromParcel exactly: two swapped strings would land
        // silently in each other's fields, and a mismatched int or long would shift every later
        // read.
        out.writeString(id);
        out.writeString(fileName);
        out.writeString(password);
        out.writeInt(fileFormat);
        out.writeInt(arithmetic);
        out.writeString(originPath);
        out.writeString(encryptPath);
        out.writeString(encryptBackupPath);
        out.writeString(originalPath);
        out.writeLong(encryptTime);
        out.writeInt(confirmed ? 1 : 0);
        out.writeInt(recovered ? 1 : 0);
        out.writeInt(result);
    }

    @Override
    public String toString() {
        // Leaves out password, encryptBackupPath, originalPath and recovered, so the printed form
        // carries no password.
        return "SecretInfo{id=" + id + ", fileName=" + fileName + ", fileFormat=" + fileFormat
                + ", arithmetic=" + arithmetic + ", originPath=" + originPath + ", encryptPath="
                + encryptPath + ", encryptTime=" + encryptTime + ", confirmed=" + confirmed
                + ", result=" + result + "}";
    }
}
