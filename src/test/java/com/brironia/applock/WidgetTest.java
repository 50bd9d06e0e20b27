/*
 * Robolectric tests for the widget that switches the lock on and off. They drive it only through
 * broadcasts and read the result from ConfigStore's lock flag and from the text of a newly placed
 * widget. With a PIN set, a click opens WidgetPwdActivity, and only the right PIN there turns the
 * lock off. A bare WIDGET_CHANGE broadcast leaves the lock on while a PIN exists. Once the PIN is
 * empty, each WIDGET_CHANGE flips the lock.
 */
package com.brironia.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brironia.applock.password.PasswordManager;
import com.brironia.applock.service.WidgetProvider;
import com.brironia.applock.util.ConfigStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** The home-screen widget that turns the lock on and off. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    Application app;
    ConfigStore config;
    ShadowAppWidgetManager widgets;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TestSupport.resetApp();
        config = ConfigStore.getInstance(app);
        widgets = shadowOf(AppWidgetManager.getInstance(app));
    }

    /** What a newly placed widget shows. */
    String widgetText() {
        // Each call places a new widget, so the text shows how the provider renders the current
        // lock state, not a view left from an earlier call.
        int id = widgets.createWidget(WidgetProvider.class, R.layout.widget_toggle);
        // This expects the layout root to be a ViewGroup whose first child is a TextView; a layout
        // that breaks this fails here with a cast error.
        return ((TextView) ((ViewGroup) widgets.getViewFor(id)).getChildAt(0)).getText().toString();
    }

    void broadcast(String action) {
        app.sendBroadcast(new Intent(action));
        // The broadcast is only queued, and idling the main looper runs the receivers before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void withThePinSetTheWidgetAsksForItAndTheRightPinTurnsTheLockOff() {
        PasswordManager.getInstance(app).setPinPwd("1234");
        assertEquals(app.getString(R.string.lock_widget_on), widgetText());

        broadcast("com.brironia.applock.WIDGET_CLICK");
        // This takes the recorded start intent; if the click started no activity it is null and
        // the next line fails.
        Intent asked = shadowOf(app).getNextStartedActivity();
        assertEquals(WidgetPwdActivity.class.getName(), asked.getComponent().getClassName());
        // The activity is built from the provider's own intent, so it gets whatever extras the
        // provider put there.
        Activity activity = Robolectric.buildActivity(WidgetPwdActivity.class, asked).setup().get();
        LockTest.enterPin(activity.getWindow().getDecorView(), "1234");
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        assertFalse(config.isLockEnabled());
        assertEquals(app.getString(R.string.lock_widget_off), widgetText());
    }

    @Test
    public void aWrongPinOrAnUncheckedChangeLeavesTheLockOnAndWithoutAPasswordATapFlipsIt() {
        PasswordManager.getInstance(app).setPinPwd("1234");
        broadcast("com.brironia.applock.WIDGET_CLICK");
        Activity activity = Robolectric.buildActivity(WidgetPwdActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        LockTest.enterPin(activity.getWindow().getDecorView(), "9999");
        assertFalse(activity.isFinishing());
        // This goes straight to the change action without the PIN screen, and the lock staying on
        // shows that the receiver refuses it.
        broadcast("com.brironia.applock.WIDGET_CHANGE");
        assertTrue(config.isLockEnabled());

        // An empty PIN counts as no password here, so the two changes that follow turn the lock
        // off and then on again.
        config.setPinPassword("");
        broadcast("com.brironia.applock.WIDGET_CHANGE");
        assertFalse(config.isLockEnabled());
        broadcast("com.brironia.applock.WIDGET_CHANGE");
        assertTrue(config.isLockEnabled());
    }
}
