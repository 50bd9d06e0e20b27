package com.brironia.applock.file.resolver;

/**
 *
 * 媒体原始信息
 */
public final class RawMedia {

    /**
     * Filled by NativePicContentResolver; dateAdded holds the MediaStore DATE_ADDED value.
     */
    String path;
    /** 添加时间 */
    long dateAdded;
    /** 媒体类型 video = 1, 图片 = 2 */
    int type;

}
