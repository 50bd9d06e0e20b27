/*
 * Binder interface through which a client registers its ConnectCallback.
 */
package com.brironia.applock.binding;

import android.os.IInterface;

public interface Connect extends IInterface {
    void registerCallback(ConnectCallback connectCallback) ;
}
