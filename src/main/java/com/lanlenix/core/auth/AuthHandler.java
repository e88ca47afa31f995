package com.lanlenix.core.auth;

/**
 * Base class of the handlers HandlerRegistry chooses from: each one checks the credentials of one
 * kind of Access-Request against the session's candidate passwords.
 */
public abstract class AuthHandler {
    /**
     * Check the request and build the reply.
     *
     * @return the response whose packet is sent back to the client.
     * @throws ProtocolException the client's request breaks the protocol.
     * @throws ChallengeException the client has to be challenged first.
     */
    public abstract AuthResponse authenticate(AuthRequest req, AuthSession session) throws ProtocolException, ChallengeException;

    /**
     * Can this handler check the request?
     */
    public abstract boolean isApplicable(AuthRequest request);

    public abstract String getName();

    /**
     * Compares length bytes of the two arrays from the given offsets; false if either array is
     * null or too short.
     */
    protected static boolean bytesEqual(byte[] a, int aOffset, byte[] b, int bOffset, int length) {
        // Negative offsets or length give false rather than an index exception.
        if (a == null || b == null || aOffset < 0 || bOffset < 0 || length < 0) return false;
        if (a.length - aOffset < length || b.length - bOffset < length) return false;
        // Differences are ORed over all bytes with no early exit, so the time taken does not
        // depend on where the arrays differ.
        int diff = 0;
        for (int i = 0; i < length; i++) {
            diff |= a[aOffset + i] ^ b[bOffset + i];
        }
        return diff == 0;
    }

    /**
     * The attribute must be present with exactly one value.
     */
    protected void checkSingleValueRequiredAttribute(Attribute2 attribute, String name) throws AuthException {
        // A repeated attribute counts as invalid, the same as a missing one.
        if (attribute == null || attribute.getValueCount() != 1) throw invalidAttributeException(name);
    }

    protected AuthException invalidAttributeException(String name) {
        return new AuthException("Missing or invalid " + name + " attribute");
    }
}
