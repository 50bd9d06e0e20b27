package com.brironia.applock;

final class SplashInitTask
    implements Runnable
{
    final SplashActivity activity;

    SplashInitTask(SplashActivity splashactivity)
    {       
    	
    activity = splashactivity;
    }

    @Override
    public final void run()
    {
        // Clears whatever pattern is currently drawn on the splash pattern view.
        activity.lockPatternView.reset();
    }
}
