package com.lanlenix.core.auth;

/**
 * An AuthHandler whose check only fails with an AuthException (no challenge).
 */
public abstract class AuthProtocol extends AuthHandler {
    /**
     * Narrows the throws clause: a protocol never asks for a challenge.
     */
    @Override
    public abstract AuthResponse authenticate(AuthRequest request, AuthSession session) throws AuthException;

    /**
     * Same as bytesEqual.
     */
    protected static boolean compareBytes(byte[] a, int aOffset, byte[] b, int bOffset, int length) {
        return bytesEqual(a, aOffset, b, bOffset, length);
    }
}
