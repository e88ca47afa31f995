/*
 * Holds one username lock as it is stored in AuthLockDatabase and sent between Policy Servers: the
 * username, the session id that owns it, and a state code that indexes STATE_NAMES. A new object
 * starts LOCKED. invalidateIfNotOwned lowers the state to INVALID in place and returns the same
 * object, and NOT_EXISTING marks a lock that was not found.
 */
package com.lanlenix.mvpnms.authentication.radius.authlock;

//used as object when synchronizing between the PS's
public class AuthLockSession
{

    public String username = null;

    public String sessionId = null;

    public int state = STATE_LOCKED;

    /**
     * Order must match the state constants 0, 1 and 2, because getStateName indexes the array
     * directly; a state outside that range, for example one read from a peer's packet, makes it
     * throw.
     */
    public String STATE_NAMES[] = { "LOCKED", "INVALID", "NOTEXISTING"};
    
    public static final int STATE_LOCKED = 0;

    public static final int STATE_INVALID = 1;

    public static final int STATE_NOT_EXISTING = 2;
    
    public static int guardFlag;

    public AuthLockSession(String username, String sessionId)
    {
        this.username = username;
        this.sessionId = sessionId;
        state = STATE_LOCKED;
    }

    public String getSessionId()
    {
        return sessionId;
    }

    public int getState()
    {
        return state;
    }

    public String getUsername()
    {
        return username;
    }

    /**
     * Package-private, so states are set only from this package, by the database sentinel and the
     * distributor's decoding.
     */
    void setState(int state)
    {
        this.state = state;
    }

    public boolean isLocked()
    {
        return state == STATE_LOCKED;
    }

    public boolean isNotLocked()
    {
        return state != STATE_LOCKED;
    }

    public String getStateName()
    {
        return STATE_NAMES[state];
    }

    public static AuthLockSession createNotExisting()
    {
        AuthLockSession als = new AuthLockSession("", "");
        als.setState(STATE_NOT_EXISTING);
        return als;
    }

    public AuthLockSession invalidateIfNotOwned(String sessionId)
    {
        // Never raises INVALID back to LOCKED. Example: owned by "A", a call with "a" leaves the
        // state as it is because the match ignores case, while "B" makes it INVALID.
        if(!isOwnedBy(sessionId))
        {
            setState(STATE_INVALID);
        }
        return this;
    }

    public boolean isOwnedBy(String sessionId)
    {
        // A null session id on either side never counts as owner, because the field is checked
        // first and equalsIgnoreCase(null) is false.
        if(this.sessionId != null && this.sessionId.equalsIgnoreCase(sessionId))
            return true;
        else
            return false;
    }

    public boolean isNotExisting()
    {
        return state == STATE_NOT_EXISTING;
    }

    @Override
    public String toString()
    {
        return "AuthLockSession(uid:" + username + ", state:" + getStateName() + ", sid:" + sessionId + ")";
    }

}
