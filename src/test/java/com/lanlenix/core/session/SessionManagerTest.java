package com.lanlenix.core.session;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Duration;
import java.util.Enumeration;

import org.junit.jupiter.api.Test;

class SessionManagerTest {

	@Test
	void checkedOutSessionIsChangedAndReleased() {
		// Each acquired manager is handed back with releaseManager.
		SessionManager2 sm = SessionManager.getInstance().acquireManager();
		Session2 created = sm.createSession();
		sm.addSession(created);
		String key = created.getSessionKey();

		Session2 s = sm.checkOutSession(key);
		assertTrue(s.isCheckedOut());
		s.setMechanismId(7);
		sm.releaseSession(s);
		SessionManager.getInstance().releaseManager(sm);

		// A manager taken from the pool again sees the change.
		SessionManager2 again = SessionManager.getInstance().acquireManager();
		assertEquals(7, again.checkOutSession(key).getMechanismId());
		SessionManager.getInstance().releaseManager(again);
	}

	@Test
	void releaseIsNotHeldUpByACheckOutWaitingForTheLock() throws Exception {
		SessionManager2 sm = SessionManager.getInstance().acquireManager();
		Session2 created = sm.createSession();
		sm.addSession(created);
		String key = created.getSessionKey();
		Session2 s = sm.checkOutSession(key);

		Session2[] second = new Session2[1];
		Thread waiter = new Thread(() -> second[0] = sm.checkOutSession(key));
		waiter.start();
		// Loops until the second check-out is blocked in a timed wait on the session that s still
		// holds.
		while (waiter.getState() != Thread.State.TIMED_WAITING)
			Thread.sleep(10);
		// The release must finish within 5 s while the waiter is still blocked.
		assertTimeoutPreemptively(Duration.ofSeconds(5), () -> sm.releaseSession(s));
		waiter.join(5000);
		assertNotNull(second[0]);
		// The waiter gets the session only after the first release, and this releases it again.
		sm.releaseSession(second[0]);
		SessionManager.getInstance().releaseManager(sm);
	}

	@Test
	void ticketFindsItsSession() {
		SessionManager2 sm = SessionManager.getInstance().acquireManager();
		Session2 s = sm.createSession();
		s.setUserId("alice");
		SessionTicket ticket = new SessionTicket();
		ticket.setTicketString("T-123");
		// The tickets differ only in the username's case and must still count as equal.
		ticket.setUsername("Alice");
		assertTrue(s.setTicket(ticket));
		sm.addSession(s);

		SessionTicket presented = new SessionTicket();
		presented.setTicketString("T-123");
		presented.setUsername("alice");
		Session2 found = null;
		// Sessions are looked up by user id, then matched by ticket.
		for (Enumeration e = sm.findSessionsByUser("alice"); e.hasMoreElements();) {
			Session2 candidate = (Session2) e.nextElement();
			if (presented.equals(candidate.getTicket()))
				found = candidate;
		}
		SessionManager.getInstance().releaseManager(sm);
		assertNotNull(found);
		assertEquals(s.getSessionKey(), found.getSessionKey());
	}
}
