/*
 * Connects the guide's pattern view to the activity. Each callback updates the tip through
 * setTipText and adjusts the activity's waitingConfirm, and the entered pattern is kept in
 * password. A confirmed match sends message 0, whose handler saves the password and leaves the
 * guide; a mismatch clears the grid for another try.
 */
package com.brironia.applock;

import com.brironia.applock.cmview.SetPatternListener;

final class PassWordGuidePatternListener implements SetPatternListener
{
    /**
     * The guide whose fields these callbacks change, fixed at construction.
     */
    final PassWordGuideActivity activity;

    PassWordGuidePatternListener(PassWordGuideActivity activity)
    {
    	this.activity=activity;
    }

    @Override
    public final void onPatternCleared()
    {
        // A cleared pattern prompts the user to release the finger.
        PassWordGuideActivity.setTipText(activity, activity.tipView, new int[] {
            R.string.pattern_release_finger
        });
    }

    @Override
    public final void onPatternVerified(boolean valid)
    {
        // A match sets waitingConfirm. A mismatch shows the error tip and leaves waitingConfirm
        // unchanged.
        if(valid)
        {
            PassWordGuideActivity.setTipText(activity, activity.tipView, new int[] {
                R.string.pattern_confirm
            });
            activity.waitingConfirm = true;
        } else
        {
            PassWordGuideActivity.setTipText(activity, activity.tipView, new int[] {
                R.string.pattern_error_tip
            });
        }
    }

    @Override
    public final void onPatternShown(boolean match)
    {
        if(match)
        {
            // When accepted, two tips are shown and message 0 is sent after 200 ms.
            PassWordGuideActivity.setTipText(activity, activity.tipView, new int[] {
                R.string.pattern_continue, R.string.continue_tip
            });
            activity.handler.sendEmptyMessageDelayed(0, 200L);
        } else
        {
            PassWordGuideActivity.setTipText(activity, activity.tipView, new int[] {
                R.string.pattern_error
            });
            // patternView may be null here, so it must be checked before clearing.
            if(activity.patternView != null)
                activity.patternView.resetAndClear();
        }
        // Both outcomes end the confirmation wait.
        activity.waitingConfirm = false;
    }

    @Override
    public final void onPatternEntered(String pattern)
    {
        // Each entry overwrites password, so savePassword stores the last pattern entered before
        // message 0 is handled.
        activity.password = pattern;
    }
}
