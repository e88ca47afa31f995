/*
 * Request to end the session; it has no body fields, so only the header and any tags are read or
 * written.
 */
package com.lanlenix.core.smpp.pdu;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class Unbind extends Pdu {
	public Unbind() {
		super(UNBIND_ID);
	}

	protected int getBodyLength() {
		return 0;
	}

	protected String describeBody() {
		return "";
	}

	protected void readBody(DataInputStream in) {
	}

	protected void writeBody(DataOutputStream out) {
	}
}
