package com.brironia.applock;

import com.brironia.applock.file.bean.MediaBean;
import com.brironia.applock.secret.SecretErrorNotifier;
import com.brironia.applock.secret.SecretInfo;
import com.brironia.applock.secret.client.SecretResultHandler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class PictureSecretCallback extends SecretResultHandler
{
    final PictureListActivity activity;

    private PictureSecretCallback(PictureListActivity picturelistactivity)
    {
    	activity=picturelistactivity;
    }

    PictureSecretCallback(PictureListActivity picturelistactivity, byte byte0)
    {
        this(picturelistactivity);
    }

    @Override
    public final void onCompleted()
    {
        // 8 is View.GONE.
        activity.progressBar.setVisibility(8);
        PictureListActivity.onLockFinished(activity);
        // Items are matched by file path, not by identity. Each album item is compared against
        // every selected item.
        List<MediaBean> list = activity.currentAlbum.getMedias();
        List<MediaBean> arraylist = new ArrayList<>();
        // keep only the items that were not selected for locking
        for(Iterator iterator = list.iterator(); iterator.hasNext();)
        {
            MediaBean mediabean = (MediaBean)iterator.next();
            boolean flag = false;
            Iterator iterator1 = activity.selectedItems.iterator();
            while(iterator1.hasNext())
            {
                MediaBean mediabean1 = (MediaBean)iterator1.next();
                if(mediabean.getFilePath().equals(mediabean1.getFilePath()))
                {
                    flag = true;
                    break;
                }
            }
            if(!flag)
                arraylist.add(mediabean);
        }

        activity.currentAlbum.setMedias(arraylist);
        activity.adapter.notifyDataSetChanged();
        // The activity closes only after the album has dropped the locked items and the adapter
        // has been notified.
        activity.finish();
    }

    @Override
    public final void onFailed(int i)
    {
        // getInstance runs before the static showError, and its result is not kept.
        SecretErrorNotifier.getInstance(activity);
        SecretErrorNotifier.showError(i);
    }

    @Override
    protected final void onItemStarted(int i, SecretInfo secretinfo)
    {
        // The same index i drives the progress here and the failure mark in onItemSucceeded.
        activity.progressBar.setTotalCount(i);
        activity.progressBar.setCurrentFile(secretinfo.fileName);
    }

    @Override
    protected final void onItemSucceeded(int i, SecretInfo secretinfo)
    {
        activity.progressBar.setDoneCount(i);
    }
}
