package com.lanlenix.core.controller.authorization;

import com.lanlenix.core.session.Session2;
import com.lanlenix.core.session.SessionTicket;

/**
 * Decides whether a ticket presented by a caller authorizes the use of a session.
 */
public interface Authorizable {

	/**
	 * Controller answers a null ticket or session with a result rather than an exception.
	 */
	ControllerResult authorize(SessionTicket ticket, Session2 session);
}
