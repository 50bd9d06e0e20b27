/*
 * Runnable that SplashActivity posts 500 ms after a wrong pattern; it keeps the activity so it can
 * reach that activity's pattern view.
 */
package com.brironia.applock;

final class ClearPatternTask
    implements Runnable
{
    final SplashActivity activity;

    ClearPatternTask(SplashActivity splashActivity)
    {       
    	
    activity = splashActivity;
    }

    @Override
    public final void run()
    {
        // Clears whatever pattern is currently drawn on the splash pattern view.
        activity.lockPatternView.reset();
    }
}
