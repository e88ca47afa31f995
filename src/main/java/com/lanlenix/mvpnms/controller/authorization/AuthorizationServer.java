package com.lanlenix.mvpnms.controller.authorization;

import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.mvpnms.controller.accessrule.AccessRuleExpressions;
import com.lanlenix.mvpnms.controller.expression.AuthorizedExpression;
import com.lanlenix.mvpnms.controller.expression.Expression;
import com.lanlenix.mvpnms.controller.expression.ExpressionException;
import com.lanlenix.mvpnms.controller.expression.ExpressionManager;
import com.lanlenix.mvpnms.controller.resource.Resource;
import com.lanlenix.mvpnms.controller.resource.ResourceManager;

import java.util.Vector;

/**
 * The authorization engine: finds the resource governing the requested URI, builds the expression
 * of its access rules and evaluates it for the request. Granted replies carry a cache
 * specification for the resource, limited by the terms the expression used.
 */
public class AuthorizationServer implements AuthorizationHandler {

	private static CoreLogger logger = new CoreLogger();

	/**
	 * The request carries the URI in its first slot, as AuthorizationService and
	 * AuthorizationPacketHandler build it.
	 */
	@Override
	public AuthorizationReply handle(AuthorizationRequest request) {
		// The URI travels in the user name slot of the request.
		String uri = request.getUserName();
		Resource resource = ResourceManager.getInstance().findResource(uri);
		if (resource == null) {
			logger.trace("No resource for " + uri + ", denied");
			return reply(new AuthorizationReply(0), request);
		}
		// A disabled resource is denied like a missing one, but without a trace line.
		if (!resource.isEnabled()) {
			return reply(new AuthorizationReply(0), request);
		}
		// Set before the protection check so that both grant paths carry the resource.
		request.setExpression(resource);
		if (!resource.isProtected()) {
			// Unprotected resources need no rule evaluation; the full limit lets them be cached as
			// long as the resource allows.
			return grant(request, resource, Integer.MAX_VALUE);
		}
		// The rules are copied so the list held by the resource manager is not touched.
		Vector rules = new Vector(ResourceManager.getInstance().getEffectiveAccessRules(resource));
		try {
			Expression expression = ExpressionManager.getInstance().parse(AccessRuleExpressions.buildExpression(rules));
			AuthorizedExpression authorized = new AuthorizedExpression(request);
			authorized.setText(expression.toString());
			Vector terms = new Vector();
			// Filled during evaluation; because & and | stop early, it holds only the terms
			// actually reached.
			authorized.setTerms(terms);
			if (expression.evaluate(authorized, terms)) {
				// The limit covers every term in the tree, including terms that evaluation
				// skipped.
				return grant(request, resource, expression.getLimit(request));
			}
			return reply(new AuthorizationReply(0), request);
		} catch (ExpressionException e) {
			logger.warn("Authorization expression", e.getMessage());
			return reply(new AuthorizationReply(0), request);
		}
	}

	private AuthorizationReply grant(AuthorizationRequest request, Resource resource, long limit) {
		AuthorizationReply reply = new AuthorizationReply(1);
		// A limit of 0 means no caching, for example when a referenced expression cannot be
		// resolved.
		if (resource.isCacheable() && limit > 0) {
			reply.setCacheSpecification(new CacheSpecification(resource.getURI(), limit, resource.isDirectory(),
					resource.getExcludedResources().elements()));
		}
		return reply(reply, request);
	}

	private AuthorizationReply reply(AuthorizationReply reply, AuthorizationRequest request) {
		reply.setSessionId(request.getSessionId());
		return reply;
	}
}
