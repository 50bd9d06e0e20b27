/*
 * Callbacks for a SeekbarView change, passing the view, and for its reset.
 */
package com.brironia.applock.cmview;

public interface SeekbarListener {

    void onSeekbarChanged(SeekbarView seekbarLayout);

    void onSeekbarReset();

}
