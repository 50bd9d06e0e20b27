/*
 * Runs the lock service end to end under Robolectric. startWithLockedApp sets a PIN, installs one
 * package, creates the service and saves a lock record for it. foreground adds a usage-stats entry
 * naming the app in front, and tick starts the service again and runs the main looper so the
 * monitor polls once. The windows the service adds are read back from the shadow window manager,
 * and the last one added counts as the lock window. Tests then type a PIN, drag a pattern, send
 * screen broadcasts or call the service's binder, and check windows, stored config and callbacks.
 */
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
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.brironia.applock.applist.AppListManager;
import com.brironia.applock.applist.ResultCallback;
import com.brironia.applock.bean.AppBean;
import com.brironia.applock.binding.ConnectCallbackStub;
import com.brironia.applock.db.AppLockStore;
import com.brironia.applock.password.PasswordManager;
import com.brironia.applock.service.InstallRecevier;
import com.brironia.applock.service.PrivacyService;
import com.brironia.applock.util.ConfigStore;
import com.brironia.applock.window.PatternUnlockWindow;
import com.brironia.applock.window.PinUnlockWindow;
import com.brironia.applock.window.library.IXWindowManager;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The lock service: the monitor, the unlock windows with their disguises, the grace period. */
@RunWith(RobolectricTestRunner.class)
public class LockTest {
    /**
     * LOCKED is the only package startWithLockedApp saves a lock record for; FREE never gets one,
     * so the tests expect no window while it is in front.
     */
    static final String LOCKED = "com.example.locked";
    static final String FREE = "com.example.free";

    Application app;
    ConfigStore config;
    ServiceController<PrivacyService> service;
    /**
     * Increases with every foreground call, so each new usage entry has a larger last-used time
     * than all earlier ones, whatever the looper clock says.
     */
    private long lastUsed = 1;
    /**
     * Each tick passes a new start id, as each new start of a service gets a fresh id.
     */
    private int startId = 1;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TestSupport.resetApp();
        config = ConfigStore.getInstance(app);
    }

    /** A PIN and one locked app, with the lock service running. */
    void startWithLockedApp() {
        // The tests unlock with this PIN through enterPin.
        PasswordManager.getInstance(app).setPinPwd("1234");
        // The package is installed with the label "Locked App"; the disguise test expects this
        // label in the crash text.
        PackageInfo info = new PackageInfo();
        info.packageName = LOCKED;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = LOCKED;
        info.applicationInfo.nonLocalizedLabel = "Locked App";
        shadowOf(app.getPackageManager()).installPackage(info);
        // The service is only created here; every poll comes later from tick calling startCommand.
        service = Robolectric.buildService(PrivacyService.class).create();
        // A bean holding only pkgName is enough to mark LOCKED as locked in the store.
        AppBean bean = new AppBean();
        bean.pkgName = LOCKED;
        new AppLockStore(app).saveRecord(bean);
    }

    /** The app the usage stats report as the last one used. */
    void foreground(String pkg) {
        long now = System.currentTimeMillis();
        // The entry runs from one second before now to ten minutes after it (600000 ms), so a
        // query around the current time includes it.
        shadowOf(app.getSystemService(UsageStatsManager.class)).addUsageStats(UsageStatsManager.INTERVAL_BEST,
                ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(pkg)
                        .setFirstTimeStamp(now - 1000).setLastTimeStamp(now + 600000)
                        .setLastTimeUsed(lastUsed++).build());
    }

    /** One poll of the monitor: the service is started again, as its alarm does. */
    void tick() {
        // Flags 0 and the next id, then 300 ms of looper time so work the start posted, such as
        // adding a window, runs before the test checks.
        service.startCommand(0, startId++);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    static List<View> windows(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // The shadow keeps the views added through this window manager and drops removed ones, so
        // an empty list means no lock window is up.
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    View window() {
        List<View> views = windows(app);
        // The most recently added view stands for the current window; null means nothing covers
        // the app, which the tests use as "not locked".
        return views.isEmpty() ? null : views.get(views.size() - 1);
    }

    static void enterPin(View window, String pin) {
        // Each key is found by a tag holding its digit, so "1234" clicks the keys tagged "1", "2",
        // "3" and "4" in that order.
        View pad = window.findViewById(R.id.pin_view);
        for (char c : pin.toCharArray()) {
            pad.findViewWithTag(String.valueOf(c)).performClick();
        }
        // 400 ms of looper time lets the check and removal that follow the last key run before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    @Test
    public void theAppStartsTheLockServiceWhichKeepsItselfStarted() {
        // This first queued start is expected from app startup, before the test builds anything
        // itself.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(new ComponentName(app, PrivacyService.class), started.getComponent());

        service = Robolectric.buildService(PrivacyService.class).create();
        // After create and 700 ms the service is expected to have queued a start of itself.
        // getNextStartedService consumes one start per call, so the later non-null call proves a
        // further start followed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        started = shadowOf(app).getNextStartedService();
        assertEquals(new ComponentName(app, PrivacyService.class), started.getComponent());
        assertNotNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void aLockedAppInFrontGetsThePinWindowAndTheRightPinRemovesIt() {
        startWithLockedApp();
        // The theme is set before the poll builds the window, so its background is expected to
        // come from theme_blue_bg.
        config.setThemeName("blue");
        foreground(LOCKED);
        tick();
        View window = window();
        assertNotNull(window);
        assertNotNull(window.findViewById(R.id.pin_view));
        // getCreatedFromResId reports which drawable resource the background was loaded from.
        assertEquals(R.drawable.theme_blue_bg, shadowOf(window.getBackground()).getCreatedFromResId());

        enterPin(window, "1234");
        // With the right PIN the window is removed and LOCKED is saved as last unlocked. The next
        // poll, with LOCKED still in front, adds no window.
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
        // Two polls with an unrecorded app in front still leave no window.
        tick();
        assertNull(window());

        foreground(LOCKED);
        tick();
        View window = window();
        enterPin(window, "9999");
        // A wrong PIN keeps the same view in place and puts the wrong-PIN text in its title.
        assertEquals(window, window());
        TextView title = (TextView) window.findViewById(R.id.pin_title);
        assertEquals(app.getString(R.string.pin_wrong), title.getText().toString());
    }

    @Test
    public void withUL2ThePatternWindowShowsAndTheRightPatternRemovesIt() {
        startWithLockedApp();
        // The pattern "1478" is stored and unlock type 2 chosen. Idling lets anything the setting
        // change posted run before the first poll.
        PasswordManager.getInstance(app).setNinePwd("1478");
        config.setUnlockType(2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        foreground(LOCKED);
        tick();
        View pattern = window().findViewById(R.id.lockPattern);
        // No layout is given by the test setup, so the view is measured and laid out at 300x300 by
        // hand. On a 3x3 grid each cell is 100 px, so dots 1, 4, 7 and 8 sit at (50,50), (50,150),
        // (50,250) and (150,250).
        pattern.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        pattern.layout(0, 0, 300, 300);
        // down on the top left dot, down the left column, then one to the right: 1-4-7-8
        StartTest.touch(pattern, MotionEvent.ACTION_DOWN, 50, 50);
        StartTest.touch(pattern, MotionEvent.ACTION_MOVE, 50, 150);
        StartTest.touch(pattern, MotionEvent.ACTION_MOVE, 50, 250);
        StartTest.touch(pattern, MotionEvent.ACTION_MOVE, 150, 250);
        StartTest.touch(pattern, MotionEvent.ACTION_UP, 150, 250);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertNull(window());
        assertEquals(LOCKED, config.getLastUnlockedPackage());
    }

    @Test
    public void theGracePeriodLetsAnUnlockedAppBackUntilItEnds() {
        startWithLockedApp();
        // Grace is allowed with a 5000 ms exit time.
        config.setAllowed(true);
        config.setExitTime(5000L);
        foreground(LOCKED);
        tick();
        enterPin(window(), "1234");
        // leave for another app and come back within the 5 s: nothing is asked
        foreground(FREE);
        // Two polls with FREE in front record that the locked app was left.
        tick();
        tick();
        foreground(LOCKED);
        tick();
        assertNull(window());
        // leave again and come back after them: asked again
        foreground(FREE);
        tick();
        tick();
        // Six seconds is past the 5 s exit time, so coming back to LOCKED asks for the PIN again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        foreground(LOCKED);
        tick();
        assertNotNull(window());
        enterPin(window(), "1234");

        // the screen going off 4 s after the unlock starts the grace again (kept under the app)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        screen(Intent.ACTION_SCREEN_OFF);
        // Two seconds off keeps the time since screen-off (2 s) under the 5 s limit, while the
        // time since the unlock (4 + 2 = 6 s) is over it. So the missing window shows that the
        // grace counts from screen-off.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        screen(Intent.ACTION_SCREEN_ON);
        tick();
        assertNull(window());
    }

    @Test
    public void anExitTimeOfMinusOneLastsUntilTheScreenGoesOff() {
        startWithLockedApp();
        config.setAllowed(true);
        // An exit time of -1 selects the until-screen-off mode.
        config.setExitTime(-1L);
        foreground(LOCKED);
        tick();
        enterPin(window(), "1234");
        foreground(FREE);
        tick();
        tick();
        // Ten minutes is far past any fixed delay, yet LOCKED comes back without a window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        foreground(LOCKED);
        tick();
        assertNull(window());

        // Off and straight on again, with no time between: the next poll shows the window, so the
        // screen going off ends this grace.
        screen(Intent.ACTION_SCREEN_OFF);
        screen(Intent.ACTION_SCREEN_ON);
        tick();
        assertNotNull(window());
    }

    @Test
    public void aWindowOfAnotherKindReplacesTheOldOneAndAnEarlierRemoveLeavesIt() {
        IXWindowManager manager = XWindowManagerImpl.getWindowManager(app);
        Intent intent = new Intent().putExtra("pkgname", LOCKED).putExtra("appName", "Locked App");
        // Show, remove and show again all run before the looper does. After idling exactly one
        // window is expected, the pattern one, so the pending remove did not take it and the PIN
        // window did not stay.
        manager.show(intent, PinUnlockWindow.class, null, null);
        manager.remove();
        manager.show(intent, PatternUnlockWindow.class, null, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(1, windows(app).size());
        assertNotNull(window().findViewById(R.id.lockPattern));
    }

    void screen(String action) {
        app.sendBroadcast(new Intent(action));
        // Idling runs the receivers for the broadcast on the main looper before the caller polls.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theFakeCrashGoesHomeOnOkAndTapThenHoldRevealsTheUnlock() throws InterruptedException {
        startWithLockedApp();
        // With disguise type 100 the window is expected to open on the crash panel, with the
        // keypad layout hidden.
        config.setDisguiseType(100);
        foreground(LOCKED);
        tick();
        View window = window();
        assertEquals(View.VISIBLE, window.findViewById(R.id.rl_unlock_disguise).getVisibility());
        assertEquals(View.GONE, window.findViewById(R.id.parent_layout).getVisibility());
        // The message is formatted with the label installed by startWithLockedApp.
        assertEquals(app.getString(R.string.exce_dialog_text_end, "Locked App"),
                ((TextView) window.findViewById(R.id.disg_exception_packagename)).getText().toString());

        // a touch held on OK, then a tap: two seconds after the tap the home screen is started,
        // the app still locked
        View ok = window.findViewById(R.id.click_area_exce);
        StartTest.touch(ok, MotionEvent.ACTION_DOWN, 5, 5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        StartTest.touch(ok, MotionEvent.ACTION_UP, 5, 5);
        // Thread.sleep lets 2.3 s of real time pass; idle then runs whatever was posted to the
        // main looper in that time.
        Thread.sleep(2300);
        shadowOf(Looper.getMainLooper()).idle();
        // The first press was held for 300 ms before release and counts as a hold, so only the
        // following tap leads to the home screen.
        assertEquals(View.VISIBLE, window.findViewById(R.id.rl_unlock_disguise).getVisibility());
        StartTest.touch(ok, MotionEvent.ACTION_DOWN, 5, 5);
        StartTest.touch(ok, MotionEvent.ACTION_UP, 5, 5);
        Thread.sleep(2300);
        shadowOf(Looper.getMainLooper()).idle();
        // The home screen is started while the same window stays, so the app is still covered.
        Intent home = shadowOf(app).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertEquals(window, window());

        // tap, then press and hold: the real unlock shows
        StartTest.touch(ok, MotionEvent.ACTION_DOWN, 5, 5);
        StartTest.touch(ok, MotionEvent.ACTION_UP, 5, 5);
        // A tap, a 100 ms gap, then a press held for 300 ms: the gesture hides the panel and shows
        // the keypad layout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        StartTest.touch(ok, MotionEvent.ACTION_DOWN, 5, 5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.GONE, window.findViewById(R.id.rl_unlock_disguise).getVisibility());
        assertEquals(View.VISIBLE, window.findViewById(R.id.parent_layout).getVisibility());
        enterPin(window, "1234");
        assertNull(window());
    }

    @Test
    public void aPinWindowShownAgainForAnotherAppShowsTheDisguiseAgainWithThatAppsName() {
        config.setDisguiseType(100);
        // The window is built directly, with null for the last two arguments. It gets the same
        // extra keys as the intent in the window-manager test.
        PinUnlockWindow pinWindow = new PinUnlockWindow(app, null, null);
        Bundle extras = new Bundle();
        extras.putString("pkgname", LOCKED);
        extras.putString("appName", "Locked App");
        pinWindow.onCreate(extras);
        // onCreate is expected to have added the view, so window() finds it.
        View ok = window().findViewById(R.id.click_area_exce);
        StartTest.touch(ok, MotionEvent.ACTION_DOWN, 5, 5);
        StartTest.touch(ok, MotionEvent.ACTION_UP, 5, 5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        StartTest.touch(ok, MotionEvent.ACTION_DOWN, 5, 5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.GONE, window().findViewById(R.id.rl_unlock_disguise).getVisibility());

        // The same object is finished and started again with another app's extras. The disguise
        // must come back and show the new label, not stay revealed from the earlier gesture.
        pinWindow.finish();
        extras.putString("pkgname", FREE);
        extras.putString("appName", "Other App");
        pinWindow.onStart(extras);
        assertEquals(View.VISIBLE, window().findViewById(R.id.rl_unlock_disguise).getVisibility());
        assertEquals(View.GONE, window().findViewById(R.id.parent_layout).getVisibility());
        assertEquals(app.getString(R.string.exce_dialog_text_end, "Other App"),
                ((TextView) window().findViewById(R.id.disg_exception_packagename)).getText().toString());
    }

    @Test
    public void turningTheLockOffReachesTheMonitorAndNoWindowShows() {
        startWithLockedApp();
        config.setLockEnabled(false);
        // Starts queued before the test point are cleared, so the null check after one second
        // shows that the service no longer restarts itself.
        shadowOf(app).clearStartedServices();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(app).getNextStartedService());
        foreground(LOCKED);
        // Even with the service started by hand and LOCKED in front, no window shows while the
        // lock is off.
        tick();
        assertNull(window());

        config.setLockEnabled(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Turning the lock back on queues a start again, and the next poll covers LOCKED, still
        // reported in front.
        assertNotNull(shadowOf(app).getNextStartedService());
        tick();
        assertNotNull(window());
    }

    @Test
    public void theBoundApiTellsItsCallbackWhichAppsComeAndGo() throws RemoteException {
        startWithLockedApp();
        final List<String> told = new ArrayList<>();
        ConnectCallbackStub callback = new ConnectCallbackStub() {
            @Override
            public void notifyStart(String pkg) {
                told.add("start " + pkg);
            }

            @Override
            public void notifyStop(String pkg) {
                told.add("stop " + pkg);
            }

            @Override
            public IBinder asBinder() {
                // The stub is passed as an IBinder in the loop below, so it returns itself.
                return this;
            }
        };
        IBinder binder = service.get().onBind(new Intent(app, PrivacyService.class));
        // first no callback, then the callback: each event reaches it once
        for (IBinder registered : new IBinder[] {null, callback}) {
            // Each call writes the interface token and then a strong binder, and goes out as the
            // first transaction code. readException throws if the service wrote an exception into
            // the reply.
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            data.writeInterfaceToken("com.brironia.applock.binder.IConnect");
            data.writeStrongBinder(registered);
            binder.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
            reply.readException();
        }

        foreground(FREE);
        tick();
        foreground(LOCKED);
        tick();
        // FREE coming in sends one start; LOCKED replacing it sends a stop for FREE and then a
        // start for LOCKED. Each event arrives once, so the earlier null registration adds no
        // second delivery.
        assertEquals(Arrays.asList("start " + FREE, "stop " + FREE, "start " + LOCKED), told);
    }

    @Test
    public void anInstalledAppIsMarkedAndTheLoadedAppListReloadsWithIt() {
        // Clearing the static instance makes the next getInstance call build a new manager for
        // this test.
        TestSupport.clearStatic(AppListManager.class, "instance");
        final List<List<String>> shown = new ArrayList<>();
        AppListManager.getInstance(app).setCallback(new ResultCallback<AppBean>() {
            @Override
            public void onResults(List<AppBean> apps) {
                List<String> pkgs = new ArrayList<>();
                for (AppBean bean : apps) {
                    pkgs.add(bean.pkgName);
                }
                shown.add(pkgs);
            }
        });
        // The first list is awaited before the install, so a later list containing the new package
        // can only come from a reload.
        TestSupport.waitFor(() -> !shown.isEmpty());

        ComponentName main = new ComponentName("com.example.new", "com.example.new.Main");
        // The new app gets a launcher activity and a source path, so it is listed like an
        // installed launchable app.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main).applicationInfo.publicSourceDir =
                "/data/app/com.example.new.apk";
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
        // The system names the receiver: Robolectric's manifest filters drop the "package" scheme.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.new"))
                .setComponent(new ComponentName(app, InstallRecevier.class)));
        // Waits until the latest list delivered contains the new package.
        TestSupport.waitFor(() -> shown.get(shown.size() - 1).contains("com.example.new"));
        // The receiver is also expected to set the app-changed flag.
        assertTrue(config.isAppChanged());
    }

}
