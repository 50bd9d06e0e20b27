package com.brironia.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.brironia.applock.cmview.CheckPinView;
import com.brironia.applock.password.PasswordManager;
import com.brironia.applock.provider.ConfigPreferences;
import com.brironia.applock.util.ConfigStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private static final String MAIN = "com.brironia.applock.MainActivity";

    private Context context;

    @Before
    public void setUp() {
        TestSupport.clearStatic(ConfigStore.class, "instance");
        TestSupport.clearStatic(ConfigPreferences.class, "ins");
        context = RuntimeEnvironment.getApplication();
    }

    private static String next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void firstStartOpensTheGuideAndASetPinUnlocksIntoTheMainScreen() {
        SplashActivity first = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(PassWordGuideActivity.class.getName(), next(first));
        assertTrue(first.isFinishing());

        PasswordManager.getInstance(context).setPinPwd("1234");
        ConfigStore.getInstance(context).setUnlockCount(1);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        View pad = splash.findViewById(R.id.pin_view);
        assertTrue(pad instanceof CheckPinView);

        PasswordTest.typePin(pad, "9999");
        assertEquals(context.getString(R.string.pin_wrong),
                ((TextView) pad.findViewById(R.id.pin_title)).getText().toString());
        assertNull(next(splash));
        assertFalse(splash.isFinishing());

        PasswordTest.typePin(pad, "1234");
        assertEquals(MAIN, next(splash));
        assertTrue(splash.isFinishing());
    }

    /** Draws through the centres of the given cells (row, column pairs) of the 3x3 grid. */
    private static void draw(View grid, int... cells) {
        float cell = grid.getWidth() / 3f;
        for (int i = 0; i < cells.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            touch(grid, action, cell * (cells[i + 1] + 0.5f), cell * (cells[i] + 0.5f));
        }
        touch(grid, MotionEvent.ACTION_UP, 0, 0);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void aSetPatternUnlocksIntoTheMainScreenAndAWrongOneStays() {
        PasswordManager.getInstance(context).setNinePwd("1478");
        ConfigStore.getInstance(context).setUnlockCount(2);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        View grid = splash.findViewById(R.id.lockPattern);

        draw(grid, 0, 0, 0, 1, 0, 2, 1, 2);
        PasswordTest.idle(600);
        assertNull(next(splash));
        assertFalse(splash.isFinishing());

        draw(grid, 0, 0, 1, 0, 2, 0, 2, 1);
        assertEquals(MAIN, next(splash));
        assertTrue(splash.isFinishing());
    }
}
