package com.brironia.applock.window.library;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * Singleton holding the one current window; access is guarded by S_LOCK.
 */
public class XWindowManagerImpl implements IXWindowManager {

    private static XWindowManagerImpl mWindowManagerImpl;

    private Context mContext;

    public static final Object S_LOCK = new Object();

    IXWindow mLastWindow;

    private Handler mHandler;
    
    XWindowManagerImpl(Context aContext) {
        mContext = aContext;
        mHandler = new Handler(aContext.getMainLooper());
    }

    /**
     * The first context passed is kept for all later windows.
     */
    public final synchronized static IXWindowManager getWindowManager(Context aContext) {
        if (mWindowManagerImpl == null) {
            mWindowManagerImpl = new XWindowManagerImpl(aContext);
        }
        return mWindowManagerImpl;
    }

    @Override
    public void show(Intent aIntent, Class<?> aClass, Object monitor, Object pwdManager) {
        synchronized (S_LOCK) {
            if (mLastWindow != null) {
                // Asking for a different class forces a new instance to be built; the old one is
                // finished first, so its view does not stay on screen.
                if (!aClass.getCanonicalName().equals(mLastWindow.getClass().getCanonicalName())) {
                    mLastWindow.finish();
                    mLastWindow = null;
                }
            }
            if (mLastWindow != null) {
                // A window still showing is left as it is; a finished one re-adds its view.
                if (mLastWindow.isFinish()) {
                    mLastWindow.onStart(aIntent.getExtras());
                }
            } else {
                Constructor<?> constr;
                try {
                    // Needs a public (Context, Object, Object) constructor. On any reflection
                    // failure nothing is shown and mLastWindow stays null.
                    constr = aClass.getConstructor(Context.class, Object.class, Object.class);
                    IXWindow window = (IXWindow) constr.newInstance(mContext, monitor, pwdManager);
                    // The window is stored only after onCreate returns.
                    window.onCreate(aIntent.getExtras());
                    mLastWindow = window;
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (SecurityException e) {
                    e.printStackTrace();
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }

        }

    }

    @Override
    public boolean bShow() {
        // True only while a window exists and has not been finished; read under the lock, since
        // remove and cleanCache clear it from other threads.
        synchronized (S_LOCK) {
            if (mLastWindow == null) {
                return false;
            }
            return !mLastWindow.isFinish();
        }
    }

    @Override
    public void remove() {
        final IXWindow window = mLastWindow;
        if (window != null) {
            // Runs on the main thread 250 ms later and rechecks mLastWindow under the lock, since
            // show or cleanCache may have run in between: only the window this call saw is removed.
            mHandler.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    synchronized (S_LOCK) {
                        if (mLastWindow == window) {
                            if (!mLastWindow.isFinish()) {
                                mLastWindow.finish();
                            }
                            mLastWindow = null;
                        }
                    }
                }
            }, 250);
        }

    }

    @Override
    public void cleanCache() {
        // Unlike remove, this finishes the window at once on the calling thread.
        synchronized (S_LOCK) {
            if (mLastWindow != null) {
                if (!mLastWindow.isFinish()) {
                    mLastWindow.finish();
                }

                mLastWindow = null;
            }
        }

    }

}
