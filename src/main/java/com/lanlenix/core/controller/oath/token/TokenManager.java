/*
 * Implements OathService by passing each call to a singleton from the sync package, or by creating
 * a job object. Provider listing goes to ProviderStatusRequest, status reads and writes go to
 * RevocationStatusManager, and OTP value checks go to TokenSynchronizer, each with its arguments
 * unchanged. The three job getters build a new object on every call. getToken always returns null
 * and updateTokenTimestamp returns without doing anything.
 */
package com.lanlenix.core.controller.oath.token;

import com.lanlenix.core.controller.oath.OATHToken;
import com.lanlenix.core.controller.oath.OATHTokenIdentifier;
import com.lanlenix.core.controller.oath.OathService;
import com.lanlenix.core.controller.oath.Provider;
import com.lanlenix.core.controller.oath.ProviderIdentifier;
import com.lanlenix.core.controller.oath.TokenStatus;
import com.lanlenix.core.controller.oath.jobs.BackupJob;
import com.lanlenix.core.controller.oath.jobs.DefaultTokenStore;
import com.lanlenix.core.controller.oath.jobs.ImportJob;
import com.lanlenix.core.controller.oath.jobs.OathBackupJob;
import com.lanlenix.core.controller.oath.jobs.OathImportJob;
import com.lanlenix.core.controller.oath.jobs.RestoreJob;
import com.lanlenix.core.controller.oath.sync.ProviderStatusRequest;
import com.lanlenix.core.controller.oath.sync.RevocationStatusManager;
import com.lanlenix.core.controller.oath.sync.TokenSynchronizer;
import com.lanlenix.core.linkcontrol.LcpException;
import com.lanlenix.core.storage.StorageException;

import java.util.List;

/**
 * OATH service that delegates to the requests sent to the Authentication Service.
 */
public class TokenManager implements OathService {

	public static int lastError;


    /**
     * @see com.lanlenix.core.controller.oath.OathService#listTokens()
     */
    @Override
    public List<Provider> listTokens() throws LcpException, StorageException {

        // Each call sends a new LCP request and nothing is cached here, so an empty list may mean
        // the service refused rather than that it has no providers.
        return ProviderStatusRequest.getInstance().getProviders();
    }


    /**
     * @see com.lanlenix.core.controller.oath.OathService#getTokenStatus(
     *      com.lanlenix.core.controller.oath.OATHTokenIdentifier)
     */
    @Override
    public TokenStatus getTokenStatus(OATHTokenIdentifier<? extends ProviderIdentifier> identifier)
            throws LcpException, StorageException {

        return RevocationStatusManager.getInstance().getRevocationStatus(identifier);
    }


    /**
     * @see com.lanlenix.core.controller.oath.OathService#setTokenStatus(
     *      com.lanlenix.core.controller.oath.OATHTokenIdentifier,
     *      com.lanlenix.core.controller.oath.TokenStatus)
     */
    @Override
    public boolean setTokenStatus(OATHTokenIdentifier<? extends ProviderIdentifier> identifier,
            TokenStatus status) throws LcpException, StorageException {

        // The boolean result and any LcpException or StorageException come straight from
        // RevocationStatusManager.
        return RevocationStatusManager.getInstance().setRevocationStatus(identifier, status);
    }


    /**
     * @see com.lanlenix.core.controller.oath.OathService#getToken(
     *      com.lanlenix.core.controller.oath.OATHTokenIdentifier)
     */
    @Override
    public <OATHTokenType extends OATHToken<?, ?>> OATHTokenType getToken(
            OATHTokenIdentifier<? extends ProviderIdentifier> identifier) {

        return null;
    }


    /**
     * @see com.lanlenix.core.controller.oath.OathService#updateTokenTimestamp(
     *      com.lanlenix.core.controller.oath.OATHTokenIdentifier, java.lang.Long)
     */
    @Override
    public void updateTokenTimestamp(
            OATHTokenIdentifier<? extends ProviderIdentifier> identifier, Long ts) {

        return;
    }


    /**
     * @see com.lanlenix.core.controller.oath.OathService#checkTokenValues(
     *      com.lanlenix.core.controller.oath.OATHTokenIdentifier, java.lang.String[])
     */
    @Override
    public boolean checkTokenValues(OATHTokenIdentifier<? extends ProviderIdentifier> identifier,
            String... values) throws LcpException, StorageException {

        // The varargs array is passed on as given, so a call with any number of OTP values,
        // including none, reaches TokenSynchronizer.
        return TokenSynchronizer.getInstance().synchronize(identifier, values);
    }


    /**
     * @see com.lanlenix.core.controller.oath.OathService#getImportJob()
     */
    @Override
    public ImportJob getImportJob() {

        // A new OathImportJob is built on every call, so two callers never receive the same job
        // instance.
        return new OathImportJob();
    }


    /**
     * @see com.lanlenix.core.controller.oath.OathService#getBackupJob()
     */
    @Override
    public BackupJob getBackupJob() {

        // A new OathBackupJob is built per call, in the same way as the import job.
        return new OathBackupJob();
    }


    /**
     * @see com.lanlenix.core.controller.oath.OathService#getRestoreJob()
     */
    @Override
    public RestoreJob getRestoreJob() {

        // The restore job is a DefaultTokenStore returned as a RestoreJob, so that class must keep
        // implementing RestoreJob.
        return new DefaultTokenStore();
    }
}
