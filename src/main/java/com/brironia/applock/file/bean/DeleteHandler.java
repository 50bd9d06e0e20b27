/*
 * Runs on MediaDeleter's worker looper. It deletes each bean of a posted batch and reports
 * progress to MediaDeleter's main-thread handler.
 */
package com.brironia.applock.file.bean;

import android.os.Handler;
import android.os.Message;

import java.util.List;

final class DeleteHandler extends Handler {

    final MediaDeleter owner;

    DeleteHandler(MediaDeleter owner){
        this.owner = owner;
    }

    public final void handleMessage(Message msg) {
        switch(msg.what){

            /*
             * 逐个删除并通知界面
             */
            case 1 : {
                // The list is the message object posted by deleteMedia; message codes other than 1
                // are ignored.
                List<MediaBean> data = (List<MediaBean>) msg.obj;
                for(MediaBean mediaBean : data){
                    mediaBean.deleteSelf(owner.secretFileManager);
                    // A code 2 reply goes out for every bean, whatever deleteSelf returned.
                    Message reply = owner.uiHandler.obtainMessage();
                    reply.what = 2;
                    reply.obj = mediaBean;
                    owner.uiHandler.sendMessage(reply);
                }
                // Code 3 is queued after the last per-item reply, so listeners get onFinished
                // after every onItemDeleted of the batch.
                owner.uiHandler.sendEmptyMessage(3);
            }
            break;
        }
    }
}
