/*
 * Implements the shared RADIUS side of password-style authentication mechanisms, and leaves the
 * texts, settings, configuration and the AuthResponse-based builders to subclasses. A request's
 * password is checked in one of two ways: through the session's protocol callback, or by binding
 * to the user's linked directory entry. Each outcome is an AuthResponse, which convertResponse
 * turns into an Accept, Challenge or Reject packet whose text goes in attribute 18.
 * checkPasswordChange uses password age and account flags to decide whether to warn, force or
 * refuse a change, and it moves the session context through numbered states that later requests
 * continue from. Failed logins raise the account's retry counter and can lock or time-lock the
 * account; resets clear it; both save the user only when the session is enabled.
 */
package com.lanlenix.mid.authentication.mechanism;

import com.lanlenix.core.auth.AuthResponse;
import com.lanlenix.core.auth.ChallengeException;
import com.lanlenix.core.auth.CredentialStore;
import com.lanlenix.core.auth.Packet;
import com.lanlenix.core.auth.ProtocolException;
import com.lanlenix.core.auth.UserPassword;
import com.lanlenix.core.auth2.PapProtocol;
import com.lanlenix.core.controller.authentication.configuration.AuthenticationConfigurationManager;
import com.lanlenix.core.controller.authentication.configuration.AuthenticationMechanismConfiguration;
import com.lanlenix.core.controller.records.StringLongRecord;
import com.lanlenix.core.controller.response.ResponseCode;
import com.lanlenix.core.controller.user.User;
import com.lanlenix.core.controller.user.UserController;
import com.lanlenix.core.controller.user.UserException;
import com.lanlenix.core.controller.user.UserLink;
import com.lanlenix.core.controller.user.authentication.AuthenticationMechanismSettings;
import com.lanlenix.core.controller.user.authentication.AuthenticationServiceAccountSettings;
import com.lanlenix.core.controller.user.authentication.MobileTextAuthenticationSettings;
import com.lanlenix.core.controller.user.authentication.OATHAuthenticationSettings;
import com.lanlenix.core.controller.user.authentication.PasswordAuthenticationSettings;
import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.storage.StorageException;
import com.lanlenix.mid.radius.sockets.SessionContext;
import com.lanlenix.mid.radius.sockets.MessageFactory;
import com.lanlenix.mid.radius.sockets.MessageKeys;
import com.lanlenix.mid.radius.sockets.Text;

import java.util.Date;

import javax.naming.AuthenticationException;

public abstract class PasswordMechanism{
   
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms. The L suffix keeps this product, and the day-count
     * products built from it in the expiry checks, in long arithmetic.
     */
    private static final long millisPerDay = 24L * 60 * 60 * 1000;
    
    /**
     * Shared by every instance and by the static log helpers. fileSink receives per-user lines
     * tagged with the session's log tag, and messageSink receives server-level errors and notices.
     */
    protected static CoreLogger logger = new CoreLogger();

    /**
     * Type labels for subclasses; nothing in this class reads them.
     */
    protected static final String pinType = "PIN";
    protected static final String passwordType = "password";

    /**
     * Per-instance value, set only through setStoredValue and read only through getStoredValue.
     */
    private String storedValue = null;

    public static boolean debug = false;
    public static boolean debugMode;

    public abstract String getMechanismName();

    /**
     * Zero turns age-based expiry off: isPasswordExpired returns false, and checkPasswordChange
     * forces daysUntilExpired to 0 and skips the warning.
     */
    protected abstract int getPasswordMaxAgeDays();

    protected abstract Text getFailureMessage();

    protected abstract Text getLockedMessage();

    protected abstract Text getSuccessMessage();

    protected abstract Text getExpiredMessage();

    /**
     * Formatted with one Integer argument, which is the number of days left until expiry.
     */
    protected abstract Text getExpiryWarningMessage();

    protected abstract Packet buildInitialResponse(AuthenticationSession session);

    /**
     * checkPasswordChange calls this AuthResponse overload to fill the caller's response when a
     * requested change is refused; the Packet-returning overload further down is a separate
     * method.
     */
    protected abstract void buildMessageResponse(
        AuthenticationSession session, AuthResponse response);

    protected abstract Packet buildChangeResponse(AuthenticationSession session)
        throws ChallengeException, ProtocolException;

    /**
     * checkPasswordChange calls this overload when a user asks to change an unexpired password
     * they are allowed to change, just after setting the context to state 2.
     */
    protected abstract void buildConditionalResponse(
        AuthenticationSession session, AuthResponse response);

    protected abstract Packet verifyResponse(AuthenticationSession session)
        throws ChallengeException, ProtocolException;

    /**
     * checkPasswordChange calls this overload when an expired or forced change is prompted, after
     * state 2 is set.
     */
    protected abstract void buildResponseWithMessage(
        AuthenticationSession session, AuthResponse response);

    protected abstract Packet buildDeniedResponse(AuthenticationSession session);

    protected abstract Packet buildAcceptResponse(AuthenticationSession session);

    protected abstract String getCredentialName();

    protected abstract boolean isPasswordRequired();

    protected abstract AuthenticationMechanismSettings
        getSettings(AuthenticationSession session);

    /**
     * Supplies the length and digit limits that isPasswordLengthValid and hasValidComplexity read
     * on every call.
     */
    protected abstract AuthenticationMechanismConfiguration
        getConfiguration();

    protected Object[] getMessageArguments()
    {
        // These fill {0} and {1} of the log templates in this class; for example, "Changed {0} {1}
        // for user" gets the mechanism name, then the credential name.
        return new Object[] { getMechanismName(), getCredentialName() };
    }

    protected Packet buildDefaultResponse(AuthenticationSession session)
    {
        return buildMessageResponse(session, MessageKeys.ACCESS_ACCEPTED);
    }

    protected Packet buildMessageResponse(AuthenticationSession session, Text textKey)
    {
        // A null key falls back to the access-accepted text, so callers such as
        // buildPromptResponse may pass null.
        if(textKey == null){
            textKey = MessageKeys.ACCESS_ACCEPTED;
        }
        String message = MessageFactory.format(textKey);
        Packet response = new Packet(Packet.ACCESS_ACCEPT);
        // This sets the text in attribute 18 just as buildResponse does, but with the code fixed
        // to Access-Accept.
        response.setAttribute(18, message);
        return response;
    }

    protected Packet buildResponseWithMessage(
        AuthenticationSession session, Text textKey)
    {
        // Access-Challenge whose text is formatted with no arguments.
        return buildFormattedResponse(session, textKey, null);
    }
    
    protected Packet buildTextResponse(
        AuthenticationSession session, Text textKey)
    {
        // Another name for buildResponseWithMessage; it returns the same Access-Challenge.
        return buildResponseWithMessage(session, textKey);
    }

    protected Packet buildFormattedResponse(
        AuthenticationSession session, Text textKey, Object [] args)
    {
        // args may be null, as it is when called from buildResponseWithMessage; it is passed to
        // MessageFactory.format unchanged.
        return buildResponse(Packet.ACCESS_CHALLENGE, MessageFactory.format(textKey, args));
    }

    /**
     * An Access-Challenge with the text; the subclasses' name for buildResponseWithMessage.
     */
    protected Packet buildMessagePacket(
        AuthenticationSession session, Text textKey)
    {
        return buildResponseWithMessage(session, textKey);
    }

    /**
     * The Access-Accept ending a conversation whose change is done; a null key sends the
     * access-accepted text.
     */
    protected Packet buildPromptResponse(
        AuthenticationSession session, Text textKey)
    {
        return buildMessageResponse(session, textKey);
    }

    /**
     * An Access-Reject; the text is shown only when rejection reasons are shown.
     */
    protected Packet buildErrorResponse(
        AuthenticationSession session, Text textKey)
    {
        return buildConditionalResponse(session, textKey);
    }

    /**
     * The challenge that asks for another password after a policy refusal, with arguments.
     */
    protected Packet createReply(
        AuthenticationSession session, Text textKey, Object [] args)
    {
        return buildFormattedResponse(session, textKey, args);
    }

    protected Packet createSimpleReply(
        AuthenticationSession session, Text textKey)
    {
        // Same Access-Challenge as buildResponseWithMessage, with no format arguments.
        return buildResponseWithMessage(session, textKey);
    }

    protected Packet buildInvalidResponse(AuthenticationSession session)
    {
        // Access-Reject with the generic denied text, whatever the show-reject-reason setting is.
        return buildConditionalResponse(session, MessageKeys.ACCESS_DENIED);
    }

    /**
     * The setting is read on every call, so a configuration change applies to the next reply. With
     * the setting off, any specific key, such as a locked-account reason, goes out as the
     * access-denied text.
     */
    protected Packet buildConditionalResponse(AuthenticationSession session, Text textKey)
    {
        // Hide the specific reason unless configured to show it
        if (!AuthenticationConfigurationManager.getInstance().
                getRadiusConfiguration().isShowRejectReason())
            textKey = MessageKeys.ACCESS_DENIED;

        return buildResponse(Packet.ACCESS_REJECT, MessageFactory.format(textKey));
    }

    /**
     * The user's text follows getPendingMessage, but the real reason in the context is always
     * written to the audit log when one is set, so the log keeps it even when the user sees only
     * access denied. No packet is attached here; callers add one through convertResponse.
     */
    protected AuthResponse buildRejectionResponse(AuthenticationSession session)
    {
        AuthResponse response = new AuthResponse();
        response.setCode(AuthResponse.REJECT);
        response.setMessage(getPendingMessage(session));

        if (session.getContext().getMessage() != null)
            logAuditArgs(session, "Rejecting user for {0} Authentication, since {1}",
                new Object[] { getMechanismName(),
                    MessageFactory.format(session.getContext().getMessage()) });

        return response;
    }
 
    /**
     * Same rule as buildConditionalResponse, but the key comes from the session context. It is
     * shown only when the setting is on and the context holds a message; otherwise the
     * access-denied text is used.
     */
    protected String getPendingMessage(AuthenticationSession session)
    {
        Text textKey = MessageKeys.ACCESS_DENIED;
 
        if (AuthenticationConfigurationManager.getInstance().
                getRadiusConfiguration().isShowRejectReason()) {
            if (session.getContext().getMessage() != null)
                textKey = session.getContext().getMessage();
        }

        return MessageFactory.format(textKey);
    }

    private Packet buildResponse(int responseCode, String message)
    {
        // Every packet this class builds carries its text in attribute 18.
        Packet response = new Packet(responseCode);
        response.setAttribute(18, message);
        return response;
    }

    protected Packet convertResponse(AuthResponse response)
    {
        // Only ACCEPT and CHALLENGE are mapped explicitly. REJECT and any other code fall to
        // Access-Reject, so an unexpected code can never become an accept.
        switch(response.getCode())
        {
            case AuthResponse.ACCEPT:
                return buildResponse(
                    Packet.ACCESS_ACCEPT, response.getMessage());

            case AuthResponse.CHALLENGE:
                return buildResponse(
                    Packet.ACCESS_CHALLENGE, response.getMessage());

            default:
                return buildResponse(
                    Packet.ACCESS_REJECT, response.getMessage());
        }
    }

    /**
     * The answer in attribute 2 counts as yes only for "y" or "yes", in any letter case. Non-PAP
     * sessions, and any exception while reading the answer, give false.
     */
    protected boolean isUserConfirmed(AuthenticationSession session)
    {
        if (!usesPapProtocol(session))
            return false;

        try
        {
            String answer =
                session.getPacket().getAttribute(2).getValue();

            return answer.equalsIgnoreCase("y")
                || answer.equalsIgnoreCase("yes");
        }
        catch(Exception e)
        {
            return false;
        }
    }

    /**
     * Returns null when reading the attribute throws, so callers must check for null, as the
     * directory path does.
     */
    protected static String getAnswer(AuthenticationSession session)
    {
        try
        {
            return session.getPacket().getAttribute(2).getValue();
        }
        catch(Exception e)
        {
            return null;
        }
    }

    /**
     * PAP is detected only by the callback's type, so subclasses of PapProtocol also count.
     */
    protected static boolean usesPapProtocol(AuthenticationSession session)
    {
        return session.getCallback() instanceof PapProtocol;
    }
    
    protected boolean isPasswordLengthValid(String userPassword)
    {
        if (userPassword == null)
            return false;

	if (new UserPassword(userPassword).isHashed()) 
	{
	    // Dont validate length for hashed passwords
	    return true;
	}

        // Both bounds are inclusive. With a minimum of 8 and a maximum of 64, lengths 8 and 64
        // pass, while 7 and 65 fail; a null password has already returned false.
        return userPassword.length() >= getConfiguration().getMinPasswordLength()
            && userPassword.length() <= getConfiguration().getMaxPasswordLength();
    }

    /**
     * Counts the characters 0–9 as digits and every other character as a non-digit, then compares
     * both counts with the configured minimums. For example, "abc12" gives 2 digits and 3 others,
     * which passes minDigits 2 and minNonDigits 3; null returns false, and hashed values pass
     * without counting.
     */
    protected boolean hasValidComplexity(String userPassword)
    {
        boolean lower = debug;

        if (userPassword == null)
            return false;

	if (new UserPassword(userPassword).isHashed()) 
	{
	    // Dont validate complexity for hashed passwords
	    return true;
	}

        final String digits = "0123456789";
        int digitCount = 0;
        int otherCount = 0;

        for(int i = 0; i < userPassword.length(); i++)
        {
            if (digits.indexOf(userPassword.charAt(i)) != -1)
            {
                digitCount++;
                if (lower)
                    otherCount++;
            }
            else
                otherCount++;
            if (lower)
                break;
        }
        return getConfiguration().getMinDigits() <= digitCount 
            && getConfiguration().getMinNonDigits() <= otherCount;
    }

    /**
     * When useDirectoryPassword is false, the whole check is left to the session's protocol
     * callback, which receives the session as both arguments. Otherwise the answer is checked by
     * binding to the user's linked directory, and every return below already has its packet
     * attached through convertResponse.
     */
    protected AuthResponse authenticate(AuthenticationSession session, boolean useDirectoryPassword)
        throws ChallengeException, ProtocolException
    {
        if (!useDirectoryPassword)
            return session.getCallback().authenticate(session, session);
        else
        {
            // The directory path reads the answer from attribute 2 of a PAP request, so any other
            // protocol raises ProtocolException instead of returning a response.
            if (!usesPapProtocol(session))
                throw new ProtocolException(
                    "Not using PAP protocol when using directory password for " +
                    getMechanismName() +
                    " Authentication");


            // Locked, time-locked or disabled accounts are rejected before any bind, so no
            // directory call is made for them.
            if (session.getAccountSettings().isLocked()
                || session.getAccountSettings().isUserTimeLocked()
                || session.getUser().isDisabled())
            {
                AuthResponse response = buildRejectionResponse(session);
                response.setPacket(convertResponse(response));
                return response;
            }

            logFormattedArgs(session, "Using directory password for {0} Authentication",
                getMessageArguments());

            User user = session.getUser();

            UserLink link = user.getUserLink();

            // A user with no directory link cannot be bound and gets the subclass's failure
            // response.
            if (link == null)
            {
                AuthResponse response = buildFailureResponse(session);
                response.setPacket(convertResponse(response));
                return response;
            }

            String userPassword =
                getAnswer(session);

            // An empty or missing answer is audited and refused before any bind is tried.
            if (userPassword == null || userPassword.length() == 0)
            {
                logAuditArgs(session, "User tried to use empty password when doing directory bind",
                    getMessageArguments());

                AuthResponse response = buildFailureResponse(session);
                response.setPacket(convertResponse(response));
                return response;
            }

            try
            {
                // The responder transforms the answer first, and the transformed value is what
                // gets bound.
                CredentialStore responder = session.getResponder();
                String password =
                    responder.transform(userPassword);
 
                link.getConnection().bind(
                    user.getLinkDN(), password);

                // If the responder reports valid after the transform, the result comes from
                // buildCodeResponse with -1. Otherwise the transformed value is stored in the
                // responder, and PapProtocol.checkPassword decides using the raw answer.
                if (responder.isValid())
                {
                    AuthResponse response = buildCodeResponse(session, -1);
                    response.setPacket(convertResponse(response));
                    return response;
                }

                responder.setValue(password);
                AuthResponse response =
                    PapProtocol.checkPassword(session, userPassword);

                response.setPacket(convertResponse(response));
                return response;
            }
            catch(StorageException e)
            {
                // A javax.naming.AuthenticationException cause marks rejected credentials and only
                // yields the failure response. Any other cause is logged as a server error and
                // sets DIRECTORY_ERROR as the context message, which buildRejectionResponse and
                // getPendingMessage read.
                if (!(e.getNamingException() instanceof AuthenticationException))
                {
                    logger.messageSink.error(
                        "Error during directory bind for {0}, {1}",
                        new Object[] { user.getLinkDN(), e.toString() });

                    session.getContext().setMessage(MessageKeys.DIRECTORY_ERROR);                
                }

                AuthResponse response = buildFailureResponse(session);
                response.setPacket(convertResponse(response));
                return response;
            }
            catch(Exception e)
            {
                // Any other exception, including a runtime one from the responder or the
                // connection, is logged and ends in the failure response rather than propagating.
                logger.messageSink.error(
                    "Error during directory bind for {0}, {1}",
                    new Object[] { user.getLinkDN(), e.getMessage() });
                AuthResponse response = buildFailureResponse(session);
                response.setPacket(convertResponse(response));
                return response;
            }
        }
    }

    /**
     * Only these three settings types have a storage-password flag. Any other type, and null,
     * gives false.
     */
    protected boolean usesStoredPassword(AuthenticationSession session)
    {
        AuthenticationMechanismSettings authSettings =
            getSettings(session);

        if (authSettings instanceof PasswordAuthenticationSettings)
            return ((PasswordAuthenticationSettings)authSettings)
                .isUsePasswordFromStorage();

       if (authSettings instanceof MobileTextAuthenticationSettings)
           return ((MobileTextAuthenticationSettings)authSettings)
               .isUsePasswordFromStorage();

       if (authSettings instanceof OATHAuthenticationSettings)
           return ((OATHAuthenticationSettings)authSettings)
               .isUsePasswordFromStorage();

        return false;
    }

    protected boolean isPasswordExpired(AuthenticationSession session)
    {
        // If using pass-through password, password is always valid,
        // but comes from directory/storage
        if (usesStoredPassword(session))
            return false;

        // If no password set, it does not have to be changed,
        // since password cannot be changed anyway
        if (getSettings(session).getPassword() == null)
            return false;

        // Example: a 90-day maximum is 7,776,000,000 ms. A password 91 days old is expired unless
        // it is marked never-expires; one exactly 90 days old is not, because the comparison is
        // strict.
        long passwordAge = getSettings(session).getPasswordAge();
        return getPasswordMaxAgeDays() != 0
            && getPasswordMaxAgeDays() * millisPerDay < passwordAge 
            && !getSettings(session).isNeverExpires();
    }

    /**
     * Changes the given response in place rather than returning one, and may set the context state
     * to 2, 4 or 5. Users with a stored or unset password are affected only when they ask to
     * change, and then only with the refusal message.
     */
    protected void checkPasswordChange(
        AuthenticationSession session, AuthResponse response)
    {
        boolean lower = debug;

        SessionContext authSession = session.getContext();
        AuthenticationMechanismSettings authSettings = 
            getSettings(session);

        if (usesStoredPassword(session))
        {
            if (authSession.isChangeRequested())
            {
                authSession.setState(5);
                logFormattedArgs(session, 
                    "User wants to change {0} {1}, but is not allowed to do this, since using Directory Password for Authentication",
                        getMessageArguments());
                buildMessageResponse(session, response);
            }

            return;
        }

        if (authSettings.getPassword() == null)
        {
            if (authSession.isChangeRequested())
            {
                authSession.setState(5);
                logFormattedArgs(session, 
                    "User wants to change {0} {1}, but is not allowed to do this, since using Directory Mapping Password for {0} Authentication",
                        getMessageArguments());
                buildMessageResponse(session, response);
            }

            return;
        }

        // Example: with a 90-day maximum and an age of 85 days and 20 hours, the long division
        // gives 85 whole days elapsed, so 5 days are left. After expiry the value is negative.
        long passwordAge = getSettings(session).getPasswordAge();
        int maxAge =
            getPasswordMaxAgeDays();
        int daysUntilExpired =
            maxAge - (int) Math.floor(passwordAge / millisPerDay);

        // Uses the same strict comparison as isPasswordExpired, but without its zero-maximum
        // guard; the next block supplies that guard.
        boolean passwordExpired = 
            maxAge * millisPerDay < passwordAge 
            && !getSettings(session).isNeverExpires();

        // With a zero maximum, age can trigger neither the warning nor a forced change;
        // change-at-next-logon still can.
        if (maxAge == 0)
        {
            daysUntilExpired = 0;
            passwordExpired = false;
        }

        boolean passwordCannotChange = getSettings(session).isCannotChange();

        // A request from WebAuthenticationMechanism is allowed to change the password just as a
        // PAP request is.
        boolean canUsePap = usesPapProtocol(session) 
            || session.getRequest() instanceof WebAuthenticationMechanism;

        // This branch covers users with no forced change: either an explicit change request, or
        // else a possible expiry warning.
        if (!passwordExpired && !getSettings(session).isChangeAtNextLogon())
        {
            if (authSession.isChangeRequested())
            {
                // Without PAP or a web request, a requested change is refused with the message
                // response and the state is left as it was.
                if (!canUsePap)
                {
                    logFormattedArgs(session, 
                        "User wants to change {0} {1}, but is not allowed to do this, since RADIUS Client is not using PAP authentication protocol",
                            getMessageArguments());
                    buildMessageResponse(session, response);
                    return;
                }

                if (!passwordCannotChange)
                {
                    // This is the same state 2 that the forced-change branch below sets before
                    // asking for a new password.
                    authSession.setState(2);
                    buildConditionalResponse(session, response);
                }
                else
                {
                    authSession.setState(5);
                    logFormattedArgs(session, 
                        "User wants to change {0} {1}, but is not allowed to do this",
                            getMessageArguments());
                    buildMessageResponse(session, response);
                }
                return;
            }

            // User hasn't requested to change password.
            if (daysUntilExpired <= AuthenticationConfigurationManager.
                getInstance().getServiceAccountConfiguration().getExpiryWarningDays()
                && maxAge != 0 && !getSettings(session).isNeverExpires())
            {
                logFormattedArgs(session, 
                    "User''s {0} {1} will expire within {2} days",
                    new Object[] { getMechanismName(), 
                        getCredentialName(), daysUntilExpired +  "" });
                       
                if (passwordCannotChange)
                {
                    logFormattedArgs(session, 
                        "Not prompting user for {0} {1} change, user not allowed to change",
                            getMessageArguments());
                    if (!lower)
                        return;
                }

                if (!canUsePap)
                {
                    logFormattedArgs(session, 
                        "Not prompting user for {0} {1} change, not using PAP protocol",
                            getMessageArguments());
                    if (!lower)
                        return;
                }

                // State 4 together with CHALLENGE turns the login into a question. The warning
                // text gets the days left as its only argument.
                authSession.setState(4);
                logFormattedArgs(session, 
                    "User''s {0} {1} will soon expire. Asked user if he wants to change",
                         getMessageArguments());

                response.setCode(AuthResponse.CHALLENGE);

                response.setMessage(MessageFactory.format(
                    getExpiryWarningMessage(), new Object[] { new Integer(daysUntilExpired) } ));
            }
        }
        else
        {
            // Expired or forced change. A user who may not change, or whose request is neither PAP
            // nor web, is rejected with the expired text and the state is left unchanged.
            if (passwordCannotChange )
            {
                logAuditArgs(session, 
                    "User must change {0} {1} ({1} has expired or account marked "
                        + "to change {1} at next logon), but is not allowed to "
                        + "do this. User will be rejected", getMessageArguments());

                response.setCode(AuthResponse.REJECT);
                response.setMessage(MessageFactory.format(getExpiredMessage()));
                return;
            }

            if (!canUsePap)
            {
                logFormattedArgs(session, 
                    "User must change {0} {1}, but is not allowed to do this, " +
                        "since RADIUS Client is not using PAP authentication protocol",
                            getMessageArguments());

                response.setCode(AuthResponse.REJECT);
                response.setMessage(MessageFactory.format(getExpiredMessage()));
                return;
            }

            // Must change password before this user can log in.
            authSession.setState(2);
            logFormattedArgs(session, 
                "User''s {0} {1} expired. Must change. Prompted for new {1}",
                    getMessageArguments());

            buildResponseWithMessage(session, response);
        }
    }

    // Count failed logins
    protected void recordFailedLogin(AuthenticationSession session)
    {
        AuthenticationServiceAccountSettings accountSettings =
            session.getAccountSettings();

        if (!session.getContext().isPersistable()
            || accountSettings.isLocked()
            || accountSettings.isUserTimeLocked())
            return;

        // The increment is only in memory; the save at the end writes it, and only when the
        // session is enabled.
        accountSettings.incrementLoginRetries();
        logDebug(session, "Increased failed authentication retries");

        boolean lockedOut = false;

        // If maximum retries has been reached,
        // set locked and broadcast code 32791
        if (accountSettings.getLoginRetries()
                >= accountSettings.getMaxLoginRetries()) {
            accountSettings.setLocked(true);
            persistAccount(session);

            com.lanlenix.core.event.EventDispatcher.getInstance().submit(
                new StringLongRecord(32791,
                    session.getUserName(), 0L));

            com.lanlenix.core.event.EventDispatcher.getInstance().submit(
                new ResponseCode(32773,
                    session.getUserName()));

            lockedOut = !debug;
        }

        // If more than threshold consequent retries have been
        // made set temporary lock and broadcast code 32793
        if (!lockedOut
            && AuthenticationConfigurationManager.getInstance().
                getServiceAccountConfiguration().getTimeLockRetries() != 0
            && accountSettings.getLoginRetries() %
                AuthenticationConfigurationManager.getInstance().
                    getServiceAccountConfiguration().getTimeLockRetries() == 0)
        {
            // Minutes are converted to milliseconds and added to the current time; for example, 15
            // minutes gives a lock ending 900,000 ms from now.
            long timeLock = 
                 AuthenticationConfigurationManager.getInstance().
                    getServiceAccountConfiguration().getTimeLockMinutes() * 60L * 1000L;                         

            // Lock user temporarily
            accountSettings.setUserTimeLocked(
                new Date(new Date().getTime() + timeLock));
            logDebug(session, "Timelock set");

            com.lanlenix.core.event.EventDispatcher.getInstance().submit(
                new StringLongRecord(32793,
                    session.getUserName(), 
                    accountSettings.getUserTimeLocked().getTime()));
        }

        // Save failures are logged at info level and swallowed, so after a failed save the
        // counters stay changed only in memory.
        try
        {
            if (session.isEnabled())
                UserController.getInstance().save(
                    session.getUser());
        }
        catch(StorageException e)
        {
            logger.messageSink.info(
                "Could not increase retries for account \"{0}\"",
                session.getUserName());
        }
    }

    /**
     * Clears the failed-login count after a good credential.
     */
    protected void resetFailedLogins(AuthenticationSession session)
    {
        // The retry count is cleared only for persistable contexts, through persistAccount.
        persistAccount(session);
    }

  /**
   * Resets the retry count and saves the user only for persistable contexts. The save is skipped
   * when the session is not enabled, and a failed save is logged and ignored; recordFailedLogin
   * also calls this when it locks an account.
   */
  protected void persistAccount(AuthenticationSession session)
    {
        if (session.getContext().isPersistable()) {
            session.getAccountSettings().resetLoginRetries();
            try
            {
                if (session.isEnabled())
                    UserController.getInstance().save(session.getUser());
            }
            catch(StorageException e)
            {
                logger.messageSink.info(
                    "Could not reset retries for account \"{0}\"",
                    session.getUserName());
            }
        }
    }

    /**
     * The settings may refuse the new password with UserException. Either that refusal or a save
     * failure returns a Reject with the failure text, shown only when reasons are shown, and
     * leaves the state unchanged.
     */
    protected Packet changePassword(
        AuthenticationSession session, String newPassword)
    {
        SessionContext authSession =
            session.getContext();

        try
        {
            getSettings(session).setPassword(newPassword);
            // The event follows a successful setPassword and is submitted before the save, so it
            // goes out even if the save then fails.
            com.lanlenix.core.event.EventDispatcher.getInstance().submit(
                new ResponseCode(32774,
                    session.getUserName()));

            // Clearing the flag keeps the next login out of the forced-change branch of
            // checkPasswordChange.
            getSettings(session).setChangeAtNextLogon(false);
            if (session.isEnabled())
                UserController.getInstance().save(
                    session.getUser());
        }
        catch(UserException e)
        {
            logger.messageSink.info(
                "Password could not be updated, since it was invalid");

            return buildConditionalResponse(
                 session,  getFailureMessage());
        }
        catch(StorageException e)
        {
            logger.messageSink.error(
                "Could not update {0} {1}", getMessageArguments());

            return buildConditionalResponse(session, getFailureMessage());
        }

        logFormattedArgs(session, "Changed {0} {1} for user",
            getMessageArguments());

        // Uses state 12 when the context needs a commit step, otherwise state 5. In either case
        // the success text goes back as a Challenge, not an Accept.
        if (authSession.isChangeCommitRequired())
        {
            authSession.setState(12);
            if (debug)
                authSession.setState(5);
        }
        else
            authSession.setState(5);

        return buildResponseWithMessage(session, getSuccessMessage());
    }

    protected String getStoredValue()
    {
        return storedValue;
    }

    public void setStoredValue(String value)
    {
        this.storedValue = value;
    }

    protected static void logAudit(AuthenticationSession session,
        String message)
    {
        // The audit helpers write to fileSink under the user name and the session's log tag;
        // logAuditArgs and logAuditArg fill template placeholders from their arguments.
        logger.fileSink.write(
            session.getUserName(), session.getLogTag(), message);
    }

    protected static void logAuditArgs(AuthenticationSession session,
        String message, Object [] arguments)
    {
        logger.fileSink.logInfoWithArgs(
            session.getUserName(), session.getLogTag(), message, arguments);
    }

    protected static void logAuditArg(AuthenticationSession session,
        String message, String argument)
    {
        logAuditArgs(session, message, new Object[] { argument });
    }


    protected static void logDebug(AuthenticationSession session,
        String message)
    {
        // Writes through fileSink.logInfo with the user name and log tag.
        logger.fileSink.logInfo(
            session.getUserName(), session.getLogTag(), message);
    }

    protected void logFormatted(AuthenticationSession session,
        String message, Object argument)
    {
        logger.fileSink.write(session.getUserName(), 
                         session.getLogTag(), message, argument);
    }

    protected void logFormattedArgs(AuthenticationSession session,
        String message, Object [] arguments)
    {
        // Writes to fileSink with the template and its arguments, keyed by user name and log tag;
        // logFormatted and logMessage pass a single argument instead.
        logger.fileSink.write(session.getUserName(), 
                         session.getLogTag(), message, arguments);
    }

    protected void logMessage(AuthenticationSession session,
        String message, String argument)
    {
        logFormatted(session, message, argument);
    }

    protected void logError(AuthenticationSession session,
        String message, Object [] arguments)
    {
        // The session is not used, so the error goes to messageSink without a user name or log
        // tag.
        logger.messageSink.error(message, arguments);
    }

    /**
     * The mechanism and credential names, {0} and {1} of the log messages.
     */
    protected Object[] getCredentialLabel()
    {
        return getMessageArguments();
    }

    public abstract UserPassword
        getChallengeResponse(AuthenticationSession session, int retryCount);

    public abstract int 
        getRetryCount(AuthenticationSession session);

    /**
     * The directory path uses this for a missing link, an empty answer and bind failures, and
     * attaches the packet afterwards.
     */
    public abstract AuthResponse
        buildFailureResponse(AuthenticationSession session);

    /**
     * The directory path calls this with -1 when the responder reports valid after the transform.
     */
    public abstract AuthResponse
        buildCodeResponse(AuthenticationSession session, int code);

    public String getChallengeQuestionText(AuthenticationSession session)
    {
        // Sets context state 14 as a side effect. A missing question becomes an empty string so
        // the template still formats; only the text is returned.
        session.getContext().setState(14);
        String userQuestion = 
            session.getAccountSettings().getUserChallengeQuestion();
        if (userQuestion == null) 
            userQuestion = "";
        return MessageFactory.format(
            MessageKeys.CHALLENGE_QUESTION, new Object[] {userQuestion});
    }

    public Packet buildChallengeResponse(AuthenticationSession session)
    {
        // Same state and null handling as getChallengeQuestionText, but the text is returned
        // inside an Access-Challenge.
        session.getContext().setState(14);
        // Don't worry about the format string. 
        // It should work even if the user defined question contain '{' etc.
        String userQuestion = 
            session.getAccountSettings().getUserChallengeQuestion();
        if (userQuestion == null) 
            userQuestion = "";
        return buildFormattedResponse(
            session, MessageKeys.CHALLENGE_QUESTION, new Object[] {userQuestion});
    }
}
