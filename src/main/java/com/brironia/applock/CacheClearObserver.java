/*
 * Receives the package manager's callback when a cache or data removal finishes and posts message
 * 2 to the owning CacheActivity's handler.
 */
package com.brironia.applock;

import android.content.pm.IPackageDataObserver;

public final class CacheClearObserver extends IPackageDataObserver.Stub
{
    final CacheActivity activity;

    public CacheClearObserver(CacheActivity cacheActivity)
    {
        activity = cacheActivity;
    }

    @Override
    public final void onRemoveCompleted(String packageName, boolean succeeded)
    {
        // The package name and success flag are ignored, so message 2 is sent whether or not the
        // removal succeeded.
        activity.handler.sendEmptyMessage(2);
    }
}
