package com.lanlenix.core.smpp.pdu;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Factory for creating PDU objects from a stream.
 */
public class PduReader {
	/**
	 * Reads one PDU. Only the length and ID are read before checking, so the rest of the PDU is
	 * commandLength - 8 bytes.
	 */
	static public Pdu readPdu(DataInputStream in) throws IOException {
		int commandLength = in.readInt();
		int commandId = in.readInt();
		Pdu pdu = null;

		try {
			if (commandLength > 8192) // PDUs larger than 8 KB are rejected
			{
				throw new IOException("PDU size very large; " + commandLength + " bytes. "
						+ "Is this really a SMPP service?");
			}
			if (commandLength < 16) // PDUs shorter than the header are rejected
			{
				throw new IOException("PDU size too small; " + commandLength + " bytes. "
						+ "Is this really a SMPP service?");
			}
		} catch (IOException ex) {
			throw ex;
		}

		// Create the appropriate PDU object
		switch (commandId) {
		case Pdu.BIND_TRANSMITTER_ID:
			pdu = new BindTransmitter();
			break;
		case Pdu.BIND_TRANSMITTER_RESP_ID:
			pdu = new BindTransmitterResp();
			break;
		case Pdu.SUBMIT_SM_ID:
			pdu = new SubmitSm();
			break;
		case Pdu.SUBMIT_SM_RESP_ID:
			pdu = new SubmitSmResp();
			break;
		case Pdu.UNBIND_ID:
			pdu = new Unbind();
			break;
		case Pdu.UNBIND_RESP_ID:
			pdu = new UnbindResp();
			break;
		case Pdu.ENQUIRE_LINK_ID:
			pdu = new EnquireLink();
			break;
		case Pdu.ENQUIRE_LINK_RESP_ID:
			pdu = new EnquireLinkResp();
			break;
		}

		// If the PDU is known, read the body and tags
		if (pdu != null) {
			// The remainder is buffered first so body and tag parsing cannot read into the next
			// PDU. A 16-byte PDU leaves 8 bytes here, for status and sequence.
			byte[] bodyData = new byte[commandLength - 4 - 4];
			in.readFully(bodyData);

			ByteArrayInputStream byteIn = new ByteArrayInputStream(bodyData);
			DataInputStream dataIn = new DataInputStream(byteIn);

			try {
				pdu.setCommandStatus(dataIn.readInt());
				pdu.setSequenceNumber(dataIn.readInt());

				pdu.readBody(dataIn);
				// Whatever the body left unread is parsed as tags.
				pdu.readTags(dataIn, byteIn.available());
				if (Pdu.guardLevel == 0) {
					return pdu;
				}
			} catch (IOException ex) {
				throw ex;
			}
		}

		// Unknown PDU type found. Assume it has a body; skip it.
		try {
			// For an unrecognised ID the remaining bytes are dropped so the stream lines up on the
			// next PDU, and pdu is null.
			in.skip(commandLength - 4 - 4);
		} catch (IOException ex) {
			throw ex;
		}

		return pdu;
	}

}
