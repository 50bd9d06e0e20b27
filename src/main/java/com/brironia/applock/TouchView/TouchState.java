/*
 * Five plain constants with no data; NONE has ordinal 0.
 */
package com.brironia.applock.TouchView;

/**
 * What a TouchImageView is doing with the current gesture.
 */
public enum TouchState {
    NONE, DRAG, ZOOM, FLING, ANIMATE_ZOOM
}
