/*
 * Runs the first step of password retrieval, where the user enters or confirms an e-mail address
 * and taps send to request a recovery message. The constructor fills the field from ConfigStore:
 * the confirmed address, shown gray and locked, takes priority over the last address typed. It
 * also resumes the 59-second resend lock if that lock has not run out. onClick checks the network
 * and the address, stores the send time and the address, starts the countdown, runs the send in a
 * BackgroundTask and calls onEmailSent. The state field (1 empty, 2 active, 3 error) is shared by
 * the click and text handlers and drawn by updateLineStyle.
 */
package com.brironia.applock.password_retreive;

import android.content.Context;
import android.graphics.Color;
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
import android.widget.TextView;
import android.widget.Toast;

import com.brironia.applock.R;
import com.brironia.applock.password_retreive.mail.PasswordRecovery;
import com.brironia.applock.util.BackgroundTask;
import com.brironia.applock.util.ConfigStore;
import com.brironia.applock.util.CountdownClock;
import com.brironia.applock.util.PackageUtils;
import com.brironia.applock.util.NetworkUtils;

public abstract class EmailInputView extends RelativeLayout implements TextWatcher,View.OnClickListener{
	//定义邮箱输入框的状态
	private int state;
	//邮箱输入框
	private EditText mailInput;
	Context context;
	//邮箱输入框下面的线
	private ImageView lineView;
	//邮箱格式错误时显示的提示
	private View errorView;
	//“发送”button
	TextView sendButton;
	//"取消"的button
	private TextView cancelButton;
	
	public EmailInputView(Context context) {
		super(context);
		this.context=context;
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
		inflate(this.context, R.layout.layout_pwd_retreive_send, this);
		mailInput=(EditText) findViewById(R.id.et_layout_pwd_retreiv_mail);
		lineView=(ImageView) findViewById(R.id.iv_layout_pwd_retreive_line);
		errorView=findViewById(R.id.ll_layout_pwd_retreiv_mail_error);
		sendButton=(TextView) findViewById(R.id.tv_layout_pwd_retreive_send);
		cancelButton=(TextView) findViewById(R.id.tv_layout_pwd_retreive_cancel);
		mailInput.setOnClickListener(this);
		mailInput.addTextChangedListener(this);
		sendButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		String  confirmedEmail=ConfigStore.getInstance(this.context).getEmailAddress();
		String tempEmail=ConfigStore.getInstance(this.context).getTempEmailAddress();
		if(!TextUtils.isEmpty(confirmedEmail)){
			mailInput.setText(confirmedEmail);
			mailInput.setTextColor(Color.GRAY);
			mailInput.setEnabled(false);
		}
		else{
			mailInput.setText(tempEmail);
		}
		// The send time is stored, so a view rebuilt within 59,000 ms resumes the lock with the
		// time that is left; for example, a send made 20,000 ms ago gives startCountdown(39000).
		if(System.currentTimeMillis()-ConfigStore.getInstance(this.context).getPwdRetrieveCountdownTime()<59000){
			startCountdown(59000-(System.currentTimeMillis()-ConfigStore.getInstance(this.context).getPwdRetrieveCountdownTime()));
		}
		// The state is still 0 here, which matches no case, so the line keeps its look from the
		// layout until the first click or edit.
		updateLineStyle();
	}
	//更新邮箱输入框下面直线的样式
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
	public void onClick(View v) {
		switch (v.getId()) {
		//点击取消
		case R.id.tv_layout_pwd_retreive_cancel:
			onCancel();
			break;
		// A tap on the field counts as focusing it: any error row is removed and the line switches
		// to the active style.
		case R.id.et_layout_pwd_retreiv_mail:
			if (state == 3) {
				errorView.setVisibility(View.GONE);
			}
			if (state != 2) {
				state = 2;
				updateLineStyle();
			}
			break;
		case R.id.tv_layout_pwd_retreive_send:
			// With neither Wi-Fi nor mobile data connected, the send is refused with a toast and
			// no state changes.
			boolean networkConnected = NetworkUtils.isWifiConnected(this.context) || NetworkUtils.isMobileConnected(context);
			if (!networkConnected) {
				Toast.makeText(context, getResources().getString(R.string.nonet_download_alert), Toast.LENGTH_SHORT).show();
				break;
			}
			String email = mailInput.getText().toString();
			if (TextUtils.isEmpty(email) || !PackageUtils.isValidEmail(email)) {
				errorView.setVisibility(View.VISIBLE);
				state = 3;
				updateLineStyle();
				Animation errorAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.shake_y);
				errorView.startAnimation(errorAnimation);
				return;
			}
			else {
				// The timestamp is written before the countdown starts so that the constructor can
				// resume the countdown if the view is rebuilt; the typed address is kept as the
				// temporary address.
				ConfigStore.getInstance(context).setPwdRetrieveCountdownTime(System.currentTimeMillis());
				startCountdown(59000);
				ConfigStore.getInstance(context).setTempEmailAddress(email);
				new BackgroundTask() {
					private boolean sent = false;

					@Override
					public void onPreExecute() {
						
					}

					@Override
					public void doInBackground() {
						// An exception leaves sent false, so the failure toast is shown.
						try {
							sent = PasswordRecovery.sendRecoveryKey();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
					@Override
					public void onProgressUpdate() {
						// The toast reads sent, which doInBackground sets.
						if (sent) {
							Toast.makeText(context, context.getResources().getString(R.string.email_send_success), Toast.LENGTH_SHORT).show();
						}
						else {
							Toast.makeText(context, context.getResources().getString(R.string.update_error_server_exception), Toast.LENGTH_SHORT).show();
						}
					}
				}.execute();
				// This is called right after execute, without waiting for the result of the send.
				onEmailSent();
			}
			break;
		default:
			break;
		}
	}
	//设置倒计时
	private void startCountdown(long millis) {
		// The button is disabled and grayed for the whole countdown; onFinish restores the click,
		// the color and the plain label.
		sendButton.setClickable(false);
		sendButton.setTextColor(Color.GRAY);
		CountdownClock countdownClock = new CountdownClock(millis) {
			@Override
			protected void onTick(long remainingTime) {
				// Integer division drops the fraction: 38,999 ms left shows as 38.
				int secondLeft = (int) (remainingTime / 1000L);
				String text = context.getString(R.string.send) + "(" + secondLeft + ")";
				sendButton.setText(text);
			}
			
			@Override
			protected void onFinish() {
				sendButton.setClickable(true);
				sendButton.setTextColor(context.getResources().getColor(R.color.dialog_button_selector));
				sendButton.setText(context.getResources().getString(R.string.send));
			}
		};
		countdownClock.start();
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
		
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The line follows the same rules as a click on the field, except that an empty field goes
		// back to the thin idle line. Here the error row is set to GONE, so it gives up its space.
		if (state == 3) {
			errorView.setVisibility(View.GONE);
		}
		if (s.length() == 0) {
			state = 1;
			updateLineStyle();
		}
		else if (state != 2) {
			state = 2;
			updateLineStyle();
		}
	}
	//取消和邮件发送后的回调
	protected abstract void onCancel();
	protected abstract void onEmailSent();
}
