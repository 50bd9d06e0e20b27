/*
 * Action-bar activity base that asks for a translucent status bar before the window is built. It
 * offers padding that moves a view below that bar on KitKat and later, and it passes itself to b.b
 * on resume and to b.a on pause.
 */
package com.brironia.applock;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.WindowManager;

import com.b.a.b;
import com.brironia.applock.util.SystemBarManager;

public class BaseCompatActivity extends ActionBarActivity {
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
         // The flag is set before super.onCreate so the window is translucent from its first
         // layout. The flag is both the value and the mask, so only that bit changes.
         getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        super.onCreate(savedInstanceState);
    }

    public final void applyStatusBarPadding(View targetView) {
        // Null views and devices older than KitKat are left alone, because the translucent status
        // flag only exists from KitKat on.
        if (targetView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            SystemBarManager systemBarManager = new SystemBarManager(this);
            systemBarManager.enableTint();
            systemBarManager.setTintColorResource(R.color.action_bar_bg_color);
            // keep the content below the translucent status bar
            targetView.setPadding(0, systemBarManager.getConfig().getTopInset(true), 0, 0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        b.b(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        b.a(this);
    }
}
