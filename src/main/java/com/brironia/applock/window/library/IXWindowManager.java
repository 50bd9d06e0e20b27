/*
 * Contract for showing an overlay window by class, checking whether it is shown, and removing it.
 */
package com.brironia.applock.window.library;

import android.content.Intent;

public interface IXWindowManager {

    public void show(Intent aIntent, Class<?> aClass, Object monitor, Object pwdManager);

    public boolean bShow();

    public void remove();

    public void cleanCache();
}
