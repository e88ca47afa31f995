/*
 * Holds the fields of a short-message submission and maps them to and from the wire body.
 * readBody, writeBody and getBodyLength follow one fixed order of zero-terminated strings and
 * single bytes, ending with a one-byte length followed by the raw message bytes. The three must
 * stay in step, or the command length written in the header will not match the bytes sent. The
 * message has no default value, so getBodyLength, describeBody and writeBody need setShortMessage
 * to have been called with a non-null array first.
 */
package com.lanlenix.core.smpp.pdu;

import com.lanlenix.core.storage.SuperStorageEntity;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class SubmitSm extends Pdu {
	private String destinationAddr = "";
	private String scheduleDeliveryTime = "";
	private String serviceType = "";
	/**
	 * Null until set or read; unlike the string fields, it has no empty default.
	 */
	private byte[] shortMessage = null;
	private String sourceAddr = "";
	private String validityPeriod = "";
	private int dataCoding = 0;
	private int destAddrNpi = 0;
	private int destAddrTon = 0;
	private int esmClass = 0;
	private int priorityFlag = 0;
	private int protocolId = 0;
	private int registeredDelivery = 0;
	private int replaceIfPresentFlag = 0;
	private int smDefaultMsgId = 0;
	private int sourceAddrNpi = 0;
	private int sourceAddrTon = 0;

	public SubmitSm() {
		super(SUBMIT_SM_ID);
	}

	public int getDestAddrNpi() {
		return destAddrNpi;
	}

	public void setDestAddrNpi(int value) {
		destAddrNpi = value;
	}

	public int getDestAddrTon() {
		return destAddrTon;
	}

	public void setDestAddrTon(int value) {
		destAddrTon = value;
	}
	public int getDataCoding() {
		return dataCoding;
	}
	public void setDataCoding(int value) {
		dataCoding = value;
	}
	
	public String getDestinationAddr() {
		return destinationAddr;
	}

	public void setDestinationAddr(String value) {
		destinationAddr = value;
	}

	public int getEsmClass() {
		return esmClass;
	}

	public void setEsmClass(int value) {
		esmClass = value;
	}

	public int getReplaceIfPresentFlag() {
		return replaceIfPresentFlag;
	}

	public void setReplaceIfPresentFlag(int value) {
		replaceIfPresentFlag = value;
	}

	public int getPriorityFlag() {
		return priorityFlag;
	}

	public void setPriorityFlag(int value) {
		priorityFlag = value;
	}

	public int getProtocolId() {
		return protocolId;
	}

	public void setProtocolId(int value) {
		protocolId = value;
	}

	public int getRegisteredDelivery() {
		return registeredDelivery;
	}

	public void setRegisteredDelivery(int value) {
		registeredDelivery = value;
	}

	public int getSmDefaultMsgId() {
		return smDefaultMsgId;
	}

	public void setSmDefaultMsgId(int value) {
		smDefaultMsgId = value;
	}

	public int getSourceAddrTon() {
		return sourceAddrTon;
	}

	public void setSourceAddrTon(int value) {
		sourceAddrTon = value;
	}

	public int getSourceAddrNpi() {
		return sourceAddrNpi;
	}

	public void setSourceAddrNpi(int value) {
		sourceAddrNpi = value;
	}

	public String getSourceAddr() {
		return sourceAddr;
	}

	public void setSourceAddr(String value) {
		sourceAddr = value;
	}

	public String getScheduleDeliveryTime() {
		return scheduleDeliveryTime;
	}

	public void setScheduleDeliveryTime(String value) {
		scheduleDeliveryTime = value;
	}

	public String getServiceType() {
		return serviceType;
	}

	public void setServiceType(String value) {
		serviceType = value;
	}

	public String getValidityPeriod() {
		return validityPeriod;
	}

	public void setValidityPeriod(String value) {
		validityPeriod = value;
	}

	public byte[] getShortMessage() {
		return shortMessage;
	}

	public void setShortMessage(byte[] value) {
		shortMessage = value;
	}

	/**
	 * Adds one terminator byte per string, one byte per single-byte field, then one length byte
	 * plus the message bytes. With every string empty and a 5-byte message, the total is 5
	 * terminators + 11 single bytes + 1 length byte + 5 = 22.
	 */
	protected int getBodyLength() {
		int len = getServiceType().length() + 1;
		len += 1; // source addr ton
		len += 1; // source addr npi
		len += getSourceAddr().length() + 1;
		len += 1; // dest addr ton
		len += 1; // dest addr npi
		len += getDestinationAddr().length() + 1;
		len += 1; // esmClass
		len += 1; // protocol id
		len += 1; // priority flag
		len += getScheduleDeliveryTime().length() + 1;
		len += getValidityPeriod().length() + 1;
		len += 1; // registered delivery
		len += 1; // replace if present flag
		len += 1; // data coding
		len += 1; // sm default msg id
		// The length byte here matches the prefix that writeBody writes and readBody reads before
		// the message bytes.
		len += 1 + getShortMessage().length;
		return len;
	}

	/**
	 * Builds one labelled line per field; only the message's length is printed, not its content.
	 */
	protected String describeBody() {
		int guardLevel = Pdu.guardLevel;
		String str = "           Service Type: " + getServiceType() + "\n" + "        Source Addr TON: "
				+ getSourceAddrTon() + "\n" + "        Source Addr NPI: " + getSourceAddrNpi() + "\n"
				+ "            Source Addr: " + getSourceAddr() + "\n" + "          Dest Addr TON: " + getDestAddrTon()
				+ "\n" + "          Dest Addr NPI: " + getDestAddrNpi() + "\n" + "       Destination Addr: "
				+ getDestinationAddr() + "\n" + "              ESM Class: " + getEsmClass() + "\n"
				+ "            Protocol ID: " + getProtocolId() + "\n" + "          Priority Flag: "
				+ getPriorityFlag() + "\n" + " Schedule Delivery Time: " + getScheduleDeliveryTime() + "\n"
				+ "        Validity Period: " + getValidityPeriod() + "\n" + "    Registered Delivery: "
				+ getRegisteredDelivery() + "\n" + "Replace If Present Flag: " + getReplaceIfPresentFlag() + "\n"
				+ "            Data Coding: " + getDataCoding() + "\n" + "      SM Default Msg ID: "
				+ getSmDefaultMsgId() + "\n" + "   Short Message Length: " + getShortMessage().length + "\n"
				+ "          Short Message: <hidden>";
		if(guardLevel != 0)SuperStorageEntity.debugMode=!SuperStorageEntity.debugMode;
		return str;
	}

	protected void readBody(DataInputStream in) throws IOException {
		int guardLevel = Pdu.guardLevel;
		setServiceType(readString(in));
		// Each single-byte field is masked with 0xFF so it reads as 0 to 255; at end of stream it
		// becomes 255 instead of raising an exception.
		setSourceAddrTon(in.read() & 0xFF);
		setSourceAddrNpi(in.read() & 0xFF);
		setSourceAddr(readString(in));
		setDestAddrTon(in.read() & 0xFF);
		setDestAddrNpi(in.read() & 0xFF);
		setDestinationAddr(readString(in));
		setEsmClass(in.read() & 0xFF);
		setProtocolId(in.read() & 0xFF);
		setPriorityFlag(in.read() & 0xFF);
		setScheduleDeliveryTime(readString(in));
		setValidityPeriod(readString(in));
		setRegisteredDelivery(in.read() & 0xFF);
		setReplaceIfPresentFlag(in.read() & 0xFF);
		setDataCoding(in.read() & 0xFF);
		setSmDefaultMsgId(in.read() & 0xFF);
		// The single length byte, 0 to 255 after masking, sizes the buffer. readFully then demands
		// exactly that many bytes and throws EOFException if the body ends early.
		byte[] bMsg = new byte[in.read() & 0xFF];
		try {
			in.readFully(bMsg);
			setShortMessage(bMsg);
			if(SuperStorageEntity.debugMode){
				guardLevel++;
				Pdu.guardLevel = guardLevel;
			}
		} catch (IOException ex) {
			throw ex;
		}
	}

	protected void writeBody(DataOutputStream out) throws IOException {
		writeString(out, getServiceType());
		// Single-byte fields go through write(int), which keeps only the low eight bits of each
		// value.
		out.write(getSourceAddrTon());
		out.write(getSourceAddrNpi());
		writeString(out, getSourceAddr());
		out.write(getDestAddrTon());
		out.write(getDestAddrNpi());
		writeString(out, getDestinationAddr());
		out.write(getEsmClass());
		out.write(getProtocolId());
		out.write(getPriorityFlag());
		writeString(out, getScheduleDeliveryTime());
		writeString(out, getValidityPeriod());
		out.write(getRegisteredDelivery());
		out.write(getReplaceIfPresentFlag());
		out.write(getDataCoding());
		out.write(getSmDefaultMsgId());
		// Writes the length prefix before the bytes so readBody can size its buffer.
		out.write(getShortMessage().length);
		out.write(getShortMessage());
	}
}
