/*
 * Callbacks MediaDeleter runs on the main thread: one per processed item, then one per batch.
 */
package com.brironia.applock.file.bean;

public interface DeleteListener {

    public void onItemDeleted(MediaBean mediaBean);

    public void onFinished();
}
