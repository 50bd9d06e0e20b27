/*
 * Storage contract for secret records: listing, inserting, deleting by id and marking a record
 * confirmed by id.
 */
package com.brironia.applock.secret.server.db;

import com.brironia.applock.secret.SecretInfo;

import java.util.List;

public interface SecretDao {
    public List<SecretInfo> getAllSecrets();

    public boolean addSecret(SecretInfo info);

    public boolean deleteSecret(String id);

    public boolean confirmSecret(String id);
}
