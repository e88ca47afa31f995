package com.lanlenix.mvpnms.controller.identity.saml;

/**
 * Default SAML Reply Provider.
 * Delegates parsing to the SamlBroker.
 *
 */
public class DefaultSamlReplyProvider implements SamlReplyProvider {

	@Override
	public SamlReply parseReply(SamlRequestData data) {
		// Each call goes to the shared SamlBroker instance, and this class holds no state of its
		// own.
		return SamlBroker.getInstance().parseReply(data);
	}

}
