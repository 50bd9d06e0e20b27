/*
 * Reports the progress and outcome of locking the selected pictures back to PictureListActivity.
 * Per-item callbacks set the progress bar's total, current file name and done count. On completion
 * it hides the bar, removes the locked items from the current album by file path, refreshes the
 * grid and closes the activity; on failure it shows the error for the code.
 */
package com.brironia.applock;

import android.view.View;

import com.brironia.applock.file.bean.MediaBean;
import com.brironia.applock.secret.SecretErrorNotifier;
import com.brironia.applock.secret.SecretInfo;
import com.brironia.applock.secret.client.SecretResultHandler;

import java.util.ArrayList;
import java.util.List;

final class PictureSecretCallback extends SecretResultHandler
{
    final PictureListActivity activity;

    PictureSecretCallback(PictureListActivity activity)
    {
    	this.activity=activity;
    }

    @Override
    public final void onCompleted()
    {
        activity.progressBar.setVisibility(View.GONE);
        PictureListActivity.onLockFinished(activity);
        List<MediaBean> list = activity.currentAlbum.getMedias();
        List<MediaBean> remaining = new ArrayList<>();
        // keep only the items that were not selected for locking
        for(MediaBean mediabean : list)
        {
            boolean selected = false;
            for(MediaBean selectedBean : activity.selectedItems)
            {
                // Items match by file path, not object identity, so any MediaBean with a selected
                // path counts as locked; the nested scan costs album size times selection size.
                if(mediabean.getFilePath().equals(selectedBean.getFilePath()))
                {
                    selected = true;
                    break;
                }
            }
            if(!selected)
                remaining.add(mediabean);
        }

        activity.currentAlbum.setMedias(remaining);
        activity.adapter.notifyDataSetChanged();
        activity.finish();
    }

    @Override
    public final void onFailed(int errorCode)
    {
        SecretErrorNotifier.getInstance(activity);
        SecretErrorNotifier.showError(errorCode);
    }

    @Override
    protected final void onItemStarted(int total, SecretInfo secretinfo)
    {
        activity.progressBar.setTotalCount(total);
        activity.progressBar.setCurrentFile(secretinfo.fileName);
    }

    @Override
    protected final void onItemSucceeded(int doneCount, SecretInfo secretinfo)
    {
        activity.progressBar.setDoneCount(doneCount);
    }
}
