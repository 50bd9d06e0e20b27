/*
 * Supplies the recovery-email steps of LockScreenCallback: it closes the activity, shows a dialog
 * that asks for and validates an address, prefills a field with the saved address, and decides on
 * confirm whether to save, prompt or finish. The address is kept in ConfigStore through
 * setEmailAddress. The static saveEmail is shared by handleEmail and the prompt dialog, and it is
 * also package-visible. Dialogs are only built for an activity that is not finishing
 * (showEmailSetup) or not null (the prompt).
 */
package com.brironia.applock.password_retreive;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.brironia.applock.PrivacySecurityApplication;
import com.brironia.applock.R;
import com.brironia.applock.lockscreen.LockScreenCallback;
import com.brironia.applock.cmview.DialogBuilder;
import com.brironia.applock.util.ConfigStore;
import com.brironia.applock.util.PackageUtils;

public final class EmailRecoveryHelper implements LockScreenCallback {

	/**
	 * Application context for bindEmailField, which receives no activity, so reading the saved
	 * address does not depend on any screen.
	 */
	private Context appContext = PrivacySecurityApplication.getAppContext();
	
	@Override
	public void showLockScreen(final Activity activity) {
		activity.finish();
	}
	
	@Override
	public void showEmailSetup(final Activity activity) {
		// A finishing activity's window is going away, so no dialog is built for it.
		if (!activity.isFinishing()){
			
			DialogBuilder dialogBuilder = new DialogBuilder(activity);
			dialogBuilder.withEncryptedEmailTitle();
			
			LayoutInflater inflater = LayoutInflater.from(activity);
			View view = inflater.inflate(R.layout.layout_encrypt_mail, null);
			final View layoutError = view.findViewById(R.id.ll_layout_pwd_retreiv_email_error); 	
			final View viewErrorLine = view.findViewById(R.id.view_pwd_retreive_email_error_line);
			final EditText editEmail = (EditText) view.findViewById(R.id.et_encrypt_mail);
			View tvEncryptMailSure = view.findViewById(R.id.tv_encrypt_mail_sure);
			tvEncryptMailSure.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					final String encryptEmail = editEmail.getText().toString();
					// On an invalid address the dialog stays open: the underline turns to the
					// error colour, the error row appears and shakes, and nothing is saved.
					if(TextUtils.isEmpty(encryptEmail) || !PackageUtils.isValidEmail(encryptEmail)){
						viewErrorLine.setBackgroundColor(activity.getResources().getColor(R.color.dialog_error));
						layoutError.setVisibility(View.VISIBLE);
						Animation shake = AnimationUtils.loadAnimation(activity, R.anim.shake_y);
						layoutError.startAnimation(shake);
					}else{
						// A valid address closes the activity and then saves it and confirms with
						// a toast, still using the activity as the context.
						activity.finish();
						ConfigStore.getInstance(activity).setEmailAddress(encryptEmail);
						Toast.makeText(activity, activity.getResources().getString(R.string.email_save_success), Toast.LENGTH_SHORT).show();
					}
				}
			});
			
			view.findViewById(R.id.tv_encrypt_mail_skip).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					activity.finish();
				}
			});
		
			editEmail.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Any edit resets the underline to the normal colour, but the error row stays
					// visible until the dialog is rebuilt.
					viewErrorLine.setBackgroundColor(activity.getResources().getColor(R.color.dialog_line_press));
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {
				}
			});
			
			dialogBuilder.setCustomView(view);
			Dialog dialog = dialogBuilder.create();
			dialog.show();
		}
	}
	
	@Override
	public void bindEmailField(EditText editText) {
		// When nothing is saved, the field keeps whatever text it already had.
		final String email = ConfigStore.getInstance(appContext).getEmailAddress();
		if(!TextUtils.isEmpty(email)){
			editText.setText(email);
		}
	}
	
	@Override
	public void handleEmail(boolean checked, String email, Activity activity) {
		
		// With checked set, the given address is used: empty opens the prompt, malformed shows a
		// toast and stays, and valid is saved before finishing. Without it, the activity finishes
		// only if an address is already stored; otherwise the prompt opens.
		if (checked) {
			if (TextUtils.isEmpty(email)) {
				showPromptEmailDialog(activity);
				return;
			}
			if(!PackageUtils.isValidEmail(email)){
				Toast.makeText(activity, activity.getResources().getString(R.string.email_format_is_incorrect), Toast.LENGTH_SHORT).show();
				return;
			}
			
			saveEmail(email, activity);
		} else {
			String instanceEmail = ConfigStore.getInstance(activity).getEmailAddress();
			if (TextUtils.isEmpty(instanceEmail)) {
				showPromptEmailDialog(activity);
				return;
			}
		}
		
		activity.finish();
	}
	
	private void showPromptEmailDialog(final Activity activity) {
			
		if(activity != null){
			DialogBuilder alertDialog = new DialogBuilder(activity);
			LayoutInflater inflater = LayoutInflater.from(activity);
			View view = inflater.inflate(R.layout.activity_prompt_email_dialog, null);
			
			alertDialog.setCustomView(view);
			alertDialog.setPositiveButton(new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Confirming the prompt stores an empty address and closes the activity;
					// saveEmail shows no toast for an empty value.
					saveEmail("", activity);
					activity.finish();
				}
			});
			alertDialog.setNegativeButton(new DialogInterface.OnClickListener() {
				
				// The negative button takes no action of its own, leaving the caller's screen
				// open.
				@Override
				public void onClick(DialogInterface dialog, int which) {				
				}
			});
			
			// The prompt cannot be cancelled, so the user must pick one of the two buttons.
			alertDialog.setNotCancelable();
			Dialog dialog = alertDialog.create();
			dialog.show();
		}
	}
	
	/**
	 * The address is stored even when empty, but the success toast only appears for a non-empty
	 * one.
	 */
	static void saveEmail(String email, Context context){
		ConfigStore.getInstance(context).setEmailAddress(email);
		if(!TextUtils.isEmpty(email)){
			Toast.makeText(context, context.getResources().getString(R.string.email_save_success), Toast.LENGTH_SHORT).show();
		}
	}
}
