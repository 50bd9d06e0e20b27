/*
 * Builds a folder view of on-device media from the MediaStore. getNativePicPathList first collects
 * existing JPEG and PNG images, then videos through getMediaVideo, into one map keyed by parent
 * directory name. subGroupOfImage then turns each entry into a MediaFolder whose MediaBeans are
 * sorted by date added, newest first. Rows with an empty path or a file missing from disk are
 * skipped, and a failed query only drops that kind of media.
 */
package com.brironia.applock.file.resolver;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.brironia.applock.file.bean.MediaBean;
import com.brironia.applock.file.bean.MediaFolder;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 图片资源工具
 *
 */
public class NativePicContentResolver {

    private Context mContext;

    private static NativePicContentResolver nativePicContentResolver;

    private NativePicContentResolver(Context context) {
        this.mContext = context;
    }

    /**
     * The first caller's context is kept; later calls ignore their argument.
     */
    public static NativePicContentResolver getIns(Context context) {
        if (nativePicContentResolver == null) {
            nativePicContentResolver = new NativePicContentResolver(context);
        }
        return nativePicContentResolver;
    }

    /**
     * Stored in RawMedia.type. subGroupOfImage treats any type other than MEDIA_TYPE_PICTURE as a
     * video.
     */
    private final int MEDIA_TYPE_VIDEO = 1;

    private final int MEDIA_TYPE_PICTURE = 2;

    /**
     * Adds every existing video file to groupMap under its parent directory name, appending to
     * groups the image pass already made. A failed query leaves the map unchanged.
     */
    public void getMediaVideo(
            HashMap<String, List<RawMedia>> groupMap) {
        Cursor cursor = null;
        ContentResolver contentResolver = mContext
                .getContentResolver();
        try {
            // Rows come ordered by title, which fixes the order in which videos are appended
            // within each folder.
            cursor = contentResolver.query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null,
                    null, MediaStore.Video.Media.TITLE);
        } catch (Exception e) {
            e.printStackTrace();
            cursor = null;
        }
        if (cursor != null) {
            // Moves to the first row, then advances exactly getCount times; an empty cursor runs
            // no iterations.
            cursor.moveToFirst();
            int count = cursor.getCount();
            for (int i = 0; i < count; i++) {
                // Prints each row's path and added time to standard output.
                System.out.println("----------------------file is: "
                        + cursor.getString(cursor
                        .getColumnIndex(MediaStore.Video.Media.DATA)));
                System.out.println("----------------------file add at: "
                        + cursor.getString(cursor
                        .getColumnIndex(MediaStore.Video.Media.DATE_ADDED)));
                String path = cursor.getString(cursor
                        .getColumnIndex(MediaStore.Video.Media.DATA));
                // DATE_ADDED is read as an int and widened into RawMedia's long field.
                int dateAdded = cursor.getInt(cursor
                        .getColumnIndex(MediaStore.Video.Media.DATE_ADDED));
                if (TextUtils.isEmpty(path) || !new File(path).exists()) {
                } else {
                    // Grouping uses only the parent directory's simple name. For example,
                    // /a/Photos/x.jpg and /b/Photos/y.mp4 both land in the one group "Photos".
                    String folderName = new File(path).getParentFile()
                            .getName();
                    RawMedia rwMedia = new RawMedia();
                    rwMedia.path = path;
                    rwMedia.dateAdded = dateAdded;
                    rwMedia.type = MEDIA_TYPE_VIDEO;
                    // Creates the group on its first item and appends after that, so videos join
                    // behind images already grouped under that name.
                    if (!groupMap.containsKey(folderName)) {
                        List<RawMedia> list = new ArrayList<RawMedia>();
                        list.add(rwMedia);
                        groupMap.put(folderName, list);
                    } else {
                        groupMap.get(folderName).add(rwMedia);
                    }
                }
                cursor.moveToNext();
            }
            cursor.close();
        }
    }

    /**
     * Returns null when no image or video passes the filter. Otherwise it returns one folder per
     * directory name, in HashMap iteration order, which is unspecified.
     */
    public List<MediaFolder> getNativePicPathList() {
        HashMap<String, List<RawMedia>> groupMap = new HashMap<String, List<RawMedia>>();
        Cursor cursor = null;
        Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentResolver contentResolver = mContext
                .getContentResolver();

        try {
            // Selects only image/jpeg and image/png rows, ordered by date modified; that order
            // fixes the raw order of images within each folder.
            cursor = contentResolver.query(imageUri, null,
                    MediaStore.Images.Media.MIME_TYPE + "=? or "
                            + MediaStore.Images.Media.MIME_TYPE + "=?",
                    new String[]{"image/jpeg", "image/png"},
                    MediaStore.Images.Media.DATE_MODIFIED);
        } catch (Exception e) {
            e.printStackTrace();
            cursor = null;
        }

        if (cursor != null) {
            // Starting before the first row, moveToNext visits each row once and stops at the end.
            while (cursor.moveToNext()) {
                String path = cursor.getString(cursor
                        .getColumnIndex(MediaStore.Images.Media.DATA));
                int dateAdded = cursor.getInt(cursor
                        .getColumnIndex(MediaStore.Images.Media.DATE_ADDED));
                if (TextUtils.isEmpty(path) || !new File(path).exists()) {
                } else {
                    String folderName = new File(path).getParentFile()
                            .getName();
                    RawMedia rwMedia = new RawMedia();
                    rwMedia.path = path;
                    rwMedia.dateAdded = dateAdded;
                    rwMedia.type = MEDIA_TYPE_PICTURE;
                    if (!groupMap.containsKey(folderName)) {
                        List<RawMedia> list = new ArrayList<RawMedia>();
                        list.add(rwMedia);
                        groupMap.put(folderName, list);
                    } else {
                        groupMap.get(folderName).add(rwMedia);
                    }
                }
            }
            cursor.close();
        }
        // Videos are added after images into the same map, so a directory holding both becomes one
        // folder.
        getMediaVideo(groupMap);
        return subGroupOfImage(groupMap);
    }

    private List<MediaFolder> subGroupOfImage(
            HashMap<String, List<RawMedia>> groupMap) {
        List<MediaFolder> list = new ArrayList<MediaFolder>();
        try {
            // An empty map yields null rather than an empty list, so callers must check for null.
            if (groupMap.size() == 0) {
                return null;
            }
            Iterator<Map.Entry<String, List<RawMedia>>> it = groupMap
                    .entrySet().iterator();
            synchronized (NativePicContentResolver.this) {
                while (it.hasNext()) {
                    Map.Entry<String, List<RawMedia>> entry = it.next();
                    MediaFolder mf = new MediaFolder();
                    String key = entry.getKey();
                    List<RawMedia> value = entry.getValue();
                    List<MediaBean> originRawMediaList = new ArrayList<MediaBean>();
                    for (RawMedia rwMedia : value) {
                        MediaBean bean = new MediaBean();
                        bean.setFilePath(rwMedia.path);
                        bean.setDateAdded(rwMedia.dateAdded);
                        // Only MEDIA_TYPE_PICTURE maps to false; every other type becomes a video.
                        bean.setbVideo(rwMedia.type == MEDIA_TYPE_PICTURE ? false
                                : true);
                        originRawMediaList.add(bean);
                    }
                    //按照添加时间进行降序
                    Collections.sort(originRawMediaList,
                            new Comparator<Object>() {
                                // Reads getDateAdded on each bean by reflection and compares the
                                // string forms of the two values. o2 comes first, so the order is
                                // descending. A reflection failure prints the exception and counts
                                // the pair as equal.
                                public final int compare(Object o1, Object o2) {
                                    String methodName = "getDateAdded", sortRule = "desc";
                                    int flag = 0;
                                    try {
                                        Method m1 = o1.getClass().getMethod(methodName);
                                        Method m2 = o2.getClass().getMethod(methodName);
                                        if (sortRule != null
                                                && "desc".equals(sortRule)) {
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
                    mf.setName(key);
                    mf.setCount(value.size());
                    // The cover is the group's first raw item in query order, not the newest bean.
                    // The sort only reorders originRawMediaList, not value. In a folder holding
                    // both kinds, the cover is the first image, because images are grouped first.
                    mf.setCoverPath(value.get(0).path);
                    mf.setMedias(originRawMediaList);
                    list.add(mf);
                }
            }
        } catch (Exception e) {
            // Any failure while building folders is printed, and the folders finished so far are
            // returned.
            e.printStackTrace();
        }
        return list;
    }
}
