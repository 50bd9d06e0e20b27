/*
 * Runs a choose-and-confirm flow for an unlock pattern: the user draws a pattern, then draws it
 * again. The inflated LockPatternView reports through patternListener. stage decides whether a
 * finished pattern is a first attempt or a confirmation, and savedPattern keeps the first one as a
 * string. Results go to SetPatternListener, and delayed steps run on handler as PatternRefreshTask
 * and PatternResetTask.
 */
package com.brironia.applock.cmview;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.brironia.applock.R;

import java.util.List;

public class SetPatternView extends LinearLayout {
	SetPatternListener listener;
	PatternRefreshTask retryTask;
	PatternResetTask completeTask;

	// 0: idle, 1: drawing the new pattern, 2: confirming it
	int stage = 0;
	LockPatternView patternView;

	String savedPattern = "";

	Handler handler;

	/**
	 * Moves to the first stage and returns the new stage.
	 */
	static int startFirstStage(SetPatternView view) {
		view.stage = 1;
		return 1;
	}

	/**
	 * Moves to the confirmation stage and clears the drawn pattern.
	 */
	static void startConfirmStage(SetPatternView view) {
		view.stage = 2;
		view.patternView.clearPattern();
	}

	public SetPatternView(Context context) {
		super(context);
	}

	public SetPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SetPatternView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	PatternListener patternListener = new PatternListener() {

		@Override
		public void onPatternStart() {
			// A new drawing removes any task queued by the previous pattern so that task does not
			// run during this one.
			handler.removeCallbacks(retryTask);
			handler.removeCallbacks(completeTask);

			if (stage == 0) {
				stage = 1;
			}

			if (listener != null) {
				listener.onPatternCleared();
			}
		}

		@Override
		public void onPatternDetected(List<PatternCell> list) {
			int size = list.size();
			if (stage == 1) {
				// A pattern of fewer than four cells is rejected: input is locked, the pattern is
				// shown as wrong, and PatternRefreshTask is posted for 500 ms later.
				if (size >= 0 && size < 4) {
					if (listener != null) {
						listener.onPatternVerified(false);
					}
					patternView.disableInput();
					patternView.setDisplayMode(DisplayMode.Wrong);
					retryTask = new PatternRefreshTask(SetPatternView.this);
					handler.postDelayed(retryTask, 500L);
				} else if (size >= 4) {
					// Stage is not changed here; PatternResetTask is posted to run after 500 ms.
					savedPattern = LockPatternView.patternToString(list);
					patternView.showPattern(list);
					completeTask = new PatternResetTask(SetPatternView.this);
					handler.postDelayed(completeTask, 500L);
				}
			} else if (stage == 2) {
				final String pattern = LockPatternView.patternToString(list);
				if (pattern.equals(savedPattern)) {
					if (listener != null) {
						listener.onPatternShown(true);
						listener.onPatternEntered(pattern);
					}
				} else {
					handler.postDelayed(new Runnable() {
						@Override
						public final void run() {
							if (listener != null) {
								listener.onPatternShown(false);
							}
							patternView.clearPattern();
							patternView.enableInput();
							patternView.resetDisplayMode();
						}
					}, 500L);
					// On a mismatch the wrong pattern stays shown, with input locked, for 500 ms.
					// stage goes back to 1 and savedPattern is emptied at once, so the next
					// drawing starts a new choice.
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

			// A list size is never negative, so every added cell switches the display to Correct,
			// replacing any earlier Wrong state.
			if (size >= 0) {
				patternView.setDisplayMode(DisplayMode.Correct);
			}
		}
	};

	/**
	 * reset leaves the drawn cells and the input state alone; resetAndClear also clears the grid
	 * and re-enables input.
	 */
	public final void reset() {
		stage = 1;
		savedPattern = "";
	}

	public final void resetAndClear() {
		stage = 1;
		savedPattern = "";
		patternView.clearPattern();
		patternView.enableInput();
	}

	@Override
	protected void onFinishInflate() {
		// The handler is created before inflation and listener wiring, so it exists before any
		// pattern callback can come in.
		handler = new Handler();
		super.onFinishInflate();
		inflate(getContext(), R.layout.set_pattern_layout, this);
		patternView = (LockPatternView) findViewById(R.id.lockPattern);
		patternView.setOnPatternListener(patternListener);
	}

	public final void setListener(SetPatternListener setupListener) {
		listener = setupListener;
	}
}
