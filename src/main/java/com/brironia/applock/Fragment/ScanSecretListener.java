/*
 * Forwards each scan_secret event as message 2 to the fragment's uiHandler, which reloads the
 * media list.
 */
package com.brironia.applock.Fragment;

import com.brironia.applock.EventListener;

final class ScanSecretListener implements EventListener {
	final SafeFolderFragment owner;

	ScanSecretListener(SafeFolderFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onEvent() {
		owner.uiHandler.sendEmptyMessage(2);
	}

}
