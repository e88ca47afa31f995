package com.garlatec.h2a.alert;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Who this node's alerts come from: the node's host name.
 */
public final class AlertContext {

	private static final AlertContext instance = new AlertContext();

	private final String sender;

	private AlertContext() {
		String name;
		try {
			name = InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
			name = "localhost";
		}
		sender = name;
	}

	public static AlertContext getInstance() {
		return instance;
	}

	public String getSender() {
		return sender;
	}
}
