/*
 * Stores and checks two unlock secrets, a pattern ("nine") password and a PIN, by saving the MD5
 * hex digest of each in ConfigStore and comparing the digest of every attempt with the stored one.
 * The set methods hash and then write. The check methods hash the attempt and compare strings. The
 * "have" queries read the stored digest and remember a positive answer in a field, so later calls
 * skip the store. A check only succeeds after the matching set call has stored a digest; with
 * nothing stored, checks return false.
 */
package com.brironia.applock.password;

import android.content.Context;
import android.text.TextUtils;

import com.brironia.applock.util.ConfigStore;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 密码管理类
 */
public class PasswordManager {

    private static PasswordManager mPasswordManager;
    private ConfigStore mConfigStore;

    private Context mContext;

    /**
     * Only a positive answer is cached: once true, these stay true for this instance even if the
     * stored value changes, while false makes the next query read ConfigStore again.
     */
    private boolean bHavePattern = false;
    private boolean bHavePin = false;

    PasswordManager(Context context) {
        mContext = context;
        mConfigStore = ConfigStore.getInstance(mContext);
    }

    public static synchronized PasswordManager getInstance(Context context) {
        if (mPasswordManager != null) {
            return mPasswordManager;
        }

        return new PasswordManager(context);
    }

    /**
     * Hex-encodes the MD5 digest of the text's bytes in the platform default charset, two
     * lowercase digits per byte, so a result is always 32 characters. Returns null if the MD5
     * algorithm is unavailable.
     */
    public static String getMd5(String text) {
        MessageDigest digest = null;
        try {
            digest = java.security.MessageDigest.getInstance("MD5");
            digest.reset();
            digest.update(text.getBytes());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        String md5String = null;
        if (digest != null) {
            StringBuffer sb = new StringBuffer();
            byte[] bs = digest.digest();
            for (int i = 0; i < bs.length; i++) {
                // Masking with 0xFF stops sign extension, so byte -1 gives "ff" rather than
                // "ffffffff". toHexString drops leading zeros, so single-digit values get a "0"
                // prefix to keep the width fixed; for example, 0x0A becomes "0a".
                if (Integer.toHexString(0xFF & bs[i]).length() == 1) {
                    sb.append("0").append(Integer.toHexString(0xFF & bs[i]));
                } else {
                    sb.append(Integer.toHexString(0xFF & bs[i]));
                }
            }

            md5String = sb.toString();
        }

        return md5String;

    }

    public boolean setHelperQuesion(String strQuesion, String strAnswer,
                                    String strAccount) {

        return false;
    }

    public boolean updateHelperQuesion(String strQuesion, String strAnswer,
                                       String strAccount) {

        return false;
    }

    public boolean bHavePatternPwd() {
        if (bHavePattern) {
            return bHavePattern;
        }

        String strPwd = mConfigStore.getPatternPassword();

        if (TextUtils.isEmpty(strPwd)) {
            return false;
        } else {
            bHavePattern = true;
            return true;
        }
    }

    public void setNinePwd(String strPwd) {
        strPwd = getMd5(strPwd);
        mConfigStore.setPatternPassword(strPwd);
    }

    /**
     * Empty input is rejected before hashing.
     */
    public boolean checkNinePwd(String strPwd) {

        if (TextUtils.isEmpty(strPwd))
            return false;

        String strMd5NewPwd = getMd5(strPwd);
        String strCurMd5Pwd = mConfigStore.getPatternPassword();

        // An empty stored digest means no password has been set, so every attempt fails instead of
        // matching against nothing.
        if (!TextUtils.isEmpty(strMd5NewPwd)
                && !TextUtils.isEmpty(strCurMd5Pwd)
                && strMd5NewPwd.equals(strCurMd5Pwd)) {
            return true;
        }
        return false;
    }

    public boolean isHavePinPwd() {
        if (bHavePin) {
            return bHavePin;
        }

        String strPwd = mConfigStore.getPinPassword();

        if (TextUtils.isEmpty(strPwd)) {
            return false;
        } else {
            bHavePin = true;
            return true;
        }
    }


    /**
     * Empty PINs are ignored, leaving any stored digest as it was.
     */
    public void setPinPwd(String strPwd) {
        if (TextUtils.isEmpty(strPwd))
            return;
        strPwd = getMd5(strPwd);
        mConfigStore.setPinPassword(strPwd);
    }

    /**
     * Uses the same digest comparison as checkNinePwd, but against the stored PIN digest.
     */
    public boolean checkPinPwd(String strPwd) {

        String strMd5NewPwd = getMd5(strPwd);
        String strCurMd5Pwd = mConfigStore.getPinPassword();

        if (!TextUtils.isEmpty(strMd5NewPwd)
                && !TextUtils.isEmpty(strCurMd5Pwd)
                && strMd5NewPwd.equals(strCurMd5Pwd)) {
            return true;
        }
        return false;
    }

}
