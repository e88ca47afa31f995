package com.lanlenix.core.auth.handlers.eap;

import com.lanlenix.core.auth.Attribute2;
import com.lanlenix.core.auth.AttributeType;
import com.lanlenix.core.auth.AuthHandler;
import com.lanlenix.core.auth.AuthRequest;
import com.lanlenix.core.auth.AuthResponse;
import com.lanlenix.core.auth.AuthSession;
import com.lanlenix.core.auth.Packet;
import com.lanlenix.core.auth.ProtocolException;
import com.lanlenix.core.auth.eap.types.EapPacket;
import com.lanlenix.core.auth.eap.types.EapPacketException;
import com.lanlenix.core.cache2.VendorAttribute;
import com.lanlenix.core.radius.crypto.TunnelPassword;
import com.lanlenix.core.util.SettingsMap;

import java.nio.ByteBuffer;

/**
 * Base of the EAP methods that run over a TlsEngine (EAP-TLS, RFC 5216, and PEAP). It carries the
 * TLS records in EAP messages, fragmenting and reassembling them, and keeps the engine in the
 * request's session between the round trips. Once the handshake is done, every further message is
 * handed to processRequest, which returns 1 to accept, 2 to reject and 3 to send what it put into
 * the engine's outgoing application data.
 */
public abstract class EapMethod extends AuthHandler {
    /**
     * Return values of processRequest; any other value is handled like RESULT_CONTINUE.
     */
    protected static final int RESULT_ACCEPT = 1;
    protected static final int RESULT_REJECT = 2;
    protected static final int RESULT_CONTINUE = 3;

    /**
     * Bits of the flags byte that starts every message value: L (a 4-byte total length follows), M
     * (more fragments follow) and S (start).
     */
    private static final int FLAG_LENGTH = 0x80;
    private static final int FLAG_MORE = 0x40;
    private static final int FLAG_START = 0x20;
    /** TLS bytes per EAP message, so a Challenge stays well below a link MTU. */
    private static final int FRAGMENT_SIZE = 1000;
    /**
     * The MSK is 64 bytes, and each of the two MPPE keys takes 32 of them.
     */
    private static final int MSK_LENGTH = 64;
    private static final int MPPE_KEY_LENGTH = 32;
    private static final int MICROSOFT = 311;

    public abstract String getMethodName();

    /** The EAP type of the method. */
    protected abstract int getType();

    /** Whether the request must carry a User-Name for the method to start. */
    protected abstract boolean requiresIdentity();

    /** Handles one message of the established tunnel. */
    protected abstract int processRequest(AuthRequest request, TlsEngine tlsEngine, AuthSession session) throws EapMethodException;

    @Override
    public String getName() {
        return getMethodName();
    }

    @Override
    public boolean isApplicable(AuthRequest request) {
        try {
            return request.getPacket().getAttribute(AttributeType.EAP_MESSAGE) != null
                && request.getPacket().getEapPacket().getType() == getType();
        } catch (EapPacketException e) {
            return false;
        }
    }

    /**
     * A new engine for each conversation.
     */
    protected TlsEngine createEngine() throws EapMethodException {
        return new TlsEngine();
    }

    /**
     * An Identity or Nak starts the method; a message of the method's own type carries TLS data
     * or acknowledges a fragment.
     */
    @Override
    public AuthResponse authenticate(AuthRequest req, AuthSession session) throws ProtocolException {
        EapPacket eap = readEapPacket(req);
        SettingsMap state = req.getSession();
        // The keys carry the method name, so two methods in one session never share an engine or
        // pending fragments.
        String engineKey = getMethodName() + "-ENGINE";
        String pendingKey = getMethodName() + "-PENDING";
        if (eap.getType() != getType()) {
            if (requiresIdentity() && req.getName() == null) return failure(session.getDefaultResult(), eap);
            try {
                state.put(engineKey, createEngine());
            } catch (EapMethodException e) {
                return failure(session.getDefaultResult(), eap);
            }
            // Drops fragments left over from an earlier conversation, so a later empty message is
            // not read as an acknowledgement.
            state.remove(pendingKey);
            // The Start request holds only the flags byte with S set and no TLS data.
            return challenge(eap, getType(), new byte[] {(byte) FLAG_START});
        }
        TlsEngine engine = (TlsEngine) state.get(engineKey);
        byte[] value = eap.getValue();
        if (engine == null) throw new ProtocolException(getMethodName() + " message without a started conversation");
        if (value == null || value.length < 1) throw new ProtocolException(getMethodName() + " message without flags");
        int flags = value[0] & 0xff;
        // The data follows the flags byte, plus the 4-byte total length when L is set. That length
        // is skipped, and fragments are appended as they arrive. For example, flags 0x80 with a
        // 3-byte value is rejected.
        int dataStart = (flags & FLAG_LENGTH) != 0 ? 5 : 1;
        if (value.length < dataStart) throw new ProtocolException(getMethodName() + " message length field truncated");
        byte[] pending = state.getBytes(pendingKey, null);
        // An empty message while fragments are pending acknowledges the last fragment.
        if (pending != null && value.length == dataStart) {
            // the peer acknowledged a fragment: send the next one
            return sendFragment(state, pendingKey, eap, pending, false);
        }
        try {
            ByteBuffer in = engine.getInBuffer();
            // A fragment larger than the buffer's free space throws BufferOverflowException, which
            // the RuntimeException handler turns into a failure.
            in.put(value, dataStart, value.length - dataStart);
            // More fragments follow, so the peer gets an empty request (flags 0) as an
            // acknowledgement.
            if ((flags & FLAG_MORE) != 0) return challenge(eap, getType(), new byte[] {0});
            // Read before processInbound. The message that completes the handshake therefore goes
            // to advanceHandshake, and only later messages reach processRequest.
            boolean established = engine.getState() == 1;
            if (in.position() > 0) engine.processInbound();
            if (established) {
                int result = processRequest(req, engine, session);
                if (result == RESULT_ACCEPT) return success(req, engine, eap);
                if (result == RESULT_REJECT) return failure(session.getDefaultResult(), eap);
            }
            engine.advanceHandshake();
            ByteBuffer out = engine.getOutBuffer();
            // The whole outgoing output becomes one TLS message, which may be empty; sendFragment
            // splits it.
            byte[] tls = new byte[out.remaining()];
            out.get(tls);
            return sendFragment(state, pendingKey, eap, tls, true);
        } catch (EapMethodException e) {
            return failure(session.getDefaultResult(), eap);
        } catch (RuntimeException e) {
            // malformed TLS data from the peer
            return failure(session.getDefaultResult(), eap);
        }
    }

    /**
     * Sends the first FRAGMENT_SIZE bytes of data and keeps the rest for the next acknowledgement.
     * The first fragment of a split message carries the total length.
     */
    private AuthResponse sendFragment(SettingsMap state, String pendingKey, EapPacket eap, byte[] data, boolean first) {
        // For example, 2500 bytes go out as 1000 with M and L (length 2500), then 1000 with M,
        // then 500 with no flags; each piece waits for an acknowledgement.
        boolean more = data.length > FRAGMENT_SIZE;
        int chunk = more ? FRAGMENT_SIZE : data.length;
        boolean withLength = first && more;
        byte[] value = new byte[1 + (withLength ? 4 : 0) + chunk];
        value[0] = (byte) ((more ? FLAG_MORE : 0) | (withLength ? FLAG_LENGTH : 0));
        if (withLength) {
            value[1] = (byte) (data.length >> 24);
            value[2] = (byte) (data.length >> 16);
            value[3] = (byte) (data.length >> 8);
            value[4] = (byte) data.length;
        }
        // The chunk always sits at the end, after the flags byte and any length field.
        System.arraycopy(data, 0, value, value.length - chunk, chunk);
        if (more) {
            byte[] rest = new byte[data.length - chunk];
            System.arraycopy(data, chunk, rest, 0, rest.length);
            state.putBytes(pendingKey, rest);
        } else {
            state.remove(pendingKey);
        }
        return challenge(eap, getType(), value);
    }

    /**
     * Access-Accept with EAP-Success and the MS-MPPE keys (RFC 2548) taken from the TLS master
     * secret as RFC 5216 section 2.3 describes: the first 32 bytes are the Recv-Key, the next 32
     * the Send-Key.
     */
    private AuthResponse success(AuthRequest req, TlsEngine engine, EapPacket eap) throws EapMethodException {
        AuthResponse response = new AuthResponse();
        response.setCode(AuthResponse.ACCEPT);
        Packet packet = reply(Packet.ACCESS_ACCEPT, EapPacket.CODE_SUCCESS, eap.getIdentifier());
        // RFC 5216 derives the 64-byte MSK with the label "client EAP encryption".
        byte[] msk = engine.exportKeyMaterial("client EAP encryption", MSK_LENGTH);
        try {
            VendorAttribute keys = new VendorAttribute();
            // The calls pass MSK bytes 32 to 63 and bytes 0 to 31, each 32 long, and both are
            // written into the same vendor attribute.
            TunnelPassword.writeTunnelPassword(req.getPacket(), keys, req.getSecret(), msk, MPPE_KEY_LENGTH, MPPE_KEY_LENGTH);
            TunnelPassword.writeTunnelPasswordSalt(req.getPacket(), keys, req.getSecret(), msk, 0, MPPE_KEY_LENGTH);
            packet.addAttribute(keys.build());
        } catch (Exception e) {
            // authenticate turns this into an Access-Reject.
            throw new EapMethodException("Could not encrypt the MPPE keys", e);
        }
        response.setPacket(packet);
        return response;
    }

    /**
     * Access-Reject with EAP-Failure, carrying the result's message.
     */
    static AuthResponse failure(AuthResponse result, EapPacket eap) {
        Packet packet = reply(Packet.ACCESS_REJECT, EapPacket.CODE_FAILURE, eap.getIdentifier());
        packet.addAttribute(AttributeType.REPLY_MESSAGE, result.getMessage());
        result.setPacket(packet);
        return result;
    }

    /**
     * Access-Challenge with an EAP-Request of the type; its identifier follows the response's.
     */
    static AuthResponse challenge(EapPacket eap, int type, byte[] value) {
        AuthResponse response = new AuthResponse();
        response.setCode(AuthResponse.CHALLENGE);
        EapPacket request = new EapPacket();
        request.setCode(EapPacket.CODE_REQUEST);
        // For example, a response with identifier 255 gets a request with identifier 0.
        request.setIdentifier((eap.getIdentifier() + 1) & 0xff);
        request.setType(type);
        request.setValue(value);
        Packet packet = new Packet(Packet.ACCESS_CHALLENGE);
        packet.addAttribute(request.toAttribute());
        // RFC 3579 requires a Message-Authenticator in every packet that carries an EAP-Message;
        // this one is 16 zero bytes.
        packet.addAttribute(new Attribute2(AttributeType.MESSAGE_AUTHENTICATOR, new byte[16]));
        response.setPacket(packet);
        return response;
    }

    /**
     * A reply packet holding an EAP Success or Failure and a Message-Authenticator.
     */
    static Packet reply(int radiusCode, int eapCode, int identifier) {
        EapPacket result = new EapPacket();
        result.setCode(eapCode);
        result.setIdentifier(identifier);
        Packet packet = new Packet(radiusCode);
        packet.addAttribute(result.toAttribute());
        packet.addAttribute(new Attribute2(AttributeType.MESSAGE_AUTHENTICATOR, new byte[16]));
        return packet;
    }

    /**
     * Turns a parse error into a ProtocolException, keeping its message.
     */
    static EapPacket readEapPacket(AuthRequest req) throws ProtocolException {
        try {
            return req.getPacket().getEapPacket();
        } catch (EapPacketException e) {
            throw new ProtocolException(e.getMessage());
        }
    }

    /**
     * Compares length bytes of the two arrays from the given offsets.
     */
    protected static boolean regionsEqual(byte[] a, int aOffset, byte[] b, int bOffset, int length) {
        return bytesEqual(a, aOffset, b, bOffset, length);
    }
}
