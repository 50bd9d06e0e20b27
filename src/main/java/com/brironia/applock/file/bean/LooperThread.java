/*
 * Gives MediaDeleter a looper thread: it creates the DeleteHandler on itself, publishes it through
 * owner.workHandler, then processes messages.
 */
package com.brironia.applock.file.bean;

import android.os.Looper;

final class LooperThread extends Thread {

    private Looper looper;

    final MediaDeleter owner;

    LooperThread(MediaDeleter owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        Looper.prepare();
        owner.workHandler = new DeleteHandler(owner);
        Looper.loop();
        looper = Looper.myLooper();
    }

}
