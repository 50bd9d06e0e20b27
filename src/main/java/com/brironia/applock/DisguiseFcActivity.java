/*
 * Setup screen for a disguise mode whose gesture is made on the click_area_exce view. A
 * GestureTouchHandler on that view reports to a TapListener. Its onPress vibrates, shows a success
 * toast and slides the continue view into place. Tapping continue stores disguise type 100 in
 * ConfigStore and closes the screen. The home button closes it without saving anything.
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

import com.brironia.applock.gesture.GestureTouchHandler;
import com.brironia.applock.gesture.TapListener;
import com.brironia.applock.util.ConfigStore;

public class DisguiseFcActivity extends BaseCompatActivity implements View.OnClickListener {

    Vibrator vibrator;
    private TextView clickAreaView;
    TextView continueView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_disg_exception_exit);
        // Kept in a field because the onPress callback uses it long after onCreate returns.
        vibrator = (Vibrator) getApplicationContext().getSystemService(Activity.VIBRATOR_SERVICE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.action_bar_bg_color)));
        getSupportActionBar().setTitle(R.string.disg_fc);
        clickAreaView = (TextView) findViewById(R.id.click_area_exce);
        continueView = (TextView) findViewById(R.id.tv_continue);
        View tipView = findViewById(R.id.tv_disg_tip);
        tipView.setVisibility(View.VISIBLE);
        // The handler is built around the same view it is later attached to as touch listener,
        // after its detector is set up and its listener is set.
        GestureTouchHandler gestureTouchHandler = new GestureTouchHandler(clickAreaView);
        gestureTouchHandler.initGestureDetector();
        gestureTouchHandler.setTapListener(new TapListener() {
            @Override
            public void onTap() {

            }

            @Override
            public void onPress() {
                // The Vibrator pattern {100, 100} waits 100 ms and then vibrates for 100 ms. A
                // repeat index of -1 plays the pattern once.
                long[] pattern = {100, 100};
                vibrator.vibrate(pattern, -1);
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.succeed), Toast.LENGTH_LONG).show();

                // Slides from 200 pixels below the view's place up to its place over 700 ms.
                // Fill-after holds the end position, and the anticipate-overshoot interpolator
                // pulls back first and overshoots before it settles.
                TranslateAnimation animation = new TranslateAnimation(0, 0, 200, 0);
                animation.setDuration(700);
                animation.setFillAfter(true);
                animation.setInterpolator(new AnticipateOvershootInterpolator());
                continueView.startAnimation(animation);
                // Made visible right after the animation starts, so the view first appears already
                // moving up.
                continueView.setVisibility(View.VISIBLE);
                
            }
        });
        clickAreaView.setOnTouchListener(gestureTouchHandler);
        continueView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_continue:
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.applicd), Toast.LENGTH_LONG).show();
                // Saves 100 as the disguise type before closing. The fingerprint setup screen
                // saves 200 through the same setter.
                ConfigStore.getInstance(getApplicationContext()).setDisguiseType(100);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar up button closes the screen without storing a disguise type.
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
    }

    @Override
    protected void onStop() {
    	super.onStop();
    }
    
}
