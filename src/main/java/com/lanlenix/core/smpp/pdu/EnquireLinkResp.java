/*
 * Reply to a link check; its body is empty, so reading and writing touch only the header and any
 * optional tags.
 */
package com.lanlenix.core.smpp.pdu;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class EnquireLinkResp extends Pdu {
	public EnquireLinkResp() {
		super(ENQUIRE_LINK_RESP_ID);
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
