/*
 * Link-check request with an empty body, so on the wire it is just the 16-byte header plus any
 * tags.
 */
package com.lanlenix.core.smpp.pdu;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class EnquireLink extends Pdu {
	public EnquireLink() {
		super(ENQUIRE_LINK_ID);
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
