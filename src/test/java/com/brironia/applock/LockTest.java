package com.brironia.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.brironia.applock.bean.AppBean;
import com.brironia.applock.db.AppLockStore;
import com.brironia.applock.event.AppRegistry;
import com.brironia.applock.monitor.MonitorImpl;
import com.brironia.applock.password.PasswordManager;
import com.brironia.applock.provider.ConfigPreferences;
import com.brironia.applock.provider.ConfigProvider;
import com.brironia.applock.service.PrivacyService;
import com.brironia.applock.util.ConfigStore;
import com.brironia.applock.window.library.ScreenMonitor;
import com.brironia.applock.window.library.XWindowManagerImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

/** The lock service: the monitor, the unlock windows with their disguises, the grace period. */
@RunWith(RobolectricTestRunner.class)
public class LockTest {
    static final String LOCKED = "com.example.locked";
    static final String FREE = "com.example.free";

    Application app;
    ConfigStore config;
    ServiceController<PrivacyService> service;
    private long lastUsed = 1;
    private int startId = 1;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        clearSingletons();
        config = ConfigStore.getInstance(app);
    }

    /** The singletons of an earlier test, and a config provider that holds the fresh preferences. */
    static void clearSingletons() {
        TestSupport.clearStatic(ConfigStore.class, "instance");
        TestSupport.clearStatic(ConfigPreferences.class, "ins");
        TestSupport.clearStatic(MonitorImpl.class, "mMonitorEng");
        TestSupport.clearStatic(XWindowManagerImpl.class, "mWindwoManagerImpl");
        TestSupport.clearStatic(ScreenMonitor.class, "mScreenMonitor");
        TestSupport.clearStatic(AppRegistry.class, "instance");
        Robolectric.setupContentProvider(ConfigProvider.class, "com.brironia.applock.configprovicer");
    }

    /** A PIN and one locked app, with the lock service running. */
    void startWithLockedApp() {
        PasswordManager.getInstance(app).setPinPwd("1234");
        service = Robolectric.buildService(PrivacyService.class).create();
        AppBean bean = new AppBean();
        bean.pkgName = LOCKED;
        new AppLockStore(app).saveRecord(bean);
    }

    /** The app the usage stats report as the last one used. */
    void foreground(String pkg) {
        long now = System.currentTimeMillis();
        shadowOf(app.getSystemService(UsageStatsManager.class)).addUsageStats(UsageStatsManager.INTERVAL_BEST,
                ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(pkg)
                        .setFirstTimeStamp(now - 1000).setLastTimeStamp(now + 600000)
                        .setLastTimeUsed(lastUsed++).build());
    }

    /** One poll of the monitor: the service is started again, as its alarm does. */
    void tick() {
        service.startCommand(0, startId++);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    static List<View> windows(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    View window() {
        List<View> views = windows(app);
        return views.isEmpty() ? null : views.get(views.size() - 1);
    }

    static void enterPin(View window, String pin) {
        View pad = window.findViewById(R.id.pin_view);
        for (char c : pin.toCharArray()) {
            pad.findViewWithTag(String.valueOf(c)).performClick();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    @Test
    public void theAppStartsTheLockServiceWhichKeepsItselfStarted() {
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(new ComponentName(app, PrivacyService.class), started.getComponent());

        service = Robolectric.buildService(PrivacyService.class).create();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        started = shadowOf(app).getNextStartedService();
        assertEquals(new ComponentName(app, PrivacyService.class), started.getComponent());
        assertNotNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void aLockedAppInFrontGetsThePinWindowAndTheRightPinRemovesIt() {
        startWithLockedApp();
        foreground(LOCKED);
        tick();
        View window = window();
        assertNotNull(window);
        assertNotNull(window.findViewById(R.id.pin_view));

        enterPin(window, "1234");
        assertNull(window());
        assertEquals(LOCKED, config.getLastUnlockedPackage());
        tick();
        assertNull(window());
    }

    @Test
    public void aWrongPinKeepsTheWindowAndAnUnlockedAppGetsNone() {
        startWithLockedApp();
        foreground(FREE);
        tick();
        tick();
        assertNull(window());

        foreground(LOCKED);
        tick();
        View window = window();
        enterPin(window, "9999");
        assertEquals(window, window());
        TextView title = (TextView) window.findViewById(R.id.pin_title);
        assertEquals(app.getString(R.string.pin_wrong), title.getText().toString());
    }
}
