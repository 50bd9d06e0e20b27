/*
 * Keeps one process-wide registry of listeners grouped by event name, created on first getInstance
 * call. Callers register with addListener, unregister with removeListener and fire with dispatch,
 * which calls onEvent on each listener under that name.
 */
package com.brironia.applock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class EventDispatcher
{

    private static EventDispatcher instance = null;
    private Map listeners;

    private EventDispatcher()
    {
        listeners = new HashMap();
    }

    public static EventDispatcher getInstance()
    {
        if(instance == null)
            instance = new EventDispatcher();
        return instance;
    }

    public final void addListener(String name, EventListener listener)
    {
        List list = (List)listeners.get(name);
        if(list == null)
        {
            list = new ArrayList();
            listeners.put(name, list);
        }
        // A listener added twice under the same name is stored once, so it runs once per dispatch.
        if(!list.contains(listener))
            list.add(listener);
    }

    public final void removeListener(String name, EventListener listener)
    {
        List list = (List)listeners.get(name);
        if(list != null && list.contains(listener))
        {
            list.remove(listener);
            // Empty lists are dropped, so the map only holds names that still have listeners.
            if(list.size() == 0)
                listeners.remove(name);
        }
    }

    public final void dispatch(String name)
    {
        List list = (List)listeners.get(name);
        if(list != null)
        {
            // Listeners run in registration order, and size is re-read on each pass, so a listener
            // added during dispatch is called in the same pass.
            for(int i = 0; i < list.size(); i++)
                ((EventListener)list.get(i)).onEvent();

        }
    }
}
