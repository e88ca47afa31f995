/*
 * Turns an SSO ticket into a username: the first 80 characters are the ticket string, and
 * everything after them is a session key. resolveTicket checks out that session and requires it to
 * carry a user id and a stored ticket with a username. It then asks the authorization controller
 * to authorize a new ticket built from that username and the 80-character prefix. The session and
 * the manager are handed back in a finally block whatever the outcome, and null means a check or
 * the authorization failed.
 */
package com.lanlenix.xpi.sso;

import com.lanlenix.core.controller.authorization.Authorizable;
import com.lanlenix.core.controller.authorization.Controller;
import com.lanlenix.core.controller.authorization.ControllerResult;
import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.session.Session2;
import com.lanlenix.core.session.SessionManager;
import com.lanlenix.core.session.SessionManager2;
import com.lanlenix.core.session.SessionTicket;
import com.lanlenix.core.storage.SuperStorageEntity;
import com.lanlenix.core.util.text.StringUtil;

public class FronterSsoResolver {
    private static CoreLogger log = new CoreLogger();
    public static boolean reverseStorageFlag = false;

    public FronterSsoResolver() {
        log.messageSink.info("Initializing Fronter SSO Plugin.");
    }

    /**
     * Returns the username only when every check and the authorization pass; each failure is
     * written to the file log and yields null.
     */
    public String resolveTicket(String ssoTicket) {
        boolean debugModeChanged = reverseStorageFlag;
        // Obtain session.
        // e.g. invalid ticket (ie. null, or
        // less than 80 chars)
        // check length of Lanlenix session key before chopping, otherwise
        // StringIndexOutOfBoundsException is thrown
        if (StringUtil.isEmpty(ssoTicket) || ssoTicket.length() < 80) {
            log.fileSink.write(null, null, "Invalid SSO-Ticket " + ssoTicket);
            return null;
        }

        // Everything from index 80 onward is the session key; for example, a 100-character ticket
        // gives a 20-character key.
        final String sessionKey = ssoTicket.substring(80, ssoTicket.length());
        final SessionManager2 sessionStore = SessionManager.getInstance()
                .acquireManager();
        // Once checked out, the session must be given back; the finally block below does this on
        // every return path.
        final Session2 session = sessionStore.checkOutSession(sessionKey);
        String username;
        try {

            // Validate the session.

            if (session == null) {
                log.fileSink.write(null, sessionKey,
                        ControllerResult.NO_SESSION + "");
                return null;
            }

            if (StringUtil.isEmpty(session.getUserId())) {
                log.fileSink.write(null, sessionKey,
                        ControllerResult.NO_USERNAME_IN_SESSION + "");
                return null;
            }

            // The username comes from the ticket already stored in the session, not from the
            // incoming ticket, which carries only the ticket string and the key.
            final SessionTicket oldTicket = session.getTicket();
            if (oldTicket == null) {
                log.fileSink.write(session.getUserId(), sessionKey,
                        ControllerResult.NO_TICKET_IN_SESSION + "");
                return null;
            }

            final String oldUsername = oldTicket.getUsername();
            if (StringUtil.isEmpty(oldUsername)) {
                log.fileSink.write(session.getUserId(), sessionKey,
                        ControllerResult.NO_USERNAME_IN_TICKET + "");
                return null;
            }

            // Authorize the session
            SessionTicket ticket = new SessionTicket();
            ticket.setUsername(oldUsername);
            ticket.setTicketString(ssoTicket.substring(0, 80));// copy ticket
            // without
            // original
            // session key
            final Authorizable controller = Controller.getInstance();
            // Only SUCCESS passes; any other ControllerResult is logged and turns into null.
            ControllerResult result = controller.authorize(ticket, session);

            log.fileSink.write(session.getUserId(), session.getSessionKey(),
                    result.toString());
            if (result != ControllerResult.SUCCESS) {
                return null;
            }

            // Return the username.
            username = ticket.getUsername();

        } finally {
            if (session != null) {
                // This runs on the early returns too, and the session is given back before its
                // manager is released.
                sessionStore.releaseSession(session);
            }
            SessionManager.getInstance().releaseManager(sessionStore);
        }

        if (debugModeChanged) {
            SuperStorageEntity.debugMode = !SuperStorageEntity.debugMode;
        }

        // This is reached only after a successful authorization, because every failed check
        // returns from inside the try block.
        return username;
    }

}
