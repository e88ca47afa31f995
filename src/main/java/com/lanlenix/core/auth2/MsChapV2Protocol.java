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

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class MsChapV2Protocol extends AuthProtocol
{
    private static final int PEER_CHALLENGE_LENGTH = 16;
    
    @Override
    public AuthResponse authenticate(final AuthRequest request, final AuthSession authSession) {
        AuthResponse defaultResult = null;
        UserPassword userPassword = null;
        try {
            final String userName = this.getUserName(request.getPacket());
            final byte[] challenge = this.getChallenge(request.getPacket());
            final byte[] responseAttribute = this.getResponseAttribute(request.getPacket());
            if (challenge == null || responseAttribute == null) {
                defaultResult = authSession.getDefaultResult();
            }
            else {
                for (int count = authSession.getCount(), i = 0; i < count; ++i) {
                    if (defaultResult != null) {
                        break;
                    }
                    userPassword = authSession.getPasswordAt(i);
                    final byte[] generateNtResponse = generateNtResponse(challenge, this.extractPeerChallenge(responseAttribute), userName, userPassword.getPassword());
                    if (compareBytes(generateNtResponse, 0, responseAttribute, responseAttribute.length - generateNtResponse.length, generateNtResponse.length)) {
                        defaultResult = authSession.getResultAt(i);
                    }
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
                try {
                    final byte[] response = this.getResponseAttribute(request.getPacket());
                    final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    byteArrayOutputStream.write(response[0]);
                    byteArrayOutputStream.write(generateAuthenticatorResponse(userPassword.getPassword(), this.extractPeerChallenge(response), this.getChallenge(request.getPacket()), this.getUserName(request.getPacket())).getBytes());
                    final Packet packet = new Packet(Packet.ACCESS_ACCEPT);
                    final VendorAttribute vendorAttribute = new VendorAttribute();
                    vendorAttribute.addValue(311, 26, byteArrayOutputStream.toByteArray());
                    packet.addAttribute(vendorAttribute.build());
                    defaultResult.setPacket(packet);
                    return defaultResult;
                }
                catch (Exception ex) {
                    defaultResult.setPacket(new Packet(Packet.ACCESS_REJECT));
                    return defaultResult;
                }
            }
        }
        defaultResult.setPacket(new Packet(Packet.ACCESS_REJECT));
        defaultResult.getPacket().setString(AttributeType.REPLY_MESSAGE, defaultResult.getMessage());
        return defaultResult;
    }
    
    @Override
    public String getName() {
        return "MSCHAPv2";
    }
    
    @Override
    public boolean isApplicable(final AuthRequest request) {
        try {
            final VendorAttribute vendorAttribute = request.getPacket().getVendorAttribute();
            return vendorAttribute.getBytes(311, 11) != null && vendorAttribute.getBytes(311, 25) != null;
        }
        catch (StorageException ex) {
            return false;
        }
    }
    
    private byte[] getChallenge(final Packet packet) {
        try {
            final VendorAttribute vendorAttribute = packet.getVendorAttribute();
            return vendorAttribute.getBytes(311, 11);
        }
        catch (Exception ex) {
            return null;
        }
    }
    
    private byte[] getResponseAttribute(final Packet packet) {
        try {
            final VendorAttribute vendorAttribute = packet.getVendorAttribute();
            return vendorAttribute.getBytes(311, 25);
        }
        catch (Exception ex) {
            return null;
        }
    }
    
    private byte[] extractPeerChallenge(final byte[] response) {
        final byte[] peerChallenge = new byte[16];
        System.arraycopy(response, 2, peerChallenge, 0, peerChallenge.length);
        return peerChallenge;
    }
    
    private String getUserName(final Packet packet) {
        return packet.getAttribute(1).getValue();
    }
    
    private static byte[] challengeHash(final byte[] peerChallenge, final byte[] authChallenge, final String userName) throws GeneralSecurityException, UnsupportedEncodingException {
        final MessageDigest instance = MessageDigest.getInstance("SHA1");
        instance.update(peerChallenge);
        instance.update(authChallenge);
        instance.update(userName.getBytes("ASCII"));
        final byte[] digest = instance.digest();
        final byte[] hash = new byte[8];
        System.arraycopy(digest, 0, hash, 0, hash.length);
        return hash;
    }
    
    public static String generateAuthenticatorResponse(final String password, final byte[] peerChallenge, final byte[] authChallenge, final String userName) throws GeneralSecurityException, UnsupportedEncodingException {
        final byte[] serverMagic = { 77, 97, 103, 105, 99, 32, 115, 101, 114, 118, 101, 114, 32, 116, 111, 32, 99, 108, 105, 101, 110, 116, 32, 115, 105, 103, 110, 105, 110, 103, 32, 99, 111, 110, 115, 116, 97, 110, 116 };
        final byte[] padMagic = { 80, 97, 100, 32, 116, 111, 32, 109, 97, 107, 101, 32, 105, 116, 32, 100, 111, 32, 109, 111, 114, 101, 32, 116, 104, 97, 110, 32, 111, 110, 101, 32, 105, 116, 101, 114, 97, 116, 105, 111, 110 };
        final byte[] passwordHashHash = ntHash(MsChapV1Protocol.ntPasswordHash(password));
        final byte[] ntResponse = generateNtResponse(authChallenge, peerChallenge, userName, password);
        final MessageDigest instance = MessageDigest.getInstance("SHA1");
        instance.update(passwordHashHash);
        instance.update(ntResponse);
        instance.update(serverMagic);
        final byte[] digest = instance.digest();
        final byte[] challengeHash = challengeHash(peerChallenge, authChallenge, userName);
        instance.reset();
        instance.update(digest);
        instance.update(challengeHash);
        instance.update(padMagic);
        final byte[] digest2 = instance.digest();
        final StringBuffer sb = new StringBuffer();
        sb.append("S=");
        final String hexDigits = "0123456789ABCDEF";
        for (int i = 0; i < digest2.length; ++i) {
            sb.append(hexDigits.charAt(digest2[i] >> 4 & 0xF));
            sb.append(hexDigits.charAt(digest2[i] & 0xF));
        }
        return sb.toString();
    }
    
    public static byte[] generateNtResponse(final byte[] authChallenge, final byte[] peerChallenge, final String userName, final String password) throws GeneralSecurityException, UnsupportedEncodingException {
        return MsChapV1Protocol.desChallengeResponse(challengeHash(peerChallenge, authChallenge, userName), MsChapV1Protocol.ntPasswordHash(password));
    }
    
    private static byte[] ntHash(final byte[] data) throws GeneralSecurityException {
        final MessageDigest instance = MessageDigest.getInstance("MD4", BouncyCastleProvider.PROVIDER_NAME);
        instance.reset();
        instance.update(data);
        return instance.digest();
    }
    
    static {
        Security.addProvider(new BouncyCastleProvider());
    }
}
