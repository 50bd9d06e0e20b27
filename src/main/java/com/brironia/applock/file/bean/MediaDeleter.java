/*
 * Deletes hidden media on a background thread and reports back on the main thread. The single
 * instance owns three things: a LooperThread whose DeleteHandler does the deletes, a main-looper
 * handler that passes results to registered listeners, and the resolver the worker uses.
 * deleteMedia posts a batch to the worker. The worker replies with one message per item and one
 * when the batch ends.
 */
package com.brironia.applock.file.bean;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.brironia.applock.secret.client.SecretMasterResolver;

import java.util.ArrayList;
import java.util.List;

/**
 * MediaBean 彻底删除，涉及到删除对应的加密文件及其记录
 * 
 */
public final class MediaDeleter {

    private static MediaDeleter instance;

    /**
     * Additions and per-item dispatch lock on the instance. There is no removal method, so a
     * listener stays registered.
     */
    List<DeleteListener> listeners = new ArrayList<DeleteListener>();

    /**
     * Set by the LooperThread once its looper is prepared, so it is null briefly after
     * construction.
     */
    Handler workHandler;

    Handler uiHandler;

    SecretMasterResolver secretFileManager;

    private MediaDeleter(Context context){
        secretFileManager = new SecretMasterResolver(context);
        new LooperThread(MediaDeleter.this).start();
        // Bound to the main looper, so listener callbacks run on the UI thread.
        uiHandler = new Handler(context.getMainLooper()){
            public final void handleMessage(Message msg) {
                switch(msg.what){
                    /*
                     * 单个删除完成时的处理
                     */
                    case 2 : {
                        MediaBean mediaBean = (MediaBean) msg.obj;
                        synchronized (MediaDeleter.this) {
                            for(DeleteListener listener : listeners){
                                listener.onItemDeleted(mediaBean);
                            }
                        }
                    }
                    break;
                    /*
                     * 全部删除完成时的处理
                     */
                    case 3 : {
                        synchronized (secretFileManager) {
                            for(DeleteListener listener : listeners){
                                listener.onFinished();
                            }
                        }
                    }
                    break;
                }
            }
        };
    }
    /**
     * The first context given is kept; later calls return the same instance and ignore their
     * argument.
     */
    public static synchronized MediaDeleter getInstance(Context context){
        if(instance == null){
            instance = new MediaDeleter(context);
        }
        return instance;
    }

    public final void addListener(DeleteListener listener){
        // Listeners already present by equals are skipped, so each is called once per event.
        if(!listeners.contains(listener)){
            synchronized (MediaDeleter.this) {
                listeners.add(listener);
            }
        }
    }

    @SuppressWarnings("unchecked")
    public final void deleteMedia(List<MediaBean> data){
        // An empty list posts nothing, so no onFinished follows it.
        if(data.size() > 0){
            /*
            * 等待workHandler初始化完毕
            */
            while(workHandler == null){
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                }
            }
            Message msg = workHandler.obtainMessage();
            // The caller's list itself is handed to the worker thread.
            msg.obj = data;
            msg.what = 1;
            workHandler.sendMessage(msg);
        }
    }
}
