package com.brironia.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.brironia.applock.cmview.CheckPinView;
import com.brironia.applock.cmview.PinInputListener;
import com.brironia.applock.password.PasswordManager;
import com.brironia.applock.provider.ConfigPreferences;
import com.brironia.applock.util.ConfigStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

    private Context context;

    @Before
    public void setUp() {
        TestSupport.clearStatic(ConfigStore.class, "instance");
        TestSupport.clearStatic(ConfigPreferences.class, "ins");
        context = RuntimeEnvironment.getApplication();
    }

    /** Presses the digit buttons of a PIN pad inside root. */
    static void typePin(View root, String pin) {
        for (char c : pin.toCharArray()) {
            root.findViewWithTag(String.valueOf(c)).performClick();
        }
        idle(300);
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private ConfigStore config() {
        return ConfigStore.getInstance(context);
    }

    @Test
    public void firstRunGuideSetsPinEnteredTwiceAndGoesToMainScreen() {
        PassWordGuideActivity activity =
                Robolectric.buildActivity(PassWordGuideActivity.class).setup().get();
        View pad = activity.findViewById(R.id.guide_pin_view);

        typePin(pad, "1234");
        assertEquals(context.getString(R.string.pin_confirm_title),
                ((TextView) pad.findViewById(R.id.pin_title)).getText().toString());
        typePin(pad, "1234");

        assertEquals(PasswordManager.getMd5("1234"), config().getPinPassword());
        assertEquals(1, config().getUnlockCount());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.brironia.applock.MainActivity", next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void guidePinConfirmationThatDiffersIsRefusedAndAskedAgain() {
        PassWordGuideActivity activity =
                Robolectric.buildActivity(PassWordGuideActivity.class).setup().get();
        View pad = activity.findViewById(R.id.guide_pin_view);

        typePin(pad, "1234");
        typePin(pad, "4321");

        assertEquals("", config().getPinPassword());
        assertEquals(context.getString(R.string.pin_mismatch),
                ((TextView) pad.findViewById(R.id.pin_title)).getText().toString());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void checkPinViewRefusesWrongPinAndAcceptsStoredOne() {
        PasswordManager.getInstance(context).setPinPwd("2580");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CheckPinView view = new CheckPinView(host, null);
        final int[] results = new int[2];
        view.setOnPinListener(new PinInputListener() {
            @Override
            public void onPinCorrect() {
                results[0]++;
            }

            @Override
            public void onPinWrong() {
                results[1]++;
            }
        });

        typePin(view, "2581");
        assertEquals(0, results[0]);
        assertEquals(1, results[1]);
        assertEquals(context.getString(R.string.pin_wrong),
                ((TextView) view.findViewById(R.id.pin_title)).getText().toString());

        typePin(view, "2580");
        assertEquals(1, results[0]);
        assertEquals(1, results[1]);
    }
}
