/*
 * Draws a lock toggle widget from ConfigStore state and handles its two click broadcasts.
 * WIDGET_CHANGE flips the lock directly, while WIDGET_CLICK opens WidgetPwdActivity so the lock
 * can be turned off behind a password; buildRemoteViews decides which of the two the widget sends.
 * Every broadcast received ends with all widget instances redrawn from the new state.
 */
package com.brironia.applock.service;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.brironia.applock.R;
import com.brironia.applock.WidgetPwdActivity;
import com.brironia.applock.util.ConfigStore;

/**
 * @Description: 桌面小部件
 */
public class WidgetProvider extends AppWidgetProvider {

	private int requestCode = 397876;

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		appWidgetManager.updateAppWidget(appWidgetIds,buildRemoteViews(context));
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		boolean toggleState = ConfigStore.getInstance(context).isLockEnabled();
		if ("com.brironia.applock.WIDGET_CHANGE".equals(intent.getAction())) {
			// 已设置密码时，关闭锁需经过密码验证界面
			if (!toggleState || !hasPassword(context)) {
				if (toggleState) {
					Toast.makeText(context, context.getResources().getString(R.string.toast_app_is_stopped), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(context, context.getResources().getString(R.string.toast_app_is_running), Toast.LENGTH_SHORT).show();
				}
				toggleState = !toggleState;
				ConfigStore.getInstance(context).setLockEnabled(toggleState);
			}

		} else if ("com.brironia.applock.WIDGET_CLICK".equals(intent.getAction())) {
			// Starting an activity from a receiver context needs FLAG_ACTIVITY_NEW_TASK;
			// CLEAR_TASK also drops any activities already in that task.
			if(toggleState){
				Intent pwdIntent = new Intent(context, WidgetPwdActivity.class);
				pwdIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
				context.startActivity(pwdIntent);
			}
		}
		// The widget is redrawn after every broadcast, including the standard widget ones, so the
		// view follows the stored lock state.
		ComponentName componentName = new ComponentName(context, WidgetProvider.class);
		RemoteViews remoteViews = buildRemoteViews(context);
		AppWidgetManager.getInstance(context).updateAppWidget(componentName, remoteViews);
	}

	/**
	 * True when either a PIN or a pattern password is stored.
	 */
	private static boolean hasPassword(Context context) {
		ConfigStore store = ConfigStore.getInstance(context);
		return !(TextUtils.isEmpty(store.getPinPassword()) && TextUtils.isEmpty(store.getPatternPassword()));
	}

	/**
	 * Three cases: lock on with a password shows the on layout wired to WIDGET_CLICK; lock on
	 * without a password and lock off both show the off layout wired to WIDGET_CHANGE.
	 */
	private static RemoteViews buildRemoteViews(Context context) {
		boolean toggleState = ConfigStore.getInstance(context).isLockEnabled();
		RemoteViews parentView = new RemoteViews(context.getPackageName(), R.layout.widget_toggle);
		RemoteViews toggleView = null;
		if (toggleState) {
			boolean havePwd = TextUtils.isEmpty(ConfigStore.getInstance(context).getPinPassword()) && TextUtils.isEmpty(ConfigStore.getInstance(context).getPatternPassword()) ? false : true;
			if(havePwd){
				toggleView = new RemoteViews(context.getPackageName(), R.layout.widget_toggle_on);
				// Clearing the container first keeps repeated redraws from stacking child views.
				parentView.removeAllViews(R.id.widget_anim);
				// Both actions use request code 0, but their different actions keep the two
				// PendingIntents distinct.
				parentView.setOnClickPendingIntent(R.id.widget_anim, PendingIntent.getBroadcast(context, 0, new Intent("com.brironia.applock.WIDGET_CLICK"), 0));
				parentView.addView(R.id.widget_anim, toggleView);
			}else{
				toggleView = new RemoteViews(context.getPackageName(), R.layout.widget_toggle_off);
				parentView.removeAllViews(R.id.widget_anim);
				parentView.setOnClickPendingIntent(R.id.widget_anim, PendingIntent.getBroadcast(context, 0, new Intent("com.brironia.applock.WIDGET_CHANGE"), 0));
				parentView.addView(R.id.widget_anim, toggleView);
			}
		} else {
			toggleView = new RemoteViews(context.getPackageName(), R.layout.widget_toggle_off);
			parentView.removeAllViews(R.id.widget_anim);
			parentView.setOnClickPendingIntent(R.id.widget_anim, PendingIntent.getBroadcast(context, 0, new Intent("com.brironia.applock.WIDGET_CHANGE"), 0));
			parentView.addView(R.id.widget_anim, toggleView);
		}
		return parentView;
	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
	}

	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
	}

}
