/*
 * Tracks live HTTP sessions for the administration service as a servlet listener, keeping one
 * SessionEntry per session id in a map. The container's created and destroyed callbacks add and
 * remove entries, setSessionUserName attaches a user name to an entry, and getSessionInfos reports
 * only sessions that have a name. All map access synchronizes on the map itself.
 */
package com.lanlenix.administrator.session;

import com.lanlenix.core.logging.CoreLogger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

public class AdministrationServiceSessionManager implements HttpSessionListener {

    private static CoreLogger logger = new CoreLogger();

    private static AdministrationServiceSessionManager instance;

    private Map sessions;

    /**
     * The new object registers itself as the shared instance, so when the container builds the
     * listener, getInstance returns that object. Any later construction replaces it with one
     * holding an empty map.
     */
    public AdministrationServiceSessionManager() {
        instance = this;

        sessions = new HashMap();
    }

    public synchronized static AdministrationServiceSessionManager getInstance() {
        if (instance == null) {
            instance = new AdministrationServiceSessionManager();
        }

        return instance;
    }

    public void sessionCreated(HttpSessionEvent se) {
        logger.messageSink.debug("Session created " + se.getSession().getId());
        SessionEntry aSessionEntry = new SessionEntry(se.getSession());

        synchronized (sessions) {
            sessions.put(se.getSession().getId(), aSessionEntry);
        }
    }

    public void sessionDestroyed(HttpSessionEvent se) {
        logger.messageSink.debug("Session destroyed " + se.getSession().getId());

        synchronized (sessions) {
            sessions.remove(se.getSession().getId());
        }
    }

    /**
     * The id must already be in the map; an unknown or destroyed id yields null and a
     * NullPointerException.
     */
    public void setSessionUserName(String sessionId, String userName) {
        synchronized (sessions) {
            SessionEntry aSession = (SessionEntry) sessions.get(sessionId);

            aSession.setUserName(userName);
        }
    }

    public Vector getSessionInfos() {
        Vector v = new Vector();

        synchronized (sessions) {
            for (Iterator iter = sessions.values().iterator(); iter.hasNext();) {
                SessionEntry aSessionEntry = (SessionEntry) iter.next();

                // An error from one entry, such as an invalidated session rejecting
                // getCreationTime, is logged and skipped, so the other entries are still reported.
                try {
                    if (aSessionEntry != null) {
                        String aUserName = aSessionEntry.getUserName();

                        if (aUserName != null) {
                            SessionInfo aSessionInfo = new SessionInfo(aSessionEntry.getUserName(), aSessionEntry.getSession().getId(), aSessionEntry.getSession().getCreationTime(), aSessionEntry.getSession().getLastAccessedTime());
                            v.add(aSessionInfo);
                        }
                    }
                } catch (Exception e) {
                    logger.messageSink.debug("Session manager exception: " + e.getMessage());
                }
            }
        }

        return v;
    }
}
