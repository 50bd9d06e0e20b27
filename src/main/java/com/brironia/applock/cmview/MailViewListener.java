/*
 * The callback a mail entry view uses to report a confirmed address.
 */
package com.brironia.applock.cmview;

/** Told by EncryptedMailView when the user confirms the address. */
public interface MailViewListener {
    void onConfirm();
}
