package com.lanlenix.core.controller.oath.sync;

import com.lanlenix.core.controller.oath.NodeBinding;
import com.lanlenix.core.controller.oath.jobs.TokenItem;
import com.lanlenix.core.linkcontrol.LcpException;
import com.lanlenix.core.linkcontrol.LcpOption;
import com.lanlenix.core.linkcontrol.Packet;
import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.storage.StorageException;

import java.util.Enumeration;
import java.util.List;

/**
 * OATH request base class.
 */
public abstract class AbstractOathRequest
        extends AuthServiceClient
        implements OathRequest {

    private static CoreLogger logger = new CoreLogger();
    protected int requestId;

    /**
     * Creates a new OathRequest instance.
     * 
     * @param requestId the packet type of the request
     */
    public AbstractOathRequest(int requestId) {

        // This packet type is reused for every follow-up packet: stop-batch, no-more-tokens, add
        // and finish.
        this.requestId = requestId;
    }


    /**
     * stopBatch
     * 
     * @param binding node binding
     * @throws LcpException
     * @throws StorageException
     * @see OathRequest#stopBatch(NodeBinding)
     */
    @Override
    public void stopBatch(NodeBinding binding) throws LcpException, StorageException {

        logger.messageSink.debug("Sending a OATH stop-batch request.");

        // stop-batch request packet
        Packet p = new Packet(requestId);
        // Sent to the bound AS through its transaction ID; the reply is not checked.
        p.appendAttribute(new LcpOption(270, TYPE_STOP_BATCH));

        sendToTarget(p, binding);
    }


    /**
     * sendNoMoreTokens
     * 
     * @param binding node binding
     * @throws LcpException
     * @throws StorageException
     * @see OathRequest#sendNoMoreTokens(NodeBinding)
     */
    @Override
    public void sendNoMoreTokens(NodeBinding binding) throws LcpException, StorageException {

        logger.messageSink.debug("Sending a no more tokens will be added message.");

        // no more tokens request packet
        Packet p = new Packet(requestId);
        // "No more tokens" is signalled with TYPE_ABORT, and its reply is ignored.
        p.appendAttribute(new LcpOption(270, TYPE_ABORT));

        sendToTarget(p, binding);
    }


    /**
     * addTokens
     * 
     * @param tokens tokens to send
     * @param binding node binding
     * @return true if the Authentication Service accepted the tokens
     * @throws LcpException
     * @throws StorageException
     * @see OathRequest#addTokens(java.util.List, NodeBinding)
     */
    @Override
    public boolean addTokens(final List<? extends TokenItem> tokens, final NodeBinding binding)
            throws LcpException, StorageException {

        // Read once so the whole packet is built under a single setting of the shared flag.
        final boolean once = AuthServiceClient.singleAttempt;

        // add tokens request packet
        Packet p = new Packet(requestId);
        // All tokens travel in this one packet, one option each; with singleAttempt only the first
        // token is added.
        p.appendAttribute(new LcpOption(270, TYPE_ADD));

        // iterate over all tokens given us
        for (TokenItem token : tokens) {
            // convert each token to a corresponding lcp option
            // field and add them to the packet
            p.appendAttribute(token.toLcpValue());
            if (once) {
                break;
            }
        }

        Packet r = sendToTarget(p, binding);
        // A false result returns false, while a reply with no result option throws from
        // checkResult.
        if (!checkResult(r)) {
            logger.messageSink.error("The operation failed at Authentication Service, when trying to " +
                    "perform {0}", toString());
            return false;
        }

        return true;
    }


    /**
     * @return descriptive literal of the request
     */
    @Override
    public abstract String toString();


    /**
     * getResults sends a request to the bound node to get the results.
     * 
     * @param binding node binding
     * @return list of LCP options containing the results
     * @throws LcpException 
     */
    protected Enumeration<LcpOption> getResults(NodeBinding binding) throws LcpException {

        // send a result request packet
        Packet p = new Packet(requestId);
        // TYPE_FINISH asks the bound AS to return the results of the operation.
        p.appendAttribute(new LcpOption(270, TYPE_FINISH));

        Packet result = sendToTarget(p, binding);
        if (!checkResult(result)) {
            logger.messageSink.error("The operation failed at Authentication Service, when trying " +
                    "to get result of OATH token import");
            // A refusal returns null instead of throwing; subclasses turn this into an empty list.
            return null;
        }

        // get the result elements from the packet
        Enumeration<LcpOption> res = result.getAttributeElements(267);
        // Each option of type 267 holds one result entry; a reply that has none is treated as
        // malformed and thrown.
        if (res == null) {
            logger.messageSink.debug("The Authentication Service returned an incorrect packet " +
                    "when fetching result from importing OATH tokens");

            throw new LcpException(1, "Authentication Service returned package " +
                        "with missing option(s).");
        }

        return res;
    }


    /**
     * startRequest
     * 
     * @param init initiate packet
     * @param binding node binding
     * @return true if the request was initiated
     * @throws LcpException
     * @throws StorageException
     */
    protected boolean startRequest(final Packet init, final NodeBinding binding)
            throws LcpException, StorageException {

        // Always sends init itself and reports failure as false rather than throwing.
        return startOperation(init, null, binding, false);
    }


    /**
     * startOperation
     * 
     * @param init initiate packet
     * @param resp response to the initiate packet, or null to send init to the nodes
     * @param binding node binding
     * @param null_value throw instead of returning false on failure
     * @return true if the operation was initiated
     * @throws LcpException
     * @throws StorageException
     */
    protected boolean startOperation(final Packet init, Packet resp, final NodeBinding binding,
            boolean null_value) throws LcpException, StorageException {

        // A caller that has already sent init passes its reply here so the packet is not sent a
        // second time.
        if (resp == null) {
            // no response given - send to nodes
            resp = sendToNodes(init, binding);
        }

        if (!checkResult(resp)) {
            logger.messageSink.error("The operation failed at Authentication Service, when trying " +
                    "to initiate {0}", toString());
            // When null_value is true, a refusal throws instead of returning false.
            if (null_value) {
                throw new LcpException(1, "The initiate " + toString() + " call " +
                        "returned false from server.");
            }

            return false;
        }

        // get the transaction so that we can send subsequent requests to the same AS
        LcpOption transId = resp.getAttribute(264);
        // Without a transaction ID, follow-up packets could not be routed to this AS.
        if (transId == null) {
            logger.messageSink.error("No transaction ID sent from Authentication Service " +
                    "when performing {0}", toString());
            if (null_value) {
                throw new LcpException(1, "The initiate " + toString() + " call did " +
                        "not return a transaction id.");
            }
            return false;
        }

        // remember the AS for subsequent requests for this import
        binding.setIndex(transId.getIntValue());

        // From here on the binding's index holds the transaction ID that sendToTarget puts in
        // option 264.
        return true;
    }
}
