/*
 * Shows a PIN pad over a locked app and reports the outcome to MonitorImpl: a correct PIN unlocks
 * the package named in the extras and closes the window, and a wrong one is reported as a failed
 * attempt. Views and the PIN listener are built in onCreate and again after a configuration
 * change. Each onStart resets the pad, pads the button area by the bottom height stored in
 * ConfigStore, re-reads the package and app name and lays the disguise layer again.
 */
package com.brironia.applock.window;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brironia.applock.R;
import com.brironia.applock.cmview.CheckPinView;
import com.brironia.applock.cmview.PinInputListener;
import com.brironia.applock.gesture.GestureTouchHandler;
import com.brironia.applock.theme.ThemeHelper;
import com.brironia.applock.monitor.MonitorImpl;
import com.brironia.applock.util.ConfigStore;
import com.brironia.applock.window.library.XWindowImpl;

public class PinUnlockWindow extends XWindowImpl {

    private int disguiseMode;
    /**
     * Bound to the main looper of the given context, so the delayed unlock runs on the UI thread.
     */
    Handler handler;
    /**
     * Package passed to MonitorImpl on success and on failure, set from the extras on create and
     * on each start.
     */
    public String pkgName;
    RelativeLayout disguiseLayout;
    private RelativeLayout fingerprintLayout;
    private RelativeLayout exceptionLayout;
    public String appName;

    public PinUnlockWindow(Context context, Object monitor, Object pwdManager) {
        super(context, monitor, pwdManager);
        handler = new Handler(context.getMainLooper());
    }

    @Override
    public void onCreate(Bundle extras) {
        super.onCreate(extras);
        setContentView(R.layout.activity_pin_unlock);
        initViews();
        pkgName = extras.getString("pkgname");
        appName = extras.getString("appName");
        applyDisguise();
    }

    @Override
    public synchronized void onStart(Bundle extras) {
        super.onStart(extras);
        ((CheckPinView) mView.findViewById(R.id.pin_view)).reset();
        //开始时需要获取底部内容的高度
        int decorHeight = ConfigStore.getInstance(mContext).getDecorHeight();
        View layout = ((CheckPinView) mView.findViewById(R.id.pin_view)).findViewById(R.id.rl_item_pin_btns);
        // A stored height of 0 falls back to 30 px of bottom padding; any other value, say 120, is
        // used as it is.
        layout.setPadding(0, 0, 0, decorHeight == 0 ? 30 : decorHeight);
        pkgName = extras.getString("pkgname");
        appName = extras.getString("appName");
        // Laid again with this start's appName, which the exception disguise formats into its
        // message.
        applyDisguise();
    }

    private void initViews() {
        ((CheckPinView) mView.findViewById(R.id.pin_view)).setOnPinListener(new PinInputListener() {
            @Override
            public void onPinCorrect() {
                //注意稍微延迟unlock的执行
               handler.postDelayed(new Runnable() {
                   @Override
                   public void run() {
                       MonitorImpl.getIns().unlock(pkgName);
                       finish();
                   }
               }, 100);
            }

            @Override
            public void onPinWrong() {
                // This listener only reports the failure; it does not reset the pad.
                MonitorImpl.getIns().detectFailed(pkgName);
            }
        });
        ThemeHelper.applyBackground(findViewById(R.id.parent));
        ThemeHelper.applyImage((ImageView) findViewById(R.id.iv_logo));
        // Theming is repeated after each setContentView because the views are new.
        ThemeHelper.applyCheckPinTheme(((CheckPinView) mView.findViewById(R.id.pin_view)));
    }

    @Override
    protected void initViewOrientation() {
        super.initViewOrientation();
    }

    @Override
    public void finish() {
        super.finish();
    }

    private void applyDisguise() {
        disguiseMode = ConfigStore.getInstance(getApplicationContext()).getDisguiseType();
        // Adds the disguise layer unless the type is 300. A layer from an earlier showing is
        // dropped first, so onStart lays it again, shown and naming this app.
        if (disguiseMode != 300) {
            ViewGroup viewGroup = (ViewGroup) findViewById(R.id.parent);
            // Removing the previously laid layer leaves the parent with only the lock UI, so the
            // count check below passes and a new layer is inflated.
            viewGroup.removeView(disguiseLayout);
            if (viewGroup.getChildCount() <= 1) { // the parent holds only the lock UI now
                View disguiseView = View.inflate(mContext, R.layout.activity_unlock_disguise, null);
                viewGroup.addView(disguiseView);
                disguiseLayout = ((RelativeLayout) findViewById(R.id.rl_unlock_disguise));
                fingerprintLayout = ((RelativeLayout) findViewById(R.id.rl_fingerprint));
                exceptionLayout = ((RelativeLayout) findViewById(R.id.rl_exception_exit));
                // Both handlers are built on every call; the switch decides which one a view gets
                // as its touch listener.
                GestureTouchHandler fingerprintGesture = new GestureTouchHandler(fingerprintLayout);
                fingerprintGesture.initGestureDetector();
                fingerprintGesture.setTapListener(new PinFingerprintCallback(this));
                GestureTouchHandler exceptionGesture = new GestureTouchHandler(exceptionLayout);
                exceptionGesture.initGestureDetector();
                exceptionGesture.setTapListener(new PinExceptionExitCallback(this));
                switch (disguiseMode) {
                    case 100: // exception exit disguise
                        this.disguiseLayout.setVisibility(View.VISIBLE);
                        this.fingerprintLayout.setVisibility(View.GONE);
                        this.exceptionLayout.setVisibility(View.VISIBLE);
                        ((TextView) findViewById(R.id.disg_exception_packagename)).setText(mContext.getString(R.string.exce_dialog_text_end, appName));
                        TextView clickArea = ((TextView) findViewById(R.id.click_area_exce));
                        clickArea.setText(R.string.sure);
                        // Taps on the confirm area reach PinExceptionExitCallback through
                        // exceptionGesture.
                        clickArea.setOnTouchListener(exceptionGesture);
                        // In this mode the exception area is transparent over a black parent, and
                        // parent_layout is hidden.
                        findViewById(R.id.rl_exception_exit).setBackgroundColor(mContext.getResources().getColor(R.color.transparent_color));
                        findViewById(R.id.parent).setBackgroundColor(mContext.getResources().getColor(R.color.black_color));
                        findViewById(R.id.parent_layout).setVisibility(View.GONE);
                        break;
                    case 200: // fingerprint disguise
                        this.disguiseLayout.setVisibility(View.VISIBLE);
                        this.exceptionLayout.setVisibility(View.GONE);
                        this.fingerprintLayout.setVisibility(View.VISIBLE);

                        // Touches on iv_finger_press go to fingerprintGesture, whose taps reach
                        // PinFingerprintCallback.
                        findViewById(R.id.iv_finger_press).setOnTouchListener(fingerprintGesture);

                        findViewById(R.id.parent).setBackgroundColor(mContext.getResources().getColor(R.color.main_bg));
                        findViewById(R.id.parent_layout).setVisibility(View.GONE);
                        break;
                    case 300:
                        disguiseLayout.setVisibility(View.GONE);
                        break;
                    // Any other type keeps the layer with the visibility the inflated layout gives
                    // it.
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(int orientation) {
        super.onConfigurationChanged(orientation);
        // The view tree is replaced, so the pad listener and theme are set again. The old
        // disguiseLayout is not in the new parent, so a fresh layer is inflated.
        setContentView(R.layout.activity_pin_unlock);
        initViews();
        applyDisguise();
    }
}
