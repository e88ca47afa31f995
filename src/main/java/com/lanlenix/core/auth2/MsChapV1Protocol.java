package com.lanlenix.core.auth2;

import com.lanlenix.core.auth.AttributeType;
import com.lanlenix.core.auth.AuthProtocol;
import com.lanlenix.core.auth.AuthRequest;
import com.lanlenix.core.auth.AuthResponse;
import com.lanlenix.core.cache2.StorageException;
import com.lanlenix.core.cache2.VendorAttribute;
import com.lanlenix.core.auth.Packet;
import com.lanlenix.core.auth.UserPassword;
import com.lanlenix.core.auth.AuthSession;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.Provider;
import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class MsChapV1Protocol extends AuthProtocol
{
    private static Provider provider;
    private static final String MD4_ALGORITHM = "MD4";
    private static final String DES_ALGORITHM = "DES";
    protected static final int KEY_SIZE = 8;
    protected static final int FLAG_ONE = 1;
    protected static final int FLAG_TWO = 1;
    private static final int RESPONSE_LENGTH = 24;
    protected static final int LM_RESPONSE_LENGTH = 24;
    private static final int CHALLENGE_LENGTH = 50;
    
    @Override
    public AuthResponse authenticate(final AuthRequest request, final AuthSession authSession) {
        AuthResponse defaultResult = null;
        try {
            final VendorAttribute vendorAttribute = request.getPacket().getVendorAttribute();
            final byte[] challenge = vendorAttribute.getBytes(311, 11);
            final byte[] response = vendorAttribute.getBytes(311, 1);
            if (challenge == null || response == null) {
                defaultResult = authSession.getDefaultResult();
            }
            else if (challenge.length != 8) {
                defaultResult = authSession.getDefaultResult();
            }
            else if (response.length != 50) {
                defaultResult = authSession.getDefaultResult();
            }
            for (int count = authSession.getCount(), i = 0; i < count; ++i) {
                if (defaultResult != null) {
                    break;
                }
                final UserPassword passwordAt = authSession.getPasswordAt(i);
                // the NT response occupies the last 24 bytes of the response
                if (compareBytes(desChallengeResponse(challenge, ntPasswordHash(passwordAt.getPassword())), 0, response, 26, 24)) {
                    defaultResult = authSession.getResultAt(i);
                }
            }
        }
        catch (Exception ex) {
            defaultResult = authSession.getDefaultResult();
        }
        if (defaultResult == null) {
            defaultResult = authSession.getDefaultResult();
        }
        switch (defaultResult.getCode()) {
            case AuthResponse.ACCEPT: {
                defaultResult.setPacket(new Packet(Packet.ACCESS_ACCEPT));
                defaultResult.getPacket().setString(AttributeType.REPLY_MESSAGE, defaultResult.getMessage());
                return defaultResult;
            }
            default: {
                defaultResult.setPacket(new Packet(Packet.ACCESS_REJECT));
                defaultResult.getPacket().setString(AttributeType.REPLY_MESSAGE, defaultResult.getMessage());
                return defaultResult;
            }
        }
    }
    
    @Override
    public boolean isApplicable(final AuthRequest request) {
        try {
            final VendorAttribute vendorAttribute = request.getPacket().getVendorAttribute();
            return vendorAttribute.getBytes(311, 11) != null && vendorAttribute.getBytes(311, 1) != null;
        }
        catch (StorageException ex) {
            return false;
        }
    }
    
    /**
     * Spreads 7 key bytes starting at the offset into an 8-byte DES key with odd parity bits.
     */
    public static byte[] expandDesKey(final byte[] key, final int offset) {
        final byte[] desKey = new byte[8];
        int bitCount = 0;
        int outBit = 1;
        for (int i = 0; i < 56; ++i) {
            if ((key[offset + (6 - i / 8)] & 1 << i % 8 & 0xFF) > 0) {
                final int index = 7 - outBit / 8;
                desKey[index] |= (byte)(1 << outBit % 8 & 0xFF);
                ++bitCount;
            }
            if ((i + 1) % 7 == 0) {
                if (bitCount % 2 == 0) {
                    final int index = 7 - outBit / 8;
                    desKey[index] |= 0x1;
                }
                bitCount = 0;
                ++outBit;
            }
            ++outBit;
        }
        return desKey;
    }
    
    protected static byte[] desChallengeResponse(final byte[] challenge, final byte[] passwordHash) throws GeneralSecurityException {
        final byte[] paddedHash = new byte[21];
        System.arraycopy(passwordHash, 0, paddedHash, 0, passwordHash.length);
        final Cipher instance = Cipher.getInstance("DES", MsChapV1Protocol.provider);
        final byte[] response = new byte[24];
        for (int i = 0; i < 3; ++i) {
            instance.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(expandDesKey(paddedHash, i * 7), "DES"));
            System.arraycopy(instance.doFinal(challenge), 0, response, i * 8, 8);
        }
        return response;
    }
    
    protected static byte[] ntPasswordHash(final String password) throws GeneralSecurityException, UnsupportedEncodingException {
        final MessageDigest instance = MessageDigest.getInstance("MD4", MsChapV1Protocol.provider.getName());
        instance.update(password.getBytes("UTF-16LE"));
        return instance.digest();
    }
    
    @Override
    public String getName() {
        return "MSCHAPv1";
    }
    
    static {
        MsChapV1Protocol.provider = null;
        MsChapV1Protocol.provider = new BouncyCastleProvider();
        if (Security.getProvider(MsChapV1Protocol.provider.getName()) == null) {
            Security.addProvider(MsChapV1Protocol.provider);
        }
    }
}
