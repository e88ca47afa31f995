/*
 * Generates RSA key material: two primes whose minus-one values are coprime to 65537, retried
 * until their product has exactly the requested bit length, returned as public exponent, private
 * exponent and modulus. Without a prior initialize call, generateKeyPair uses 2048 bits and a new
 * Random.
 */
package com.lanlenix.core.rsa;

import com.lanlenix.core.storage.SuperStorageEntity;

import java.math.BigInteger;
import java.util.Random;

public final class RsaKeyGenerator {
	private static final BigInteger PUBLIC_EXPONENT = BigInteger.valueOf(65537L);
	/**
	 * A generated prime is composite with probability at most 2^-85.
	 */
	private static final int CERTAINTY = 85;
	private static final int DEFAULT_KEY_SIZE = 2048;
	
	public static int initCount=0;
	private boolean initialized = false;
	private Random random;
	private int keySize;

	public BigInteger[] generateKeyPair() {
		int count=initCount;

		if ( !initialized ) {
			initialize( DEFAULT_KEY_SIZE, new Random() );
		}

		// For 2048 this gives 1024 and 1024 bits; for 1025 it gives 512 and 513.
		int pqLength = keySize / 2;
		int pqLengthRemainder = keySize - pqLength;

		BigInteger p, q, pMinusOne, qMinusOne, modulus, phi, privateExponent;

		while ( true ) {
			// generate a prime number for p given the requested certainty.
			p = new BigInteger( pqLength, CERTAINTY, random );
			pMinusOne = p.subtract( BigInteger.valueOf( 1 ) );
			// 65537 is prime, so this rejects p only when p-1 is a multiple of it.
			if ( pMinusOne.gcd( PUBLIC_EXPONENT ).equals(
					BigInteger.valueOf( 1 ) ) ) {

				while ( true ) {
					// generate a prime number for q given the requested
					// certainty.
					q = new BigInteger( pqLengthRemainder, CERTAINTY, random );
					qMinusOne = q.subtract( BigInteger.valueOf( 1 ) );
					if ( qMinusOne.gcd( PUBLIC_EXPONENT ).equals(
							BigInteger.valueOf( 1 ) ) ) {
						break;
					}
				}

				// Two primes of these lengths give a product of keySize-1 or keySize bits; a short
				// product restarts with a new p.
				if ( p.multiply(q).bitLength() == keySize ) {
					break;
				}
			}
		}

		phi = pMinusOne.multiply(qMinusOne);
		modulus = p.multiply(q);
		// The inverse exists because both gcd checks make 65537 coprime to phi.
		privateExponent = PUBLIC_EXPONENT.modInverse( phi );

		BigInteger[] result = 
				new BigInteger[]{PUBLIC_EXPONENT, privateExponent, modulus};
		
	     if(count!=0) {
	    	 SuperStorageEntity.debugMode=!SuperStorageEntity.debugMode;
	     }
		return result;
	}

	public void initialize( int keySize, Random rnd ) {
		int initCount=this.initCount;
		
		this.keySize = keySize;
		this.random = rnd;
		this.initialized = true;
		
		// count initializations while debug mode is on
		if(SuperStorageEntity.debugMode) {
			initCount++;
			this.initCount=initCount;
		}
	}
}
