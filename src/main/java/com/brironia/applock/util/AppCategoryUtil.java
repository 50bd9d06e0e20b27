/*
 * A static table from package name to description string resource, built once when the class
 * loads. Both lookups read the same map, so a package is suggested exactly when it has a
 * description.
 */
package com.brironia.applock.util;

import com.brironia.applock.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The apps worth locking first (the "recommended to lock" section of the app list) and the line
 * shown under each of them.
 */
public final class AppCategoryUtil {
    /**
     * Insertion order is kept, so the suggested list comes out in the order of the put calls
     * below, with settings first.
     */
    private static final Map<String, Integer> DESCRIPTIONS = new LinkedHashMap<>();

    static {
        DESCRIPTIONS.put("com.android.settings", R.string.app_desc_settings);
        DESCRIPTIONS.put("com.android.vending", R.string.app_desc_store);
        DESCRIPTIONS.put("com.android.packageinstaller", R.string.app_desc_installer);
        DESCRIPTIONS.put("com.android.gallery3d", R.string.app_desc_photos);
        // Several packages share one description; both photo apps, for example, map to
        // app_desc_photos.
        DESCRIPTIONS.put("com.google.android.apps.photos", R.string.app_desc_photos);
        DESCRIPTIONS.put("com.android.contacts", R.string.app_desc_contacts);
        DESCRIPTIONS.put("com.google.android.contacts", R.string.app_desc_contacts);
        DESCRIPTIONS.put("com.android.mms", R.string.app_desc_messages);
        DESCRIPTIONS.put("com.google.android.apps.messaging", R.string.app_desc_messages);
        DESCRIPTIONS.put("com.android.email", R.string.app_desc_mail);
        DESCRIPTIONS.put("com.google.android.gm", R.string.app_desc_mail);
        DESCRIPTIONS.put("com.whatsapp", R.string.app_desc_chats);
        DESCRIPTIONS.put("com.facebook.orca", R.string.app_desc_chats);
        DESCRIPTIONS.put("org.telegram.messenger", R.string.app_desc_chats);
        DESCRIPTIONS.put("com.facebook.katana", R.string.app_desc_social);
        DESCRIPTIONS.put("com.instagram.android", R.string.app_desc_social);
    }

    private AppCategoryUtil() {
    }

    /** Packages listed under "recommended to lock"; never null. */
    public static List<String> getSuggestedPackages() {
        // A fresh copy on each call, so callers may sort or trim it without touching the table.
        return new ArrayList<>(DESCRIPTIONS.keySet());
    }

    /** The string shown under the app's name, or 0 when the package has none. */
    public static int getDescriptionResId(String pkgName) {
        Integer resId = DESCRIPTIONS.get(pkgName);
        // Unlisted names and null find no entry and give 0; "com.whatsapp" gives app_desc_chats.
        return resId == null ? 0 : resId;
    }
}
