package com.lanlenix.mvpnms.ssocredentials;

import com.lanlenix.core.controller.user.User;
import com.lanlenix.core.controller.user.UserController;
import com.lanlenix.core.linkcontrol.AttributeList;
import com.lanlenix.core.linkcontrol.ByteValue;
import com.lanlenix.core.linkcontrol.NameValueAttribute;
import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.session.Session2;
import com.lanlenix.core.session.SessionManager;
import com.lanlenix.core.session.SessionManager2;
import com.lanlenix.core.storage.StorageException;
import com.lanlenix.mvpnms.controller.sso.SSODomain;
import com.lanlenix.mvpnms.controller.sso.SSODomainAttribute;
import com.lanlenix.mvpnms.controller.sso.SSODomainManager;
import com.lanlenix.mvpnms.controller.sso.SSOReply;
import com.lanlenix.mvpnms.controller.sso.SSORequest;
import com.lanlenix.mvpnms.controller.sso.SSOService;

import java.util.ListIterator;
import java.util.Vector;

/**
 * The local SSO service behind SSOBroker: credentials of an SSO domain (named in the request, or
 * the domain a requested resource belongs to) kept on the user's session.
 *
 * A get returns the domain's static values, its values referenced from the user, and the values
 * the user supplied in an earlier update of the same session. An update may only carry the user
 * attributes of the domain, all of them. Credentials are cached on the session only.
 */
public class SsoCredentialService implements SSOService {

    private static final CoreLogger logger = new CoreLogger();

    @Override
    public SSOReply getCredentials(SSORequest request) {
        // The domain is checked before the session, so an unknown domain is reported even without
        // a session.
        SSODomain domain = findDomain(request);
        if (domain == null)
            return new SSOReply(SSOReply.STATUS_UNKNOWN_DOMAIN);
        Session2 session = findSession(request.getSessionId());
        int status = check(session);
        if (status != SSOReply.STATUS_SUCCESS)
            return new SSOReply(status);

        AttributeList creds = new AttributeList();
        Vector attributes = domain.getAttributes();
        // Set when the domain has user-supplied attributes, whose values can only come from the
        // session cache.
        boolean userValues = false;
        User user = null;
        for (int i = 0; i < attributes.size(); i++) {
            SSODomainAttribute attribute = (SSODomainAttribute) attributes.get(i);
            String value;
            switch (attribute.getAttributeType()) {
            case SSODomainAttribute.TYPE_STATIC:
                value = attribute.getValue();
                break;
            case SSODomainAttribute.TYPE_REFERENCED:
                // The user is looked up at most once, and only if some attribute is referenced. A
                // storage failure is reported the same way as an unknown user.
                if (user == null) {
                    try {
                        user = UserController.getInstance().findUser(session.getUserId());
                    } catch (StorageException e) {
                        user = null;
                    }
                    if (user == null) {
                        logger.trace(SsoMessages.USER_MISSING);
                        return new SSOReply(SSOReply.STATUS_UNKNOWN_USER);
                    }
                }
                Object referenced = user.getLinkAttribute(attribute.getValue());
                // One missing referenced value fails the whole get; no partial credentials are
                // returned.
                if (referenced == null) {
                    logger.trace(SsoMessages.NO_REFERENCED_BY_VALUE);
                    return new SSOReply(SSOReply.STATUS_NO_REFERENCED_VALUE);
                }
                value = referenced.toString();
                break;
            default:
                // Any type other than static or referenced is served from the cache instead of
                // being added here.
                userValues = true;
                continue;
            }
            creds.addAttribute(new NameValueAttribute(new ByteValue(attribute.getName()), new ByteValue(value),
                    (short) attribute.getAttributeType()));
        }

        if (userValues) {
            SSOReply cached = SsoCredentialStore.getCredentials(domain, request.getSessionId());
            // Without an earlier update in this session the get fails, even though the static and
            // referenced values are ready.
            if (cached == null || cached.getCredentials() == null) {
                logger.trace(SsoMessages.NO_SESSION_CREDENTIALS);
                return new SSOReply(false);
            }
            // Cached values come after the static and referenced ones.
            for (ListIterator l = cached.getCredentials().getIterator(); l.hasNext();)
                creds.addAttribute((NameValueAttribute) l.next());
        } else {
            logger.trace(SsoMessages.ALL_VALUES_STATIC);
        }

        SSOReply reply = new SSOReply(creds);
        reply.setSessionId(request.getSessionId());
        return reply;
    }

    @Override
    public SSOReply updateCredentials(SSORequest request) {
        SSODomain domain = findDomain(request);
        if (domain == null)
            return new SSOReply(SSOReply.STATUS_UNKNOWN_DOMAIN);
        int status = check(findSession(request.getSessionId()));
        if (status != SSOReply.STATUS_SUCCESS)
            return new SSOReply(status);

        AttributeList creds = request.getCredentials();
        int received = 0;
        // Null credentials count as zero, so only a domain without user attributes accepts them.
        if (creds != null) {
            for (ListIterator l = creds.getIterator(); l.hasNext();) {
                NameValueAttribute credential = (NameValueAttribute) l.next();
                SSODomainAttribute attribute = domain.getAttribute(credential.getName().toString());
                if (attribute == null) {
                    logger.trace(SsoMessages.UNKNOWN_CREDENTIAL + credential.getName());
                    return new SSOReply(SSOReply.STATUS_UNKNOWN_CREDENTIAL);
                }
                if (attribute.getAttributeType() != SSODomainAttribute.TYPE_USER) {
                    logger.trace(SsoMessages.ILLEGAL_CREDENTIAL_UPDATE);
                    return new SSOReply(SSOReply.STATUS_ILLEGAL_CREDENTIALS);
                }
                received++;
            }
        }
        // Every user attribute of the domain must be sent; a partial update is refused as a whole.
        if (received != countUserAttributes(domain)) {
            logger.trace(SsoMessages.CREDENTIAL_COUNT_MISMATCH);
            return new SSOReply(SSOReply.STATUS_INVALID_CREDENTIALS_AMOUNT);
        }

        // Stored only after every credential passed the checks, so a refused update stores
        // nothing.
        SsoCredentialStore.storeCredentials(domain, request.getSessionId(), new SSOReply(creds));
        logger.trace(SsoMessages.STORED_IN_SESSION);
        return new SSOReply(true);
    }

    @Override
    public SSOReply removeCredentials(SSORequest request) {
        SSODomain domain = findDomain(request);
        if (domain == null)
            return new SSOReply(SSOReply.STATUS_UNKNOWN_DOMAIN);
        int status = check(findSession(request.getSessionId()));
        if (status != SSOReply.STATUS_SUCCESS)
            return new SSOReply(status);
        SsoCredentialStore.clearCredentials(domain, request.getSessionId());
        return new SSOReply(true);
    }

    /**
     * The domain named in the request, or else the domain holding the requested resource.
     */
    private static SSODomain findDomain(SSORequest request) {
        try {
            // A named domain takes precedence; the resource is then not looked at.
            if (request.getDomain() != null)
                return SSODomainManager.getInstance().openDomain(request.getDomain());
            if (request.getResource() != null) {
                Vector domains = SSODomainManager.getInstance().listDomains();
                for (int i = 0; i < domains.size(); i++) {
                    SSODomain domain = (SSODomain) domains.get(i);
                    // The first domain in listing order that holds the resource wins.
                    if (domain.hasResource(request.getResource()))
                        return domain;
                }
                logger.trace(SsoMessages.RESOURCE_NOT_IN_DOMAIN);
                return null;
            }
        } catch (StorageException e) {
            // A storage failure while opening or listing domains is reported as an unknown domain.
            logger.trace(SsoMessages.UNKNOWN_DOMAIN + " " + request.getDomain());
        }
        return null;
    }

    private static Session2 findSession(String key) {
        if (key == null)
            return null;
        SessionManager2 sm = SessionManager.getInstance().acquireManager();
        try {
            return sm.getSession(key);
        } finally {
            // The manager is released even when getSession throws.
            SessionManager.getInstance().releaseManager(sm);
        }
    }

    private static int check(Session2 session) {
        if (session == null) {
            logger.trace(SsoMessages.NO_SESSION);
            return SSOReply.STATUS_NO_SESSION;
        }
        // A session without a user id is refused, since referenced values are looked up by that
        // id.
        if (session.getUserId() == null) {
            logger.trace(SsoMessages.MISSING_USER_ID);
            return SSOReply.STATUS_MISSING_SESSION_USER_ID;
        }
        return SSOReply.STATUS_SUCCESS;
    }

    private static int countUserAttributes(SSODomain domain) {
        int count = 0;
        Vector attributes = domain.getAttributes();
        for (int i = 0; i < attributes.size(); i++) {
            if (((SSODomainAttribute) attributes.get(i)).getAttributeType() == SSODomainAttribute.TYPE_USER)
                count++;
        }
        return count;
    }
}
