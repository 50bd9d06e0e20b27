/*
 * Resets a forgotten password through email. The user types or picks an address and asks
 * PasswordRecovery to send a code on a background task. They then type the six-character code,
 * whose MD5 must equal the auth code held in ConfigStore. On a match, the PIN or pattern setup
 * screen for the saved unlock type opens. A 59-second resend lock is stored as a timestamp, so
 * reopening the screen resumes the countdown. Tapping the email field drops down a list of device
 * accounts whose names look like emails; typing or any touch collapses it, and the activity
 * finishes whenever it stops.
 */
package com.brironia.applock.password_retreive;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.brironia.applock.BaseCompatActivity;
import com.brironia.applock.PickNumberActivity;
import com.brironia.applock.PickPatternActivity;
import com.brironia.applock.R;
import com.brironia.applock.SplashActivity;
import com.brironia.applock.lockscreen.PasswordScreenRouter;
import com.brironia.applock.input.KeyboardHider;
import com.brironia.applock.password_retreive.mail.PasswordRecovery;
import com.brironia.applock.util.BackgroundTask;
import com.brironia.applock.util.ConfigStore;
import com.brironia.applock.util.CountdownClock;
import com.brironia.applock.util.PackageUtils;
import com.brironia.applock.util.Md5Utils;
import com.brironia.applock.util.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PwdRetreiveActivity extends BaseCompatActivity implements
        View.OnClickListener {

    private EditText confirmCodeEdit;

    private ListView accountListView;

    EditText emailEdit;

    Button sendButton;

    Button resetButton;

    LinearLayout accountsLayout;

    /**
     * Each row maps the key "account" to an account name. The same list feeds the adapter and is
     * indexed by click position, so the two must stay the same object.
     */
    List<Map<String, Object>> accountList;

    private AccountManager accountManager;

    /**
     * Fetched once per activity instance; later taps on the email field reuse this array.
     */
    private Account[] accounts;

    private static boolean isValidEmail(String email) {
        boolean isValid = false;

        String expression = "^(?=[^@]{2})[a-z0-9A-Z]+([-|_|\\.][a-z0-9A-Z]+)*@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
        try {
            Pattern pattern = Pattern.compile(expression);
            Matcher matcher = pattern.matcher(email);
            if (matcher.matches()) {
                isValid = true;
            }
        } catch (Exception e) {
        }
        return isValid;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pwd_retreive);

        View root = findViewById(R.id.pwd_retreive_root);

        applyStatusBarPadding(root);

        PasswordScreenRouter.getInstance().setCallback(new PasswordEmailRetrieve());

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(
                getResources().getString(R.string.forget_password));

        emailEdit = (EditText) findViewById(R.id.et_pwd_retrv_email);
        emailEdit.setOnClickListener(this);

        // A saved address is shown grey and disabled, so the code can only go there. Otherwise the
        // field is prefilled with the last address a send was made to, which may be empty.
        String existEmail = ConfigStore.getInstance(this).getEmailAddress();
        String historyEmail = ConfigStore.getInstance(this)
                .getTempEmailAddress();
        if (!TextUtils.isEmpty(existEmail)) {
            emailEdit.setText(existEmail);
            emailEdit.setTextColor(Color.GRAY);
            emailEdit.setEnabled(false);
        } else {
            emailEdit.setText(historyEmail);
        }

        sendButton = (Button) findViewById(R.id.bt_pwd_retrv_send);
        sendButton.setOnClickListener(this);

        // Resumes a lock that is still running: for a send made 20 s ago, duration is 20,000 and
        // the countdown restarts with 39,000 ms. After 59 s have passed, the button is left in its
        // normal state. sendButton must already be found here, because the countdown changes it.
        if (System.currentTimeMillis()
                - ConfigStore.getInstance(this).getPwdRetrieveCountdownTime() < 59 * 1000) {
            long duration = System.currentTimeMillis()
                    - ConfigStore.getInstance(this)
                    .getPwdRetrieveCountdownTime();
            startResendCountdown(59 * 1000 - duration);
        }

        resetButton = (Button) findViewById(R.id.bt_pwd_retrv_reset);
        resetButton.setOnClickListener(this);
        // Reset stays unclickable until the code field holds exactly six characters.
        resetButton.setClickable(false);

        confirmCodeEdit = (EditText) findViewById(R.id.et_pwd_retrv_confirm_code);
        accountsLayout = (LinearLayout) findViewById(R.id.ll_accounts);
        accountListView = (ListView) findViewById(R.id.lv_accounts);
        keyboardHelper = new KeyboardHider();

        confirmCodeEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Only a length of exactly 6 enables reset; for example, 5 or 7 characters disable
                // it again.
                if (s.length() == 6) {
                    resetButton.setClickable(true);
                } else {
                    resetButton.setClickable(false);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        accountListView
                .setOnItemClickListener(new ListView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // The position indexes accountList directly, because SimpleAdapter shows
                        // the rows in list order.
                        Map<String, Object> map = accountList.get(position);
                        String account = map.get("account").toString();
                        emailEdit.setText(account);
                        hideAccounts();
                    }
                });

        emailEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Typing in the field collapses an open account list.
                if (accountsLayout.getVisibility() == View.VISIBLE)
                    hideAccounts();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.bt_pwd_retrv_send:
                String email = emailEdit.getText().toString();
                // A send needs a well-formed address and a Wi-Fi or mobile connection; either
                // failure only shows a toast and starts no countdown.
                if (TextUtils.isEmpty(email) || !PackageUtils.isValidEmail(email)) {
                    Toast.makeText(
                            this,
                            getResources().getString(
                                    R.string.email_format_is_incorrect),
                            Toast.LENGTH_SHORT).show();
                } else {
                    boolean bNet = NetworkUtils.isWifiConnected(this)
                            || NetworkUtils.isMobileConnected(this);
                    if (!bNet) {
                        Toast.makeText(
                                this,
                                getResources().getString(
                                        R.string.nonet_download_alert),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        // The timestamp is stored and the countdown starts before the send runs,
                        // so the button stays locked even if sending fails. The address is kept as
                        // the temporary email so the next visit prefills it.
                        ConfigStore.getInstance(this)
                                .setPwdRetrieveCountdownTime(
                                        System.currentTimeMillis());
                        startResendCountdown(59 * 1000);
                        ConfigStore.getInstance(this).setTempEmailAddress(email);
                        new BackgroundTask() {
                            private boolean sent = false;

                            @Override
                            public void onPreExecute() {
                            }

                            @Override
                            public void onProgressUpdate() {
                                // The result toast is shown from onProgressUpdate, which reads the
                                // flag set in doInBackground. An exception from sendRecoveryKey
                                // leaves the flag false, so the server-error message appears.
                                if (sent) {
                                    Toast.makeText(
                                            PwdRetreiveActivity.this,
                                            PwdRetreiveActivity.this
                                                    .getResources()
                                                    .getString(
                                                            R.string.email_send_success),
                                            Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(
                                            PwdRetreiveActivity.this,
                                            PwdRetreiveActivity.this
                                                    .getResources()
                                                    .getString(
                                                            R.string.update_error_server_exception),
                                            Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void doInBackground() {
                                try {
                                    sent = PasswordRecovery.sendRecoveryKey();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }.execute();
                    }

                }
                break;

            case R.id.et_pwd_retrv_email:
                // Opens the list only while it is hidden. The adapter is rebuilt from a fresh
                // loadAccounts on each open, and the list is shown only when it has at least one
                // row.
                if (accountsLayout.getVisibility() == View.GONE) {
                    loadAccounts();
                    if (accountList != null) {
                        SimpleAdapter adapter = new SimpleAdapter(this,
                                accountList, R.layout.list_account_item,
                                new String[]{"account"},
                                new int[]{R.id.tv_accont});
                        accountListView.setAdapter(adapter);
                    }
                    if (accountList != null && accountList.size() > 0) {
                        accountsLayout.setVisibility(View.VISIBLE);
                        // Scales the height from 0 to 1 with the pivot at the top centre, so the
                        // list unrolls downward over 300 ms; setFillAfter keeps the final frame.
                        ScaleAnimation animation = new ScaleAnimation(1.0f,
                                1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF,
                                0.5f, Animation.RELATIVE_TO_SELF, 0.0f);
                        animation.setDuration(300);
                        animation.setFillAfter(true);
                        accountsLayout.startAnimation(animation);
                    }
                }
                break;

            case R.id.bt_pwd_retrv_reset:
                String strCode = confirmCodeEdit.getText().toString();
                String strInstanceCode = ConfigStore.getInstance(this)
                        .getAuthCode();
                // Compares the stored auth code with Md5Utils.computeMd5 of the typed code, not
                // with PasswordManager.getMd5. An empty field or an empty stored code fails at
                // once.
                if (TextUtils.isEmpty(strCode)
                        || TextUtils.isEmpty(strInstanceCode)
                        || !strInstanceCode.equals(Md5Utils.computeMd5(strCode))) {
                    Toast.makeText(
                            this,
                            getResources().getString(
                                    R.string.email_code_error),
                            Toast.LENGTH_LONG).show();
                } else {
                    // Clearing the stored code after a match means the same code cannot unlock a
                    // second reset.
                    ConfigStore.getInstance(this).setAuthCode("");
                    Toast.makeText(
                            this,
                            getResources().getString(
                                    R.string.email_code_success),
                            Toast.LENGTH_SHORT).show();
                    finish();
                    Class<?> resetPasswordActivity = null;
                    // Unlock type 1 opens PickNumberActivity and type 2 opens PickPatternActivity,
                    // so the user sets a new secret of the same kind.
                    if (ConfigStore.getInstance(this).getUnlockType() == 1) {
                        resetPasswordActivity = PickNumberActivity.class;
                    } else if (ConfigStore.getInstance(this).getUnlockType() == 2) {
                        resetPasswordActivity = PickPatternActivity.class;
                    }

                    startActivity(new Intent(this, resetPasswordActivity));
                }
                break;
            default:
                break;
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The Up button goes to SplashActivity instead of the parent, and closes this screen.
        if (id == android.R.id.home) {
            Intent intent = new Intent(this, SplashActivity.class);
            startActivity(intent);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private CountdownClock codeCountdownClock;

    /**
     * Locks the send button and counts down. Each tick shows the whole seconds left, truncated:
     * 38,700 ms shows 38. onFinish restores the clickable white "send" button.
     */
    private void startResendCountdown(long milliseconds) {
        sendButton.setClickable(false);
        sendButton.setTextColor(getResources().getColor(
                R.color.bt_pwd_retrv_send));
        codeCountdownClock = new CountdownClock(milliseconds) {

            @Override
            protected void onTick(long millisUntilFinished) {
                String resendTips = getString(R.string.email_send_again_tips,
                        (int) (millisUntilFinished / 1000));

                sendButton.setText(resendTips);
            }

            @Override
            protected void onFinish() {
                sendButton.setClickable(true);
                sendButton.setTextColor(Color.WHITE);
                sendButton.setText(getResources().getString(R.string.send));
            }
        };

        codeCountdownClock.start();
    }

    /**
     * Collapses the list by scaling its height from 1 to 0 around the top edge. The visibility is
     * set to GONE straight away, and setFillAfter keeps the collapsed frame.
     */
    public void hideAccounts() {
        ScaleAnimation animation = new ScaleAnimation(1.0f, 1.0f, 1.0f, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.0f);
        animation.setDuration(300);
        animation.setFillAfter(true);
        accountsLayout.startAnimation(animation);
        accountsLayout.setVisibility(View.GONE);
    }

    /**
     * Keeps only accounts whose names pass PackageUtils.isValidEmail. With no accounts at all,
     * accountList is left as it was, possibly null, and the caller then shows no list.
     */
    private void loadAccounts() {
        if (accountManager == null) {
            accountManager = AccountManager.get(this);
        }

        if (accounts == null) {
            accounts = accountManager.getAccounts();
        }

        if (accounts != null && accounts.length > 0) {

            accountList = new ArrayList<Map<String, Object>>();

            for (Account account : accounts) {
                Map<String, Object> map = new HashMap<String, Object>();
                String name = account.name;
                if (PackageUtils.isValidEmail(name)) {
                    map.put("account", name);
                    accountList.add(map);
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            // Back only finishes this screen, unlike Up, which goes to SplashActivity. Other keys
            // are reported as unhandled without calling super.
            case KeyEvent.KEYCODE_BACK:

                finish();
                return true;

            default:
                break;
        }

        return false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen by any route, such as Home or another app, discards it, so returning
        // starts a fresh recovery screen.
        finish();
    }

    @Override
    protected void onDestroy() {
        // The resend countdown ticks no more once the screen is gone.
        if (codeCountdownClock != null) {
            codeCountdownClock.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    private KeyboardHider keyboardHelper;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch hides the soft keyboard through KeyboardHider, using the email field's
        // window token, and collapses an open account list before normal dispatch runs.
        keyboardHelper.hideKeyboardOnTouch(ev, emailEdit.getWindowToken());

        if (accountsLayout.getVisibility() == View.VISIBLE) {
            hideAccounts();
        }
        return super.dispatchTouchEvent(ev);
    }
}
