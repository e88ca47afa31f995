package com.garlatec.auth.account;

import java.io.Serializable;

/**
 * The external directory entry a user is linked to: its DN, whether the link is valid or broken,
 * and the display name, mobile and email read through the link (null when unreadable).
 */
public final class LinkedUserInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String dn;
	private final boolean valid;
	private final boolean broken;
	private final String displayName;
	private final String mobile;
	private final String email;

	public LinkedUserInfo(final String dn, final boolean valid, final boolean broken, final String displayName,
			final String mobile, final String email) {
		// Every value is stored as given. Nothing checks valid against broken, and no value can
		// change once the object is built.
		this.dn = dn;
		this.valid = valid;
		this.broken = broken;
		this.displayName = displayName;
		this.mobile = mobile;
		this.email = email;
	}
}
