/*
 * Static helpers that convert lanlenix User objects into AuthAccount views, audit user operations
 * and track the current authentication server domain name. The domain name is a single static
 * value, read and cleared under the class lock. It is loaded from the element store by
 * loadDomainName through refreshDomain, and cleared by resetDomainName or unregisterListener.
 * toAuthenticationAccount needs a loaded domain, while auditing falls back to the bare operation
 * string without one. Secrets from mechanism settings are replaced by a placeholder in the
 * converted account.
 */
package com.garlatec.authserver.server;

import com.lanlenix.core.controller.user.MSAccountSettings;
import com.lanlenix.core.controller.user.User;
import com.lanlenix.core.controller.user.UserLink;
import com.lanlenix.core.controller.user.authentication.AuthenticationMechanismSettings;
import com.lanlenix.core.controller.user.authentication.AuthenticationServiceAccountSettings;
import com.lanlenix.core.controller.user.authentication.ChallengeAuthenticationSettings;
import com.lanlenix.core.controller.user.authentication.PasswordAuthenticationSettings;
import com.lanlenix.core.storage.Connection;
import com.garlatec.auth.account.AuthAccount;
import com.garlatec.auth.account.AuthMethod;
import com.garlatec.auth.account.LinkedUserInfo;
import com.garlatec.auth.model.attribute.UserAttribute;
import com.garlatec.auth.exception.DomainUnavailableException;
import com.garlatec.auth.service.DomainEventFilter;
import com.garlatec.authserver.AuthServerLoggers;
import com.garlatec.h2a.data.ElementStore;
import com.garlatec.h2a.lifecycle.LifecycleManager;
import com.garlatec.h2a.lifecycle.ServerListener;
import com.garlatec.h2a.mgtserver.ElementInfo;
import com.garlatec.h2a.mgtserver.ElementType;
import com.garlatec.h2a.mgtserver.AuthenticationMethodType;
import com.garlatec.util.audit.AuditTarget;
import com.garlatec.util.events.EventSubscription;
import com.garlatec.util.exception.DataException;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;

public final class AuthServerUtils {

    public static final void audit(AuditTarget identity, String operation, boolean success) {
        // Audits with no error attached.
        auditOperation(identity, operation, success, null);
    }

    public static final void auditOperation(AuditTarget identity, String operation, boolean success, Throwable operationError) {
        // Any exception, including one thrown by identity.audit, is logged and swallowed, so
        // auditing never fails the caller's operation.
        try {
        	String domainName;
        
            synchronized (AuthServerUtils.class) {
                domainName = currentDomainName;
            }

            Object operationDetails;

            // With a domain the operation is wrapped in an AuthAccount under that domain; without
            // one the plain string is audited.
            if (domainName != null) {
                operationDetails = new AuthAccount(domainName, "ou", operation, "dc=authserver");
            } else {
                operationDetails = operation;
            }

            identity.audit(operationDetails, success, operationError);
        } catch (Exception ex) {
            AuthServerLoggers.usersLogger.error("Failed to audit Authentication Server User operation.", ex);
        }
    }

    public static final String getDomainName() {
        synchronized (AuthServerUtils.class) {
            return currentDomainName;
        }
    }

    public static final AuthAccount toAuthenticationAccount(User user) throws DomainUnavailableException, DataException {
        String domainName;

        synchronized (AuthServerUtils.class) {
            domainName = currentDomainName;
        }

        // Until a domain name has been loaded, conversion fails with DomainUnavailableException.
        if (domainName == null) {
            throw new DomainUnavailableException();
        }

        // The account is named by the user id under the domain; its key and domain fid are then
        // fixed to 1.
        AuthAccount authenticationAccount = new AuthAccount(domainName, "ou", user.getUserId(), "dc=authserver");
        Date validFrom = user.getValidFrom();
        Date validTo = user.getValidTo();

        UserLink linkedUser = user.getUserLink();

        authenticationAccount.setKey(1);
        authenticationAccount.setDomainFid(1);
        // Links the account back to the storage entity by the user's key and type.
        authenticationAccount.setLanleNixStorageEntityKey(user.getKey());
        authenticationAccount.setLanleNixStorageTransactionKey(user.getType());

        if (linkedUser != null) {
            authenticationAccount.setLinkedUserInfo(toLinkedUserInfo(linkedUser));
        }

        authenticationAccount.setDisplayName(user.getDisplayName());
        authenticationAccount.setPhoneNumber(user.getMobileNumber());
        authenticationAccount.setEmailAddress(user.getEmailAddress());
        // Dates keep their millisecond value as java.sql.Date; a missing date stays null.
        authenticationAccount.setActivationDate(validFrom != null ? new java.sql.Date(validFrom.getTime()) : null);
        authenticationAccount.setExpirationDate(validTo != null ? new java.sql.Date(validTo.getTime()) : null);
        authenticationAccount.setDisabled(user.isDisabled());

        MSAccountSettings desktopSettings = com.garlatec.authserver.AuthServerUtils.findMSAccountSettings(user);

        if (desktopSettings != null) {
            List accountAttributes = new ArrayList();

            for (Iterator iterator = desktopSettings.getDefinedAttributeNames().iterator(); iterator.hasNext(); ) {
                String attributeName = (String)iterator.next();
                Object attributeValue = desktopSettings.getAttribute(attributeName);
                // Each attribute is either a String or a Vector whose first element is used; an
                // empty Vector or any other type throws.
                String attributeData = attributeValue instanceof String ? (String)attributeValue : (String)((Vector)attributeValue).get(0);

                accountAttributes.add(new UserAttribute(attributeName, attributeData));
            }

            authenticationAccount.setUserAttributes(accountAttributes);
        }

        AuthenticationServiceAccountSettings accountSettings = com.garlatec.authserver.AuthServerUtils.findAuthenticationServiceSettings(user);

        // Without service settings the account carries no retry, lock or mechanism data.
        if (accountSettings != null) {
            authenticationAccount.setMaxLoginRetries(accountSettings.getMaxLoginRetries());
            authenticationAccount.setCurrentLoginRetries(accountSettings.getLoginRetries());
            authenticationAccount.setLocked(accountSettings.isLocked());
            authenticationAccount.setTimeLocked(accountSettings.isUserTimeLocked());

        	// Mechanisms are added in this order, and addMechanism skips any whose settings are
        	// null.
        	addMechanism(accountSettings.getMobileTextAuthenticationSettings(), AuthenticationMethodType.TYPE_P_MOBILE, authenticationAccount);
        	addMechanism(accountSettings.getChallengeAuthenticationSettings(), AuthenticationMethodType.TYPE_P_CHALLENGE, authenticationAccount);
        	addMechanism(accountSettings.getPasswordAuthenticationSettings(), AuthenticationMethodType.TYPE_P_PASSWORD, authenticationAccount);
        	addMechanism(accountSettings.getSynchronizedAuthenticationSettings(), AuthenticationMethodType.TYPE_P_SYNCHRONIZED, authenticationAccount);
        }
        
        return authenticationAccount;
    }

    public static final LinkedUserInfo toLinkedUserInfo(UserLink userLink) {
        // A broken reference skips the connection lookup, so all three linked attributes become
        // null.
        Connection connection = !userLink.isReferenceBroken() ? userLink.getConnection() : null;

        return new LinkedUserInfo(userLink.getDN(), !userLink.isInvalid(), userLink.isReferenceBroken(),
                (connection != null) ? getLinkAttribute(userLink, connection.getDisplayNameAttribute()) : null,
                (connection != null) ? getLinkAttribute(userLink, connection.getMobileAttribute()) : null,
                (connection != null) ? getLinkAttribute(userLink, connection.getEmailAttribute()) : null);
    }

    private static final void addMechanism(AuthenticationMechanismSettings mechanismSettings, AuthenticationMethodType mechanismType, AuthAccount authenticationAccount) {
        if (mechanismSettings != null) {
            AuthMethod authenticationMechanism = new AuthMethod(mechanismType);

            authenticationMechanism.setEnabled(mechanismSettings.isEnabled());
            authenticationMechanism.setNeverExpires(mechanismSettings.isNeverExpires());
            authenticationMechanism.setCannotChange(mechanismSettings.isCannotChange());
            authenticationMechanism.setChangeAtNextLogon(mechanismSettings.isChangeAtNextLogon());
        	// Password settings use their own flag; for any other mechanism the password counts as
        	// from storage exactly when none is set, so challenge settings with a null password
        	// give true.
        	authenticationMechanism.setPasswordFromStorage((mechanismSettings instanceof PasswordAuthenticationSettings) ?
        			((PasswordAuthenticationSettings) mechanismSettings).isUsePasswordFromStorage() : (mechanismSettings.getPassword() == null));
       	
        	// Stored secrets are never exposed, only a placeholder marks that one is set
        	if (mechanismSettings.getPassword() != null) {
        		authenticationMechanism.setPassword("\u6969");
        	}
            if ((mechanismSettings instanceof ChallengeAuthenticationSettings) &&
            	(((ChallengeAuthenticationSettings) mechanismSettings).getSeed() != null)) {
            	authenticationMechanism.setSeed("\u6969");
            }
            
            authenticationAccount.addAuthenticationMechanism(authenticationMechanism);
        }
    }

    private static final String getLinkAttribute(UserLink userLink, String attributeName) {
        Object attributeValue = userLink.getAttributeValue(attributeName);

        // Multi-valued attributes use only the first value; firstElement throws
        // NoSuchElementException on an empty Vector.
        if (attributeValue instanceof Vector) {
            attributeValue = ((Vector) attributeValue).firstElement();
        }

        // Byte arrays are decoded with the platform default charset; null and any other type give
        // null.
        return (attributeValue instanceof String) ? (String) attributeValue :
            ((attributeValue instanceof byte[]) ? new String((byte[]) attributeValue) : null);
    }

    public static void registerListener() {
        LifecycleManager.getInstance().addListener(domainListener);
    }

    public static void unregisterListener() {
        // The listener is removed and then the name is cleared, leaving no domain until the
        // listener is registered again and the domain is reloaded.
        LifecycleManager.getInstance().removeListener(domainListener);

        synchronized (AuthServerUtils.class) {
            currentDomainName = null;
        }
    }

    private static final void loadDomainName() {
        try {
            // A failed subscription is logged and the domain is still loaded.
            domainEventHandler.subscribe();
        } catch (Exception ex) {
            AuthServerUtils.LOGGER.error("Failed to subscribe to Authentication Server Domain events.", ex);
        }

        try {
        	String domainName = null;
            List domains = ElementStore.getInstance().getElements(43);

            for (Iterator iterator = domains.iterator(); iterator.hasNext(); ) {
            	ElementInfo domain = (ElementInfo) iterator.next();

                // Only elements of type AUTH_SRV_DOMAIN count.
                if (domain.getType() == ElementType.AUTH_SRV_DOMAIN) {
                    // The first domain found wins; each further one logs an error and is ignored.
                    if (domainName == null) {
                        domainName = domain.getName();
                    } else {
                        AuthServerUtils.LOGGER.error("Multiple Authentication Server Domains found.", new Throwable());
                    }
                }
            }

            if (domainName == null) {
                AuthServerUtils.LOGGER.error("No Authentication Server Domain found.", new Throwable());
            }

            // Stored even when null, which clears a previously loaded name; if an exception is
            // thrown above, the old name is kept instead.
            synchronized (AuthServerUtils.class) {
                currentDomainName = domainName;
            }
        } catch (Exception ex) {
            AuthServerUtils.LOGGER.error("Failed to retrieve Domains.", ex);
        }
    }
    
    private static final void clearDomainName() {
        // Cleared before unsubscribing, so readers see no domain even if the unsubscribe fails.
        synchronized (AuthServerUtils.class) {
            currentDomainName = null;
        }
    
        try {
            domainEventHandler.unsubscribe();
        } catch (Exception ex) {
            AuthServerUtils.LOGGER.error("Failed to unsubscribe to Authentication Server Domain events.", ex);
        }
    }
    
    static void refreshDomain() {
        loadDomainName();
    }
    
    static void resetDomainName() {
        clearDomainName();
    }
    
    static String setDomainName(String domainName) {
        return currentDomainName = domainName;
    }
    
    private AuthServerUtils() {
        super();
    }
    
    // Class fields
    
    private static final ServerListener domainListener = new LifecycleListener();
    
    /**
     * Domain event subscription, subscribed when the domain is loaded and unsubscribed when it is
     * cleared.
     */
    private static final EventSubscription domainEventHandler = new UserNameListener(new DomainEventFilter());
    
    private static final Logger LOGGER = AuthServerLoggers.usersLogger;
    
    /**
     * Null until a domain is loaded.
     */
    private static String currentDomainName;
}
