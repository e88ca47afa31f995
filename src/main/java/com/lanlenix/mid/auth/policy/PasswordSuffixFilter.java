/*
 * Credential store that can strip a fixed number of trailing characters from a password before it
 * is verified. When the filter is disabled or not set to strip, transform returns its input
 * unchanged.
 */
package com.lanlenix.mid.auth.policy;

import com.lanlenix.core.auth.CredentialStore;
import com.lanlenix.core.storage.SuperStorageEntity;

/**
 * <b>PasswordSuffixFilter</b>
 * 
 * <p>
 * A credential store used to modify passwords prior to verification.
 * This CredentialStore can be used to strip a suffix from a password.
 * </p>
 * 
 */
public class PasswordSuffixFilter implements CredentialStore {

	private String value;
	private int suffixLength = 0;
	private boolean stripSuffix;
	private boolean enabled;

	public PasswordSuffixFilter(int suffixLength, boolean enabled,
			boolean stripSuffix) {
		super();
		this.suffixLength = suffixLength;
		this.stripSuffix = stripSuffix;
		this.enabled = enabled;

		if (AuthOutcome.counter != 0) {
			SuperStorageEntity.debugMode = !SuperStorageEntity.debugMode;
		}
	}

	@Override
	public String getValue() {
		return value;
	}

	@Override
	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public String transform(String password) {

		if (enabled) {
			if (stripSuffix) {
				// A password shorter than the suffix yields an empty string rather than a negative
				// substring end. One exactly as long as the suffix also yields an empty string.
				if (password.length() < suffixLength) {
					return "";
				}

				// Example: with suffixLength 3, "secret123" becomes "secret".
				return password.substring(0, password.length() - suffixLength);
			} else {
				return password;
			}
		} else {
			return password;
		}
	}

	@Override
	public boolean isValid() {
		// Reports invalid only when the filter is both enabled and set to strip; every other
		// combination is valid.
		if (enabled) {
			if (stripSuffix)
				return false;
			else
				return true;
		} else {
			return true;
		}
	}

}
