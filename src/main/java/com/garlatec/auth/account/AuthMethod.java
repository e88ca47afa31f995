package com.garlatec.auth.account;

import com.garlatec.h2a.mgtserver.AuthenticationMethodType;

import java.io.Serializable;

/**
 * One authentication method of an account (password, challenge, mobile text or synchronized) with
 * its flags. A password or seed of "\u6969" stands for a stored secret that is not shown.
 */
public final class AuthMethod implements Serializable {

	/**
	 * Methods are serialized together with their account, so this id is fixed for the same reason.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The method families of an account.
	 */
	public enum Type {
		MOBILE_TEXT("Mobile Text"), CHALLENGE("Challenge"), PASSWORD("Password"), SYNCHRONIZED("Synchronized");

		private final String displayName;

		Type(final String displayName) {
			this.displayName = displayName;
		}

		public String getDisplayName() {
			return displayName;
		}
	}

	private final Type type;
	private boolean enabled;
	private boolean neverExpires;
	private boolean changeAtNextLogon;
	private boolean cannotChange;
	private boolean passwordFromStorage;
	/**
	 * Neither password nor seed is transient, so both are serialized with the method.
	 */
	private String password;
	private String seed;

	public AuthMethod(final AuthenticationMethodType methodType) {
		// A null methodType throws NullPointerException at this switch.
		switch (methodType) {
		case TYPE_P_MOBILE:
			type = Type.MOBILE_TEXT;
			break;
		case TYPE_P_CHALLENGE:
			type = Type.CHALLENGE;
			break;
		case TYPE_P_PASSWORD:
			type = Type.PASSWORD;
			break;
		// Any type other than mobile, challenge and password becomes SYNCHRONIZED.
		default:
			type = Type.SYNCHRONIZED;
			break;
		}
	}

	public Type getType() {
		return type;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(final boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isNeverExpires() {
		return neverExpires;
	}

	public void setNeverExpires(final boolean neverExpires) {
		this.neverExpires = neverExpires;
	}

	public boolean isChangeAtNextLogon() {
		return changeAtNextLogon;
	}

	public void setChangeAtNextLogon(final boolean changeAtNextLogon) {
		this.changeAtNextLogon = changeAtNextLogon;
	}

	public boolean isCannotChange() {
		return cannotChange;
	}

	public void setCannotChange(final boolean cannotChange) {
		this.cannotChange = cannotChange;
	}

	/**
	 * True when the method uses the password kept in the user storage rather than its own.
	 */
	public boolean isUsePasswordFromStorage() {
		return passwordFromStorage;
	}

	public void setPasswordFromStorage(final boolean passwordFromStorage) {
		this.passwordFromStorage = passwordFromStorage;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(final String password) {
		this.password = password;
	}

	public String getSeed() {
		return seed;
	}

	public void setSeed(final String seed) {
		this.seed = seed;
	}
}
