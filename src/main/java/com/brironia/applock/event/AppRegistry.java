/*
 * Holds one lazily created registry for the whole process. Listeners are added with register, and
 * each foreground change is passed to all of them as new Event objects.
 */
package com.brironia.applock.event;

import android.text.TextUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Process-wide list of listeners for apps coming and going. The monitor reports each change of the
 * foreground app; ConnectService registers the listener that passes it to the bound client.
 */
public final class AppRegistry {
    private static AppRegistry instance;
    /**
     * Copy-on-write, so a listener can be registered while a change is being delivered; the
     * running loop keeps its old snapshot.
     */
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();

    public static synchronized AppRegistry getInstance() {
        if (instance == null) {
            instance = new AppRegistry();
        }
        return instance;
    }

    public void register(EventListener listener) {
        listeners.add(listener);
    }

    /**
     * The foreground app changed from one package to another; an empty name is no app.
     */
    public void onForegroundChanged(String oldPkg, String newPkg) {
        // Each listener gets onStop for the old app before onStart for the new one: going from "a"
        // to "b" gives stop(a) then start(b), and going from "a" to "" gives only stop(a).
        for (EventListener listener : listeners) {
            if (!TextUtils.isEmpty(oldPkg)) {
                listener.onStop(new Event(oldPkg));
            }
            if (!TextUtils.isEmpty(newPkg)) {
                listener.onStart(new Event(newPkg));
            }
        }
    }
}
