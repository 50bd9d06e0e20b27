/*
 * Callback invoked with an app bean after its lock state is toggled.
 */
package com.brironia.applock.adapter;

import com.brironia.applock.bean.AppBean;

/**
 * 应用锁图标状态更新监听器接口
 */
public interface AppLockListener {
	
	public void onLockChanged(AppBean item);

}
