package com.lanlenix.core.sha1;

import org.bouncycastle.crypto.digests.MD4Digest;

/**
 * MD4 (RFC 1320) of a byte array, computed by BouncyCastle's MD4Digest.
 */
public class Md4Digest {
	public byte[] digest(byte[] input) {
		MD4Digest md4 = new MD4Digest();
		// A null input throws NullPointerException here. The result is 16 bytes.
		md4.update(input, 0, input.length);
		byte[] result = new byte[md4.getDigestSize()];
		md4.doFinal(result, 0);
		return result;
	}
}
