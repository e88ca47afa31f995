/*
 * Gathers what a signing step needs (location, encoding, text to be signed and hidden data) from
 * request parameters or from the signer's session under "eidsigning", and turns the raw bytes into
 * strings. The fields are set once in the constructor and read through static accessors that take
 * the request as an argument.
 */
package com.lanlenix.mvpnms.authentication.eid;

import com.lanlenix.core.util.bytes.ByteArrays;
import com.lanlenix.mvpnms.controller.authentication.AuthenticationParameters;

import java.io.UnsupportedEncodingException;

class EIDSigningRequest
{
	final EIDSigner signer;
	private String location, encoding;
	private String text, nonVisibleData;

	public EIDSigningRequest(EIDSigner signer, AuthenticationParameters auth)
	{
		this(signer, auth.get("location"), auth.get("encoding"), auth.get("text"), auth.get("nonVisibleData"));
	}

	public EIDSigningRequest(EIDSigner signer, String sessionID)
	{
		this(signer, signer.getSessionValue(sessionID, "eidsigning", "RETURN_URL"), signer.getSessionValue(sessionID, "eidsigning", "ENCODING"), signer.getSessionValue(sessionID, "eidsigning", "TBS_FROM_CLIENT"), signer.getSessionValue(sessionID, "eidsigning", "NONVISIBLEDATA_FROM_CLIENT"));
	}

	private EIDSigningRequest(EIDSigner signer, byte[] locationBytes, byte[] encodingBytes, byte[] textBytes, byte[] nonVisibleDataBytes)
	{
		this.signer = signer;

		// Location and encoding are decoded with the platform default charset; only text and
		// nonVisibleData use the named encoding.
		if (!ByteArrays.isEmpty(locationBytes))
			this.location = new String(locationBytes);

		try
		{
			if (!ByteArrays.isEmpty(encodingBytes))
				this.encoding = new String(encodingBytes);

			// With no text, nonVisibleData stays null even when bytes for it were supplied.
			if (ByteArrays.isEmpty(textBytes))
				return;

			if (this.encoding != null)
			{ // Load tbs and follow up with encoding
				this.text = new String(textBytes, this.encoding);
				if (!ByteArrays.isEmpty(nonVisibleDataBytes))
					this.nonVisibleData = new String(nonVisibleDataBytes, this.encoding);
			}
			else
			{ // no encoding given, use the platform default
				this.text = new String(textBytes);
				if (!ByteArrays.isEmpty(nonVisibleDataBytes))
					this.nonVisibleData = new String(nonVisibleDataBytes);
			}
		} catch (UnsupportedEncodingException ex)
		{
			// For an unsupported encoding name the error is only logged: text and nonVisibleData
			// stay null, while encoding keeps the unsupported name.
			AbstractEID.logger.messageSink.error("Failed to set text-to-be-signed, {0}", ex.getMessage());
		}
	}

	static String getText(EIDSigningRequest r)
	{
		return (r.text);
	}

	static String getLocation(EIDSigningRequest r)
	{
		return (r.location);
	}

	static String getEncoding(EIDSigningRequest r)
	{
		return (r.encoding);
	}

	static String getNonVisibleData(EIDSigningRequest r)
	{
		return (r.nonVisibleData);
	}
}
