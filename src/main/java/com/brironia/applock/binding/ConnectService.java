/*
 * Serves the Connect binder by relaying app events to one client callback. The first registration
 * adds a single listener to AppRegistry that forwards each start and stop event's package name to
 * whichever callback is current.
 */
package com.brironia.applock.binding;

import android.content.Context;
import android.os.RemoteException;

import com.brironia.applock.event.AppRegistry;
import com.brironia.applock.event.Event;
import com.brironia.applock.event.EventListener;

public final class ConnectService extends ConnectStub {
	/**
	 * volatile so the listener reads the latest callback stored by registerCallback.
	 */
	volatile ConnectCallback callback;
	private boolean listening;
	private Context context;
	public ConnectService(Context context) {
		this.context = context;
	}

	@Override
	public final void registerCallback(ConnectCallback cb) {
		// The listener is added on the first call alone, a null callback too. Later calls just swap
		// the target.
		if (!listening) {
			listening = true;
			AppRegistry.getInstance().register(new EventListener() {
				@Override
				public void onStop(Event evt) {
					// Read once into a local so the null check and the call use the same object
					// even if registerCallback swaps it meanwhile.
					ConnectCallback cb = callback;
					if(cb != null) {
						// A failed remote call is dropped and the listener stays registered for
						// later events.
						try {
							cb.notifyStop(evt.getPackageName());
						} catch (RemoteException ignored) {
						}
					}
				}

				@Override
				public void onStart(Event evt) {
					ConnectCallback cb = callback;
					if(cb != null) {
						try {
							cb.notifyStart(evt.getPackageName());
						} catch (RemoteException ignored) {
						}
					}
				}
			});
		}
		callback = cb;
	}
}
