package com.brironia.applock;

import android.content.Intent;

import com.brironia.applock.TouchView.ActionListener;
import com.brironia.applock.file.bean.MediaBean;

final class PlayVideoListener
    implements ActionListener
{
    final PictureViewerActivity activity;

    PlayVideoListener(PictureViewerActivity picturevieweractivity)
    {
        activity=picturevieweractivity;
    }

    @Override
    public final void onAction()
    {
        String s = "";
        int i = 0;
        int count = 0;
        // build a "#"-separated playlist of all videos and find the current one's position in it
        for(int j = 0; j < activity.mediaList.size(); j++)
        {
            if(!((MediaBean)activity.mediaList.get(j)).isbVideo())
                continue;
            if(!((MediaBean)activity.mediaList.get(activity.viewPager.getCurrentItem())).getPicId().equals(((MediaBean)activity.mediaList.get(j)).getPicId()))
                count++;
            else
                i = count;
            String s1;
            // A trailing "#" is left when the last video is not the last item, and split drops the
            // trailing empty string. Ids must not contain "#".
            if(j + 1 != activity.mediaList.size())
                s1 = (new StringBuilder(String.valueOf(s))).append(((MediaBean)activity.mediaList.get(j)).getPicId()).append("#").toString();
            else
                s1 = (new StringBuilder(String.valueOf(s))).append(((MediaBean)activity.mediaList.get(j)).getPicId()).toString();
            s = s1;
        }

        Intent intent = new Intent(activity, VideoPlayActivity.class);
        intent.putExtra("playlist", s.split("#"));
        intent.putExtra("playlistPosition", i);
        activity.startActivity(intent);
    }
}
