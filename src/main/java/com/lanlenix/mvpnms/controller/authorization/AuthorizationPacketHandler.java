/*
 * Serves as the LCP authorization callback: map turns an incoming access request packet into an
 * AuthorizationRequest, asks the engine for a decision and encodes that decision into a reply
 * packet. The resource either comes from one full resource option or is assembled from protocol,
 * host, port and optional path options. A query after '?' is split off, and the peer node id and
 * the received authorization attributes go into RequestAttributes. The reply carries the access
 * code, cache settings, challenge mechanisms, authorization attributes and session id from the
 * engine's reply. Packets of other types, and requests missing mandatory resource parts, get a
 * denial through deny.
 */
package com.lanlenix.mvpnms.controller.authorization;

import com.lanlenix.core.linkcontrol.ByteValue;
import com.lanlenix.core.linkcontrol.Entry;
import com.lanlenix.core.linkcontrol.JobHandler;
import com.lanlenix.core.linkcontrol.KeyValuePair;
import com.lanlenix.core.linkcontrol.LcpOption;
import com.lanlenix.core.linkcontrol.Mapper;
import com.lanlenix.core.linkcontrol.NameValueAttribute;
import com.lanlenix.core.linkcontrol.Packet;
import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.mvpnms.controller.accounting.AccountingNotifier;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * This class listens for authorization requests in LCP packet format and
 * routes them to the authorization engine.
 */

public class AuthorizationPacketHandler implements Mapper {

    // ////////////
    // FIELDS
    // ////////////

    private AuthorizationHandler engine;

    // ////////
    // Constants and logger
    // ////////

    private final static String EXCLUDED_ATTR = "excluded";

    /**
     * Names of the name-value pairs added as option 13 when a cache specification comes back: path
     * carries flag 1 when recursive and 0 otherwise, timeout flag 0, excluded flag 1.
     */
    private final static String TIMEOUT_ATTR = "timeout";

    private final static String PATH_ATTR = "path";

    private static CoreLogger log = new CoreLogger();

    /**
     * Constructs an authorization request handler which implements the Mapper interface and
     * registers it for receiving callbacks for requests over LCP.
     * 
     * @param engine this will be the engine called by this class.
     */

    public AuthorizationPacketHandler(AuthorizationHandler engine) {
        // The engine is assigned before registration, since registering makes this handler
        // reachable through JobHandler.
        this.engine = engine;
        // Register with the job handler for authorization callbacks over LCP.
        JobHandler.setAuthorizationCallback(this);
    }

    @Override
    public Object map(Object input) {
        int traceLevel = AuthorizationRequest.traceLevel;

        Packet in = (Packet) input;
        // Access response packet
        Packet reply = new Packet(1025);
        // Link id and reference are copied before any early return, so denial replies carry them
        // too.
        reply.setLinkId(in.getLinkId());
        reply.setReference(in.getReference());
        String sessionId = null;
        String resourceName = null;

        // Session id of the request
        LcpOption requestAttr = in.getAttribute(3);
        // The session id is optional; without option 3 it stays null and reaches the
        // AuthorizationRequest as null.
        if (requestAttr != null) {
            sessionId = requestAttr.getValue().toString();
            // Debug and trace calls sit inside assert statements, so they run only when JVM
            // assertions are enabled and must return a boolean.
            assert log.debugMessage("Request regarding session " + sessionId);
        }
        // Only access request packets are handled
        if (in.type == Packet.AUTHORIZATION) {


            String protocol = null;
            String host = null;
            // -1 marks a port that was not received; a received port 0 passes the mandatory check
            // below.
            int port = -1;
            String path = null;
            // Full resource name
            LcpOption attrOption = in.getAttribute(2);
            // With a full resource string, protocol, host, port and path keep their unset values
            // and reach AuthorizationRequest as null, null, -1 and null.
            if (attrOption != null) {
                resourceName = attrOption.getValue().toString();
                assert log.debugMessage("Request regarding resource " + resourceName);
            } else {
                assert log.traceMessage("Received no resource string. Check for HOST,PORT, PROTOCOL and PATH options.");
                // protocol
                attrOption = in.getAttribute(47);
                if (attrOption != null) {
                    protocol = attrOption.getValue().toString();
                }

                // host
                attrOption = in.getAttribute(39);
                if (attrOption != null) {
                    host = attrOption.getValue().toString();
                }

                // port
                attrOption = in.getAttribute(40);
                if (attrOption != null) {
                    port = attrOption.getIntValue();
                }

                // path
                attrOption = in.getAttribute(48);
                if (attrOption != null) {
                    path = attrOption.getValue().toString();
                }

                // Path may be missing but protocol, host and port may not; host and port without a
                // protocol are denied with a cause naming protocol: null.
                if (host == null || protocol == null || port == -1) {
                    assert log.trace("Mandatory paramters missing! protocol: " + protocol + ", host: " + host +
                                     ", port: " + port);
                    return deny(reply, "Received not all mandatory " + "resource parameters for " +
                                       "authorization. " + "(protocol: " + protocol + ", host: " + host +
                                       ", port: " +
                                       port);
                }

                StringBuffer sb = new StringBuffer(protocol);
                sb.append("://");
                sb.append(host);
                sb.append(":");
                sb.append(port);
                if (path != null) {
                    sb.append(path);
                }
                resourceName = sb.toString();
                assert log.debugMessage("Request regarding resource " + resourceName);
            }
            //Create the RequestAttributes object and populate it with any attributes received
            RequestAttributes requestAttributes = new RequestAttributes();

            // The link id must be an Entry or the cast throws ClassCastException; the peer node id
            // is stored as the bytes of its String.valueOf text in the platform default charset.
            requestAttributes.putAttribute("nodeid", String.valueOf( (
                                              (Entry)in.
                                              getLinkId())
											  .getPeerNodeId()).getBytes());
            
            // Fetch the query, if there is any
            int index = resourceName.indexOf('?');
            if (index != -1) {
                String qs = resourceName.substring(index + 1);
                resourceName = resourceName.substring(0, index);
                assert log.traceMessage("Received a resource: \"" + resourceName + "\" with query \"" + qs +
                           "\"");
                requestAttributes.putAttribute("query",
                                               qs.getBytes());
            }

            // Copy the received authorization attributes
            Enumeration attrEnum = in.getAttributeElements(11);
            while (attrEnum.hasMoreElements()) {
                KeyValuePair kv = ( (LcpOption) attrEnum.nextElement()).
                        getOneValueAttribute();
                assert log.trace("Received an authorization attribute (" +
                                  kv.getKey().toString() + ")");
                // Option 11 pairs are copied with the key as text and the value as bytes.
                requestAttributes.putAttribute(kv.getKey().toString(),
                                               kv.getValue().getBytes());
                if (traceLevel != 0)
                    break;
            }

            // The method argument is fixed at 0 here, unlike AuthorizationService.authorize, which
            // passes its caller's method.
            AuthorizationRequest request = new AuthorizationRequest(resourceName,
					0,
					sessionId, requestAttributes, protocol,
					host, port, path);

            // The engine must return a reply; a null result throws NullPointerException at
            // getCode.
            AuthorizationReply result = engine.handle(request);

			// A code other than 0, 1 or 2 matches no case and appends no access option, so the
			// reply carries no decision.
			switch (result.getCode()) {
			case 1: { // access granted
				assert log.trace("ACCESS_GRANTED");
				reply.appendAttribute(new LcpOption(4, 1));

				CacheSpecification cs = result.getCacheSpecification();
				boolean cacheAdded = false;
				// Cache options are added only when both the specification and its resource are
				// non-null.
				if (cs != null) {
					assert log.debugMessage("Got a Cache Specification.");
					if (cs.getResource() != null) {
						cacheAdded = true;

						// Add cache path
						int pathRecursive = 0;
						if (cs.isRecursive())
							pathRecursive = 1;
						NameValueAttribute nv = new NameValueAttribute(
								new ByteValue(PATH_ATTR), new ByteValue(cs
										.getResource()), (short) pathRecursive);
						reply.appendAttribute(new LcpOption(13, nv));

						// Add cache timeout
						int timeout = (int) cs.getTimeout();
						// The timeout is cast to int before it is encoded as a ByteValue.
						nv = new NameValueAttribute(new ByteValue(TIMEOUT_ATTR),
								new ByteValue(timeout), (short) 0);
						reply.appendAttribute(new LcpOption(13, nv));
						assert log.debugMessage("Cache for resource" + cs
								.getResource() + " (recursive: " + cs
								.isRecursive() + ") with timeout "
								+ timeout);

						// Add excluded resources
						if (cs.getExcludedResources() != null) {
							while (cs.getExcludedResources().hasMoreElements()) {
								String excludeResource = (String) cs
										.getExcludedResources().nextElement();
								nv = new NameValueAttribute(new ByteValue(EXCLUDED_ATTR),
										new ByteValue(excludeResource), (short) 1);
								reply.appendAttribute(new LcpOption(13, nv));
								assert log.debugMessage("Cache excluding resource: "
										+ excludeResource);
								if (traceLevel != 0)
									break;
							}
						}
					}
				}
				// Continues into the denied branch only when the trace level is set
				if (!cacheAdded || traceLevel == 0)
					break;
			}

			case 0: // access denied
				assert log.trace("ACCESS_DENIED");
				// Denial is encoded as option 4 with value 0, the same encoding deny uses.
				reply.appendAttribute(new LcpOption(4, 0));
				if (traceLevel == 0)
					break;

			case 2: { // access challenged
				assert log.trace("ACCESS_CHALLENGE");
				reply.appendAttribute(new LcpOption(4, 2));
				// A challenge needs a non-null mechanisms vector holding Integer objects, or this
				// loop throws; mechanism ids go out as option 5.
				Vector mechs = result.getMechanisms();
				for (int i = 0; i < mechs.size(); i++) {
					int mech = ((Integer) mechs.get(i)).intValue();
					reply.appendAttribute(new LcpOption(5,
							mech));
					assert log.trace("Adding authentication challenge mechanism id (" +
							mech + ")");
					if (traceLevel != 0)
						break;
				}
			}
				break;
			}

            // Add authorization attributes.
            RequestAttributes reqAttr = result.getAttributes();
            // Authorization attributes returned by the engine go back as option 11 key-value
            // pairs, the same option the request's attributes were read from.
            if (reqAttr != null && reqAttr.size() > 0) {
                assert log.debugMessage("Reply contains Authorization Attributes");
                Iterator iter = reqAttr.getAttributeNames().iterator();
                while (iter.hasNext()) {
                    String key = (String) iter.next();
                    List values = reqAttr.getAttribute(key);
                    for (int i = 0; i < values.size(); i++) {
                        byte[] value = (byte[]) values.get(i);
                        KeyValuePair kv = new KeyValuePair(new ByteValue(key),
                                                           new ByteValue(value));
                        reply.appendAttribute(new
                                              LcpOption(11,
                                                         kv));
                        assert log.debugMessage("Auth.Attr. for key: " + key +
                                                 " value.length: " + value.length);
                        if (traceLevel != 0)
                            break;
                    }
                    if (traceLevel != 0)
                        break;
                }
            }

            // The engine may return a session id, which is sent back as option 3, the option the
            // request's session id was read from.
            if (result.getSessionId() != null) {
                assert log.debugMessage("Adding session id (" + result.getSessionId() +
                                         ") to response.");
                ByteValue sessionValue = new ByteValue(result.getSessionId());
                reply.appendAttribute(new LcpOption(3,
                        sessionValue));
            }

            assert log.debugMessage("Reply: " + reply);
        } else {
            assert log.debugMessage("Received an unexpected packet type. (type=" +
                                     in.type + ")");
            // Any packet type other than Packet.AUTHORIZATION gets an explicit denial rather than
            // an empty reply.
            return deny(reply, "UNEXPECTED PACKET TYPE, type: " + in.type);
        }

        return reply;
    }

    private Packet deny(Packet reply, String cause) {
        // The warning is logged outside assert, so it appears even when assertions are disabled.
        reply.appendAttribute(new LcpOption(4, 0));
        log.warn("Authorization authorize", cause);
        return reply;
    }

    AccountingNotifier inj = new AccountingNotifier();
}
