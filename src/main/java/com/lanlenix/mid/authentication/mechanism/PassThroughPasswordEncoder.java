/*
 * Implements CredentialStore with no encoding: transform returns its input unchanged, getValue
 * returns whatever setValue last stored (null before that), and isValid always reports true.
 */
package com.lanlenix.mid.authentication.mechanism;

import com.lanlenix.core.auth.CredentialStore;

public class PassThroughPasswordEncoder implements CredentialStore {

	private String password;
	
	@Override
	public String transform(String credential) {
		return credential;
	}

	@Override
	public String getValue() {
		return password;
	}

	@Override
	public void setValue(String credential) {
		password = credential;
	}

	@Override
	public boolean isValid() {
		return true;
	}

}
