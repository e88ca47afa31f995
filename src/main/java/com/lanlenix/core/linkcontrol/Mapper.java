package com.lanlenix.core.linkcontrol;

/**
 * Job callback: maps an incoming packet to the packet to send back, or null when nothing is sent.
 */
public interface Mapper {

	/**
	 * Both sides are Object, so implementations cast the job and return a packet or null.
	 */
	Object map(Object job);
}
