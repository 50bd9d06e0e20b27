/*
 * Callback that EventDispatcher calls on each dispatch of a name it is registered under.
 */
package com.brironia.applock;

public interface EventListener
{

    public abstract void onEvent();
}
