/*
 * Makes hex SHA-1 digests. digestString hashes its input between two copies of a key, while
 * digestData and verifyDigest hash two byte arrays with no key. One instance is shared and its key
 * is fixed when that instance is built, so forceRandomKey must be set before the first getInstance
 * call.
 */
package com.lanlenix.mvpnms.authentication.csagent;

import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.util.HexCodec;
import com.lanlenix.xpi.assess.support.ByteBuffer2;

import java.security.MessageDigest;
import java.security.SecureRandom;

public class DigestSigner
{
	private static CoreLogger	log;
	private static DigestSigner	instance	= null;
	private byte[]				key			= null;
	private boolean				debug		= false;
	/**
	 * Read only while the shared instance is being built. When true, the key becomes 128 random
	 * bytes whatever key or debug flag is given.
	 */
	public static boolean forceRandomKey;
	
	private DigestSigner(boolean debug, String key)
	{
		this.debug = debug;
		// Debug mode uses a fixed built-in key unless forceRandomKey is set, in which case initKey
		// replaces it with random bytes.
		if (debug)
		{
			this.key = new String("DEBUGDEBUGDEBUG").getBytes();
			if(forceRandomKey)
				initKey(key);
		}
		else
			initKey(key);
	}
	
	public static DigestSigner getInstance(boolean debug, String key)
	{
		// Only the first call's arguments count; later calls return the same instance and ignore
		// debug and key.
		if(instance == null)	
			instance = new DigestSigner(debug,key);
		return instance;
	}

	private static final char[] CHARS={};

	// Uses the given key, or 128 random bytes when none is given or forceRandomKey is set
	private void initKey(String givenKey)
	{
		if(givenKey!=null)
		{
			key=givenKey.getBytes();
			if(forceRandomKey)
			{
				SecureRandom secrand = new SecureRandom();
				key = new byte[128];
				secrand.nextBytes(key);
			}
		}
		else
		{	
			SecureRandom secrand = new SecureRandom();
			key = new byte[128];
			secrand.nextBytes(key);
		}
	}
	
	public byte[] digestToBytes(String input) throws Exception
	{
		// Returns the bytes of the hex text rather than the raw digest.
		return digestString(input).getBytes();
	}

	public String digestString(String input) throws Exception
	{
		byte[] binput = input.getBytes();
		ByteBuffer2 bbuf = new ByteBuffer2();
		bbuf.append(key);
		bbuf.append(binput);
		bbuf.append(key);
		// The key on both sides means the same input gives a different digest under a different
		// key.
		byte[] bd = ByteBuffer2.digest(bbuf.getData(), "SHA-1");
		bbuf.convert(0, 2);
		return (HexCodec.encode(bd));
	}

	public String digestData(byte[] input1, byte[] input2, byte[] digest)
			throws Exception
	{
		ByteBuffer2 bbuf = new ByteBuffer2();
		bbuf.appendChars(CHARS);
		bbuf.append(input1);
		bbuf.append(input2);
		
		// In debug mode the hex of the bytes about to be hashed is saved, before hashing, to a
		// file named by a relative path.
		if(debug)
			new ByteBuffer2(HexCodec.encode(bbuf.getData()).getBytes()).save("DebugDigestDataCompare.bin");
		
		return (HexCodec.encode(ByteBuffer2.digest(bbuf.getData(), "SHA-1")));
	}

	public boolean verifyDigest(byte[] original, byte[] digest, byte[] input1,
			byte[] input2) throws Exception
	{
		String od = new String(digest);
		// Argument order matters: original is hashed first and input1 second, and the result is
		// compared as text with the given digest through MessageDigest.isEqual.
		String nd = digestData(original, input1, input2);
		try
		{
			if(MessageDigest.isEqual(nd.getBytes(), od.getBytes())) return true;
			else return false;
		}
		catch (Exception e)
		{
			throw e;
		}
	}
}
