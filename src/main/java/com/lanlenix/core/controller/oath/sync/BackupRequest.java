package com.lanlenix.core.controller.oath.sync;

import com.lanlenix.core.controller.oath.NodeBinding;
import com.lanlenix.core.controller.oath.jobs.BackupEntry;
import com.lanlenix.core.controller.oath.jobs.TokenItem;
import com.lanlenix.core.linkcontrol.ByteValue;
import com.lanlenix.core.linkcontrol.LcpException;
import com.lanlenix.core.linkcontrol.LcpOption;
import com.lanlenix.core.linkcontrol.Packet;
import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.storage.StorageException;

import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;

/**
 * Backup requests use packet type 1364. A backup runs initiateBackup and then fetchResults;
 * addTokens and stopBatch do nothing for backups.
 */
public class BackupRequest extends AbstractOathRequest {

    private static CoreLogger logger = new CoreLogger();
    /**
     * Created eagerly when the class loads and shared by all callers.
     */
    private static BackupRequest instance = new BackupRequest(Packet.TYPE_0554);


    /**
     * Constructor
     * 
     * @param requestId the packet type of the request
     */
    public BackupRequest(int requestId) {

        super(requestId);
    }


    /**
     * @return instance of the BackupRequest object
     */
    public static BackupRequest getInstance() {

        return instance;
    }


    /**
     * initiateBackup sends an initiate backup packet.
     * 
     * @param binding AS node to assign upon success
     * @param password backup password
     * @param version backup version
     * @return total amount of tokens to export
     * @throws LcpException
     * @throws StorageException
     */
    public long initiateBackup(final NodeBinding binding, final String password, 
            final int version) throws LcpException, StorageException {

        logger.messageSink.debug("Sending an initiate OATH backup request.");

        // backup init request packet
        Packet initiate = new Packet(Packet.TYPE_0554);
        initiate.appendAttribute(new LcpOption(270, TYPE_INITIATE));
        initiate.appendAttribute(new LcpOption(52, new ByteValue(password)));
        // The backup version is sent as option 299.
        initiate.appendAttribute(new LcpOption(299, version, false));

        // Sent here instead of through startRequest so that the same reply can be read for the
        // token count afterwards.
        Packet response = sendToNodes(initiate, binding);

        // Passing the reply avoids a second send; true makes a refusal or a missing transaction ID
        // throw, so the count below is read only after a successful start.
        super.startOperation(initiate, response, binding, true);

        // get total amount of tokens to backup
        LcpOption nOfTokens = response.getAttribute(274);
        if (nOfTokens == null) {
            logger.messageSink.error("The OATH backup init response did not contain the amount of " +
                    "tokens the backup should contain.");
            throw new LcpException(1, "The initiate OATH backup call did not return " +
                    "amount of tokens to backup.");
        }

        // The total that the AS reports for this backup, not the number of entries fetchResults
        // will later return.
        return nOfTokens.getLongValue();
    }


    /**
     * @see com.lanlenix.core.controller.oath.sync.OathRequest#fetchResults(
     *      com.lanlenix.core.controller.oath.NodeBinding)
     */
    @Override
    public List<BackupEntry> fetchResults(final NodeBinding binding) throws LcpException, 
            StorageException {

        final boolean once = AuthServiceClient.singleAttempt;

        // get result of backup
        final Enumeration export = super.getResults(binding);
        // A refusal becomes an empty list, which looks the same to the caller as a backup with no
        // tokens.
        if (export == null) {
            return Collections.emptyList();
        }

        // parse backuped tokens from the result
        final List<BackupEntry> backups = new LinkedList<BackupEntry>();
        while (export.hasMoreElements()) {
            final LcpOption opt = (LcpOption) export.nextElement();
            if (export == null) {
                logger.messageSink.debug("The Authentication Service returned an OATH backup " +
                        "result without data");
                if (!once) {
                    continue;
                }
            }

            // parse the backed up token
            final BackupEntry be = new BackupEntry(opt);
            // Entries keep the order of the reply; with singleAttempt only the first is kept.
            backups.add(be);
            if (once) {
                break;
            }
        }

        return backups;
    }


    /**
     * Not supported for backups.
     * 
     * @see com.lanlenix.core.controller.oath.sync.AbstractOathRequest#addTokens(java.util.List,
     *      com.lanlenix.core.controller.oath.NodeBinding)
     */
    @Override
    public boolean addTokens(List<? extends TokenItem> tokens, NodeBinding binding)
            throws LcpException, StorageException {

        // Always false, and no packet is sent.
        return false;
    }


    /**
     * Not supported for backups.
     * 
     * @see com.lanlenix.core.controller.oath.sync.AbstractOathRequest#stopBatch(
     *      com.lanlenix.core.controller.oath.NodeBinding)
     */
    @Override
    public void stopBatch(NodeBinding binding) throws LcpException, StorageException {
    }


    /**
     * @return descriptive literal of the request
     */
    @Override
    public String toString() {

        return "OATH backup";
    }
}
