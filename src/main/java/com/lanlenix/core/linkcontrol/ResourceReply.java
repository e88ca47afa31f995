/*
 * Decodes a reply packet into status, value, node ids and a name with two values, each read from a
 * fixed attribute code; only the constructor does work.
 */
package com.lanlenix.core.linkcontrol;

import java.util.Enumeration;
import java.util.Vector;

public class ResourceReply {

	
	private ByteValue name = null;
	private ByteValue secondValue = null;
	private ByteValue firstValue = null;
	private int status = 0;
	private ByteValue value = null;
	private Enumeration nodeIds=null;
	
	public ResourceReply (Packet packet){
		
		// attribute containers
		this.status=0;
		this.value=null;
		this.nodeIds=null;
		name = null;
		firstValue = null;
		secondValue = null;
		
		// get status (int)
		LcpOption status = packet.getAttribute(4);
		// Status stays 0 when attribute 4 is absent.
		if (status != null) {
			this.status=status.getIntValue();
		}
		
		// attempt to find a Value attribute (ByteValue)
		LcpOption temp = packet.getAttribute(3);
		if (temp != null) {
			this.value = (ByteValue) temp.getValue();
		}
		
		// Every code-5 attribute becomes an int node id in packet order; none yields an empty
		// enumeration, not null.
		Enumeration elements = packet.getAttributeElements(5);
		Vector nodeVector = new Vector();
		while (elements.hasMoreElements()) {
			nodeVector.add(new Integer(((LcpOption) elements.nextElement()).getIntValue()));
		}
		nodeIds = nodeVector.elements();
		
		LcpOption twoLcpValue=packet.getAttribute(13);
		// Without attribute 13, name and both values stay null.
		if (twoLcpValue!=null) {
			NameValueAttribute twoValueAttr = twoLcpValue.getTwoValueAttribute();
			this.name=twoValueAttr.getName();
			this.firstValue=twoValueAttr.getFirstValue();
			this.secondValue=twoValueAttr.getSecondValue();
		}
	}

	public ByteValue getName() {
		return name;
	}

	public ByteValue getSecondValue() {
		return secondValue;
	}

	public ByteValue getFirstValue() {
		return firstValue;
	}


	public ByteValue getValue() {
		return value;
	}

	public int getStatus() {
		return status;
	}
	

	/**
	 * Returns the one stored Enumeration, so once a caller walks it, later calls see no elements.
	 */
	public Enumeration getNodeIds() {
		return nodeIds;
	}
}
