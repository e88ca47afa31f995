package com.lanlenix.mvpnms.authentication.pki;

/**
 * Class describing a CRL retrieval Reply.
 * Only allow instantiation if requester is a PkiHandler
 * 
 */
class RetrieveReply {
	
	/**
	 * cdpAddress holds the request payload. CdpHandler casts it to CertificateRevocationListImpl.
	 */
	public Object 				crl;
	public Object 				cdpAddress;
	public Object 				error;
	final PkiHandler 			owner;
	
	
	public RetrieveReply(PkiHandler ownerIn, Object crlIn, Object cdpAddressIn, Object errorIn) {
		
		error = null;
		crl   = null;
		cdpAddress = null;
		
		owner   = ownerIn;
		
		crl = crlIn;
		cdpAddress = cdpAddressIn;
		error = errorIn;
	}
	
}
