/*
 * Screen where the user types an email address, which is handed to the email handler held by
 * PasswordScreenRouter. Confirming in EncryptedMailView calls handOverEmail with true. The home
 * button and Back call it with false. Every touch goes to the mail view together with a
 * KeyboardHider before normal dispatch. onStop clears the temporary address in ConfigStore and
 * finishes the activity, so leaving the screen for any reason ends it.
 */
package com.brironia.applock;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;

import com.brironia.applock.cmview.EncryptedMailView;
import com.brironia.applock.cmview.MailViewListener;
import com.brironia.applock.input.KeyboardHider;
import com.brironia.applock.lockscreen.PasswordScreenRouter;
import com.brironia.applock.util.ConfigStore;

public class EncryptedMailActivity extends BaseCompatActivity {

    private EncryptedMailView mailView;
    private KeyboardHider keyboardHider;
    
    public EncryptedMailActivity() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_encrypted_mail);
        mailView = (EncryptedMailView) findViewById(R.id.mail_view);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(R.string.encrypted_email);
        mailView.setMailViewListener(new MailViewListener(){
			@Override
			public void onConfirm() {
				handOverEmail(true);
			}
        });
        
        keyboardHider = new KeyboardHider();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home){
        	handOverEmail(false);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back hands the address over with finishMe false. The event still goes on to the
            // default key handling afterwards.
            case KeyEvent.KEYCODE_BACK:
            	handOverEmail(false);
                break;
            default:
            	
            	break;
        }

        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * A null from the view becomes an empty string, so the handler always receives a non-null
     * address. finishMe and this activity are passed through unchanged.
     */
    public final void handOverEmail(boolean finishMe) {
        String address = mailView.getMailAddress();
        if(address==null)
        	address="";
        
        PasswordScreenRouter.getInstance().getEmailHandler().handleEmail(finishMe, address, this);
    }

    @Override
    protected void onStop() {
    	super.onStop();
		// Whenever the screen stops, for example when another app comes to the front, the stored
		// temporary address is reset to empty and the activity finishes.
		ConfigStore.getInstance(getApplicationContext()).setTempEmailAddress("");
		finish();
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
    	
    	// The mail view sees each touch first. Whether the event counts as consumed is decided
    	// only by the normal dispatch result.
    	mailView.handleTouch(ev, keyboardHider);
    	return super.dispatchTouchEvent(ev);
    }
    
}
