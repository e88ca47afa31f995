/*
 * Decodes a packet into three lists on top of the BaseMessage id and value. Each list gathers the
 * single-value attribute of every option found under attribute 8, 9 or 10, in packet order.
 */
package com.lanlenix.core.linkcontrol;

import java.util.Enumeration;
import java.util.Vector;

public class ListMessage extends BaseMessage {

	public Enumeration firstList;
	public Enumeration secondList;
	public Enumeration thirdList;

	public ListMessage(Packet packet) {
		super(packet);
		Vector firstVector = new Vector();
		Enumeration enumeration = packet.getAttributeElements(8);
		while (enumeration.hasMoreElements()) {
			LcpOption option = (LcpOption) enumeration.nextElement();
			Object value = option.getOneValueAttribute();
			firstVector.add(value);
		}
		// Each field holds one single-pass Enumeration. Once a caller walks it, later calls to the
		// getter return the same exhausted enumeration.
		firstList = firstVector.elements();
		Vector secondVector = new Vector();
		enumeration = packet.getAttributeElements(9);
		while (enumeration.hasMoreElements()) {
			LcpOption option = (LcpOption) enumeration.nextElement();
			Object value = option.getOneValueAttribute();
			secondVector.add(value);
		}
		secondList = secondVector.elements();
		Vector thirdVector = new Vector();
		enumeration = packet.getAttributeElements(10);
		while (enumeration.hasMoreElements()) {
			LcpOption option = (LcpOption) enumeration.nextElement();
			Object value = option.getOneValueAttribute();
			thirdVector.add(value);
		}
		thirdList = thirdVector.elements();
	}

	public Enumeration getFirstList() {
		return firstList;
	}

	public Enumeration getSecondList() {
		return secondList;
	}

	public Enumeration getThirdList() {
		return thirdList;
	}

}
