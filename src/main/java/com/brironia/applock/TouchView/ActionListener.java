/*
 * Single-method callback with no arguments, invoked by EncryptImageView's play button click
 * handler.
 */
package com.brironia.applock.TouchView;

/**
 * 点击播放按钮时回调.
 */
public interface ActionListener {
    void onAction();
}
