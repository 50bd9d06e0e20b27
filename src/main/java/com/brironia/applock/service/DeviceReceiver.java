/*
 * Device admin receiver that hands every broadcast to DeviceAdminReceiver's default handling
 * unchanged.
 */
package com.brironia.applock.service;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

public class DeviceReceiver extends DeviceAdminReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		super.onReceive(context, intent);

	}

}
