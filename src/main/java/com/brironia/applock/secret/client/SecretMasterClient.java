/*
 * Process-wide client that sends encrypt and decrypt batches to SecretMasterService and turns the
 * service's callbacks into Messages on a caller-supplied SecretResultHandler. The single instance
 * binds when created, and MasterServiceConnection fills in service once bound and replays the
 * requests parked in pendingEncrypts and pendingDecrypts. Each request polls briefly for the
 * service. If the service is still absent, the request is parked and a rebind is asked for;
 * otherwise progress becomes ITEM_STARTED, each file result becomes ITEM_SUCCEEDED or FAIL, and
 * the end becomes COMPLETE.
 */
package com.brironia.applock.secret.client;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.os.RemoteException;

import com.brironia.applock.PrivacySecurityApplication;
import com.brironia.applock.secret.SecretInfo;
import com.brironia.applock.secret.SecretMaster;
import com.brironia.applock.service.SecretMasterService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SecretMasterClient {

    /**
     * Created on the first getInstance and never reset, so the constructor's bind happens once per
     * process; later binds come only from requests.
     */
    private static SecretMasterClient instance;
    /**
     * The service for client invoke
     */
    SecretMaster service;

    /**
     * Keyed by list contents, so queuing an equal list again keeps one entry with the later
     * handler. Being a HashMap, its replay order need not match queuing order.
     */
    Map<List<SecretInfo>, SecretResultHandler> pendingEncrypts = new HashMap<List<SecretInfo>, SecretResultHandler>();
    Map<List<SecretInfo>, SecretResultHandler> pendingDecrypts = new HashMap<List<SecretInfo>, SecretResultHandler>();

    private SecretMasterClient() {
        bindToService();
    }

    /**
     * The first call creates the client and binds. The null check is repeated inside the lock so
     * two threads racing on the first call build only one client.
     */
    public static SecretMasterClient getInstance() {
        if (instance == null) {
            synchronized (SecretMasterClient.class) {
                if (instance == null) {
                    instance = new SecretMasterClient();
                }
            }
        }

        return instance;
    }

    private void bindToService() {
        // BIND_AUTO_CREATE starts the service if needed; every call, including each rebind,
        // registers a new connection object.
        PrivacySecurityApplication.getAppContext().bindService(new Intent(PrivacySecurityApplication.getAppContext(), SecretMasterService.class),
                new MasterServiceConnection(this), Context.BIND_AUTO_CREATE);
    }

    /**
     * Encrypt list of secret info.
     *
     * @param list To be encrypted, MUST NOT be null
     * @param handler handler handle the operation message
     */
    public final void encrypt(final List<SecretInfo> list, final SecretResultHandler handler) {
        // The array is what goes to the service; the original list is what gets parked if no
        // service is found.
        final SecretInfo[] array = list.toArray(new SecretInfo[list.size()]);

        // the service may still be binding, wait a little for it
        int count = 1;
        // count starts at 1 and is post-incremented, so this sleeps at most 9 times, about 450 ms,
        // on the calling thread.
        while (service == null && count++ < 10) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (service == null) {
            // Nothing reaches the handler yet; it hears of this request only after the replay on
            // connect.
            pendingEncrypts.put(list, handler);
            bindToService();
        } else {
            try {
                // Each callback becomes a Message, so the handler's methods run on the handler's
                // own thread rather than on the one the service calls back on.
                service.encrypt(array, new EmptySecretCallback() {
                    @Override
                    public final void onProgress(int total, int index, SecretInfo secretInfo) {
                        if (handler != null) {
                            // obtainMessage already targets this handler; arg1 carries the total,
                            // arg2 the index, and obj the item.
                            Message msg = handler.obtainMessage();
                            msg.what = SecretResultHandler.ITEM_STARTED;
                            msg.arg1 = total;
                            msg.arg2 = index;
                            msg.obj = secretInfo;
                            handler.sendMessage(msg);
                        }
                    }

                    @Override
                    public final void onFileResult(int total, int index, int result, SecretInfo secretInfo) {
                        if (handler != null) {
                            // A result of 0 marks an item that succeeded and passes total and index
                            // through. Any other result is an error code and is sent as FAIL in arg1.
                            if (result == 0) {
                                Message msg = handler.obtainMessage();
                                msg.what = SecretResultHandler.ITEM_SUCCEEDED;
                                msg.arg1 = total;
                                msg.arg2 = index;
                                msg.obj = secretInfo;
                                handler.sendMessage(msg);
                            } else {
                                // arg2 is left at 0 for FAIL, so the index of the failed item is
                                // not sent.
                                Message msg = handler.obtainMessage();
                                msg.what = SecretResultHandler.FAIL;
                                msg.arg1 = result;
                                msg.obj = secretInfo;
                                handler.sendMessage(msg);
                            }
                        }
                    }

                    @Override
                    public final void onDone() {
                        if (handler != null) {
                            Message msg = handler.obtainMessage();
                            // COMPLETE carries no arguments; the handler only calls onCompleted.
                            msg.what = SecretResultHandler.COMPLETE;
                            handler.sendMessage(msg);
                        }
                    }
                });
            } catch (RemoteException e) {
                e.printStackTrace();
                // The service died: the handler hears of it as of a failed item (11, an I/O error)
                // and the end of the queue. Only a rebind is requested; the request is not retried.
                if (handler != null) {
                    handler.obtainMessage(SecretResultHandler.FAIL, 11, 0).sendToTarget();
                    handler.obtainMessage(SecretResultHandler.COMPLETE).sendToTarget();
                }
                bindToService();
            }
        }
    }

    /**
     * Decrypt list of secret info.
     *
     * @param list To be decrypted data source. MUST NOT be null
     */
    public final void decrypt(final List<SecretInfo> list, final SecretResultHandler handler) {
        // Same flow as encrypt, with the request parked in pendingDecrypts instead.
        final SecretInfo[] array = list.toArray(new SecretInfo[list.size()]);
        // the service may still be binding, wait a little for it
        int count = 1;
        while (service == null && count++ < 10) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (service == null) {
            // Decrypts are parked apart from encrypts, and the connection replays all encrypts
            // first.
            pendingDecrypts.put(list, handler);
            bindToService();
        } else {
            try {
                service.decrypt(array, new EmptySecretCallback() {

                    @Override
                    public final void onProgress(int total, int index, SecretInfo secretInfo) {
                        if (handler != null) {
                            // Message.obtain gives no target, which sendMessage fills in with this
                            // handler.
                            Message message = Message.obtain();
                            message.what = SecretResultHandler.ITEM_STARTED;
                            message.arg1 = total;
                            message.arg2 = index;
                            message.obj = secretInfo;
                            handler.sendMessage(message);
                        }
                    }

                    @Override
                    public final void onFileResult(int total, int index, int result, SecretInfo secretInfo) {
                        if (handler != null) {
                            if (result == 0) {
                                Message message = Message.obtain();
                                message.what = SecretResultHandler.ITEM_SUCCEEDED;
                                message.arg1 = total;
                                message.arg2 = index;
                                message.obj = secretInfo;
                                handler.sendMessage(message);
                            } else {
                                Message message = Message.obtain();
                                message.what = SecretResultHandler.FAIL;
                                message.arg1 = result;
                                message.obj = secretInfo;
                                handler.sendMessage(message);
                            }
                        }
                    }

                    @Override
                    public final void onDone() {
                        if (handler != null) {
                            Message msg = Message.obtain();
                            msg.what = SecretResultHandler.COMPLETE;
                            handler.sendMessage(msg);
                        }
                    }
                });
            } catch (RemoteException e) {
                e.printStackTrace();
                // As in encrypt: the handler is told of the failure and the end.
                if (handler != null) {
                    handler.obtainMessage(SecretResultHandler.FAIL, 11, 0).sendToTarget();
                    handler.obtainMessage(SecretResultHandler.COMPLETE).sendToTarget();
                }
                bindToService();
            }
        }
    }

    /**
     * Cancel all pending tasks.
     */
    public final void cancelAll() {
        // When unbound this does nothing. Parked requests stay in the pending maps, so they still
        // run on the next connect.
        if (service != null) {
            try {
                service.cancel();
            } catch (RemoteException ex) {
                ex.printStackTrace();
            }
        }
    }
}
