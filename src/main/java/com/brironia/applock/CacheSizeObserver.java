/*
 * Receives package size statistics from the package manager's binder callback and forwards them to
 * the owning CacheActivity's handler as message 1, with the PackageStats as its obj.
 */
package com.brironia.applock;

import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageStats;
import android.os.Message;

public final class CacheSizeObserver extends IPackageStatsObserver.Stub
{
    final CacheActivity activity;

    public CacheSizeObserver(CacheActivity cacheActivity)
    {
        activity = cacheActivity;
    }

    @Override
    public final void onGetStatsCompleted(PackageStats stats, boolean succeeded)
    {
        // A failed query sends nothing, so the handler never gets message 1 for it.
        if(succeeded)
        {
            Message message = activity.handler.obtainMessage();
            message.what = 1;
            message.obj = stats;
            activity.handler.sendMessage(message);
        }
    }
}
