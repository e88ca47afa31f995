package com.lanlenix.core.controller.oath.sync;

import com.lanlenix.core.controller.oath.NodeBinding;
import com.lanlenix.core.linkcontrol.LcpCommands;
import com.lanlenix.core.linkcontrol.LcpException;
import com.lanlenix.core.linkcontrol.LcpOption;
import com.lanlenix.core.linkcontrol.Packet;
import com.lanlenix.core.linkcontrol.PacketRouter;
import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.node.Node;
import com.lanlenix.core.node.NodeManager;
import com.lanlenix.core.storage.StorageException;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * The AuthServiceClient is a base class for building and sending requests. This class can be used
 * by subclasses that deal with a specific type of requests. The class currently handles sending and
 * receiving OATH requests to the Authentication Service over LCP.
 */
public class AuthServiceClient {

    // message sink
    private static CoreLogger logger = new CoreLogger();

    // maximum time to wait for request reply
    private static final int REQUEST_TIMEOUT = 3000;

    /** Packet type for initiate request. */
    public static final int TYPE_INITIATE = 1;

    /** Packet type for add tokens request. */
    public static final int TYPE_ADD = 2;

    /** Packet type for finish tokens request. */
    public static final int TYPE_FINISH = 3;

    /** Packet type for abort request. */
    public static final int TYPE_ABORT = 4;

    /** Packet type for stop-batch request. */
    public static final int TYPE_STOP_BATCH = 5;

    /**
     * global flag that makes a request be tried on the first node only, whether or not a route
     * to that node is known.
     */
    public static boolean singleAttempt = false;

    /**
     * checkResult
     * 
     * @param p packet to check
     * @return true if p was a successful response
     * @throws LcpException
     */
    protected static boolean checkResult(final Packet p) throws LcpException {

        // result option
        final LcpOption result = p.getAttribute(265);
        // if the option does not exists that means something went wrong
        // in the transfer/parsing of the packet
        if (result == null) {
            // A missing result option (265) is a protocol error and is thrown, while a false
            // result only returns false, so callers can tell a malformed reply from a refusal.
            logger.messageSink.error("The Authentication Service returned a package without result " +
                    "option.");
            throw new LcpException(1, "Authentication Service returned package with missing " +
                    "option(s).");
        }

        // A result that is present but false is an ordinary refusal, not an exception.
        if(!result.getBooleanValue()) {
            logger.messageSink.debug("The Authentication Service failed to comply.");
            return false;
        }

        return true;
    }


    /**
     * sendToAnyNode sends the packet to any reachable node.
     * 
     * @param p packet to send
     * @return the response returned from LCP
     * @throws LcpException
     * @throws StorageException
     */
    protected Packet sendToAnyNode(final Packet p) throws LcpException, StorageException {

        return sendToNodes(p, null);
    }


    /**
     * sendToNodes will send a packet to multiple nodes
     * 
     * @param p packet to be sent
     * @param binding a node binding to assign a node to if a successful reply was received
     * @return the response returned from LCP
     * @throws LcpException
     * @throws StorageException
     */
    protected Packet sendToNodes(final Packet p, NodeBinding binding) throws LcpException,
            StorageException {

        // Counts only the nodes actually tried, so the exceptions below can separate "no route to
        // any node" (code 3) from "tried nodes but none answered" (code 2).
        int count = 0;
        // The shared static flag is read once so that a change made elsewhere cannot alter this
        // loop halfway through.
        boolean once = AuthServiceClient.singleAttempt;

        // nodes of type 4
        List<Node> nodes = new LinkedList<Node>(NodeManager.getInstance().getNodes(4));

        // The copied list is shuffled so that each request starts at a random node of type 4,
        // spreading requests across nodes.
        Collections.shuffle(nodes);
        if (nodes == null) {
            logger.messageSink.debug("Unable to load any nodes from storage to send request to.");
            throw new LcpException(3, "No Authentication Service(s) where reachable");
        }

        // send the request to each available AS
        for (Node node : nodes) {
            Integer id = new Integer(node.getIndex());
            // Nodes without a router reference are skipped, since they would only time out, unless
            // singleAttempt is set; then the first node is tried whatever its route.
            if (!PacketRouter.getInstance().hasRef(id.intValue()) && !once) {
                // do not wait for a timeout if there is no route at all
                continue;
            }

            count++; // there is a route to an AS node
            try {
                // A timeout from one node is swallowed and the next node is tried; the first
                // non-null reply wins and its node is stored in the binding.
                Packet resp = sendAndAwait(p, node);
                if (resp != null) {
                    // we have a reply
                    if (binding != null) {
                        // assign node to binding
                        binding.setNode(node);
                    }
                    // return this reply
                    return resp;
                }
            } catch (LcpException e) {
                // continue trying other nodes
            }
            // With singleAttempt at most one node is tried, so count ends as 0 or 1.
            if (once) {
                break;
            }
        }

        // no nodes reachable
        if (count == 0) {
            logger.messageSink.error("Could not send request, no Authentication Service(s) where " +
                    "reachable");
            // Code 3 means no node had a route, so nothing was sent.
            throw new LcpException(3, "No Authentication Service(s) where reachable");
        }

        // no nodes responded
        logger.messageSink.error("All Authentication Service(s) timed out, has tried to send to {0} " +
                "Authentication Service(s)", Integer.valueOf(count));
        // Code 2 means at least one node was asked and every one of them timed out.
        throw new LcpException(2, "Has asked " + count + " Authentication " +
                "Service(s) of which 0 answered");
    }


    /**
     * sendToTarget sends a packet to the Authentication Service with the specified ID.
     * 
     * @param p packet to send
     * @param binding the binding used to specify the ID of the peer to receive the packet
     * @throws LcpException
     * @return the response returned from LCP
     */
    protected Packet sendToTarget(final Packet p, NodeBinding binding) throws LcpException {

        // set the transaction ID to specify the destination of the packet
        p.appendAttribute(new LcpOption(264, binding.getIndex(), true));

        // Option 264 carries the binding's index as the transaction ID, so the packet reaches the
        // same AS that started the operation; the binding must already hold an index and a node
        // from startOperation and sendToNodes.
        return sendAndAwait(p, binding.getNode());
    }


    /**
     * sendAndAwait routes the packet to the given node and waits for the reply.
     * 
     * @param p packet to send
     * @param node destination node
     * @return the response returned from LCP
     * @throws LcpException if no reply arrived in time
     */
    protected Packet sendAndAwait(final Packet p, final Node node) throws LcpException {

        // set route
        p.appendAttribute(new LcpOption(22, new Integer(node.getIndex())));

        // Each call appends another route option 22 to the packet, so a packet retried across
        // several nodes in sendToNodes collects one route option per attempt.
        Packet resp = new LcpCommands(PacketRouter.getInstance()).sendMessageWithTimeout(p,
                REQUEST_TIMEOUT);
        if (resp == null) {
            // A null reply means the wait ran out; it becomes an LcpException with code 2 so that
            // sendToNodes moves on to the next node.
            logger.messageSink.info("The LCP packet with OATH content sent to {0} timed out.",
                    node.getName());
            throw new LcpException(2, "LCP timeout sending packet with OATH " +
                    "content to node.");
        }

        return resp;
    }
}
