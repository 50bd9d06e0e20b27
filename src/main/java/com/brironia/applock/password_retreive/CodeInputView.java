/*
 * Runs the step of password retrieval where the user types the code received by e-mail. It checks
 * that code against the stored auth code, and on a match it clears the stored code and opens
 * MainActivity, then the unlock picker chosen in the settings. The constructor inflates the
 * layout, wires the text field and both buttons to this object, and draws the line under the field
 * in its idle look. A single state field (1 empty, 2 typing, 3 error) is shared by onClick and
 * onTextChanged, and updateLineStyle redraws the line from it. Subclasses decide what follows a
 * verified code or a cancel through the two abstract hooks.
 */
package com.brironia.applock.password_retreive;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brironia.applock.MainActivity;
import com.brironia.applock.PickNumberActivity;
import com.brironia.applock.PickPatternActivity;
import com.brironia.applock.R;
import com.brironia.applock.util.ConfigStore;
import com.brironia.applock.util.Md5Utils;

public abstract class CodeInputView extends RelativeLayout implements
		TextWatcher, View.OnClickListener {
	//定义状态
	private int state;
	//验证码输入框
	private EditText codeInput;
	//重置密码的button
	private View resetView;
	//取消密码的button
	private View cancelView;
	//报错的View
	private View errorView;
	//输入框下面的线
	private ImageView lineView;
	private Context context;
	
	public CodeInputView(Context context) {
		super(context);
		this.context = context;
		inflate(this.context, R.layout.layout_pwd_retreive_code, this);
		
		// Each child slides in from one full width of its own to the right, back to its place,
		// over 300 ms and easing at both ends; the controller applies this as the layout animation
		// of this group.
		TranslateAnimation animation = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 1.0f, 
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f, 
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f, 
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(300);
		AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
		animation.setInterpolator(interpolator);

		LayoutAnimationController controller = new LayoutAnimationController(animation, 100.0f);
		setLayoutAnimation(controller);
		
		codeInput = (EditText) findViewById(R.id.et_layout_pwd_retreive_code);
		resetView = findViewById(R.id.tv_layout_pwd_retreive_reset);
		cancelView = findViewById(R.id.tv_layout_pwd_retreive_cancel);
		errorView = findViewById(R.id.ll_layout_pwd_retreiv_reset_error);
		lineView = (ImageView) findViewById(R.id.iv_layout_pwd_retreive_line);
		codeInput.addTextChangedListener(this);
		resetView.setOnClickListener(this);
		cancelView.setOnClickListener(this);
		// Starting in state 1 draws the line thin and in the hint color before any input.
		state = 1;
		updateLineStyle();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_layout_pwd_retreive_reset:
			String enterCode = codeInput.getText().toString();
			String correctCode = ConfigStore.getInstance(context).getAuthCode();
			// The stored auth code is compared with the MD5 of the typed text. An empty entry or
			// an empty stored code is rejected before any hashing, so a cleared code can never be
			// matched.
			if (TextUtils.isEmpty(enterCode) || TextUtils.isEmpty(correctCode) 
					|| !correctCode.equals(Md5Utils.computeMd5(enterCode))) {
				errorView.setVisibility(View.VISIBLE);
				Animation errorAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.shake_y);
				errorView.startAnimation(errorAnimation);
				state = 3;
				updateLineStyle();
				return;
			}
			// Once the stored code is cleared after a match, the same code fails the empty check
			// on any later attempt.
			ConfigStore.getInstance(context).setAuthCode("");
			context.startActivity(new Intent(context,MainActivity.class));
			Class<?> activityClass = null;
			// Unlock type 1 opens the number picker and 2 opens the pattern picker, both started
			// on top of MainActivity.
			if (ConfigStore.getInstance(context).getUnlockType() == 1) {
				activityClass = PickNumberActivity.class;
			}
			else if (ConfigStore.getInstance(context).getUnlockType() == 2) {
				activityClass = PickPatternActivity.class;
			}
			context.startActivity(new Intent(context, activityClass));
			onCodeVerified();
			break;
		case R.id.tv_layout_pwd_retreive_cancel:
			onCancel();
			break;
		}
	}
	//更新输入框下面直线的样式
	private void updateLineStyle() {
		switch (state) {
		case 1:
			lineView.setBackgroundColor(getResources().getColor(R.color.dialog_hint));
			ViewGroup.LayoutParams params = lineView.getLayoutParams();
			params.height = 1;
			lineView.setLayoutParams(params);
			break;
		case 2:
			lineView.setBackgroundColor(context.getResources().getColor(R.color.dialog_line_press));
			params = lineView.getLayoutParams();
			params.height = 2;
			lineView.setLayoutParams(params);
			break;
		case 3:
			lineView.setBackgroundColor(context.getResources().getColor(R.color.dialog_error));
			params = lineView.getLayoutParams();
			params.height = 2;
			lineView.setLayoutParams(params);
			break;
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Typing after a failed check hides the error row; INVISIBLE keeps the space the row takes
		// in the layout.
		if (state == 3) {
			errorView.setVisibility(View.INVISIBLE);
		}
		// Emptying the field goes back to the thin idle line; any other text sets state 2, and the
		// check skips the redraw while the state is already 2.
		if (s.length() == 0) {
			state = 1;
			updateLineStyle();
		}
		else if (state != 2) {
			state = 2;
			updateLineStyle();
		}
	}
	
	protected abstract void onCancel();
	protected abstract void onCodeVerified();

}
