/*
 * Runs the inner exchange of a PEAP tunnel as a state machine. Its state is kept in the request's
 * session under PEAP-STATE, so each call resumes where the last one stopped. Each processRequest
 * call reads the TlsEngine's incoming application data, writes the next inner message to its
 * outgoing buffer and saves the next state. The flow sends an identity request, then a random
 * 16-byte challenge. It then checks the peer's 24-byte response against each password the
 * AuthSession holds, using MsChapV2Protocol, and ends in success or failure. After that, calls
 * only return RESULT_ACCEPT or RESULT_REJECT.
 */
package com.lanlenix.core.auth.handlers.eap;

import com.lanlenix.core.auth.AuthRequest;
import com.lanlenix.core.auth.AuthResponse;
import com.lanlenix.core.auth.AuthSession;
import com.lanlenix.core.auth.UserPassword;
import com.lanlenix.core.auth.eap.types.EapPacket;
import com.lanlenix.core.auth2.MsChapV2Protocol;

import java.nio.ByteBuffer;
import java.security.SecureRandom;

public class PeapMethod extends EapMethod {
    private static final int STATE_INITIAL = 0;
    private static final int STATE_IDENTITY = 1;
    private static final int STATE_CHALLENGE = 2;
    private static final int STATE_RESPONSE = 3;
    private static final int STATE_SUCCESS = 4;
    private static final int STATE_FAILURE = 5;
    /**
     * One generator shared by every instance for the authenticator challenges.
     */
    private static final SecureRandom random = new SecureRandom();

    @Override // com.lanlenix.core.auth.handlers.eap.EapMethod
    public String getMethodName() {
        return "PEAP";
    }

    /**
     * A session with no saved state starts at STATE_INITIAL, which begins the exchange.
     */
    private int loadState(AuthRequest request) {
        return request.getSession().getInt("PEAP-STATE", STATE_INITIAL);
    }

    private void saveState(AuthRequest request, int state) {
        request.getSession().putInt("PEAP-STATE", state);
    }

    /**
     * Writes the extension-style failure reply and moves the session to state 5.
     */
    private void putFailure(ByteBuffer out, AuthRequest request) {
        out.put((byte) 1);
        out.put((byte) 7);
        byte[] fail = {33, Byte.MIN_VALUE, 3, 0, 2, 0, 2};
        // The length field counts four header bytes plus the seven-byte body, giving 11.
        out.putChar((char) (4 + fail.length));
        out.put(fail);
        saveState(request, STATE_FAILURE);
    }

    @Override // com.lanlenix.core.auth.handlers.eap.EapMethod
    protected boolean requiresIdentity() {
        return false;
    }

    @Override // com.lanlenix.core.auth.handlers.eap.EapMethod
    protected int getType() {
        return EapPacket.TYPE_PEAP;
    }

    /**
     * Returns RESULT_CONTINUE after writing a reply, or a final result in the two terminal states.
     */
    @Override // com.lanlenix.core.auth.handlers.eap.EapMethod
    protected int processRequest(AuthRequest request, TlsEngine tlsEngine, AuthSession session) {
        ByteBuffer out = tlsEngine.getOutgoingAppData();
        ByteBuffer in = tlsEngine.getIncomingAppData();
        byte[] tlsData = new byte[in.remaining()];
        System.arraycopy(in.array(), 0, tlsData, 0, in.remaining());
        int state = loadState(request);
        switch (state) {
            case STATE_INITIAL:
                out.put((byte) 1);
                out.put((byte) 5);
                // Length 5 covers the four header bytes and the single byte after them; no further
                // data follows.
                out.putChar((char) 5);
                out.put((byte) 1);
                saveState(request, STATE_IDENTITY);
                break;
            case STATE_IDENTITY:
                // Type byte of the tunneled response; its value is not checked
                tlsEngine.getIncomingAppData().get();
                // Everything after the type byte is taken as the identity and echoed back in the
                // challenge message.
                byte[] subIdentity = new byte[tlsEngine.getIncomingAppData().remaining()];
                tlsEngine.getIncomingAppData().get(subIdentity);
                // Overwritten with random bytes below
                byte[] challenge = new byte[16];
                random.nextBytes(challenge);
                // Kept in the session because the response checked against it arrives on a later
                // call.
                request.getSession().putBytes("PEAP-CHALLENGE", challenge);
                out.put((byte) 26);
                out.put((byte) 1);
                out.put((byte) 6);
                // Example: a 3-byte identity gives 5 + 16 + 3 = 24.
                out.putChar((char) (5 + challenge.length + subIdentity.length));
                out.put((byte) challenge.length);
                out.put(challenge);
                out.put(subIdentity);
                saveState(request, STATE_CHALLENGE);
                break;
            case STATE_CHALLENGE:
                // Response header; the values are read but not checked
                in.get();
                in.get();
                in.get();
                in.getChar();
                in.get();
                // Fixed layout after the header: a 16-byte peer challenge, 8 skipped bytes, a
                // 24-byte response and one more byte; the remainder is the user name.
                byte[] peerChallenge = new byte[16];
                in.get(peerChallenge);
                in.get(new byte[8]);
                byte[] response = new byte[24];
                in.get(response);
                in.get();
                byte[] username = new byte[tlsEngine.getIncomingAppData().remaining()];
                tlsEngine.getIncomingAppData().get(username);
                byte[] authenticatorChallenge = request.getSession().getBytes("PEAP-CHALLENGE", (byte[]) null);
                try {
                    int count = session.getCount();
                    AuthResponse authResponse = null;
                    UserPassword up = null;
                    int i = 0;
                    // Passwords are tried in order, and the first whose generated NT response
                    // equals the 24 received bytes selects its result; up is left at the last
                    // password tried.
                    while (i < count && authResponse == null) {
                        up = session.getPasswordAt(i);
                        if (regionsEqual(response, 0, MsChapV2Protocol.generateNtResponse(authenticatorChallenge, peerChallenge, new String(username), up.getPassword()), 0, response.length)) {
                            authResponse = session.getResultAt(i);
                        }
                        i++;
                    }
                    // No match falls back to the session's default result, which may itself be
                    // ACCEPT.
                    if (authResponse == null) {
                        authResponse = session.getDefaultResult();
                    }
                    if (authResponse.getCode() != AuthResponse.ACCEPT) {
                        putFailure(out, request);
                        break;
                    } else {
                        // Built from the password in up, which after a match is the matching one.
                        byte[] success = MsChapV2Protocol.generateAuthenticatorResponse(up.getPassword(), peerChallenge, authenticatorChallenge, new String(username)).getBytes();
                        out.put((byte) 26);
                        out.put((byte) 3);
                        out.put((byte) 6);
                        // Length is four header bytes plus the authenticator response string's
                        // bytes.
                        out.putChar((char) (4 + success.length));
                        out.put(success);
                        saveState(request, STATE_RESPONSE);
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // clear drops any bytes already written, so the failure message starts at the
                    // front of the buffer.
                    out.clear();
                    putFailure(out, request);
                    break;
                }
            // Entered on the pass after a successful check, to send the result.
            case STATE_RESPONSE:
                out.put((byte) 1);
                out.put((byte) 8);
                byte[] success2 = {33, Byte.MIN_VALUE, 3, 0, 2, 0, 1};
                out.putChar((char) (4 + success2.length));
                out.put(success2);
                saveState(request, STATE_SUCCESS);
                break;
            // Terminal states write nothing and leave both buffers as they are, so repeated calls
            // keep giving the same result.
            case STATE_SUCCESS:
                return RESULT_ACCEPT;
            case STATE_FAILURE:
                return RESULT_REJECT;
        }
        // Emptying the incoming buffer means the next call sees only newly received data.
        tlsEngine.getIncomingAppData().clear();
        byte[] tlsResponse = new byte[out.position()];
        out.flip();
        out.get(tlsResponse);
        return RESULT_CONTINUE;
    }
}
