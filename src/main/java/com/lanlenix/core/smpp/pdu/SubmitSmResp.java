/*
 * Carries the reply to a message submission; its message ID appears in the body only when the
 * command status is zero.
 */
package com.lanlenix.core.smpp.pdu;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class SubmitSmResp extends Pdu {
	private String messageId = "";

	public SubmitSmResp() {
		super(SUBMIT_SM_RESP_ID);
	}

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String value) {
		messageId = value;
	}

	/**
	 * A non-zero status means an empty body, so this length must agree with writeBody, which also
	 * leaves out the ID in that case.
	 */
	protected int getBodyLength() {
		if (getCommandStatus() != 0) {
			return 0;
		}
		return getMessageId().length() + 1;
	}

	protected String describeBody() {
		return "             Message ID: " + getMessageId() + "\n";
	}

	/**
	 * PduReader sets the status from the header before calling readBody, so this check sees the
	 * received value.
	 */
	protected void readBody(DataInputStream in) throws IOException {
		try {
			if (getCommandStatus() == 0) {
				setMessageId(readString(in));
			}
		} catch (IOException ex) {
			throw ex;
		}
	}

	protected void writeBody(DataOutputStream out) throws IOException {
		try {
			if (getCommandStatus() == 0) {
				writeString(out, getMessageId());
			}
		} catch (IOException ex) {
			throw ex;
		}
	}
}
