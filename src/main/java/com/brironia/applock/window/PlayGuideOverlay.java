/*
 * Shows a rating prompt as a full-screen custom Toast 800 ms after construction, plays a pointer
 * animation twice, then lights five stars one after another. The view field is set only inside the
 * delayed runnable and animateGuide reads it, so the animation is started from there and not from
 * the constructor.
 */
package com.brironia.applock.window;

import android.content.Context;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.brironia.applock.R;

public final class PlayGuideOverlay {
	RelativeLayout view;
	Context ctx;
	Handler handler;
	/**
	 * Counts finished runs of the guide animation: at 0 the run is replayed, and from 1 on the
	 * stars are revealed.
	 */
	int animStep = 0;
	/**
	 * The order of these ids is the order in which the stars light up.
	 */
	int [] starIds = new int[] {
			R.id.iv_playguide_star_1,
			R.id.iv_playguide_star_2,
			R.id.iv_playguide_star_3,
			R.id.iv_playguide_star_4,
			R.id.iv_playguide_star_5
	};
	public PlayGuideOverlay(final Context context) {
		handler = new Handler(context.getMainLooper());
		this.ctx = context;
		handler.postDelayed(new Runnable(){
			public void run(){
				view = (RelativeLayout)LayoutInflater.from(context).inflate(R.layout.paly_guide_layout, null);
				WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
				Display display = wm.getDefaultDisplay();
				int width = display.getWidth();
				int height = display.getHeight();
				// The minimum size is the full display, so the toast view covers the screen.
				view.setMinimumWidth(width);
				view.setMinimumHeight(height);
				Toast toast = new Toast(context);
				toast.setGravity(Gravity.FILL_HORIZONTAL, 0, 0);
				toast.setDuration(Toast.LENGTH_LONG);
				toast.setView(view);
				toast.show();
				animateGuide();
				// A second, plain Toast with the rating text is queued after the custom one.
				Toast.makeText(context, ctx.getString(R.string.rating), Toast.LENGTH_LONG).show();
			}
		}, 800);
	}
	void animateGuide() {
		Animation animation = AnimationUtils.loadAnimation(ctx, R.anim.guide_animation);
		animation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation anim) {
				
			}
			public void onAnimationRepeat(Animation anim) {
				
			}
			public void onAnimationEnd(Animation anim) {
				// At the first end animStep is still 0, so the run restarts before animStep
				// becomes 1; the second end reveals the stars and sets it to 2, and no further run
				// is started.
				if (animStep == 0) {
					animateGuide();
				} else if (animStep > 0) {
					view.findViewById(R.id.guide_pint).setVisibility(View.INVISIBLE);
					view.findViewById(R.id.rl_playguide_fivestar).setVisibility(View.VISIBLE);
					for (int i = 0; i < starIds.length; i++) {
						final int index = i;
						handler.postDelayed(new Runnable(){
							public void run(){
								ImageView starImage = (ImageView)view.findViewById(starIds[index]);
								starImage.setImageResource(R.drawable.fivestar_press);
								// The 0.5/0.5 pivot relative to the star scales it from its
								// centre, from 80% to full size.
								ScaleAnimation scale = new ScaleAnimation(0.8f, 1.0f, 0.8f, 1.0f,
										Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
								scale.setDuration(200);
								scale.setInterpolator(new OvershootInterpolator());
								starImage.setAnimation(scale);
							}
						}, (i + 1) * 250);
					}
				}
				animStep ++;
			}
		});
		view.findViewById(R.id.guide_pint).setAnimation(animation);
	}
}
