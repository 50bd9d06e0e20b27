/*
 * Activity-like contract for an overlay window: the manager calls onCreate once and calls onStart
 * to show it again after finish, and the screen monitor calls onConfigurationChanged when the
 * current orientation differs from getOrientation.
 */
package com.brironia.applock.window.library;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public interface IXWindow {
    
    public void onCreate(Bundle aSavedBundle);

    public void onStart(Bundle aArgsBundle);
    
    public void setContentView(int aLayoutResId);

    public View findViewById(int aViewId);

    public void startActivity(Intent aIntent);

    public Context getApplicationContext();
    
    public boolean isFinish();

    public void finish();
    
    public void onConfigurationChanged(int aOrientation);
    
    public int getOrientation();
}
