/*
 * Implements LockScreenCallback so the lock-screen flow can ask for a security e-mail address,
 * save it and return to MainActivity. showEmailSetup shows a dialog only when no address is saved,
 * and bindEmailField locks the dialog's field to a temporary address when one exists. handleEmail
 * saves the address on success; on failure with nothing saved, it prompts the user before leaving.
 * saveEmail and gotoMain are shared by these paths, and gotoMain detaches this callback from
 * PasswordScreenRouter as it leaves.
 */
package com.brironia.applock.password_retreive;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.brironia.applock.MainActivity;
import com.brironia.applock.PrivacySecurityApplication;
import com.brironia.applock.R;
import com.brironia.applock.cmview.DialogBuilder;
import com.brironia.applock.lockscreen.PasswordScreenRouter;
import com.brironia.applock.lockscreen.LockScreenCallback;
import com.brironia.applock.util.ConfigStore;
import com.brironia.applock.util.PackageUtils;

public final class PasswordEmailRetrieve implements LockScreenCallback {
	private Context context;
	
	public PasswordEmailRetrieve(){
		// The application context lets bindEmailField read ConfigStore without an activity.
		context=PrivacySecurityApplication.getAppContext();
	}
	
	@Override
	public final void showLockScreen(Activity activity) {
		// Nothing is drawn here; the calling activity is just closed.
		activity.finish();
	}
	
	@Override
	public final void showEmailSetup(final Activity activity) {
		// When an address is already saved, the dialog is skipped and the activity closes at once.
		if(TextUtils.isEmpty(ConfigStore.getInstance(activity).getEmailAddress())){
			DialogBuilder dialogBuilder=new DialogBuilder(activity);
			dialogBuilder.withEncryptedEmailTitle();
			final View emailLayout=LayoutInflater.from(activity).inflate(R.layout.layout_encrypt_mail, null);
			//邮箱地址输入框
			final EditText editText=(EditText) emailLayout.findViewById(R.id.et_encrypt_mail);
			// Fills and locks the field when the send step stored a temporary address.
			bindEmailField(editText);
			emailLayout.findViewById(R.id.tv_encrypt_mail_sure).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Saves only a non-empty address that passes PackageUtils.isValidEmail, then closes the
					// activity. Otherwise the dialog stays, and its error row shows and shakes.
					String email=editText.getText().toString();
					if(TextUtils.isEmpty(email) || !PackageUtils.isValidEmail(email)){
						emailLayout.findViewById(R.id.view_pwd_retreive_email_error_line).setBackgroundColor(activity.getResources().getColor(R.color.dialog_error));
						View error=emailLayout.findViewById(R.id.ll_layout_pwd_retreiv_email_error);
						error.setVisibility(View.VISIBLE);
						error.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.shake_y));
						return;
					}
					saveEmail(email, activity);
					activity.finish();
				}
			});
			//"skip"按钮
			emailLayout.findViewById(R.id.tv_encrypt_mail_skip).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Skipping closes the activity without saving anything.
					activity.finish();
				}
			});
			dialogBuilder.setCustomView(emailLayout);
			dialogBuilder.create().show();
		}
		else activity.finish();
	}
	//绑定邮箱地址
	@Override
	public final void bindEmailField(final EditText input) {
		String tempMail=ConfigStore.getInstance(context).getTempEmailAddress();
		// With no temporary address the field stays empty and editable.
		if(!TextUtils.isEmpty(tempMail)){
			input.setText(tempMail);
			input.setEnabled(false);
		}
	}
	//保存邮箱或提示设置邮箱,然后回到主界面
	@Override
	public final void handleEmail(boolean success, String email, final Activity activity) {
		if(success){
			// On success the address is saved as the security e-mail.
			saveEmail(email, activity);
			gotoMain(activity);
		}
		else{
			// On failure with an address already saved, the user goes straight to the main screen.
			// With none saved, a dialog that cannot be cancelled asks first, and only its positive
			// button leads on.
			if(TextUtils.isEmpty(ConfigStore.getInstance(activity).getEmailAddress())){
				if(activity!=null){
					DialogBuilder textDialog=new DialogBuilder(activity);
					textDialog.setCustomView(LayoutInflater.from(activity).inflate(R.layout.activity_prompt_email_dialog, null));
					textDialog.setPositiveButton(new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							gotoMain(activity);
						}
					});
					textDialog.setNegativeButton(new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
						}
					});
					textDialog.setNotCancelable();
					textDialog.create().show();
				}
			}
			else{
				gotoMain(activity);
			}
		}
	}
	//保存和提示修改成功邮箱地址
	static void saveEmail(String email, Context context){
		// Overwrites any address already saved, then confirms with a short toast.
		ConfigStore.getInstance(context).setEmailAddress(email);
		Toast.makeText(context, context.getResources().getString(R.string.email_save_success), Toast.LENGTH_SHORT).show();
	}
	//回到主界面
	static void gotoMain(Activity activity){
		Intent intent=new Intent(activity,MainActivity.class);
		// CLEAR_TOP removes the activities stacked above a running MainActivity instead of
		// stacking another copy on top.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
		// The callback is detached so the screen router no longer routes lock-screen events here.
		PasswordScreenRouter.getInstance().setCallback(null);
		activity.finish();
	}
}
