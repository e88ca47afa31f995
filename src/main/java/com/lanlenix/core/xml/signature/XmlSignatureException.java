package com.lanlenix.core.xml.signature;

/**
 * Thrown when an XML document cannot be signed, serialized or checked.
 */
public class XmlSignatureException extends Exception {

	/**
	 * A checked exception, so callers of sign, verify and serialize must handle it.
	 */
	public XmlSignatureException(String message) {
		super(message);
	}

	public XmlSignatureException(String message, Throwable cause) {
		super(message, cause);
	}
}
