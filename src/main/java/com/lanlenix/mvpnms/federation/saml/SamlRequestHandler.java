/*
 * Routes an incoming SAML message to the processor that handles it and returns that processor's
 * SamlReply. parseReply first checks the action. Any action other than wsignin1.0 takes the SAML
 * 2.0 path: the body is tried as an AuthnRequest, then as a Response, and with no body a new
 * AuthnRequest is built. wsignin1.0 takes the WS-Trust path: the body is tried as a
 * RequestSecurityTokenResponse before the request is handled as a sign-in request. Each parse
 * helper returns null instead of throwing, which lets parseReply fall through from one document
 * type to the next.
 */
package com.lanlenix.mvpnms.federation.saml;

import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.mvpnms.controller.identity.saml.SamlReply;
import com.lanlenix.mvpnms.controller.identity.saml.SamlReplyProvider;
import com.lanlenix.mvpnms.controller.identity.saml.SamlRequestData;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.apache.xmlbeans.XmlException;
import org.xmlsoap.schemas.ws.x2005.x02.trust.RequestSecurityTokenResponseDocument;

import x0Protocol.oasisNamesTcSAML2.AuthnRequestDocument;
import x0Protocol.oasisNamesTcSAML2.ResponseDocument;

public class SamlRequestHandler
implements SamlReplyProvider {
    private static CoreLogger LOG = new CoreLogger();

    private SamlProtocolProcessor protocolProcessor;
    private WsTrustProcessor wsTrustProcessor;

    public SamlRequestHandler() {

        protocolProcessor = new SamlProtocolProcessor();
        wsTrustProcessor = new WsTrustProcessor();

        // Initialises the Apache XML Security library, which registers the algorithms and
        // resolvers that its signature and canonicaliser classes look up; this must run before
        // those classes are used.
        org.apache.xml.security.Init.init();
    }

    /** This method parses the SAML request and handles it.
     * @param samlRequest A SamlRequestData instance containing the SAML request.
     * @return The resulting SamlReply.
     */
    @Override
    public SamlReply parseReply(SamlRequestData samlRequest) {

        LOG.messageSink.info("");
        LOG.messageSink.info("IN SAML");
        LOG.messageSink.trace("Request: {0}", new Object[] {samlRequest});

        SamlReply samlReply = new SamlReply();
        // Default reply. Each branch that delegates replaces this object, while the failure
        // branches keep whatever reply they have and set status code 1 on it.
        samlReply.setType(SamlReply.PRODUCE);

        // When set, processing continues past the normal return points
        boolean debugErrors = SamlConfig.debugErrors;

        byte[] requestBuffer = samlRequest.getContent();
        
		// A null action, or any action other than wsignin1.0, takes the SAML 2.0 path.
		if (!isWsSignInRequest(samlRequest))
        {
            LOG.messageSink.info("Request not SAML1.1, assuming SAML2.0");

            // This check is needed because parseAuthnRequest and parseResponse pass the buffer
            // straight to ByteArrayInputStream, which throws on null. A missing body skips ahead
            // to the AuthnRequest-creation check.
            if (requestBuffer != null)
            {
                AuthnRequestDocument authnRequestDoc = parseAuthnRequest(requestBuffer);
                if (authnRequestDoc != null)
                {
                    LOG.messageSink.trace("Incoming AuthnRequest...");
                    samlReply = protocolProcessor.processAuthnRequest(authnRequestDoc, samlRequest);
                }

                // A Response is tried only when the body was not an AuthnRequest, unless debug
                // mode forces both attempts; a parsed Response then replaces the AuthnRequest
                // reply.
                if (authnRequestDoc == null || debugErrors)
                {
                    ResponseDocument responseDoc = parseResponse(requestBuffer);
                    if (responseDoc != null)
                    {
                        LOG.messageSink.trace("Incoming Response...");
                        samlReply = protocolProcessor.processResponse(responseDoc, samlRequest);
                        if (debugErrors)
                        {
                            LOG.messageSink.trace("Unable to parse request...");
                            samlReply.setStatusCode(1);
                        }
                    }
                    else
                    {
                        LOG.messageSink.trace("Unable to parse request...");
                        samlReply.setStatusCode(1);
                    }
                }

                // Outside debug mode, a non-null body always returns here, so the creation step
                // below is reached only when there is no body.
                if (!debugErrors)
                {
                    LOG.messageSink.info("OUT SAML");
                    LOG.messageSink.trace("Reply: {0}", new Object[] {samlReply});
                    LOG.messageSink.info("");
                    return samlReply;
                }
            }

            // A request with no body but a SAML message set starts a new login by building an
            // AuthnRequest.
            if (samlRequest.getSamlMessage() != null)
            {
                LOG.messageSink.trace("Incoming initial request for AuthnRequest...");
                samlReply = protocolProcessor.createAuthnRequest(samlRequest);
                if (!debugErrors)
                {
                    LOG.messageSink.info("OUT SAML");
                    LOG.messageSink.trace("Reply: {0}", new Object[] {samlReply});
                    LOG.messageSink.info("");
                    return samlReply;
                }
            }

            // Outside debug mode this is reached only when there is neither a body nor a SAML
            // message. In debug mode every SAML 2.0 request continues into the WS-Trust section
            // below.
            LOG.messageSink.trace("Incoming request did not contain any data");
            samlReply.setStatusCode(1);

    		if (!debugErrors)
    		{
    			LOG.messageSink.info("OUT SAML");
    			LOG.messageSink.trace("Reply: {0}", new Object[] {samlReply});
    			LOG.messageSink.info("");
    			return samlReply;
    		}
        }

		LOG.messageSink.info("Handle SAML1.1 request");
		// requestBuffer may be null here, for example on a sign-in request with no body; this
		// helper checks for that and returns null.
		RequestSecurityTokenResponseDocument secTokenResponseDoc = parseRequestSecurityTokenResponse(requestBuffer);
		if (secTokenResponseDoc != null)
		{
			LOG.messageSink.trace("Incoming WS-PRIP RequestSecurityTokenResponse...");
			samlReply = wsTrustProcessor.processTokenResponse(secTokenResponseDoc, samlRequest);
			if (!debugErrors)
			{
				LOG.messageSink.info("OUT SAML");
				LOG.messageSink.trace("Reply: {0}", new Object[] {samlReply});
				LOG.messageSink.info("");
				return samlReply;
			}
		}
		
        // On the normal path this test always passes, since isWsSignInRequest already required the
        // same action. The else branch is reached only when debug mode fell through from the SAML
        // 2.0 section with another action.
        if (samlRequest.getAction() != null &&
        		samlRequest.getAction().equalsIgnoreCase("wsignin1.0"))
        {
            LOG.messageSink.trace("Incoming WS-PRIP SecurityTokenRequest...");
            samlReply = wsTrustProcessor.processSignInRequest(samlRequest);
            if (debugErrors)
            {
                LOG.messageSink.trace("Unable to parse request...");
                samlReply.setStatusCode(1);
            }
        }
        else
        {
            LOG.messageSink.trace("Unable to parse request...");
            samlReply.setStatusCode(1);
        }
        
		LOG.messageSink.info("OUT SAML");
		LOG.messageSink.trace("Reply: {0}", new Object[] {samlReply});
		LOG.messageSink.info("");

        return samlReply;
    }

    /**
     * The comparison is case-insensitive, so WSIGNIN1.0 also selects the WS-Trust path; a null
     * action returns false.
     */
    private boolean isWsSignInRequest(SamlRequestData samlRequest)
    {
        if (samlRequest.getAction() != null &&
        		samlRequest.getAction().equalsIgnoreCase("wsignin1.0")) {
			return true;
		}
		return false;
	}

	/**
	 * XmlException and IOException are swallowed and returned as null, which parseReply reads as
	 * "not this document type" before trying the next one.
	 */
	private ResponseDocument parseResponse(byte[] xmlMessage) {
        ResponseDocument responseDoc = null;
        ByteArrayInputStream inputStream = new ByteArrayInputStream(xmlMessage);
        try {
        	responseDoc = ResponseDocument.Factory.parse(inputStream);
        }
        catch (XmlException e) {
        }
        catch (IOException e) {
        }
        
        return responseDoc;
    }
    
    private RequestSecurityTokenResponseDocument parseRequestSecurityTokenResponse(byte[] xmlMessage)
	{
    	if (xmlMessage == null) return null;

    	RequestSecurityTokenResponseDocument samlResponse = null;
        ByteArrayInputStream inputStream = new ByteArrayInputStream(xmlMessage);
        try {
        	samlResponse = RequestSecurityTokenResponseDocument.Factory.parse(inputStream);
        }
        catch (XmlException e) {
        }
        catch (IOException e) {
        }
        
		return samlResponse;
	}

	/**
	 * Follows the same null-on-failure contract as parseResponse, and also requires a non-null
	 * buffer.
	 */
	private AuthnRequestDocument parseAuthnRequest(byte[] xmlMessage) {
        AuthnRequestDocument authnRequestDoc = null;
        ByteArrayInputStream inputStream = new ByteArrayInputStream(xmlMessage);
        try {
        	authnRequestDoc = AuthnRequestDocument.Factory.parse(inputStream);
        }
        catch (XmlException e) {
        }
        catch (IOException e) {
        }
        
        return authnRequestDoc;
    }
}
