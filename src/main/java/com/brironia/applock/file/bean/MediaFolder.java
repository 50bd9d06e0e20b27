/*
 * Serializable group of media beans that share one parent directory name, with a cover path, item
 * count and selection flags for display.
 */
package com.brironia.applock.file.bean;

import java.io.Serializable;
import java.util.List;

public final class MediaFolder implements Serializable {
    private String name;
    private String coverPath;
    /**
     * The resolver sets this to the number of items grouped under the folder's name.
     */
    private int count;
    /**
     * Starts true, and expand only sets it to true again.
     */
    private boolean expanded = true;

    private boolean selected;
    /** 媒体集合 */
    private List<MediaBean> medias;

    public void expand(){
        expanded = true;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public List<MediaBean> getMedias() {
        return medias;
    }

    public void setMedias(List<MediaBean> medias) {
        this.medias = medias;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
