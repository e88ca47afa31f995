/*
 * Mutable holder for one connector's settings. It covers address and credentials, the encoding
 * choice and the strip rules that AbstractConnector.sanitize applies to destinations. It also
 * holds a SettingsMap of free-form properties, which connectors read by key with their own
 * defaults.
 */
package com.lanlenix.core.connector;

import com.lanlenix.core.util.SettingsMap;

public class ConnectorConfig {
	/**
	 * Under SmppFlags.mode 0, ENCODING_AUTO makes SmppConnector take the data coding from its
	 * data-coding property. Numbered values become 0xf0 + value - 1, so ENCODING_3 gives 0xf2.
	 */
	public static final int ENCODING_AUTO = -1;
	public static final int ENCODING_1 = 1;
	public static final int ENCODING_2 = 2;
	public static final int ENCODING_3 = 3;
	public static final int ENCODING_4 = 4;

	/**
	 * Starts as an empty map, so each lookup falls back to the default its caller supplies.
	 */
	private SettingsMap properties = new SettingsMap();
	private String password;
	private String systemId;
	private boolean enabled;
	private String name;
	private String host;
	private int port;

	/**
	 * Null strip fields are allowed: sanitize then strips only spaces and treats prefix and
	 * replacement as empty.
	 */
	private String stripChars;
	private String stripPrefix;
	private String replacement;

	/**
	 * As an int field, an unset encoding is 0 rather than ENCODING_AUTO, and SmppConnector then
	 * computes data coding 0xef.
	 */
	private int encoding;

	/**
	 * Account name at an HTTPS gateway (Telia id, VeriSign partner_id); flash mode 1 asks for a
	 * flash message.
	 */
	private String accountId;
	private int flashMode;

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public SettingsMap getProperties() {
		return properties;
	}

	public void setProperties(SettingsMap properties) {
		this.properties = properties;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public int getEncoding() {
		return encoding;
	}

	public void setEncoding(int encoding) {
		this.encoding = encoding;
	}

	public String getSystemId() {
		return systemId;
	}

	public void setSystemId(String systemId) {
		this.systemId = systemId;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getStripPrefix() {
		return stripPrefix;
	}

	public void setStripPrefix(String stripPrefix) {
		this.stripPrefix = stripPrefix;
	}

	public String getStripChars() {
		return stripChars;
	}

	public void setStripChars(String stripChars) {
		this.stripChars = stripChars;
	}

	public String getReplacement() {
		return replacement;
	}

	public void setReplacement(String replacement) {
		this.replacement = replacement;
	}

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public int getFlashMode() {
		return flashMode;
	}

	public void setFlashMode(int flashMode) {
		this.flashMode = flashMode;
	}
}
