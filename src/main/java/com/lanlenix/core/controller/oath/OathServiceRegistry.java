/*
 * Single shared entry point for OATH token operations: each OathService method is forwarded
 * unchanged to a delegate installed with setService, and the registry also keeps running token
 * sessions keyed by an increasing integer id. Registering a job attaches it to the registry under
 * its new id, optionally stopping and dropping every existing session first, and getJob and
 * removeJob look up and drop sessions by that id. setService must be called before any forwarded
 * method, since the delegate starts as null.
 */
package com.lanlenix.core.controller.oath;

import com.lanlenix.core.controller.oath.jobs.BackupJob;
import com.lanlenix.core.controller.oath.jobs.ImportJob;
import com.lanlenix.core.controller.oath.jobs.Removable;
import com.lanlenix.core.controller.oath.jobs.RestoreJob;
import com.lanlenix.core.controller.oath.jobs.TokenSession;
import com.lanlenix.core.linkcontrol.LcpException;
import com.lanlenix.core.node.NodeManager;
import com.lanlenix.core.storage.StorageException;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class OathServiceRegistry implements OathService, Removable
{
    /**
     * Static, so it is shared by every use of the registry; forwarded calls throw
     * NullPointerException while it is still null.
     */
    private static OathService service = null;

    private static OathServiceRegistry INSTANCE = new OathServiceRegistry();

    private final ConcurrentHashMap<Integer, TokenSession> tokens = new ConcurrentHashMap<Integer, TokenSession>();

    /**
     * Starts at 1 and is only incremented, so ids are unique and never below 1 until the counter
     * overflows.
     */
    private final AtomicInteger idCounter = new AtomicInteger(1);

    private OathServiceRegistry()
    {
    }

    public static OathServiceRegistry getInstance()
    {
        return INSTANCE;
    }

    /**
     * Returns -1 when the local node cannot be read because of a StorageException; the exception
     * itself is discarded.
     */
    public static int getNodeId()
    {
        int nodeId = -1;

        try
        {
            NodeManager nodeManager = NodeManager.getInstance();
            nodeId = nodeManager.getLocalNode().getId();
        }
        catch (StorageException ex)
        {
        }

        return nodeId;
    }

    public void setService(OathService newService)
    {
        service = newService;
    }

    @Override
    public List<Provider> listTokens() throws LcpException, StorageException
    {
        return service.listTokens();
    }

    @Override
    public TokenStatus getTokenStatus(OATHTokenIdentifier<? extends ProviderIdentifier> identifier) throws LcpException, StorageException
    {
        return service.getTokenStatus(identifier);
    }

    @Override
    public boolean setTokenStatus(OATHTokenIdentifier<? extends ProviderIdentifier> identifier, TokenStatus status) throws LcpException, StorageException
    {
        return service.setTokenStatus(identifier, status);
    }

    @Override
    public <OATHTokenType extends OATHToken<?, ?>> OATHTokenType getToken(OATHTokenIdentifier<? extends ProviderIdentifier> identifier)
    {
        return service.getToken(identifier);
    }

    @Override
    public void updateTokenTimestamp(OATHTokenIdentifier<? extends ProviderIdentifier> identifier, Long timestamp) throws OathStorageException
    {
        service.updateTokenTimestamp(identifier, timestamp);
    }

    @Override
    public boolean checkTokenValues(OATHTokenIdentifier<? extends ProviderIdentifier> identifier, String... tokenValues) throws LcpException, StorageException
    {
        return service.checkTokenValues(identifier, tokenValues);
    }

    public synchronized int registerJob(TokenSession job)
    {
        return registerJobReplacing(job, false);
    }

    /**
     * Synchronized so drawing ids and clearing sessions cannot interleave between two
     * registrations; the new job is put in the map only after the clear, so it is never among the
     * stopped sessions.
     */
    public synchronized int registerJobReplacing(TokenSession job, boolean replace)
    {
        int id = idCounter.getAndIncrement();
        job.attach(id, this);

        if (replace)
        {
            for (TokenSession session : tokens.values())
            {
                session.stop();
            }

            tokens.clear();
        }

        tokens.put(id, job);

        return id;
    }

    /**
     * Returns null for an id that was never registered or has already been removed.
     */
    public TokenSession getJob(final int id)
    {
        return tokens.get(id);
    }

    @Override
    public void removeJob(final int id)
    {
        tokens.remove(id);
    }

    @Override
    public ImportJob getImportJob()
    {
        return service.getImportJob();
    }

    @Override
    public BackupJob getBackupJob()
    {
        return service.getBackupJob();
    }

    @Override
    public RestoreJob getRestoreJob()
    {
        return service.getRestoreJob();
    }
}
