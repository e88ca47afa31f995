package com.garlatec.h2a.alert;

import com.garlatec.h2a.mgtserver.connection.MgtEventQueue;

/**
 * Raises alerts on the management server. An alert goes out as the management event
 * "ALERT sender situation severity text"; while the node is not connected it waits in the event
 * queue.
 */
public final class Alerts {

	private Alerts() {
	}

	public static void send(final String sender, final String text, final int situationId, final int severity) {
		MgtEventQueue.getInstance().post("ALERT " + sender + " " + situationId + " " + severity + " " + text);
	}
}
