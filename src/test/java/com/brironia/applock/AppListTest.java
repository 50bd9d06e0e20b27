/*
 * Robolectric tests for the main screen's app list. setUp registers five launcher activities in
 * the shadow package manager, and openMain starts MainActivity and polls until the list, filled on
 * its own thread, is visible. Helpers read rows through the adapter, find rows on screen and send
 * a real down and up touch to a row's status view. The tests check the sections and lock labels,
 * that locking writes to and reads back from AppLockProvider, that the ripple draws, how search
 * filters, and how the usage-access prompt behaves with and without a settings screen.
 */
package com.brironia.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.brironia.applock.applist.AppListManager;
import com.brironia.applock.bean.AppBean;
import com.brironia.applock.cmview.MyLockButton;
import com.brironia.applock.cmview.PinnedHeaderListView;
import com.brironia.applock.provider.AppLockProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The app list (the main screen's home page), locking from it, searching it, and the usage-access prompt. */
@RunWith(RobolectricTestRunner.class)
public class AppListTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        TestSupport.resetApp();
        // Settings is the one app expected under Recommended to lock; Camera, Cam and Webcam share
        // a substring so search ranking can be checked.
        installLauncherApp("com.android.settings", "Settings");
        installLauncherApp("com.example.camera", "Camera");
        installLauncherApp("com.example.cam", "Cam");
        installLauncherApp("com.example.webcam", "Webcam");
        installLauncherApp("com.example.notes", "Notes");
    }

    private void installLauncherApp(String pkg, String label) {
        ShadowPackageManager pm = shadowOf(context.getPackageManager());
        ComponentName component = new ComponentName(pkg, pkg + ".Main");
        ActivityInfo info = pm.addActivityIfNotPresent(component);
        info.nonLocalizedLabel = label;
        info.applicationInfo.publicSourceDir = "/data/app/" + pkg + ".apk";
        // A MAIN/LAUNCHER filter makes the activity resolve for queries of launcher activities.
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(component, filter);
    }

    /** Starts the main screen and waits until its home page shows the loaded list. */
    private static MainActivity openMain() throws InterruptedException {
        // setup() drives the activity through create, start and resume.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The list loads on a thread of its own.
        TestSupport.waitFor(() -> list(main).getVisibility() == View.VISIBLE);
        return main;
    }

    private static PinnedHeaderListView list(MainActivity main) {
        return (PinnedHeaderListView) StartTest.page(main).getView().findViewById(R.id.lv_pinnedListView);
    }

    /** What the list shows, row by row: a header title, or "name|line under it|lock button". */
    private static List<String> rows(MainActivity main) {
        // Runs pending main-thread tasks first, so the rows reflect the latest state.
        shadowOf(Looper.getMainLooper()).idle();
        PinnedHeaderListView list = list(main);
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A header row is a bare TextView without the app-name child, which is how the two
            // kinds are told apart below.
            View row = adapter.getView(i, null, list);
            TextView name = (TextView) row.findViewById(R.id.tv_appsshowlist_item_appname);
            rows.add(name == null ? ((TextView) row).getText().toString()
                    : name.getText() + "|" + ((TextView) row.findViewById(R.id.tv_appsshowlist_item_sum)).getText()
                    + "|" + ((TextView) row.findViewById(R.id.list_item_lock_img)).getText());
        }
        return rows;
    }

    /** The on-screen row that shows the app. */
    private static View row(MainActivity main, String appName) {
        // Only laid-out children are searched, so the app must be in the visible part of the list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // lets the list lay out
        PinnedHeaderListView list = list(main);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.tv_appsshowlist_item_appname);
            if (name != null && appName.contentEquals(name.getText())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(appName + " not on screen");
    }

    /** A finger down and up on the app's row; the ripple clicks 200 ms later. */
    private static View tap(MainActivity main, String appName) {
        View row = row(main, appName);
        // The touch goes to the status view inside the row, the view whose ripple performs the
        // click.
        View view = row.findViewById(R.id.cb_appsshowlist_item_status);
        long now = SystemClock.uptimeMillis();
        // The centre of the view in its own coordinates, so the touch lands inside it.
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up comes 50 ms after the down: a short tap, not a long press.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // 250 ms covers the 200 ms before the ripple clicks, with some margin.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        return row;
    }

    private boolean stored(String pkg) {
        // Queries tb_applock for the package; any matching row means it is stored.
        Cursor c = context.getContentResolver().query(AppLockProvider.buildUri("tb_applock"), null,
                "pkgName = ?", new String[]{pkg}, null);
        boolean found = c.moveToNext();
        c.close();
        return found;
    }

    @Test
    public void homeListsAppsInSectionsAndATapLocksThenUnlocks() throws Exception {
        MainActivity main = openMain();
        // Settings sits alone under Recommended to lock, and the rest are under Other apps, sorted
        // by name and all unlocked.
        assertEquals(Arrays.asList("Recommended to lock",
                "Settings|Stop others from changing your settings|Unlocked",
                "Other apps", "Cam|Installed app|Unlocked", "Camera|Installed app|Unlocked",
                "Notes|Installed app|Unlocked", "Webcam|Installed app|Unlocked"), rows(main));

        MyLockButton button = (MyLockButton) tap(main, "Camera").findViewById(R.id.list_item_lock_img);
        // The button shows the locked state both as selected and through its text, and the
        // provider has the row at once.
        assertTrue(button.isSelected());
        assertEquals("Locked", button.getText().toString());
        assertTrue(stored("com.example.camera"));

        // A new start (and a new list manager) reads the state back from the provider; locked
        // apps come first in their section.
        TestSupport.clearStatic(AppListManager.class, "instance");
        main = openMain();
        // Index 3 is the first app row under Other apps (0 and 2 are headers), so Camera now comes
        // before Cam.
        assertEquals("Camera|Installed app|Locked", rows(main).get(3));

        View camera = tap(main, "Camera");
        assertEquals("Unlocked", ((TextView) camera.findViewById(R.id.list_item_lock_img)).getText().toString());
        assertFalse(stored("com.example.camera"));
        // The unlocked row stays at index 3 rather than moving back behind Cam.
        assertEquals("Camera|Installed app|Unlocked", rows(main).get(3));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // a canvas that minds its saves, as on a phone
    public void aTappedRowsRippleIsDrawnToItsEnd() throws Exception {
        // The tap leaves the ripple mid-animation; fifteen frames are drawn onto one bitmap, and
        // the test passes if none of them throws.
        View ripple = tap(openMain(), "Camera").findViewById(R.id.cb_appsshowlist_item_status);
        Bitmap frame = Bitmap.createBitmap(ripple.getWidth(), ripple.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 15; i++) {
            ripple.draw(new Canvas(frame));
        }
    }

    @Test
    public void searchRanksExactThenPrefixThenSubstringWhateverTheCase() throws Exception {
        MainActivity main = openMain();
        Toolbar toolbar = (Toolbar) main.findViewById(R.id.my_awesome_toolbar);
        // 4 is the search item's menu id; performIdentifierAction expands its action view the way
        // a tap would.
        MenuItem search = toolbar.getMenu().findItem(4);
        toolbar.getMenu().performIdentifierAction(4, 0);
        assertTrue(search.isActionViewExpanded());
        // Expanding alone filters nothing: two headers and five apps.
        assertEquals(7, rows(main).size());
        EditText query = (EditText) search.getActionView().findViewById(R.id.search_src_text);

        // Cam matches Cam exactly, Camera as a prefix and Webcam as a substring, which gives that
        // order; Settings drops out and takes its now empty header with it.
        query.setText("Cam");
        assertEquals(Arrays.asList("Other apps", "Cam|Installed app|Unlocked",
                "Camera|Installed app|Unlocked", "Webcam|Installed app|Unlocked"), rows(main));
        // The first section is empty here: the items and the kinds of rows follow what is shown.
        ListAdapter adapter = list(main).getAdapter();
        AppBean cam = (AppBean) adapter.getItem(1);
        assertEquals("Cam", cam.appName);
        // equals(null) has to return false rather than throw.
        assertFalse(cam.equals(null));
        // Rows 1 and 2 are both apps and share a view type, while row 0, a header, has another.
        assertEquals(adapter.getItemViewType(2), adapter.getItemViewType(1));
        assertTrue(adapter.getItemViewType(0) != adapter.getItemViewType(1));

        // Upper-case SETT still finds Settings, so matching ignores case.
        query.setText("SETT");
        assertEquals(Arrays.asList("Recommended to lock",
                "Settings|Stop others from changing your settings|Unlocked"), rows(main));

        // An empty query shows the whole list again.
        query.setText("");
        assertEquals(7, rows(main).size());

        // Closing the search brings the whole list back.
        search.collapseActionView();
        assertEquals(7, rows(main).size());
    }

    @Test
    public void usageAccessPromptOpensTheSettingsOrToastsWhereThereAreNone() throws Exception {
        openMain();
        // With no activity for the usage-access intent, opening the screen only shows a toast.
        assertEquals(context.getString(R.string.material_toast), ShadowToast.getTextOfLatestToast());

        ResolveInfo settings = new ResolveInfo();
        settings.activityInfo = new ActivityInfo();
        settings.activityInfo.packageName = "com.android.settings";
        settings.activityInfo.name = "UsageAccessSettings";
        // Registering an activity for the usage-access settings action makes the next start show
        // the dialog instead.
        shadowOf(context.getPackageManager())
                .addResolveInfoForIntent(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), settings);
        openMain();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(context.getString(R.string.material_title),
                ((TextView) dialog.findViewById(R.id.permission_title)).getText().toString());
        // The positive button both closes the dialog and starts the usage-access settings screen.
        dialog.findViewById(R.id.permission_positive).performClick();
        assertFalse(dialog.isShowing());
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, started.getAction());
    }
}
