/*
 * Thin wrapper around a MessageQueue. start must run first, because queue is null until then. stop
 * sends the queue a terminate message.
 */
package com.lanlenix.core.queue;

import com.lanlenix.core.sync.Endpoint;

public class QueueHandle {
	private MessageQueue queue;

	public void start(String queueName) {
		queue = new MessageQueue(queueName);
		queue.start();
	}

	public void put(Object obj) {
		queue.post(obj);
	}

	public void putNamed(String name, Object obj) {
		put(obj);
	}

	public Endpoint getQueue() {
		return queue;
	}

	public void stop() {
		queue.sendTo(queue, MessageQueue.TERMINATE_CODE);
	}
   public static int instanceCount;
}
