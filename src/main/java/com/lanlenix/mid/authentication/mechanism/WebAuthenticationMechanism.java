/*
 * Implements the "Web" password mechanism, in which the server and a client exchange passwords
 * through RSA-protected RADIUS attributes. generateKeys must run first: it creates a 1024-bit
 * session key pair shared by all instances and encrypts the new modulus under a key built into the
 * class, and convertResponse attaches that block to every Access-Challenge packet. Each challenge
 * from sendEncryptedChallenge stores a SHA-1 hash of a random 20-character string in the session
 * and sends the string with a Base64 block of length-prefixed configuration values.
 * decryptResponse later unwraps the client's attribute with the session private key, checks the
 * embedded challenge hash and yields the password hash, which buildInitialResponse uses to change
 * the password and checkPassword compares with the stored one.
 */
package com.lanlenix.mid.authentication.mechanism;

import com.lanlenix.core.auth.AuthResponse;
import com.lanlenix.core.auth.Packet;
import com.lanlenix.core.auth.UserPassword;
import com.lanlenix.core.cache2.VendorAttribute;
import com.lanlenix.core.controller.authentication.configuration.AuthenticationConfigurationManager;
import com.lanlenix.core.controller.authentication.configuration.AuthenticationMechanismConfiguration;
import com.lanlenix.core.controller.authentication.configuration.WebAuthenticationConfiguration;
import com.lanlenix.core.controller.user.authentication.AuthenticationMechanismSettings;
import com.lanlenix.core.license.License;
import com.lanlenix.core.util.text.StringUtil;
import com.lanlenix.core.util.encoding.base64.Base64Codec;
import com.lanlenix.core.util.crypto.codec.RsaCipher;
import com.lanlenix.core.rsa.RsaKeyGenerator;
import com.lanlenix.mid.radius.sockets.SessionContext;
import com.lanlenix.mid.radius.sockets.MessageFactory;
import com.lanlenix.mid.radius.sockets.MessageKeys;
import com.lanlenix.mid.radius.sockets.Text;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Random;

public class WebAuthenticationMechanism extends PasswordMechanism {
    
    /** Size of the padded block that carries the session modulus to the client */
    private static final int blockSize = 176;
    /**
     * Key size in bytes: generateKeys asks for 128 * 8 = 1024 bits, and decryptResponse keeps 127
     * bytes of each decrypted block for OAEP decoding.
     */
    private static final int rsaKeyBytes = 128;
    
    /**
     * Base64 text of the built-in key parts; generateKeys decodes them only to encrypt the block
     * carrying the session modulus, never to decrypt client answers.
     */
    private static final String exponentText = "YY59n0RlPhqCUQHbi612HeGbYPI5SGs0U1fZjM6bzXDgq2lDMvw/uXeULKn51wZAGuHpZNLHwCphy/dwW3+HfG4EAc2eDdJ130bNUBUlr2O+WDur+0bEfQ7cSgK0AX/9JckeO/Fn62z6iCVkc/Ni7aXrufSQxDIrTQjGvCVzS9kR5P2mAXTPHfuepts3DvpEIPbMDT6/B4yYGz5CED2mqDFk58Bgud8EcG4GTJpY7zE=";
    private static final String modulusText = "AKE4vmSF3Izn56W0IJi24P2dvqZJkRNJCMNxhe74x8fXwg5obP5qNUSLf3ZpWsnBmM/gHMHD2ks+lZyOiUxsmSwhzZUfatN3w6QHSRLpI9zq/HFlFfX11niokrsOnmvrT8eby9UuPO5OuWAtwcRyb+7vpIz3OCIL9V8fBCAqnE95BIGH9qrKuGOR5V/9eppA0Z7hqru9WbUfbtHypub6ulKboYtYY4kTr5pSEx6cDWdB";
    

    /**
     * Session key set by generateKeys and shared by all instances; while these are null,
     * decryptResponse fails in its RSA step and returns null.
     */
    private static BigInteger privateExponent = null;
    private static BigInteger modulus = null;
    
    /** The 176-byte block carrying the session modulus, encrypted with the built-in key */
    private static byte[] vendorPayload = null;
    
    @Override
    public String getMechanismName() {
        return "Web";
    }

    @Override
    protected Text getFailureMessage() {
        return (MessageKeys.WEB_FAILURE);
    }

    @Override
    protected Text getLockedMessage() {
        return (MessageKeys.WEB_LOCKED);
    }

    @Override
    protected AuthenticationMechanismConfiguration getConfiguration() {
        return (AuthenticationConfigurationManager.getInstance().getWebConfiguration());
    }

    @Override
    protected AuthenticationMechanismSettings getSettings(AuthenticationSession session) {
        return (session.getWebSettings());
    }

    @Override
    protected Text getSuccessMessage() {
        return (MessageKeys.WEB_SUCCESS);
    }    

    @Override
    protected Text getExpiredMessage() {
        return (MessageKeys.WEB_EXPIRED);
    }

    @Override
    protected Text getExpiryWarningMessage() {
        return (MessageKeys.WEB_EXPIRY_WARNING);
    }

    @Override
    protected int getPasswordMaxAgeDays() {
        return (getConfiguration().getPasswordMaxAge());
    }

    @Override
    protected String getCredentialName() {
        return ("password");
    }

    @Override
    protected boolean isPasswordRequired() {
        try {
            // Whether a password is required depends only on the license; any exception while
            // reading the license counts as not required.
            return License.getInstance().isSectionLicensed("Authentication Method/LanleNix Web");
        } catch (Exception ex) {
            return (false);
        }
    }

    @Override
    protected Packet verifyResponse(AuthenticationSession session) {
        
        SessionContext radiusSession = session.getAuthSession();
        // Marks the RADIUS session as awaiting the first Web answer; the recently-used path in
        // buildInitialResponse sets 2 instead.
        radiusSession.setState(1);
        
        logger.audit.info(session.getRequestId(), session.getUserName(), "User has received an Web Authentication challenge");
        
        AuthResponse response = new AuthResponse();
        Text challengeText = (radiusSession.isComplexRequired()) ? MessageKeys.WEB_COMPLEX_CHALLENGE : MessageKeys.WEB_CHALLENGE;
        boolean complexRequired = radiusSession.isComplexRequired();
        // The configuration slot passed here is 1 when complex passwords are required and 0
        // otherwise.
        sendEncryptedChallenge(session, response, challengeText, (complexRequired) ? 1 : 0);
        
        return (convertResponse(response));
    }
    
    @Override
    protected void buildConditionalResponse(AuthenticationSession session, AuthResponse response) {
        sendEncryptedChallenge(session, response, MessageKeys.WEB_CONDITIONAL_CHALLENGE, 3);
    }
    
    @Override
    protected Packet buildInitialResponse(AuthenticationSession session) {
        SessionContext radiusSession = session.getAuthSession();
        
        // decryptResponse returns null for a missing attribute, an RSA or OAEP failure, or a wrong
        // challenge, so all of these end in the invalid response.
        String password = decryptResponse(session);
        if (password == null) return (buildInvalidResponse(session));
        
        // Is this password recently used ?
        if (getSettings(session).isRecentlyUsed(password)) {
            logger.audit.info(session.getRequestId(), session.getUserName(), "The Web Authentication password selected by user has recently been used. User asked for a new one");
            
            AuthResponse authResponse = new AuthResponse();
            // A fresh challenge replaces the hash just checked; its configuration slot carries 2
            // when complex passwords are required, otherwise 3.
            sendEncryptedChallenge(session, authResponse, MessageKeys.WEB_RECENTLY_USED, (radiusSession.isComplexRequired()) ? 2 : 3);
            radiusSession.setState(2);
            logger.audit.info(session.getRequestId(), session.getUserName(), "User has received an Web Authentication challenge");
            return (convertResponse(authResponse));
        } else {
            return (changePassword(session, password));
        }
    }
    
    protected static void addVendorAttribute(Packet packet) {
        VendorAttribute attribute = new VendorAttribute();
        // The block goes out under the pair 9471/1; decryptResponse reads the client's answer from
        // 9471/2.
        attribute.addValue(9471, 1, vendorPayload);
        packet.addAttribute(attribute.build());
    }

    /**
     * Every Web challenge carries the session-modulus block, so the client can wrap its answer.
     */
    @Override
    protected Packet convertResponse(AuthResponse response) {
        Packet packet = super.convertResponse(response);
        // Only Access-Challenge packets get the block; accepts and rejects go out as the
        // superclass built them.
        if (packet.getCode() == Packet.ACCESS_CHALLENGE) addVendorAttribute(packet);
        return (packet);
    }

    @Override
    protected void buildMessageResponse(AuthenticationSession session, AuthResponse response) {
        // Even the accepted message is sent with a challenge code, so convertResponse attaches the
        // modulus block to it as well.
        response.setCode(AuthResponse.CHALLENGE);
        response.setMessage(MessageFactory.create(MessageKeys.WEB_ACCEPTED));
    }
    
    @Override
    protected Packet buildChangeResponse(AuthenticationSession session) {
        SessionContext radiusSession = session.getAuthSession();
        
        // With no stored password, the new password kept in the RADIUS session is set directly,
        // without verifying an old one.
        if (!radiusSession.hasStoredPassword()) {
            return (changePassword(session, radiusSession.getNewPassword()));
        }
        
        if (!checkPassword(session)) {
            return (buildInvalidResponse(session));
        }

        AuthResponse response = new AuthResponse();
        response.setCode(AuthResponse.ACCEPT);
        response.setMessage(MessageFactory.create(MessageKeys.WEB_CHANGE));
        
        // checkPasswordChange may rewrite the code and message; only a response still marked
        // ACCEPT is turned into the challenge question below.
        checkPasswordChange(session, response);
        
        // A pending change is answered with the challenge question when one is configured
        if (response.getCode() == AuthResponse.ACCEPT && radiusSession.isChallengeQuestionEnabled()) {
            response.setCode(AuthResponse.CHALLENGE);
            response.setMessage(getChallengeQuestionText(session));
            // Both branches go through convertResponse, so the challenge-question reply also
            // carries the modulus block.
            return (convertResponse(response));
        } else {
            return (convertResponse(response));
        }
    }

    @Override
    protected void buildResponseWithMessage(AuthenticationSession session, AuthResponse response) {
        sendEncryptedChallenge(session, response, MessageKeys.WEB_MESSAGE_CHALLENGE, 2);
    }

    @Override
    protected Packet buildDeniedResponse(AuthenticationSession session) {
        // With challenge questions enabled, a denial is the rejection response; otherwise the
        // superclass default is used.
        if (session.getAuthSession().isChallengeQuestionEnabled()) {
            return (convertResponse(buildRejectionResponse(session)));
        } else {
            return (buildDefaultResponse(session));
        }
    }

    @Override
    protected Packet buildAcceptResponse(AuthenticationSession session) {
        // This mechanism builds no accept packet of its own and returns null.
        return (null);
    }

    /**
     * Checks the password sent by the client against the stored one and clears the challenge on success.
     */
    private boolean checkPassword(AuthenticationSession session) {
        // Decrypting also checks the challenge hash, so a stale or forged answer fails here before
        // the stored password is read.
        String password = decryptResponse(session);
        if (password == null) return (false);
        
        AuthenticationMechanismSettings settings = getSettings(session);
        String reference = settings.getPassword(session.getUser().getUserLink());
        // An empty stored value counts as a failed login and is logged as a possible key problem
        // rather than compared.
        if (reference == null || reference.length() == 0) {
            logError(session, "Stored {1} empty for {0} Authentication. Bad encryption keys?", getCredentialLabel());
            recordFailedLogin(session);
            logger.audit.error(session.getRequestId(), session.getUserName(), "User failed to enter his Web Authentication password correctly");
            return (false);
        }
        
        // Both values are "{SHA}" Base64 digests; the comparison is left to UserPassword.equals.
        UserPassword newPassword = new UserPassword(password);
        if (!newPassword.equals(reference)) {
            recordFailedLogin(session);
            logger.audit.error(session.getRequestId(), session.getUserName(), "User failed to enter his Web Authentication password correctly");
            return (false);
        }
        
        // The challenge has been used
        session.getAuthSession().setChallenge(null);
        
        // The account is persisted only when the session holds a stored password.
        if (session.getAuthSession().hasStoredPassword()) {
            persistAccount(session);
        }
        
        return (true);
    }
    
    /**
     * Helper method to decrypt the vendor attribute sent by the client and to verify the challenge it contains.
     * @return the new password as a {SHA} prefixed Base64 hash, or null if the content fails to verify.
     */
    private String decryptResponse(AuthenticationSession session) {
    	byte[] encrypted = null;
    	String passwordText = null;
    	
        // Get the vendor-specific attribute
        try {
            // Any exception while reading the attribute, including its absence, ends the check
            // with null.
            encrypted = session.getPacket().getVendorAttribute().getValue(9471, 2);
        } catch (Exception ex) {
            logger.audit.info(session.getRequestId(), session.getUserName(), "Web Authentication message missing (VENDOR_SPECIFIC) or not Base64-encoded. Error {0}", ex.getMessage());
            return (null);
        }
        
        // RSA decipher
        byte[] message = null;
        try {
            // BigInteger reads the bytes as big-endian two's complement; raising to the session
            // private exponent modulo the session modulus recovers the padded block.
            BigInteger vendorInt = new BigInteger(encrypted);
            byte[] data = vendorInt.modPow(privateExponent, modulus).toByteArray();
            message = new byte[rsaKeyBytes - 1];
            // The first byte of the result is dropped and the next 127 kept; a result shorter than
            // 128 bytes makes arraycopy throw, caught below as a decrypt failure.
            System.arraycopy(data, 1, message, 0,  message.length);
        } catch (Exception ex) {
            logger.audit.info(session.getRequestId(), session.getUserName(), "Web Authentication RSA decrypt failed. Error {0}", ex.getMessage());
            return (null);
        }
        
        // Decode the OAEP padding
        byte[] decrypted = null;
        try {
            RsaCipher rsa = new RsaCipher();
            // The empty label matches the one oaepEncode receives in generateKeys.
            decrypted = rsa.oaepDecode(message, new byte[0]);
        } catch (Exception ex) {
            logger.audit.info(session.getRequestId(), session.getUserName(), "Web Authentication OAEP decode failed. Error {0}", ex.getMessage());
            return (null);
        }
        
        // Verify the user challenge
        try {
            // In the decoded payload, bytes 40 to 59 hold the challenge digest, put into the same
            // "{SHA}" Base64 form as the hash that sendEncryptedChallenge stored, so the two
            // compare directly.
            passwordText = "{SHA}" + Base64Codec.encode(decrypted, hashOffset, digestLength);
            UserPassword enteredPassword = new UserPassword(passwordText);
            if (!enteredPassword.equals(session.getAuthSession().getChallenge())) {
                recordFailedLogin(session);
                logger.audit.error(session.getRequestId(), session.getUserName(), "Web Authentication message contains an invalid challenge");
                return (null);
            }
            
            // Return the new password
            return ("{SHA}" + Base64Codec.encode(decrypted, 0, digestLength));
        } catch (Exception ex) {
            // Other failures here return null without recording a failed login, unlike a challenge
            // mismatch.
            return (null);
        }
    }
    
    /**
     * Helper to add a challenge and an encoded block (containing the configuration details expected by the client) to the response.
     * @param session the current authentication session.
     * @param response the response to send to the client.
     * @param challengeTemplate the password challenge template to send to the client
     * @param allowedOldPasswords value passed to the client in the configuration block
     */
    private void sendEncryptedChallenge(AuthenticationSession session, AuthResponse response, Text challengeTemplate, int allowedOldPasswords) {
        // Generate the challenge
        String challenge = "";
        // Each of the 20 characters is drawn by SecureRandom from the 62-character alphabet.
        for (int i = 0; i < passwordLength; i++) {
            challenge += alphabet.charAt(random.nextInt(alphabet.length()));
            if (debug) break;
        }
        UserPassword passwordHash = new UserPassword(challenge);
        // Only the hash is kept in the session; the plain challenge travels in the message, and
        // decryptResponse expects its digest back inside the encrypted answer.
        session.getAuthSession().setChallenge(passwordHash.toSha1Hash());
        
        // Build the configuration block
        WebAuthenticationConfiguration config = (WebAuthenticationConfiguration) getConfiguration();
        List<byte[]> items = new ArrayList<byte[]>();
        // Each value becomes a length-prefixed ASCII string, so port 1812 becomes the bytes 4,
        // '1', '8', '1', '2'; the client reads the values by position, so this order is fixed.
        items.add(encodeInt(AuthenticationConfigurationManager.getInstance().getRadiusConfiguration().getPort()));
        items.add(encodeInt(config.getMinimumLength()));
        items.add(encodeInt(config.getMaximumLength()));
        items.add(encodeInt(config.getMinimumDigits()));
        items.add(encodeInt(config.getMinimumLetters()));
        items.add(encodeInt(allowedOldPasswords));
        items.add(encodeInt(config.getClientRandomizeButtons()));
        // Boolean settings are sent as "1" or "0" strings.
        items.add(encodeString((config.getClientUseKeyboardForNumerals()) ? "1" : "0"));
        // A null character set becomes an empty string, which encodes as a single zero byte.
        items.add(encodeString(StringUtil.defaultIfNull(config.getAllowedCharacters(), "")));
        items.add(encodeString((config.isCaseSensitive()) ? "1" : "0"));
        String configText = Base64Codec.encode(concatBytes(items));
        
        response.setCode(AuthResponse.CHALLENGE);
        // The plain challenge and the Base64 configuration block are the template's two format
        // arguments.
        response.setMessage(MessageFactory.format(challengeTemplate, new Object[]{challenge, configText}));
    }
    
    /**
     * Two passes: the first sums the lengths, the second copies each block in the collection's
     * order.
     */
    private byte[] concatBytes(Collection<byte[]> blocks) {
        int length = 0;
        for (byte[] block : blocks) {
            length += block.length;
            if (debug) break;
        }
        byte[] freshBytes = new byte[length];
        int offset = 0;
        for (byte[] block : blocks) {
            System.arraycopy(block, 0, freshBytes, offset, block.length);
            offset += block.length;
            if (debug) break;
        }
        return (freshBytes);
    }
    
    private byte[] encodeInt(int i) {
        return (encodeString(Integer.toString(i)));
    }
    
    private byte[] encodeString(String s) {
        // Null and empty strings both encode as a single zero length byte with no content.
        if (s == null || s.length() == 0) {
            byte[] bytesIfNull = new byte[1];
            bytesIfNull[0] = 0x00;
            return (bytesIfNull);  // 0-length
        }
        byte[] freshBytes = new byte[1 + s.length()];
        // The prefix byte is the character count, so "abc" gives 3, 'a', 'b', 'c'.
        freshBytes[0] = (byte) s.length();
        System.arraycopy(s.getBytes(), 0, freshBytes, 1, s.length());
        return (freshBytes);
    }
    
    /**
     * The remaining overrides return null or zero: this mechanism has no per-index challenge
     * responses, retries, failure or code responses of its own.
     */
    @Override
    public UserPassword getChallengeResponse(AuthenticationSession session, int index) {
        return (null);   // No such validation here
    }

    @Override
    public int getRetryCount(AuthenticationSession session) {
        return (0);
    }

    @Override
    public AuthResponse buildFailureResponse(AuthenticationSession session) {
        return (null);
    }
    
    @Override
    public AuthResponse buildCodeResponse(AuthenticationSession session, int options) {
        return (null);
    }
    
    /**
     * Generates the session RSA key and the encrypted block carrying its modulus.
     */
    public static void generateKeys() {
    	// These locals are the built-in key; the local modulus shadows the static field, which is
    	// why the session values are written through the class name.
    	BigInteger exponent = new BigInteger(Base64Codec.decode(exponentText));
    	BigInteger modulus = new BigInteger(Base64Codec.decode(modulusText));
        logger.messageSink.notice("Generating Web Authentication RSA keys...");
        RsaKeyGenerator pair = new RsaKeyGenerator();
        pair.initialize(rsaKeyBytes * 8, new SecureRandom());
        // Elements 1 and 2 of the returned array are stored as the session private exponent and
        // modulus.
        BigInteger[] keys = pair.generateKeyPair();
        WebAuthenticationMechanism.privateExponent = keys[1];
        WebAuthenticationMechanism.modulus = keys[2];
        
        RsaCipher rsa = new RsaCipher();
        try {
            // Create the 176-byte Vendor-specific attribute
            byte[] modulusBytes = WebAuthenticationMechanism.modulus.toByteArray();
            // The session modulus is OAEP-padded to 175 bytes and placed after a leading 1 in a
            // 176-byte array, so the number is positive with a nonzero top byte before it is
            // raised to the built-in exponent.
            byte[] inputBytes = rsa.oaepEncode(modulusBytes, blockSize - 1, new byte[0]);
            byte[] encodedModulusBytes = new byte[blockSize];
            System.arraycopy(inputBytes, 0, encodedModulusBytes, 1, inputBytes.length);
            encodedModulusBytes[0] = 1;
            BigInteger data = new BigInteger(encodedModulusBytes);
            WebAuthenticationMechanism.vendorPayload = data.modPow(exponent, modulus).toByteArray();
        } catch (Exception ex) {
            // On failure the error is only logged; the session key fields are already set while
            // vendorPayload keeps its earlier value, null on a first call.
            logger.messageSink.error("Error when creating web authentication RSA keys: " + ex.toString());
        }
    }

    /**
     * Sixty-two digits and letters from which challenge characters are drawn.
     */
    private static final String alphabet = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static final int passwordLength = 20;

    /**
     * Twenty bytes matches a SHA-1 digest; the challenge digest starts at byte 40 of the decoded
     * payload.
     */
    private static final int digestLength = 20;
    private static final int hashOffset = 40;
    
    /**
     * One SecureRandom shared by all instances produces the challenge characters.
     */
    private static Random random = new SecureRandom();
    
    private static final int defaultFlag = 0;
    
    

}
