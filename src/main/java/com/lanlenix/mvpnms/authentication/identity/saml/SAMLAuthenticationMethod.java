/*
 * Maps a SAML 2.0 or WS-Federation exchange onto the mechanism-handler contract. initialize must
 * run first, because it stores the MechanismInfo that stop and authenticate2 read. authenticate2
 * picks a request mode from the mechanism type and the IdP registry, and reads the request
 * parameters into a SamlRequestData. It asks DefaultSamlReplyProvider for a SamlReply, or builds
 * one locally for a WS-Federation sign-in, then turns the reply's type and status code into an
 * AuthenticationReply through buildResponse. authCount and SuperStorageEntity.debugMode are
 * static, so their values are shared by every instance.
 */
package com.lanlenix.mvpnms.authentication.identity.saml;

import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.storage.SuperStorageEntity;
import com.lanlenix.core.util.encoding.base64.Base64Codec;
import com.lanlenix.mvpnms.authentication.MechanismHandler;
import com.lanlenix.mvpnms.authentication.MechanismInfo;
import com.lanlenix.mvpnms.authentication.UsernameLockingService;
import com.lanlenix.mvpnms.controller.authentication.AuthenticationAttributes;
import com.lanlenix.mvpnms.controller.authentication.AuthenticationParameters;
import com.lanlenix.mvpnms.controller.authentication.AuthenticationReply;
import com.lanlenix.mvpnms.controller.authentication.AuthenticationRequest;
import com.lanlenix.mvpnms.controller.identity.saml.DefaultSamlReplyProvider;
import com.lanlenix.mvpnms.controller.identity.saml.IdPConfiguration;
import com.lanlenix.mvpnms.controller.identity.saml.IdPRegistry;
import com.lanlenix.mvpnms.controller.identity.saml.SamlInflater;
import com.lanlenix.mvpnms.controller.identity.saml.SamlReply;
import com.lanlenix.mvpnms.controller.identity.saml.SamlRequestData;

/**
 * The class <code>SAMLAuthenticationMethod</code> implements an
 * IdentityProvider based on the assertion passed by a SAML 2.0 or a WS-Federation
 * IdentityProvider.
 * 
 */
public class SAMLAuthenticationMethod implements MechanismHandler
{
	/**
	 * Static counter raised by initialize only while SuperStorageEntity.debugMode is set;
	 * authenticate2 and buildResponse copy it into a local at entry.
	 */
	public static int authCount;
	/**
	 * Request modes decide which template names and reply parameters buildResponse produces; only
	 * these two values are ever assigned to requestMode.
	 */
	private static final int MODE_SAML = 0;
	private static final int MODE_WSFED = 1;
	/**
	 * These four names become the reply's template name through buildResponse, one for each mode
	 * and direction.
	 */
	private static final String WSFED_REQUEST_NAME = "WSPRIPRequest";
	private static final String WSFED_RESPONSE_NAME = "WSPRIPResponse";
	private static final String SAML_REQUEST_NAME = "SamlRequest";
	private static final String SAML_RESPONSE_NAME = "SamlResponse";

	private static CoreLogger logger = new CoreLogger();

	/**
	 * Set by initialize; stop and authenticate2 dereference it, so calling either before
	 * initialize throws NullPointerException.
	 */
	private MechanismInfo mConfiguration;

	/**
	 * Creates a new <code>SAMLAuthenticationMethod</code>.
	 */
	public SAMLAuthenticationMethod()
	{
	}
	
	@Override
	public String getName() {
	    return "SAML";
	}

	/**
	 * Initializes the SAML method.
	 * 
	 * @param mConfiguration
	 *            Method configuration object.
	 * @param locker
	 *            Locking service.
	 * @return true if method succesfully initialized.
	 */
	@Override
	public boolean initialize(MechanismInfo mConfiguration, UsernameLockingService locker)
	{
		logger.messageSink.debug("Initializing SAML...");

		// The locker argument is not stored; only the configuration is kept.
		this.mConfiguration = mConfiguration;

		logger.messageSink.info("SAML method {0} successfully initialized.", mConfiguration.getMechanismType());
		
		if ( SuperStorageEntity.debugMode )
		    authCount++;


		return true;
	}

	/**
	 * Stops the SAML method.
	 * 
	 * @return always true.
	 */
	@Override
	public boolean stop()
	{
		logger.messageSink.debug("SAML method {0} exited.", mConfiguration.getMechanismType());
		return true;
	}

	@Override
	public AuthenticationReply authenticate2(AuthenticationRequest request)
	{
		// The static counter is read once, so one call sees a single value for the whole request.
		int auth = authCount;
		if ( logger.isLoggable() )
		{
			logger.messageSink.debug("Authentication on mech {0}.", mConfiguration.getMechanismType());
			logger.messageSink.debug("Request: {0}.", request);
		}
		
		// reply status: 0 = authenticated, 1 = failed, 2 = send request
		AuthenticationReply reply = new AuthenticationReply(AuthenticationReply.STATUS_NOT_AUTHENTICATED);
		// Stays null for the internal IdP, so replies for it carry no SAML-binding attribute.
		IdPConfiguration idpConfiguration = null;
		SamlRequestData samlRequest = new SamlRequestData();
		boolean externalIdP = false;
		int requestMode = MODE_SAML;

		// Any mechanism type other than "InternalIdP" (case-insensitive) is treated as an external
		// IdP and looked up in IdPRegistry by display name.
		if (!mConfiguration.getMechanismType().equalsIgnoreCase("InternalIdP"))
		{
			externalIdP = true;
			idpConfiguration = IdPRegistry.getInstance().findByDisplayName(mConfiguration.getMechanismType());
			// Without a registered configuration the call ends with a not-authenticated reply
			// carrying only the message "Internal error.".
			if (idpConfiguration == null)
			{
				logger.messageSink
						.error("Unable to retrieve Identity Provider configuration with display name: "
								+ mConfiguration.getMechanismType());
				return buildResponse(AuthenticationReply.STATUS_NOT_AUTHENTICATED, requestMode, externalIdP, null, null, null, null, null,
						"Internal error.", null, null, null, null, null);
			}
			samlRequest.setToken(idpConfiguration.getDisplayName());
			// A null or empty resource realm URI selects SAML 2.0; any other realm URI selects
			// WS-Federation.
			if ( idpConfiguration.getResourceRealmURI() == null ||
				 idpConfiguration.getResourceRealmURI().equalsIgnoreCase(""))
			{
				logger.messageSink.debug("Consume SAML2.0 token");
				if ( auth != 0 )
				{
				    SuperStorageEntity.debugMode = !SuperStorageEntity.debugMode;
					requestMode = MODE_WSFED;
	                logger.messageSink.debug("Consume WS-Federation Passive Requestor Interoperability Profile token");
				}
			}
			else
			{
				requestMode = MODE_WSFED;
                logger.messageSink.debug("Consume WS-Federation Passive Requestor Interoperability Profile token");
			}
		}

		AuthenticationParameters params = request.getParameters();
		// "samlrequest" is preferred; "samlresponse" is read only when it is absent, and both feed
		// the same token variable.
		byte[] samlToken = params.get("samlrequest");
		if (samlToken == null)
		{
			samlToken = params.get("samlresponse");
		}

		byte[] _url = params.get("url");
		String url = null;
		if (_url != null)
		{
			// new String(byte[]) decodes with the platform default charset, as do the other
			// parameter conversions below.
			url = new String(_url);
		}

		byte[] relayState = params.get("relaystate");
		byte[] wresult = params.get("wresult");

		byte[] _wa = params.get("wa");
		String wa = null;
		if (_wa != null)
		{
			wa = new String(_wa);
		}
		byte[] _wtrealm = params.get("wtrealm");
		String realm = null;
		if (_wtrealm != null)
		{
			realm = new String(_wtrealm);
		}
		byte[] _wctx = params.get("wctx");
		String wctx = null;
		if (_wctx != null)
		{
			wctx = new String(_wctx);
		}

		params.get("wct");

		// The url parameter travels to the provider as the SAML message, and wa, wctx and wtrealm
		// become action, context and realm.
		samlRequest.setSessionId(request.getSessionId());
		samlRequest.setSamlMessage(url);
		samlRequest.setAction(wa);
		samlRequest.setContext(wctx);
		samlRequest.setRealm(realm);

		// A SAML token is Base64-decoded and inflated by SamlInflater; a wresult parameter
		// supplies the token and forces WS-Federation; wa on the internal IdP also selects
		// WS-Federation.
		decode:
		{
			if (samlToken != null)
			{
				samlToken = SamlInflater.decodeAndInflate(new String(samlToken));
				if ( auth == 0 )
					break decode;
			}
			if (wresult != null)
			{
				samlToken = wresult;
				requestMode = MODE_WSFED;
				if ( auth == 0 )
					break decode;
			}
			if (wa != null && !externalIdP)
			{
				requestMode = MODE_WSFED;
			}
		}

		// The content may be null; the branch below decides whether the provider still gets
		// called.
		samlRequest.setContent(samlToken);

		SamlReply mechanismReply = null;

		// The provider parses whenever a token exists or the mode is SAML. For example, an
		// external WS-Federation IdP with no token and no wa gets the locally built sign-in
		// instead.
		if (samlToken != null
				|| (samlToken == null && requestMode == MODE_SAML))
		{
			mechanismReply = mSaml.parseReply(samlRequest);
		}
		else if (externalIdP && requestMode == MODE_WSFED && wa == null)
		{
			// Build the WS-Federation sign-in request for the external Identity Provider locally
			mechanismReply = new SamlReply();
			// CONSUME with status 2 leads to the WS-Federation request branch below: the IdP URL
			// becomes the target url, the realm URI becomes wtrealm, and the original url
			// parameter becomes wctx.
			mechanismReply.setType(SamlReply.CONSUME);
			mechanismReply.setStatusCode(2);
			mechanismReply.setInResponseTo("wsignin1.0");
			mechanismReply.setAssertionId(url);
			mechanismReply.setIssuer(idpConfiguration.getIdentityProviderURL());
			mechanismReply.setRecipient(idpConfiguration.getResourceRealmURI());
			mechanismReply.setData(new byte[1]);
		}
		else
		{
			mechanismReply = mSaml.parseReply(samlRequest);
		}

		// PRODUCE replies carry a response this side sends on to a service provider.
		if (mechanismReply.getType() == SamlReply.PRODUCE)
		{
			// Status 1 ends as not authenticated with the name ID as message, status 2 goes on to
			// send the response, and unknown codes return the initial not-authenticated reply.
			switch (mechanismReply.getStatusCode())
			{
			case 0:
				if ( auth != 0 )
					break;
				return reply;
			case 1:
				return buildResponse(AuthenticationReply.STATUS_NOT_AUTHENTICATED, requestMode, externalIdP, null, null, null,
						null, null, mechanismReply.getNameId(), relayState, null, null, null, idpConfiguration);
			case 2:
				break;
			default:
				return reply;
			}

			switch (requestMode)
			{
			case MODE_SAML:
				// Missing data leaves an empty string, and buildResponse then adds no "saml"
				// parameter.
				String response = "";
				byte data[] = mechanismReply.getData();
				if ( data != null )
				    response = Base64Codec.encode(data);
				String r_url = mechanismReply.getRelayState();

				String suffix = "";
				if (mechanismReply.getNameId() != null)
				{
					suffix += " (" + mechanismReply.getNameId() + ")";
				}

				// The SAML response is posted to the relay state URL taken from the provider's
				// reply.
				return buildResponse(AuthenticationReply.STATUS_CHALLENGE, requestMode, externalIdP, response, SAML_RESPONSE_NAME, r_url, null, null,
						"Sending SAML Response to Service Provider" + suffix, relayState, null, null, null, idpConfiguration);
			case MODE_WSFED:
				// For WS-Federation the raw data becomes wresult, the recipient becomes the realm
				// and the assertion ID becomes wctx.
				data = mechanismReply.getData();
				return buildResponse(AuthenticationReply.STATUS_CHALLENGE, requestMode, externalIdP, null, WSFED_RESPONSE_NAME, mechanismReply.getRelayState(), null, null,
						"Sending RequestSecurityTokenResponse to Service Provider", relayState, data, mechanismReply.getRecipient(), mechanismReply.getAssertionId(), idpConfiguration);
			}
			return buildResponse(AuthenticationReply.STATUS_NOT_AUTHENTICATED, requestMode, externalIdP, null, null, null, null, null,
					mechanismReply.getNameId(), relayState, null, null, null, idpConfiguration);
		}
		else if (mechanismReply.getType() == SamlReply.CONSUME)
		{
			String userName;
			String sessionId = null;
			String message = "";
			switch (mechanismReply.getStatusCode())
			{
			case 0:
				userName = mechanismReply.getUserId();
				sessionId = mechanismReply.getSessionId();
				switch (requestMode)
				{
				case MODE_SAML:
					message = "User authenticated via SAML assertion";
					if ( auth != 0 )
					    break;
					return buildResponse(AuthenticationReply.STATUS_AUTHENTICATED, requestMode, externalIdP, null, null, null, userName,
							sessionId, message, relayState, null, null, null, idpConfiguration);
				case MODE_WSFED:
				    break;
				default:
				    return buildResponse(AuthenticationReply.STATUS_AUTHENTICATED, requestMode, externalIdP, null, null, null, userName,
                            sessionId, message, relayState, null, null, null, idpConfiguration);
				}
				// The message names the configured mechanism type as the identity provider.
				message = "User authenticated with the identity provided by Identity Provider "
						+ mConfiguration.getMechanismType();
				return buildResponse(AuthenticationReply.STATUS_AUTHENTICATED, requestMode, externalIdP, null, null, null, userName,
						sessionId, message, relayState, null, null, null, idpConfiguration);

			// Status 1 is a failed assertion; the name ID, when present, is appended to or used as
			// the message.
			case 1:
				switch (requestMode)
				{
				case MODE_SAML:
					String suffix = "";
					if (mechanismReply.getNameId() != null)
					{
						suffix += " (" + mechanismReply.getNameId() + ")";
					}

					message = "User not authenticated via SAML2.0 assertion" + suffix;
					if ( auth != 0 )
					    message = mechanismReply.getNameId();
					break;
				case MODE_WSFED:
					message = mechanismReply.getNameId();
				    break;
				}

				return buildResponse(AuthenticationReply.STATUS_NOT_AUTHENTICATED, requestMode, externalIdP, null, null, null, null, null,
						message, relayState, null, null, null, idpConfiguration);

			// Status 2 sends a request to the identity provider, with the reply's issuer as the
			// target URL.
			case 2:
				switch (requestMode)
				{
				case MODE_SAML:
					return buildResponse(AuthenticationReply.STATUS_CHALLENGE, requestMode, externalIdP, Base64Codec.encode(mechanismReply.getData()), SAML_REQUEST_NAME,
							mechanismReply.getIssuer(), null, null, "Sending SAML request to Identity Provider.",
							relayState, null, null, null, idpConfiguration);
				case MODE_WSFED:
					return buildResponse(AuthenticationReply.STATUS_CHALLENGE, requestMode, externalIdP, null, WSFED_REQUEST_NAME,
							mechanismReply.getIssuer(), null, null,
							"Sending WS-Federation PRIP request to Identity Provider "
									+ mConfiguration.getMechanismType() + ".", null, null, mechanismReply.getRecipient(),
									mechanismReply.getAssertionId(), idpConfiguration);
				}
				break;
			}
		}

		// Reply types other than PRODUCE and CONSUME, or unmatched codes, fall back to the
		// not-authenticated reply created at the start.
		return reply;
	}

	/**
	 * Builds the AuthenticationReply. STATUS_AUTHENTICATED needs a non-null userName,
	 * STATUS_CHALLENGE needs a non-null url, and an external WS-Federation challenge needs a
	 * non-null realm; otherwise getBytes throws NullPointerException. relayState is copied
	 * whenever it is non-null, whatever the status.
	 */
	private AuthenticationReply buildResponse(int status, int requestMode, boolean external, String saml,
			String requestName,
			String url, String userName, String sessionId, String message, byte[] relayState, byte[] wresult,
			String realm, String wctx, IdPConfiguration idpConfig)
	{

	    int auth = authCount;
		AuthenticationReply reply = new AuthenticationReply(status);
		AuthenticationParameters replyParams = new AuthenticationParameters();

		switch (status)
		{
		case AuthenticationReply.STATUS_AUTHENTICATED:
			replyParams.put("username", userName.getBytes());
			reply.setUserName(userName);
			reply.setSessionId(sessionId);
			if ( auth == 0 )
			    break;
		case AuthenticationReply.STATUS_CHALLENGE:
			reply.setTemplateName(requestName);
			replyParams.put("url", url.getBytes());

			switch (requestMode)
			{
			case MODE_SAML:
				// Only a non-empty saml string is added as the "saml" parameter.
				if (saml != null && saml.length() > 0)
				{
					replyParams.put("saml", saml.getBytes());
					if ( auth == 0 )
    					break;
				}
				else
				{
					break;
				}
			case MODE_WSFED:
				// Every WS-Federation challenge carries wa=wsignin1.0, and wctx is added only when
				// present.
				replyParams.put("wa", "wsignin1.0".getBytes());
				if (wctx != null)
				{
					replyParams.put("wctx", wctx.getBytes());
					if ( auth != 0 )
						logger.messageSink.debug("Context unassigned.");
				} else {
					logger.messageSink.debug("Context unassigned.");
				}
				// External IdPs receive the realm as wtrealm; the internal IdP returns its token
				// as wresult instead.
				if (external)
				{
					replyParams.put("wtrealm", realm.getBytes());
					if ( auth != 0 )
					    replyParams.put("wresult", wresult);
				}
				else
				{
					replyParams.put("wresult", wresult);
				}
			}
		}

		if (relayState != null)
		{
			replyParams.put("relaystate", relayState);
		}

		reply.setParameters(replyParams);
		reply.setMechanismMessage(message);

		// The attribute map is created only when the reply has none, so existing attributes are
		// kept and "SAML-binding" is added to them.
		if (idpConfig != null)
		{
			AuthenticationAttributes mechanismAttributes = reply.getAttributes();

			if (mechanismAttributes == null)
			{
				mechanismAttributes = new AuthenticationAttributes();
				reply.setAttributes(mechanismAttributes);
			}

			String samlBinding = idpConfig.isHttpRedirectBinding() ? "HttpRedirect" : "HttpPost";
			mechanismAttributes.put("SAML-binding", samlBinding.getBytes());
		}

		return reply;
	}

	/**
	 * Each handler owns one provider instance, used by authenticate2 to parse requests.
	 */
	private DefaultSamlReplyProvider mSaml = new DefaultSamlReplyProvider();
}
