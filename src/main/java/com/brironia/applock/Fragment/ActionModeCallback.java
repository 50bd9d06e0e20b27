/*
 * Builds the contextual action bar shown while grid items are selected, offering check-all, unlock
 * and delete actions. Each tap is routed to the owning SafeFolderFragment, and ending the mode
 * resets that fragment's selection.
 */
package com.brironia.applock.Fragment;

import android.support.v4.view.MenuItemCompat;
import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import com.brironia.applock.R;

final class ActionModeCallback implements ActionMode.Callback {
	final SafeFolderFragment owner;

	ActionModeCallback(SafeFolderFragment owner) {
		this.owner = owner;
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		// Item ids 1, 2 and 3 are what onActionItemClicked switches on. Check-all is added first,
		// so the fragment reaches it as getMenu().getItem(0) when it updates the icon.
		MenuItemCompat
				.setShowAsAction(menu
						.add(1, 1, 1, R.string.photo_value_check_all).setIcon(
								R.drawable.btn_appbar_select_normal),
						MenuItem.SHOW_AS_ACTION_IF_ROOM);
		MenuItemCompat
				.setShowAsAction(menu.add(1, 2, 2, R.string.photo_value_unlock)
						.setIcon(R.drawable.btn_appbar_l_unlock_dark),
						MenuItem.SHOW_AS_ACTION_IF_ROOM);
		MenuItemCompat
				.setShowAsAction(menu.add(1, 3, 3, R.string.photo_value_delete)
						.setIcon(R.drawable.btn_appbar_delete_dark),
						MenuItem.SHOW_AS_ACTION_IF_ROOM);

		return true;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		// Returning false tells the action mode that the menu was not changed.
		return false;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		if (item.getItemId() == 1) {

			if (owner.moving || owner.unlocking) {
				return true;
			}
			if (owner.mediaList == null || owner.mediaList.size() <= 0) {
				return true;
			}
			// The icon shows the state after toggleSelectAll runs: with 5 of 5 selected, the
			// toggle clears them, so the plain icon is set.
			if (owner.selectedItems.size() == owner.mediaList.size()) {
				item.setIcon(R.drawable.btn_appbar_select_normal);
			} else {
				item.setIcon(R.drawable.btn_appbar_select_choose);
			}

			owner.toggleSelectAll();
		} else if (item.getItemId() == 2) {
			if (owner.selectedItems == null || owner.selectedItems.size() <= 0) {
				return true;
			}
			owner.showMoveOutDialog();

		} else if (item.getItemId() == 3) {
			if (owner.selectedItems == null || owner.selectedItems.size() <= 0) {
				return true;
			}
			owner.showDeleteDialog();

		}
		return true;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		owner.clearSelection();
		owner.resetSelectionMode();
	}

}
