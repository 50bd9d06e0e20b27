/*
 * Drives the contextual action bar on PictureListActivity for picking pictures in the current
 * album. Item 2 toggles select-all, updating each MediaBean, the adapter, the activity's
 * selectedItems list and the toggle icon; item 3 hands the selection to loadSelectedItems. Ending
 * the mode runs the activity's teardown and clears selectionMode.
 */
package com.brironia.applock;

import android.support.v4.view.MenuItemCompat;
import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import com.brironia.applock.file.bean.MediaBean;

final class PictureActionModeCallback
    implements android.support.v7.view.ActionMode.Callback
{
    final PictureListActivity activity;

    PictureActionModeCallback(PictureListActivity activity)
    {
    	this.activity=activity;
    }

    @Override
    public final boolean onActionItemClicked(ActionMode actionmode, MenuItem menuitem)
    {
        // With no album loaded every click is consumed and nothing changes.
        if(activity.currentAlbum == null)
            return true;
        if(menuitem.getItemId() == 2)
        {
            // Select-all is ignored while isSaving is set, so the selection cannot change during a
            // save.
            if(activity.isSaving)
                return true;
            // The album's own selected flag picks the direction: unselected means select every
            // item, selected means clear them all.
            if(!activity.currentAlbum.isSelected())
            {
                activity.currentAlbum.setSelected(true);
                for(MediaBean mediabean : activity.currentAlbum.getMedias())
                    mediabean.setbSelected(true);

                activity.adapter.notifyDataSetChanged();
                // The list is cleared before adding, so pressing select-all again cannot duplicate
                // entries.
                activity.selectedItems.clear();
                activity.selectedItems.addAll(activity.currentAlbum.getMedias());
                // Item 0 is the select-all entry added first in onCreateActionMode, so its icon
                // shows the toggle state.
                if(activity.actionMode != null)
                    activity.actionMode.getMenu().getItem(0).setIcon(R.drawable.btn_appbar_select_choose);
            } else
            {
                activity.selectedItems.clear();
                activity.actionMode.getMenu().getItem(0).setIcon(R.drawable.btn_appbar_select_normal);
                activity.currentAlbum.setSelected(false);
                for(MediaBean mediabean : activity.currentAlbum.getMedias())
                    mediabean.setbSelected(false);

                activity.adapter.notifyDataSetChanged();
            }
        } else
        if(menuitem.getItemId() == 3)
            activity.loadSelectedItems();
        return true;
    }

    @Override
    public final boolean onCreateActionMode(ActionMode actionmode, Menu menu)
    {
        // Item ids 2 and 3 must match the checks in onActionItemClicked. Each item goes in the
        // bar when there is room.
        MenuItem selectAllItem = menu.add(1, 2, 1, R.string.photo_value_check_all);
        selectAllItem.setIcon(R.drawable.btn_appbar_select_normal);
        MenuItemCompat.setShowAsAction(selectAllItem, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
        MenuItem lockItem = menu.add(1, 3, 2, R.string.photo_value_lock);
        lockItem.setIcon(R.drawable.btn_appbar_l_lock_dark);
        MenuItemCompat.setShowAsAction(lockItem, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
        return true;
    }

    @Override
    public final void onDestroyActionMode(ActionMode actionmode)
    {
        PictureListActivity.onActionModeDestroyed(activity);
        activity.selectionMode = false;
    }

    @Override
    public final boolean onPrepareActionMode(ActionMode actionmode, Menu menu)
    {
        // Returning false tells the framework the menu built in onCreateActionMode needs no
        // update.
        return false;
    }
}
