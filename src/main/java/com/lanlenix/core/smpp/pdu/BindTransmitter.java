/*
 * Holds the fields of a bind-transmitter request and converts them to and from the wire body that
 * sits between the header and the optional tags handled by Pdu. getBodyLength, writeBody and
 * readBody all walk the same order: system ID, password and system type as zero-terminated
 * strings, then three single bytes, then the address range. Any field added must go into all three
 * methods at the same position, or the command length in the header will not match the bytes sent.
 */
package com.lanlenix.core.smpp.pdu;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class BindTransmitter extends Pdu {
	private String addressRange = "";
	private String password = "";
	private String systemId = "";
	private String systemType = "";
	private int addrNpi = 0;
	private int addrTon = 0;
	/**
	 * Defaults to 0x34 and is sent as one byte.
	 */
	private int interfaceVersion = 0x34;

	public BindTransmitter() {
		super(BIND_TRANSMITTER_ID);
	}

	public String getAddressRange() {
		return addressRange;
	}

	public void setAddressRange(String value) {
		addressRange = value;
	}

	public int getAddrNpi() {
		return addrNpi;
	}

	public void setAddrNpi(int value) {
		addrNpi = value;
	}

	public int getAddrTon() {
		return addrTon;
	}

	public void setAddrTon(int value) {
		addrTon = value;
	}

	public int getInterfaceVersion() {
		return interfaceVersion;
	}

	public void setInterfaceVersion(int value) {
		interfaceVersion = value;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String value) {
		password = value;
	}

	public String getSystemId() {
		return systemId;
	}

	public void setSystemId(String value) {
		systemId = value;
	}

	public String getSystemType() {
		return systemType;
	}

	public void setSystemType(String value) {
		systemType = value;
	}

	/**
	 * Each string counts its characters plus one for the zero terminator that writeString appends.
	 * For example, system ID "abc" with every other string empty gives 4 + 1 + 1 + 3 + 1 = 10.
	 */
	protected int getBodyLength() {
		int len = getSystemId().length() + 1;
		len += getPassword().length() + 1;
		len += getSystemType().length() + 1;
		len += 1; // interface version
		len += 1; // addr ton
		len += 1; // addr npi
		len += getAddressRange().length() + 1;
		return len;
	}

	/**
	 * The password's length is shown, but its characters are replaced by a placeholder.
	 */
	protected String describeBody() {
		return "              System ID: " + getSystemId() + "\n" + "               Password: <hidden> ("
				+ getPassword().length() + " chars)\n" + "            System Type: " + getSystemType() + "\n"
				+ "      Interface Version: 0x" + java.lang.Integer.toHexString(getInterfaceVersion()) + "\n"
				+ "               Addr TON: " + getAddrTon() + "\n" + "               Addr NPI: " + getAddrNpi() + "\n"
				+ "          Address Range: " + getAddressRange() + "\n";
	}

	protected void readBody(DataInputStream in) throws IOException {
		setSystemId(readString(in));
		setPassword(readString(in));
		setSystemType(readString(in));
		// read() returns -1 at end of stream, and masking with 0xFF turns that into 255 instead of
		// throwing.
		setInterfaceVersion(in.read() & 0xFF);
		setAddrTon(in.read() & 0xFF);
		setAddrNpi(in.read() & 0xFF);
		setAddressRange(readString(in));
	}

	protected void writeBody(DataOutputStream out) throws IOException {
		writeString(out, getSystemId());
		writeString(out, getPassword());
		writeString(out, getSystemType());
		// DataOutputStream.write(int) emits only the low eight bits of each value.
		out.write(getInterfaceVersion());
		out.write(getAddrTon());
		out.write(getAddrNpi());
		writeString(out, getAddressRange());
	}
}
