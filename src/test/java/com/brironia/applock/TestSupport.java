/*
 * Gives the Robolectric tests a shared reset and a shared wait. resetApp nulls a fixed list of
 * static singleton fields through clearStatic, then registers the config provider again. waitFor
 * pumps the main looper while it polls a condition. Tests call resetApp first in their setup, so
 * every singleton is rebuilt against that test's application and preferences.
 */
package com.brironia.applock;

import com.brironia.applock.applist.AppListManager;
import com.brironia.applock.event.AppRegistry;
import com.brironia.applock.file.bean.MediaDeleter;
import com.brironia.applock.file.resolver.NativePicContentResolver;
import com.brironia.applock.file.resolver.SecretMediaLoader;
import com.brironia.applock.lockscreen.PasswordScreenRouter;
import com.brironia.applock.monitor.MonitorImpl;
import com.brironia.applock.password.PasswordManager;
import com.brironia.applock.provider.ConfigPreferences;
import com.brironia.applock.provider.ConfigProvider;
import com.brironia.applock.secret.SecretErrorNotifier;
import com.brironia.applock.secret.client.SecretMasterClient;
import com.brironia.applock.secret.server.SecretCodecFactory;
import com.brironia.applock.util.ConfigStore;
import com.brironia.applock.window.library.ScreenMonitor;
import com.brironia.applock.window.library.XWindowManagerImpl;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/** Test helper: the app's singletons outlive one Robolectric test's application, so tests clear them. */
public final class TestSupport {
    private TestSupport() {
    }

    /**
     * Clears the singletons an earlier test left, and registers a config provider that holds this
     * test's preferences (the one made with the application took the earlier ConfigPreferences).
     */
    public static void resetApp() {
        // Each row pairs a class with the exact name of its static field. The names differ from
        // class to class (instance, ins, mWindowManagerImpl and others), and a wrong one makes
        // clearStatic fail the test with an AssertionError.
        Object[][] singletons = {{ConfigStore.class, "instance"}, {ConfigPreferences.class, "ins"},
                {MonitorImpl.class, "instance"}, {XWindowManagerImpl.class, "mWindowManagerImpl"},
                {ScreenMonitor.class, "mScreenMonitor"}, {AppRegistry.class, "instance"},
                {AppListManager.class, "instance"}, {PasswordScreenRouter.class, "instance"},
                {PasswordManager.class, "mPasswordManager"}, {SecretMasterClient.class, "instance"},
                {SecretCodecFactory.class, "instance"}, {MediaDeleter.class, "instance"},
                {SecretMediaLoader.class, "instance"}, {SecretErrorNotifier.class, "ins"},
                {NativePicContentResolver.class, "nativePicContentResolver"}, {EventDispatcher.class, "instance"}};
        for (Object[] s : singletons) {
            clearStatic((Class<?>) s[0], (String) s[1]);
        }
        // Comes after the clearing, so the provider set up here does not find the earlier test's
        // ConfigPreferences still held in its static field.
        Robolectric.setupContentProvider(ConfigProvider.class, "com.brironia.applock.configprovicer");
    }

    /** Runs the main looper, letting the app's own threads work, until the condition holds (20 s at most). */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline uses the wall clock, not Robolectric's scheduler, because the awaited work
        // runs on real threads. 20000 ms is the 20 s cap.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                // fail throws an AssertionError, so the loop ends here instead of spinning.
                fail("timed out");
            }
            // Idling runs every task already posted to the main looper, so callbacks that
            // background threads post back arrive before the next check. A condition already true
            // on entry returns at once.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The 20 ms pause gives the app's own threads time to make progress between polls.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure rather than being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    /** Sets the named static field of the class to null. */
    public static void clearStatic(Class<?> type, String field) {
        try {
            // getDeclaredField sees only fields declared on that exact class, not inherited ones.
            Field f = type.getDeclaredField(field);
            f.setAccessible(true);
            // A null owner works only for a static field. A static final field cannot be set this
            // way and fails as well.
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            // A missing or unsettable field surfaces as an AssertionError that wraps the
            // reflective exception, so the test stops at the reset.
            throw new AssertionError(e);
        }
    }
}
