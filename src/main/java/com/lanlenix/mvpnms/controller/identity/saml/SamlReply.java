package com.lanlenix.mvpnms.controller.identity.saml;

/**
 * This class represents data of a parsed SAML reply.
 *
 */
public class SamlReply {

	/** Success of operation */
	public static final int SUCCESS = 0;
	/** Error during operation */
	public static final int ERROR = 1;
	/** Type unknown */
	public static final int TYPE_UNKNOWN = 2;
	/** Produce response */
	public static final int PRODUCE = 3;
	/** Consume response */
	public static final int CONSUME = 4;
	
	/** Type of reply */
	private int type = 0;
	
	/** Status code */
	private int statusCode = 0;
	
	/** Data */
	private byte[] data = null;
	
	/** session id */
	private String sessionId = null;
	
	/** User id from SAML */
	private String userId = null;
	
	/** relayState */
	private String relayState = null;
	
	/** Issuer */
	private String issuer;
	
	/** InResponseTo from SAML */
	private String inResponseTo;
	
	/** Recipient from SAML */
	private String recipient;
	
	/** assertion id */
	private String assertionId;

	/** name id */
	private String nameId;
	
	/**
	 * Default constructor
	 */
	public SamlReply() {
		// nothing
	}
	
	/**
	 * Constructor with type set
	 * 
	 * @param type type
	 */
	public SamlReply(int type) {
		// Any int is kept without a range check, and values that match no case print as UNDEFINED
		// in toString.
		this.type = type;
	}

	/**
	 * @return the sessionId
	 */
	public String getSessionId() {
		return sessionId;
	}

	/**
	 * @param sessionId the sessionId to set
	 */
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	/**
	 * @return the type
	 */
	public int getType() {
		// A reply built with the no-argument constructor has type 0, which equals SUCCESS.
		return type;
	}

	/**
	 * @param type the type to set
	 */
	public void setType(int type) {
		this.type = type;
	}
	
	/**
	 * @return string representation
	 */
	@Override
	public String toString() {
		String typeDescr = "SAMLReply ";
		// Only CONSUME adds the user id. For the handled types, UNDEFINED replaces the session id
		// when it is null. TYPE_UNKNOWN has no case of its own and falls to the default branch
		// with every other value.
		switch (type) {
			case SamlReply.SUCCESS:
				typeDescr += "(type=Success, ";
				
				if (sessionId != null) {
					typeDescr += "sessionId=" + sessionId + ")";
				} else {
					typeDescr += "UNDEFINED)";
				}
				
				break;
			case SamlReply.ERROR:
				typeDescr += "(type=Error, ";
				
				if (sessionId != null) {
					typeDescr += "sessionId=" + sessionId + ")";
				} else {
					typeDescr += "UNDEFINED)";
				}
				
				break;
			case SamlReply.PRODUCE:
				typeDescr += "(type=Produce, ";
				
				if (sessionId != null) {
					typeDescr += "sessionId=" + sessionId + ", ";
				} else {
					typeDescr += "UNDEFINED)";
				}
				
				typeDescr += ")";
				
				break;
				
			case SamlReply.CONSUME:
				typeDescr += "(type=Consume, ";
				
				if (userId != null) {
					typeDescr += "user id=" + userId + ", ";
				}
				
				if (sessionId != null) {
					typeDescr += "sessionId=" + sessionId + ")";
				} else {
					typeDescr += "UNDEFINED)";
				}
				
				break;
				
			default:
				typeDescr += "(type=UNDEFINED)";
		}
		
		return typeDescr;
	}

	/**
	 * @return the userId
	 */
	public String getUserId() {
		return userId;
	}

	/**
	 * @param userId the userId to set
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * @return the relayState
	 */
	public String getRelayState() {
		return relayState;
	}

	/**
	 * @param relayState the relayState to set
	 */
	public void setRelayState(String relayState) {
		this.relayState = relayState;
	}

	/**
	 * @return the statusCode
	 */
	public int getStatusCode() {
		// The status code is 0 unless it is set, and it is separate from type.
		return statusCode;
	}

	/**
	 * @param statusCode the statusCode to set
	 */
	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	/**
	 * @return the data
	 */
	public byte[] getData() {
		// This returns the stored array itself, so changes made by the caller show in this reply.
		return data;
	}

	/**
	 * @param data the data to set
	 */
	public void setData(byte[] data) {
		// The caller's array is kept by reference, not copied.
		this.data = data;
	}

	/**
	 * @param issuer the issuer to set
	 */
	public void setIssuer(String issuer) {
		this.issuer = issuer;
	}

	/**
	 * @return the issuer
	 */
	public String getIssuer() {
		return issuer;
	}

	/**
	 * @return the inResponseTo
	 */
	public String getInResponseTo() {
		return inResponseTo;
	}

	/**
	 * @param inResponseTo the inResponseTo to set
	 */
	public void setInResponseTo(String inResponseTo) {
		this.inResponseTo = inResponseTo;
	}

	/**
	 * @return the assertionId
	 */
	public String getAssertionId() {
		return assertionId;
	}

	/**
	 * @param assertionId the assertionId to set
	 */
	public void setAssertionId(String assertionId) {
		this.assertionId = assertionId;
	}

	/**
	 * @return the recipient
	 */
	public String getRecipient() {
		return recipient;
	}

	/**
	 * @param recipient the recipient to set
	 */
	public void setRecipient(String recipient) {
		this.recipient = recipient;
	}

	/**
	 * @return the nameId
	 */
	public String getNameId() {
		return nameId;
	}

	/**
	 * @param nameId the nameId to set
	 */
	public void setNameId(String nameId) {
		this.nameId = nameId;
	}

}
