/*
 * Handles VideoPlayActivity's messages: 1 refreshes the play state, 2 updates the control panel's
 * duration and position and schedules itself again, 3 shows a play-error toast; other codes are
 * ignored.
 */
package com.brironia.applock;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

final class VideoPlayHandler extends Handler
{
    final VideoPlayActivity activity;

    VideoPlayHandler(VideoPlayActivity activity)
    {
    	this.activity=activity;
    }

    @Override
    public final void handleMessage(Message message)
    {
        switch(message.what)
        {
        default:
            return;

        case 1:
            VideoPlayActivity.refreshPlayState(activity);
            return;

        // update duration and position every 500 ms
        case 2:
            if(activity.videoView != null)
            {
                int duration = activity.videoView.getDuration();
                int position = activity.videoView.getCurrentPosition();
                // Updates are skipped while seeking is set, so the panel is not overwritten
                // mid-seek.
                if(activity.controlPanel != null && !activity.seeking)
                {
                    activity.controlPanel.setDuration(duration);
                    activity.controlPanel.setCurrentPosition(position);
                }
            }
            // The next tick is queued even when videoView is null, so once started the loop goes
            // on until its messages are removed.
            sendEmptyMessageDelayed(2, 500L);
            return;

        case 3:
            Toast.makeText(activity, R.string.video_play_error, Toast.LENGTH_SHORT).show();
            return;
        }
    }
}
