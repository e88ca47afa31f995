package com.lanlenix.core.controller.oath.sync;

import com.lanlenix.core.controller.oath.NodeBinding;
import com.lanlenix.core.controller.oath.jobs.ImportEntry;
import com.lanlenix.core.linkcontrol.ByteValue;
import com.lanlenix.core.linkcontrol.LcpException;
import com.lanlenix.core.linkcontrol.LcpOption;
import com.lanlenix.core.linkcontrol.Packet;
import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.storage.StorageException;
import com.lanlenix.core.storage.SuperStorageEntity;

import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;

/**
 * ImportRequest sends OATH token import requests to the Authentication Service.
 */
public class ImportRequest extends AbstractOathRequest {

    private static CoreLogger logger = new CoreLogger();

    /**
     * Created eagerly when the class loads and shared by all callers.
     */
    private static ImportRequest instance = new ImportRequest(Packet.TYPE_0553);


    /**
     * Constructor
     * 
     * @param requestId the packet type of the request
     */
    public ImportRequest(int requestId) {

        super(requestId);
    }


    /**
     * @return instance of the ImportRequest object
     */
    public static ImportRequest getInstance() {

        return instance;
    }


    /**
     * initiateImport sends initiate OATH token import message to the Authentication Service
     * 
     * @param providerId id of the provider
     * @param providerName name of the OATH token provider
     * @param digits length of OTPs
     * @param separator in oath timestamp
     * @param stepTime step of counter in timestamp
     * @param windowSize time window in oath timestamp
     * @param tolerance used by timestamp provider
     * @param overwrite flag is the token should be overwritten if it already exists
     * @param binding instance that should hold the destination node
     * @return true if successful
     * @throws LcpException
     * @throws StorageException
     */
    @SuppressWarnings("static-access")
    public boolean initiateImport(final Long providerId, final String providerName, final int digits, 
            final String separator, final int stepTime,
            final int windowSize, final int tolerance, final boolean overwrite, 
            final NodeBinding binding) throws LcpException, StorageException {

        final boolean once = AuthServiceClient.singleAttempt;
        
        logger.messageSink.debug("Sending an initiate OATH token import request.");

        // import init request packet
        Packet p = new Packet(Packet.TYPE_0553);
        p.appendAttribute(new LcpOption(270, TYPE_INITIATE));
        // providerId must not be null, because unboxing it throws NullPointerException.
        p.appendAttribute(new LcpOption(260, providerId.longValue()));
        p.appendAttribute(new LcpOption(258, new ByteValue(providerName)));
        p.appendAttribute(new LcpOption(259, digits, true));
        // The separator is also sent on its own so the receiver can split the timestamp string
        // below.
        p.appendAttribute(new LcpOption(266, new ByteValue(separator)));

        // construction OATH timestamp information option
        String ts = stepTime + separator + windowSize + separator + tolerance + separator 
                + overwrite;
        // Example: stepTime 30, windowSize 2, tolerance 1, separator ":" and overwrite false give
        // "30:2:1:false". The separator must not appear inside any of these values.
        p.appendAttribute(new LcpOption(262, new ByteValue(ts)));

        // A refusal or a missing transaction ID returns false here rather than throwing.
        final boolean success = super.startRequest(p, binding);
        if (once) {
            SuperStorageEntity.debugMode = !SuperStorageEntity.debugMode;
        }

        return success;
    }


    /**
     * fetchResults sends request message to the Authentication Service to return result of
     * OATH token import.
     * 
     * @return the list of imported tokens including their provisioning status
     * @param binding node binding
     * @throws LcpException
     * @throws StorageException 
     */
    @Override
    public List<ImportEntry> fetchResults(final NodeBinding binding) throws LcpException,
            StorageException {

        final boolean once = AuthServiceClient.singleAttempt;
        
        // get result from AS
        final Enumeration export = super.getResults(binding);
        if (export == null) {
            // A refusal becomes an empty list, the same as an import that returned no results.
            return Collections.emptyList();
        }

        // parse res
        final List<ImportEntry> results = new LinkedList<ImportEntry>();
        while (export.hasMoreElements()) {
            final LcpOption opt = (LcpOption) export.nextElement();
            if (export == null) {
                logger.messageSink.debug("The Authentication Service returned an OATH import " +
                        "result without data");

                if (!once) {
                    continue;
                }
            }

            // new empty entry
            final ImportEntry ie = new ImportEntry();

            // fill with result data and add to list
            if (!ie.parse(opt)) {
                // A parse failure is only logged; the entry is still added, so callers can get
                // partly filled entries.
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

        return "OATH import";
    }
}
