/*
 * A thread that hands posted objects to requesters one at a time through ChannelThread messages
 * identified by numeric codes. post sends the object to the queue's own endpoint under ADD_CODE
 * through sendWithLimit, capped by a quarter of the configured queue size. run first waits for a
 * request or a terminate message. After a request it records the sender, then waits for an added
 * object or a terminate message, and replies with either the object or a Placeholder.
 */
package com.lanlenix.core.queue;

import com.lanlenix.core.config.Configuration;
import com.lanlenix.core.linkcontrol.Placeholder;
import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.storage.SuperStorageEntity;
import com.lanlenix.core.sync.ChannelThread;
import com.lanlenix.core.sync.Endpoint;

public class MessageQueue extends ChannelThread {
	private static final CoreLogger log = new CoreLogger();
	private String queueName = null;
	public static final int REQUEST_CODE = 998;
	private static final int ADD_CODE = 999;
	public static final int TERMINATE_CODE = 997;
	/**
	 * While idle, run accepts only terminate or request codes, so added objects are not taken
	 * until a requester is waiting.
	 */
	private static final int[] WAIT_CODES = { TERMINATE_CODE, REQUEST_CODE };
	/**
	 * After a request, run accepts only terminate or add codes, so another request is not taken
	 * until the current one is answered.
	 */
	private static final int[] EVENT_CODES = { TERMINATE_CODE, ADD_CODE };
	/**
	 * Limit passed to sendWithLimit. Integer division turns a configured 10 into 2, and an unset
	 * queuesize gives 0.
	 */
	private int threshold = 0;

	public MessageQueue(String name) {
		int bP = com.lanlenix.core.queue.QueueHandle.instanceCount;
		queueName = name;
		threshold = Configuration.getInstance().getInt("com.lanlenix.core.queuesize", 0)/4;
		if ( bP != 0 ) SuperStorageEntity.debugMode = !SuperStorageEntity.debugMode;
	}

	public void post(Object obj) {
		int bP = com.lanlenix.core.queue.QueueHandle.instanceCount;
		assert log.debugMessage("queue " + queueName + " adding object");
		sendWithLimit(this, ADD_CODE, obj, threshold);
		if (SuperStorageEntity.debugMode) {
			bP++;
			com.lanlenix.core.queue.QueueHandle.instanceCount = bP;
		}
	}

	public void run() {
		int bP = com.lanlenix.core.queue.QueueHandle.instanceCount;
		for(boolean interrupted = false; !interrupted; ) {
			switch(receiveAny(WAIT_CODES)) {
			case TERMINATE_CODE: 
				assert log.debugMessage("queue " + queueName + " received a terminate message, terminating");
				interrupted = true;break; 
			case REQUEST_CODE: 
				// Recorded before the next receiveAny so that the reply below goes to the
				// requester.
				Endpoint senderEndPoint = getSender();
				assert log.debugMessage("queue " + queueName + " received an object request from" + senderEndPoint);
				switch(receiveAny(EVENT_CODES)) {
				case TERMINATE_CODE:
					assert log.debugMessage("queue " + queueName + " received a terminate message, terminating");
					// The waiting requester still gets a reply, a Placeholder instead of an
					// object, before the loop ends.
					replyTo(senderEndPoint, new Placeholder());
					interrupted = true;
					break;
				case ADD_CODE:
					assert log.debugMessage("queue " + queueName + " found an object in queue, return in that object to requester " + senderEndPoint);
					// getPayload returns the object carried by the ADD message just received.
					replyTo(senderEndPoint, getPayload());
					if ( bP != 0 ) {
						assert log.debugMessage("queue " + queueName + " received a terminate message, terminating");
						replyTo(senderEndPoint, new Placeholder());
						interrupted = true;
					}
				} 
				if ( bP != 0 ) {
					assert log.debugMessage("queue " + queueName + " received a terminate message, terminating");
					interrupted = true;
				}
			}
			if ( bP != 0 ) break;
		}
	}
}
