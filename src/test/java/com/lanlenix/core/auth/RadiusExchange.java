package com.lanlenix.core.auth;

import com.lanlenix.core.util.SettingsMap;

import java.net.DatagramPacket;

/**
 * A RADIUS conversation for tests: each request goes through the wire codec with the shared
 * secret, then through HandlerRegistry. The session accepts on a matching candidate password and
 * rejects otherwise; its settings last for the whole conversation.
 */
public class RadiusExchange implements AuthRequest, AuthSession {
	private final String secret;
	private final String[] passwords;
	private final SettingsMap settings = new SettingsMap();
	private Packet packet;

	public RadiusExchange(String secret, String... passwords) {
		this.secret = secret;
		this.passwords = passwords;
	}

	/** Encodes the request, reads it back as a server would, and lets the selected handler answer. */
	public AuthResponse send(Packet request) throws Exception {
		byte[] bytes = request.encode(secret);
		return receive(new DatagramPacket(bytes, bytes.length));
	}

	public AuthResponse receive(DatagramPacket datagram) throws Exception {
		// The last parsed request is kept, so the getters below always describe the most recent
		// packet.
		packet = new Packet(datagram, secret);
		AuthHandler handler = HandlerRegistry.select(this);
		return handler.authenticate(this, this);
	}

	public String getName() {
		// Attribute 1 is User-Name and 2 is User-Password; either getter returns null when the
		// request lacks the attribute.
		Attribute2 name = packet.getAttribute(1);
		return name == null ? null : name.getValue();
	}

	public String getPassword() {
		Attribute2 password = packet.getAttribute(2);
		return password == null ? null : password.getValue();
	}

	public String getSecret() { return secret; }

	public Packet getPacket() { return packet; }

	public SettingsMap getSession() { return settings; }

	public int getCount() { return passwords.length; }

	public UserPassword getPasswordAt(int i) { return new UserPassword(passwords[i]); }

	/**
	 * Every candidate index yields ACCEPT regardless of i, so acceptance depends only on whether
	 * some candidate password matched.
	 */
	public AuthResponse getResultAt(int i) {
		AuthResponse response = new AuthResponse();
		response.setCode(AuthResponse.ACCEPT);
		return response;
	}

	/**
	 * A fresh response whose code is left unset is what the handler gives when no candidate
	 * matches.
	 */
	public AuthResponse getDefaultResult() { return new AuthResponse(); }
}
