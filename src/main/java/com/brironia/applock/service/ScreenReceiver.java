/*
 * While registered, passes screen-off and screen-on broadcasts to the MonitorImpl singleton.
 */
package com.brironia.applock.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.brironia.applock.monitor.MonitorImpl;

/**
 * Screen off / on, registered at run time by PrivacyService (these broadcasts reach no manifest
 * receiver), passed on to the monitor.
 */
public class ScreenReceiver extends BroadcastReceiver {

	public void register(Context context) {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		// register and unregister must use the same context; unregistering a receiver that is not
		// registered throws IllegalArgumentException.
		context.registerReceiver(this, filter);
	}

	public void unregister(Context context) {
		context.unregisterReceiver(this);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Any other action is ignored.
		if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
			MonitorImpl.getIns().onScreenClose();
		} else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
			MonitorImpl.getIns().onScreenOpen();
		}
	}
}
