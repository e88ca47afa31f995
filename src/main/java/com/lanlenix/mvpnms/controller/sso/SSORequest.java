package com.lanlenix.mvpnms.controller.sso;

import com.lanlenix.core.linkcontrol.AttributeList;
import com.lanlenix.mvpnms.controller.authorization.RequestAttributes;

/**
 * Envelope for SSO requests.
 */
public class SSORequest {
    /**
     * Type codes carried in the request; a request made with the default constructor has type 0,
     * the same as get.
     */
    public final static int TYPE_GET = 0;

    public final static int TYPE_UPDATE = 1;

    public final static int TYPE_REMOVE = 2;
    
    private int type;
    private String resource;
    private String sessionId;
    private AttributeList credentials;
    private String domain;
    private RequestAttributes authorization;

    /**
     * Default constructor
     */
    public SSORequest() {
    }
    
    /**
     * Constructor setting the operation type (get,update,remove)
     */
    public SSORequest(int type) {
        this.type = type;
    }
    
    /**
     * Sets the target resource name
     */
    public void setResource(String r) {
        resource = r;
    }
    
    /**
     * Sets the session id of the user
     */
    public void setSessionId(String id) {
        sessionId = id;
    }

    /**
     * Sets the shared credentials to update
     */
    public void setCredentials(AttributeList creds) {
        credentials = creds;
    }

    /**
     * Sets the target domain name
     */
    public void setDomain(String d) {
        domain = d;
    }

    /**
     * Gets the operation type (get, update, remove)
     */
    public int getType() {
        return type;
    }

    /**
     * Sets the operation type
     */
    public void setType(int t) {
        type = t;
    }
    
    /**
     * Get credentials
     */
    public AttributeList getCredentials() {
        return credentials;
    }

    /**
     * Get resource name
     */
    public String getResource() {
        return resource;
    }

    /**
     * Get session id
     */
    public String getSessionId() {
        return sessionId;
    }
    
    
    /**
     * Get domain name
     */
    public String getDomain() {
        return domain;
    }

    public RequestAttributes getAuthorization() {
        return authorization;
    }

    public void setAuthorization(RequestAttributes a) {
        authorization = a;
    }
}
