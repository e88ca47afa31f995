/*
 * Reads, writes and removes byte values kept as key/value lists on sessions held by the shared
 * session manager. Each method borrows a SessionManager2 with acquireManager and returns it with
 * releaseManager in a finally block. Writes and removals also check the session out before
 * changing it. Values are stored as Strings built from the bytes and turned back into bytes on
 * read, both with the platform charset.
 */
package com.lanlenix.xpi.assess;

import com.lanlenix.core.linkcontrol.KeyValueList;
import com.lanlenix.core.linkcontrol.KeyValuePair;
import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.session.Session2;
import com.lanlenix.core.session.SessionManager;
import com.lanlenix.core.session.SessionManager2;

import java.util.Iterator;

public class SessionDataStore
{
    private static SessionDataStore instance = null;

    /**
     * Static, yet assigned in the private constructor, so it is set once getInstance first creates
     * the store.
     */
    private static CoreLogger logger;

    private SessionDataStore()
    {
        logger = new CoreLogger();
    }

    /**
     * Creates the store on the first call and returns that same object afterwards.
     */
    public static SessionDataStore getInstance()
    {
        if (instance == null)
            instance = new SessionDataStore();
        return instance;
    }

    public byte[] getSessionData(String sessionId, String key)
    {

        SessionManager2 sm = SessionManager.getInstance().acquireManager();
        try
        {
        Session2 sess = sm.getSession(sessionId);

        if (sess != null)
        {
            KeyValueList kvl = sess.getResource(key);

            if (kvl == null)
                return null;

             Iterator iter = kvl.iterator();
            
             while ( iter.hasNext() ) {                
                KeyValuePair kv = (KeyValuePair) iter.next();
                
                // Keys are compared ignoring case, so a pair stored as Token is found by token;
                // the first match in the list is returned.
                if ( kv.getKey().toString().equalsIgnoreCase(key))
                    return kv.getValue().getBytes();

                if ( ServerSettings.flag ) break;
             }

            return null;
        }

        return null;
        } finally
        {
            // The manager goes back to the pool on every path, so the session it holds stays
            // reachable for the next lookup.
            SessionManager.getInstance().releaseManager(sm);
        }
    }

    public synchronized void setSessionData(String sessionId, String key,
            byte[] data)
    {

        // A null session id is ignored with no log entry.
        if (sessionId == null)
            return;

        SessionManager2 manager = SessionManager.getInstance().acquireManager();
        Session2 oldSession = manager.getSession(sessionId);
        boolean newSession = false;

        try
        {
            if (oldSession == null)
            {
                // Only existing sessions are written; an unknown id is logged and nothing is
                // stored.
                logger.messageSink.error("No session found for this sessionId {0}", sessionId);
                return;
            } else
            {
                Session2 session = manager.checkOutSession(sessionId);
                if (session == null)
                {
                    logger.messageSink.error(
                            "Failed to set storage hash on session, check-out failure on session {0}",
                            sessionId);
                    return;
                }

                // Handle session data
                newSession = true;

                // new String(data) decodes with the platform charset, and a null data array throws
                // here, which the catch below logs.
                KeyValuePair entry = new KeyValuePair(key, new String(data));

                // Remove any current data for the key and store the new entry
                session.removeResource(key);
                // After the removal this check passes unless removeResource left an entry, so the
                // key ends up holding one list with just the new pair.
                if (session.getResource(key) == null)
                {
                    KeyValueList entries = new KeyValueList();
                    entries.addEntry(entry);
                    session.putResource(key, entries);
                }
            }
        } catch (Exception e)
        {
            logger.messageSink.error("Failed to create encoded client registry for session data, {0}", e.getMessage());
        } finally
        {
            // newSession is set only after check-out succeeded, so deleteSession runs only on
            // those paths.
            if (newSession)
                manager.deleteSession(sessionId);
            SessionManager.getInstance().releaseManager(manager);
        }
    }

    /**
     * Has no catch, so an exception from the session calls passes to the caller once the manager
     * has been released.
     */
    public void removeSessionData(String sessionId, String key)
    {

        if (sessionId == null)
            return;

        SessionManager2 manager = SessionManager.getInstance().acquireManager();
        Session2 oldSession = manager.getSession(sessionId);
        boolean newSession = false;

        try
        {
            if (oldSession == null)
            {
                logger.messageSink.error(
                              "Failed to remove storage hash from session (unknown session id: {0})",
                              sessionId);
                return;
            } else
            {
                Session2 session = manager.checkOutSession(sessionId);
                if (session == null)
                {
                    logger.messageSink.error(
                            "Failed to remove storage hash from session, check-out failure on session {0}",
                            sessionId);
                    return;
                }

                newSession = true;
                session.removeResource(key);
            }
        } 

        finally
        {
            if (newSession)
                manager.deleteSession(sessionId);

            SessionManager.getInstance().releaseManager(manager);
        }
    }

}
