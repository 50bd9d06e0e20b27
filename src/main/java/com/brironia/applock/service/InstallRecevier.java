/*
 * Reacts to package broadcasts by marking the app list as changed and telling the reloader's
 * listener which package was added or removed.
 */
package com.brironia.applock.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brironia.applock.appchange.AppChangeListener;
import com.brironia.applock.appchange.AppListReloader;
import com.brironia.applock.util.ConfigStore;

public class InstallRecevier extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent) {
		AppChangeListener listener = AppListReloader.getListener();
		// The data URI has the form package:<name>, so its scheme-specific part is the bare
		// package name.
		String pkgName = intent.getData().getSchemeSpecificPart();
		// 修改更改标志位
		ConfigStore.getInstance(context).markAppChanged();
		// The changed flag is set for every action, including replacement, which gets no listener
		// call.
		if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
			listener.onAppInstalled(pkgName);
		} else if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
			listener.onAppRemoved(pkgName);
		} else if (intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED)) {
		}
	}

}
