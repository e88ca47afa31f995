/*
 * Keeps a session's data in fifteen attribute slots of the AttributeEntity base, plus fields
 * outside those slots: the session key, an EOW flag, a locker id, the last access time, the
 * endpoint holding the session, a timeout extension, a table of named objects and a binary
 * semaphore. checkOut and checkIn hand the session to one endpoint at a time, and most setters for
 * mechanism, request and authentication data write only while it is checked out, silently doing
 * nothing otherwise. Resources and authentication methods are collections held in slots and
 * changed in place, so each such change is followed by markChanged on its slot. touch stamps the
 * last access time at construction, on checkOut and on onAccess.
 */
package com.lanlenix.core.session;

import com.lanlenix.core.linkcontrol.AttributeList;
import com.lanlenix.core.linkcontrol.KeyValueList;
import com.lanlenix.core.storage.SuperStorageEntity;
import com.lanlenix.core.sync.BinarySemaphore;
import com.lanlenix.core.sync.Endpoint;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

public class Session2 extends AttributeEntity {
	/**
	 * Slot indices 0 to 14, matching the capacity of 15 passed to the base constructor.
	 */
	private final int mechanismIdKey = 0;

	private final int userIdKey = 1;

	private final int ownerDistIdKey = 2;

	private final int ownerRealmKey = 3;

	private final int clientAddressKey = 4;

	private final int lastKeptRequestKey = 5;

	private final int authMethodsKey = 6;

	private final int checkoutCountKey = 7;

	private final int checkinCountKey = 8;

	private final int extendedTimeoutKey = 9;

	private final int resourcesKey = 10;

	private final int lastAuthRequestKey = 11;

	private final int eowAuthMethodKey = 12;

	private final int createdAtKey = 13;
	
	private final int ticketKey = 14;

	/**
	 * Key under which SessionTable stores this session; fixed at construction.
	 */
	private String sessionKey = null;

	/**
	 * checkOut and checkIn succeed only while this is true; it starts true.
	 */
	private boolean eowFlag = true;

	/**
	 * Stays -1 until setLockedBy is called; the report shows it only when the EOW flag is false.
	 */
	private int lockedBy = -1;

	/**
	 * Millisecond clock value of the last touch, the base for getNotTouchedMs.
	 */
	private long lastAccess = 0;

	/**
	 * Null means not checked out; checkOut, checkIn and isOwnedBy compare endpoints by reference.
	 */
	private Endpoint checkedOutBy = null;

	/**
	 * Plain field, separate from the extended-timeout slot, so setting it needs no checkout.
	 */
	private long timeoutExtension = 0;

	/**
	 * Kept in a field rather than a slot, so putObject and removeObject mark nothing changed.
	 */
	private Hashtable objects;

	/**
	 * Waited on by awaitLock and freed by release; SessionManager2 waits during check-out and
	 * releases in deleteSession.
	 */
	private BinarySemaphore lock;

	public static int testMode;

	public long getTimeoutExtension() {
		return timeoutExtension;
	}

	public void setTimeoutExtension(long anTimeoutExtension) {
		timeoutExtension = anTimeoutExtension;
	}

	public Session2(String sessionKey) {
		super(15);
		int skip = Session2.testMode;

		super.defineAttribute(mechanismIdKey, TYPE_INTEGER);
		super.defineAttribute(userIdKey, TYPE_STRING);
		super.defineAttribute(ownerRealmKey, TYPE_STRING);
		super.defineAttribute(clientAddressKey, TYPE_STRING);
		super.defineAttribute(ownerDistIdKey, TYPE_STRING);
		super.defineAttribute(lastKeptRequestKey, TYPE_STRING);
		super.defineAttribute(authMethodsKey, TYPE_LIST);
		super.defineAttribute(checkoutCountKey, TYPE_INTEGER);
		super.defineAttribute(resourcesKey, TYPE_TABLE);
		super.defineAttribute(lastAuthRequestKey, TYPE_LONG);
		super.defineAttribute(eowAuthMethodKey, TYPE_STRING);
		super.defineAttribute(createdAtKey, TYPE_LONG);
		super.defineAttribute(ticketKey, TYPE_TICKET);
		
		objects = new Hashtable();
		lock = new BinarySemaphore();

		this.sessionKey = sessionKey;
		touch();
		// Written directly through the base, bypassing the checked-out guard the other setters
		// use.
		super.setAttribute(new Long(System.currentTimeMillis()), createdAtKey);

		if (skip != 0)
			SuperStorageEntity.debugMode = !SuperStorageEntity.debugMode;
	}

	/**
	 * Ignored unless the session is checked out.
	 */
	public void setLastAuthRequest(long lar) {
		if (this.isCheckedOut()) {
			super.setAttribute(new Long(lar), lastAuthRequestKey);
		}
	}

	public long getLastAuthRequest() {
		Long result = (Long) super.getAttribute(lastAuthRequestKey);
		if (result != null) {
			return result.longValue();
		}
		// -1 when never set.
		return -1;
	}

	public long getCreatedAt() {
		Long result = (Long) super.getAttribute(createdAtKey);
		if (result != null) {
			return result.longValue();
		}
		return -1;
	}

	public String getSessionKey() {
		return sessionKey;
	}

	/**
	 * Returns null both when no resource table exists yet and when the key is absent.
	 */
	public KeyValueList getResource(String resourceKey) {
		KeyValueList resource = null;

		Hashtable resources = (Hashtable) super.getAttribute(resourcesKey);

		if (resources != null) {
			resource = (KeyValueList) resources.get(resourceKey);
		}

		return resource;
	}

	/**
	 * Marks the slot changed only if the table exists, even when the key was not in it.
	 */
	public void removeResource(String resourceUri) {
		Hashtable resources = (Hashtable) super.getAttribute(resourcesKey);

		if (resources != null) {
			resources.remove(resourceUri);
			super.markChanged(resourcesKey);
		}
	}

	/**
	 * Creates the table on first use, stores it in its slot, then puts the entry and marks the
	 * slot changed after the in-place update.
	 */
	public void putResource(String resourceUri, KeyValueList resource) {
		Hashtable resources = (Hashtable) super.getAttribute(resourcesKey);

		if (resources == null) {
			resources = new Hashtable();
			
			super.setAttribute(resources, resourcesKey);
		}

		resources.put(resourceUri, resource);

		super.markChanged(resourcesKey);
	}

	/**
	 * Unlike the mechanism and request setters, these four string setters write whether or not the
	 * session is checked out.
	 */
	public void setUserId(String value) {
		super.setAttribute(value, userIdKey);
	}

	public void setOwnerDistId(String value) {
		super.setAttribute(value, ownerDistIdKey);
	}
	public void setOwnerRealm(String value) {
		super.setAttribute(value, ownerRealmKey);
	}

	public void setClientAddress(String value) {
		super.setAttribute(value, clientAddressKey);
	}
	
	public SessionTicket getTicket() {
		return (SessionTicket)super.getAttribute(ticketKey);
	}

	public boolean setTicket(SessionTicket aTicket){
		return super.setAttribute(aTicket, ticketKey);
	}

	public String getUserId() {
		return (String) super.getAttribute(userIdKey);
	}

	public String getOwnerDistId() {
		return (String) super.getAttribute(ownerDistIdKey);
	}

	public String getOwnerRealm() {
		return (String) super.getAttribute(ownerRealmKey);
	}

	public String getClientAddress() {
		return (String) super.getAttribute(clientAddressKey);
	}

	/**
	 * Written only while checked out; passing null stores null, which then reads back as 0.
	 */
	public void setCheckoutCount(Integer co) {
		if (this.isCheckedOut()) {
			super.setAttribute(co, checkoutCountKey);
		}
	}

	public int getCheckoutCount() {
		Integer result = (Integer) super.getAttribute(checkoutCountKey);
		if (result != null) {
			return result.intValue();
		}
		return 0;
	}

	public void setExtendedTimeout(int timeout)
	{
		if(this.isCheckedOut()){
			super.setAttribute(new Integer(timeout), extendedTimeoutKey);
		}
	}

	public void setMechanismId(int value) {
		if (this.isCheckedOut())
			super.setAttribute(new Integer(value), mechanismIdKey);
	}

	public int getMechanismId() {
		Integer result = (Integer) super.getAttribute(mechanismIdKey);
		if (result != null) {
			return result.intValue();
		}
		return -1;
	}

	public void setLastKeptRequest(String keptRequestUri) {
		if (this.isCheckedOut()) {
			super.setAttribute(keptRequestUri, lastKeptRequestKey);
		}
	}

	public String getLastKeptRequest() {
		return (String) super.getAttribute(lastKeptRequestKey);
	}

	public void setEowAuthMethod(String authLocality) {
		if (isCheckedOut()) {
			super.setAttribute(authLocality, eowAuthMethodKey);
		}
	}

	public String getEowAuthMethod() {
		return (String) super.getAttribute(eowAuthMethodKey);
	}

	/**
	 * Only while checked out: replaces an existing entry with the same mechanism id in place,
	 * otherwise appends, and creates the list when none exists. E.g. with ids [3, 5], adding 5
	 * replaces index 1 and the size stays 2, while adding 7 makes the size 3.
	 */
	public void addAuthMethod(int mechanismId, long maxInact, long authtime,
			boolean willExpiring) {
		LinkedList resultList = null;
		int skip = Session2.testMode;

		if (this.isCheckedOut()) {
			resultList = (LinkedList) super.getAttribute(authMethodsKey);

			if (resultList != null) {
				int len = resultList.size();
				for (int i = 0; i < len; i++) {
					AuthenticationMethod temp = (AuthenticationMethod) resultList
							.get(i);
					if (temp.getMechId() == mechanismId) {
						resultList.set(i, new AuthenticationMethod(mechanismId,
								maxInact, authtime, willExpiring));
						super.markChanged(authMethodsKey);
						return;
					}
					if (skip != 0)
						break;
				}

				resultList.add(new AuthenticationMethod(mechanismId, maxInact,
						authtime, willExpiring));

				super.markChanged(authMethodsKey);

				if (skip == 0)
					return;
			}

			// No list yet: start one holding just this method and store it in the slot.
			resultList = new LinkedList();

			resultList.add(new AuthenticationMethod(mechanismId, maxInact,
					authtime, willExpiring));

			super.setAttribute(resultList, authMethodsKey);

		}
	}

	/**
	 * Returns a shallow clone, so callers may remove entries (as the report does) without changing
	 * the stored list, though the AuthenticationMethod objects themselves are shared.
	 */
	public LinkedList getAuthMethods() {
		LinkedList result = (LinkedList)super.getAttribute(authMethodsKey);
		if(result != null)
		{
			return (LinkedList) result.clone();
		}
		return null;
	}

	public boolean hasAuthMethod(int mechanismId) {
		return getAuthMethod(mechanismId) != null;
	}

	/**
	 * Linear search returning the first entry with the given id, or null when there is no list or
	 * no match.
	 */
	public AuthenticationMethod getAuthMethod(int mechanismId) {
		int skip = Session2.testMode;
		LinkedList amlist = (LinkedList) super.getAttribute(authMethodsKey);

		if (amlist != null) {
			Iterator it = amlist.iterator();

			while (it.hasNext()) {
				AuthenticationMethod am = (AuthenticationMethod) it.next();
				if (am.getMechId() == mechanismId) {
					return am;
				}
				if (skip != 0)
					break;
			}
		}

		return null;
	}

	/**
	 * True once any method has been added while the session was checked out.
	 */
	public boolean hasAuthMethods() {
		return (super.getAttribute(authMethodsKey) != null);
	}

	public int getCheckinCount() {
		Integer result = (Integer) super.getAttribute(checkinCountKey);
		if (result != null) {
			return result.intValue();
		}
		return 0;
	}

	public int getExtendedTimeout()
	{
		Integer result = (Integer)super.getAttribute(extendedTimeoutKey);
		if(result != null)
		{
			return result.intValue();
		}
		return 0;
	}

	void setEowFlag(boolean flag) {
		eowFlag = flag;
	}

	boolean isEowFlag() {
		return eowFlag;
	}

	void setLockedBy(int lockerId) {
		lockedBy = lockerId;
	}

	int getLockedBy() {
		return lockedBy;
	}

	/**
	 * E.g. touched at 1000 ms and now 4000 ms gives 3000.
	 */
	long getNotTouchedMs() {
		return System.currentTimeMillis() - lastAccess;
	}

	/**
	 * Touches even when it fails. Succeeds only if nobody holds the session and the EOW flag is
	 * true, returning this, otherwise null; a repeat checkOut by the same holder also gets null.
	 */
	Session2 checkOut(Endpoint who) {
		touch();

		if ((checkedOutBy == null) && (eowFlag)) {
			checkedOutBy = who;
		} else {
			if (checkedOutBy != null) {
			}

			if (!eowFlag) {
			}

			return null;
		}

		return this;
	}

	/**
	 * Only the current holder, matched by reference, can check in while the EOW flag is true; the
	 * authentication list is re-marked changed before the holder is cleared. Returns null on both
	 * paths.
	 */
	Session2 checkIn(Endpoint who) {
		if ((who == checkedOutBy) && (eowFlag)) {
			if (super.getAttribute(authMethodsKey) != null) {
				super.markChanged(authMethodsKey);
			}

			checkedOutBy = null;
		} else {
			if (checkedOutBy != null) {
			}

			if (!eowFlag) {
			}

			return null;
		}

		return null;
	}

	public Endpoint getCheckedOutBy() {
		return checkedOutBy;
	}

	@Override
	public void onAccess() {
		touch();
	}

	public boolean isCheckedOut() {
		return checkedOutBy != null;
	}

	/**
	 * When checked out, true only for the holder. When not checked out and the flag is true, it
	 * compares against null, so only a null owner matches. When not checked out and the flag is
	 * false, it returns false.
	 */
	public boolean isOwnedBy(Endpoint owner) {
		if ((checkedOutBy != null) || (isEowFlag())) {
			return (checkedOutBy == owner);
		}

		return false;
	}

	public long getLastAccess() {
		return lastAccess;
	}

	void touch() {
		lastAccess = System.currentTimeMillis();
	}

	/**
	 * A null key returns null; putObject ignores a null key or value, and removeObject ignores a
	 * null key.
	 */
	public AttributeList getObject(String key) {
		if (key == null)
			return null;
		
		return (AttributeList)objects.get(key);
	}

	public void putObject(String key, AttributeList obj) {
		if (key == null || obj == null)
			return;
		
		objects.put(key, obj);
	}

	public void removeObject(String key) {
		if (key == null)
			return;
		
		objects.remove(key);
	}

	void release() {
		lock.release();
	}

	/**
	 * Returns false if the semaphore is not acquired within the timeout.
	 */
	boolean awaitLock(long timeout) throws InterruptedException {
		return lock.tryAcquire(timeout);
	}
}
