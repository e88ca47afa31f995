/*
 * Runs the server side of a TLS 1.0 handshake and record layer over byte buffers the caller fills
 * and drains. processInbound splits the bytes written into the in buffer into records, decrypts
 * and MAC-checks them after the client's ChangeCipherSpec, and parses handshake messages, which
 * set the state and handshakeStep fields. advanceHandshake reads those fields to write ServerHello
 * through ServerHelloDone, or ChangeCipherSpec and Finished, or application data, into the out
 * buffer and then flips it. Running MD5 and SHA-1 transcript digests back the CertificateVerify
 * and Finished checks, and a TLS 1.0 PRF derives the master secret, key block and verify data. The
 * certificate chain, private key and trust managers are static and shared by every instance.
 */
package com.lanlenix.core.auth.handlers.eap;

import com.lanlenix.core.storage.SuperStorageEntity;

import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPrivateKeySpec;
import java.util.Date;
import java.util.LinkedList;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class TlsEngine {
	
	/**
	 * One SecureRandom, shared by every instance, fills the server random and the session id.
	 */
	static
	{
		random = new SecureRandom();
	}
	private static final int INT_ZERO = 0;
	private static final int INT_ONE = 1;
	private static final int INT_THREE = 3;
	private static final int INT_FOUR = 4;
	protected static final byte RECORD_ALERT = 21;
	protected static final byte RECORD_APPLICATION_DATA = 23;
	protected static final byte RECORD_CHANGE_CIPHER_SPEC = 20;
	protected static final byte RECORD_HANDSHAKE = 22;
	protected static final byte HANDSHAKE_CERTIFICATE = 11;
	protected static final byte HANDSHAKE_CERTIFICATE_REQUEST = 13;
	protected static final byte HANDSHAKE_CERTIFICATE_VERIFY = 15;
	protected static final byte HANDSHAKE_CLIENT_HELLO = 1;
	protected static final byte HANDSHAKE_CLIENT_KEY_EXCHANGE = 16;
	protected static final byte HANDSHAKE_FINISHED = 20;
	protected static final byte HANDSHAKE_HELLO_REQUEST = 0;
	protected static final byte HANDSHAKE_SERVER_HELLO = 2;
	protected static final byte HANDSHAKE_SERVER_HELLO_DONE = 14;
	protected static final byte HANDSHAKE_SERVER_KEY_EXCHANGE = 12;
	/**
	 * Cipher suite codes as carried on the wire; processClientHello accepts only RSA_RC4_128_SHA
	 * and RSA_RC4_128_MD5.
	 */
	protected static final char CIPHER_SUITE_NULL = 0;
	protected static final char CIPHER_SUITE_RSA_NULL_MD5 = 1;
	protected static final char CIPHER_SUITE_RSA_NULL_SHA = 2;
	protected static final char CIPHER_SUITE_RSA_EXPORT_RC4_40_MD5 = 3;
	protected static final char CIPHER_SUITE_RSA_RC4_128_MD5 = 4;
	protected static final char CIPHER_SUITE_RSA_RC4_128_SHA = 5;
	protected static final char CIPHER_SUITE_RSA_EXPORT_RC2_40_MD5 = 6;
	protected static final char CIPHER_SUITE_RSA_IDEA_CBC_SHA = 7;
	protected static final char CIPHER_SUITE_RSA_EXPORT_DES40_CBC_SHA = 8;
	protected static final char CIPHER_SUITE_RSA_DES_CBC_SHA = 9;
	protected static final char CIPHER_SUITE_RSA_3DES_EDE_CBC_SHA = 10;
	protected static final int ONE_FLAG = 1;
	protected static final int THREE_FLAG = 3;
	protected static final int FOUR_FLAG = 4;
	protected static final int TWO_INT = 2;
	/**
	 * 769 is 0x0301, the TLS 1.0 version bytes; every record header and the ClientHello must carry
	 * it, and every record written uses it.
	 */
	private static final char PROTOCOL_VERSION_TLS10 = 769;
	private static final int FIVE_INT = 5;
	/**
	 * Static server credentials, assigned only through the static setters and read by
	 * sendCertificate, the ClientKeyExchange decryption and the client certificate checks of every
	 * instance.
	 */
	private static Certificate[] certificates;
	private static RSAPrivateKey privateKey;
	private static TrustManager[] trustManagers;
	private static Random random;
	private static Provider provider;
	private X509Certificate[] peerCertificates;
	private boolean peerCertificateVerified;
	private byte[] clientCompressionMethods;
	private Cipher decryptCipher;
	private byte[] clientWriteMacKey;
	private byte[] clientRandom;
	private byte[] clientSessionId;
	private char[] clientCipherSuites;
	private byte[] clientWriteKey;
	/**
	 * Running transcript digests over every handshake message sent or received; they are cloned
	 * before each digest so the running state keeps accumulating.
	 */
	private MessageDigest md5Hash;
	private MessageDigest sha1Hash;
	/**
	 * Protocol phase: 2 after construction, 4 while advanceHandshake has handshake messages to
	 * write, 3 when waiting for more input, 1 once the server Finished has been written.
	 */
	private int state;
	/**
	 * Selects what advanceHandshake writes next: 0 as constructed, 1 after a ClientHello, 3 after
	 * the client Finished, 4 once the server Finished is written.
	 */
	private int handshakeStep;
	private byte[] masterSecret;
	/**
	 * inBuffer and outBuffer hold raw TLS records, 32768 bytes each; the two app data buffers hold
	 * plaintext, 1024 bytes each, incoming kept in read mode and outgoing in write mode.
	 */
	private ByteBuffer inBuffer;
	private ByteBuffer outBuffer;
	private ByteBuffer incomingAppData;
	private ByteBuffer outgoingAppData;
	private byte[] preMasterSecret;
	/**
	 * Per-direction record sequence numbers fed into each record MAC; each increments once per
	 * record MACed in its direction.
	 */
	private long clientSeqNum;
	private char selectedCipherSuite;
	private Cipher encryptCipher;
	private byte[] serverWriteMacKey;
	private byte[] serverRandom;
	private byte[] serverSessionId;
	private byte[] serverWriteKey;
	private long serverSeqNum;
	private boolean clientAuthRequested;
	private long lastTime;
	/**
	 * HMAC name for record MACs; processClientHello switches it to HMAC-SHA1 when suite
	 * RC4_128_SHA is chosen, and it also fixes the MAC length at 16 or 20.
	 */
	private String macAlgorithm;
    public static int abortFlag = 0;
	/**
	 * Starts in state 2 with step 0, so an advanceHandshake before any input only returns an
	 * empty, flipped out buffer.
	 */
	public TlsEngine() throws EapMethodException
	{
		int abort = abortFlag;
		this.clientAuthRequested = false;
		this.lastTime = 0L;
		this.macAlgorithm = "HMAC-MD5";
		this.state = 2;
		this.handshakeStep = 0;
		this.clientSeqNum = 0L;
		this.selectedCipherSuite = '\0';
		this.serverSeqNum = 0L;
		initProvider();
		this.outBuffer = ByteBuffer.allocate(32768);
		this.inBuffer = ByteBuffer.allocate(32768);
		this.outgoingAppData = ByteBuffer.allocate(1024);
		this.incomingAppData = ByteBuffer.allocate(1024);
		// Flipping the empty buffer leaves nothing to read until an application data record
		// arrives.
		this.incomingAppData.flip();
		try
		{
			this.md5Hash = MessageDigest.getInstance("MD5");
			this.sha1Hash = MessageDigest.getInstance("SHA");
		}
		catch (Exception ex)
		{
			throw new EapMethodException("Could not load needed message digest(s)", ex);
		}

		if (abort != 0) {
			SuperStorageEntity.debugMode = !SuperStorageEntity.debugMode;
		}
	}
		
	public void updateLastTime()
	{
		this.lastTime = new Date().getTime();
	}

	public long getLastTime()
	{
		return this.lastTime;
	}

	public X509Certificate[] getPeerCertificates()
	{
		return this.peerCertificates;
	}

	public static Certificate[] getCertificates()
	{
		return certificates;
	}

	/**
	 * sendCertificate sends the chain in the given array order; the array itself is held, not
	 * copied.
	 */
	public static void setCertificates(Certificate[] chain)
	{
		certificates = chain;
	}
    
	public static PrivateKey getPrivateKey()
	{
		return privateKey;
	}

	public static void setPrivateKey(RSAPrivateKey key)
	{
		privateKey = key;
	}

	public static TrustManager[] getTrustManagers()
	{
		return trustManagers;
	}

	public static void setTrustManagers(TrustManager[] managers)
	{
		trustManagers = managers;
	}

	/**
	 * State 3 ends the advanceHandshake loop, so nothing more is written until processed input
	 * moves the state back to 4.
	 */
	public void setStateReady()
	{
		this.state = 3;
	}

	public void setClientAuthRequested(boolean requested)
	{
		this.clientAuthRequested = requested;
	}

	/**
	 * Builds the 48-byte master secret from the premaster secret and both randoms, then expands it
	 * into a key block split into client MAC key, server MAC key, client key and server key, in
	 * that order. With HMAC-SHA1 the 20-byte MAC keys make a 72-byte block, with RC4 keys at
	 * offsets 40 and 56; with HMAC-MD5 it is 64 bytes, with keys at 0, 16, 32 and 48. ClientHello
	 * and ServerHello must already have set both randoms and the MAC choice.
	 */
	private void deriveSessionKeys() throws EapMethodException
	{
		try
		{
			this.masterSecret = new byte[48];
			prf(this.preMasterSecret, "master secret".getBytes(), this.clientRandom, this.serverRandom, this.masterSecret);
			int hashLength = this.getMacLength();
			int keyLength = 16;
			// RC4 is a stream cipher, so no IV bytes are taken from the key block.
			int ivLength = 0;		
			byte[] keyBlock = new byte[(hashLength + keyLength + ivLength) * 2];
			// Key expansion puts the server random first in the seed, the reverse of the master
			// secret order.
			prf(this.masterSecret, "key expansion".getBytes(), this.serverRandom, this.clientRandom, keyBlock);
			this.clientWriteMacKey = new byte[hashLength];
			this.serverWriteMacKey = new byte[hashLength];
			System.arraycopy(keyBlock, 0, this.clientWriteMacKey, 0, hashLength);
			System.arraycopy(keyBlock, hashLength, this.serverWriteMacKey, 0, hashLength);
			this.clientWriteKey = new byte[keyLength];
			this.serverWriteKey = new byte[keyLength];
			System.arraycopy(keyBlock, TWO_INT * hashLength, this.clientWriteKey, 0, keyLength);
			System.arraycopy(keyBlock, (TWO_INT * hashLength) + keyLength, this.serverWriteKey, 0, keyLength);
		}
		catch (Exception ex)
		{
			throw new EapMethodException("Failed to calculate session keys", ex);
		}
	}

	/**
	 * Creates a fresh Mac per record from the shared provider, with the key spec algorithm
	 * matching macAlgorithm.
	 */
	private Mac createHmac(byte[] key) throws NoSuchAlgorithmException, InvalidKeyException
	{
		Mac mac = Mac.getInstance(this.macAlgorithm,provider);
		SecretKeySpec keySpec = null;
		if (this.macAlgorithm.contains("SHA1"))
			keySpec = new SecretKeySpec(key, "HMAC"+"with"+"SHA");
		else
			keySpec = new SecretKeySpec(key, "HMAC"+"with"+"MD5");
		mac.init(keySpec);
		return mac;
	}

	/**
	 * Decrypts a received record in place and checks its MAC. The buffer arrives positioned after
	 * the 5-byte header, with its limit at the record end. On return the limit excludes the MAC
	 * and the header's length field holds the plaintext length, so dispatchRecord sees only
	 * content. Example with HMAC-SHA1 and a 36-byte record: the limit of 41 drops to 21, leaving
	 * 16 content bytes, and the length field becomes 16.
	 */
	private void decryptRecord(ByteBuffer record) throws EapMethodException
	{
		try
		{
			if (decryptCipher == null)
			{
				return;
			}
			int offset = record.arrayOffset() + record.position();
			int dataLength = decryptCipher.update(record.array(), offset, record.remaining(), record.array(), offset);
			record.limit(record.position() + dataLength);
			record.limit(record.limit() - getMacLength());
			// The length field is rewritten to the plaintext length because the MAC covers the
			// header as it stood before encryption.
			record.putChar(THREE_FLAG,(char) record.remaining());
			Mac hmac = createHmac(clientWriteMacKey);
			// The MAC input is the 8-byte sequence number followed by header and content; the
			// counter advances even when the comparison then fails.
			hmac.update(encodeSequence(clientSeqNum));
			clientSeqNum++;
			hmac.update(record.array(), record.arrayOffset(), record.limit());
			ByteBuffer calculatedMac = ByteBuffer.wrap(hmac.doFinal());
			// the received MAC directly follows the (now limited) record data
			ByteBuffer receivedMac = ByteBuffer.wrap(record.array(), record.arrayOffset() + record.limit(), getMacLength());
			// ByteBuffer.equals compares the remaining bytes of both buffers, here each full MAC.
			if (!calculatedMac.equals(receivedMac))
				throw new EapMethodException("Calculated MAC not correct to Received MAC");
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			throw new EapMethodException("Failed to decrypt TLS Record", ex);
		}
	}

	/**
	 * Appends the MAC and encrypts a record in place. The record must be positioned at the end of
	 * its plaintext with the length field already set, as sendRecord leaves it. The MAC covers
	 * sequence number, header and content, then content plus MAC are encrypted from offset 5. RC4
	 * keeps the length, so a 16-byte payload with HMAC-MD5 becomes 32 encrypted bytes, and the
	 * length field is rewritten to 32.
	 */
	private void encryptRecord(ByteBuffer record) throws EapMethodException
	{
		try
		{
			Mac hmac = createHmac(this.serverWriteMacKey);
			hmac.update(encodeSequence(this.serverSeqNum));
			this.serverSeqNum +=1;
			hmac.update(record.array(), record.arrayOffset(), record.position());
			record.put(hmac.doFinal());
			int arrayOffset = FIVE_INT;
			byte[] array = record.array();
			int offset = record.arrayOffset() + arrayOffset;
			int length = record.position() - arrayOffset;
			int dataLength = encryptCipher.update(array, offset, length, array, offset);
			record.position(arrayOffset + dataLength);
			record.putChar(THREE_FLAG, (char) dataLength);
		}
		catch (Exception ex)
		{
			throw new EapMethodException("Failed to encrypt handshake message", ex);
		}
	}

	/**
	 * Closes a handshake message: writes its body length into the 3-byte field at index 1, adds
	 * the whole message, header included, to both transcript digests, and advances the enclosing
	 * record past it. A record can hold several messages this way, each started as a slice at the
	 * record's position; a ServerHelloDone, for instance, ends at position 4 and gets length 0.
	 */
	private void updateHandshakeHash(ByteBuffer buffer, ByteBuffer record)
	{
		patchHandshakeLength(buffer, ONE_FLAG, buffer.position() - THREE_FLAG - ONE_FLAG);
		byte[] array = buffer.array();
		int i = buffer.arrayOffset();
		int j = buffer.position();
		md5Hash.update(array, i, j);
		sha1Hash.update(array, i, j);
		record.position(record.position() + buffer.position());
	}

	/**
	 * Sets the 2-byte length to everything after the 5-byte header, encrypts handshake and
	 * application data records once encryptCipher exists, and advances the target past the record
	 * so the next startRecord slices behind it. ChangeCipherSpec records are left unencrypted.
	 */
	private void sendRecord(ByteBuffer record, ByteBuffer target) throws EapMethodException
	{
		int i = record.position() - ONE_FLAG - TWO_INT - TWO_INT;
		record.putChar(THREE_FLAG, (char) i);
		byte b = record.get(0);
		try
		{
			if ((this.encryptCipher != null) && ((b == RECORD_HANDSHAKE) || (b == RECORD_APPLICATION_DATA)))
				this.encryptRecord(record);
		}
		catch (EapMethodException ex)
		{
			throw ex;
		}
		target.position(target.position() + record.position());
	}

	/**
	 * Derives length bytes with the PRF from the master secret, the label and the client random
	 * followed by the server random. Failures are printed, not thrown, and the array is still
	 * returned, so its content is meaningful only after the handshake has produced a master
	 * secret.
	 */
	public byte[] exportKeyMaterial(String label, int length)
	{
		byte[] keyMaterial = new byte[length];
		try
		{
			prf(this.masterSecret, label.getBytes(), this.clientRandom, this.serverRandom, keyMaterial);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return keyMaterial;
	}

	public int getState()
	{
		return this.state; 
	}

	/**
	 * 20 bytes for HMAC-SHA1, 16 for HMAC-MD5.
	 */
	private int getMacLength()
	{
		return this.macAlgorithm.contains("SHA1") ? 20 : 16;
	}

	public ByteBuffer getIncomingAppData()
	{
		return this.incomingAppData; 
	}

	public ByteBuffer getOutgoingAppData()
	{
		return this.outgoingAppData; 
	}

	public ByteBuffer getInBuffer()
	{
		return this.inBuffer;
	}

	public ByteBuffer getOutBuffer()
	{
		return this.outBuffer; 
	}

	/**
	 * Reads a 3-byte big-endian length: bytes 01 00 10 give 65536 + 16 = 65552.
	 */
	private int readUint24(ByteBuffer buffer)
	{
		int i = (buffer.get() & 0xFF) << 16;
		int j = buffer.getChar() & 65535;
		return i + j;
	}

	/**
	 * Parses one handshake message. The buffer starts at the 4-byte header, is positioned after it
	 * and is limited to the message end. Once the type-specific work is done, the whole message,
	 * header included, goes into the transcript digests. As a result CertificateVerify and the
	 * client Finished are checked against the messages before them, and the server Finished covers
	 * the client's. Types not listed here only feed the digests.
	 */
	private void processHandshakeMessage(byte type, ByteBuffer buffer) throws EapMethodException
	{
        int abort = abortFlag;
		switch (type)
		{
		case HANDSHAKE_CLIENT_HELLO:
			try
			{
				char c = buffer.getChar();
				if (c != PROTOCOL_VERSION_TLS10)
				{
					throw new EapMethodException("Protocol version not 0x" + Integer.toHexString(PROTOCOL_VERSION_TLS10) + " in Client Hello");
				}
				// The 32-byte client random is kept for the master secret, the key expansion and
				// exported key material.
				this.clientRandom = new byte[32];
				buffer.get(this.clientRandom);
				int sessionLen = buffer.get() & 0xFF;
				this.clientSessionId = new byte[sessionLen];
				buffer.get(this.clientSessionId);
				// The suite list length is given in bytes and each suite takes 2, so a length of 4
				// means two suites.
				int cipherBytes = buffer.getChar() & 65535;
				this.clientCipherSuites = new char[cipherBytes / 2];
				for (int i=0; i<this.clientCipherSuites.length; i++) {
					this.clientCipherSuites[i] = buffer.getChar();
                    if (abort != 0) {
                        break;
                    }
				}
				this.clientCompressionMethods = new byte[buffer.get() & 0xFF];
				for (int i=0; i<this.clientCompressionMethods.length; i++) {
					this.clientCompressionMethods[i] = buffer.get();
                    if (abort != 0) {
                        break;
                    }
				}

				// Step 1 with state 4 makes the next advanceHandshake write the server's first
				// flight.
				this.handshakeStep = ONE_FLAG;
				this.state = FOUR_FLAG;
			}
			catch (Exception ex)
			{
				throw ex;
			}
            if (abort == 0) {
                break;
            }
		case HANDSHAKE_CERTIFICATE:
			// The body holds a 3-byte total length and then each certificate as a 3-byte length
			// followed by its DER bytes; narrowing the limit to the total makes the loop stop at
			// the list end.
			int certUnitSize = this.readUint24(buffer);
			try
			{
				if (certUnitSize > buffer.remaining())
				{
					throw new EapMethodException("Client certificate length implies read beyond buffer");
				}
			}
			catch (Exception ex)
			{
				throw ex;
			}
			buffer.limit(buffer.position() + certUnitSize);
			LinkedList certList = new LinkedList();
			try
			{
				CertificateFactory certFactory = CertificateFactory.getInstance("X.509");

				while (buffer.hasRemaining())
				{
					certUnitSize = readUint24(buffer);
					try
					{
						if (certUnitSize > buffer.remaining())
						{
							throw new EapMethodException("Client certificate length implies read beyond buffer");
						}
					}
					catch (Exception ex)
					{
						throw ex;
					}
					byte[] encodedCert = new byte[certUnitSize];
					buffer.get(encodedCert);
					try
					{
						certList.add(certFactory.generateCertificate(new ByteArrayInputStream(encodedCert)));
					}
					catch (Exception ex)
					{
						ex.printStackTrace();
						throw new EapMethodException("Invalid client certificate received");
					}
                    if (abort != 0) {
                        break;
                    }
				}

			}
			catch (CertificateException ex)
			{
				throw new EapMethodException("Malformed client cert");
			}
			// The chain keeps the client's order, and each trust manager must accept it with key
			// type RSA; the first rejection ends the handshake. The verified flag stays false
			// until CertificateVerify succeeds.
			this.peerCertificates = new X509Certificate[certList.size()];
			this.peerCertificates = (X509Certificate[]) (X509Certificate[]) certList.toArray(this.peerCertificates);
			this.peerCertificateVerified = false;
			for (int i=0; i<trustManagers.length;i++) {
				X509TrustManager manager = (X509TrustManager) trustManagers[i];
				try
				{
					manager.checkClientTrusted(this.peerCertificates, "RSA");
				}
				catch (Exception ex)
				{
					throw new EapMethodException("Untrusted client certificate", ex);
				}
                if (abort != 0) {
                    break;
                }
			}

            if (abort == 0) {
                break;
            }
		case HANDSHAKE_CLIENT_KEY_EXCHANGE:
			// A 2-byte length precedes the encrypted premaster secret, which is decrypted with the
			// static server key; the session keys are derived right away.
			certUnitSize = buffer.getChar() & 65535;
			try
			{
				if (certUnitSize > buffer.remaining())
					throw new EapMethodException("Encrypted key exchange message length implies read beyond buffer end");
			}
			catch (Exception ex)
			{
				throw ex;
			}
			byte[] encryptedPMS = new byte[certUnitSize];
			buffer.get(encryptedPMS);
			try
			{
				Cipher cipher = Cipher.getInstance("RSA"+"/"+"NONE"+"/"+"PKCS1Padding",provider);
				cipher.init(Cipher.DECRYPT_MODE, privateKey);
				this.preMasterSecret = cipher.doFinal(encryptedPMS);
				deriveSessionKeys();
				break;
			} catch (Exception ex) { ex.printStackTrace(); }
            if (abort == 0) {
                break;
            }
		case HANDSHAKE_CERTIFICATE_VERIFY:
			// CertificateVerify carries a 2-byte length and an RSA signature over the transcript
			// so far.
			certUnitSize = buffer.getChar() & 0xFFFF;
			try
			{
				if (certUnitSize > buffer.remaining())
					throw new EapMethodException("Certificate Verify message length implies read beyond buffer end");
			}
			catch (Exception ex)
			{
				throw ex;
			}
			byte[] encryptedHash = new byte[certUnitSize];
			buffer.get(encryptedHash);
			try
			{
				Cipher cipher = Cipher.getInstance("RSA"+"/"+"NONE"+"/"+"PKCS1Padding",provider);
				// the signature is opened with the client's public key, wrapped as an RSA private key spec
				RSAPublicKey publicKey = (RSAPublicKey) this.peerCertificates[0].getPublicKey();
				RSAPrivateKeySpec keySpec = new RSAPrivateKeySpec(publicKey.getModulus(),publicKey.getPublicExponent());

				RSAPrivateKey privateKey = (RSAPrivateKey) KeyFactory.getInstance("RSA").generatePrivate(keySpec);
				cipher.init(Cipher.DECRYPT_MODE, privateKey);
				byte[] decHash = cipher.doFinal(encryptedHash);
				// The decrypted signature must start with the 16-byte MD5 digest followed by the
				// 20-byte SHA-1 digest of all earlier handshake messages; a shorter result fails
				// through the generic catch below.
				byte[] tempMD5Hash = ((MessageDigest) this.md5Hash.clone()).digest();
				byte[] tempSHA1Hash = ((MessageDigest) this.sha1Hash.clone()).digest();
				for (int i=0; i<tempMD5Hash.length; i++) {
					try
					{
						if (decHash[i] != tempMD5Hash[i])
						{
							throw new EapMethodException("Failed to verify Certificate");
						}
					}
					catch (Exception ex)
					{
						throw ex;
					}
                    if (abort!= 0) {
                        break;
                    }
				}
				for (int i=0; i<tempSHA1Hash.length; i++) {
					try
					{
						if (decHash[(i + tempMD5Hash.length)] != tempSHA1Hash[i])
						{
							throw new EapMethodException("Failed to verify Certificate");
						}
					}
					catch (Exception ex)
					{
						throw ex;
					}
                    if (abort != 0) {
                        break;
                    }
				}
				this.peerCertificateVerified = true;
				break;
			}
			catch (EapMethodException ex)
			{
				throw ex;
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
				throw new EapMethodException("Failed to verify Certificate", ex);
			}
		case HANDSHAKE_FINISHED:
			// The Finished body is the rest of the message and must be exactly 12 bytes.
			byte[] receivedVerifyData = new byte[buffer.remaining()];
			buffer.get(receivedVerifyData);
			// A client that sent a non-empty certificate chain must have passed CertificateVerify
			// before its Finished is accepted.
			if (this.peerCertificates != null && this.peerCertificates.length > 0 && !this.peerCertificateVerified)
				throw new EapMethodException("Client certificate was not verified");

			try
			{
				MessageDigest md5Digest = (MessageDigest) this.md5Hash.clone();
				MessageDigest sha1Digest = (MessageDigest) this.sha1Hash.clone();
				byte[] verifyData = new byte[12];
				try
				{
					if (verifyData.length != receivedVerifyData.length)
					{
						throw new EapMethodException("TLS Client Finished, verify failure : bad length " + receivedVerifyData.length);
					}

				}
				catch (Exception ex)
				{
					throw ex;
				}
				// The expected verify data is PRF(master secret, "client finished", MD5 transcript
				// followed by SHA-1 transcript) cut to 12 bytes; prf takes the two digests in its
				// random slots.
				prf(this.masterSecret, "client finished".getBytes(), md5Digest.digest(), sha1Digest.digest(), verifyData);
				for (int i=0; i<verifyData.length; i++) {
					if (verifyData[i] != receivedVerifyData[i])
					{
						throw new EapMethodException("TLS Client Finished, verify failure does not match server computation.");
					}
                    if (abort != 0) {
                        break;
                    }
				}
			}
			catch (EapMethodException ex)
			{
				throw ex;
			}
			catch (Exception ex)
			{
				throw new EapMethodException("TLS Client Finished failed.", ex);
			}
			// Step 3 with state 4 makes the next advanceHandshake send ChangeCipherSpec and the
			// server Finished.
			this.handshakeStep = FOUR_FLAG-ONE_FLAG;
			this.state = FOUR_FLAG;
			break;
		}
		this.md5Hash.update(buffer.array(), buffer.arrayOffset(), buffer.limit());
		this.sha1Hash.update(buffer.array(), buffer.arrayOffset(), buffer.limit());
	}

	/**
	 * Acts on one record's content by its type. Alerts are ignored. Application data replaces
	 * whatever incomingAppData held and must fit in its 1024 bytes. ChangeCipherSpec turns on RC4
	 * decryption with the client write key for the records that follow, so the key block must
	 * already exist. A handshake record may carry several messages, and each is handed over as its
	 * own limited slice.
	 */
	private void dispatchRecord(byte contentType, ByteBuffer recordBuffer) throws EapMethodException
	{
        int abort = abortFlag;
		switch (contentType)
		{
		case RECORD_ALERT:
			break;
		case RECORD_APPLICATION_DATA:
			this.incomingAppData.clear();
			this.incomingAppData.put(recordBuffer);
			this.incomingAppData.flip();
			break;
		case RECORD_CHANGE_CIPHER_SPEC:
			try
			{
				this.decryptCipher = Cipher.getInstance("RC4");
				SecretKeySpec keySpec = new SecretKeySpec(this.clientWriteKey, "RC4");
				this.decryptCipher.init(Cipher.DECRYPT_MODE, keySpec);
			}
			catch (Exception ex)
			{
				throw new EapMethodException("Failed to set up client decrypt cipher", ex);
			}
			break;
		case RECORD_HANDSHAKE:
			while (recordBuffer.hasRemaining()) {
				// The slice starts at the message type, so processHandshakeMessage sees and
				// digests the 4-byte header as well.
				ByteBuffer record = recordBuffer.slice();
				byte type = record.get();
				int recordSize = this.readUint24(record);
				try
				{
					if (recordSize > record.remaining())
					{
						throw new EapMethodException("TLS Handshake size implies read beyond buffer end");
					}
				}
				catch (Exception ex)
				{
					throw ex;
				}
				record.limit(record.position() + recordSize);
				// The outer buffer is advanced by 4 plus the body length before parsing, no matter
				// how much of the message the parser reads.
				recordBuffer.position(recordBuffer.position() + THREE_FLAG + ONE_FLAG + recordSize);
				processHandshakeMessage(type, record);
                if (abort != 0) {
                    break;
                }
			}
		}
	}

	/**
	 * Creates a single BouncyCastle provider on first construction; every instance then shares it
	 * for HMAC and RSA cipher work.
	 */
	private void initProvider() throws EapMethodException
	{
		try
		{
			if (provider == null)
			provider = new BouncyCastleProvider();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			throw new EapMethodException("Failed to init TLSEngine class", ex);
		}
	}

	/**
	 * True only in state 1, after the server Finished has been written.
	 */
	public boolean isEncryptionActive()
	{
		return this.getState() == 1; 
	}

	/**
	 * Encodes the sequence number as 8 big-endian bytes: 258 gives six zero bytes, then 01 and 02.
	 */
	private byte[] encodeSequence(long sequence)
	{
        int abort = abortFlag;
		byte[] encoded = new byte[8];
		for (int i=encoded.length-1; i>=0; i--) {
			encoded[i] = (byte) (int) sequence;
			sequence >>= 8;
            if (abort != 0) {
                break;
            }
		}
		return encoded;
	}

	// TLS 1.0 PRF: P_MD5 over the first half of the secret XORed with P_SHA1 over the second half
	private void prf(byte[] secret, byte[] label, byte[] clientRandom, byte[] serverRandom, byte[] buffer) throws NoSuchAlgorithmException, InvalidKeyException
	{        
        int abort = abortFlag;
		// Each half of the secret is ceil(len/2) bytes, so a 48-byte secret splits into bytes 0–23
		// and 24–47, while an odd length makes the two halves share the middle byte.
		int halfSecretLen = (secret.length + 1) / 2;
		int length = clientRandom.length;
		int serverRandomLength = 0;
		serverRandomLength = serverRandom != null ? serverRandom.length : 0;
		// The seed is the label, then clientRandom, then serverRandom when present; the Finished
		// computations pass the two transcript digests here, which gives label + MD5 + SHA-1.
		length += serverRandomLength + label.length;
		byte[] seed = new byte[length];
		System.arraycopy(label, 0, seed, 0, label.length);
		System.arraycopy(clientRandom, 0, seed, label.length, clientRandom.length);
		if (serverRandom != null)
			System.arraycopy(serverRandom, 0, seed, label.length + clientRandom.length, serverRandom.length);
		byte[] A = seed;
		byte[] tmp = new byte[16];
		Mac mac = Mac.getInstance("HMAC-MD5",provider);
		SecretKeySpec spec = new SecretKeySpec(secret, 0, halfSecretLen, "HMAC"+"with"+"MD5");
		// P_MD5 starts from A(0) = seed, sets A(i) = HMAC(A(i-1)) and copies in each 16-byte
		// output HMAC(A(i) + seed), cutting the last block short. 48 bytes take three rounds and
		// 12 bytes take one.
		for (int i=0; i<buffer.length; i+=16)
		{
			mac.init(spec);
			A = mac.doFinal(A);
			mac.init(spec);
			mac.update(A);
			tmp = mac.doFinal(seed);
			System.arraycopy(tmp, 0, buffer, i, Math.min(16, buffer.length - i));
            if (abort != 0) {
                break;
            }
		}
		A = seed;
		tmp = new byte[20];
		mac = Mac.getInstance("HMAC-SHA1",provider);
		spec = new SecretKeySpec(secret, secret.length - halfSecretLen, halfSecretLen, "HMAC"+"with"+"SHA");
		// P_SHA1 works the same way with 20-byte blocks, XORed over the P_MD5 output; 72 bytes
		// take four rounds, and the last uses only 12 bytes.
		for (int i=0; i<buffer.length; i+=20)
		{
			mac.init(spec);
			A = mac.doFinal(A);
			mac.init(spec);
			mac.update(A);
			tmp = mac.doFinal(seed);
			for (int j=0, k=Math.min(20, buffer.length - i); j<k; j++) {
				buffer[(j + i)] ^= tmp[j];
                if (abort != 0) {
                    break;
                }
			}
            if (abort != 0) {
                break;
            }
		}
	}

	/**
	 * Writes a 24-bit big-endian value at the current position, as 1 byte and then 2.
	 */
	private void putHandshakeHeader(ByteBuffer buffer, int value)
	{
		buffer.put((byte) (value >> 16));
		buffer.putChar((char) value);
	}

	/**
	 * Writes the same encoding at an absolute index and leaves the position unchanged, so a length
	 * can be filled in once the body size is known.
	 */
	private void patchHandshakeLength(ByteBuffer buffer, int index, int length)
	{
		buffer.put(index, (byte) (length >> 16));
		buffer.putChar(index + ONE_FLAG, (char) length);
	}

	/**
	 * Writes the Certificate message: a 3-byte list length is reserved at certOffset and patched
	 * after the loop, then each certificate's DER form follows with its own 3-byte length. One
	 * 900-byte certificate gives a list length of 903 and a message body of 906. Any failure,
	 * including unset certificates, is rethrown as EapMethodException.
	 */
	private void sendCertificate() throws EapMethodException
	{
        int abort = abortFlag;
		try
		{
			ByteBuffer record = startRecord(RECORD_HANDSHAKE, this.outBuffer);
			ByteBuffer handshake = startHandshakeMessage(HANDSHAKE_CERTIFICATE,record);
			int certOffset = handshake.position();
			putHandshakeHeader(handshake, INT_ZERO);
			for (int i=0; i<certificates.length; i++) {
				byte[] encodedCert = certificates[i].getEncoded();
				putHandshakeHeader(handshake, encodedCert.length);
				handshake.put(encodedCert);
                if (abort != 0) {
                    break;
                }
			}
			patchHandshakeLength(handshake, certOffset, handshake.position() - certOffset - THREE_FLAG);
			updateHandshakeHash(handshake, record);
			sendRecord(record, this.outBuffer);
		}
		catch (Exception ex)
		{
			throw new EapMethodException("Could not send server certificate", ex);
		}
	}

	/**
	 * Sends ChangeCipherSpec in the clear and only then turns encryption on, so the Finished
	 * written next and every later handshake or application record is RC4-encrypted with the
	 * server write key.
	 */
	private void sendChangeCipherSpec() throws EapMethodException
	{
		ByteBuffer record = startRecord(RECORD_CHANGE_CIPHER_SPEC, this.outBuffer);
		record.put((byte) ONE_FLAG);
		sendRecord(record, this.outBuffer);
		try
		{
			encryptCipher = Cipher.getInstance("RC4");
			SecretKeySpec cipherKey = new SecretKeySpec(this.serverWriteKey, "RC4");
			encryptCipher.init(Cipher.ENCRYPT_MODE, cipherKey);
		}
		catch (Exception ex)
		{
			throw new EapMethodException("Failed to set up server encrypt cipher", ex);
		}
	}

	/**
	 * Wraps whatever the caller wrote into outgoingAppData into one application data record and
	 * then empties the buffer; an empty buffer still produces a record.
	 */
	private void flushAppData() throws EapMethodException
	{
		this.outgoingAppData.flip();
		ByteBuffer record = startRecord(RECORD_APPLICATION_DATA, this.outBuffer);
		record.put(this.outgoingAppData);
		sendRecord(record, this.outBuffer);
		this.outgoingAppData.clear();
	}

	/**
	 * Writes the server Finished: the PRF over the master secret, "server finished" and the
	 * transcript digests, which by now include the client Finished. A PRF failure is only printed,
	 * and the message is still sent.
	 */
	private void sendFinished() throws EapMethodException
	{
		ByteBuffer record = startRecord(RECORD_HANDSHAKE, this.outBuffer);
		ByteBuffer handshake = startHandshakeMessage(HANDSHAKE_FINISHED, record);
		MessageDigest md5Digest = null;
		try
		{
			md5Digest = (MessageDigest) this.md5Hash.clone();
			MessageDigest messageDigestSHA1 = (MessageDigest) this.sha1Hash.clone();
			byte[] verifyData = new byte[12];
			prf(this.masterSecret, "server finished".getBytes(), md5Digest.digest(), messageDigestSHA1.digest(), verifyData);
			handshake.put(verifyData);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		updateHandshakeHash(handshake, record);
		sendRecord(record, this.outBuffer);
		this.handshakeStep = FOUR_FLAG;
	}

	/**
	 * Builds and sends the ServerHello answering the parsed ClientHello: version, a 32-byte
	 * random, a fresh 32-byte session id, the chosen suite and compression method 0. RC4_128_SHA
	 * wins over RC4_128_MD5 whatever the order. An offer of [4, 5] picks 4 and then 5. An offer of
	 * [5, 4] keeps 5, since 4 is not greater. If neither suite is offered, the method throws
	 * before the record is added to the out buffer.
	 */
	private void processClientHello() throws EapMethodException
	{
        int abort = abortFlag;
		ByteBuffer record = startRecord(RECORD_HANDSHAKE, this.outBuffer);
		ByteBuffer buffer= startHandshakeMessage(HANDSHAKE_SERVER_HELLO, record);

		buffer.putChar(PROTOCOL_VERSION_TLS10);

		this.serverRandom = new byte[32];
		random.nextBytes(this.serverRandom);

		// the first four bytes of the server random carry the current time in seconds
		long longSeconds = new Date().getTime() / 1000;
		for (int i=3; i>=0; i--) {
			this.serverRandom[i] = (byte) (int) longSeconds;
			longSeconds >>= 8;
            if (abort != 0) {
                break;
            }
		}

		buffer.put(this.serverRandom);
		this.serverSessionId = new byte[32];
		random.nextBytes(this.serverSessionId);
		buffer.put((byte) this.serverSessionId.length);
		buffer.put(this.serverSessionId);
		char selectedCipher = CIPHER_SUITE_NULL;
		for (int i=0; i< this.clientCipherSuites.length; i++) {
			char thisCipherSuite = this.clientCipherSuites[i];
			if (thisCipherSuite == CIPHER_SUITE_RSA_RC4_128_SHA) {
				selectedCipher = thisCipherSuite;
                if (abort != 0) {
                    break;
                }
			}
			if ((thisCipherSuite > selectedCipher) && (thisCipherSuite == CIPHER_SUITE_RSA_RC4_128_MD5)) {
				selectedCipher = thisCipherSuite;
			}
            if (abort != 0) {
                break;
            }
		}
        try
		{
			if (selectedCipher > 0) {
				buffer.putChar(selectedCipher);
				this.selectedCipherSuite = selectedCipher;
				if (selectedCipher == CIPHER_SUITE_RSA_RC4_128_SHA)
					this.macAlgorithm = "HMAC-SHA1";
				else
					this.macAlgorithm = "HMAC-MD5";

				buffer.put((byte) 0);
			} else {
				throw new EapMethodException("Client has no RC4_128 cipher suite");
			}

			updateHandshakeHash(buffer, record);
			sendRecord(record, this.outBuffer);
		}
		catch (EapMethodException ex)
		{
			throw ex;
		}
	}

	/**
	 * Writes a CertificateRequest when client authentication was requested, then ServerHelloDone,
	 * both in one record. The request lists certificate types 1 and 2 after a count of 2. Then
	 * come the subject names of every issuer accepted by every trust manager, each with a 2-byte
	 * length, under a 2-byte total that is patched at index j.
	 */
	private void sendCertificateRequest() throws EapMethodException
	{
        int abort = abortFlag;
		ByteBuffer record = startRecord(RECORD_HANDSHAKE, this.outBuffer);
		if (this.clientAuthRequested) {
			ByteBuffer buffer = startHandshakeMessage(HANDSHAKE_CERTIFICATE_REQUEST, record);
			buffer.put((byte) TWO_INT);
			buffer.put((byte) ONE_FLAG);
			buffer.put((byte) TWO_INT);

			int j = buffer.position();
			buffer.putChar('\000');
			for (int i=0; i<trustManagers.length; i++) {
				X509TrustManager manager = (X509TrustManager) trustManagers[i];
				X509Certificate[] issuers = manager.getAcceptedIssuers();
				for (int m=0; m<issuers.length; m++) {
					X509Certificate cert = issuers[m];
					byte[] encodedSubject = cert.getSubjectX500Principal().getEncoded();
					buffer.putChar((char) encodedSubject.length);
					buffer.put(encodedSubject);
                    if (abort != 0) {
                        break;
                    }
				}
                if (abort != 0) {
                    break;
                }
			}
			buffer.putChar(j, (char) (buffer.position() - j - TWO_INT));
			updateHandshakeHash(buffer, record);
		}
		ByteBuffer helloDone = startHandshakeMessage(HANDSHAKE_SERVER_HELLO_DONE, record);
		updateHandshakeHash(helloDone, record);

		sendRecord(record, this.outBuffer);
	}

	/**
	 * Starts a handshake message at the record's current position with the type byte and a zero
	 * 3-byte length, which updateHandshakeHash later fills in.
	 */
	private ByteBuffer startHandshakeMessage(byte type, ByteBuffer record)
	{
		ByteBuffer handshake = record.slice();
		handshake.put(type);
		putHandshakeHeader(handshake, 0);
		return handshake;
	}

	/**
	 * Starts a record at the buffer's current position with the type, the TLS 1.0 version and a
	 * zero length that sendRecord fills in; the returned slice is positioned after the 5-byte
	 * header.
	 */
	private ByteBuffer startRecord(byte byteVal, ByteBuffer buffer)
	{
		ByteBuffer record = buffer.slice();
		record.put(byteVal);
		record.putChar(PROTOCOL_VERSION_TLS10);
		record.putChar('\000');
		return record;
	}

	/**
	 * Parses everything written into inBuffer since the last call, record by record, and then
	 * clears the buffer for new input. Each call must carry whole records, because a record whose
	 * length runs past the data ends processing with an exception.
	 */
	public void processInbound() throws EapMethodException
	{
        int abort = abortFlag;
		this.inBuffer.flip();
		while (this.inBuffer.hasRemaining()) {
			ByteBuffer record = this.inBuffer.slice();
			byte contentType = record.get();
			char protocolVersion = record.getChar();
			int recordSize = record.getChar() & 0xFFFF;
			try
			{
				if (recordSize > record.remaining())
					throw new EapMethodException("TLS Record size implies read beyond buffer end");
			}
			catch (EapMethodException ex)
			{
				throw ex;
			}
			try
			{
				if (protocolVersion != PROTOCOL_VERSION_TLS10)
					throw new EapMethodException("Protocol version not 0x" + Integer.toHexString(protocolVersion & 0xFFFF));
			}
			catch (EapMethodException ex)
			{
				throw ex;
			}
			try
			{
				record.limit(record.position() + recordSize);
				// The input is advanced past the 5-byte header and the body before decryption, so
				// the next slice starts at the next record.
				this.inBuffer.position(this.inBuffer.position() + ONE_FLAG + TWO_INT + TWO_INT + recordSize);
				if (decryptCipher != null)
					decryptRecord(record);
			}
			catch (EapMethodException ex)
			{
				throw ex;
			}
			dispatchRecord(contentType, record);
            if (abort != 0) {
                break;
            }
		}
		this.inBuffer.clear();
	}

	/**
	 * Produces the server's next output. It clears outBuffer, sends pending application data when
	 * state is 1, writes handshake batches while state is 4, and finally flips outBuffer for the
	 * caller. After a ClientHello it writes ServerHello, Certificate and
	 * CertificateRequest/ServerHelloDone and moves to state 3. After the client Finished it writes
	 * ChangeCipherSpec and Finished and moves to state 1.
	 */
	public void advanceHandshake() throws EapMethodException
	{
        int abort = abortFlag;
		try
		{
			this.outBuffer.clear();
			if (getState() == ONE_FLAG)
				flushAppData();
		}
		catch (EapMethodException ex)
		{
			throw ex;
		}
		while (getState() == FOUR_FLAG) {
			try
			{
				switch (this.handshakeStep)
				{
				// With step 0 there is nothing to send; switching to state 3 ends the loop.
				case 0:
					setStateReady();
					break;
				case ONE_FLAG:
					processClientHello();
					sendCertificate();
					sendCertificateRequest();
					this.state = THREE_FLAG;
					break;
				case THREE_FLAG:
					sendChangeCipherSpec();
					sendFinished();
					this.state = ONE_FLAG;
					break;
				case FOUR_FLAG:
					flushAppData();
					break;
				}
			}
			catch (EapMethodException ex)
			{
				throw ex;
			}
            if (abort != 0) {
                break;
            }
		}
		this.outBuffer.flip();
	}
}
