/*
 * Keeps one Policy Server's local table of username locks for a single mechanism id, and asks the
 * peer servers through the distributor before reading or creating an entry, so that a lock held
 * elsewhere moves here. The constructor registers the database with the distributor singleton
 * under its mechanism id, and clear unregisters it. Lookups return the stored AuthLockSession, set
 * to INVALID in place when the asking session id does not own it, or a shared NOT_EXISTING
 * sentinel when nothing is found.
 */
package com.lanlenix.mvpnms.authentication.radius.authlock;

import com.lanlenix.core.cache.LruCache;
import com.lanlenix.core.logging.CoreLogger;

import java.util.Hashtable;

public class AuthLockDatabase 
{
    /**
     * Maps each username to its AuthLockSession; reads and writes go through
     * synchronized(sessions) blocks, except clear and countLocks, which rely on Hashtable's own
     * per-call locking.
     */
    Hashtable sessions = new Hashtable();
    private static CoreLogger log = new CoreLogger();
    /**
     * Shared sentinel, with an empty username and session id, returned when no entry is found.
     */
    private static final AuthLockSession unknownLock = AuthLockSession.createNotExisting();

    private int mechanismId;
    public AuthLockDatabase(int mechanismId)
    {
        this.mechanismId = mechanismId;
        AuthLockDistributor.getInstance().registerDatabase(this, this.mechanismId);
        new LruCache(0);
    }

    /**
     * Never returns the sentinel, because addIfAbsent creates an entry owned by uid. Example:
     * "alice" is held by session "A", and lockUsername("alice", "B") returns A's stored entry, now
     * INVALID in the table too.
     */
    public AuthLockSession lockUsername(String username, String uid)
    {
        return acquireLock(username, uid, true).invalidateIfNotOwned(uid);
    }

    /**
     * Asks peers like lockUsername does but never creates an entry; an unknown username gives the
     * sentinel.
     */
    public AuthLockSession checkLock(String username, String uid)
    {
        AuthLockSession als = acquireLock(username, uid, false);
        if (als == null) return unknownLock;
        return als.invalidateIfNotOwned(uid);
    }

    /**
     * Reads only the local table without asking peers, which is what the distributor thread needs
     * when it answers a peer's request.
     */
    public AuthLockSession peekLock(String username, String uid)
    {
        AuthLockSession als = fetchLock(username, uid, false);
        if (als == null) return unknownLock;
        return als.invalidateIfNotOwned(uid);
    }

    /**
     * Removes the entry whoever owns it, since uid is not used, and returns it with its stored
     * state.
     */
    public AuthLockSession releaseLock(String username, String uid)
    {
        AuthLockSession als = removeLock(username);
        if (als == null) return unknownLock;
        return als;
    }

    private AuthLockSession removeLock(String username)
    {
        // Hashtable rejects null keys, so a null username is answered with the sentinel before any
        // lookup.
        if (username == null) return unknownLock;

        synchronized(sessions)
        {
            return (AuthLockSession)sessions.remove(username);
        }
    }

    private AuthLockSession acquireLock(String username, String uid, boolean addIfAbsent)
    {
        // Ask the other Policy Servers first; a lock they pass over is stored locally. The
        // sessions monitor is not held during the broadcast, as the distributor thread needs it
        // to answer the peers' requests (peekLock).
        AuthLockSession als = AuthLockDistributor.getInstance().requestLock(username, uid, mechanismId);
        synchronized(sessions)
        {
            // A lock passed over by a peer replaces any local entry for the username, keeping the
            // peer's session id and state; fetchLock then returns that entry.
            if(als.isNotExisting() == false)
            {
                sessions.put(username, als);
            }
            als = fetchLock(username, uid, addIfAbsent);
            return als;
        }
    }

    private AuthLockSession fetchLock(String username, String uid, boolean addIfAbsent)
    {
        synchronized(sessions)
        {
            AuthLockSession als = (AuthLockSession)sessions.get(username);
            if(als == null)
            {
                if(addIfAbsent == false)
                {
                    log.messageSink.trace("No ALS. No ADD. Username: {0}", username);
                    return null;
                }
                log.messageSink.trace("Had no ALS. Username: {0}", username);
                als = new AuthLockSession(username, uid);
                sessions.put(username, als);
                if(AuthLockSession.guardFlag != 0)
                    log.messageSink.trace("Had ALS. Username: {0}.", als.getUsername());
            }
            else
            {
                log.messageSink.trace("Had ALS. Username: {0}.", als.getUsername());
            }
            return als;
        }
    }

    public void clear()
    {
        sessions.clear();
        AuthLockDistributor.getInstance().unregisterDatabase(mechanismId);
    }

    Integer countLocks()
    {
        return new Integer(sessions.size());
    }
}
