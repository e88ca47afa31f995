package com.lanlenix.core.controller.oath.sync;

import com.lanlenix.core.controller.oath.NodeBinding;
import com.lanlenix.core.controller.oath.jobs.BackupEntry;
import com.lanlenix.core.controller.oath.jobs.ImportEntry;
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
 * RestoreRequest sends OATH restore requests to the Authentication Service.
 */
public class RestoreRequest extends AbstractOathRequest {

    private static CoreLogger logger = new CoreLogger();

    /**
     * Created eagerly when the class loads and shared by all callers.
     */
    private static RestoreRequest instance = new RestoreRequest(Packet.TYPE_0555);


    
    /**
     * Constructor
     * 
     * @param requestId the packet type of the request
     */
    public RestoreRequest(int requestId) {

        super(requestId);
    }


    /**
     * @return instance of the RestoreRequest object
     */
    public static RestoreRequest getInstance() {

        return instance;
    }


    /**
     * initiateRestore sends the initiate request, then the backup entries to restore.
     * 
     * @param entries backup entries to restore
     * @param binding instance that should hold the destination node
     * @param password backup password
     * @return true if successful
     * @throws LcpException
     * @throws StorageException
     */
    public boolean initiateRestore(final List<BackupEntry> entries, 
            final NodeBinding binding,
            final String password) throws LcpException, StorageException {

        final boolean once = AuthServiceClient.singleAttempt;
        
        logger.messageSink.debug("Sending an initiate OATH restore request.");

        // restore init request packet
        Packet p = new Packet(Packet.TYPE_0555);
        p.appendAttribute(new LcpOption(270, TYPE_INITIATE));
        p.appendAttribute(new LcpOption(52, new ByteValue(password)));
        // The service reads result options (267): the initiate packet carries the VERSION rows
        // (type id 1) that it checks, then one ADD packet carries every row that it restores.
        Packet add = new Packet(Packet.TYPE_0555);
        add.appendAttribute(new LcpOption(270, TYPE_ADD));

        // iterate over all tokens given to us
        for (BackupEntry e : entries) {
            // One option per entry; an empty list sends the packet without entries, and with
            // singleAttempt only the first entry is sent.
            if (e.getTypeId() == 1) {
                p.appendAttribute(e.toOption());
            }
            add.appendAttribute(e.toOption());
            if (once) {
                break;
            }
        }

        // Sends to any reachable node, and on success the binding holds that node and the
        // transaction ID used by fetchResults and by the ADD packet.
        return super.startRequest(p, binding) && checkResult(sendToTarget(add, binding));
    }


    /**
     * fetchResults returns the results of a restore request.
     * 
     * @param binding node to get result from
     * @return imported tokens in list
     * @throws LcpException
     * @throws StorageException
     */
    @Override
    public List<ImportEntry> fetchResults(final NodeBinding binding) throws LcpException,
            StorageException {

        final boolean once = AuthServiceClient.singleAttempt;
        
        // get results from AS
        final Enumeration result = super.getResults(binding);
        if (result == null) {
            // A refusal becomes an empty list, the same as a restore with no results.
            return Collections.emptyList();
        }

        // parse result objects
        final List<ImportEntry> results = new LinkedList<ImportEntry>();
        while (result.hasMoreElements()) {
            final LcpOption opt = (LcpOption) result.nextElement();
            if (result == null) {
                logger.messageSink.info("The Authentication Service returned an {0} result without " +
                        "data", toString());
                if (!once) {
                    continue;
                }
            }

            final ImportEntry ie = new ImportEntry();
            // A parse failure is only logged; the entry is still added, so the list length matches
            // the number of options in the reply.
            if (!ie.parse(opt)) {
                logger.messageSink.error("Failed to parse OATH response from server.");
            }
            results.add(ie);
            if (once) {
                break;
            }
        }

        return results;
    }


    /**
     * @see com.lanlenix.core.controller.oath.sync.AbstractOathRequest#toString()
     */
    @Override
    public String toString() {

        return "OATH restore";
    }
}
