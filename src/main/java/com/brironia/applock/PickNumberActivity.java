/*
 * Hosts the screen where a numeric PIN is chosen. It styles the action bar and hands the
 * SettingPinView's events to a PickNumberListener bound to this activity. Leaving depends on
 * canExit: when set, up finishes the screen and back opens the lock screen; otherwise both only
 * reset the pin view so entry starts over. The activity finishes itself when stopped, so it cannot
 * be returned to later.
 */
package com.brironia.applock;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.TextView;

import com.brironia.applock.cmview.SettingPinView;
import com.brironia.applock.lockscreen.PasswordScreenRouter;

/**
 * 选择数字密码界面
 */
public class PickNumberActivity extends BaseCompatActivity {

    private TextView tipView = null;
    private SettingPinView pinView;
    private boolean canExit = true;
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_pin_pwd);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setBackgroundDrawable(
                new ColorDrawable(getResources().getColor(
                        R.color.action_bar_bg_color)));
        getSupportActionBar().setTitle(R.string.pick_pin);
        tipView = (TextView) findViewById(R.id.enter_passcode);
        pinView = (SettingPinView) findViewById(R.id.pin_view);
        pinView.setListener(new PickNumberListener(this));
        applyStatusBarPadding(findViewById(R.id.parent));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            if (canExit) {
                finish();
            } else {
                pinView.reset();
            }
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Finishing on stop means a screen sent to the background is discarded rather than
        // resumed.
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event is handled; repeats from a held key fall through to super. The
        // handled event is consumed, so back never just closes this screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (canExit) {
                PasswordScreenRouter.getInstance().getNavigator()
                        .showLockScreen(this);
            } else {
                pinView.reset();
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
