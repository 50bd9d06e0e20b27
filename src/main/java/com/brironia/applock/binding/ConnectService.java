package com.brironia.applock.binding;

import android.content.Context;
import android.os.RemoteException;

import com.brironia.applock.event.AppRegistry;
import com.brironia.applock.event.Event;
import com.brironia.applock.event.EventListener;

public final class ConnectService extends ConnectStub {
	ConnectCallback callback;
	private Context context;
	public ConnectService(Context context) {
		this.context = context;
	}

	@Override
	public final void registerCallback(ConnectCallback cb) {
		// The listener is added only while no callback is held. Later calls just swap the target.
		if (callback == null) {
			AppRegistry.getInstance().register(new EventListener() {
				@Override
				public void onStop(Event evt) {
					if(callback != null) {
						try {
							callback.notifyStop(evt.getPackageName());
						} catch (RemoteException ignored) {
						}
					}
				}

				@Override
				public void onStart(Event evt) {
					if(callback != null) {
						try {
							callback.notifyStart(evt.getPackageName());
						} catch (RemoteException ignored) {
						}
					}
				}
			});
		}
		// The listener reads this field at every event, so the newest callback receives it.
		callback = cb;
	}
}
