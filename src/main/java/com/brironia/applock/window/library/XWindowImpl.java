/*
 * Base class for a view shown as an overlay window instead of an activity. onCreate sets up the
 * window service, the inflater and a main-thread handler. setContentView then inflates the layout,
 * sizes it to the screen for the current orientation and adds it, which registers the window with
 * the screen monitor. On an orientation change the view is removed and flagged finished, and
 * onStart adds it again at the recomputed size. bAdded stops a second add or remove, and the
 * static LOCK serializes add, remove and update across instances.
 */
package com.brironia.applock.window.library;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.WindowManager;

import java.lang.reflect.Field;

public abstract class XWindowImpl implements OnKeyListener, IXWindow {
    protected Context mContext;

    protected WindowManager mWindowManager;

    protected LayoutInflater mInflater;

    protected View mView;

    /**
     * Filled by initViewOrientation and used as the window size in getLayoutParams.
     */
    protected int mViewWidth = 0, mViewHeight = 0;

    /**
     * Set when the view is removed and cleared when it is added; onStart re-adds the view only
     * while it is set.
     */
    protected boolean bFinish = false;

    protected boolean bAdded = false;

    protected static final Object LOCK = new Object();

    protected Object mMonitor, mPwdManager;
    
    protected int mOri = Configuration.ORIENTATION_PORTRAIT;

    protected Handler mHandler;

    public static int getStatusBarHeight(Context context) {
        int result = 0;
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            // The field value is converted through its string form; any failure is printed and the
            // height stays 0.
            int dimenId = Integer.parseInt(field.get(obj).toString());
            result = context.getResources().getDimensionPixelSize(dimenId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    protected XWindowImpl(Context aContext, Object aMonitor, Object aPwdManager) {
        mContext = aContext;
        mMonitor = aMonitor;
        mPwdManager = aPwdManager;
    }

    /**
     * Must run before setContentView, which needs the inflater, the window service and the handler
     * set up here.
     */
    public void onCreate(Bundle aSavedBundle) {
        init();
        mHandler = new Handler(mContext.getMainLooper());
    }
    
    @Override
    public void setContentView(int aLayoutResId) {
        mView = mInflater.inflate(aLayoutResId, null);
        // The bottom padding equals the status bar height, or 0 when that height cannot be read.
        mView.setPadding(0, 0, 0, getStatusBarHeight(getApplicationContext()));
        initViewOrientation();
        addView();
    }
    @SuppressWarnings("deprecation")
    protected void initViewOrientation(){
        mOri = mContext.getResources().getConfiguration().orientation;
        int width = mWindowManager.getDefaultDisplay().getWidth();
        int height = mWindowManager.getDefaultDisplay().getHeight();
        // Orders the display sides by orientation: a 1080 by 1920 display gives width 1920 and
        // height 1080 in landscape, and width 1080 and height 1920 in portrait.
        if (mOri == Configuration.ORIENTATION_LANDSCAPE) {
            mViewWidth = Math.max(width, height);
            mViewHeight = Math.min(width, height);
        } else {
            mViewWidth = Math.min(width, height);
            mViewHeight = Math.max(width, height);
        }
    }
    /**
     * Only a removed view is re-added, so a second onStart while the view is shown does nothing.
     */
    public synchronized void onStart(Bundle aArgsBundle) {
        if (bFinish) {
            initViewOrientation();
            addView();
        }
    }

    public View findViewById(int aViewId) {
        return mView.findViewById(aViewId);
    }

    public void startActivity(Intent aIntent) {
        aIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(aIntent);
    }

    public boolean isFinish() {
        return bFinish;
    }

    public void finish() {
        removeView();
    }

    public Context getApplicationContext() {
        return mContext;
    }

    private void init() {
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        mInflater = LayoutInflater.from(mContext);
        bFinish = false;
    }

    private void addView() {
        if (mView != null && !bAdded) {
            synchronized (LOCK) {
                // Registering replaces any window the monitor held before and starts orientation
                // polling for this one.
                ScreenMonitor.getIns(getApplicationContext()).register(this);
                mWindowManager.addView(mView, getLayoutParams());
                bFinish = false;
                bAdded = true;
                invalidate();
            }

        }
    }
    private void invalidate(){
        // Two redraws run on the main thread, 500 ms and 1000 ms after the view is added.
        mHandler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                mView.invalidate();
            }
        }, 500);
        mHandler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                mView.invalidate();
            }
        }, 1000);
    }
    private void removeView() {
        if (mView != null && bAdded) {
            synchronized (LOCK) {
                // Clears the monitor's window, so later polls find none and stop.
                ScreenMonitor.getIns(getApplicationContext()).unRegister();
                mWindowManager.removeView(mView);
                bFinish = true;
                bAdded = false;
            }
        }
    }

    protected void updateView() {
        if (mView != null && bAdded) {
            synchronized (LOCK) {
                mWindowManager.updateViewLayout(mView, getLayoutParams());
            }
        }
    }

    public boolean onKey(View view, int keyCode, KeyEvent aEvent) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return onBackPress();
        }
        return false;
    }

    protected boolean onBackPress() {
        return false;
    }

    private WindowManager.LayoutParams getLayoutParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // A phone-type overlay that takes no focus, passes outside touches on, hides the status
        // bar and follows the orientation of the activity behind it.
        params.type = WindowManager.LayoutParams.TYPE_PHONE;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_FULLSCREEN;
        params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_BEHIND;
        params.gravity = Gravity.LEFT | Gravity.TOP;// 调整悬浮窗口至左上角
        params.format = PixelFormat.RGBA_8888;// 以着色模式显示窗口
        params.width = mViewWidth;// 显示的窗口的宽度
        params.height = mViewHeight;// 显示的窗口的高度
        return params;
    }
    @Override
    public void onConfigurationChanged(int aOrientation) {
        // Only removes the view and marks it finished; the view comes back when the manager calls
        // onStart.
        removeView();
    }
    @Override
    public int getOrientation() {
        return mOri;
    }

}
