package com.lanlenix.core.auth.handlers.eap;

import com.lanlenix.core.auth.AttributeType;
import com.lanlenix.core.auth.AuthHandler;
import com.lanlenix.core.auth.AuthRequest;
import com.lanlenix.core.auth.AuthResponse;
import com.lanlenix.core.auth.AuthSession;
import com.lanlenix.core.auth.Packet;
import com.lanlenix.core.auth.ProtocolException;
import com.lanlenix.core.auth.eap.types.EapPacket;
import com.lanlenix.core.util.SettingsMap;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * EAP-MD5 (RFC 3748 section 5.4): the peer answers a random challenge with
 * MD5(identifier + password + challenge), as in CHAP (RFC 1994).
 */
public class EapMd5Handler extends AuthHandler {
    /**
     * EAP type 4 is MD5-Challenge; requests and responses of the method both carry it.
     */
    private static final int TYPE_MD5_CHALLENGE = 4;
    private static final int CHALLENGE_LENGTH = 16;
    private static final String CHALLENGE_KEY = "EAP-MD5-CHALLENGE";
    private static final String IDENTIFIER_KEY = "EAP-MD5-ID";
    /**
     * Shared by every conversation; each challenge takes 16 fresh bytes from it.
     */
    private static final SecureRandom random = new SecureRandom();

    @Override
    public String getName() {
        return "EAP-MD5";
    }

    @Override
    public boolean isApplicable(AuthRequest request) {
        try {
            // Any failure to read the packet means the handler does not apply.
            return request.getPacket().getAttribute(AttributeType.EAP_MESSAGE) != null
                && request.getPacket().getEapPacket().getType() == TYPE_MD5_CHALLENGE;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * An Identity or Nak gets a new challenge; an MD5-Challenge response is checked against each
     * password of the session in turn. A challenge is answered once only.
     */
    @Override
    public AuthResponse authenticate(AuthRequest req, AuthSession session) throws ProtocolException {
        EapPacket eap = EapMethod.readEapPacket(req);
        SettingsMap state = req.getSession();
        // Anything but an MD5-Challenge response, such as an Identity or a Nak, starts a fresh
        // challenge.
        if (eap.getType() != TYPE_MD5_CHALLENGE) {
            byte[] challenge = new byte[CHALLENGE_LENGTH];
            random.nextBytes(challenge);
            // The request value is the Value-Size byte followed by the challenge: 17 bytes, the
            // first being 16.
            byte[] value = new byte[1 + CHALLENGE_LENGTH];
            value[0] = CHALLENGE_LENGTH;
            System.arraycopy(challenge, 0, value, 1, CHALLENGE_LENGTH);
            state.putBytes(CHALLENGE_KEY, challenge);
            // Stores the identifier the challenge request will carry, which is the response's plus
            // one wrapped to a byte (e.g. 255 gives 0). The digest is computed over it.
            state.putInt(IDENTIFIER_KEY, (eap.getIdentifier() + 1) & 0xff);
            return EapMethod.challenge(eap, TYPE_MD5_CHALLENGE, value);
        }
        byte[] challenge = state.getBytes(CHALLENGE_KEY, null);
        int identifier = state.getInt(IDENTIFIER_KEY, -1);
        // Removed before any check, so a second response to the same challenge fails.
        state.remove(CHALLENGE_KEY);
        byte[] value = eap.getValue();
        if (challenge == null) throw new ProtocolException("EAP-MD5 response without a challenge");
        // The response must start with Value-Size 16 and at least 16 bytes of hash; any bytes
        // after them are ignored.
        if (value == null || value.length < 1 + CHALLENGE_LENGTH || (value[0] & 0xff) != CHALLENGE_LENGTH) {
            throw new ProtocolException("EAP-MD5 response value is not 16 bytes");
        }
        AuthResponse result = null;
        int count = session.getCount();
        // The first password whose digest matches decides the result; later passwords are not
        // tried.
        for (int i = 0; i < count && result == null; i++) {
            byte[] expected = digest(identifier, session.getPasswordAt(i).getPassword(), challenge, req.getPacket());
            if (bytesEqual(expected, 0, value, 1, CHALLENGE_LENGTH)) result = session.getResultAt(i);
        }
        if (result == null) result = session.getDefaultResult();
        // Any non-accept result, including the default when nothing matched, becomes Access-Reject
        // with EAP-Failure.
        if (result.getCode() != AuthResponse.ACCEPT) return EapMethod.failure(result, eap);
        Packet packet = EapMethod.reply(Packet.ACCESS_ACCEPT, EapPacket.CODE_SUCCESS, eap.getIdentifier());
        packet.addAttribute(AttributeType.REPLY_MESSAGE, result.getMessage());
        result.setPacket(packet);
        return result;
    }

    /**
     * MD5 over the identifier's low byte, the password in the packet's charset, and the challenge;
     * always 16 bytes.
     */
    private static byte[] digest(int identifier, String password, byte[] challenge, Packet packet) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update((byte) identifier);
            md5.update(password.getBytes(packet.getCharset()));
            md5.update(challenge);
            return md5.digest();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Could not load MD5 Message Digest needed for EAP-MD5");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e.getMessage());
        }
    }
}
