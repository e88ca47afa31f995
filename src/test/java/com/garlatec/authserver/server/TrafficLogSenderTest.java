package com.garlatec.authserver.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garlatec.alerter.trafficbroker.client.TrafficBrokerClient;
import com.garlatec.standin.TrafficBrokerStandIn;
import com.garlatec.util.settings.LogSettings;

import java.nio.ByteBuffer;
import java.util.Base64;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class TrafficLogSenderTest {

	private TrafficBrokerStandIn broker;
	private String previous;

	@BeforeEach
	void startBroker() throws Exception {
		broker = new TrafficBrokerStandIn(0);
		previous = System.getProperty("TRAFFIC_BROKER_ADDRESS");
	}

	@AfterEach
	void stopBroker() throws Exception {
		// The client is shut down after each test so the next one starts with no connection.
		TrafficBrokerClient.getInstance().shutdown();
		broker.close();
		if (previous != null)
			System.setProperty("TRAFFIC_BROKER_ADDRESS", previous);
		else
			System.clearProperty("TRAFFIC_BROKER_ADDRESS");
	}

	@Test
	void countsAreSentAsRecordsThenRestartAtZero() throws Exception {
		System.setProperty("TRAFFIC_BROKER_ADDRESS", broker.getAddress());
		TrafficBrokerClient.getInstance().resume();
		TrafficLogSender sender = new TrafficLogSender(7, 9, new LogSettings(3));
		for (int i = 0; i < 3; i++) {
			sender.incrementCount(42, true);
		}
		// Two runs: the first sends the three counts, and the second sends 0 because the count
		// restarts after a send.
		sender.run();
		sender.run();

		List<String> lines = broker.getLines();
		// Only TRAFFIC lines are counted; the broker may get other lines too.
		lines.removeIf(line -> !line.startsWith("TRAFFIC "));
		assertEquals(2, lines.size(), lines.toString());
		assertEquals(3, count(lines.get(0)));
		assertEquals(0, count(lines.get(1)));
		assertTrue(lines.get(0).startsWith("TRAFFIC 9 7 3 8 "));
	}

	@Test
	void failedSendsGiveTheirSendersBack() throws Exception {
		TrafficBrokerClient.getInstance().shutdown();
		TrafficLogSender sender = new TrafficLogSender(7, 9, new LogSettings(3));
		// No broker connected: each of these sends fails.
		for (int i = 0; i < 6; i++) {
			sender.incrementCount(42, true);
			sender.run();
		}
		// The six counts sent with no broker never reach it later; only the seventh, sent after
		// resume, should arrive.
		System.setProperty("TRAFFIC_BROKER_ADDRESS", broker.getAddress());
		TrafficBrokerClient.getInstance().resume();
		sender.incrementCount(42, true);
		sender.run();

		List<String> lines = broker.getLines();
		lines.removeIf(line -> !line.startsWith("TRAFFIC "));
		assertEquals(1, lines.size(), lines.toString());
	}

	/**
	 * The count field (tag 48) inside the record's block (tag 850) of a TRAFFIC line.
	 */
	private static int count(String line) {
		ByteBuffer data = ByteBuffer.wrap(Base64.getDecoder().decode(line.substring(line.lastIndexOf(' ') + 1)));
		boolean inBlock = false;
		while (data.hasRemaining()) {
			// Each field starts with a 2-byte tag, its top bit masked off, and a 2-byte length;
			// fields outside the block are skipped by their length.
			int tag = data.getShort() & 0x7FFF;
			int length = data.getShort() & 0xFFFF;
			if (inBlock && tag == 48) {
				return data.getInt();
			}
			// Tags 1 and 2 inside the block are stepped into, not skipped, so their contents are
			// searched too.
			if (tag == 850) {
				inBlock = true;
			} else if (!inBlock || (tag != 1 && tag != 2)) {
				data.position(data.position() + length);
			}
		}
		// Returns -1 when no count field is found.
		return -1;
	}
}
