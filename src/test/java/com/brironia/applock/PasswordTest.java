/*
 * Drives the PIN pad and the nine-dot pattern grid through Robolectric as a user would, then
 * checks what ConfigStore holds afterwards. typePin and drawPattern turn a digit string into
 * clicks or touch events, then let the paused main looper run with idle so that work the views
 * post happens before any assertion. StartTest reuses all three helpers. Each test starts from
 * TestSupport.resetApp, so it sees only what it stores itself.
 */
package com.brironia.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.brironia.applock.cmview.CheckPinView;
import com.brironia.applock.cmview.LockPatternView;
import com.brironia.applock.cmview.PinInputListener;
import com.brironia.applock.password.PasswordManager;
import com.brironia.applock.util.ConfigStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

    private Context context;

    @Before
    public void setUp() {
        TestSupport.resetApp();
        context = RuntimeEnvironment.getApplication();
    }

    /** Presses the digit buttons of a PIN pad inside root. */
    static void typePin(View root, String pin) {
        for (char c : pin.toCharArray()) {
            // Each digit button is found by a tag equal to its digit character. A digit with no
            // such button gives null, and the click then throws.
            root.findViewWithTag(String.valueOf(c)).performClick();
        }
        // Lets 300 ms of main-looper time pass so that any delayed work the pad posts after the
        // last digit runs before the caller asserts.
        idle(300);
    }

    static void idle(long ms) {
        // Robolectric's main looper stays paused; idleFor runs every task that falls due within ms
        // and moves the clock on by that much.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Draws the dots (1-9, row by row) on the pattern grid with one finger, then lifts it. */
    static void drawPattern(LockPatternView view, String dots) {
        // Rebuilds the grid's layout from the view's own size: a square of three cells, fitted to
        // the shorter side and centred. For a 900 x 1200 view without padding, cell is 300, left
        // is 0 and top is 150, so dot '5' (index 4, column 1, row 1) is touched at (450, 600).
        int width = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
        int height = view.getHeight() - view.getPaddingTop() - view.getPaddingBottom();
        float cell = Math.min(width, height) / 3f;
        float left = view.getPaddingLeft() + (width - cell * 3) / 2;
        float top = view.getPaddingTop() + (height - cell * 3) / 2;
        // All events share one down time t and step their event time by 1 ms, so the gesture stays
        // in order.
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < dots.length(); i++) {
            // Dots are numbered 1 to 9, so subtracting '1' gives an index from 0 to 8; index % 3
            // is the column and index / 3 is the row.
            int dot = dots.charAt(i) - '1';
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action,
                    left + cell * (dot % 3 + 0.5f), top + cell * (dot / 3 + 0.5f), 0));
        }
        // The lift comes one millisecond after the last move, at the centre of the grid, and ends
        // the gesture.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + dots.length(), MotionEvent.ACTION_UP,
                left + cell * 1.5f, top + cell * 1.5f, 0));
        // Waits longer than typePin does, so any delayed reaction posted after the gesture has run
        // before the caller asserts.
        idle(600);
    }

    private LockPatternView startPatternPicker() {
        PickPatternActivity activity =
                Robolectric.buildActivity(PickPatternActivity.class).setup().get();
        LockPatternView grid = (LockPatternView) activity.findViewById(R.id.lockPattern);
        // drawPattern computes its touch points from the laid-out size, so a grid that was never
        // measured would put every touch on its padding corner.
        assertTrue(grid.getWidth() > 0);
        return grid;
    }

    private String tip(LockPatternView grid) {
        // Reads the hint from whichever activity hosts the grid, so a caller needs only the view.
        Activity activity = (Activity) grid.getContext();
        return ((TextView) activity.findViewById(R.id.nine_state_textview)).getText().toString();
    }

    @Test
    public void changePatternThroughPickPatternStoresItThenAsksForEmail() {
        LockPatternView grid = startPatternPicker();

        // The first drawing is only held; the hint then asks for the same pattern again.
        drawPattern(grid, "1478");
        assertEquals(context.getString(R.string.pattern_confirm), tip(grid));
        drawPattern(grid, "1478");

        // The pattern is stored as PasswordManager.getMd5 of its dot string, with unlock type 2,
        // and a dialog is left showing.
        assertEquals(PasswordManager.getMd5("1478"), config().getPatternPassword());
        assertEquals(2, config().getUnlockType());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void pickPatternRefusesTooFewDotsAndADifferingConfirmation() {
        LockPatternView grid = startPatternPicker();

        // Three dots are refused with pattern_error_tip and nothing is held, so "1235" becomes the
        // first drawing.
        drawPattern(grid, "123");
        assertEquals(context.getString(R.string.pattern_error_tip), tip(grid));
        drawPattern(grid, "1235");
        drawPattern(grid, "1236");
        assertEquals(context.getString(R.string.pattern_error), tip(grid));
        assertEquals("", config().getPatternPassword());

        // Back at the first drawing: the next pattern is asked for twice again.
        drawPattern(grid, "3698");
        drawPattern(grid, "3698");
        assertEquals(PasswordManager.getMd5("3698"), config().getPatternPassword());
    }

    private ConfigStore config() {
        return ConfigStore.getInstance(context);
    }

    @Test
    public void firstRunGuideSetsPinEnteredTwiceAndGoesToMainScreen() {
        // The guide hosts its own pad under guide_pin_view, so the digits go there and not into
        // pin_view.
        PassWordGuideActivity activity =
                Robolectric.buildActivity(PassWordGuideActivity.class).setup().get();
        View pad = activity.findViewById(R.id.guide_pin_view);

        typePin(pad, "1234");
        assertEquals(context.getString(R.string.pin_confirm_title),
                ((TextView) pad.findViewById(R.id.pin_title)).getText().toString());
        typePin(pad, "1234");

        // Confirming stores getMd5 of the digits with unlock type 1; the guide then starts
        // MainActivity and finishes itself.
        assertEquals(PasswordManager.getMd5("1234"), config().getPinPassword());
        assertEquals(1, config().getUnlockType());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.brironia.applock.MainActivity", next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void changePinThroughPickNumberStoresItThenAsksForEmail() {
        PickNumberActivity activity =
                Robolectric.buildActivity(PickNumberActivity.class).setup().get();
        View pad = activity.findViewById(R.id.pin_view);

        typePin(pad, "1357");
        typePin(pad, "1357");

        assertEquals(PasswordManager.getMd5("1357"), config().getPinPassword());
        assertEquals(1, config().getUnlockType());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void pickNumberRefusesAConfirmationThatDiffersAndAsksAgain() {
        PickNumberActivity activity =
                Robolectric.buildActivity(PickNumberActivity.class).setup().get();
        View pad = activity.findViewById(R.id.pin_view);

        typePin(pad, "1234");
        // A second entry that differs leaves the stored PIN empty, shows pin_mismatch and keeps
        // the activity open.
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
        // The view is built in code with a null attribute set inside a plain Activity, so only the
        // view and its listener take part.
        CheckPinView view = new CheckPinView(host, null);
        // An array holds the counters because the anonymous listener can only capture effectively
        // final locals. Slot 0 counts correct entries and slot 1 wrong ones.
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

        // A wrong entry fires onPinWrong once, shows pin_wrong, and leaves the pad ready to take
        // the next four digits.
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
