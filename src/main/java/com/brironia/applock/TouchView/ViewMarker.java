/*
 * Declares no members and serves only as a type tag.
 */
package com.brironia.applock.TouchView;

public interface ViewMarker {
}
