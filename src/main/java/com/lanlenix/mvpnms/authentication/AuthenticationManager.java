package com.lanlenix.mvpnms.authentication;

import com.lanlenix.core.controller.user.User;
import com.lanlenix.core.controller.user.UserController;
import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.session.Session2;
import com.lanlenix.core.session.SessionManager;
import com.lanlenix.core.session.SessionManager2;
import com.lanlenix.core.storage.StorageException;
import com.lanlenix.mvpnms.controller.authentication.AuthenticationHandler;
import com.lanlenix.mvpnms.controller.authentication.AuthenticationParameters;
import com.lanlenix.mvpnms.controller.authentication.AuthenticationReply;
import com.lanlenix.mvpnms.controller.authentication.AuthenticationRequest;
import com.lanlenix.mvpnms.controller.termholder.TimeoutSettingsManager;

/**
 * The authentication handler the service registers with the AuthenticationBroker. It owns the
 * AuthenticationServer and passes each request to the handler of the requested mechanism.
 * A successful reply is then checked against the user's account (disabled, locked, time
 * limits) and, where the mechanism's username locking asks for it, against the user storage.
 */
public class AuthenticationManager implements AuthenticationHandler
{
    private static CoreLogger LOG = new CoreLogger();

    private AuthenticationServer server;

    /**
     * Creates and starts the authentication server (mechanisms, PKI server, username locking).
     */
    public synchronized void initialize()
    {
        server = new AuthenticationServer();
        server.init();
    }

    /**
     * Re-reads the mechanisms and restarts them.
     */
    public synchronized void reload()
    {
        if (server != null)
            server.reload();
    }

    /**
     * Stops all mechanisms and the servers started by initialize.
     */
    public synchronized void shutdown()
    {
        if (server != null)
            server.exit();
        server = null;
    }

    public AuthenticationServer getServer()
    {
        return server;
    }

    @Override
    public AuthenticationReply authenticate(AuthenticationRequest request)
    {
        // authenticate is not synchronized and shutdown may set the field to null. Reading it once
        // keeps the whole request on one server.
        AuthenticationServer current = server;
        int mechanismId = request.getMechanismId();
        // Before initialize or after shutdown, every id gets the same NOT_AVAILABLE reply as an
        // unknown one.
        MechanismHandler handler = current == null ? null : current.getHandler(Integer.valueOf(mechanismId));
        if (handler == null)
        {
            LOG.debugMessage("No started authentication mechanism with id " + mechanismId);
            return notAvailable(request, "Authentication mechanism " + mechanismId + " is not available.");
        }

        AuthenticationReply reply;
        try
        {
            reply = handler.authenticate2(request);
        }
        catch (RuntimeException ex)
        {
            // Only RuntimeExceptions become a NOT_AVAILABLE reply; Errors still propagate.
            LOG.error(AuthenticationMessages.START_TITLE,
                "Received an exception from authentication mechanism " + handler.getName(), ex);
            return notAvailable(request, "Authentication mechanism " + mechanismId + " failed.");
        }
        if (reply == null)
            return notAvailable(request, "Authentication mechanism " + mechanismId + " gave no reply.");

        // The request's mechanism id always wins. The session id is filled only when the handler
        // left it null.
        reply.setMechanismId(mechanismId);
        if (reply.getSessionId() == null)
            reply.setSessionId(request.getSessionId());

        // The account check is skipped when the server runs without a directory.
        if (reply.getStatus() == AuthenticationReply.STATUS_AUTHENTICATED && !current.isNoDirectory())
            checkAccount(current, request, reply);

        // The status is read again because checkAccount may have turned it into NOT_AUTHENTICATED.
        // Only logins that pass are recorded.
        if (reply.getStatus() == AuthenticationReply.STATUS_AUTHENTICATED)
            recordLogin(reply, mechanismId);

        return reply;
    }

    /**
     * Records the mechanism on the reply's session, checked out and back as SessionMethodHandler
     * stores method data. A reply that names no session, or one this node does not hold, gets a
     * new session.
     */
    private static void recordLogin(AuthenticationReply reply, int mechanismId)
    {
        String sid = reply.getSessionId();
        SessionManager2 sm = SessionManager.getInstance().acquireManager();
        // The manager is held only for the lookup and released before a new session is made.
        boolean held = sid != null && sm.getSession(sid) != null;
        SessionManager.getInstance().releaseManager(sm);
        if (!held)
        {
            // This id also replaces the reply's session id. When it is null, the reply leaves with
            // no session id and nothing is recorded.
            sid = new SessionMethodHandler(mechanismId).getUsername();
            reply.setSessionId(sid);
            if (sid == null)
                return;
        }
        sm = SessionManager.getInstance().acquireManager();
        try
        {
            Session2 session = sm.checkOutSession(sid);
            if (session == null)
            {
                LOG.log.warn("Failed to record the authentication, check-out failure on session {0}", sid);
                return;
            }
            // Records the mechanism with the configured inactivity limit, starting from now.
            session.addAuthMethod(mechanismId,
                TimeoutSettingsManager.getInstance().getSettings().getMaxAuthenticationInactivityTimeSec(),
                System.currentTimeMillis(), false);
            // Pairs with the check-out above, the way SessionMethodHandler stores method data.
            sm.deleteSession(sid);
        }
        finally
        {
            // In finally, so the manager is released on the early return and on exceptions too.
            SessionManager.getInstance().releaseManager(sm);
        }
    }

    /**
     * Turns an authenticated reply into a not-authenticated one when the user's account is
     * disabled, locked or outside its time limits, or when the mechanism's username locking
     * forces a user check and the user is unknown.
     */
    private void checkAccount(AuthenticationServer current, AuthenticationRequest request, AuthenticationReply reply)
    {
        Integer mechanismId = Integer.valueOf(request.getMechanismId());
        UsernameLockingSettings locking = current.getLockingConfig(mechanismId);

        String username = reply.getUserName();
        // The reply's name comes first, then the request's username parameter. An empty parameter
        // counts as absent.
        if (username == null)
            username = parameter(request, MechanismHandler.USERNAME_ATTRIBUTE_KEY);
        // A forced global username overrides both.
        if (locking != null && locking.isForceGlobalUsername() && locking.getGlobalUsername() != null)
            username = locking.getGlobalUsername();
        if (username == null)
            return;

        User user = null;
        try
        {
            user = UserController.getInstance().findUser(username);
        }
        catch (StorageException ex)
        {
            // A failed lookup is treated like an unknown user.
            LOG.debugMessage("Unable to look up user " + username + ": " + ex.getMessage());
        }

        if (user == null)
        {
            // An unknown user still passes unless the locking settings force a user check and
            // disallow unknown users.
            if (locking != null && locking.isForceUserCheck() && !locking.isAllowUnknownUser())
            {
                reply.setStatus(AuthenticationReply.STATUS_NOT_AUTHENTICATED);
                reply.setMechanismMessage("Unknown user " + username + ".");
            }
            return;
        }

        int status = UserStatusChecker.checkUserStatus(user, null, mechanismId);
        if (status != UserStatusChecker.OK_STATUS)
        {
            // The trace runs only when assertions are enabled.
            assert LOG.trace("Account check of " + username + " gave " + status);
            reply.setStatus(AuthenticationReply.STATUS_NOT_AUTHENTICATED);
            reply.setMechanismMessage("User account of " + username + " is not usable (" + status + ").");
        }
    }

    private static String parameter(AuthenticationRequest request, String key)
    {
        AuthenticationParameters params = request.getParameters();
        byte[] value = params == null ? null : params.get(key);
        // Decoded with the platform default charset.
        return value == null || value.length == 0 ? null : new String(value);
    }

    private static AuthenticationReply notAvailable(AuthenticationRequest request, String message)
    {
        // Carries the request's mechanism and session ids so the caller can match the reply.
        AuthenticationReply reply = new AuthenticationReply(AuthenticationReply.STATUS_NOT_AVAILABLE);
        reply.setMechanismId(request.getMechanismId());
        reply.setSessionId(request.getSessionId());
        reply.setMechanismMessage(message);
        return reply;
    }
}
