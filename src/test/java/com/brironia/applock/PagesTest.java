/*
 * Reaches each drawer page of the main screen, and the cache screen, as a user would, and checks
 * what those pages store and start. open builds MainActivity, opens the drawer, selects a menu
 * item and checks which fragment shows. row and child ask the settings list's adapter for a view,
 * passing null as the view to reuse, so the assertions see the view for the current stored state.
 * Screens started from a page get their results back through receiveResult, and popup choices are
 * tapped in the latest PopupWindow. The e-mail check and the layout of several screens are tested
 * on their own.
 */
package com.brironia.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brironia.applock.Fragment.AboutFragment;
import com.brironia.applock.Fragment.BasicSettingFragment;
import com.brironia.applock.Fragment.DisguiseFragment;
import com.brironia.applock.Fragment.ThemePagerFragment;
import com.brironia.applock.cmview.SettingItemView;
import com.brironia.applock.service.DeviceReceiver;
import com.brironia.applock.theme.Theme;
import com.brironia.applock.theme.ThemeHelper;
import com.brironia.applock.util.ConfigStore;
import com.brironia.applock.util.PackageUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** The drawer pages, each reached through the main screen's drawer, and the cache screen. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {
    private Context app;

    @Before
    public void setUp() {
        TestSupport.resetApp();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Looked up on every call rather than kept, so each use goes through ConfigStore.getInstance
     * after the reset in setUp.
     */
    private ConfigStore store() {
        return ConfigStore.getInstance(app);
    }

    /** Starts the main screen and opens the drawer page of navId, checking it is the expected page. */
    private static MainActivity open(int navId, Class<?> page) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        StartTest.clickDrawerButton(main);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(navId, 0);
        StartTest.frames(main);
        // StartTest.page returns the fragment that shows; the page class must match exactly.
        assertEquals(page, StartTest.page(main).getClass());
        return main;
    }

    private static ExpandableListView list(Activity main) {
        return (ExpandableListView) main.findViewById(R.id.listView);
    }

    /** Group rows in page order: lock, e-mail, unlock method, delayed re-lock, prevent uninstall. */
    private static SettingItemView row(Activity main, int group) {
        // Built from the adapter with the list as parent. Only state that the adapter binds, not
        // state from the view on screen, can be checked this way.
        return (SettingItemView) list(main).getExpandableListAdapter().getGroupView(group, false, null, list(main));
    }

    private static SettingItemView child(Activity main, int group, int child) {
        return (SettingItemView) list(main).getExpandableListAdapter().getChildView(group, child, false, null, list(main));
    }

    private static void tapInPopup(int id) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The popup must be open before the tap and closed after it, so every choice also
        // dismisses it.
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(id).performClick();
        assertFalse(popup.isShowing());
    }

    @Test
    public void settingsAreStoredAndShownAgainOnAReopenedPage() {
        MainActivity page = open(R.id.nav_settings, BasicSettingFragment.class);
        // Five groups, and row 0 checked on a fresh store, which means the lock starts enabled.
        assertEquals(5, list(page).getExpandableListAdapter().getGroupCount());
        assertTrue(row(page, 0).isChecked());

        // Tapping the lock row switches the lock off in the store.
        row(page, 0).performClick();
        assertFalse(store().isLockEnabled());

        // security e-mail: a bad address shakes and is not kept, a good one is saved
        row(page, 1).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText field = (EditText) dialog.findViewById(R.id.et_encrypt_mail);
        field.setText("not-an-address");
        dialog.findViewById(R.id.tv_encrypt_mail_sure).performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.ll_layout_pwd_retreiv_email_error).getVisibility());
        assertTrue(dialog.isShowing());
        assertEquals("", store().getEmailAddress());
        field.setText("me@example.org");
        dialog.findViewById(R.id.tv_encrypt_mail_sure).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("me@example.org", store().getEmailAddress());

        // unlock method: the popup starts a picker; the stored kind shows when its result comes back
        row(page, 2).performClick();
        // The PIN choice starts PickNumberActivity; once an OK result comes back, the subtitle
        // names PIN.
        tapInPopup(R.id.tv_lock_patten_popwindow_digital);
        Intent picker = shadowOf(page).getNextStartedActivity();
        assertEquals(PickNumberActivity.class.getName(), picker.getComponent().getClassName());
        shadowOf(page).receiveResult(picker, Activity.RESULT_OK, null);
        assertEquals(app.getString(R.string.setting_unlock_patten_pin), row(page, 2).getSubtitle());
        row(page, 2).performClick();
        tapInPopup(R.id.tv_lock_patten_popwindow_puzzle);
        picker = shadowOf(page).getNextStartedActivity();
        assertEquals(PickPatternActivity.class.getName(), picker.getComponent().getClassName());
        // The subtitle follows the stored unlock type when the result arrives, so type 2 is
        // written before the result is delivered.
        store().setUnlockType(2);
        shadowOf(page).receiveResult(picker, Activity.RESULT_OK, null);
        assertEquals(app.getString(R.string.setting_unlock_patten_pattern), row(page, 2).getSubtitle());
        // The pattern kind also expands group 2 to show its two children.
        assertTrue(list(page).isGroupExpanded(2));

        // pattern visible and touch vibration
        child(page, 2, 0).performClick();
        assertFalse(store().isPatternShown());
        boolean vibration = store().isHapticFeedbackOn();
        child(page, 2, 1).performClick();
        assertEquals(!vibration, store().isHapticFeedbackOn());

        // delayed re-lock: on with 5 s, then 1 minute from its popup
        row(page, 3).performClick();
        // Switching delayed re-lock on stores the allowed flag with a 5000 ms default and expands
        // its group.
        assertTrue(store().isAllowed());
        assertEquals(5000L, store().getExitTime());
        assertTrue(list(page).isGroupExpanded(3));
        child(page, 3, 0).performClick();
        tapInPopup(R.id.setting_dialog_1min);
        assertEquals(60000L, store().getExitTime());

        // A second main screen reads the same store, so every choice above must show again as it
        // was left.
        MainActivity reopened = open(R.id.nav_settings, BasicSettingFragment.class);
        assertFalse(row(reopened, 0).isChecked());
        assertEquals(app.getString(R.string.setting_unlock_patten_pattern), row(reopened, 2).getSubtitle());
        assertFalse(child(reopened, 2, 0).isChecked());
        assertEquals(!vibration, child(reopened, 2, 1).isChecked());
        assertTrue(row(reopened, 3).isChecked());
        assertEquals(app.getString(R.string.setting_delay_time_1minute), child(reopened, 3, 0).getSubtitle());
    }

    @Test
    public void delayUntilScreenOffIsShownAsSuch() {
        store().setAllowed(true);
        store().setExitTime(5000L);
        MainActivity page = open(R.id.nav_settings, BasicSettingFragment.class);
        child(page, 3, 0).performClick();
        // The until-lock choice stores -1, and the subtitle names it rather than a time.
        tapInPopup(R.id.setting_dialog_util_lock);
        assertEquals(-1L, store().getExitTime());
        assertEquals(app.getString(R.string.setting_delay_util_lock), child(page, 3, 0).getSubtitle());
    }

    @Test
    public void preventUninstallAsksForDeviceAdminAndShowsWhetherItIsOne() {
        MainActivity page = open(R.id.nav_settings, BasicSettingFragment.class);
        SettingItemView admin = row(page, 4);
        // Before any admin is set, the row is unchecked and its subtitle is the explanation.
        assertEquals(app.getString(R.string.prevent_the_uninstall_explain), admin.getSubtitle());
        assertFalse(admin.isChecked());

        // the system's screen that asks the user to make the app a device administrator
        ResolveInfo settings = new ResolveInfo();
        settings.activityInfo = new ActivityInfo();
        settings.activityInfo.packageName = "com.android.settings";
        settings.activityInfo.name = "DeviceAdminAdd";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN), settings);
        admin.performClick();
        Intent ask = shadowOf(page).getNextStartedActivity();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, ask.getAction());
        // The request names DeviceReceiver as the component to make an admin.
        ComponentName receiver = ask.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN);
        assertEquals(DeviceReceiver.class.getName(), receiver.getClassName());
        DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // The shadow policy manager is made to report the receiver active before the result
        // arrives. The checked row then reflects the real admin state, not the result code.
        shadowOf(dpm).setActiveAdmin(receiver);
        shadowOf(page).receiveResult(ask, Activity.RESULT_OK, null);
        assertTrue(admin.isChecked());

        // A second tap unchecks the row and removes the receiver as an admin.
        admin.performClick();
        assertFalse(admin.isChecked());
        assertFalse(((DevicePolicyManager) page.getSystemService(Context.DEVICE_POLICY_SERVICE)).isAdminActive(receiver));
    }

    /** The hidden gesture: a quick tap, then touch and hold. */
    private static void tapThenHold(View v) {
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP};
        // Looper time after each action: a 50 ms tap, a 500 ms pause, then a press held for 300 ms
        // before release.
        int[] after = {50, 500, 300, 0};
        for (int i = 0; i < actions.length; i++) {
            StartTest.touch(v, actions[i], 10, 10);
            PasswordTest.idle(after[i]);
        }
    }

    private void tryDisguise(MainActivity main, int rowId, Class<? extends BaseCompatActivity> screen, int gestureView,
                             int storedType, int markId) {
        main.findViewById(rowId).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());

        BaseCompatActivity disguise = Robolectric.buildActivity(screen, started).setup().get();
        View continueView = disguise.findViewById(R.id.tv_continue);
        // The continue control stays invisible until the hidden gesture is made on gestureView.
        assertEquals(View.INVISIBLE, continueView.getVisibility());
        tapThenHold(disguise.findViewById(gestureView));
        assertEquals(View.VISIBLE, continueView.getVisibility());
        continueView.performClick();

        assertEquals(storedType, store().getDisguiseType());
        assertTrue(disguise.isFinishing());
        // A cancelled result still updates the marks, so the page redraws them from the stored
        // type, not from the result code.
        shadowOf(main).receiveResult(started, Activity.RESULT_CANCELED, null);
        assertEquals(View.VISIBLE, main.findViewById(markId).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.iv_none_choose).getVisibility());
    }

    @Test
    public void disguiseTriedWithItsGestureIsStoredAndMarked() {
        MainActivity main = open(R.id.nav_chameleon, DisguiseFragment.class);
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_none_choose).getVisibility());

        // The crash disguise is expected to store 100 and the fingerprint one 200, each shown by
        // its own mark.
        tryDisguise(main, R.id.ll_fc, DisguiseFcActivity.class, R.id.click_area_exce, 100, R.id.iv_fc_choose);
        tryDisguise(main, R.id.ll_fingerprint, DisguiseFingerprintActivity.class, R.id.iv_finger_press, 200,
                R.id.iv_finger_choose);

        // The none row stores 300 directly, with no try-out screen.
        main.findViewById(R.id.ll_none).performClick();
        assertEquals(300, store().getDisguiseType());
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_none_choose).getVisibility());
    }

    @Test
    public void themeTappedInTheGridIsPreviewedThenAppliedToTheLockScreens() {
        MainActivity main = open(R.id.nav_themes, ThemePagerFragment.class);
        PasswordTest.idle(100);
        GridView grid = (GridView) main.findViewById(R.id.gv_theme_list);
        // Thirteen themes are expected. The grid positions follow the key order of
        // ThemeHelper.themes, which is how the indexes below are found.
        assertEquals(13, grid.getAdapter().getCount());
        int orange = new ArrayList<>(ThemeHelper.themes.keySet()).indexOf("orange");
        int applied = new ArrayList<>(ThemeHelper.themes.keySet()).indexOf("default");
        // Before any choice, the default theme carries the applied mark.
        assertEquals(View.VISIBLE, grid.getAdapter().getView(applied, null, grid).findViewById(R.id.iv_apply).getVisibility());

        // Position and id are both the theme's index.
        grid.performItemClick(grid.getAdapter().getView(orange, null, grid), orange, orange);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(ThemeApplyActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("orange", started.getStringExtra("theme"));

        Theme theme = ThemeHelper.themes.get("orange");
        ThemeApplyActivity apply = Robolectric.buildActivity(ThemeApplyActivity.class, started).setup().get();
        // assertSame checks that the preview uses the very Drawable object held by the Theme, not
        // a copy.
        assertSame(theme.backgroundDrawable, apply.findViewById(R.id.theme_apply_root).getBackground());
        // Applying stores the name and closes the preview.
        apply.findViewById(R.id.theme_apply_button).performClick();
        assertEquals("orange", store().getThemeName());
        assertTrue(apply.isFinishing());
        shadowOf(main).receiveResult(started, Activity.RESULT_OK, null);

        // A bare view given its background through applyBackground gets the stored theme's
        // drawable, as the unlock windows do.
        View unlockRoot = new View(app);
        ThemeHelper.applyBackground(unlockRoot);
        assertSame(theme.backgroundDrawable, unlockRoot.getBackground());
        // The applied mark moves from the default theme to orange.
        assertEquals(View.VISIBLE, grid.getAdapter().getView(orange, null, grid).findViewById(R.id.iv_apply).getVisibility());
        assertEquals(View.GONE, grid.getAdapter().getView(applied, null, grid).findViewById(R.id.iv_apply).getVisibility());
    }

    @Test
    public void aboutPageShowsTheVersionAndOpensTheTermsThePrivacyTextAndFeedback() {
        MainActivity main = open(R.id.nav_about, AboutFragment.class);
        assertEquals("1.1", ((TextView) main.findViewById(R.id.app_version)).getText().toString());
        TextView links = (TextView) main.findViewById(R.id.about_privacy_listen);
        Spanned text = (Spanned) links.getText();
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        // Two clickable spans: terms first with choose 0, then privacy with choose 1.
        assertEquals(2, spans.length);
        int[] titles = {R.string.about_terms, R.string.about_privacy};
        for (int i = 0; i < 2; i++) {
            spans[i].onClick(links);
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(i, started.getIntExtra("choose", -1));
            // The license screen takes its title from choose and starts its text with "App Lock -
            // " plus that title.
            LicenseActivity license = Robolectric.buildActivity(LicenseActivity.class, started).setup().get();
            assertEquals(app.getString(titles[i]), license.getSupportActionBar().getTitle());
            assertTrue(((TextView) license.findViewById(R.id.tv_license_content)).getText().toString()
                    .startsWith("App Lock - " + app.getString(titles[i])));
        }

        main.findViewById(R.id.about_feedback).performClick();
        Intent feedback = shadowOf(main).getNextStartedActivity();
        assertEquals(FeedbackGeneralActivity.class.getName(), feedback.getComponent().getClassName());
        // The feedback screen opens and stays open.
        assertFalse(Robolectric.buildActivity(FeedbackGeneralActivity.class, feedback).setup().get().isFinishing());
    }

    @Test
    public void rateOpensTheStorePageWithItsGuideFromAboutWhereABrowserIsAndFromTheDrawerWhereTheStoreIs() {
        MainActivity main = open(R.id.nav_about, AboutFragment.class);
        // With nothing that can open an http link, the rate item only shows the no-browser toast
        // and starts nothing.
        main.findViewById(R.id.about_google_paly_item).performClick();
        assertEquals(app.getString(R.string.about_not_has_browser), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "org.example.browser.Browse";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://")), browser);
        main.findViewById(R.id.about_google_paly_item).performClick();
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Once a browser resolves http, the market details URI for this package is started. After
        // 900 ms the rating guide toast shows.
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
        PasswordTest.idle(900);
        assertEquals(app.getString(R.string.rating), ShadowToast.getTextOfLatestToast());

        NavigationView nav = (NavigationView) main.findViewById(R.id.nav_view);
        StartTest.clickDrawerButton(main);
        nav.getMenu().performIdentifierAction(R.id.nav_rateus, 0);
        // From the drawer the store page needs the store app; with it missing nothing starts.
        assertNull(shadowOf(main).getNextStartedActivity());

        PackageInfo storeApp = new PackageInfo();
        storeApp.packageName = PackageUtils.STORE_PACKAGE;
        storeApp.applicationInfo = new ApplicationInfo();
        storeApp.applicationInfo.packageName = PackageUtils.STORE_PACKAGE;
        shadowOf(app.getPackageManager()).installPackage(storeApp);
        StartTest.clickDrawerButton(main);
        nav.getMenu().performIdentifierAction(R.id.nav_rateus, 0);
        // With STORE_PACKAGE installed, the drawer opens the same URI as the About page.
        assertEquals(store.getDataString(), shadowOf(main).getNextStartedActivity().getDataString());
        // Reset so the toast checked after idling must be a new one, not the toast left from the
        // About page.
        ShadowToast.reset();
        PasswordTest.idle(900);
        assertEquals(app.getString(R.string.rating), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cacheScreenShowsTheDataSizeAndClearsOnConfirm() throws Exception {
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        PackageStats stats = new PackageStats(app.getPackageName());
        // The package is registered again with 2048 bytes of data, so the screen has a known size
        // to show.
        stats.dataSize = 2048;
        shadowOf(app.getPackageManager()).addPackage(info, stats);

        CacheActivity cache = Robolectric.buildActivity(CacheActivity.class).setup().get();
        PasswordTest.idle(100);
        // The shown text must equal the platform's formatting of 2048 bytes.
        assertEquals(android.text.format.Formatter.formatFileSize(app, 2048),
                ((TextView) cache.findViewById(R.id.data_item_stub)).getText().toString());

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog opens with the screen, and its positive button clears the app's user data.
        dialog.findViewById(R.id.permission_positive).performClick();
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        assertTrue(shadowOf(am).isApplicationUserDataCleared());
    }

    @Test
    public void cacheScreenEndsWhenItsDialogIsCancelled() {
        CacheActivity cache = Robolectric.buildActivity(CacheActivity.class).setup().get();
        PasswordTest.idle(100);
        // The negative button ends the screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.permission_negative).performClick();
        assertTrue(cache.isFinishing());
    }

    @Test
    public void emailCheckTakesPlainAddressesOnly() {
        for (String good : new String[]{"me@example.org", "first.last@mail.example.com", "a_b-c9@sub-domain.example.co"}) {
            assertTrue(good, PackageUtils.isValidEmail(good));
        }
        for (String bad : new String[]{null, "", "plain", "me@", "@example.org", "me@example", "me@example.c",
                "me.@example.org", "me..you@example.org", "me@@example.org", "me you@example.org", "me@-example.org"}) {
            assertFalse(bad, PackageUtils.isValidEmail(bad));
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text sizes, as on a phone
    public void screensKeepTheirControlsWholeBelowTheActionBarOnTheDefaultScreen() {
        PassWordGuideActivity guide = Robolectric.buildActivity(PassWordGuideActivity.class).setup().get();
        // The guide's key 0 and its switch must show whole, and the switch again after it is
        // toggled, since toggling can change the layout.
        assertShownWhole(guide, guide.findViewById(R.id.guide_pin_view).findViewWithTag("0"));
        assertShownWhole(guide, guide.findViewById(R.id.guide_switch));
        guide.findViewById(R.id.guide_switch).performClick();
        assertShownWhole(guide, guide.findViewById(R.id.guide_switch));
        Activity apply = Robolectric.buildActivity(ThemeApplyActivity.class, new Intent().putExtra("theme", "orange")).setup().get();
        assertShownWhole(apply, apply.findViewById(R.id.theme_apply_button));
        for (Class<? extends Activity> disguise : java.util.Arrays.asList(DisguiseFcActivity.class, DisguiseFingerprintActivity.class)) {
            Activity tryOut = Robolectric.buildActivity(disguise).setup().get();
            assertShownWhole(tryOut, tryOut.findViewById(R.id.tv_disg_tip));
        }
        // The status-bar tint covers what the window gives the status bar (nothing here), not the bar's title.
        LicenseActivity license = Robolectric.buildActivity(LicenseActivity.class).setup().get();
        PasswordTest.idle(0);
        android.view.ViewGroup decor = (android.view.ViewGroup) license.getWindow().getDecorView();
        int barTop = license.findViewById(R.id.action_bar_container).getTop();
        // Every decor child after the first must be empty or end above the action bar's top; for
        // example, a tint view of height 0 passes.
        for (int i = 1; i < decor.getChildCount(); i++) {
            assertTrue(decor.getChildAt(i).getHeight() == 0 || decor.getChildAt(i).getBottom() <= barTop);
        }
    }

    /** The view shows, inside the window and below the action bar. */
    private static void assertShownWhole(Activity activity, View view) {
        // Idling for 0 ms runs the pending layout before positions are read.
        PasswordTest.idle(0);
        View bar = activity.findViewById(R.id.action_bar_container);
        int[] at = new int[2], barAt = new int[2];
        view.getLocationInWindow(at);
        bar.getLocationInWindow(barAt);
        assertTrue(view.isShown() && view.getHeight() > 0);
        // The view's top must be at or below the bar's bottom in window coordinates. For example,
        // a bar at y 63 with height 147 needs the view to start at 210 or lower.
        assertTrue(at[1] >= barAt[1] + bar.getHeight());
        // The view's bottom must also lie within the decor view's height, so it is not cut off at
        // the bottom.
        assertTrue(at[1] + view.getHeight() <= activity.getWindow().getDecorView().getHeight());
    }
}
