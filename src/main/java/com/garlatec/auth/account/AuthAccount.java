package com.garlatec.auth.account;

import com.garlatec.auth.model.attribute.UserAttribute;
import com.garlatec.h2a.mgtserver.EntityState;

import java.io.Serializable;
import java.sql.Date;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A user account of the authentication server as the management server sees it: the account
 * named name in the organisational unit of domain below base, its contact data, validity, lock
 * state, attributes and methods.
 */
public final class AuthAccount implements Serializable {

	/**
	 * Accounts cross the remote interface serialized. A fixed id keeps older and newer forms of
	 * the class readable by each other as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Fixed at construction. name is the key AuthServerRegistry uses to read the stored user.
	 */
	private final String domain;
	private final String unit;
	private final String name;
	private final String base;

	/**
	 * AuthServerRegistry.updateAccount reads this: CREATED makes a fresh user, and any other state
	 * loads the stored one by name.
	 */
	private EntityState state;
	private int key;
	private int domainFid;
	private String storageEntityKey;
	private String storageTransactionKey;
	private LinkedUserInfo linkedUserInfo;
	private String displayName;
	private String phoneNumber;
	private String emailAddress;
	private Date activationDate;
	private Date expirationDate;
	private boolean disabled;
	/**
	 * Starts empty. The getter hands out this list itself and the setter replaces it, so changes
	 * made through either alter the account.
	 */
	private List<UserAttribute> userAttributes = new ArrayList<UserAttribute>();
	private int maxLoginRetries;
	private int currentLoginRetries;
	private boolean locked;
	private boolean timeLocked;
	/**
	 * LinkedHashSet keeps methods in the order they were added. Adding the same method object
	 * twice keeps one entry, because AuthMethod uses identity equality.
	 */
	private final Set<AuthMethod> methods = new LinkedHashSet<AuthMethod>();

	public AuthAccount(final String domain, final String unit, final String name, final String base) {
		this.domain = domain;
		this.unit = unit;
		this.name = name;
		this.base = base;
	}

	public String getName() {
		return name;
	}

	public EntityState getState() {
		return state;
	}

	public void setState(final EntityState state) {
		this.state = state;
	}

	public void setKey(final int key) {
		this.key = key;
	}

	public void setDomainFid(final int domainFid) {
		this.domainFid = domainFid;
	}

	public void setLanleNixStorageEntityKey(final String key) {
		this.storageEntityKey = key;
	}

	public String getLanleNixStorageTransactionKey() {
		return storageTransactionKey;
	}

	public void setLanleNixStorageTransactionKey(final String key) {
		this.storageTransactionKey = key;
	}

	public void setLinkedUserInfo(final LinkedUserInfo linkedUserInfo) {
		this.linkedUserInfo = linkedUserInfo;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(final String displayName) {
		this.displayName = displayName;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(final String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	public void setEmailAddress(final String emailAddress) {
		this.emailAddress = emailAddress;
	}

	public Date getActivationDate() {
		return activationDate;
	}

	public void setActivationDate(final Date activationDate) {
		this.activationDate = activationDate;
	}

	public Date getExpirationDate() {
		return expirationDate;
	}

	public void setExpirationDate(final Date expirationDate) {
		this.expirationDate = expirationDate;
	}

	public boolean isDisabled() {
		return disabled;
	}

	public void setDisabled(final boolean disabled) {
		this.disabled = disabled;
	}

	public List<UserAttribute> getUserAttributes() {
		return userAttributes;
	}

	public void setUserAttributes(final List<UserAttribute> userAttributes) {
		this.userAttributes = userAttributes;
	}

	public int getMaxLoginRetries() {
		return maxLoginRetries;
	}

	public void setMaxLoginRetries(final int maxLoginRetries) {
		this.maxLoginRetries = maxLoginRetries;
	}

	public int getCurrentLoginRetries() {
		return currentLoginRetries;
	}

	public void setCurrentLoginRetries(final int currentLoginRetries) {
		this.currentLoginRetries = currentLoginRetries;
	}

	public boolean isLocked() {
		return locked;
	}

	public void setLocked(final boolean locked) {
		this.locked = locked;
	}

	public boolean isTimeLocked() {
		return timeLocked;
	}

	public void setTimeLocked(final boolean timeLocked) {
		this.timeLocked = timeLocked;
	}

	/**
	 * Returns the set itself rather than a copy, so additions through it change the account.
	 */
	public Set<AuthMethod> getMethods() {
		return methods;
	}

	public void addAuthenticationMechanism(final AuthMethod method) {
		methods.add(method);
	}
}
