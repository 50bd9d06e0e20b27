/*
 * Serializable record for one picture or video. It is either a plain gallery file or a hidden item
 * with an encrypted copy and a record id. deleteSelf removes the record through the given
 * resolver, then the encrypted file and, for videos, a companion hidden file, and marks the bean
 * deleted.
 */
package com.brironia.applock.file.bean;

import com.brironia.applock.secret.client.SecretMasterResolver;
import com.brironia.applock.secret.server.crypto.XorFileStore;

import java.io.File;
import java.io.Serializable;

public class MediaBean implements Serializable {

    private String filePath;
    /**媒体类型标记
     * video true; 图片 false
     */
    private boolean bVideo=false;
    /**
     * 加密文件路径
     */
    private String encryptPath;

    private String picId;

    /**
     * 删除标记
     */
    private boolean bDelete=false;

    private boolean bSelected=false;

    /** 添加时间 */
    private long dateAdded;

    public long getDateAdded() {
        return dateAdded;
    }

    public void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }

    public boolean isbVideo() {
        return bVideo;
    }

    public void setbVideo(boolean bVideo) {
        this.bVideo = bVideo;
    }

    public String getPicId() {
        return picId;
    }

    public void setPicId(String picId) {
        this.picId = picId;
    }

    public String getEncryptPath() {
        return encryptPath;
    }

    public void setEncryptPath(String encryptPath) {
        this.encryptPath = encryptPath;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public boolean getbSelected() {
        return bSelected;
    }

    public void setbSelected(boolean bSelected) {
        this.bSelected = bSelected;
    }

    /**
     * Returns true only when the record delete succeeds and the encrypted file is either already
     * absent or removed. If the record delete fails, no file is touched; if the record goes but
     * the file delete fails, false is returned and bDelete stays false.
     */
    public boolean deleteSelf(SecretMasterResolver secretFileManager){
        boolean success = false;
        if(secretFileManager.deleteById(this.picId)){
            File encryptedFile = new File(encryptPath);
            // An encrypted file that is already missing still counts as success.
            if(encryptedFile.exists()){
                if(!encryptedFile.delete()){
                    return success;
                }
                /**
                 * 视频需同时删除对应的隐藏文件
                 */
                if(bVideo){
                    // The hidden file's path is derived from both encryptPath and filePath. Its
                    // delete result is not checked.
                    File tmpXorCache = XorFileStore.buildHiddenFile(encryptPath, filePath);
                    if(tmpXorCache.exists()){
                        tmpXorCache.delete();
                    }
                }
            }
            bDelete = true;
            success = bDelete;
        }
        return success;
    }
}
