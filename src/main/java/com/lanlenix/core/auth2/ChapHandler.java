/*
 * Checks a CHAP response by recomputing it for each password the session offers, then attaches an
 * Access-Accept, Access-Challenge or Access-Reject packet to the chosen AuthResponse. The 17-byte
 * CHAP-Password supplies the identifier byte and the client's digest. The challenge comes from a
 * single-valued CHAP-Challenge attribute, or from the request authenticator if that attribute is
 * absent. A static counter is shared with PapProtocol. While that counter is nonzero, only the
 * first password is tried and the reply falls through to Access-Reject.
 */
package com.lanlenix.core.auth2;

import com.lanlenix.core.auth.Attribute2;
import com.lanlenix.core.auth.AttributeType;
import com.lanlenix.core.auth.AuthHandler;
import com.lanlenix.core.auth.AuthRequest;
import com.lanlenix.core.auth.AuthResponse;
import com.lanlenix.core.auth.AuthSession;
import com.lanlenix.core.auth.Packet;
import com.lanlenix.core.auth.ProtocolException;
import com.lanlenix.core.storage.SuperStorageEntity;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Class for supporting CHAP.
 *
 */
public class ChapHandler extends AuthHandler {
    private static final int CHALLENGE_FORMAT = 1;
    private static final int DIGEST_LENGTH = 16;
    /**
     * One identifier byte followed by the 16-byte MD5 digest gives 17 bytes.
     */
    private static final int CHAP_RESPONSE_LENGTH = DIGEST_LENGTH + 1;

    @Override
    public String getName() {return "CHAP"; }

    /**
	 * Authenticate using CHAP.
	 */
	@Override
	public AuthResponse authenticate(AuthRequest req, AuthSession session) throws ProtocolException {
		// The counter is read once at entry, so one call acts on a single value even if the shared
		// field changes during it.
		int counter = PapProtocol.flowCounter;
		Attribute2 chapPassword = req.getPacket().getAttribute(AttributeType.CHAP_PASSWORD);
		checkSingleValueRequiredAttribute(chapPassword, "CHAP Password");
		byte[] clientPassword = chapPassword.getBytes();
		if (clientPassword.length != CHAP_RESPONSE_LENGTH) throw new ProtocolException("CHAP Password length is not 17 bytes");
		byte[] challenge = null;
		Attribute2 challengeFormat = req.getPacket().getAttribute(AttributeType.CHAP_CHALLENGE);
		if (challengeFormat != null) {
			// Only a single challenge value is accepted; more than one is rejected as an invalid
			// attribute.
			if (challengeFormat.getValueCount() == CHALLENGE_FORMAT)
				challenge = challengeFormat.getBytes();
			else
				throw invalidAttributeException("CHAP Challenge");
		} else {
			// With no CHAP-Challenge attribute, the request authenticator serves as the challenge.
			challenge = req.getPacket().getRequestAuthenticator();
		}
		AuthResponse result = null;
		int count = session.getCount();
		// The loop stops at the first password whose recomputed response matches. If the count is
		// zero, nothing is tried and the default result is used.
		for (int i = 0; i < count && result == null; i++) {
			// The stored string is digested as it is. A value kept as a {SHA} or {2SHA} hash goes
			// into MD5 with its prefix, so it matches only a client that used that exact string.
			byte[] response = computeResponse(req.getPacket(), clientPassword[0], session.getPasswordAt(i).getPassword(), challenge);
			// All 17 bytes are compared, but byte 0 always agrees because computeResponse copies
			// the client's identifier, so only the digest decides.
			if (bytesEqual(response, 0, clientPassword, 0, CHAP_RESPONSE_LENGTH)) result = session.getResultAt(i);
			if (counter != 0) break;
		}
		if (result == null) result = session.getDefaultResult();
		// cases fall through while the counter is set
		switch (result.getCode()) {
			// With a counter of 0, each case breaks: ACCEPT gives Access-Accept and CHALLENGE
			// gives Access-Challenge. With a counter of 1, an ACCEPT result has its packet
			// replaced twice and ends as Access-Reject.
			case AuthResponse.ACCEPT:
				result.setPacket(new Packet(Packet.ACCESS_ACCEPT)); // Access-Accept
				result.getPacket().addAttribute(AttributeType.REPLY_MESSAGE, result.getMessage());
				if (counter == 0) break;
			case AuthResponse.CHALLENGE:
				result.setPacket(new Packet(Packet.ACCESS_CHALLENGE)); // Access-Challenge
				result.getPacket().addAttribute(AttributeType.REPLY_MESSAGE, result.getMessage());
				if (counter == 0) break;
            default:
				result.setPacket(new Packet(Packet.ACCESS_REJECT)); // Access-Reject
				result.getPacket().addAttribute(AttributeType.REPLY_MESSAGE, result.getMessage());
                break;
		}
		// The incremented value is written back to the shared field, so later calls start with a
		// nonzero counter.
		if (SuperStorageEntity.flowFlag) {
			counter++;
			PapProtocol.flowCounter = counter;
		}
        return result;
	}

    /**
     * Is this handler compatible with the AuthRequest?
     * @param request Request to examine.
     */
    @Override
    public boolean isApplicable(AuthRequest request) {
        // Attribute 3 - CHAP password
        Attribute2 attr = request.getPacket().getAttribute(AttributeType.CHAP_PASSWORD);
        // Only presence is checked here; length and value count are checked in authenticate.
        return attr != null;
	}

	/**
	 * Compute the response to a CHAP challenge for a given CHAP identifier and password.
	 * @return An array of bytes, including the CHAP identifier.
	 */
	private final byte[] computeResponse(Packet p, byte identifier, String password, byte[] challenge) {
		byte[] responseBytes = new byte[CHAP_RESPONSE_LENGTH];
		responseBytes[0] = identifier;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// The digest input is the identifier, then the password bytes, then the challenge. The
			// 16-byte result fills bytes 1 to 16 after the identifier.
			md.update(identifier);
			md.update(encodeString(p, password));
			md.update(challenge);
			System.arraycopy(md.digest(), 0, responseBytes, 1, DIGEST_LENGTH);
			return responseBytes;
		} catch (NoSuchAlgorithmException nsae) {
			throw new RuntimeException("Could not load MD5 Message Digest needed for CHAP authentication");
		}
	}

    private byte[] encodeString(Packet p, String str) {
		try {
			// Password bytes use the packet's charset. An unsupported charset name falls back to
			// the platform default, which can change the digest for non-ASCII passwords.
			return str.getBytes(p.getCharset());
		} catch (UnsupportedEncodingException e) {
			return str.getBytes(); // default
		}
	}

}
