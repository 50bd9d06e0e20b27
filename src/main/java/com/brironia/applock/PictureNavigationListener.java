/*
 * Switches PictureListActivity to the album picked from the action bar's navigation list: it runs
 * the activity's before-change hook, builds a new MediaPictureAdapter for that album, attaches it
 * to the grid and runs the after-change hook.
 */
package com.brironia.applock;

import android.support.v7.app.ActionBar;

import com.brironia.applock.adapter.MediaPictureAdapter;

final class PictureNavigationListener
    implements ActionBar.OnNavigationListener
{
    final PictureListActivity activity;

    PictureNavigationListener(PictureListActivity activity)
    {
        this.activity=activity;
    }

    @Override
    public final boolean onNavigationItemSelected(int itemPosition, long itemId)
    {
        PictureListActivity.beforeAlbumChanged(activity);
        // The item position indexes albums, so the navigation list must keep the same order.
        activity.currentAlbum = activity.albums.get(itemPosition);
        activity.adapter = new MediaPictureAdapter(activity.getApplicationContext(), activity.currentAlbum, activity.imageLoader, activity.screenWidth, activity.gridView);
        activity.gridView.setAdapter(activity.adapter);
        PictureListActivity.afterAlbumChanged(activity);
        // Returning false reports the selection as not handled.
        return false;
    }
}
