/*
 * Notified by ConfigPreferences after each committed change, with the key and its text value.
 */
package com.brironia.applock.provider;

public interface ConfigListener {
	public void onConfigChanged(String key, String value);
}
