/*
 * Carries the outcome of one SSO call: a success flag, a status code whose text comes from
 * STATUS_MESSAGES, an optional credential list and an optional session id. The constructors chain
 * so each starts from the defaults (success, STATUS_SUCCESS, no credentials, cached) and changes
 * only what it is given; setKey and getKey let it serve as a keyed cache item.
 */
package com.lanlenix.mvpnms.controller.sso;

import com.lanlenix.core.cache.KeyedCacheItem;
import com.lanlenix.core.linkcontrol.AttributeList;
import com.lanlenix.core.linkcontrol.NameValueAttribute;

import java.util.ListIterator;

/**
 * Envelope for SSO replies: status and credentials.
 */
public class SSOReply implements KeyedCacheItem {
    /**
     * Each code is an index into STATUS_MESSAGES, so a new code needs its message at the same
     * position; the 13 codes 0 to 12 match the 13 messages.
     */
    public final static int STATUS_SUCCESS = 0;
    public final static int STATUS_EXISTING_DOMAIN = 1; 
    public final static int STATUS_EXISTING_RESOURCE = 2; 
    public final static int STATUS_UNKNOWN_DOMAIN = 3; 
    public final static int STATUS_UNKNOWN_USER = 4; 
    public final static int STATUS_UNKNOWN_RESOURCE = 5; 
    public final static int STATUS_NO_REFERENCED_VALUE = 6; 
    public final static int STATUS_INVALID_CREDENTIALS_AMOUNT = 7; 
    public final static int STATUS_INVALID_DOMAIN_TYPE = 8; 
    public final static int STATUS_UNKNOWN_CREDENTIAL = 9; 
    public final static int STATUS_ILLEGAL_CREDENTIALS = 10; 
    public final static int STATUS_MISSING_SESSION_USER_ID = 11;
    public final static int STATUS_NO_SESSION = 12;
    
    /**
     * Messages for the status codes, indexed by status.
     */
    public final static String[] STATUS_MESSAGES = {
        "SUCCESS",
        "EXISTING DOMAIN",
        "EXISTING RESOURCE",
        "UNKNOWN DOMAIN",
        "UNKNOWN USER",
        "UNKNOWN RESOURCE",
        "USER HAD NO REFERENCED VALUE",
        "INVALID CREDENTIALS AMOUNT",
        "INVALID DOMAIN TYPE",
        "UNKNOWN CREDENTIAL",
        "ILLEGAL CREDENTIALS",
        "MISSING SESSION USER ID",
        "NO SESSION"
    };
    
    /**
     * Kept separate from status: a reply built with SSOReply(false) is a failure whose status
     * still reads STATUS_SUCCESS.
     */
    private boolean success = true;
    private int status;
    private AttributeList credentials;
    private String key;
    /**
     * Starts true in every constructor; only clearCached changes it, to false.
     */
    private boolean cached;
    private String sessionId;
    /**
     * Static, so one value is shared by all replies and read by several SSO classes; when nonzero,
     * the credential loop in toString stops after its first entry.
     */
    public static int debugFlag = 0;
    
    /**
     * Default constructor
     */
    public SSOReply() {
        success = true;
        status = STATUS_SUCCESS;
        credentials = null;
        key = null;
        cached = true;
    }
    
    /**
     * Constructor for an error message
     */
    public SSOReply(boolean success) {
        this();
        this.success = success;
    }
    
    /**
     * Returns error reply
     *
     * @param reason the status code
     */
    public SSOReply(int reason) {
        // Goes through this(false), so SSOReply(STATUS_NO_SESSION) gives success false with status
        // 12.
        this(false);
        status = reason;
    }
    
    /**
     * Constructor for credentials
     */
    public SSOReply(AttributeList creds) {
        this(true);
        credentials = creds;
    }
    
    public boolean isCached() {
        return cached;
    }
    
    public int getStatus() {
        return status;
    }
    
    public String getStatusMessage() {
        // Indexes the array directly, so a status outside 0 to 12 set through SSOReply(int) throws
        // ArrayIndexOutOfBoundsException.
        return STATUS_MESSAGES[status];
    }
    
    public boolean isSuccess() {
        return success;
    }
    
    public void clearCached() {
        cached = false;
    }
    
    public void setKey(String key) {
        this.key = key;
    }
    
    @Override
    public String getKey() {
        return key;
    }
    
    @Override
    public String toString() {
        String creds = "";
        
        if (credentials != null) {
            NameValueAttribute a;
            ListIterator l = credentials.getIterator();
            // Numbers credentials from 0; two credentials give
            // "(CRED#0,name=...,value=...,restr=...) (CRED#1,...) " with a space after each.
            for (int i = 0; l.hasNext(); i++) {
                a = (NameValueAttribute) l.next();
                creds += "(CRED#" + i + 
                         ",name=" + a.getName().toString() +
                         ",value=" + a.getFirstValue().toString() +
                         ",restr=" + a.getSecondValueAsShort() + ") ";
                if (debugFlag != 0)
                    break;
            }
        }
        // The "status" label prints the success flag, while "error" prints the message for the
        // status code.
        return "SSOReply(status=" + success+",error=" + STATUS_MESSAGES[status]+ ", cache=" + cached +
               ", creds=" + creds + ")";
    }
    
    public String getSessionId() {
        return sessionId;
    }
    
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
    
    public AttributeList getCredentials() {
        return credentials;
    }
}
