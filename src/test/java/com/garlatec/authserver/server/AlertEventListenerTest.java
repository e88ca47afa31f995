package com.garlatec.authserver.server;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanlenix.core.logging.EventLogRecord;
import com.garlatec.h2a.alert.AlertContext;
import com.garlatec.h2a.mgtserver.connection.MgtEventQueue;
import com.garlatec.h2a.mgtserver.connection.MgtSessionManager;
import com.garlatec.standin.ManagementServerStandIn;

import org.junit.jupiter.api.Test;

class AlertEventListenerTest {

	@Test
	void lockEventIsSentAsAlertToManagementServer() throws Exception {
		assertAlertSent("bob|0", 32789, " 600 35000000 User bob has been locked for access.");
	}

	@Test
	void unreachableResourceHostIsSentAsConnectionLost() throws Exception {
		assertAlertSent("host1", 32795, " 606 35000000 Lost connection to Resource Host host1.");
	}

	private static void assertAlertSent(String data, int eventCode, String alert) throws Exception {
		ManagementServerStandIn management = new ManagementServerStandIn(0);
		String previous = System.getProperty("MGT_SERVER_ADDRESS");
		try {
			System.setProperty("MGT_SERVER_ADDRESS", management.getAddress());
			MgtSessionManager.getInstance().open("HELLO 4 AUTH_SERVER 127.0.0.1");
			MgtEventQueue.getInstance().resume();

			EventLogRecord record = new EventLogRecord(data);
			record.setEventCode(eventCode);
			new AlertEventListener().store(record, false);

			assertTrue(management.waitFor("ALERT " + AlertContext.getInstance().getSender() + alert, 5000),
					management.getLines().toString());
		} finally {
			MgtEventQueue.getInstance().suspend();
			MgtSessionManager.getInstance().close();
			management.close();
			if (previous != null)
				System.setProperty("MGT_SERVER_ADDRESS", previous);
			else
				System.clearProperty("MGT_SERVER_ADDRESS");
		}
	}
}
