package com.lanlenix.core.logcollector;

import com.lanlenix.core.linkcontrol.LcpOption;
import com.lanlenix.core.linkcontrol.Packet;
import com.lanlenix.core.linkcontrol.PacketRouter;
import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.logging.LogNames;
import com.lanlenix.core.node.Node;
import com.lanlenix.core.node.NodeManager;
import com.lanlenix.core.storage.SuperStorageEntity;

import java.util.Hashtable;

/**
 * The client side of remote log collection management. When log data is requested from a remote node this handler method
 * creates an LCP packet send it to the destination and waits for the reply that contains log data.
 */
public class LogCollectorClient {

    private static CoreLogger logger = new CoreLogger();

    // Stores the reachability status of the remote nodes
    private static Hashtable reachability = new Hashtable();

    /**
     * Returns null when the node has no route or the request times out; throws when the reply is
     * of the wrong type or carries an error code.
     */
    public LogBuffer requestLogsFromNode(int nodeID, char logType, boolean fromStart) throws CollectorException {

        PacketRouter router = PacketRouter.getInstance();

        // Logs the unreachable message every time, but flips the stored state only on the first
        // failure, so the "reachable again" message is printed once per recovery.
        if (!router.hasRef(nodeID)) {
            String message = "Node " + getNodeName(nodeID) + " is unreachable";
            if (isReachable(nodeID))
                setReachable(nodeID, false);
            logger.messageSink.log(message);
            return null;
        } else if (!isReachable(nodeID)) {
            //This node back in action again
            String message = "Node " + getNodeName(nodeID) + " is reachable again";
            logger.messageSink.log(message);
            setReachable(nodeID, true);
        }


        // Build the LOG_COLLECTOR_REQUEST packet
        Packet packet = new Packet(Packet.TYPE_0510);

        // Add the identifier number of the node
        packet.appendAttribute(new LcpOption(22, nodeID));
        // Add the log type to the packet
        packet.appendAttribute(new LcpOption(65, logType));
        // The follow-up option is only sent when true; its absence means a first request.
        if (fromStart)
            packet.appendAttribute(new LcpOption(69, fromStart));

        logger.messageSink.log("Sending LCP packet LOG_COLLECTOR_REQUEST: nodeID={0} logType={1} acknowledge={2}",
                new Object[]{
                        Integer.valueOf(nodeID),
                        LogNames.getLogTypeName(logType),
                        Boolean.valueOf(fromStart)
                });
        // Send the request to the remote node
        Packet replyPacket = PacketRouter.createHandle().sendAndWait(packet, 20000L);
        // Exit method if the request timed out
        if (replyPacket == null) {
            // Twenty seconds without a reply is treated like an empty result, not an error.
            logger.messageSink.log("Request timed out");
            return null;
        }

        // Packet type must be LOG_COLLECTOR_REPLY
        if (replyPacket.type != Packet.TYPE_0511) {
            String message = "Received an unexpected packet type (type=" + replyPacket.type + ")";
            logger.messageSink.error(message);
            throw new CollectorException(CollectorException.ERROR_UNEXPECTED_PACKET, message);
        }

        // Pass attached error messages if any
        checkForError(replyPacket);

        LogBuffer logEntries = null;
        // A missing log option gives a null buffer, which callers treat as no more data.
        LcpOption logOption = replyPacket.getAttribute(66);
        if (logOption != null) {
            // If the log entries are null then this field does not exists
            byte[] logData = logOption.getLCPStringValue().getBytes();
            logEntries = new LogBuffer(logData);

            // Without this option hasMore stays false, so collection for this type ends after this
            // batch.
            LcpOption hasmoreOption = replyPacket.getAttribute(68);
	        if (hasmoreOption != null) {
	            logEntries.setHasMore(hasmoreOption.getBooleanValue());
	        }

	        logger.messageSink.log("Received LCP packet LOG_COLLECTOR_REPLY: nodeID={0} logType={1} logEntriesSize={2} hasMore={3}",
	                    new Object[]{
	                            Integer.valueOf(nodeID),
	                            LogNames.getLogTypeName(logType),
	                            Integer.valueOf(logEntries.getLength()),
	                            Boolean.valueOf(logEntries.isHasMore())
	                    });

        } else {
            logger.messageSink.log("Received LCP packet LOG_COLLECTOR_REPLY: nodeID={0} logType={1} logEntries=null",
                    new Object[]{
                            Integer.valueOf(nodeID),
                            LogNames.getLogTypeName(logType)
                    });
        }

        return logEntries;
    }

    /**
     * Falls back to the numeric id when the node cannot be looked up or the lookup fails.
     */
    private String getNodeName(int nodeID) {
        String name;
        try {
            Node node = NodeManager.getInstance().getNode(nodeID);
            name = node.getName();
        } catch (Exception e) {
            name = Integer.toString(nodeID);
        }
        return name;
    }

    /**
     * An unknown node is recorded and reported as reachable, so the first failure is always logged
     * as a change.
     */
    private boolean isReachable(int nodeID) {
        Boolean reachable = (Boolean) reachability.get(new Integer(nodeID));
        if (reachable == null) {
            //This entry does not exists. new we set it to true
            setReachable(nodeID, true);
            return true;
        } else {
            return reachable.booleanValue();
        }
    }

    private void setReachable(int nodeID, boolean value) {
        reachability.put(new Integer(nodeID), new Boolean(value));
    }

    /**
     * Sends without waiting for a reply, so delivery of the acknowledgement is not confirmed here.
     */
    public void sendAck(int nodeID, char logType) {
		int localFlag = LogBuffer.flag;

		// LOG_COLLECTOR_ACK packet
		Packet packet = new Packet(Packet.TYPE_0512);

		packet.appendAttribute(new LcpOption(22, nodeID));
		packet.appendAttribute(new LcpOption(65, logType));

		logger.messageSink.log("Sending LCP packet LOG_COLLECTOR_ACK: nodeID={0} logType={1}",
                new Object[]{
                	Integer.valueOf(nodeID),
                    LogNames.getLogTypeName(logType)
                });

		PacketRouter.createHandle().send(packet);
		// In debug mode each acknowledgement raises the shared flag by one.
		if(SuperStorageEntity.debugMode){
			localFlag++;
			LogBuffer.flag = localFlag;
		}
	}
    /**
     * Checks if the packet contains the error option If so, this method constructs a new CollectorException object and
     * throws it back
     *
     * @param packet the packet to be investigated
     * @throws CollectorException
     */
    private void checkForError(Packet packet) throws CollectorException {
        // An error code option marks a remote failure; the message option is optional, so the
        // exception text may be null.
        LcpOption codeOption = packet.getAttribute(4);

        // If it has the code option then an error must have occured on the remote side
        if (codeOption != null) {
            int code = codeOption.getIntValue();
            String error = null;
            LcpOption messageOption = packet.getAttribute(52);
            if (messageOption != null)
                error = messageOption.getLCPStringValue().toString();
            logger.messageSink.log("Received packet contains an error message: errorCode={0}, description={1}",
                    new Object[]{
                            Integer.valueOf(code),
                            error
                    });
            throw new CollectorException(code, error);
        }
    }

}
