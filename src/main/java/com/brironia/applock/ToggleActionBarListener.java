/*
 * Toggles the support action bar of PictureViewerActivity on each click, hiding it when shown and
 * showing it otherwise, then calls the matching activity hook.
 */
package com.brironia.applock;

import android.view.View;

final class ToggleActionBarListener
    implements android.view.View.OnClickListener
{
    final PictureViewerActivity activity;

    ToggleActionBarListener(PictureViewerActivity pictureViewerActivity)
    {
        activity=pictureViewerActivity;
    }

    @Override
    public final void onClick(View view)
    {
        if(activity.getSupportActionBar().isShowing())
        {
            activity.getSupportActionBar().hide();
            PictureViewerActivity.onActionBarHidden(activity);
        } else
        {
            activity.getSupportActionBar().show();
            PictureViewerActivity.onActionBarShown(activity);
        }
    }
}
