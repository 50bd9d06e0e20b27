/*
 * Binding callback for SecretMasterClient that writes directly into the client's package-private
 * fields. On connect it stores the service interface, replays every queued encrypt and then every
 * queued decrypt through the client's own methods, and empties both queues. On disconnect it
 * clears the service, so later requests wait and queue again.
 */
package com.brironia.applock.secret.client;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.brironia.applock.secret.SecretInfo;
import com.brironia.applock.secret.SecretMasterStub;

import java.util.List;
import java.util.Map;

final class MasterServiceConnection implements ServiceConnection {

    final SecretMasterClient owner;

    MasterServiceConnection(SecretMasterClient masterClient) {
        this.owner = masterClient;
    }

    @Override
    public final void onServiceConnected(final ComponentName componentName, final IBinder binder) {
        // Set before the replay; otherwise encrypt and decrypt would see no service and queue the
        // same request again.
        this.owner.service = SecretMasterStub.asInterface(binder);
        // deal with pending
        if (this.owner.pendingEncrypts.size() > 0) {
            for (Map.Entry<List<SecretInfo>, SecretResultHandler> entry : this.owner.pendingEncrypts.entrySet()) {
                this.owner.encrypt(entry.getKey(), entry.getValue());
            }
            this.owner.pendingEncrypts.clear();
        }
        if (this.owner.pendingDecrypts.size() > 0) {
            for (Map.Entry<List<SecretInfo>, SecretResultHandler> entry : this.owner.pendingDecrypts.entrySet()) {
                this.owner.decrypt(entry.getKey(), entry.getValue());
            }
            this.owner.pendingDecrypts.clear();
        }
    }

    /**
     * The service's process died: requests queue until it reconnects and they are replayed.
     */
    @Override
    public final void onServiceDisconnected(final ComponentName componentName) {
        this.owner.service = null;
    }
}
