package com.lanlenix.core.controller.user.authentication;

import com.lanlenix.core.controller.authentication.configuration.AuthenticationMechanismConfiguration;
import com.lanlenix.core.controller.authentication.configuration.MailNotificationConfiguration;
import com.lanlenix.core.controller.authentication.configuration.SMSNotificationConfiguration;
import com.lanlenix.core.controller.user.UserException;
import com.lanlenix.core.controller.user.UserLink;
import com.lanlenix.core.storage.Connection;
import com.lanlenix.core.util.SetFile;

import java.security.SecureRandom;
import java.text.MessageFormat;
import java.util.Date;
import java.util.Vector;

/**
 * A user's settings for one password (or PIN) based authentication mechanism: whether the
 * mechanism is enabled for the user, the password, the last passwords used, and the notices to
 * send when the password changes.
 * <p>
 * A password set through setPassword must meet the mechanism's policy
 * (getMechanismConfiguration) and must not be one of the last HISTORY_SIZE passwords; it is then
 * the new password (mNewPassword) until the notices have been sent. Without a password of its own
 * the user's password is read from the linked directory entry, from the attribute the mechanism
 * names (readStoredPassword); that is the mapped password.
 */
public abstract class AuthenticationMechanismSettings extends PasswordSettings {

	private static final long serialVersionUID = -2872307412370584316L;

	/** How many earlier passwords may not be used again. */
	public static final int HISTORY_SIZE = 5;

	private static final String LETTERS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private static final String DIGITS = "0123456789";

	/**
	 * One generator shared by all settings, for passwords and their shuffling.
	 */
	private static final SecureRandom random = new SecureRandom();

	private boolean mEnabled;

	private String mPassword;

	/** When the password was last set; null when it never was. */
	private Date mPasswordChanged;

	/** The last passwords set, oldest first. */
	private Vector<String> mPasswordHistory = new Vector<String>();

	/**
	 * Transient, as are the pending notices below: none of them survive storing and reading the
	 * settings back.
	 */
	private transient boolean mGeneratePassword = false;

	/** A password set or generated whose notice has not been sent yet. */
	protected transient String mNewPassword;

	/** The password was cleared, so the mapped password is used; its notice is pending. */
	protected transient boolean mPasswordCleared;

	public boolean isEnabled() {
		return mEnabled;
	}

	public void setEnabled(boolean enabled) {
		mEnabled = enabled;
	}

	public boolean isGeneratePassword() {
		return mGeneratePassword;
	}

	public void setGeneratePassword(boolean generatePassword) {
		mGeneratePassword = generatePassword;
	}

	/**
	 * The user's own password, or null when the mapped password is used.
	 */
	public String getPassword() {
		return mPassword;
	}

	/**
	 * The user's own password or, without one, the mapped password of the linked entry.
	 */
	public String getPassword(UserLink userLink) {
		return getStoredPassword(userLink);
	}

	/**
	 * Sets the user's password after checking it against the mechanism's policy and the history.
	 *
	 * @throws UserException with ERROR_INVALID when the password breaks a rule
	 */
	public void setPassword(String password) throws UserException {
		// The check comes before any field changes, so a refused password leaves everything as it
		// was.
		checkPassword(password, getMechanismConfiguration());
		mPassword = password;
		mPasswordHistory.add(password);
		// Keeps the last HISTORY_SIZE: setting a sixth password drops the first, which may then be
		// used again.
		while (mPasswordHistory.size() > HISTORY_SIZE) {
			mPasswordHistory.remove(0);
		}
		mPasswordChanged = new Date();
		mNewPassword = password;
		mPasswordCleared = false;
	}

	/**
	 * Milliseconds since the password was last set; 0 when it never was.
	 */
	public long getPasswordAge() {
		return (mPasswordChanged == null) ? 0 : System.currentTimeMillis() - mPasswordChanged.getTime();
	}

	/**
	 * Drops the user's own password, so the mapped password is used from now on.
	 */
	public void clearPassword() {
		mPassword = null;
		mNewPassword = null;
		mPasswordCleared = true;
	}

	public Vector<String> getPasswordHistory() {
		return mPasswordHistory;
	}

	public boolean isRecentlyUsed(String password) {
		return password != null && mPasswordHistory.contains(password);
	}

	public boolean isPasswordInHistory(String password) {
		return isRecentlyUsed(password);
	}

	/**
	 * Sets a random password that meets the mechanism's policy and clears the generate flag.
	 */
	public void generatePassword() throws UserException {
		AuthenticationMechanismConfiguration config = getMechanismConfiguration();
		String password;
		int tries = 0;
		do {
			// The loop tests the policy only; a generated password found in the history still
			// makes setPassword throw.
			password = generateRandomString(config.getMinimumLength(), config.getMaximumLength(),
					config.getMinimumAlphabetic(), config.getMinimumNumeric());
			tries++;
		} while (breaksPolicy(password, config) != null && tries < 1000);
		setPassword(password);
		// Cleared only after setPassword succeeds; a failure leaves the flag set.
		setGeneratePassword(false);
	}

	/**
	 * A random string of letters and digits, between minLength and maxLength characters long (at
	 * least minAlpha + minNumeric), with at least minAlpha letters and minNumeric digits.
	 */
	public String generateRandomString(int minLength, int maxLength, int minAlpha, int minNumeric) {
		// For minimum 8 and maximum 12, nextInt(5) adds 0 to 4, giving 8 to 12 characters; a
		// maximum of minLength or less gives exactly minLength.
		int length = minLength;
		if (maxLength > minLength) {
			length += random.nextInt(maxLength - minLength + 1);
		}
		if (length < minAlpha + minNumeric) {
			// This may go past maxLength: minimum 4, maximum 6 with 4 letters and 3 digits gives 7
			// characters.
			length = minAlpha + minNumeric;
		}
		char[] chars = new char[length];
		String any = LETTERS + DIGITS;
		for (int i = 0; i < length; i++) {
			// With 2 letters, 1 digit and length 5 the array is letter, letter, digit, any, any
			// before the shuffle.
			String from = (i < minAlpha) ? LETTERS : (i < minAlpha + minNumeric) ? DIGITS : any;
			chars[i] = from.charAt(random.nextInt(from.length()));
		}
		// Fisher-Yates shuffle, so the required letters and digits do not sit at fixed positions.
		for (int i = length - 1; i > 0; i--) {
			int j = random.nextInt(i + 1);
			char c = chars[i];
			chars[i] = chars[j];
			chars[j] = c;
		}
		return new String(chars);
	}

	/**
	 * The user's own password or, without one, the value of the mechanism's password attribute
	 * in the linked directory entry; null when there is neither.
	 */
	public String getStoredPassword(UserLink userLink) {
		// The user's own password always wins over the mapped one.
		if (mPassword != null) {
			return mPassword;
		}
		if (userLink == null || userLink.isReferenceBroken()) {
			return null;
		}
		Connection connection = userLink.getConnection();
		if (connection == null) {
			return null;
		}
		String attributeName = readStoredPassword(connection);
		if (attributeName == null) {
			return null;
		}
		Object value = userLink.getAttributeValue(attributeName);
		if (value instanceof Vector) {
			// Of several values only the first is used; an empty Vector gives null.
			value = ((Vector) value).isEmpty() ? null : ((Vector) value).firstElement();
		}
		if (value instanceof byte[]) {
			// Decoded with the platform's default charset.
			return new String((byte[]) value);
		}
		return (value instanceof String) ? (String) value : null;
	}

	/**
	 * The names of the stored fields a change of the given kind touches; kind 1 is a password
	 * change.
	 */
	public String[] getAffectedFields(int lcpFunction) {
		switch (lcpFunction) {
		case 1:
			// These must match the declared field names; renaming a field means changing its
			// string here.
			return new String[] { "mPassword", "mPasswordHistory" };
		default:
			return new String[0];
		}
	}

	/**
	 * Lets an enabled mechanism add its pending notices to the mail and SMS texts.
	 */
	public void sendNotifications(MailNotificationConfiguration mailConfig, MessageText mailText,
			SMSNotificationConfiguration smsConfig, MessageText smsText, SetFile languageFile) throws UserException {
		// A disabled mechanism sends nothing, and its pending notices are left as they are.
		if (!isEnabled()) {
			return;
		}
		sendPasswordNotifications(mailConfig, mailText, smsConfig, smsText, languageFile);
	}

	/**
	 * Adds a notice without a value. The language file's text under the key replaces the
	 * configured text; an empty or missing text adds nothing.
	 */
	protected void addMessage(MessageText text, String configured, SetFile languageFile, String key) {
		add(text, configured, languageFile, key, new Object[0]);
	}

	/**
	 * Adds a notice whose {0} is the new password or PIN.
	 */
	protected void addPasswordMessage(MessageText text, String configured, String value, SetFile languageFile, String key) {
		add(text, configured, languageFile, key, new Object[] { value });
	}

	/**
	 * Adds a notice whose {0} is the seed and {1} its encoded (hex) form.
	 */
	protected void addSeedMessage(MessageText text, String configured, String seed, String encodedSeed,
			SetFile languageFile, String key) {
		add(text, configured, languageFile, key, new Object[] { seed, encodedSeed });
	}

	protected void sendNotification(MessageText text, String configured, SetFile languageFile, String key) {
		addMessage(text, configured, languageFile, key);
	}

	protected void sendNotificationWithValue(MessageText text, String configured, String value, SetFile languageFile, String key) {
		addPasswordMessage(text, configured, value, languageFile, key);
	}

	protected void sendNotificationWithValues(MessageText text, String configured, String seed, String encodedSeed,
			SetFile languageFile, String key) {
		addSeedMessage(text, configured, seed, encodedSeed, languageFile, key);
	}

	private static void add(MessageText text, String configured, SetFile languageFile, String key, Object[] args) {
		String pattern = configured;
		if (languageFile != null && languageFile.getValue(key) != null) {
			// A language-file text, even an empty one, replaces the configured text; an empty one
			// therefore suppresses the notice.
			pattern = languageFile.getValue(key);
		}
		if (text == null || pattern == null || pattern.length() == 0) {
			return;
		}
		try {
			// In MessageFormat single quotes escape; a pattern it cannot parse is added as it
			// stands, placeholders unfilled.
			text.add(MessageFormat.format(pattern, args));
		} catch (IllegalArgumentException e) {
			text.add(pattern);
		}
	}

	/**
	 * @throws UserException with ERROR_INVALID naming the first rule the password breaks
	 */
	private void checkPassword(String password, AuthenticationMechanismConfiguration config) throws UserException {
		// A null password is caught here because breaksPolicy reads its length.
		String broken = (password == null) ? "is empty" : breaksPolicy(password, config);
		// The history is checked only once the policy is met, so a policy rule is always named
		// first.
		if (broken == null && isRecentlyUsed(password)) {
			broken = "has been used recently";
		}
		if (broken != null) {
			throw new UserException(this, UserException.ERROR_INVALID,
					MessageFormat.format("{0} for {1} Authentication {2}", getPasswordType(), getName(), broken));
		}
	}

	/**
	 * The rule of the policy the password breaks, or null when it meets them all. Letters are the
	 * characters that are not digits.
	 */
	private static String breaksPolicy(String password, AuthenticationMechanismConfiguration config) {
		if (password.length() < config.getMinimumLength()) {
			return "is shorter than " + config.getMinimumLength() + " characters";
		}
		// A maximum of 0 or less means no upper limit.
		if (config.getMaximumLength() > 0 && password.length() > config.getMaximumLength()) {
			return "is longer than " + config.getMaximumLength() + " characters";
		}
		int digits = 0;
		for (int i = 0; i < password.length(); i++) {
			// Only 0-9 count as digits; everything else counts as a letter, so "ab!1" has 1 digit
			// and 3 letters.
			if (DIGITS.indexOf(password.charAt(i)) >= 0) {
				digits++;
			}
		}
		if (digits < config.getMinimumNumeric()) {
			return "has fewer than " + config.getMinimumNumeric() + " digits";
		}
		if (password.length() - digits < config.getMinimumAlphabetic()) {
			return "has fewer than " + config.getMinimumAlphabetic() + " letters";
		}
		String disallowed = config.getDisallowedPasswordCharacters();
		// A null set of disallowed characters allows all.
		for (int i = 0; disallowed != null && i < password.length(); i++) {
			if (disallowed.indexOf(password.charAt(i)) >= 0) {
				return "holds the character " + password.charAt(i) + " that is not allowed";
			}
		}
		if (!config.isAllowSequentialPasswordCharacters()) {
			for (int i = 1; i < password.length(); i++) {
				// Only the same character twice in a row is refused: "aab1" fails, "abc1" passes.
				if (password.charAt(i) == password.charAt(i - 1)) {
					return "repeats the character " + password.charAt(i);
				}
			}
		}
		return null;
	}

	@Override
	public void clear() {
	}

	public abstract String getName();

	public abstract String getPasswordType();

	/**
	 * The name of the directory attribute the mechanism's mapped password is kept in.
	 */
	protected abstract String readStoredPassword(Connection connection);

	protected abstract AuthenticationMechanismConfiguration getMechanismConfiguration();

	protected abstract void sendPasswordNotifications(MailNotificationConfiguration mailConfig, MessageText mailText,
			SMSNotificationConfiguration smsConfig, MessageText smsText, SetFile languageFile) throws UserException;

	public abstract void validate(UserLink userLink) throws UserException;

	public abstract void reset();
}
