/*
 * Runs the same choose-and-confirm pattern flow and reports to SettingListener. A valid first
 * pattern reports onPatternVerified(true) and moves straight to stage 2 with the grid cleared.
 * Retries use inline runnables that clear the grid and unlock input after 500 ms.
 */
package com.brironia.applock.cmview;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.brironia.applock.R;

import java.util.List;

public class SettingSetPatternView extends LinearLayout {
	// 0: idle, 1: drawing the new pattern, 2: confirming it
	int stage;
	String savedPattern;
	Handler handler;
	LockPatternView patternView;
	SettingListener listener;
	
	public SettingSetPatternView(Context context) {
		super(context);
		stage = 0;
		savedPattern = "";
	}

	public SettingSetPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
		stage = 0;
		savedPattern = "";
	}

	public SettingSetPatternView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		stage = 0;
		savedPattern = "";
	}
	
	PatternListener patternListener = new PatternListener() {

		@Override
		public void onPatternStart() {
			if (stage == 0)
				stage = 1;
			if (listener != null)
				listener.onPatternCleared();
		}

		@Override
		public void onPatternDetected(List<PatternCell> list) {
			int size = list.size();
			if (stage == 1) {
				// With fewer than four cells, the pattern is reported as not verified and shown
				// wrong; after 500 ms the grid is cleared and input unlocked, and stage stays 1.
				if (size >= 0 && size < 4) {
					if (listener != null)
						listener.onPatternVerified(false);
					patternView.disableInput();
					patternView.setDisplayMode(DisplayMode.Wrong);
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							patternView.clearPattern();
							patternView.enableInput();
							patternView.resetDisplayMode();
						}
					}, 500L);
				} else if (size >= 4) {
					// With four or more cells, the pattern is saved as a string and stage 2 starts
					// with an empty grid, ready for the second drawing.
					savedPattern = LockPatternView.patternToString(list);
					if (listener != null)
						listener.onPatternVerified(true);
					patternView.showPattern(list);
					patternView.clearPattern();
					stage = 2;
					patternView.clearPattern();
				}
			} else if (stage == 2) {
				final String pattern = LockPatternView.patternToString(list);
				if (pattern.equals(savedPattern)) {
					if (listener != null) {
						listener.onPatternShown(true);
						listener.onPatternEntered(pattern);
					}
				} else {
					// A mismatch reports onPatternShown(false) at once and then shows the pattern
					// wrong for 500 ms. stage and savedPattern are reset so the user starts over.
					if (listener != null)
						listener.onPatternShown(false);
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							patternView.clearPattern();
							patternView.enableInput();
							patternView.resetDisplayMode();
						}
					}, 500L);
					patternView.setDisplayMode(DisplayMode.Wrong);
					patternView.disableInput();
					stage = 1;
					savedPattern = "";
				}
			}
		}

		@Override
		public void onPatternCellAdded(List<PatternCell> list) {
			int size = list.size();
			if (size >= 0)
				patternView.setDisplayMode(DisplayMode.Correct);
		}

	};

	/**
	 * Returns the view to the first drawing with an empty grid; patternView must already be set by
	 * onFinishInflate.
	 */
	public final void reset() {
		stage = 1;
		savedPattern = "";
		patternView.clearPattern();
		patternView.enableInput();
	}

	@Override
	protected void onFinishInflate() {
		// The handler is created before inflation, so it is ready before any pattern callback can
		// arrive.
		handler = new Handler();
		super.onFinishInflate();
		inflate(getContext(), R.layout.setting_set_pattern_layout, this);
		patternView = (LockPatternView) findViewById(R.id.lockPattern);
		patternView.setOnPatternListener(patternListener);
	}

	public final void setListener(SettingListener settingListener) {
		listener = settingListener;
	}
}
