package com.brironia.applock.bean;

import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;

import java.lang.ref.SoftReference;

/**
 * One launchable app in the list. Equality depends on the package name alone.
 */
public final class AppBean {
	public String path = "";
	public String appName = "";
	public int appType = 0;  // 1: system, 2: others
	public boolean isLocked = false;
	public long lockTime = 0;
	public String password = "";
	public String pkgName = "";
	public long lastTime = 0;
	public boolean bSuggest = false;
	public int sort;
	public ActivityInfo activityInfo = null;
	/**
	 * A soft reference lets the icon be reclaimed under memory pressure, so readers must handle a
	 * cleared reference.
	 */
	public SoftReference<Drawable> icon = null;

	@Override
	public final boolean equals(Object o) {
		AppBean another;
		try {
			// Any object that is not an AppBean compares unequal instead of throwing.
			another = ((AppBean)o);
		} catch (Exception e)
		{
			return false;
		}
		// Beans with the same package name are equal, whatever their other fields hold; null (which
		// the cast lets through) is equal to none.
		return another != null && pkgName.equals(another.pkgName);
	}

	@Override
	public final String toString() {
		return "AppBean [path=" + path + ", appName=" + appName + ", appType=" + appType + ", isLocked=" + isLocked
				+ ", lockTime=" + lockTime + ", password=" + password + ", pkgName=" + pkgName + ", icon=" + icon + ", lastTime="
				+ lastTime + ", bSuggest=" + bSuggest + ", sort=" + sort + "]";
	}
}
