/*
 * Connects the guide's PIN pad to the activity. An entered PIN is kept in password and saved 200
 * ms later through message 0, and clearing the pad changes waitingConfirm.
 */
package com.brironia.applock;

import com.brironia.applock.cmview.SetPinListener;

final class PassWordGuidePinListener implements SetPinListener
{
    final PassWordGuideActivity activity;

    PassWordGuidePinListener(PassWordGuideActivity activity)
    {
        this.activity =activity;
    }

    @Override
    public final void onPinEntered(String pin)
    {
        // The PIN is stored before message 0 fires 200 ms later, so the handler can read it.
        activity.password = pin;
        activity.handler.sendEmptyMessageDelayed(0, 200L);
        // A completed PIN ends any confirmation wait, so back no longer restarts entry.
        activity.waitingConfirm = false;
    }

    @Override
    public final void onPinCleared()
    {
        // Clearing the PIN sets waitingConfirm back to true.
        activity.waitingConfirm = true;
    }
}
