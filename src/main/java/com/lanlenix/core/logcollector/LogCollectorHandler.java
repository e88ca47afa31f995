/*
 * Answers link-control packets for log collection. The constructor registers the handler through
 * JobHandler.setSessionCallback. map then receives each Packet and builds a reply that carries the
 * request's link ID and reference, and it dispatches on the packet type. A request is filled with
 * log data taken from LogCollectorServer.requestLogCollection, or with error attributes. An
 * acknowledgement is passed to acknowledgeLogs and gets no reply. Any other type gets an error
 * reply.
 */
package com.lanlenix.core.logcollector;

import com.lanlenix.core.linkcontrol.ByteValue;
import com.lanlenix.core.linkcontrol.JobHandler;
import com.lanlenix.core.linkcontrol.LcpOption;
import com.lanlenix.core.linkcontrol.Mapper;
import com.lanlenix.core.linkcontrol.Packet;
import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.logging.LogNames;

/**
 * Receives an LOG_COLLECTOR_REQUEST package and processes it. The requested log
 * information is sent to the client with an LOG_COLLECTOR_REPLY package.
 */
public class LogCollectorHandler implements Mapper {

    private LogCollectorServer cache;

    private static CoreLogger logger = new CoreLogger();

    public LogCollectorHandler(LogCollectorServer cacheManager) {
        this.cache = cacheManager;
        // The handler registers itself during construction, before the caller gets the reference.
        JobHandler.setSessionCallback(this);
    }

    @Override
    public Object map(Object object) {
        Packet request = (Packet) object;
        logger.messageSink.debug("Incoming request: {0}", request);
        // LOG_COLLECTOR_REPLY
        Packet reply = new Packet(Packet.TYPE_0511);
        reply.setLinkId(request.getLinkId());
        reply.setReference(request.getReference());
        // LOG_COLLECTOR_REQUEST
        if (request.type == Packet.TYPE_0510) {
            handleLogCollectorRequest(request, reply);
            // The reply is returned here only while LogBuffer.flag is 0. Otherwise control goes on
            // to the checks below, and because the type is not TYPE_0512 it reaches the
            // unexpected-packet branch. That branch appends its error attributes to the reply that
            // was already filled.
            if (LogBuffer.flag == 0) {
                logger.messageSink.debug("Reply: {0}", reply);
                return reply;
            }
        }
        // LOG_COLLECTOR_ACK
        if (request.type == Packet.TYPE_0512) {
            handleLogCollectorAck(request);
            // A null result means no reply packet is sent for an acknowledgement.
            return null;
        }
        String errorMsg = "Received an unexpected packet type (type=" + request.type + ")";
        logger.messageSink.error(errorMsg);
        addError(reply, CollectorException.ERROR_UNEXPECTED_PACKET, errorMsg);
        return reply;
    }

    private void handleLogCollectorRequest(Packet request, Packet reply) {
        // nodeID
        LcpOption op = request.getAttribute(22);
        // When a required attribute is missing, the error is added and the method returns at once.
        // The reply then carries only the error code and description.
        if (op == null) {
            String errmsg = "Received no node ID in log collector request";
            logger.messageSink.error(errmsg);
            addError(reply, CollectorException.ERROR_NO_NODE_ID, errmsg);
            return;
        }
        int nodeID = op.getIntValue();
        // log type
        op = request.getAttribute(65);
        if (op == null) {
            String errmsg = "Received no log type in log collector request";
            logger.messageSink.error(errmsg);
            addError(reply, CollectorException.ERROR_NO_LOG_TYPE, errmsg);
            return;
        }
        // The int value is narrowed to char, and that char is the log type passed to the server.
        char logType = (char) op.getIntValue();
        // acknowledge previously sent logs if requested
        boolean acknowledge = false;
        // Acknowledgement is optional. When the attribute is present and true, the earlier logs
        // are acknowledged before the new collection is requested.
        op = request.getAttribute(69);
        if (op != null) {
            acknowledge = op.getBooleanValue();
            if (acknowledge == true) {
                cache.acknowledgeLogs(nodeID, logType);
            }
        }
        logger.messageSink.debug(
                "Received LCP packet LOG_COLLECTOR_REQUEST: nodeID={0} logType={1} acknowledge={2}",
                new Object[] { new Integer(nodeID), LogNames.typeName(logType), new Boolean(acknowledge)});
        try {
            LogBuffer logBuffer = cache.requestLogCollection(nodeID, logType, false);
            // A null buffer gives a reply with neither log attributes nor an error.
            if (logBuffer != null) {
                logger.messageSink
                        .debug(
                                "Returning LCP packet LOG_COLLECTOR_REPLY: nodeID={0} logType={1} logEntriesSize={2} hasMore={3}",
                                new Object[] { new Integer(nodeID),
                                        LogNames.typeName(logType),
                                        new Integer(logBuffer.getLength()),
                                        new Boolean(logBuffer.isHasMore())});
                // log entries
                reply.appendAttribute(new LcpOption(66,
                        new ByteValue(logBuffer.copyData())));
                // has more
                reply.appendAttribute(new LcpOption(68, logBuffer
                        .isHasMore()));
            } else {
                logger
                        .messageSink
                        .debug(
                                "Returning LCP packet LOG_COLLECTOR_REPLY: nodeID={0} logType={1} logEntries=null",
                                new Object[] { new Integer(nodeID), LogNames.typeName(logType)});
            }
        } catch (CollectorException e) {
            logger.messageSink.error(e.getMessage());
            // The exception's own code and message become the error attributes, so map still
            // returns a normal reply.
            addError(reply, e.getErrorCode(), e.getMessage());
        }
    }

    /**
     * An acknowledgement needs both the node ID and the log type. If either is missing, the
     * problem is only logged, because map returns null in any case.
     */
    private void handleLogCollectorAck(Packet request) {
        LcpOption op = request.getAttribute(22);
        if (op == null) {
            String errmsg = "Received no node ID in log collector acknowledge";
            logger.messageSink.error(errmsg);
            return;
        }
        int nodeID = op.getIntValue();
        op = request.getAttribute(65);
        if (op == null) {
            String errmsg = "Received no log type in log collector acknowledge";
            logger.messageSink.error(errmsg);
            return;
        }
        char logType = (char) op.getIntValue();
        logger.messageSink.debug(
                "Received LCP packet LOG_COLLECTOR_ACK: nodeID={0} logType={1}",
                new Object[] { new Integer(nodeID), LogNames.typeName(logType)});
        cache.acknowledgeLogs(nodeID, logType);
    }

    /**
     * Two attributes are appended: the numeric code under option 4 and the description as bytes
     * under option 52. Each call appends, so one packet can collect several error pairs.
     */
    private void addError(Packet toPacket, int errCode, String errDescr) {
        // Add errorCode
        LcpOption errCodeOption = new LcpOption(4, errCode);
        logger.messageSink.debug("Adding errorCode {0}", new Integer(errCode));
        toPacket.appendAttribute(errCodeOption);
        // Add errorDescription
        logger.messageSink.debug("Adding errorDescription {0}", errDescr);
        LcpOption errDescrOption = new LcpOption(52, new ByteValue(
                errDescr));
        toPacket.appendAttribute(errDescrOption);
    }
}
