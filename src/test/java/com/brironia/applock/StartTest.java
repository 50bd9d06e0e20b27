/*
 * Drives the app under Robolectric from its splash screen through unlocking, password retrieval
 * and the main screen's navigation drawer. next reads which activity another one started, and
 * PasswordTest's helpers stand in for typing and drawing. frames advances the drawer animation,
 * which Robolectric never draws on its own. Each test begins from TestSupport.resetApp, then
 * stores the PIN or pattern and the unlock type it needs through PasswordManager and ConfigStore
 * before it builds SplashActivity.
 */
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

import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.widget.ImageButton;

import com.brironia.applock.Fragment.AboutFragment;
import com.brironia.applock.Fragment.AppsListFragment;
import com.brironia.applock.Fragment.BasicSettingFragment;
import com.brironia.applock.Fragment.DisguiseFragment;
import com.brironia.applock.Fragment.SafeFolderFragment;
import com.brironia.applock.Fragment.ThemePagerFragment;
import com.brironia.applock.cmview.CheckPinView;
import com.brironia.applock.cmview.LockPatternView;
import com.brironia.applock.password.PasswordManager;
import com.brironia.applock.password_retreive.PwdRetreiveActivity;
import com.brironia.applock.util.ConfigStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private static final String MAIN = MainActivity.class.getName();

    private Context context;

    @Before
    public void setUp() {
        TestSupport.resetApp();
        context = RuntimeEnvironment.getApplication();
    }

    static String next(Activity activity) {
        // Takes the oldest queued start from the activity's shadow, so a second call returns the
        // next one or null; only the target class name is returned.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void firstStartOpensTheGuideAndASetPinUnlocksIntoTheMainScreen() {
        // With nothing stored, the splash sends the user to the guide and closes.
        SplashActivity first = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(PassWordGuideActivity.class.getName(), next(first));
        assertTrue(first.isFinishing());

        // A PIN with unlock type 1 makes a new splash show a CheckPinView under pin_view.
        PasswordManager.getInstance(context).setPinPwd("1234");
        ConfigStore.getInstance(context).setUnlockType(1);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        View pad = splash.findViewById(R.id.pin_view);
        assertTrue(pad instanceof CheckPinView);

        // A wrong PIN only changes the title; nothing is started and the splash stays open.
        PasswordTest.typePin(pad, "9999");
        assertEquals(context.getString(R.string.pin_wrong),
                ((TextView) pad.findViewById(R.id.pin_title)).getText().toString());
        assertNull(next(splash));
        assertFalse(splash.isFinishing());

        PasswordTest.typePin(pad, "1234");
        assertEquals(MAIN, next(splash));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void theForgottenPasswordEntryOpensTheRetrievalWhoseUpComesBack() {
        PasswordManager.getInstance(context).setPinPwd("1234");
        ConfigStore.getInstance(context).setUnlockType(1);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        // The menu opens a popup whose content is a single TextView reading forget_password.
        // Clicking it starts PwdRetreiveActivity and closes the splash.
        splash.findViewById(R.id.pwd_retreive_menu).performClick();
        View entry = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(context.getString(R.string.forget_password), ((TextView) entry).getText().toString());
        entry.performClick();
        assertEquals(PwdRetreiveActivity.class.getName(), next(splash));
        assertTrue(splash.isFinishing());

        // The retrieval screen is built on its own; its up button, delivered as android.R.id.home,
        // leads back to SplashActivity.
        PwdRetreiveActivity retrieve = Robolectric.buildActivity(PwdRetreiveActivity.class).setup().get();
        shadowOf(retrieve).clickMenuItem(android.R.id.home);
        assertEquals(SplashActivity.class.getName(), next(retrieve));
    }

    static void touch(View view, int action, float x, float y) {
        // Down time and event time are the same instant, so the event stands alone. It is recycled
        // after dispatch because MotionEvent.obtain hands out pooled objects.
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void aSetPatternUnlocksIntoTheMainScreenAndAWrongOneStays() {
        // The pattern is stored as its dot string with unlock type 2, so the splash shows the
        // lockPattern grid.
        PasswordManager.getInstance(context).setNinePwd("1478");
        ConfigStore.getInstance(context).setUnlockType(2);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        LockPatternView grid = (LockPatternView) splash.findViewById(R.id.lockPattern);

        // A wrong pattern starts nothing and the splash stays open.
        PasswordTest.drawPattern(grid, "1236");
        assertNull(next(splash));
        assertFalse(splash.isFinishing());

        PasswordTest.drawPattern(grid, "1478");
        assertEquals(MAIN, next(splash));
        assertTrue(splash.isFinishing());
    }

    static Fragment page(MainActivity main) {
        // The page is whichever fragment currently fills mian_fragment.
        return main.getSupportFragmentManager().findFragmentById(R.id.mian_fragment);
    }

    static void clickDrawerButton(MainActivity main) {
        Toolbar toolbar = (Toolbar) main.findViewById(R.id.my_awesome_toolbar);
        // Every ImageButton among the toolbar's children is clicked. The drawer then opens only as
        // frames advances it.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        frames(main);
    }

    /** Robolectric draws no frames, and a drawer slides as frames are drawn: each one moves it on. */
    static void frames(MainActivity main) {
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        // 60 steps of 16 ms give about 960 ms of looper time. Each step is followed by
        // computeScroll, which lets the drawer continue its settling slide.
        for (int i = 0; i < 60; i++) {
            PasswordTest.idle(16);
            drawer.computeScroll();
        }
    }

    @Test
    public void theDrawerReachesEachPageAndBackReturnsHomeThenLeaves() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        NavigationView nav = (NavigationView) main.findViewById(R.id.nav_view);
        Toolbar toolbar = (Toolbar) main.findViewById(R.id.my_awesome_toolbar);
        // The main screen opens on the apps list, whose toolbar menu has an item with id 4.
        assertTrue(page(main) instanceof AppsListFragment);
        assertTrue(toolbar.getMenu().findItem(4) != null);

        // ids and pages are parallel: entry i of ids must open the page at entry i of pages. The
        // list ends on nav_applock, so the apps list is current again afterwards.
        int[] ids = {R.id.nav_photo_vault, R.id.nav_themes, R.id.nav_chameleon, R.id.nav_settings,
                R.id.nav_about, R.id.nav_applock};
        Class<?>[] pages = {SafeFolderFragment.class, ThemePagerFragment.class, DisguiseFragment.class,
                BasicSettingFragment.class, AboutFragment.class, AppsListFragment.class};
        for (int i = 0; i < ids.length; i++) {
            clickDrawerButton(main);
            assertTrue(drawer.isDrawerOpen(nav));
            // performIdentifierAction selects the item as a tap would. The drawer must then close
            // and the item stay checked.
            nav.getMenu().performIdentifierAction(ids[i], 0);
            frames(main);
            assertEquals(pages[i], page(main).getClass());
            assertTrue(nav.getMenu().findItem(ids[i]).isChecked());
            assertFalse(drawer.isDrawerOpen(nav));
        }

        // The menu key also opens the drawer.
        main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        frames(main);
        assertTrue(drawer.isDrawerOpen(nav));
        nav.getMenu().performIdentifierAction(R.id.nav_about, 0);
        frames(main);
        // The About page's toolbar menu has an item with id 1.
        assertTrue(toolbar.getMenu().findItem(1) != null);

        // From a page other than the apps list, back returns to the list and keeps the activity
        // open. A second back, from the list, finishes it.
        main.onBackPressed();
        PasswordTest.idle(100);
        assertTrue(page(main) instanceof AppsListFragment);
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void theOpenPagerExtraOpensTheVaultOrTheThemes() {
        // The open_pager extra picks the starting page: 1 opens the safe folder and 2 opens the
        // theme pager.
        Intent vault = new Intent(context, MainActivity.class).putExtra("open_pager", 1);
        assertTrue(page(Robolectric.buildActivity(MainActivity.class, vault).setup().get())
                instanceof SafeFolderFragment);
        Intent themes = new Intent(context, MainActivity.class).putExtra("open_pager", 2);
        assertTrue(page(Robolectric.buildActivity(MainActivity.class, themes).setup().get())
                instanceof ThemePagerFragment);
    }
}
