package com.lanlenix.mvpnms.controller.identity.saml;

/**
 * Interface defining SAML reply parser functionality.
 *
 */
public interface SamlReplyProvider {

	/**
	 * Parse SAML reply
	 * 
	 * @param data Request data to parse
	 * 
	 * @return SamlReply object
	 */
	SamlReply parseReply(SamlRequestData data);
	
}
