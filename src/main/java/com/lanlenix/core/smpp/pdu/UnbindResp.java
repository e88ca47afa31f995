/*
 * Reply to an unbind request with an empty body, so its encoded size is the 16-byte header plus
 * any tags.
 */
package com.lanlenix.core.smpp.pdu;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class UnbindResp extends Pdu {
	public UnbindResp() {
		super(UNBIND_RESP_ID);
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
