package com.brironia.applock;

import android.content.pm.IPackageDataObserver;

public final class CacheClearObserver extends IPackageDataObserver.Stub
{
    final CacheActivity activity;

    public CacheClearObserver(CacheActivity cacheactivity)
    {
        activity = cacheactivity;
    }

    @Override
    public final void onRemoveCompleted(String s, boolean flag)
    {
        // This runs on a binder thread, so it only posts message 2 to the activity's handler.
        activity.handler.sendEmptyMessage(2);
    }
}
