/*
 * Plays a list of hidden videos one after another. openCurrent asks VideoPlaybackDecryptor for a
 * playable copy, and its callback, on a worker thread, stores the path and sends message 1, or
 * message 3 on failure. refreshPlayState loads and starts any path it has not loaded yet and
 * updates the button. Completion moves on to the next entry, blanking the previous file first.
 */
package com.brironia.applock;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.VideoView;

import com.brironia.applock.cmview.SeekbarListener;
import com.brironia.applock.cmview.SeekbarView;
import com.brironia.applock.secret.storage.decrypt.DecryptCallback;
import com.brironia.applock.secret.storage.decrypt.VideoPlaybackDecryptor;

import java.util.Locale;

/**
 * Plays hidden videos. Extras: "playlist" (record ids) and "playlistPosition". While a video plays
 * its hidden body file is made playable (VideoPlaybackDecryptor.decryptFile); leaving it, or moving on to
 * the next video, blanks the file again (removeDecrypted).
 */
public class VideoPlayActivity extends BaseActivity implements View.OnClickListener {

    VideoView videoView;
    ControlPanel controlPanel;
    /** True while the user drags the seek bar, so the progress loop does not move it. */
    boolean seeking;
    VideoPlayHandler handler;
    private Button playButton;
    private String[] playlist;
    private int playlistPosition;
    /** Path of the playable file of the current video, set by the decrypt callback. */
    private volatile String playablePath;
    /**
     * The path last given to videoView. refreshPlayState compares against it, so a repeated
     * message 1 only updates the button and does not restart the video.
     */
    private String loadedPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play);
        handler = new VideoPlayHandler(this);
        videoView = (VideoView) findViewById(R.id.video_view);
        playButton = (Button) findViewById(R.id.btn_video_play);
        playButton.setOnClickListener(this);
        controlPanel = new ControlPanel((SeekbarView) findViewById(R.id.video_seekbar),
                (TextView) findViewById(R.id.tv_video_position), (TextView) findViewById(R.id.tv_video_duration));
        controlPanel.seekbar.setSeekListener(new SeekbarListener() {
            @Override
            public void onSeekbarChanged(SeekbarView seekbar) {
                // Seeks to the bar's value, then lets progress updates move the bar again.
                videoView.seekTo(seekbar.getProgress());
                seeking = false;
            }

            @Override
            public void onSeekbarReset() {
                seeking = true;
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playNext();
            }
        });
        playlist = getIntent().getStringArrayExtra("playlist");
        playlistPosition = getIntent().getIntExtra("playlistPosition", 0);
        // A missing list or an out-of-range position sends message 3 and never opens a file;
        // onDestroy checks the same bounds before removing anything.
        if (playlist == null || playlistPosition < 0 || playlistPosition >= playlist.length) {
            handler.sendEmptyMessage(3);
            return;
        }
        openCurrent();
    }

    /** Makes the current video playable; the callback runs on a worker thread. */
    private void openCurrent() {
        // Cleared first, so until the callback arrives a refresh finds no new path and loads
        // nothing.
        playablePath = null;
        VideoPlaybackDecryptor.decryptFile(playlist[playlistPosition], new DecryptCallback() {
            @Override
            public void onFileDecrypted(String path) {
                playablePath = path;
                // The handler carries the result to the main thread; a null path means no playable
                // copy was made.
                handler.sendEmptyMessage(path == null ? 3 : 1);
            }
        });
    }

    /** After a video ends: hides it again and goes on with the next one, if any. */
    private void playNext() {
        // For example, with three videos at position 2, 2 + 1 >= 3, so playback stops. Only the
        // button is refreshed, and the last file stays playable until onDestroy.
        if (playlistPosition + 1 >= playlist.length) {
            refreshPlayState(this);
            return;
        }
        // The current file is blanked before the index moves, so the right entry is removed.
        VideoPlaybackDecryptor.removeDecrypted(playlist[playlistPosition]);
        playlistPosition++;
        openCurrent();
    }

    /**
     * Starts a newly decrypted video and the progress loop, and shows on the button what a tap
     * will do.
     */
    static void refreshPlayState(VideoPlayActivity activity) {
        String path = activity.playablePath;
        if (path != null && !path.equals(activity.loadedPath)) {
            activity.loadedPath = path;
            activity.videoView.setVideoPath(path);
            activity.videoView.start();
            // Removing first leaves at most one message 2 queued, so loading a new video does not
            // start a second progress loop.
            activity.handler.removeMessages(2);
            activity.handler.sendEmptyMessage(2);
        }
        activity.playButton.setText(activity.videoView.isPlaying() ? R.string.video_pause : R.string.video_play);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_video_play) {
            if (videoView.isPlaying()) {
                videoView.pause();
            } else {
                videoView.start();
            }
            // Message 1 refreshes the button text to match the new state.
            handler.sendEmptyMessage(1);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending messages are dropped first, so none of them reaches the views after destruction.
        handler.removeCallbacksAndMessages(null);
        videoView.stopPlayback();
        if (playlist != null && playlistPosition >= 0 && playlistPosition < playlist.length) {
            VideoPlaybackDecryptor.removeDecrypted(playlist[playlistPosition]);
        }
    }

    /** Seek bar with the position and the duration beside it, in milliseconds. */
    static final class ControlPanel {
        final SeekbarView seekbar;
        private final TextView positionText;
        private final TextView durationText;

        ControlPanel(SeekbarView seekbar, TextView positionText, TextView durationText) {
            this.seekbar = seekbar;
            this.positionText = positionText;
            this.durationText = durationText;
        }

        /**
         * The bar's range is the duration in ms, so its progress and seekTo use the same units.
         */
        void setDuration(int duration) {
            seekbar.setMax(duration);
            durationText.setText(formatTime(duration));
        }

        void setCurrentPosition(int position) {
            seekbar.setProgress(position);
            positionText.setText(formatTime(position));
        }

        private static String formatTime(int millis) {
            // Negative values show as 0:00. For example, 125000 ms gives 125 s and "2:05", and
            // 3725000 ms gives "62:05", because minutes never roll into hours.
            int seconds = Math.max(0, millis) / 1000;
            // Locale.US keeps the digits ASCII whatever the device locale.
            return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
        }
    }
}
