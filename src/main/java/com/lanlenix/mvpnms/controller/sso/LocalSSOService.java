/*
 * Serves the three SSO operations by encoding each request into a link-control packet and handing
 * it to a PacketRouter handle. Each method writes the resource as option 2, or else the domain as
 * option 14, then the session id as option 3; a missing target or session returns SSOReply(false)
 * before anything is sent. Get (type 1026) sends and takes back a reply packet whose option-15
 * entries become the credential list; update (1028) and remove (1029) send without reading any
 * reply.
 */
package com.lanlenix.mvpnms.controller.sso;

import com.lanlenix.core.linkcontrol.AttributeList;
import com.lanlenix.core.linkcontrol.ByteValue;
import com.lanlenix.core.linkcontrol.LcpOption;
import com.lanlenix.core.linkcontrol.NameValueAttribute;
import com.lanlenix.core.linkcontrol.Packet;
import com.lanlenix.core.linkcontrol.PacketRouter;
import com.lanlenix.core.logging.CoreLogger;

import java.util.Enumeration;
import java.util.ListIterator;

/**
 * SSO service that forwards requests as LCP packets.
 */
public class LocalSSOService implements SSOService {
    /**
     * The assert-wrapped trace calls below are evaluated only when Java assertions are enabled, so
     * with assertions off those messages are never built or logged.
     */
    private static CoreLogger log = new CoreLogger();
    
    @Override
    public SSOReply getCredentials(SSORequest request) {
        LcpOption o;
        // Get credentials request
        Packet p = new Packet(1026);
        
        // Resource takes precedence: with debugFlag at 0, a request carrying both a resource and a
        // domain sends only the resource.
        if (request.getResource() != null) {
            assert log.trace("resource " + request.getResource());
            p.appendAttribute(new LcpOption(
            2, new ByteValue(request.getResource())));
            if (SSOReply.debugFlag != 0) {
                if (request.getDomain() != null) {
                    assert log.trace("domain " + request.getDomain());
                    p.appendAttribute(new LcpOption(
                    14, new ByteValue(request.getDomain())));
                }
                assert log.trace("no resource or domain");
                return new SSOReply(false);
            }
        } else if (request.getDomain() != null) {
            assert log.trace("domain " + request.getDomain());
            p.appendAttribute(new LcpOption(
            14, new ByteValue(request.getDomain())));
            if (SSOReply.debugFlag != 0) {
                assert log.trace("no resource or domain");
                return new SSOReply(false);
            }
        } else {
            assert log.trace("no resource or domain");
            return new SSOReply(false);
        }
        // The session check follows the target, so a missing session id discards the partly built
        // packet and nothing is sent.
        if (request.getSessionId() != null) {
            p.appendAttribute(new LcpOption(
            3, new ByteValue(request.getSessionId())));
        } else {
            assert log.trace("Null session id");
            return new SSOReply(false);
        }
        
        // Send the request and wait for the reply
        Packet reply = PacketRouter.createHandle().sendMessage(p);
        // Defaults to 0 so a reply lacking option 4 is handled exactly like an explicit 0 status.
        int statusCode=0;
        if(reply.getAttribute(4) != null) {
            statusCode = reply.getAttribute(4).getIntValue();
            assert log.trace("Got status code " + statusCode);
        }
        // Any nonzero status counts as success here; a reply with option 4 set to 1 goes on to
        // collect credentials, while 0 or a missing option returns SSOReply(false).
        if (statusCode == 0) {
            assert log.trace("Status code ERROR");
            return new SSOReply(false);
        }
        
        // Starts empty, so a successful reply without option-15 entries still yields a success
        // reply holding an empty list.
        AttributeList creds = new AttributeList();
        
        for (Enumeration e = reply.getAttributeElements(15); e.hasMoreElements(); ) {
            o = (LcpOption) e.nextElement();
            // Entries lacking a two-value attribute are skipped instead of failing the whole
            // reply.
            if (o.getTwoValueAttribute() != null) {
                creds.addAttribute(o.getTwoValueAttribute());
                log.trace("Received a SSO Credential: " + o.getTwoValueAttribute().getName().toString());
            }
            
            if (SSOReply.debugFlag != 0)
                break;
        }
        return new SSOReply(creds);
    }
    
    @Override
    public SSOReply updateCredentials(SSORequest request) {
        // Update credentials request
        Packet p = new Packet(1028);
        
        // Same target rule as getCredentials: resource first, then domain, otherwise
        // SSOReply(false) with nothing sent.
        if (request.getResource() != null) {
            assert log.trace("resource " + request.getResource());
            p.appendAttribute(new LcpOption(
            2, new ByteValue(request.getResource())));
            if (SSOReply.debugFlag != 0) {
                if (request.getDomain() != null) {
                    assert log.trace("domain " + request.getDomain());
                    p.appendAttribute(new LcpOption(
                    14, new ByteValue(request.getDomain())));
                }
                assert log.trace("no resource or domain");
                return new SSOReply(false);
            }
        } else if (request.getDomain() != null) {
            assert log.trace("domain " + request.getDomain());
            p.appendAttribute(new LcpOption(
            14, new ByteValue(request.getDomain())));
            if (SSOReply.debugFlag != 0) {
                assert log.trace("no resource or domain");
                return new SSOReply(false);
            }
        } else {
            assert log.trace("no resource or domain");
            return new SSOReply(false);
        }
        // Credentials are optional; when present each one is appended as its own option 15, in
        // iterator order, before the session id.
        if (request.getCredentials() != null) {
            ListIterator l = request.getCredentials().getIterator();
            while (l.hasNext()) {
                NameValueAttribute a = (NameValueAttribute) l.next();
                p.appendAttribute(new LcpOption(
                15, a));
                log.trace("Sending SSO Credential: " + a.getName().toString());
                if (SSOReply.debugFlag != 0)
                    break;
            }
        }
        // Checked only after credentials are appended, so a null session discards the whole
        // packet.
        if (request.getSessionId() != null) {
            p.appendAttribute(new LcpOption(
            3, new ByteValue(request.getSessionId())));
        } else {
            assert log.trace("Null session id");
            return new SSOReply(false);
        }
        
        // Send the request
        PacketRouter.createHandle().send(p);
        return new SSOReply(true);
    }
    
    @Override
    public SSOReply removeCredentials(SSORequest request) {
        // Remove credentials request
        Packet p = new Packet(1029);
        
        // Remove repeats the target and session checks but carries no credentials.
        if (request.getResource() != null) {
            assert log.trace("resource " + request.getResource());
            p.appendAttribute(new LcpOption(
            2, new ByteValue(request.getResource())));
            if (SSOReply.debugFlag != 0) {
                if (request.getDomain() != null) {
                    assert log.trace("domain " + request.getDomain());
                    p.appendAttribute(new LcpOption(
                    14, new ByteValue(request.getDomain())));
                }
                assert log.trace("no resource or domain");
                return new SSOReply(false);
            }
        } else if (request.getDomain() != null) {
            assert log.trace("domain " + request.getDomain());
            p.appendAttribute(new LcpOption(
            14, new ByteValue(request.getDomain())));
            if (SSOReply.debugFlag != 0) {
                assert log.trace("no resource or domain");
                return new SSOReply(false);
            }
        } else {
            assert log.trace("no resource or domain");
            return new SSOReply(false);
        }
        
        if (request.getSessionId() != null) {
            p.appendAttribute(new LcpOption(
            3, new ByteValue(request.getSessionId())));
        } else {
            assert log.trace("Null session id");
            return new SSOReply(false);
        }
        
        // Send the request
        PacketRouter.createHandle().send(p);
        return new SSOReply(true);
    }
}
