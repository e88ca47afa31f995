package com.lanlenix.mvpnms.authentication.pki;

/**
 * Class describing a CRL Retrieval request.
 * Only allow instantiation if requester is a PkiHandler
 * 
 */
class RetrieveRequest {
	
	/**
	 * Returned unchanged in the reply and the timeout, so the handler can tie the result to its
	 * CRL storage object.
	 */
	private Object 				payload;
	private CdpInfo 			cdpInfo ;
	final PkiHandler 			owner;


	public RetrieveRequest(PkiHandler ownerIn, CdpInfo cdpInfoIn, Object payloadIn) {
		
		cdpInfo = null;
		payload = null;
		
		owner = ownerIn;
		
		cdpInfo = cdpInfoIn;
		payload = payloadIn;
	}
	
	public CdpInfo getCdpInfo() {

		return cdpInfo;
	}
	
	public Object getPayload() {

		return payload;
	}
	
}
