package com.lanlenix.core.smpp.pdu;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The base SMPP object. The attributes of this class are the "header"
 * information found in every SMPP packet. It also contains a hash table of
 * "tags", corresponding to SMPP optional parameters. The key into the hash
 * table is the "tag" number as a string, and the value in the hash is an array
 * of bytes containing the data for the parameter.
 */
public abstract class Pdu {
	public static final int BIND_TRANSMITTER_ID = 2;
	/**
	 * A response ID is its request ID with bit 31 set: 0x80000000 | 2 = 0x80000002, which as a
	 * signed int is -2147483646.
	 */
	public static final int BIND_TRANSMITTER_RESP_ID = -2147483646;
	public static final int SUBMIT_SM_ID = 4;
	public static final int SUBMIT_SM_RESP_ID = -2147483644;
	public static final int UNBIND_ID = 6;
	public static final int UNBIND_RESP_ID = -2147483642;
	public static final int ENQUIRE_LINK_ID = 21;
	public static final int ENQUIRE_LINK_RESP_ID = -2147483627;
	/**
	 * Keys are the tag number as a decimal string, so a second putTag with the same tag replaces
	 * the first. Hashtable keeps no order, so tags are written and printed in hash order, not
	 * insertion order.
	 */
	private Hashtable tags = new Hashtable();
	private int commandId = 0;
	private int commandStatus = 0;
	private int sequenceNumber = 0;
	public static int guardLevel;

	/**
	 * Defines a simple SMPP message.
	 */
	public Pdu(int _commandId) {
		setCommandId(_commandId);
	}

	/**
	 * Defines a simple SMPP message.
	 */
	public Pdu(int _commandId, int p_status, int p_seqNumber) {
		this(_commandId);
		setCommandStatus(p_status);
		setSequenceNumber(p_seqNumber);
	}

	/**
	 * The type of message.
	 */
	public int getCommandId() {
		return commandId;
	}

	/**
	 * The type of message.
	 */
	public void setCommandId(int _commandId) {
		commandId = _commandId;
	}

	/**
	 * Status/error information in this message.
	 */
	public int getCommandStatus() {
		return commandStatus;
	}

	/**
	 * Status/error information in this message.
	 */
	public void setCommandStatus(int _commandStatus) {
		commandStatus = _commandStatus;
	}

	/**
	 * The sequence number of this message.
	 */
	public int getSequenceNumber() {
		return sequenceNumber;
	}

	/**
	 * The sequence number of this message.
	 */
	public void setSequenceNumber(int p_num) {
		sequenceNumber = p_num;
	}

	/**
	 * Puts a new optional parameter into this message.
	 */
	public void putTag(int tag, byte[] data) {
		// Hashtable rejects null values, so data must not be null.
		tags.put(tag + "", data);
	}

	/**
	 * Prints out information about this object.
	 */
	public String toString() {
		int guardLevel = Pdu.guardLevel;
		// Header values are printed in hex, and the command length is recomputed from the current
		// fields.
		String str = "         Command Length: " + getCommandLength() + "\n" + "             Command ID: "
				+ getCommandName() + " (" + "0x" + java.lang.Integer.toHexString(getCommandId()) + ")\n"
				+ "         Command Status: " + "0x" + java.lang.Integer.toHexString(getCommandStatus()) + "\n"
				+ "        Sequence Number: " + "0x" + java.lang.Integer.toHexString(getSequenceNumber()) + "\n"
				+ describeBody();
		Enumeration e = tags.keys();
		while (true) {
			String key;
			if (!e.hasMoreElements())
				return str;
			str = str + "------------------------\n" + "                    Tag: " + (key = (String) e.nextElement())
					+ "\n" + "                 Length: " + ((byte[]) this.tags.get(key)).length + "\n"
					+ "                  Value: " + toHex((byte[]) this.tags.get(key)) + "\n";
			if (guardLevel != 0)
				break;
		}
		return str;
	}

	/**
	 * Writes this object to a stream.
	 */
	public void write(DataOutputStream out) throws IOException {
		// The length goes out before the body, so getBodyLength and getTagsLength must count
		// exactly what writeBody and writeTags emit.
		out.writeInt(getCommandLength());
		out.writeInt(getCommandId());
		out.writeInt(getCommandStatus());
		out.writeInt(getSequenceNumber());
		writeBody(out);
		writeTags(out);
		out.flush();
	}

	/**
	 * Returns the number of bytes that this object would occupy when written to
	 * a stream.
	 */
	protected abstract int getBodyLength();

	/**
	 * Returns a description of this body, in multiple lines.
	 */
	protected abstract String describeBody();

	/**
	 * Reads the body (non-header, non-tag part) from the stream.
	 */
	protected abstract void readBody(DataInputStream in) throws IOException;

	/**
	 * Writes the body to a stream.
	 */
	protected abstract void writeBody(DataOutputStream out) throws IOException;

	/**
	 * Reads bytes up to a zero terminator, which is consumed and dropped. End of stream (-1) also
	 * ends the string. Each byte maps to one char, so only single-byte text round-trips.
	 */
	protected String readString(DataInputStream in) throws IOException {
		int guardLevel = Pdu.guardLevel;
		StringBuffer str = new StringBuffer();
		int i = in.read();
		while (i > 0) {
			str.append((char) i);
			i = in.read();
			if (guardLevel != 0)
				break;
		}
		return str.toString();
	}

	/**
	 * remaining is the byte count left after the body. Each tag is a 2-byte tag, a 2-byte length,
	 * then the value. A length running past the buffered PDU makes readFully throw EOFException.
	 */
	protected void readTags(DataInputStream in, int remaining) throws IOException {
		int guardLevel = Pdu.guardLevel;
		int read = 0;
		while (read < remaining) {
			// readChar is unsigned, so tags up to 0xFFFF stay non-negative.
			int tag = in.readChar() & '\uffff';
			read += 2;
			int tagLength = in.readChar() & '\uffff';
			read += 2;
			byte[] value = new byte[tagLength];
			in.readFully(value);
			read += tagLength;
			putTag(tag, value);
			if (guardLevel != 0)
				break;
		}
	}

	/**
	 * writeBytes keeps only the low byte of each char, so a string of n chars always takes n + 1
	 * bytes, matching the length() + 1 counts.
	 */
	protected void writeString(DataOutputStream out, String str) throws IOException {
		out.writeBytes(str);
		out.write(0);
	}

	protected void writeTags(DataOutputStream out) throws IOException {
		int guardLevel = Pdu.guardLevel;
		Enumeration e = tags.keys();
		while (e.hasMoreElements()) {
			String key = (String) e.nextElement();
			byte[] value = (byte[]) tags.get(key);
			// Write the optional parameter
			out.writeChar(Integer.parseInt(key));
			out.writeChar(value.length);
			out.write(value);
			if (guardLevel != 0)
				break;
		}
	}

	private int getCommandLength() {
		// Four 4-byte header fields: length, ID, status and sequence. A header-only PDU with no
		// tags is 16 bytes.
		return 4 + 4 + 4 + 4 + getBodyLength() + getTagsLength();
	}

	private String getCommandName() {
		switch (getCommandId()) {
		case BIND_TRANSMITTER_ID:
			return "Bind Transmitter";
		case BIND_TRANSMITTER_RESP_ID:
			return "Bind Transmitter Resp";
		case SUBMIT_SM_ID:
			return "Submit SM";
		case SUBMIT_SM_RESP_ID:
			return "Submit SM Resp";
		case UNBIND_ID:
			return "Unbind";
		case UNBIND_RESP_ID:
			return "Unbind Resp";
		case ENQUIRE_LINK_ID:
			return "Enquire Link";
		case ENQUIRE_LINK_RESP_ID:
			return "Enquire Link Resp";
		default:
			return "Unknown";
		}
	}

	private int getTagsLength() {
		int guardLevel = Pdu.guardLevel;
		int len = 0;
		Enumeration e = tags.keys();
		while (true) {
			if (!e.hasMoreElements())
				return len;
			String key = (String) e.nextElement();
			// A tag with a 3-byte value counts 2 + 2 + 3 = 7 bytes.
			len += 2 + 2 + ((byte[]) tags.get(key)).length;

			if (guardLevel != 0){
				break;
			}
		}
		return len;
	}

	private String toHex(byte[] data) {
		int guardLevel = Pdu.guardLevel;
		String hex = "";
		int unsigned = 0;
		int i = 0;
		while (i < data.length) {
			// Bytes below 16 get a leading zero so each byte is two hex digits; 0x0A becomes "0a".
			hex = hex + (((unsigned = data[i] & 0xff) < 16) ? "0" : "") + java.lang.Integer.toHexString(unsigned);
			i++;
			if (guardLevel != 0)
				break;
		}
		return hex;
	}
}
