/*
 * Shows a nine-dot pattern lock over a locked app, checks the drawn pattern and either unlocks
 * that app or reports a failed attempt. onCreate and onConfigurationChanged build the views, wire
 * the pattern listener and lay the disguise layer. onStart re-reads the target package and app
 * name from the extras, resets the grid and lays the disguise again for the new showing. The
 * package name from the extras is what MonitorImpl receives on unlock or failure, so it has to be
 * set before a pattern can be completed.
 */
package com.brironia.applock.window;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brironia.applock.R;
import com.brironia.applock.cmview.DisplayMode;
import com.brironia.applock.cmview.LockPatternView;
import com.brironia.applock.cmview.PatternCell;
import com.brironia.applock.cmview.PatternListener;
import com.brironia.applock.gesture.GestureTouchHandler;
import com.brironia.applock.theme.ThemeHelper;
import com.brironia.applock.monitor.MonitorImpl;
import com.brironia.applock.password.PasswordManager;
import com.brironia.applock.util.ConfigStore;
import com.brironia.applock.window.library.XWindowImpl;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PatternUnlockWindow extends XWindowImpl {

    private String appName;
    /**
     * Disguise type read from ConfigStore on each applyDisguise call; the switch handles 100, 200
     * and 300.
     */
    private int disguiseMode;
    /**
     * Latest timer that clears a wrong pattern after one second; each failed attempt makes a new
     * one, and onPatternStart cancels it so a pending clear cannot wipe a pattern being drawn.
     */
    Timer retryTimer;
    LockPatternView patternView;
    /**
     * Disguise layer added by the last applyDisguise call, kept so the next call can remove it
     * from the parent before laying it again.
     */
    RelativeLayout disguiseLayout;
    private RelativeLayout fingerprintLayout;
    private RelativeLayout exceptionLayout;

    String pkgName;


    public PatternUnlockWindow(Context context, Object monitor, Object pwdManager) {
        super(context, monitor, pwdManager);
    }

    @Override
    public void onCreate(Bundle extras) {
        super.onCreate(extras);
        setContentView(R.layout.activity_pattern_unlock);
        initPatternView();
        pkgName = extras.getString("pkgname");
        appName = extras.getString("appName");
        // appName must already be read here, since the exception disguise formats it into its
        // message.
        applyDisguise();
    }

    @Override
    public synchronized void onStart(Bundle extras) {
        super.onStart(extras);
        pkgName = extras.getString("pkgname");
        appName = extras.getString("appName");
        // A new showing starts from an empty grid with input enabled, even if the last one ended
        // on a wrong pattern.
        patternView.clearPattern();
        patternView.enableInput();
        applyDisguise();
    }

    private void initPatternView() {


        patternView = (LockPatternView) findViewById(R.id.lockPattern);
        patternView.setOnPatternListener(new PatternListener() {
            @Override
            public void onPatternStart() {
                // A timer from a failed attempt may still be pending; cancelling it keeps its
                // clearPattern from erasing the pattern now being drawn.
                if (retryTimer != null) {
                    retryTimer.cancel();
                }
            }

            @Override
            public void onPatternCellAdded(List<PatternCell> patternCells) {

            }

            @Override
            public void onPatternDetected(List<PatternCell> patternCells) {
                // The cell list becomes the string form that checkNinePwd checks.
                String pwd = LockPatternView.patternToString(patternCells);
                if (PasswordManager.getInstance(getApplicationContext()).checkNinePwd(pwd)) {
                    MonitorImpl.getIns().unlock(pkgName);
                    finish();
                } else {
                    MonitorImpl.getIns().detectFailed(pkgName);
                    // The wrong cells stay on screen in the Wrong mode for one second before they
                    // are cleared.
                    patternView.setDisplayMode(DisplayMode.Wrong);
                    retryTimer = new Timer();
                    retryTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // Timer tasks run on the timer's own thread, so the clear is posted to
                            // the view to run on the UI thread.
                            patternView.post(new Runnable() {
                                @Override
                                public void run() {
                                    patternView.clearPattern();
                                }
                            });
                        }
                    }, 1000);
                }
            }
        });
        // Theming runs after each setContentView because the views are new each time.
        ThemeHelper.applyBackground(findViewById(R.id.parent));
        ThemeHelper.applyImage((ImageView) findViewById(R.id.iv_logo));
        ThemeHelper.applyLockPatternTheme(patternView);
    }


    @Override
    protected void initViewOrientation() {
        super.initViewOrientation();
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Adds the disguise layer over the lock UI unless the type is 300. The parent holds one child
     * from the layout; a layer from an earlier showing is dropped first, so a call from onStart
     * lays it again, shown and naming this app.
     */
    private void applyDisguise() {
        disguiseMode = ConfigStore.getInstance(getApplicationContext()).getDisguiseType();
        if (disguiseMode != 300) {
            ViewGroup viewGroup = (ViewGroup) findViewById(R.id.parent);
            // Removing the layer laid by the last call brings the parent back to only the lock UI,
            // so the child count check below passes and a fresh layer is inflated.
            viewGroup.removeView(disguiseLayout);
            if (viewGroup.getChildCount() <= 1) { // the parent holds only the lock UI now
                View disguiseView = View.inflate(mContext, R.layout.activity_unlock_disguise, null);
                viewGroup.addView(disguiseView);
                disguiseLayout = ((RelativeLayout) findViewById(R.id.rl_unlock_disguise));
                fingerprintLayout = ((RelativeLayout) findViewById(R.id.rl_fingerprint));
                exceptionLayout = ((RelativeLayout) findViewById(R.id.rl_exception_exit));
                // Both tap handlers are built on every call whatever the mode; the switch decides
                // which one a view gets as its touch listener.
                GestureTouchHandler fingerGesture = new GestureTouchHandler(fingerprintLayout);
                fingerGesture.initGestureDetector();
                fingerGesture.setTapListener(new PatternFingerprintCallback(this));
                GestureTouchHandler exceptionGesture = new GestureTouchHandler(exceptionLayout);
                exceptionGesture.initGestureDetector();
                exceptionGesture.setTapListener(new PatternExceptionExitCallback(this));
                switch (disguiseMode) {
                    case 100: // exception exit disguise
                        disguiseLayout.setVisibility(View.VISIBLE);
                        exceptionLayout.setVisibility(View.VISIBLE);
                        fingerprintLayout.setVisibility(View.GONE);
                        ((TextView) findViewById(R.id.disg_exception_packagename)).setText(mContext.getString(R.string.exce_dialog_text_end, appName));
                        TextView clickArea = ((TextView) findViewById(R.id.click_area_exce));
                        clickArea.setText(R.string.sure);
                        // Taps on the confirm area reach PatternExceptionExitCallback through
                        // exceptionGesture.
                        clickArea.setOnTouchListener(exceptionGesture);
                        // In this mode the exception area is made transparent over a black parent,
                        // and parent_layout is hidden.
                        findViewById(R.id.parent).setBackgroundColor(mContext.getResources().getColor(R.color.black_color));
                        findViewById(R.id.parent_layout).setVisibility(View.GONE);
                        findViewById(R.id.rl_exception_exit).setBackgroundColor(mContext.getResources().getColor(R.color.transparent_color));
                        break;
                    case 200: // fingerprint disguise
                        disguiseLayout.setVisibility(View.VISIBLE);
                        exceptionLayout.setVisibility(View.GONE);
                        fingerprintLayout.setVisibility(View.VISIBLE);

                        // Touches on iv_finger_press go to fingerGesture, whose taps reach
                        // PatternFingerprintCallback.
                        findViewById(R.id.iv_finger_press).setOnTouchListener(fingerGesture);

                        findViewById(R.id.parent).setBackgroundColor(mContext.getResources().getColor(R.color.main_bg));
                        findViewById(R.id.parent_layout).setVisibility(View.GONE);
                        break;
                    case 300:
                        disguiseLayout.setVisibility(View.GONE);
                        break;
                    // Any other type still gets the layer and both handlers, but keeps the
                    // visibility the inflated layout gives it.
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(int orientation) {
        super.onConfigurationChanged(orientation);
        // A configuration change replaces the whole view tree, so the pattern view, its listener
        // and its theme are set up again. The old disguiseLayout is not in the new parent, so
        // removeView finds nothing, the child count is 1 and a fresh layer is inflated.
        setContentView(R.layout.activity_pattern_unlock);
        initPatternView();
        applyDisguise();
    }
}
