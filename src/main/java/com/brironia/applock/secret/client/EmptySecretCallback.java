/*
 * No-op service callback that subclasses extend to override only the events they need; onError is
 * final, so subclasses cannot react to it.
 */
package com.brironia.applock.secret.client;

import com.brironia.applock.secret.SecretInfo;
import com.brironia.applock.secret.SecretMasterCallbackStub;

public class EmptySecretCallback extends SecretMasterCallbackStub {

    @Override
    public void onProgress(int total, int index, SecretInfo secretInfo) {

    }

    @Override
    public void onDone() {

    }

    @Override
    public void onFileResult(int total, int index, int result, SecretInfo secretInfo) {

    }

    @Override
    public final void onError(int errorCode) {

    }
}
