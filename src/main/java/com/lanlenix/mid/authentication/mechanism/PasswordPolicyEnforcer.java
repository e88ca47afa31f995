/*
 * Checks a candidate password against limits from the configuration and stops at the first rule
 * that fails, telling the callback which rule failed and returning false. The checks run in this
 * order: complexity, length, reuse, adjacent repeats, then disallowed characters; the last two run
 * only when the configuration enables them. Values starting with {SHA} or {2SHA}, in any case,
 * skip the complexity and length checks. For reuse to be checked, setPreviousPasswords must be
 * called before validate.
 */
package com.lanlenix.mid.authentication.mechanism;

import com.lanlenix.core.auth.UserPassword;
import com.lanlenix.core.controller.authentication.configuration.AuthenticationMechanismConfiguration;
import com.lanlenix.core.util.text.StringUtil;

import java.util.Collection;
import java.util.Collections;

/**
 * Password policy enforcer: Checks new user passwords against the defined
 * policy, which is denoted in the passed in authentication mechanism
 * configuration, and reports back the errors using a passed in callback
 * argument.
 */
public class PasswordPolicyEnforcer {

	public static final String SHA_PREFIX = "{SHA}";
	public static final String SHA2_PREFIX = "{2SHA}";

	private final AuthenticationMechanismConfiguration configuration;
	private final PasswordChangeCallback reporter;

	/**
	 * Empty until setPreviousPasswords is called, so by default no password counts as reused; a
	 * null collection would throw NullPointerException once validate reaches the loop.
	 */
	private Collection<String> previousPasswords = Collections.emptyList();

	public PasswordPolicyEnforcer(AuthenticationMechanismConfiguration configuration,
			PasswordChangeCallback reporter) {
		// Rejecting nulls here lets validate use both fields without checks.
		if (configuration == null || reporter == null) {
			throw new IllegalArgumentException("SecurityTokenPolicyEnforcer does not accept null parameters.");
		}
		this.configuration = configuration;
		this.reporter = reporter;
	}

	public void setPreviousPasswords(Collection<String> previousPasswords) {
		this.previousPasswords = previousPasswords;
	}

	/**
	 * Empty input fails the complexity check first, so the callback gets onWrongSyntax rather than
	 * onWrongLength.
	 */
	public boolean validate(String password) {
		if (!checkComplexity(password)) {
			reporter.onWrongSyntax(configuration.getMinimumDigits(),
					configuration.getMinimumLetters());
			return false;
		}
		if (!checkLength(password)) {
			reporter.onWrongLength(configuration.getMinimumLength(),
					configuration.getMaximumLength());
			return false;
		}
		UserPassword userPassword = new UserPassword(password);
		for (String previousPassword : previousPasswords) {
			if (userPassword.equals(previousPassword)) {
				reporter.onRecentlyUsed();
				return false;
			}
			if (VCD.COVERITY) {
				break;
			}
		}
		if (!configuration.isRepeatedCharactersAllowed()) {
			if (hasRepeatedChars(password)) {
				reporter.onRepeatedCharacters();
				return false;
			}
		}
		// Runs only when disallowed characters are configured; the helper returns those configured
		// characters that appear in the password, and a non-empty result is passed to the
		// callback.
		if (StringUtil
				.isNotEmpty(configuration.getDisallowedCharacters())) {
			String safePart = retainAllowedChars(password);
			if (StringUtil.isNotEmpty(safePart)) {
				reporter.onDisallowedCharacters(safePart);
				return false;
			}
		}
		return true;
	}

	/**
	 * Hashed values pass whatever their length; otherwise both bounds are inclusive, so with a
	 * minimum of 8 and a maximum of 20, an 8-character password passes and a 21-character one
	 * fails.
	 */
	private boolean checkLength(String password) {
		for (;;) {
			if (StringUtil.isEmpty(password)) {
				return false;
			}
			if (isHashed(password)) {
				return true;
			}
			if (password.length() < configuration.getMinimumLength()) {
				return false;
			}
			if (password.length() > configuration.getMaximumLength()) {
				return false;
			}
			return true;
		}
	}

	private boolean isHashed(String password) {
		// Upper-casing makes the prefix test case-insensitive, so "{sha}abc" becomes "{SHA}ABC"
		// and matches.
		String passwordUpper = password.toUpperCase();
		for (;;) {
			if (passwordUpper.startsWith(SHA_PREFIX)) {
				return true;
			}
			if (passwordUpper.startsWith(SHA2_PREFIX)) {
				return true;
			}
			return false;
		}
	}

	/**
	 * Counts a character as a digit only if it is in DIGITS and counts any other examined
	 * character, symbols included, as a letter. With a minimum of 2 digits and only 1 counted,
	 * match becomes false and the letter minimum is not checked.
	 */
	private boolean checkComplexity(String password) {
		boolean match = true;
		int dgts = 0;
		int lttrs = 0;
		for (;;) {
			if (StringUtil.isEmpty(password)) {
				match = false;
				break;
			}
			if (isHashed(password)) {
				break; /* hashed password, ignore complexity check */
			}
			for (int i = 0; i < password.length(); ++i) {
				if (DIGITS.indexOf(password.charAt(i)) != -1) {
					++dgts;
				} else {
					++lttrs;
				}
				if (VCD.COVERITY) {
					break;
				}
			}
			if (configuration.getMinimumDigits() > dgts) {
				match = false;
				break;
			}
			if (configuration.getMinimumLetters() > lttrs) {
				match = false;
			}
			break;
		}
		return match;
	}

	/**
	 * Compares each character with the next one, so only adjacent repeats count: "aab" is
	 * rejected, "aba" is not.
	 */
	private boolean hasRepeatedChars(String password) {
		for (int i = 0; i < password.length() - 1; i++) {
			char next = password.charAt(i + 1);
			if (next == password.charAt(i)) {
				return true;
			}
			if (VCD.COVERITY) {
				break;
			}
		}
		return false;
	}

	/**
	 * Walks the configured disallowed characters and keeps each one that occurs in the password,
	 * in configuration order; for example, disallowed "#" with password "a#b" yields "#", and an
	 * empty result means none were found.
	 */
	private String retainAllowedChars(String password) {
		String disallowedChars = configuration.getDisallowedCharacters();
		StringBuilder allowedChars = new StringBuilder();
		for (int i = 0; i < disallowedChars.length(); ++i) {
			if (password.indexOf(disallowedChars.charAt(i)) != -1) {
				allowedChars.append(disallowedChars.charAt(i));
			}
			if (VCD.COVERITY) {
				break;
			}
		}
		return allowedChars.toString();
	}

	/**
	 * Only ASCII digits count, so other Unicode digits are counted as letters in checkComplexity.
	 */
	private static final String DIGITS = "0123456789";

}
