package com.lanlenix.core.auth;

import com.lanlenix.core.auth2.ChapHandler;
import com.lanlenix.core.auth2.EapHandler;
import com.lanlenix.core.auth2.MsChapV1Protocol;
import com.lanlenix.core.auth2.MsChapV2Protocol;
import com.lanlenix.core.auth2.PapProtocol;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * Class to select the correct handler for a particular request.
 *
 */
public class HandlerRegistry {
	/**
	 * Handlers are tried in the order they are added, and the first one that applies wins. PAP is
	 * first, so the default handler also gets the first chance to claim a request.
	 */
	private static LinkedList HANDLERS = new LinkedList();
	private static AuthHandler DEFAULT_HANDLER = new PapProtocol();
	static {
		HANDLERS.add(DEFAULT_HANDLER);
		HANDLERS.add(new ChapHandler());
		HANDLERS.add(new MsChapV1Protocol());
		HANDLERS.add(new MsChapV2Protocol());
		HANDLERS.add(new EapHandler());
	}

    /**
     * Find the correct handler for an authentication request.
     * If none is found, return null.
     * @param req authentication request.
     */
	public static AuthHandler select(AuthRequest req) { return select(req, false); }

    /**
     * Find the correct handler for an authentication request.
     * If none found, and useDefaultHandler is set, return the default handler.
     * @param req authentication request.
     */
	public static AuthHandler select(AuthRequest req, boolean useDefaultHandler) {
		// When this flag is set, only the first handler is tried and the loop stops after it.
		boolean stopAtFirst = Attribute2.AUTH_STOP_AT_FIRST_HANDLER;
		Iterator it = HANDLERS.iterator();
		while (it.hasNext()) {
			AuthHandler handler = (AuthHandler) it.next();
			if (handler.isApplicable(req)) return handler;
			if (stopAtFirst) break;
		}
		// Returns null when no handler applies and no default was asked for.
		return useDefaultHandler ? DEFAULT_HANDLER : null;
	}
}
