package com.lanlenix.xpi.ws.user;

import com.lanlenix.core.controller.user.UserLink;
import com.lanlenix.core.controller.user.UserException;
import com.lanlenix.core.controller.user.authentication.WebAuthenticationSettings;

/**
 * Web-authentication properties exchanged with a web service client, copied to and from
 * WebAuthenticationSettings by fromUser and toUser.
 */
public class WebProperties {

	boolean enabled;
	boolean generatePwd;
	boolean pwdNeverExpires;
	boolean userMustChangePwd;
	boolean userCannotChangePwd;
	String password;

	/**
	 * @return Returns the enabled.
	 */
	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * @param enabled
	 *            The enabled to set.
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * @return Returns the generatePwd.
	 */
	public boolean getGeneratePwd() {
		return generatePwd;
	}

	/**
	 * @param generatePwd
	 *            The generatePwd to set.
	 */
	public void setGeneratePwd(boolean generatePwd) {
		this.generatePwd = generatePwd;
	}

	/**
	 * @return Returns the password.
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * @param password
	 *            The password to set.
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * @return Returns the pwdNeverExpires.
	 */
	public boolean getPwdNeverExpires() {
		return pwdNeverExpires;
	}

	/**
	 * @param pwdNeverExpires
	 *            The pwdNeverExpires to set.
	 */
	public void setPwdNeverExpires(boolean pwdNeverExpires) {
		this.pwdNeverExpires = pwdNeverExpires;
	}

	/**
	 * @return Returns the userCannotChangePwd.
	 */
	public boolean getUserCannotChangePwd() {
		return userCannotChangePwd;
	}

	/**
	 * @param userCannotChangePwd
	 *            The userCannotChangePwd to set.
	 */
	public void setUserCannotChangePwd(boolean userCannotChangePwd) {
		this.userCannotChangePwd = userCannotChangePwd;
	}

	/**
	 * @return Returns the userMustChangePwd.
	 */
	public boolean getUserMustChangePwd() {
		return userMustChangePwd;
	}

	/**
	 * @param userMustChangePwd
	 *            The userMustChangePwd to set.
	 */
	public void setUserMustChangePwd(boolean userMustChangePwd) {
		this.userMustChangePwd = userMustChangePwd;
	}

	/**
	 * Copies the flags only; the password is never read back, so the result's password stays null.
	 * The link argument is not used here.
	 */
	public static WebProperties fromUser(WebAuthenticationSettings user, UserLink link) throws UserException {

		WebProperties properties = new WebProperties();
		properties.setEnabled(user.isEnabled());
		properties.setGeneratePwd(user.isGeneratePassword());
		properties.setPwdNeverExpires(user.isNeverExpires());
		properties.setUserCannotChangePwd(user.isCannotChange());
		properties.setUserMustChangePwd(user.isChangeAtNextLogon());

		return properties;
	}

	/**
	 * A null properties object returns the given settings unchanged, even if null. A null settings
	 * object is replaced by a new one, so callers must use the return value.
	 */
	public static WebAuthenticationSettings toUser(WebProperties properties, WebAuthenticationSettings user)
			throws UserException {

		if (properties == null) {
			return user;
		}

		if (user == null) {
			user = new WebAuthenticationSettings();
		}

		user.setEnabled(properties.isEnabled());
		user.setGeneratePassword(properties.getGeneratePwd());
		// A null or empty password keeps the stored one, so a client can update flags without
		// resending the password.
		if (properties.getPassword() != null && !properties.getPassword().isEmpty()) {
			user.setPassword(properties.getPassword());
		}
		user.setNeverExpires(properties.getPwdNeverExpires());
		user.setCannotChange(properties.getUserCannotChangePwd());
		user.setChangeAtNextLogon(properties.getUserMustChangePwd());

		return user;
	}

}
