/*
 * Handles a PIN entered on PickNumberActivity. After 300 ms it stores the PIN, locks the app
 * waiting in AppsListFragment.selectedApp and sets the unlock type to PIN. It then opens email
 * setup or closes the activity.
 */
package com.brironia.applock;

import android.text.TextUtils;

import com.brironia.applock.Fragment.AppsListFragment;
import com.brironia.applock.cmview.NumberInputListener;
import com.brironia.applock.db.AppLockStore;
import com.brironia.applock.lockscreen.PasswordScreenRouter;
import com.brironia.applock.password.PasswordManager;
import com.brironia.applock.util.ConfigStore;
import com.brironia.applock.util.PackageUtils;

final class PickNumberListener implements NumberInputListener
{
    final PickNumberActivity activity;

    PickNumberListener(PickNumberActivity activity)
    {
        this.activity=activity;
    }

    @Override
    public final void onNumberEntered(final String pin)
    {
        // The work runs on the activity's handler after the delay, not inside the input callback.
        activity.handler.postDelayed(new Runnable() {
            @Override
            public final void run()
            {
                PasswordManager.getInstance(activity.getApplicationContext()).setPinPwd(pin);
                // Null means no app is waiting to be locked; clearing it after saving stops a
                // later PIN change from locking it again.
                if(AppsListFragment.selectedApp != null)
                {
                    new AppLockStore(activity.getApplicationContext()).saveRecord(AppsListFragment.selectedApp);
                    AppsListFragment.selectedApp.isLocked = true;
                    AppsListFragment.selectedApp = null;
                }
                // An unlock type of 1 makes WidgetPwdActivity show the PIN screen.
                ConfigStore.getInstance(activity.getApplicationContext()).setUnlockType(1);
                // Email setup is shown only when an email option exists and no address is stored
                // yet.
                if(PackageUtils.isEmailAvailable(activity) && TextUtils.isEmpty(ConfigStore.getInstance(activity).getEmailAddress()))
                {
                    PasswordScreenRouter.getInstance().getNavigator().showEmailSetup(activity);
                } else
                {
                    activity.finish();
                }
            }
        }, 300L);
    }
}
