/*
 * Opens VideoPlayActivity for the video shown in PictureViewerActivity, passing every video in
 * mediaList as the playlist.
 */
package com.brironia.applock;

import android.content.Intent;

import com.brironia.applock.TouchView.ActionListener;

final class PlayVideoListener
    implements ActionListener
{
    final PictureViewerActivity activity;

    PlayVideoListener(PictureViewerActivity activity)
    {
        this.activity=activity;
    }

    @Override
    public final void onAction()
    {
        String playlist = "";
        int playlistPosition = 0;
        int count = 0;
        // build a "#"-separated playlist of all videos and find the current one's position in it
        for(int j = 0; j < activity.mediaList.size(); j++)
        {
            if(!activity.mediaList.get(j).isbVideo())
                continue;
            // count tallies the videos before the current one, giving its playlist index: videos
            // at 1, 4 and 6 with the current at 4 give index 1.
            if(!activity.mediaList.get(activity.viewPager.getCurrentItem()).getPicId().equals(activity.mediaList.get(j).getPicId()))
                count++;
            else
                playlistPosition = count;
            // If the last list item is not a video the string ends in "#", which split drops.
            if(j + 1 != activity.mediaList.size())
                playlist = playlist + activity.mediaList.get(j).getPicId() + "#";
            else
                playlist = playlist + activity.mediaList.get(j).getPicId();
        }

        Intent intent = new Intent(activity, VideoPlayActivity.class);
        intent.putExtra("playlist", playlist.split("#"));
        intent.putExtra("playlistPosition", playlistPosition);
        activity.startActivity(intent);
    }
}
