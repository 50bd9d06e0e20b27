/*
 * Background service that keeps a screen broadcast receiver and the MonitorImpl singleton running
 * for as long as the service lives, and gives binding clients a ConnectService. The monitor
 * receives onCreate, onStart and onDestroy in step with the service's own callbacks.
 */
package com.brironia.applock.service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.brironia.applock.binding.ConnectService;
import com.brironia.applock.monitor.MonitorImpl;
import com.brironia.applock.monitor.MonitorLifecycle;

/**
 * @Description:监控进程服务
 */
public class PrivacyService extends Service {

	private ConnectService binder;

	@Override
	public IBinder onBind(Intent intent) {
		// One binder is built on the first bind and reused for every bind after it.
		if(binder == null){
			binder= new ConnectService(getApplicationContext());
		}
		return binder; //代理
	}

	// 屏幕广播接收者
	private ScreenReceiver screenReceiver;

	private MonitorLifecycle monitor;

	@Override
	public void onCreate() {
		super.onCreate();
		// 注册屏幕广播接受者
		screenReceiver = new ScreenReceiver();
		screenReceiver.register(getApplicationContext());
		// The service goes foreground only on API 17 and below, with an empty notification under
		// id 1220.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			startForeground(1220, new Notification());
		}
		// 检测器启动相当于service的生命周期
		monitor = MonitorImpl.getIns();
		monitor.onCreate(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		monitor.onDestroy();
		// 注销屏幕广播接受者
		if (screenReceiver != null) {
			screenReceiver.unregister(getApplicationContext());
		}
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		monitor.onStart();
	}
}
