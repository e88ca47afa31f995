/*
 * Carries the system ID sent back in reply to a bind-transmitter request, encoded as a single
 * zero-terminated string.
 */
package com.lanlenix.core.smpp.pdu;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class BindTransmitterResp extends Pdu {
	private String systemId = "";

	public BindTransmitterResp() {
		super(BIND_TRANSMITTER_RESP_ID);
	}

	public String getSystemId() {
		return systemId;
	}

	public void setSystemId(String value) {
		systemId = value;
	}

	/**
	 * String length plus one for the terminator, so an empty ID still takes one byte.
	 */
	protected int getBodyLength() {
		return getSystemId().length() + 1;
	}

	protected String describeBody() {
		return "              System ID: " + getSystemId() + "\n";
	}

	protected void readBody(DataInputStream in) throws IOException {
		setSystemId(readString(in));
	}

	protected void writeBody(DataOutputStream out) throws IOException {
		writeString(out, getSystemId());
	}
}
