/*
 * Declares the operations an OATH token backend offers: listing providers, reading and changing a
 * token's status, fetching a token, recording a timestamp, checking submitted values, and handing
 * out the import, backup and restore jobs. OathServiceRegistry implements it by forwarding each
 * call to another instance of this same type.
 */
package com.lanlenix.core.controller.oath;

import com.lanlenix.core.controller.oath.jobs.BackupJob;
import com.lanlenix.core.controller.oath.jobs.ImportJob;
import com.lanlenix.core.controller.oath.jobs.RestoreJob;
import com.lanlenix.core.linkcontrol.LcpException;
import com.lanlenix.core.storage.StorageException;

import java.util.List;

public interface OathService
{
    List<Provider> listTokens() throws LcpException, StorageException;

    TokenStatus getTokenStatus(OATHTokenIdentifier<? extends ProviderIdentifier> identifier) throws LcpException, StorageException;

    boolean setTokenStatus(OATHTokenIdentifier<? extends ProviderIdentifier> identifier, TokenStatus status) throws LcpException, StorageException;

    <OATHTokenType extends OATHToken<?, ?>> OATHTokenType getToken(OATHTokenIdentifier<? extends ProviderIdentifier> identifier);

    void updateTokenTimestamp(OATHTokenIdentifier<? extends ProviderIdentifier> identifier, Long timestamp) throws OathStorageException;

    /**
     * The varargs parameter lets a caller pass any number of values, including none, for one
     * identifier in a single call.
     */
    boolean checkTokenValues(OATHTokenIdentifier<? extends ProviderIdentifier> identifier, String... tokenValues) throws LcpException, StorageException;

    ImportJob getImportJob();

    BackupJob getBackupJob();

    RestoreJob getRestoreJob();
}
