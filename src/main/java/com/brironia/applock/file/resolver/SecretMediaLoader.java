/*
 * Loads every hidden picture and video record through SecretMasterResolver. Each record becomes a
 * MediaBean carrying the record id, encrypted path, original path and encryption time. All are
 * returned in one list ordered newest first. The shared instance takes its context from the latest
 * getInstance call.
 */
package com.brironia.applock.file.resolver;

import android.content.Context;

import com.brironia.applock.file.bean.MediaBean;
import com.brironia.applock.secret.SecretInfo;
import com.brironia.applock.secret.client.SecretMasterResolver;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public final class SecretMediaLoader {
    /**
     * Static and replaced on every getInstance call, so each load uses the most recent context.
     */
    private static Context context;
    private static SecretMediaLoader instance;

    private HashMap<String, List<MediaBean>> cache = null;

    private SecretMediaLoader(){
    }

    public static SecretMediaLoader getInstance(Context _context){
        context = _context;
        if(instance == null){
            instance = new SecretMediaLoader();
        }
        return instance;
    }

    /**
     * Returns an empty list when neither query finds records. Pictures are collected before
     * videos, and the combined list is then sorted as one.
     */
    public final List<MediaBean> loadSecretMedia() {
        List<MediaBean> list = new ArrayList<MediaBean>();
        /**
         * 图片路径
         */
        SecretMasterResolver secretFileManager = new SecretMasterResolver(context);
        // Records of format 1 become picture beans with bVideo false.
        List<SecretInfo> secretPictures = secretFileManager.queryByFormat(1);
        for (SecretInfo secretPicture : secretPictures) {
            String originalPicPath = secretPicture.originPath;
            String encryptedPicPath = secretPicture.encryptPath;
            String picId = secretPicture.id;
            MediaBean mediaBean = new MediaBean();
            mediaBean.setEncryptPath(encryptedPicPath);
            mediaBean.setFilePath(originalPicPath);
            mediaBean.setPicId(picId);
            // encryptTime becomes dateAdded, so the list is ordered by when each item was hidden.
            mediaBean.setDateAdded(secretPicture.encryptTime);
            mediaBean.setbVideo(false);
            list.add(mediaBean);
        }
        /**
         * 视频路径
         */
        secretFileManager = new SecretMasterResolver(context);
        // Records of format 2 become video beans; deleteSelf later also removes a companion hidden
        // file for these.
        List<SecretInfo> secretVideos = secretFileManager.queryByFormat(2);
        for (SecretInfo secretVideo : secretVideos) {
            String originalPicPath = secretVideo.originPath;
            String encryptedPicPath = secretVideo.encryptPath;
            String picId = secretVideo.id;
            MediaBean mediaBean = new MediaBean();
            mediaBean.setEncryptPath(encryptedPicPath);
            mediaBean.setFilePath(originalPicPath);
            mediaBean.setPicId(picId);
            mediaBean.setbVideo(true);
            mediaBean.setDateAdded(secretVideo.encryptTime);
            list.add(mediaBean);
        }
        //按照添加时间进行降序
        Collections.sort(list, new Comparator<Object>() {
            // Same reflective comparison as the gallery folders. It compares the string forms of
            // getDateAdded with o2 first for descending order, and a reflection error is printed
            // and the pair treated as equal.
            public final int compare(Object o1, Object o2) {
                String methodName = "getDateAdded", sortRule = "desc";
                int flag = 0;
                try {
                    Method m1 = o1.getClass().getMethod(methodName);
                    Method m2 = o2.getClass().getMethod(methodName);
                    if (sortRule != null && "desc".equals(sortRule)) {
                        flag = m2.invoke(o2).toString().compareTo(m1.invoke(o1).toString());
                    } else {
                        flag = m1.invoke(o1).toString().compareTo(m2.invoke(o2).toString());
                    }
                } catch (NoSuchMethodException ne) {
                    System.out.println(ne);
                } catch (IllegalAccessException ie) {
                    System.out.println(ie);
                } catch (InvocationTargetException ite) {
                    System.out.println(ite);
                }
                return flag;
            }
        });

        return list;
    }
}
