/*
 * Holds a starting DirectoryServerSettings snapshot, an optional updated snapshot and a list of
 * ConfigListeners, and decides whether another settings object matches the starting one.
 * isEquivalent compares the port, the LDAP and LDAPS flags, the bind credentials and the
 * attribute-name mappings field by field, treating two nulls as equal. The updated settings and
 * the listeners are only stored here.
 */
package com.garlatec.authserver.conf;

import com.garlatec.auth.config.ConfigListener;
import com.garlatec.h2a.mgtserver.DirectoryServerSettings;

import java.util.ArrayList;
import java.util.List;

final class DirectoryConfigDiff {

	private final DirectoryServerSettings initialSettings;
	private DirectoryServerSettings updatedSettings;
	private final List<ConfigListener> listeners= new ArrayList<ConfigListener>();
	
	public DirectoryConfigDiff( DirectoryServerSettings config) { initialSettings= config; }

	public final void setUpdatedSettings( DirectoryServerSettings config) { updatedSettings= config; }
	public final void addListener( ConfigListener listener) { listeners.add( listener); }
	
	/**
	 * Stops at the first difference; both reference and initialSettings must be non-null, and
	 * settings not listed here are ignored.
	 */
	public final boolean isEquivalent( DirectoryServerSettings reference) {
		
		return (
			initialSettings.getPort() == reference.getPort()
			&& initialSettings.isLDAPEnabled() == reference.isLDAPEnabled()
			&& initialSettings.isLDAPSEnabled() == reference.isLDAPSEnabled()

			&& valuesEqual( initialSettings.getBindUserid(), reference.getBindUserid())
			&& valuesEqual( initialSettings.getBindPassword(), reference.getBindPassword())

			&& valuesEqual( initialSettings.getGroupMemberAttributeName(), reference.getGroupMemberAttributeName())
			&& valuesEqual( initialSettings.getDisplayNameAttributeName(), reference.getDisplayNameAttributeName())
			&& valuesEqual( initialSettings.getEmailAttributeName(), reference.getEmailAttributeName())
			&& valuesEqual( initialSettings.getMobileAttributeName(), reference.getMobileAttributeName())
			&& valuesEqual( initialSettings.getFrameIpAttributeName(), reference.getFrameIpAttributeName())
			&& valuesEqual( initialSettings.getPasswordAttributeNameForPasswordMethod(), reference.getPasswordAttributeNameForPasswordMethod())
			&& valuesEqual( initialSettings.getPasswordAttributeNameForMobileTextMethod(), reference.getPasswordAttributeNameForMobileTextMethod())
			&& valuesEqual( initialSettings.getPINAttributeNameForMobileIdSynchronizedMethod(), reference.getPINAttributeNameForMobileIdSynchronizedMethod())
			&& valuesEqual( initialSettings.getPINAttributeNameForMobileIdChallengeMethod(), reference.getPINAttributeNameForMobileIdChallengeMethod())
			&& valuesEqual( initialSettings.getUserIdAttributeName(), reference.getUserIdAttributeName())
		);
	}

	/**
	 * Null-aware String equality: (null, null) is true, while (null, "x") and ("x", null) are
	 * false. The comparison is case-sensitive, so "CN" and "cn" differ.
	 */
	private static final boolean valuesEqual( String value1, String value2) {
		
		return (value1 == null && value2 == null) || (value1 != null && value1.equals( value2));
	}
}
