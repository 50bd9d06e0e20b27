/*
 * Persists app settings through a content provider. Each typed getter builds a URI from the key
 * and a one-digit type code, asks the resolver via getType, and parses the returned string,
 * falling back to a default when it is null or empty. Each setter stringifies the value and
 * inserts key, value and code as one row. The public accessors pair these helpers with fixed key
 * names, so a key's getter and setter must use the same type code.
 */
package com.brironia.applock.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

public final class ConfigStore {
    private Context context;
    private ContentResolver resolver = null;
    /**
     * Holds the single shared store; getInstance creates it lazily while holding the class lock.
     */
    public static ConfigStore instance;

    private ConfigStore(Context context) {
        this.context = context;
        if (resolver == null) {
            resolver = this.context.getContentResolver();
        }
    }

    /**
     * Only the first call's context is kept for the life of the process; later calls ignore their
     * argument, so passing the application context avoids holding an Activity.
     */
    public synchronized static ConfigStore getInstance(Context context) {
        if (instance == null) {
            instance = new ConfigStore(context);
        }
        return instance;
    }

    /**
     * The value returns as the MIME type string of the URI, not through a cursor. For example,
     * getInt("UL", 1) asks for the provider path ending in /UL/2 and parses whatever comes back.
     */
    private synchronized String queryConfig(String key, String what) {
        Uri uri = Uri.parse("content://com.brironia.applock.configprovicer/" + key + "/" + what);
        return resolver.getType(uri);
    }

    /**
     * Writes go to the provider's base URI as one row of key, stringified value and type code;
     * reading back relies on the provider answering getType for the matching key and code.
     */
    private synchronized void saveConfig(String key, String value, String what) {
        ContentValues values = new ContentValues();
        values.put("config_key", key);
        values.put("config_value", value);
        values.put("cong_what", what);
        Uri uri = Uri.parse("content://com.brironia.applock.configprovicer");
        resolver.insert(uri, values);
    }

    // value type codes: "1" boolean, "2" int, "3" string, "4" long
    private boolean getBoolean(String key, boolean def) {
        String value = queryConfig(key, "1");
        if (!TextUtils.isEmpty(value)) {
            // Boolean.parseBoolean gives true only for "true" in any letter case; any other stored
            // text reads as false, not as the default.
            return Boolean.parseBoolean(value);
        } else {
            return def;
        }
    }

    private String getString(String key, String def) {
        String value = queryConfig(key, "3");
        if (!TextUtils.isEmpty(value)) {
            return value;
        } else {
            return def;
        }
    }

    private int getInt(String key, int def) {
        String value = queryConfig(key, "2");
        if (!TextUtils.isEmpty(value)) {
            // Stored text that is not a decimal int makes Integer.parseInt throw
            // NumberFormatException, which reaches the caller.
            return Integer.parseInt(value);
        } else {
            return def;
        }
    }

    /**
     * Takes no default: an absent or empty value reads as 0, so the long settings start at zero.
     */
    private long getLong(String key) {
        String value = queryConfig(key, "4");
        if (!TextUtils.isEmpty(value)) {
            return Long.parseLong(value);
        }
        return 0;
    }

    private void putString(String key, String value) {
        saveConfig(key, value, "3");
    }

    private void putInt(String key, int value) {
        // Appending "" gives the decimal text, e.g. 300 becomes "300", which getInt parses back
        // under the same code "2".
        saveConfig(key, value + "", "2");
    }

    private void putLong(String key, long value) {
        saveConfig(key, value + "", "4");
    }

    private void putBoolean(String key, boolean value) {
        saveConfig(key, value + "", "1");
    }

    public int getUnlockType() {
        // An unset unlock type reads as 1 (PIN), not 0.
        return getInt("UL", 1);
    }

    public void setUnlockType(int type) {
        putInt("UL", type);
    }

    /**
     * Both password getters return an empty string when nothing is stored, which is how an unset
     * password appears to callers.
     */
    public String getPinPassword() {
        return getString("pinp", "");
    }

    public void setPinPassword(String pwd) {
        putString("pinp", pwd);
    }

    public String getPatternPassword() {
        return getString("patp", "");
    }

    public void setPatternPassword(String pwd) {
        putString("patp", pwd);
    }

    public String getLastUnlockedPackage() {
        return getString("lupn", "");
    }

    public void setLastUnlockedPackage(String pkgName) {
        putString("lupn", pkgName);
    }

    public long getExitTime() {
        return getLong("exitTime");
    }

    public void setExitTime(long time) {
        putLong("exitTime", time);
    }

    /**
     * Defaults to true, so the lock counts as enabled before anything is saved.
     */
    public boolean isLockEnabled() {
        return getBoolean("bOpen", true);
    }

    public void setLockEnabled(boolean enabled) {
        putBoolean("bOpen", enabled);
    }

    public boolean isAllowed() {
        return getBoolean("isAllow", false);
    }

    public void setAllowed(boolean isAllow) {
        putBoolean("isAllow", isAllow);
    }

    public boolean isPatternShown() {
        return getBoolean("pattern_show", true);
    }

    public void setPatternShown(boolean show) {
        putBoolean("pattern_show", show);
    }

    public boolean isHapticFeedbackOn() {
        return getBoolean("is_haptic_feeback", false);
    }

    public void setHapticFeedbackOn(boolean on) {
        putBoolean("is_haptic_feeback", on);
    }

    public boolean isAppChanged() {
        return getBoolean("app_change", false);
    }

    /**
     * Like the other mark methods, this only ever writes true; nothing in this class sets the flag
     * back to false.
     */
    public void markAppChanged() {
        putBoolean("app_change", true);
    }

    public int getDisguiseType() {
        return getInt("disguiseType", 300);
    }

    public void setDisguiseType(int type) {
        putInt("disguiseType", type);
    }

    public boolean isDisguiseRead() {
        return getBoolean("disg_be_read", false);
    }

    public void markDisguiseRead() {
        putBoolean("disg_be_read", true);
    }

    public String getEmailAddress() {
        return getString("emailAddress", "");
    }

    public void setEmailAddress(String email) {
        putString("emailAddress", email);
    }

    public String getTempEmailAddress() {
        return getString("emailAddressTemp", "");
    }

    public void setTempEmailAddress(String email) {
        putString("emailAddressTemp", email);
    }

    public String getAuthCode() {
        return getString("authCode", "");
    }

    public void setAuthCode(String code) {
        putString("authCode", code);
    }

    public void setPwdRetrieveCountdownTime(long time) {
        putLong("pwd_retrv_countdown_time", time);
    }

    public long getPwdRetrieveCountdownTime() {
        return getLong("pwd_retrv_countdown_time");
    }

    public boolean isSecretScanned() {
        return getBoolean("secret_have_scaned", false);
    }

    public void markSecretScanned() {
        putBoolean("secret_have_scaned", true);
    }

    public int getDecorHeight() {
        return getInt("decor_higth", 0);
    }

    public void setDecorHeight(int height) {
        putInt("decor_higth", height);
    }

    /**
     * Falls back to "default", which ThemeHelper looks up in its theme map.
     */
    public String getThemeName() {
        return getString("theme_name", "default");
    }

    public void setThemeName(String theme) {
        putString("theme_name", theme);
    }

    /**
     * Only writes false; the getter defaults to true, so the card stays visible until this is
     * called.
     */
    public void hidePhotoVaultCard() {
        putBoolean("photo_valut_card_visible", false);
    }

    public boolean isPhotoVaultCardVisible() {
        return getBoolean("photo_valut_card_visible", true);
    }

    public boolean hasShownDisguiseCard() {
        return getBoolean("have_show_disguise_card", false);
    }

    public void markDisguiseCardShown() {
        putBoolean("have_show_disguise_card", true);
    }

    public void setSecretVideoRedress(String path) {
        putString("secret_video_should_be_redress", path);
    }

    public String getSecretVideoRedress() {
        return getString("secret_video_should_be_redress", "");
    }
}
