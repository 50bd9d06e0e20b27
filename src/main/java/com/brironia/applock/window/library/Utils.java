/*
 * Static helpers that read the device lock settings and the status bar height and that toggle the
 * keyguard; a read that fails falls back to zero or false instead of throwing.
 */
package com.brironia.applock.window.library;

import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class Utils {

	public static final String PASSWORD_TYPE_KEY = "lockscreen.password_type";

	/** Only the lock that disabled the keyguard can enable it again, so both calls share it. */
	private static KeyguardManager.KeyguardLock sKeyguardLock;

	public static int getStatusBarHeight(Context context) {
		int result = 0;
		try {
			// Reads the status bar dimension id by reflection; any failure returns 0.
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("status_bar_height");
			int dimenId = (Integer) field.get(obj);
			result = context.getResources().getDimensionPixelSize(dimenId);
		} catch (Exception e) {
			return result;
		}
		return result;
	}

	public static boolean hasPattern(Context context) {
		boolean ret = false;
		try {
			// A missing setting throws, which leaves the result false.
			ret = Settings.System.getInt(context.getContentResolver(),
					"lock_pattern_autolock") != 0;
		} catch (Settings.SettingNotFoundException ignored) {}
		return ret;
	}

	public static boolean hasPassword(Context context) {
		// Defaults to 0 when the setting is absent, which matches none of the three qualities, so
		// the result is false.
		long id = Settings.Secure.getLong(context.getContentResolver(),
				PASSWORD_TYPE_KEY, 0L);
		if ((id == DevicePolicyManager.PASSWORD_QUALITY_NUMERIC) || (id == DevicePolicyManager.PASSWORD_QUALITY_ALPHABETIC)
				|| (id == DevicePolicyManager.PASSWORD_QUALITY_ALPHANUMERIC)) {
			return true;
		}
		return false;
	}

	public static boolean hasSecure(Context context) {
		KeyguardManager km = (KeyguardManager) context
				.getSystemService(Context.KEYGUARD_SERVICE);
		boolean ret = false;
		// Before Jelly Bean the result is always false.
		if (getSDKVersion() < Build.VERSION_CODES.JELLY_BEAN)
			return ret;
		try {
			// Called by reflection; a missing method, a failed call or a null result leaves the
			// result false.
			Method method = km.getClass().getMethod("isKeyguardSecure",
					new Class[0]);
			ret = ((Boolean) method.invoke(km, new Object[0])).booleanValue();
		} catch (Exception ignored) {
		}

		return ret;
	}

	public static int getSDKVersion() {
		return Build.VERSION.SDK_INT;
	}

	@SuppressWarnings("deprecation")
	public static void disableKeyguard(Context context) {
		KeyguardManager km = (KeyguardManager) context
				.getSystemService(Context.KEYGUARD_SERVICE);
		// Created once on first use and tagged with the package name, by whichever of the two
		// keyguard calls runs first.
		if (sKeyguardLock == null) {
			sKeyguardLock = km.newKeyguardLock(context.getPackageName());
		}
		try {
			// Failures are swallowed, so the caller cannot tell whether the keyguard was disabled.
			sKeyguardLock.disableKeyguard();
		} catch (Exception ignored) {
		}
	}

	@SuppressWarnings("deprecation")
	public static void reenableKeyguard(Context context) {
		KeyguardManager km = (KeyguardManager) context
				.getSystemService(Context.KEYGUARD_SERVICE);
		if (sKeyguardLock == null) {
			sKeyguardLock = km.newKeyguardLock(context.getPackageName());
		}
		try {
			sKeyguardLock.reenableKeyguard();
		} catch (Exception ignored) {
		}
	}
}
