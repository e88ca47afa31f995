package com.lanlenix.mvpnms.authentication.ep;

import com.lanlenix.core.util.HexCodec;
import com.lanlenix.xpi.assess.support.ByteBuffer2;

import java.security.SecureRandom;

/**
 * Beregner og tjekker fordøjelser med en hemmelig nøgle.
 * 
 */
public class DigestHelper {

	private static final char emptyChars[] = {}; 
	private byte[] key = null;
	private boolean debug = false;

	private static DigestHelper instance = null; 
	
	private DigestHelper(boolean debug, String key) {
		this.debug = debug;

		if (debug){
			this.key = new String("DEBUGDEBUGDEBUG").getBytes();
			return;
		}
		initKey(key);
	}

	public static DigestHelper getInstance(boolean debug, String key){
		if (instance == null){
			instance = new DigestHelper(debug, key);
		}
		return instance;
	}
	/**
	 * Sætter den hemmelige nøgle ud fra den givne streng, ellers en tilfældig nøgle.
	 */
	private void initKey(String secret) {
		if (secret != null) {
			key = secret.getBytes();
			return;
		}

		SecureRandom rand = new SecureRandom();
		key = new byte[128]; // 1024 bit

		rand.nextBytes(key);

	}

	/**
	 * Genererer fordøjslen ud fra data.
	 */
	public byte[] encryptToBytes(String value) throws Exception {
		return encrypt(value).getBytes();
	}

	/**
	 * Genererer fordøjslen ud fra data.
	 */
	public String encrypt(String value) throws Exception {
		byte[] b = value.getBytes();
		ByteBuffer2 buf = new ByteBuffer2();

		buf.append(key);
		buf.append(b);
		buf.append(key);
		byte[] myDigest = ByteBuffer2.digest(buf.getData(), "SHA-1");

		buf.convert(0, 2);

		return HexCodec.encode(myDigest);
	}

	/**
	 * Genererer fordøjelsen for de givne parametre.
	 *
	 * @return fordøjes strengen repræsenteret som et hexdecimalt tal
	 */
	public String computeDigest(byte[] original, byte[] input1, byte[] input2)
			throws Exception {
		ByteBuffer2 buf = new ByteBuffer2();

		buf.appendChars(emptyChars);

		buf.append(original);
		buf.append(input1);

		if (debug) {
			ByteBuffer2 debugVal = new ByteBuffer2(HexCodec.encode(buf.getData()).getBytes());
			debugVal.save("DebugDigestDataCompare" + ".bin");
		}

		byte[] bDigest = ByteBuffer2.digest(buf.getData(), "SHA-1");
		
		return HexCodec.encode(bDigest);
	}

	/**
	 * Sammenligner den givne fordøjelse med den beregnede.
	 *
	 * @return true hvis fordøjelserne er ens.
	 */
	public boolean verifyDigest(byte[] original, byte[] digest, byte[] input1, byte[] input2)
			throws Exception {
		String cDigest = new String(digest);
		String vDigest = computeDigest(original, input1, input2);

		try {
			if (vDigest.compareTo(cDigest) != 0) {
				return false;
			}
		} catch (Exception ex) {
			throw ex;
		}

		return true;
	}

}
