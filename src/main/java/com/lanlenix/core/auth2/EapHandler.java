package com.lanlenix.core.auth2;

import com.lanlenix.core.auth.AttributeType;
import com.lanlenix.core.auth.AuthHandler;
import com.lanlenix.core.auth.AuthRequest;
import com.lanlenix.core.auth.AuthResponse;
import com.lanlenix.core.auth.AuthSession;
import com.lanlenix.core.auth.ChallengeException;
import com.lanlenix.core.auth.ProtocolException;
import com.lanlenix.core.auth.eap.types.EapPacket;
import com.lanlenix.core.auth.handlers.eap.EapMd5Handler;
import com.lanlenix.core.auth.handlers.eap.EapTlsHandler;
import com.lanlenix.core.auth.handlers.eap.PeapMethod;

/**
 * Handle any EAP-Message.
 *
 */
public class EapHandler extends AuthHandler {
    private EapMd5Handler md5Handler = new EapMd5Handler();
    private EapTlsHandler tlsHandler = new EapTlsHandler();
    private PeapMethod peapHandler = new PeapMethod();

    /**
     * Read an authentication message from the client and reply.
     *
     * @param req authentication request.
     * @param session session with original request and reply.
     * @return an AuthResponse object containing the reply we want to send to the client.
     * @throws ProtocolException there was a problem with client's request.
     */
    @Override
    public AuthResponse authenticate(AuthRequest req, AuthSession session)  throws ProtocolException, ChallengeException {
        try {
            EapPacket eapPacket = req.getPacket().getEapPacket();
            AuthHandler handler = null;
            // The EAP type decides which method handler runs. Unknown types get the session's
            // default result rather than an error.
            switch (eapPacket.getType()) {
                case EapPacket.TYPE_IDENTITY: // identity
                    handler = peapHandler;
                    break;
                case EapPacket.TYPE_NAK: // Nak, the requested method is in the first data byte
                    // Reads the first data byte without checking the length. An empty Nak causes
                    // an exception, which the generic catch turns into the default result.
                    byte method = eapPacket.getValue()[0];
                    switch (method) {
                        case EapPacket.TYPE_MD5_CHALLENGE: // MD5-Challenge
                            handler = md5Handler;
                            break;
                        case EapPacket.TYPE_EAP_TLS: // tls
                            handler = tlsHandler;
                            break;
                        case EapPacket.TYPE_PEAP: // peap
                            handler = peapHandler;
                            break;
                        default:
                            return session.getDefaultResult();
                    }
                    break;
                case EapPacket.TYPE_MD5_CHALLENGE: // MD5-Challenge
                    handler = md5Handler;
                    break;
                case EapPacket.TYPE_EAP_TLS: // tls eap
                    handler = tlsHandler;
                    break;
                case EapPacket.TYPE_PEAP: // PEAP
                    handler = peapHandler;
                    break;
                default:
                    return session.getDefaultResult();
            }
            if (handler == null) return session.getDefaultResult();
            return handler.authenticate(req, session);
        } catch (ChallengeException ce) {
            throw ce;
        } catch (ProtocolException pe) {
            throw pe;
        } catch (Exception e) {
            // any other exception yields the default result
            return session.getDefaultResult();
        }
    }

    /**
	 * Get the name of this handler.
	 * @return Name of this handler.
	 */
	@Override
	public String getName() {
		return "EAP";
	}


	/**
	 * Is this handler compatible with the AuthRequest?
	 * @param request Request to examine.
	 */
	@Override
	public boolean isApplicable(AuthRequest request) {
        // EAP-Message AND Message-Authenticator packets
		return request.getPacket().getAttribute(AttributeType.EAP_MESSAGE) != null
               && request.getPacket().getAttribute(AttributeType.MESSAGE_AUTHENTICATOR) != null;
	}

}
