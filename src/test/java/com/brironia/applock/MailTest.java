package com.brironia.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.brironia.applock.lockscreen.ActivityStackManager;
import com.brironia.applock.provider.ConfigPreferences;
import com.brironia.applock.util.ConfigStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MailTest {

    private ConfigStore store;

    @Before
    public void clearSingletons() {
        TestSupport.clearStatic(ConfigStore.class, "instance");
        TestSupport.clearStatic(ConfigPreferences.class, "ins");
        TestSupport.clearStatic(ActivityStackManager.class, "instance");
        store = ConfigStore.getInstance(RuntimeEnvironment.getApplication());
    }

    /** After a password is set, the security e-mail dialog shakes at a bad address and stores a good one. */
    @Test
    public void emailSetupDialogAfterPasswordStoresAValidAddressOnly() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityStackManager.getInstance().getNavigator().showEmailSetup(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        EditText mail = (EditText) dialog.findViewById(R.id.et_encrypt_mail);

        mail.setText("not-an-address");
        dialog.findViewById(R.id.tv_encrypt_mail_sure).performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.ll_layout_pwd_retreiv_email_error).getVisibility());
        assertEquals("", store.getEmailAddress());
        assertFalse(activity.isFinishing());

        mail.setText("me@example.org");
        dialog.findViewById(R.id.tv_encrypt_mail_sure).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("me@example.org", store.getEmailAddress());
        assertTrue(activity.isFinishing());
    }
}
