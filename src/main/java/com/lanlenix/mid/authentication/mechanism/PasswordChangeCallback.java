package com.lanlenix.mid.authentication.mechanism;

/**
 * Receives the reason a proposed new password was refused. Each method asks the client for another
 * password.
 */
public interface PasswordChangeCallback
{
	/**
	 * Method asks the client for next password
	 */
	abstract void onWrongSyntax(int min,int max);
	/**
	 * Method asks the client for next password
	 */
	abstract void onWrongLength(int min,int max);

	/**
	 * Method asks the client for next password
	 */
	abstract void onRecentlyUsed();

	/**
	 * Method asks the client for next password
	 */
	abstract void onRepeatedCharacters();

	/**
	 * Method asks the client for next password
	 */
	abstract void onDisallowedCharacters(String characters);
}//end interface PasswordChangeCallback
