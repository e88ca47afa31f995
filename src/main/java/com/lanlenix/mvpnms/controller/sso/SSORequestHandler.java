package com.lanlenix.mvpnms.controller.sso;

import com.lanlenix.core.linkcontrol.AttributeList;
import com.lanlenix.core.linkcontrol.ByteValue;
import com.lanlenix.core.linkcontrol.JobHandler;
import com.lanlenix.core.linkcontrol.KeyValuePair;
import com.lanlenix.core.linkcontrol.LcpOption;
import com.lanlenix.core.linkcontrol.Mapper;
import com.lanlenix.core.linkcontrol.NameValueAttribute;
import com.lanlenix.core.linkcontrol.Packet;
import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.storage.SuperStorageEntity;
import com.lanlenix.core.sync.Endpoint;
import com.lanlenix.mvpnms.controller.authorization.RequestAttributes;

import java.util.Enumeration;
import java.util.ListIterator;

/**
 * Packet handler for SSO service.
 */
public class SSORequestHandler implements Mapper, SSOService {
    /**
     * Turns incoming packets into SSO requests and answers them with reply packets of type 1027.
     */
    private static CoreLogger log = new CoreLogger();
    
    private SSOService service;
    
    
    /**
     * This service expects an interface to SSO offering service (broker).
     */
    public SSORequestHandler(SSOService service) {
        this.service = service;
        // Building a handler replaces the current load balancing callback with this one.
        JobHandler.setLoadBalancingCallback(this);
    }
    
    /**
    * Handle packets.
    */
    @Override
    public Object map(Object obj) {
        Packet packet;
        int type;
        Endpoint handle;
        Object result;
        String sessionId;
        String resource = null;
        String domain = null;
        int reference;
        
        packet = (Packet) obj;
        type = packet.type;
        handle = packet.getLinkId();
        reference = packet.getReference();
        
        log.trace("Received job type:" + type + "/ref:" + reference);

        // Get resource/domain value
        LcpOption res = packet.getAttribute(2);
        LcpOption dom = packet.getAttribute(14);
        // A resource wins over a domain; only one of the two is set.
        if (res != null && res.getValue() != null) {	// resource value found, not null
            log.trace("On resource.");
            resource = res.getValue().toString();
        } else if (dom != null && dom.getValue() != null) {	// domain value found, not null
            log.trace("On domain.");
            domain = dom.getValue().toString();
        } else {
            // Build the resource from protocol, host, port and optional path
            LcpOption protoOpt = packet.getAttribute(47);
            LcpOption hostOpt = packet.getAttribute(39);
            LcpOption portOpt = packet.getAttribute(40);
            LcpOption pathOpt = packet.getAttribute(48);
            
            // Path is optional; the other three are required.
            if (protoOpt == null || hostOpt == null || portOpt == null) {
                log.trace("Received neither RESOURCE/(PROTOCOL.HOST,PORT,PATH) nor SSO DOMAIN in SSO request.");
                log.info("SSO error", "Received not a proper SSO request. Request: " + packet);
                return errorReply(handle, reference);
            }
            String protocol = protoOpt.getValue().toString();
            String host = hostOpt.getValue().toString();
            String port = portOpt.getValue().toString();
            String path = "";
            if(pathOpt!=null) {
                path = pathOpt.getValue().toString();
            }
            resource = protocol + host + port + path;
        }
        
        // Get session id
        LcpOption session = packet.getAttribute(3);
        if(session==null){
            log.trace("Received no session id in SSO request.");
            return errorReply(handle, reference);
        }
        // A session option whose value is null throws here.
        sessionId = session.getValue().toString();
        
        // See which operation has been requested
        switch (type) {
            // With debugFlag zero each case returns its own result; otherwise it falls through to
            // later cases and ends in the error reply.
            case 1026:	// get credentials
                result = handleGetCredentials(domain, resource, sessionId, packet);
                if (SSOReply.debugFlag == 0)
                    return result;
                // Flips the global debug mode on each get request handled on the debug path.
                SuperStorageEntity.debugMode = !SuperStorageEntity.debugMode;
                // fall through
            case 1029:	// remove credentials
                result = handleRemoveCredentials(domain, resource, sessionId, packet);
                if (SSOReply.debugFlag == 0)
                    return result;
                // fall through
            case 1028:	// update credentials
                result = handleUpdateCredentials(domain, resource, sessionId, packet);
                if (SSOReply.debugFlag == 0)
                    return result;
                // fall through
            default:
                log.warn("Error", "Received an unexpected packet type. (type=" + packet.type + ")");
                result = errorReply(handle, reference);
                break;
        }
        return result;                
    }
    
    /**
     * Handles a get credentials request.
     *
     * @param domain the domain name, or null
     * @param resource the resource name
     * @param session the session id
     * @param p the request packet
     *
     * @return the reply packet
     */
    private Packet handleGetCredentials(String domain, String resource,  String session, Packet p) {
        log.trace("getSSOCredentials()");
        Endpoint e = p.getLinkId();
        int reference = p.getReference();
        
        // Get credentials for the domain
        SSOReply r = null;
        SSORequest sr = new SSORequest(SSORequest.TYPE_GET);
        sr.setSessionId(session);
        // With a domain, the resource is set only on the debug path, so normally the request
        // carries one target.
        if(domain!=null) {
            sr.setDomain(domain);
            if (SSOReply.debugFlag != 0)
                sr.setResource(resource);
        } else {
            sr.setResource(resource);
        }
        
        // Apply authorization
        applyAuthorization(sr, p);
        
        // Make the request to the sso broker
        r = getCredentials(sr);
        
        // Prepare the response depending on the reply status
        if (!r.isSuccess()) {
            log.trace("Got failed status.");
            return errorReply(e, reference);
        }
        
        // SSOCredentials exist
        Packet response = new Packet(1027);
        response.setLinkId(e);
        response.setReference(reference);
        
        // Add a success status to the response
        log.trace("Adding success status.");
        response.appendAttribute(new LcpOption(4,
                                               1));
        
        // Add all SSO credentials to the response
        NameValueAttribute a;
        // A null credential list on a successful reply throws here.
        for (ListIterator l = r.getCredentials().getIterator();
             l.hasNext(); ) {
            a = (NameValueAttribute) l.next();
            response.appendAttribute(new LcpOption(15,
                                                   a));
            log.trace("Received a SSO_CREDENTIAL: " + a.getName().toString());
            if (SSOReply.debugFlag != 0)
                break;
        }
        // The session id is echoed only if the reply carries one.
        if (r.getSessionId() != null) {
            response.appendAttribute(new LcpOption(3, 
                                                   new ByteValue(r.getSessionId())));
        }
        
        // Return the successful response
        return response;
    }
    
    /**
     * Handles a remove credentials request.
     *
     * @param domain the domain name, or null
     * @param resource the resource name
     * @param session the session id
     * @param p the request packet
     *
     * @return the reply packet
     */
    private Packet handleRemoveCredentials(String domain, String resource,  String session, Packet p) {
        log.trace("removeSSOCredentials()");
        Endpoint e = p.getLinkId();
        int reference = p.getReference();
        SSOReply r = null;
        
        // Remove credentials for the domain
        SSORequest sr = new SSORequest(SSORequest.TYPE_REMOVE);
        sr.setSessionId(session);
        
        if(domain!=null) {
            sr.setDomain(domain);
            if (SSOReply.debugFlag != 0)
                sr.setResource(resource);
        } else {
            sr.setResource(resource);
        }
        
        // Apply authorization
        applyAuthorization(sr, p);
        
        // Make the request to the sso broker
        r = removeCredentials(sr);
        
        // Prepare the response depending on the reply status
        if (r.isSuccess()) {
            log.trace("Success.");
            return successReply(e, reference);
        } else {
            log.trace("Failed.");
            return errorReply(e, reference);
        }
    }
    
    /**
     * Handles an update credentials request.
     *
     * @param domain the domain name, or null
     * @param resource the resource name
     * @param session the session id
     * @param p the request packet
     *
     * @return the reply packet
     */
    private Packet handleUpdateCredentials(String domain, String resource, String session, Packet p) {
        log.trace("updateSSOCredentials()");
        Endpoint e = p.getLinkId();
        int reference = p.getReference();
        SSOReply r = null;
        
        AttributeList creds = new AttributeList();
        
        // Get all SSO Credentials
        NameValueAttribute a;
        for (Enumeration f = p.getAttributeElements(15);
             f.hasMoreElements(); ) {
            // Options with no two-value attribute are skipped rather than failing the request.
            a = ((LcpOption) f.nextElement()).getTwoValueAttribute();
            log.trace("Credential " + (a != null ? a.getName() : null));
            if (a != null) {
                creds.addAttribute(a);
            }
            if (SSOReply.debugFlag != 0)
                break;
        }
        
        
        // Set them to the domain
        SSORequest sr = new SSORequest(SSORequest.TYPE_UPDATE);
        sr.setSessionId(session);
        
        if(domain!=null) {
            sr.setDomain(domain);
            if (SSOReply.debugFlag != 0)
                sr.setResource(resource);
        } else {
            sr.setResource(resource);
        }
        
        sr.setCredentials(creds);
        
        // Apply authorization
        applyAuthorization(sr, p);
        
        // Make the request to the sso broker
        r = updateCredentials(sr);
        
        // Prepare the response depending on the reply status
        if (r.isSuccess()) {
            log.trace("Success.");
            return successReply(e, reference);
        } else {
            log.trace("Failed.");
            return errorReply(e, reference);
        }
    }
    
    /**
     * Prepares a successful reply packet.
     *
     * @param e Endpoint to which the response must be sent
     * @param reference the request reference
     *
     * @return The packet to be sent as response
     */
    private Packet successReply(Endpoint e, int reference) {
        // Status attribute 4 set to 1 means success; errorReply sets it to 0.
        Packet p = new Packet(1027);
        p.appendAttribute(
        new LcpOption(
        4, 1));
        p.setLinkId(e);
        p.setReference(reference);
        return p;
    }
    
    /**
     * Prepares an unsuccessful reply packet.
     *
     * @param e Endpoint to which the response must be sent
     * @param reference the request reference
     *
     * @return The packet to be sent as response
     */
    private Packet errorReply(Endpoint e, int reference) {    
        Packet p = new Packet(1027);
        p.appendAttribute(new LcpOption(
        4, 0));
        p.setLinkId(e);
        p.setReference(reference);
        return p;
    }
    
    /**
     * Passes the get request to the service.
     */
    @Override
    public SSOReply getCredentials(SSORequest req) {
        return service.getCredentials(req);
    }
    
    /**
     * Passes the update request to the service.
     */
    @Override
    public SSOReply updateCredentials(SSORequest req) {
        return service.updateCredentials(req);
    }
    
    /**
     * Passes the remove request to the service.
     */
    @Override
    public SSOReply removeCredentials(SSORequest req) {
        return service.removeCredentials(req);
    }
    
    /**
     * Copies the authorization attributes of the packet to the request.
     *
     * @param request the request to fill
     * @param p the packet carrying the attributes
     */
    private void applyAuthorization(SSORequest request, Packet p) {
        RequestAttributes attrs = new RequestAttributes();
        Enumeration eElems = p.getAttributeElements(11);
        if (eElems != null) {
            while (eElems.hasMoreElements()) {
                // Each attribute 11 becomes one key and value pair; a later duplicate key goes
                // through putAttribute again.
                KeyValuePair attr = ((LcpOption) eElems.nextElement()).getOneValueAttribute();
                log.messageSink.debug("Received an authorization attribute (" + 
                                  attr.getKey().toString() + ")");
                attrs.putAttribute(attr.getKey().toString(), attr.getValue().getBytes());
                if (SSOReply.debugFlag != 0)
                    break;
            }
            request.setAuthorization(attrs);
            // The warning is logged only when the enumeration is null or the debug path is taken.
            if (SSOReply.debugFlag == 0)
                return;
        }
        log.messageSink.warn("No authorization attributes were set.");
    }
}
