package com.brironia.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;

import com.brironia.applock.Fragment.BasicSettingFragment;
import com.brironia.applock.cmview.SettingItemView;
import com.brironia.applock.util.ConfigStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The settings page, hosted in a plain FragmentActivity until the main screen exists. */
@RunWith(RobolectricTestRunner.class)
public class SettingsPageTest {
    private Context app;

    @Before
    public void setUp() {
        TestSupport.resetApp();
        app = RuntimeEnvironment.getApplication();
        // a normal permission, granted at install on a device
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.INTERNET);
    }

    private ConfigStore store() {
        return ConfigStore.getInstance(app);
    }

    private static ExpandableListView list(FragmentActivity page) {
        return (ExpandableListView) page.findViewById(R.id.listView);
    }

    /** Group rows in page order: lock, e-mail, unlock method, delayed re-lock. */
    private static SettingItemView row(FragmentActivity page, int group) {
        ExpandableListView list = list(page);
        return (SettingItemView) list.getExpandableListAdapter().getGroupView(group, false, null, list);
    }

    private static SettingItemView child(FragmentActivity page, int group, int child) {
        ExpandableListView list = list(page);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        return (SettingItemView) adapter.getChildView(group, child, false, null, list);
    }

    private static void tapInPopup(int id) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(id).performClick();
        assertFalse(popup.isShowing());
    }

    @Test
    public void settingsAreStoredAndShownAgainOnAReopenedPage() {
        FragmentActivity page = PagesTest.host(new BasicSettingFragment());
        assertEquals(4, list(page).getExpandableListAdapter().getGroupCount());
        assertTrue(row(page, 0).isChecked());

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

        // unlock method: the popup starts a picker; the stored kind shows on return
        row(page, 2).performClick();
        tapInPopup(R.id.tv_lock_patten_popwindow_digital);
        Intent picker = shadowOf(page).getNextStartedActivity();
        assertEquals(PickNumberActivity.class.getName(), picker.getComponent().getClassName());
        shadowOf(page).receiveResult(picker, Activity.RESULT_OK, null);
        assertEquals(app.getString(R.string.setting_unlock_patten_pin), row(page, 2).getSubtitle());
        row(page, 2).performClick();
        tapInPopup(R.id.tv_lock_patten_popwindow_puzzle);
        picker = shadowOf(page).getNextStartedActivity();
        assertEquals(PickPatternActivity.class.getName(), picker.getComponent().getClassName());
        store().setUnlockCount(2);
        shadowOf(page).receiveResult(picker, Activity.RESULT_OK, null);
        assertEquals(app.getString(R.string.setting_unlock_patten_pattern), row(page, 2).getSubtitle());
        assertTrue(list(page).isGroupExpanded(2));

        // pattern visible and touch vibration
        child(page, 2, 0).performClick();
        assertFalse(store().isPatternShown());
        boolean vibration = store().isHapticFeedbackOn();
        child(page, 2, 1).performClick();
        assertEquals(!vibration, store().isHapticFeedbackOn());

        // delayed re-lock: on with 5 s, then 1 minute from its popup
        row(page, 3).performClick();
        assertTrue(store().isAllowed());
        assertEquals(5000L, store().getExitTime());
        assertTrue(list(page).isGroupExpanded(3));
        child(page, 3, 0).performClick();
        tapInPopup(R.id.setting_dialog_1min);
        assertEquals(60000L, store().getExitTime());

        FragmentActivity reopened = PagesTest.host(new BasicSettingFragment());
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
        FragmentActivity page = PagesTest.host(new BasicSettingFragment());
        child(page, 3, 0).performClick();
        tapInPopup(R.id.setting_dialog_util_lock);
        assertEquals(-1L, store().getExitTime());
        assertEquals(app.getString(R.string.setting_delay_util_lock), child(page, 3, 0).getSubtitle());
    }
}
