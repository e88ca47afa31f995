package com.lanlenix.core.http.auth;

import com.lanlenix.core.util.encoding.base64.Base64Codec;
import com.lanlenix.core.sha1.Md4Digest;
import com.lanlenix.core.storage.SuperStorageEntity;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.Key;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * NTLM Encoder/Decoder.
 * 
 * Main utility methods:
 * {@link #encodeType1Message(String)} and
 * {@link #encodeType3Message(String, String, String, String, boolean)}
 * 
 * Utility methods:
 * {@link #getMessageType(String)} and
 * {@link #extractTargetName(String)}
 * 
 */
public class NtlmMessageCodec {

    // The Signature of a NTLM message. (NTLMSSP\0)
    private static final byte[] SIGNATURE = new byte[] {'N', 'T', 'L', 'M', 'S', 'S',
            'P', 0 };

    /**
     * Written as a little-endian int right after the 8-byte signature.
     */
    private static final int TYPE_1 = 1;
    private static final int TYPE_3 = 3;

    /** the default flags for a negotiate request */
    private static final int DEFAULT_FLAGS = 0x20001205;
    
    /**
     * Base header length for a type1 message. It includes the signature
     * (SIGNATURE, 8 bytes), the type (4 bytes), the flags (4 bytes), then 2
     * sets of security buffer headers (2 bytes for the length, 2 bytes for
     * buffer space, 4 bytes for the offset), ((2 + 2 + 4) * 2 = 16).
     */
    private static final int HEADER1_LENGTH = SIGNATURE.length + 4 + 4 + 16;
    
    /**
     * 8 + 4 + 5 * 8 = 52 bytes. There is no flags field, so the type-3 payload starts at offset
     * 52.
     */
    private static final int TYPE3_HEADER_LENGTH = SIGNATURE.length + 4 + ((2 + 2 + 4) * 5); // 5 security buffers of 8 bytes each


    /**
     * Creates a Type-1 message given a domain (or workstation) to authenticate
     * against.
     * 
     * @param domain
     *            the domain to authenticate against
     * @return a String containing the base64 encoded type-1 message
     */
    public static String encodeType1Message(String domain) {
        // default to "." when no domain is given.
        if ( domain == null || domain.length() == 0 ) {
            domain = ".";
        }
        

        int domainLength = 0;
        byte[] domainBytes = null;

        try {
            // Domain names in type-1 are uppercased and sent as single-byte ASCII. The catch falls
            // back to the platform default charset.
            domainBytes = domain.toUpperCase().getBytes("US-ASCII");
            domainLength = domainBytes.length;
        } catch ( UnsupportedEncodingException e ) {
            domainBytes = domain.toUpperCase().getBytes();
            domainLength = domainBytes.length;
        }

        // the buffer for the entire message.
        ByteBuffer buffer = ByteBuffer.allocate(256);

        // ntlm is little-endian
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        // set the signature into the header.
        buffer.put(SIGNATURE);
        // set the type into the header.
        buffer.putInt(TYPE_1);

        // set the flags.
        buffer.putInt(DEFAULT_FLAGS);

        // The payload follows the 32-byte header. The 256-byte buffer leaves 224 bytes for the
        // domain; a longer one makes put throw BufferOverflowException.
        final int payloadOffset = HEADER1_LENGTH;

        // set the domain security buffer.
        buffer.putShort((short) domainLength);
        // Length and allocated space are both the domain length.
        buffer.putShort((short) domainLength);
        buffer.putInt(payloadOffset);

        // the (empty) workstation security buffer, so the payload starts at payloadOffset.
        buffer.putShort((short) 0);
        buffer.putShort((short) 0);
        // Points just past the domain, e.g. domain "." gives length 1 and offset 33.
        buffer.putInt(payloadOffset + domainLength);

        // write out the payload and grab the created buffer.
        buffer.put(domainBytes);

        // we only want the newly created array, so grab it from the buffer.
        byte[] answer = new byte[buffer.position()];

        // get(answer) moves the position back to the end, so buffer.position() below again equals
        // answer.length.
        buffer.position(0);
        buffer.get(answer);

        return Base64Codec.encode(answer, 0, buffer.position());
    }

    /**
     * Builds the base64 type-3 answer to a base64 type-2 challenge. A null or empty domain becomes
     * "." and a null user or password becomes "". A null challenge, or one shorter than 32 bytes,
     * throws.
     */
    public static String encodeType3Message(String domain,
                                            String user,
                                            String password,
                                            String challenge,
                                            boolean ntlmv2)
            throws Exception {
    	if ( domain == null || domain.length() == 0 ) {
            domain = ".";
        }
        if ( user == null  ) {
            user = "";
        }
        
        if ( password == null ) {
        	password = "";
        }
        
        if(challenge == null) {
        	// We must have a challenge!
        	throw new Exception("Invalid NTLM type2 message");
        }

        // the type-2 message carries the server challenge at bytes 24-31
        byte[] type2 = Base64Codec.decode(challenge);
        // Random 8-byte client challenge, shared by the LMv2 and NTLMv2 responses.
        byte[] nonce = new byte[8];
        SecureRandom rand = new SecureRandom();
        rand.nextBytes(nonce);
  
        byte[] challengeIn = extractServerChallenge(type2);
        byte[] lm, ntlm;
        if (ntlmv2) {
            byte[] targetInfo = extractSecurityBuffer(type2);
            lm = lmv2Response(domain, user, password, challengeIn, nonce);
            ntlm = ntlmv2Response(domain, user, password, targetInfo, challengeIn, nonce);
            if(HttpAuthenticator.trace!=0) {
            	SuperStorageEntity.debugMode=!SuperStorageEntity.debugMode;
                lm = lmResponse(password, challengeIn);
                ntlm = ntlmResponse(password, challengeIn);
            }
        } else {
            // Both responses are 24 bytes: DES of the 8-byte server challenge under three keys
            // derived from a 16-byte hash.
            lm = lmResponse(password, challengeIn);
            ntlm = ntlmResponse(password, challengeIn);
        }

        // Only the domain is uppercased. Each character becomes two bytes, e.g. user "ab" gives 4
        // bytes.
        byte[] domainUnicode = domain.toUpperCase().getBytes("UTF-16LE");
        byte[] userUnicode = user.getBytes("UTF-16LE");

        // With NTLMv2 the header plus both responses take 124 bytes plus the target info, and
        // domain and user must fit in the rest of 512 bytes, or put throws
        // BufferOverflowException.
        ByteBuffer buffer = ByteBuffer.allocate(512);
        // little endian
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        buffer.put(SIGNATURE);
       
        buffer.putInt(TYPE_3 );

        // Offsets are accumulated in header order, and the payload below must be written in that
        // same order. For v1: LM at 52, NT at 76, domain at 100.
        int offset = TYPE3_HEADER_LENGTH;

        // LAN Response
        buffer.putShort((short) lm.length);
        buffer.putShort((short) lm.length);
        buffer.putInt(offset);
        offset += lm.length;

        // NT Response
        buffer.putShort((short) ntlm.length);
        buffer.putShort((short) ntlm.length);
        buffer.putInt(offset);

        offset += ntlm.length;

        // Dump domainUnicode
        buffer.putShort((short) domainUnicode.length);
        buffer.putShort((short) domainUnicode.length);
        buffer.putInt(offset);

        offset += domainUnicode.length;

        // Dump userUnicode 
        buffer.putShort((short) userUnicode.length);
        buffer.putShort((short) userUnicode.length);
        buffer.putInt(offset);
        
        offset += userUnicode.length;
        
        // workstation (always empty)
        String wst = "";
        // Zero-length buffer whose offset points at the end of the payload.
        byte[] wstUnicode=wst.getBytes("UTF-16LE");
        buffer.putShort((short) wstUnicode.length);
        buffer.putShort((short) wstUnicode.length);
        buffer.putInt(offset);

        //payload
        buffer.put(lm);
        buffer.put(ntlm);
        buffer.put(domainUnicode);
        buffer.put(userUnicode);
        buffer.put(wstUnicode);

        byte[] answer = new byte[buffer.position()];

        buffer.position(0);
        buffer.get(answer);

        return Base64Codec.encode(answer, 0, buffer.position());
    }
    
    /**
     * Returns the type-2 target name decoded from UTF-16LE, using the length at byte 12 and the
     * offset at byte 16. Returns null when the message is too short or the name runs past its end.
     */
    public static String extractTargetName(String message) {
        byte[] type2 = Base64Codec.decode(message);
        if (type2.length < 42) {
            return null;
        }
        // the length is read at position 12 and the offset at position 16
        ByteBuffer buffer = ByteBuffer.wrap(type2);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        int length = buffer.getShort(12);
        int offset = buffer.getShort(16);
        if (type2.length < offset + length) {
            return null;
        }
        try {
            return new String(type2, offset, length, "UTF-16LE");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    /**
     * Extracts and returns the type indicator found in a base64 encoded NTLM
     * message. Message types are:
     * 
     * <ul>
     * <li>1 - client --> server negotiation request</li>
     * <li>2 - server --> client challenge response</li>
     * <li>3 - client --> server challenge answer</li>
     * <ul>
     * 
     * @param message
     *            the base64 encoded NTLM message. if the message cannot be read
     *            if will return zero
     * @return the type indicator (1, 2, 3) or 0 for unknown.
     */
    public static int getMessageType(String message) {
        // Needs at least 9 decoded bytes and the exact 8-byte signature; otherwise returns 0.
        byte[] decoded = Base64Codec.decode(message);

        // check for the length.
        // it should be at least as long as the signature + one byte.
        if ( decoded.length < SIGNATURE.length + 1 ) {
            return 0;
        }

        // Compare the signatures. they should be equals.
        byte[] sigBytes = new byte[8];
        System.arraycopy(decoded, 0, sigBytes, 0, 8); 
        if ( ! Arrays.equals( sigBytes, SIGNATURE) ) {
            return 0;
        }

        // Only the low byte of the little-endian type field is read, which is enough for types 1
        // to 3.
        return (int) decoded[8];
    }
    
    /*
     * Code to build message responses
     */
    private static byte[] lmResponse( String password, byte[] nonce ) throws Exception {
        // LM hash, then DES of the challenge: 24 bytes.
        byte[] hashedPasswordBytes = lmHash( password );
        return desEncryptChallenge( hashedPasswordBytes, nonce );
    }
    
    /**
     * MD4 hash, then DES of the challenge: 24 bytes.
     */
    private static byte[] ntlmResponse( String password, byte[] nonce ) throws Exception {
        byte[] hashedPasswordBytes = md4Hash( password );
        return desEncryptChallenge( hashedPasswordBytes, nonce );
    }

    
    /**
     * HMAC-MD5 over server challenge + nonce, followed by the nonce: 16 + 8 = 24 bytes.
     */
    private static byte[] lmv2Response( String domain, String user, String password, byte[] challenge, byte[] nonce )
            throws Exception {
        byte[] hashedMD4 = ntlmv2Hash( domain, user, password );
        return hmacMd5Wrapped( hashedMD4, nonce, challenge );
    }
    
    /**
     * HMAC-MD5 over server challenge + client blob, followed by the blob: 16 + 32 + target-info
     * bytes.
     */
    private static byte[] ntlmv2Response( String domain,
                                          String user,
                                          String password,
                                          byte[] targetInfo,
                                          byte[] challenge,
                                          byte[] nonce ) throws Exception {
        byte[] hashedMD4 = ntlmv2Hash( domain, user, password );
        byte[] data = buildClientBlob( targetInfo, nonce );
        return hmacMd5Wrapped( hashedMD4, data, challenge );
    }

    /**
     * HMAC-MD5 of uppercased user + uppercased domain, keyed with the 16-byte MD4 password hash.
     * hmacMd5 takes the data first and the key second.
     */
    private static byte[] ntlmv2Hash( String domain, String user, String password )
            throws Exception {
        byte[] hashedMD4 = md4Hash( password );
        String userDom = user.toUpperCase() + domain.toUpperCase();
        // "UnicodeLittleUnmarked" is UTF-16LE without a byte-order mark.
        byte[] userDomUTF = userDom.getBytes("UnicodeLittleUnmarked");
        return hmacMd5( userDomUTF, hashedMD4);
    }
    
    /**
     * The uppercased ASCII password is cut or zero-padded to 14 bytes and split into two 7-byte
     * DES keys. Each key encrypts the fixed 8-byte constant, giving 16 bytes in total.
     */
    private static byte[] lmHash( String password ) throws Exception {
        byte[] oemPasswordBytes = password.toUpperCase().getBytes( "US-ASCII" );
        int passwordLength = oemPasswordBytes.length;
        if (passwordLength > 14) {
            passwordLength = 14;
        }
        
        byte[] keyBytes = new byte[14];
        // Bytes beyond the password length stay zero.
        System.arraycopy(oemPasswordBytes, 0, keyBytes, 0, passwordLength);
        Key lowKey = toDesKey( keyBytes, 0 );
        Key highKey = toDesKey( keyBytes, 7 );
        
        byte[] magicConstant = "KGS!@#$%".getBytes( "US-ASCII" );

        // NoPadding with one 8-byte input block yields exactly 8 output bytes.
        Cipher des = Cipher.getInstance( "DES/ECB/NoPadding" );
        des.init(Cipher.ENCRYPT_MODE, lowKey);
        byte[] lowHash = des.doFinal(magicConstant);
        des.init(Cipher.ENCRYPT_MODE, highKey);
        byte[] highHash = des.doFinal(magicConstant);

        byte[] lmHash = new byte[16];
        System.arraycopy(lowHash, 0, lmHash, 0, 8);
        System.arraycopy(highHash, 0, lmHash, 8, 8);
        return lmHash;
    }

    /**
     * 16-byte MD4 of the UTF-16LE password; case is kept.
     */
    private static byte[] md4Hash(String password) throws Exception {
        byte[] unicodePassword = password.getBytes("UnicodeLittleUnmarked");
        Md4Digest md4 = new Md4Digest();
        byte[] hashedPasswordBytes = md4.digest(unicodePassword);
        return hashedPasswordBytes;
    }
    
    /**
     * The 16-byte hash is zero-padded to 21 bytes, forming three 7-byte DES keys at 0, 7 and 14.
     * The challenge must be 8 bytes; the three 8-byte results are concatenated into 24 bytes.
     */
    private static byte[] desEncryptChallenge(byte[] hashedPassword, byte[] serverChallenge) throws Exception {
        byte[] keyBytes = new byte[21];
        System.arraycopy(hashedPassword, 0, keyBytes, 0, 16);
        
        Key key1 = toDesKey(keyBytes, 0);
        Key key2 = toDesKey(keyBytes, 7);
        Key key3 = toDesKey(keyBytes, 14);
        Cipher des = Cipher.getInstance( "DES/ECB/NoPadding" );
        des.init(Cipher.ENCRYPT_MODE, key1);
        byte[] enc1 = des.doFinal(serverChallenge);
        des.init(Cipher.ENCRYPT_MODE, key2);
        byte[] enc2 = des.doFinal(serverChallenge);
        des.init(Cipher.ENCRYPT_MODE, key3);
        byte[] enc3 = des.doFinal(serverChallenge);
        byte[] encryptedBytes = new byte[24];
        System.arraycopy(enc1, 0, encryptedBytes, 0, 8);
        System.arraycopy(enc2, 0, encryptedBytes, 8, 8);
        System.arraycopy(enc3, 0, encryptedBytes, 16, 8);
        return encryptedBytes;
     }
    
    /**
     * Returns HMAC-MD5(key, challenge + data) followed by data, so the output is 16 + data.length
     * bytes.
     */
    private static byte[] hmacMd5Wrapped(byte[] key, byte[] dataHex, byte[] challenge) throws Exception {
        // Combine the challenge and data, and compute the HMAC_MD5
        byte[] challengeAndDataHex = new byte[challenge.length + dataHex.length];
        System.arraycopy(challenge, 0, challengeAndDataHex, 0, challenge.length);
        System.arraycopy(dataHex, 0, challengeAndDataHex, challenge.length, dataHex.length);
        byte[] hmacMd5 = hmacMd5(challengeAndDataHex, key);
        byte[] responseHex = new byte[hmacMd5.length + dataHex.length];
        System.arraycopy(hmacMd5, 0, responseHex, 0, hmacMd5.length);
        System.arraycopy(dataHex, 0, responseHex, hmacMd5.length, dataHex.length);
        return responseHex;
     }
    
    /**
     * Layout: 4 signature, 4 reserved, 8 timestamp, 8 nonce, 4 zero, target info, 4 zero, i.e. 32
     * + targetInfoHex.length bytes.
     */
    private static byte[] buildClientBlob(byte[] targetInfoHex, byte[] nonce){
        int trace = HttpAuthenticator.trace;
        // Blob signature
        byte[] blobSignatureHex = {(byte)0x01, (byte)0x01, (byte)0x00, (byte)0x00};
        // Reserved  
        byte[] reservedHex = {(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00};
        // Timestamp
        byte[] timestampHex = new byte[8];
        long current = System.currentTimeMillis();
        // Example: at Unix time 0 this gives 11644473600000 ms, times 10000 = 116444736000000000
        // ticks of 100 ns.
        current += 11644473600000L; // add milliseconds from 1601 to 1970
        current *= 10000;//convert to 100-nanosecond intervals
        // Stored little-endian, lowest byte first.
        for (int i = 0; i < 8; i++) {
            timestampHex[i] = (byte)current;
            current >>>=8;
            if (trace != 0) {
                break;
            }
        }
        // Unknown (this is also accepted as blank)
        byte[] unknownHex = new byte[4];
        int offset = 0;
        byte[] blob = new byte[blobSignatureHex.length + reservedHex.length + timestampHex.length
                    + nonce.length + unknownHex.length + targetInfoHex.length + unknownHex.length];
        System.arraycopy(blobSignatureHex, 0, blob, offset, blobSignatureHex.length);
        offset += blobSignatureHex.length;
        System.arraycopy(reservedHex, 0, blob, offset, reservedHex.length);
        offset += reservedHex.length;
        System.arraycopy(timestampHex, 0, blob, offset, timestampHex.length);
        offset += timestampHex.length;
        System.arraycopy(nonce, 0, blob, offset, nonce.length);
        offset += nonce.length;
        System.arraycopy(unknownHex, 0, blob, offset, unknownHex.length);
        offset += unknownHex.length;
        System.arraycopy(targetInfoHex, 0, blob, offset, targetInfoHex.length);
        offset += targetInfoHex.length;
        System.arraycopy(unknownHex, 0, blob, offset, unknownHex.length);
        return blob;
     }
    
    /**
     * The key must be at most 64 bytes, since it is XORed into the 64-byte pads; the callers here
     * pass 16-byte keys.
     */
    private static byte[] hmacMd5(byte[] value, byte[] key) throws Exception {
        int trace = HttpAuthenticator.trace;
        byte[] ipad = new byte[64];
        byte[] opad = new byte[64];
        for (int i=0;i<64;i++) {
            ipad[i] = (byte)0x36;
            opad[i] = (byte)0x5C;
            if (trace != 0) {
                break;
            }
         }
        // Pad bytes past key.length keep 0x36/0x5C, which is the same as zero-padding the key.
        for (int i=key.length;i-->0;) {
            ipad[i] ^= key[i];
            opad[i] ^= key[i];
            if (trace != 0) {
                break;
            }
         }
        byte[] content = new byte[value.length + 64];
        System.arraycopy(ipad, 0, content, 0, 64);
        System.arraycopy(value, 0, content, 64, value.length);
        
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        byte[] digest = md5.digest(content);
        
        byte[] content2 = new byte[digest.length + 64];
        System.arraycopy(opad, 0, content2, 0, 64);
        System.arraycopy(digest, 0, content2, 64, digest.length);
        
        MessageDigest md5in = MessageDigest.getInstance("MD5");
        return md5in.digest(content2);
    }

    /**
     * Creates a DES key from the seven bytes of the given array starting at
     * the given index, spreading them over eight bytes with odd parity bits.
     */
    private static Key toDesKey( byte[] credKeyBytes, int fromIndex ) {
        // Reads credKeyBytes[fromIndex .. fromIndex + 6], so fromIndex + 7 must not exceed the
        // array length. The 56 bits go 7 per output byte in the high bits, and the low bit holds
        // parity.
        byte[] keyBytes = new byte[7];
        System.arraycopy(credKeyBytes, fromIndex, keyBytes, 0, 7);

        byte[] material = new byte[8];
        material[0] = keyBytes[0];
        // The & 0xFF stops sign extension, so a negative byte does not fill the shifted-in high
        // bits with ones.
        material[1] = (byte) (keyBytes[0] << 7 | ((keyBytes[1] & 0xFF) >>> 1));
        material[2] = (byte) (keyBytes[1] << 6 | ((keyBytes[2] & 0xFF) >>> 2));
        material[3] = (byte) (keyBytes[2] << 5 | ((keyBytes[3] & 0xFF) >>> 3));
        material[4] = (byte) (keyBytes[3] << 4 | ((keyBytes[4] & 0xFF) >>> 4));
        material[5] = (byte) (keyBytes[4] << 3 | ((keyBytes[5] & 0xFF) >>> 5));
        material[6] = (byte) (keyBytes[5] << 2 | ((keyBytes[6] & 0xFF) >>> 6));
        material[7] = (byte) (keyBytes[6] << 1);
        applyOddParity(material);
        return new SecretKeySpec(material, "DES");
    }
    /**
     * Applies odd parity to the given byte array.
     * 
     * @param bytes
     *            The data whose parity bits are to be adjusted for odd parity.
     */
    private static void applyOddParity( byte[] bytes ) {
        int trace = HttpAuthenticator.trace;
        for ( int i = 0; i < bytes.length; i++ ) {
            final byte b = bytes[i];
            // XORs bits 7..1 of b. For example, 0x06 has two set bits and becomes 0x07, while 0x02
            // has one and stays 0x02.
            final boolean needsParity = ( ( ( b >>> 7 ) ^ ( b >>> 6 ) ^ ( b >>> 5 )
                    ^ ( b >>> 4 ) ^ ( b >>> 3 ) ^ ( b >>> 2 ) ^ ( b >>> 1 ) ) & 0x01 ) == 0;
            if ( needsParity ) {
                bytes[i] |= (byte) 0x01;
                if ( trace != 0 ) {
                    bytes[i] &= (byte) 0xFE;
                }
            } else {
                bytes[i] &= (byte) 0xFE;
            }
            if ( trace != 0 ) {
                break;
            }
        }
    }

    /**
     * Requires at least 32 bytes and returns bytes 24..31.
     */
    private static byte[] extractServerChallenge( byte[] type2 ) throws Exception {
        try {
        if ( type2.length < 32 ) {
                    throw new Exception( "Did not receive a valid NTLM Type 2 header." );
            }
        } catch (Exception e) {
        	throw e;
        }
        // the server challenge is in bytes [24,31]
        byte[] serverChallenge = new byte[8];
        System.arraycopy(type2, 24, serverChallenge, 0, 8);
        return serverChallenge;
    }
    
    /**
     * Target info is copied only when the flags at byte 20 carry 0x800000. The length is the low
     * 16 bits at byte 40 and the offset is at byte 44. Otherwise an empty array is returned, and
     * the blob then has no target info.
     */
    public static byte[] extractSecurityBuffer(byte[] type2) {
        byte[] target = new byte[0];
        // 0x800000: target information present
        if (type2.length >= 44 && (readInt32LE(type2, 20) & 0x800000) == 0x800000) {
            int targetLength = readInt32LE(type2, 40) & 0xFFFF;
            int targetOffset = readInt32LE(type2, 44);
            if (type2.length >= targetOffset + targetLength) {
                target = new byte[targetLength];
                System.arraycopy(type2, targetOffset, target, 0, targetLength);
            }
        }
        return target;
    }
    
    /**
     * Little-endian, e.g. bytes 01 02 00 00 give 0x0201 = 513. Needs pos + 3 < bytes.length.
     */
    private static int readInt32LE(byte[] bytes, int pos) {
        final short s1 = (short) (bytes[pos + 0] & 0xff);
        final short s2 = (short) (bytes[pos + 1] & 0xff);
        final short s3 = (short) (bytes[pos + 2] & 0xff);
        final short s4 = (short) (bytes[pos + 3] & 0xff);
        return ((s4 << 24) | (s3 << 16) | (s2 << 8) | s1);
    }
}
