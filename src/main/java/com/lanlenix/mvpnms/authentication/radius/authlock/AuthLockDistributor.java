/*
 * Runs one thread that handles all username-lock traffic between Policy Servers. AuthLockDatabase
 * calls requestLock, which queues an OUTGOING event and blocks until the thread has asked the peer
 * nodes and replied. Packets from peers come in through map as INCOMING events and are answered
 * from the database registered for the packet's mechanism id, which releases any lock it passes
 * over so the lock moves to the asking server. A STATUS event sent through DelayedDispatcher logs
 * the lock count of each database and schedules the next one, and an EXIT event ends the loop.
 */
package com.lanlenix.mvpnms.authentication.radius.authlock;

import com.lanlenix.core.sync.Channel2;
import com.lanlenix.core.sync.ChannelThread;
import com.lanlenix.core.delay.DelayedDispatcher;
import com.lanlenix.core.linkcontrol.ByteValue;
import com.lanlenix.core.linkcontrol.Entry;
import com.lanlenix.core.linkcontrol.JobHandler;
import com.lanlenix.core.linkcontrol.LcpOption;
import com.lanlenix.core.linkcontrol.Mapper;
import com.lanlenix.core.linkcontrol.NameValueAttribute;
import com.lanlenix.core.linkcontrol.Packet;
import com.lanlenix.core.linkcontrol.PacketRouter;
import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.node.Node;
import com.lanlenix.core.node.NodeManager;
import com.lanlenix.core.storage.StorageException;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

/** Sends and receives messages relating to username locking used for Persistent Login in which
 * case a second and third password is collected but only from same Policy Server.
 *  
 */
class AuthLockDistributor extends ChannelThread implements Mapper
{
    private static CoreLogger log = new CoreLogger();

    private static final int INCOMING_EVENT = 0; //incoming event refers to a
    // request sent by another PS to ask this PS for a locked username

    private static final int OUTGOING_EVENT = 1;

    private static final int EXIT_EVENT = 2;

    private static final int STATUS_EVENT = 3;

    private static final int eventPriority[] = { 1, 0, 2, 3 };

    /**
     * Each peer is waited on in turn, so a broadcast to three silent peers keeps requestLock
     * blocked for about 45 seconds.
     */
    private static final int responseTimeoutMs = 15000; // 15 seconds

    /**
     * Created lazily by the synchronized getInstance; the private constructor keeps it the only
     * instance.
     */
    private static AuthLockDistributor instance=null;
    
    /**
     * Maps a mechanism id (Integer) to its AuthLockDatabase; registering a second database under
     * the same id replaces the first.
     */
    private Hashtable databases = new Hashtable();

    /**
     * Set only on the distributor thread when it handles an EXIT event.
     */
    private boolean stopRequested;

    private AuthLockDistributor()
    {
        stopRequested = false;
        super.setName("AuthLockDistributor");
    }

    public static void startDistributor()
    {
        log.messageSink.debug("");
        // Both calls use getInstance, so the callback and the started thread are the same object
        // that later requests are sent to.
        JobHandler.setAuthLockCallback(getInstance());
        getInstance().start();
    }
    
    public static synchronized AuthLockDistributor getInstance()
    {
        if(instance == null)
            instance = new AuthLockDistributor();
        return instance;  
    }

    /**
     * Asks the distributor thread to exit.
     */
    public static void shutdown()
    {
        (new Channel2()).sendTo(getInstance(), AuthLockDistributor.EXIT_EVENT);
    }

    //an incoming event refers to a request 
    @Override
    public Object map(Object payload)
    {
        // Runs on the caller's thread, hands the packet to the distributor as an INCOMING event
        // and blocks until handleRequest replies with a Packet, so peer requests are served one at
        // a time, in turn with outgoing ones.
        Packet packet = (Packet)(new Channel2()).sendAndReceive(getInstance(), INCOMING_EVENT, payload);
        return packet;
    }

    public void registerDatabase(AuthLockDatabase authlockdb, int mechanismId)
    {
        databases.put(new Integer(mechanismId), authlockdb);
    }

    public void unregisterDatabase(int mechanismId)
    {
        // Removes whichever database is registered under the id at the time of the call.
        databases.remove(new Integer(mechanismId));
    }

    //an outgoing event refers to a request sent by this PS to ask the other PS's for a locked username
    public AuthLockSession requestLock(String username, String sessionId, int mechanismId)
    {
        // broadcastRequest reads this payload back by index: username, session id, mechanism id.
        Object lockRequest[] = new Object[3];
        lockRequest[0] = username;
        lockRequest[1] = sessionId;
        lockRequest[2] = new Integer(mechanismId);
        // Every return path of broadcastRequest replies with an AuthLockSession: either a lock
        // passed over by a peer or a new NOT_EXISTING entry.
        return (AuthLockSession)(new Channel2()).sendAndReceive(getInstance(), OUTGOING_EVENT, lockRequest);
    }

    public void run()
    {
        boolean bool = AuthLockSession.guardFlag != 0;
        log.messageSink.info("{0} starting.", this);
        // Schedules the first STATUS event before the loop starts; each STATUS handled later
        // schedules the next one.
        scheduleNext();
        do
        {
            if(stopRequested)
                break;
            switch(receiveAny(eventPriority))
            {
                case INCOMING_EVENT:
                    log.messageSink.debug("INCOMING");
                    handleRequest();
                    //  Received a packet and sent a reply
                    if(!bool)
                        break;
                case OUTGOING_EVENT:
                    log.messageSink.debug("OUTGOING");
                    // Broadcast
                    broadcastRequest();
                    if(!bool)
                        break;
                case EXIT_EVENT:
                    log.messageSink.debug("EXIT");
                    // The loop ends at its next check of stopRequested.
                    stopRequested = true;
                    if(!bool)
                        break;
                case STATUS_EVENT:
                    log.messageSink.debug("STATUS");
                    // Walks all registered databases and logs each mechanism id with its current
                    // lock count.
                    Enumeration enumeration = databases.keys();
                    do
                    {
                        if(!enumeration.hasMoreElements())
                            break;
                        Integer mechanismId = (Integer)enumeration.nextElement();
                        AuthLockDatabase db = (AuthLockDatabase)databases.get(mechanismId);
                        log.messageSink.trace("AUTH_LOCK_DATABASE STATUS. Method id: {0}. Nr of locks: {1}", new Object[] { mechanismId,
                                db.countLocks()});
                    }
                    while(!bool);
                    scheduleNext();
                    if(!bool)
                        break;
                default:
                    log.messageSink.debug("UNKNOWN MESSAGE");
                    break;
            }
        }
        while(!bool);
        clearQueue();
        log.messageSink.trace("{0} exiting.", this);
    }

    private void scheduleNext()
    {
        // scheduleIfAbsent keeps at most one STATUS event pending for this thread.
        DelayedDispatcher.getInstance().scheduleIfAbsent(this, STATUS_EVENT, 0x493e0L, null);
    }

    /**
     * Broadcasts a request for a locked AuthLockSession to the other reachable nodes and
     * replies with the first lock passed over by one of them.
     */
    private void broadcastRequest()
    {
        boolean bool = AuthLockSession.guardFlag != 0;
        // The Object[] built by requestLock.
        Object lockRequest[] = (Object[])getPayload();
        String username = (String)lockRequest[0];
        String sessionId = (String)lockRequest[1];
        Integer mechanismId = (Integer)lockRequest[2];
        Collection collection;
        try
        {
            // If the node list cannot be read, the caller is still answered with NOT_EXISTING, so
            // it is not left waiting and treats the username as held nowhere else.
            collection = NodeManager.getInstance().getNodes(1);
        }
        catch(StorageException e)
        {
            log.messageSink.debug("Unable to retrieve nodes. E: {0}", new Object[] { e });
            AuthLockSession als = new AuthLockSession(username, sessionId);
            als.setState(AuthLockSession.STATE_NOT_EXISTING);
            replyTo(getSender(), als);
            return;
        }
        int sentCount = 0;
        for(Iterator it = collection.iterator(); it.hasNext();)
        {
            Node node = (Node)it.next();
            // The local table is read separately by the database, so this node is not asked.
            if(node.getId() == NodeManager.getLocalNodeId())
            {
                log.messageSink.debug("Dont send to myself.");
                if(!bool)
                    continue;
            }
            // Only nodes that PacketRouter holds a reference to are sent the request.
            if(!PacketRouter.getInstance().hasRef(node.getId()))
            {
                log.messageSink.trace("PS node {0} (id:{1}) not reachable.", new Object[] { node.getName(), new Integer(node.getId())});
                if(!bool)
                    continue;
            }
            // sentCount is used only in the closing log line.
            sentCount++;
            // The request carries username, session id and mechanism id as one attribute in option
            // 147, the mechanism id again in option 5, and the node's id in option 22;
            // handleRequest on the peer reads options 147 and 5.
            Packet req = new Packet(Packet.AUTH_LOCK);
            NameValueAttribute lockAttribute = new NameValueAttribute(new ByteValue(username), new ByteValue(sessionId), mechanismId.shortValue());
            req.appendAttribute(new LcpOption(147, lockAttribute));
            req.appendAttribute(new LcpOption(5, mechanismId));
            req.appendAttribute(new LcpOption(22, node.getId()));
            // Peers are asked one after another, and the first that passes over a lock ends the
            // broadcast. Example: N1 has no lock and rejects, N2 holds it, so N1's reply is
            // skipped, N2's lock is returned and later nodes are not asked.
            Packet reply = PacketRouter.createHandle().sendAndWait(req, responseTimeoutMs);
            if(reply == null)
            {
                log.messageSink.trace("PS node {0} (id:{1}) not responding within {2} seconds.", new Object[] { node.getName(), new Integer(node.getId()), new Integer(15)});
                if(!bool)
                    continue;
            }
            if(reply.type != Packet.TYPE_0541)
            {
                log.messageSink.trace("PS node {0} (id:{1}) responded with wrong packet type {2}.", new Object[] { node.getName(), new Integer(node.getId()), new Integer(reply.type)});
                if(!bool)
                    continue;
            }
            // Option 4 is 1 when the peer found an entry and released it, and 0 in the reject
            // built by buildRejectReply.
            boolean flag = reply.getAttribute(4).getIntValue() == 1;
            if(!flag && !bool)
                continue;
            NameValueAttribute replyAttribute = reply.getAttribute(147).getTwoValueAttribute();
            String replyUsername = replyAttribute.getName().toString();
            String replySessionId = replyAttribute.getFirstValue().toString();
            // The state is sent as a short and restored unchanged, so an entry that was INVALID on
            // the peer arrives INVALID.
            int state = replyAttribute.getSecondValueAsShort();
            AuthLockSession receivedLock = new AuthLockSession(replyUsername, replySessionId);
            receivedLock.setState(state);
            log.messageSink.trace("Received an ALS: {0}.", receivedLock);
            replyTo(getSender(), receivedLock);
            return;
        }

        log.messageSink.trace("Sent AUTH_LOCK_REQUEST to {0} number of PS's.", new Object[] { new Integer(sentCount)});
        // No peer passed a lock over, so NOT_EXISTING is returned, and acquireLock does not store
        // it.
        AuthLockSession authlocksession = new AuthLockSession(username, sessionId);
        authlocksession.setState(AuthLockSession.STATE_NOT_EXISTING);
        replyTo(getSender(), authlocksession);
    }

    /**
     * Received a request from other PS to handle an AuthentiaionSession and the username sent along can be either locked 
     * (eg. other PS already sent the first username challenge to the user the session Id or all replies is unlocked by this PS.
     */
    private void handleRequest()
    {
        boolean bool = AuthLockSession.guardFlag != 0;
        Packet packet = (Packet)getPayload();
        Entry entry = (Entry)packet.getLinkId();
        // A wrong packet type, a missing option 147, an unknown mechanism id or no local lock each
        // get the reject reply, so the waiting peer gets option 4 = 0 instead of timing out.
        if(packet.type != Packet.AUTH_LOCK)
        {
            log.messageSink.warn("Received incorrect packet type. Type: {0}.", new Integer(packet.type));
            replyTo(getSender(), buildRejectReply(packet));
            return;
        }
        LcpOption lcpoption = packet.getAttribute(147);
        if(lcpoption == null)
        {
            log.messageSink.debug("Packet did not contain mandatory option.");
            replyTo(getSender(), buildRejectReply(packet));
            return;
        }
        NameValueAttribute lockAttribute = lcpoption.getTwoValueAttribute();
        String username = lockAttribute.getName().toString();
        String sessionId = lockAttribute.getFirstValue().toString();
        Integer mechanismId = packet.getAttribute(5).getIntegerValue();
        log.messageSink.trace("REQUEST: uid:{0} ses:{1} mech:{2}.", new Object[] { username, sessionId, mechanismId});
        AuthLockDatabase authlockdatabase = (AuthLockDatabase)databases.get(mechanismId);
        AuthLockSession authlocksession = null;
        if(authlockdatabase == null)
        {
            log.messageSink.trace("Had no database for mechanism id: {0}.", mechanismId);
            replyTo(getSender(), buildRejectReply(packet));
            return;
        }
        // does this PS hold a lock for the username?
        authlocksession = authlockdatabase.peekLock(username, sessionId);
        if(authlocksession.isNotExisting())
        {
            log.messageSink.trace("Had no lock for username {0}.", username);
            replyTo(getSender(), buildRejectReply(packet));
            return;
        }
        if(authlocksession.isLocked())
        {
            log.messageSink.debug("Had valid lock and now pass it over to the other PS.");
            if(bool)
                log.messageSink.debug("Invalid lock and now pass it over to the other PS.");
        } else
        {
            log.messageSink.debug("Invalid lock and now pass it over to the other PS.");
        }

        // The entry is removed whether it is LOCKED or INVALID, so the lock moves to the
        // requester. Example: local "alice" is owned by "A"; a peer asking with "A" gets LOCKED,
        // and one asking with "B" gets INVALID.
        authlocksession = authlockdatabase.releaseLock(username, sessionId);
        Packet reply = new Packet(Packet.TYPE_0541);
        // Copies the request's reference and link id, as buildRejectReply does, so the reply stays
        // tied to the request.
        reply.setReference(packet.getReference());
        reply.setLinkId(packet.getLinkId());
        reply.appendAttribute(new LcpOption(4, 1));
        NameValueAttribute releasedAttribute = new NameValueAttribute(new ByteValue(authlocksession.getUsername()), new ByteValue(authlocksession.getSessionId()), (short)authlocksession.getState());
        reply.appendAttribute(new LcpOption(147, releasedAttribute));
        replyTo(getSender(), reply);
    }

    /**
     * Carries only option 4 = 0 and no lock attribute, so broadcastRequest skips this peer.
     */
    private Packet buildRejectReply(Packet packet)
    {
        Packet reply = new Packet(Packet.TYPE_0541);
        reply.setLinkId(packet.getLinkId());
        reply.setReference(packet.getReference());
        reply.appendAttribute(new LcpOption(4, 0));
        return reply;
    }
}
