/*
 * Checks that ConfigStore, taken from the app's own application class, reads back each value it
 * writes: unlock type, lock switch, email address and exit time. It also checks that the unlock
 * type lands in the default shared preferences under the key UL.
 */
package com.brironia.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import com.brironia.applock.util.ConfigStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigStoreTest {

    @Test
    public void settingsGoThroughTheProviderIntoTheDefaultPreferences() {
        Context context = RuntimeEnvironment.getApplication();
        // The test relies on Robolectric having created the app's own Application class.
        assertTrue(context instanceof PrivacySecurityApplication);
        TestSupport.resetApp();
        ConfigStore store = ConfigStore.getInstance(context);

        store.setUnlockType(2);
        store.setLockEnabled(false);
        store.setEmailAddress("me@example.org");
        store.setExitTime(15000L);

        assertEquals(2, store.getUnlockType());
        assertFalse(store.isLockEnabled());
        assertEquals("me@example.org", store.getEmailAddress());
        assertEquals(15000L, store.getExitTime());
        // Reading the raw preference with a default of 0 shows the value was written there and not
        // just held in the store, since 2 can only come from setUnlockType.
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(context).getInt("UL", 0));
    }
}
