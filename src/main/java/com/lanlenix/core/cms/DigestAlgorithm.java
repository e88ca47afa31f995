package com.lanlenix.core.cms;

import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.digests.MD2Digest;
import org.bouncycastle.crypto.digests.MD5Digest;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.digests.SHA224Digest;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.digests.SHA384Digest;
import org.bouncycastle.crypto.digests.SHA512Digest;

/**
 * Digest algorithms used in cryptography 
 */
public enum DigestAlgorithm {

	SHA1("SHA1", "1.3.14.3.2.26", SHA1Digest.class), 
	SHA224("SHA224", "2.16.840.1.101.3.4.2.4", SHA224Digest.class), 
	SHA256("SHA256", "2.16.840.1.101.3.4.2.1", SHA256Digest.class), 
	SHA384("SHA384", "2.16.840.1.101.3.4.2.2", SHA384Digest.class), 
	SHA512("SHA512", "2.16.840.1.101.3.4.2.3", SHA512Digest.class), 
	MD2("MD2", "1.2.840.113549.2.2", MD2Digest.class), 
	MD5("MD5", "1.2.840.113549.2.5", MD5Digest.class), 
	/**
	 * UNKNOWN has no digest class, so getImplementation returns null for it instead of throwing.
	 */
	UNKNOWN("UnknownAlg", "1.1", null);
	
	private String objectIdentifier;
	private String algName;
	private Class<? extends Digest> digestClass;

	DigestAlgorithm(String algName, String objectIdentifier, Class<? extends Digest> digestClass) {
		this.algName = algName;
		this.objectIdentifier = objectIdentifier;
		this.digestClass = digestClass;
	}

	/**
	 * Create an instance of the BouncyCastle Digest implementation of this algorithm.
	 * @return The corresponding org.bouncycastle.crypto.Digest instance, or null
	 * if it could not be created
	 */
	public Digest getImplementation() {
		// Any failure to instantiate, including the null class of UNKNOWN, is reported as a null
		// result, so callers must check for null.
		try {
			return digestClass.newInstance();
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * Utility method for finding algorithm based on algorithm object 
	 * identifier OID.
	 * @param oid The object identifier to look up
	 * @return The corresponding DigestAlgorithm instance or UNKNOWN if 
	 * no match was found for specified oid.
	 */
	public static DigestAlgorithm getAlgFromOID(String oid) {
		// Linear scan over all constants; comparison is exact string equality on the dotted OID,
		// so a null oid yields UNKNOWN rather than an exception.
		for (DigestAlgorithm candidate : DigestAlgorithm.values()) {
			// A null oid never matches because equals is called on the candidate's non-null
			// identifier.
			if (candidate.getObjectIdentifier().equals(oid)) {
				return candidate;
			}
		}
		return UNKNOWN;
	}
	
	public String getAlgName() {
		return algName;
	}
	
	public String getObjectIdentifier() {
		return objectIdentifier;
	}
	
}
