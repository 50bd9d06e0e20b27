/*
 * Setup screen for a fingerprint-style disguise. A GestureTouchHandler on iv_finger_press reports
 * onPress, which vibrates, shows a short toast and slides the continue view into place. A
 * FingerprintController is given the same view and started. Tapping continue stores disguise type
 * 200 in ConfigStore and finishes. The home button finishes without saving. startTime is set in
 * onStart and zeroed in onStop.
 */
package com.brironia.applock;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;
import android.widget.Toast;

import com.brironia.applock.fingerprint.FingerprintController;
import com.brironia.applock.gesture.GestureTouchHandler;
import com.brironia.applock.gesture.TapListener;
import com.brironia.applock.util.ConfigStore;

public class DisguiseFingerprintActivity extends BaseCompatActivity implements View.OnClickListener {

    Vibrator vibrator;
    private TextView fingerprintIcon;
    private TextView fingerprintPressView;
    TextView continueView;
    /**
     * Wall-clock milliseconds of the latest onStart. It is 0 before the first start and after each
     * onStop.
     */
    private long startTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_disg_fingerprint);
        vibrator = (Vibrator) getApplicationContext().getSystemService(Activity.VIBRATOR_SERVICE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.action_bar_bg_color)));
        getSupportActionBar().setTitle(R.string.disg_fingerprint);
        fingerprintIcon = (TextView) findViewById(R.id.iv_finger);
        fingerprintPressView = (TextView)findViewById(R.id.iv_finger_press);
        continueView = (TextView) findViewById(R.id.tv_continue);
        View tipView = findViewById(R.id.tv_disg_tip);
        tipView.setVisibility(View.VISIBLE);
        continueView.setOnClickListener(this);

        // The press view serves both this touch handler and the FingerprintController created
        // below, so both act on one view.
        GestureTouchHandler gestureTouchHandler = new GestureTouchHandler(fingerprintPressView);
        gestureTouchHandler.initGestureDetector();
        gestureTouchHandler.setTapListener(new TapListener() {
            @Override
            public void onTap() {

            }

            @Override
            public void onPress() {
                // Waits 100 ms, vibrates for 100 ms and plays once, since the repeat index is -1.
                long[] pattern = {100, 100};
                vibrator.vibrate(pattern, -1);
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.succeed), Toast.LENGTH_SHORT).show();
                // Moves from 200 pixels below the view's place to its place over 700 ms, holds the
                // end position, and pulls back then overshoots on the way.
                TranslateAnimation animation = new TranslateAnimation(0, 0, 200, 0);
                animation.setDuration(700);
                animation.setFillAfter(true);
                animation.setInterpolator(new AnticipateOvershootInterpolator());
                continueView.startAnimation(animation);
                continueView.setVisibility(View.VISIBLE);
            }
        });
        fingerprintPressView.setOnTouchListener(gestureTouchHandler);

        // The controller gets its target view before start is called, so it starts with the press
        // view already set.
        FingerprintController fingerprintController = new FingerprintController();
        fingerprintController.setTargetView(fingerprintPressView);
        fingerprintController.start();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_continue:
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.applicd), Toast.LENGTH_SHORT).show();
                // Saves 200 as the disguise type. The gesture-area screen saves 100 through the
                // same setter.
                ConfigStore.getInstance(getApplicationContext()).setDisguiseType(200);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up button leaves without storing any disguise type.
        if(item.getItemId() == android.R.id.home){
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Recorded on every start, so it always reflects the most recent time the screen became
        // visible.
        startTime = System.currentTimeMillis();
    }

    @Override
    protected void onStop() {
    	super.onStop();
    	startTime = 0L;
    }

}
