package com.brironia.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.brironia.applock.Fragment.AboutFragment;
import com.brironia.applock.Fragment.DisguiseFragment;
import com.brironia.applock.Fragment.ThemeFragment2;
import com.brironia.applock.theme.Theme;
import com.brironia.applock.theme.ThemeHelper;
import com.brironia.applock.util.ConfigStore;
import com.brironia.applock.util.EmailValidator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

/** The drawer pages (hosted in a plain FragmentActivity until the main screen exists) and the cache screen. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {
    private Context app;

    @Before
    public void setUp() {
        TestSupport.resetApp();
        app = RuntimeEnvironment.getApplication();
    }

    private ConfigStore store() {
        return ConfigStore.getInstance(app);
    }

    static FragmentActivity host(Fragment fragment) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return activity;
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void touch(View v, int action) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, 10, 10, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** The hidden gesture: a quick tap, then touch and hold. */
    private static void tapThenHold(View v) {
        touch(v, MotionEvent.ACTION_DOWN);
        idle(50);
        touch(v, MotionEvent.ACTION_UP);
        idle(500);
        touch(v, MotionEvent.ACTION_DOWN);
        idle(300);
        touch(v, MotionEvent.ACTION_UP);
    }

    private void tryDisguise(FragmentActivity host, int rowId, Class<? extends BaseCompatActivity> screen, int gestureView,
                             int storedType, int markId) {
        host.findViewById(rowId).performClick();
        ShadowActivity shadowHost = shadowOf(host);
        Intent started = shadowHost.getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());

        BaseCompatActivity disguise = Robolectric.buildActivity(screen, started).setup().get();
        View continueView = disguise.findViewById(R.id.tv_continue);
        assertEquals(View.INVISIBLE, continueView.getVisibility());
        tapThenHold(disguise.findViewById(gestureView));
        assertEquals(View.VISIBLE, continueView.getVisibility());
        continueView.performClick();

        assertEquals(storedType, store().getDisguiseType());
        assertTrue(disguise.isFinishing());
        shadowHost.receiveResult(started, android.app.Activity.RESULT_CANCELED, null);
        assertEquals(View.VISIBLE, host.findViewById(markId).getVisibility());
        assertEquals(View.GONE, host.findViewById(R.id.iv_none_choose).getVisibility());
    }

    @Test
    public void disguiseTriedWithItsGestureIsStoredAndMarked() {
        FragmentActivity host = host(new DisguiseFragment());
        assertEquals(View.VISIBLE, host.findViewById(R.id.iv_none_choose).getVisibility());

        tryDisguise(host, R.id.ll_fc, DisguiseFcActivity.class, R.id.click_area_exce, 100, R.id.iv_fc_choose);
        tryDisguise(host, R.id.ll_fingerprint, DisguiseFingerprintActivity.class, R.id.iv_finger_press, 200,
                R.id.iv_finger_choose);

        host.findViewById(R.id.ll_none).performClick();
        assertEquals(300, store().getDisguiseType());
        assertEquals(View.VISIBLE, host.findViewById(R.id.iv_none_choose).getVisibility());
    }

    @Test
    public void themeTappedInTheGridIsPreviewedThenAppliedToTheLockScreens() {
        FragmentActivity host = host(new ThemeFragment2());
        idle(100);
        GridView grid = (GridView) host.findViewById(R.id.gv_theme_list);
        assertEquals(13, grid.getAdapter().getCount());
        int orange = new ArrayList<>(ThemeHelper.themes.keySet()).indexOf("orange");
        int applied = new ArrayList<>(ThemeHelper.themes.keySet()).indexOf("default");
        assertEquals(View.VISIBLE, grid.getAdapter().getView(applied, null, grid).findViewById(R.id.iv_apply).getVisibility());

        grid.performItemClick(grid.getAdapter().getView(orange, null, grid), orange, orange);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(ThemeApplyActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("orange", started.getStringExtra("theme"));

        Theme theme = ThemeHelper.themes.get("orange");
        ThemeApplyActivity apply = Robolectric.buildActivity(ThemeApplyActivity.class, started).setup().get();
        assertSame(theme.backgroundDrawable, apply.findViewById(R.id.theme_apply_root).getBackground());
        apply.findViewById(R.id.theme_apply_button).performClick();
        assertEquals("orange", store().getThemeName());
        assertTrue(apply.isFinishing());

        View unlockRoot = new View(app);
        ThemeHelper.applyBackground(unlockRoot);
        assertSame(theme.backgroundDrawable, unlockRoot.getBackground());
        assertEquals(View.VISIBLE, grid.getAdapter().getView(orange, null, grid).findViewById(R.id.iv_apply).getVisibility());
        assertEquals(View.GONE, grid.getAdapter().getView(applied, null, grid).findViewById(R.id.iv_apply).getVisibility());
    }

    @Test
    public void aboutPageShowsTheVersionAndItsLinksOpenTheTermsAndPrivacyTexts() {
        FragmentActivity host = host(new AboutFragment());
        assertEquals("1.1", ((TextView) host.findViewById(R.id.app_version)).getText().toString());
        TextView links = (TextView) host.findViewById(R.id.about_privacy_listen);
        Spanned text = (Spanned) links.getText();
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, spans.length);
        int[] titles = {R.string.about_terms, R.string.about_privacy};
        for (int i = 0; i < 2; i++) {
            spans[i].onClick(links);
            Intent started = shadowOf(host).getNextStartedActivity();
            assertEquals(i, started.getIntExtra("choose", -1));
            LicenseActivity license = Robolectric.buildActivity(LicenseActivity.class, started).setup().get();
            assertEquals(app.getString(titles[i]), license.getSupportActionBar().getTitle());
            assertTrue(((TextView) license.findViewById(R.id.tv_license_content)).getText().toString()
                    .startsWith("App Lock - " + app.getString(titles[i])));
        }
    }

    @Test
    public void rateOpensTheStorePageWithItsGuideOnlyWhereABrowserIs() {
        FragmentActivity host = host(new AboutFragment());
        host.findViewById(R.id.about_google_paly_item).performClick();
        assertEquals(app.getString(R.string.about_not_has_browser), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "org.example.browser.Browse";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://")), browser);
        host.findViewById(R.id.about_google_paly_item).performClick();
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
        idle(900);
        assertEquals(app.getString(R.string.rating), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cacheScreenShowsTheDataSizeAndClearsOnConfirm() throws Exception {
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        PackageStats stats = new PackageStats(app.getPackageName());
        stats.dataSize = 2048;
        shadowOf(app.getPackageManager()).addPackage(info, stats);

        CacheActivity cache = Robolectric.buildActivity(CacheActivity.class).setup().get();
        idle(100);
        assertEquals(android.text.format.Formatter.formatFileSize(app, 2048),
                ((TextView) cache.findViewById(R.id.data_item_stub)).getText().toString());

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.permission_positive).performClick();
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        assertTrue(shadowOf(am).isApplicationUserDataCleared());
    }

    @Test
    public void cacheScreenEndsWhenItsDialogIsCancelled() {
        CacheActivity cache = Robolectric.buildActivity(CacheActivity.class).setup().get();
        idle(100);
        ShadowDialog.getLatestDialog().findViewById(R.id.permission_negative).performClick();
        assertTrue(cache.isFinishing());
    }

    @Test
    public void emailCheckTakesPlainAddressesOnly() {
        for (String good : new String[]{"me@example.org", "first.last@mail.example.com", "a_b-c9@sub-domain.example.co"}) {
            assertTrue(good, EmailValidator.isValid(good));
        }
        for (String bad : new String[]{null, "", "plain", "me@", "@example.org", "me@example", "me@example.c",
                "me.@example.org", "me..you@example.org", "me@@example.org", "me you@example.org", "me@-example.org"}) {
            assertFalse(bad, EmailValidator.isValid(bad));
        }
    }
}
