package com.lanlenix.core.controller.authorization;

import com.lanlenix.core.session.Session2;
import com.lanlenix.core.session.SessionTicket;
import com.lanlenix.core.util.text.StringUtil;

/**
 * Authorizes a session by its ticket: the ticket presented must be the one the session holds,
 * with the same ticket string and (ignoring case) the same user name.
 */
public class Controller implements Authorizable {
	/**
	 * The class holds no state, so one instance serves all callers.
	 */
	private static final Controller instance = new Controller();

	private Controller() {
	}

	public static Authorizable getInstance() {
		return instance;
	}

	@Override
	public ControllerResult authorize(SessionTicket ticket, Session2 session) {
		// The session's side is checked first, then the presented ticket. So a caller with no
		// session gets NO_SESSION whatever ticket it sends.
		if (session == null) {
			return ControllerResult.NO_SESSION;
		}
		if (StringUtil.isEmpty(session.getUserId())) {
			return ControllerResult.NO_USERNAME_IN_SESSION;
		}
		SessionTicket held = session.getTicket();
		if (held == null || StringUtil.isEmpty(held.getTicketString())) {
			return ControllerResult.NO_TICKET_IN_SESSION;
		}
		if (ticket == null || StringUtil.isEmpty(ticket.getTicketString())) {
			return ControllerResult.INVALID_SSO_TICKET;
		}
		if (StringUtil.isEmpty(held.getUsername()) || StringUtil.isEmpty(ticket.getUsername())) {
			return ControllerResult.NO_USERNAME_IN_TICKET;
		}
		// The match is decided by the held ticket's equals.
		return held.equals(ticket) ? ControllerResult.SUCCESS : ControllerResult.TICKET_MISMATCH;
	}
}
