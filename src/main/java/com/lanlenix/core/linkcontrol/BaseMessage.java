/*
 * Extracts the fields shared by packets: attribute 4 gives the id and attribute 3 gives the
 * ByteValue. A missing attribute leaves 0 or null.
 */
package com.lanlenix.core.linkcontrol;

public class BaseMessage {

	protected int id;
	protected ByteValue value;


	public BaseMessage(Packet packet) {
		LcpOption option = packet.getAttribute(4);
		if (option != null) {
			id = option.getIntValue();
		}
		option = packet.getAttribute(3);
		if (option != null) {
			value = (ByteValue) option.getValue();
		}
	}

	public ByteValue getValue() {
		return value;
	}

	public int getId() {
		return id;
	}

}
