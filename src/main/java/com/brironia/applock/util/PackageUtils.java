/*
 * Static helpers built on PackageManager and intents: an address check for the recovery e-mail,
 * checks for the store and for a browser, opening this app's store page, and the lists of packages
 * the lock leaves out. Every lookup that can throw NameNotFoundException turns it into false
 * instead of passing it on.
 */
package com.brironia.applock.util;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Checks the app makes about e-mail addresses, the store and browser, and which packages stand
 * outside the lock.
 */
public final class PackageUtils {
    public static final String STORE_PACKAGE = "com.android.vending";

    private static final Pattern EMAIL = Pattern.compile(
            "^(?=[^@]{2})[a-z0-9A-Z]+([-|_|\\.][a-z0-9A-Z]+)*@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$");

    private PackageUtils() {
    }

    public static boolean isValidEmail(String email) {
        // Null gives false instead of throwing in the matcher.
        return email != null && EMAIL.matcher(email).matches();
    }

    /**
     * The recovery mail goes out over the network, so it can be offered only where the app asks for
     * that (normal, granted at install) permission.
     */
    public static boolean isEmailAvailable(Context context) {
        try {
            String[] asked = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_PERMISSIONS).requestedPermissions;
            // Reads this app's own manifest, so the answer depends on what the app requests, not
            // on any user grant; a manifest with no permissions gives null and so false.
            return asked != null && Arrays.asList(asked).contains(Manifest.permission.INTERNET);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Whether the store app is installed. */
    public static boolean isStoreInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(STORE_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Whether the store app is installed and not disabled. */
    public static boolean isStoreEnabled(Context context) {
        try {
            return context.getPackageManager().getApplicationInfo(STORE_PACKAGE, 0).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Whether something on the device opens web pages. */
    public static boolean isBrowserAvailable(Activity activity) {
        // Any activity that can view a bare http URI counts as a browser.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"));
        return !activity.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    /** Opens this app's page in the store; false when nothing can show it. */
    public static boolean openPlayStorePage(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + context.getPackageName()));
        // Needed when context is not an Activity, because starting an activity from another
        // context without a new task is rejected.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /** The home-screen apps. */
    public static List<String> getLauncherPackages(PackageManager pm) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        return packagesOf(pm.queryIntentActivities(intent, 0));
    }

    /** Parts of the system itself, which are never listed for locking: the home screens and the system UI. */
    public static List<String> getSystemPackages(PackageManager pm) {
        List<String> packages = getLauncherPackages(pm);
        // getLauncherPackages returns a new list, so adding the framework and the system UI here
        // changes no shared state.
        packages.add("android");
        packages.add("com.android.systemui");
        return packages;
    }

    /** Apps that must stay reachable: the dialer, for emergency calls. */
    public static List<String> getIgnoredPackages(Context context) {
        return packagesOf(context.getPackageManager().queryIntentActivities(new Intent(Intent.ACTION_DIAL), 0));
    }

    private static List<String> packagesOf(List<ResolveInfo> infos) {
        List<String> packages = new ArrayList<>();
        for (ResolveInfo info : infos) {
            ApplicationInfo ai = info.activityInfo.applicationInfo;
            // Several activities of one app resolve separately, so names are deduplicated while
            // keeping the order in which they are first seen.
            if (!packages.contains(ai.packageName)) {
                packages.add(ai.packageName);
            }
        }
        return packages;
    }
}
