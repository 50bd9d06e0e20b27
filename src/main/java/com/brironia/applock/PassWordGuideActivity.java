/*
 * Runs the first-run password setup. Only one of the two inputs is visible at a time. showPattern
 * switches between them and resets the shared state, and a non-null patternView is what marks
 * pattern mode everywhere else. The listener classes write the entered value into password and
 * post message 0. The handler then calls savePassword on the main thread, which stores the value
 * as a pattern or a PIN, records the unlock type and replaces this screen with the main one.
 */
package com.brironia.applock;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brironia.applock.cmview.PinBtnEnterView;
import com.brironia.applock.cmview.SetPatternView;
import com.brironia.applock.password.PasswordManager;
import com.brironia.applock.util.ConfigStore;

/**
 * First run: the user sets a PIN (the default) or a pattern, each entered twice. Message 0 on the
 * handler stores it and goes on to the main screen.
 */
public class PassWordGuideActivity extends BaseCompatActivity {

    /**
     * These fields and handler are package-visible because the two listener classes read and write
     * them directly.
     */
    TextView tipView;
    // True between an accepted first entry and its confirmation.
    boolean waitingConfirm;
    String password;
    // Set only once the user switches to a pattern.
    SetPatternView patternView;
    private PinBtnEnterView pinView;
    private Button switchButton;

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                savePassword();
            }
        }
    };

    /**
     * Shows the given strings in the view, one a line.
     */
    static void setTipText(PassWordGuideActivity activity, TextView view, int[] stringIds) {
        StringBuilder sb = new StringBuilder();
        for (int id : stringIds) {
            // A newline goes only between entries, so {a, b} gives "a\nb" with no trailing break,
            // and an empty array leaves the view blank.
            if (sb.length() > 0) {
                sb.append('\n');
            }
            sb.append(activity.getString(id));
        }
        view.setText(sb);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_guide);
        getSupportActionBar().setTitle(R.string.guide_title);
        tipView = (TextView) findViewById(R.id.guide_tip);
        pinView = (PinBtnEnterView) findViewById(R.id.guide_pin_view);
        pinView.setListener(new PassWordGuidePinListener(this));
        switchButton = (Button) findViewById(R.id.guide_switch);
        switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // patternView is null in PIN mode, so each tap flips to the other mode.
                showPattern(patternView == null);
            }
        });
        applyStatusBarPadding(findViewById(R.id.parent));
        // PIN is the starting mode; this call also sets the first tip, the button text and the
        // visibilities.
        showPattern(false);
    }

    private void showPattern(boolean pattern) {
        // Every switch starts entry over, so a pending confirmation is dropped.
        waitingConfirm = false;
        SetPatternView setPatternView = (SetPatternView) findViewById(R.id.guide_pattern_view);
        if (pattern) {
            patternView = setPatternView;
            patternView.setListener(new PassWordGuidePatternListener(this));
            patternView.resetAndClear();
            tipView.setText(R.string.lockpattern_recording_intro_header);
            switchButton.setText(R.string.guide_use_pin);
        } else {
            // Unhooking the pattern view's listener keeps pattern events from being handled while
            // the PIN pad is showing.
            patternView = null;
            setPatternView.setListener(null);
            pinView.reset();
            tipView.setText(R.string.guide_pin_tip);
            switchButton.setText(R.string.guide_use_pattern);
        }
        setPatternView.setVisibility(pattern ? View.VISIBLE : View.GONE);
        pinView.setVisibility(pattern ? View.GONE : View.VISIBLE);
    }

    private void savePassword() {
        PasswordManager passwordManager = PasswordManager.getInstance(getApplicationContext());
        ConfigStore config = ConfigStore.getInstance(getApplicationContext());
        // Type 2 goes with the pattern store and type 1 with the PIN store; SplashActivity checks
        // the same pairs to pick its unlock screen.
        if (patternView != null) {
            passwordManager.setNinePwd(password);
            config.setUnlockType(2);
        } else {
            passwordManager.setPinPwd(password);
            config.setUnlockType(1);
        }
        startActivity(new Intent(this, MainActivity.class));
        // finish removes the guide, so back from the main screen does not return to setup.
        finish();
    }

    /**
     * While a confirmation is awaited, back starts the entry over instead of leaving.
     */
    @Override
    public void onBackPressed() {
        if (waitingConfirm) {
            // Restarts entry in whichever mode is active.
            showPattern(patternView != null);
        } else {
            super.onBackPressed();
        }
    }
}
