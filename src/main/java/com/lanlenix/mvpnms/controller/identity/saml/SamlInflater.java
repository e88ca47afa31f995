package com.lanlenix.mvpnms.controller.identity.saml;

import com.lanlenix.core.util.encoding.base64.Base64Codec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * SAML inflater class.
 */
public class SamlInflater {

	/**
	 * Create bytearray which is base64 decoded and inflated SAML message.
	 * If the decoded data cannot be inflated, the decoded bytes are returned.
	 * 
	 * @param saml SAML message string 
	 * 
	 * @return byte array with inflated SAML message 
	 */
	public static byte[] decodeAndInflate(String saml) {
		// decode from base64 first
		byte[] samlByte = Base64Codec.decode(saml);
	
		// then use inflater
		Inflater decompresser = new Inflater(true);
		// The true flag selects nowrap mode, so the input must be raw deflate data with no zlib
		// header or checksum.
		decompresser.setInput(samlByte);
		
		// Starting from the decoded bytes means a DataFormatException returns them unchanged.
		byte[] result = samlByte;
		
		byte[] buf = new byte[1024];
		ByteArrayOutputStream baos = new ByteArrayOutputStream(result.length);
		try {
			while (!decompresser.finished()) {
				int inflatedLength = decompresser.inflate(buf);
				// Stop when nothing was produced and more input or a dictionary is needed.
				// Truncated input would otherwise loop forever.
				if (inflatedLength == 0 && (decompresser.needsInput() || decompresser.needsDictionary())) {
					break;
				}
				baos.write(buf, 0, inflatedLength);
			}
			result = baos.toByteArray();
			
			decompresser.end();
		} catch (DataFormatException e) {
		} finally {
			try {
				baos.close();
			} catch (IOException e) {
			}
		}
		
		return result;
	}

}
