/*
 * Collects the fixed strings used to build and read SAML 1.x and 2.0 messages and WS-Federation
 * sign-in exchanges. They cover namespace URIs with preferred prefixes, name identifier formats,
 * confirmation methods, status codes, authentication context classes, claim names and query
 * parameter names. The values must match what the other party sends, so none of them can be
 * altered freely.
 */
package com.lanlenix.mvpnms.controller.identity.saml;

public final class SamlConstants
{

	/**
	 * Namespaces and prefixes come in pairs. The prefix is only the name used when writing
	 * elements; matching must compare the namespace URI.
	 */
	public static final String NS_ASSERTION_2_0 = "urn:oasis:names:tc:SAML:2.0:assertion";
	public static final String PREFIX_SAML_2 = "saml";

	public static final String NS_PROTOCOL_2_0 = "urn:oasis:names:tc:SAML:2.0:protocol";
	public static final String PREFIX_SAMLP_2 = "samlp";

	/**
	 * The SAML 1.0 prefixes repeat the 2.0 ones, so one XML element scope cannot bind both
	 * versions under these prefixes.
	 */
	public static final String NS_ASSERTION_1_0 = "urn:oasis:names:tc:SAML:1.0:assertion";
	public static final String PREFIX_SAML_1 = "saml";

	public static final String NS_PROTOCOL_1_0 = "urn:oasis:names:tc:SAML:1.0:protocol";
	public static final String PREFIX_SAMLP_1 = "samlp";

	public static final String NS_XMLDSIG = "http://www.w3.org/2000/09/xmldsig#";
	public static final String PREFIX_XMLDSIG = "ds";

	public static final String NS_XMLENC = "http://www.w3.org/2001/04/xmlenc#";
	public static final String PREFIX_XMLENC = "xenc";

	public static final String NS_WS_POLICY = "http://schemas.xmlsoap.org/ws/2004/09/policy";
	public static final String PREFIX_WS_POLICY = "wsp";

	public static final String NS_WS_ADDRESSING = "http://schemas.xmlsoap.org/ws/2004/08/addressing";
	public static final String PREFIX_WS_ADDRESSING = "wsa";

	public static final String NS_WS_TRUST = "http://schemas.xmlsoap.org/ws/2005/02/trust";
	public static final String PREFIX_WS_TRUST = "wst";

	/**
	 * The first four formats use the SAML 1.1 URN and the last four the 2.0 URN, so a format must
	 * be compared against the exact constant rather than a version pattern.
	 */
	public static final String NAMEID_UNSPECIFIED = "urn:oasis:names:tc:SAML:1.1:nameid-format:unspecified";
	public static final String NAMEID_EMAIL = "urn:oasis:names:tc:SAML:1.1:nameid-format:emailAddress";
	public static final String NAMEID_X509_SUBJECT = "urn:oasis:names:tc:SAML:1.1:nameid-format:X509SubjectName";
	public static final String NAMEID_WINDOWS_DOMAIN = "urn:oasis:names:tc:SAML:1.1:nameid-format:WindowsDomainQualifiedName";
	public static final String NAMEID_KERBEROS = "urn:oasis:names:tc:SAML:2.0:nameid-format:kerberos";
	public static final String NAMEID_ENTITY = "urn:oasis:names:tc:SAML:2.0:nameid-format:entity";
	public static final String NAMEID_PERSISTENT = "urn:oasis:names:tc:SAML:2.0:nameid-format:persistent";
	public static final String NAMEID_TRANSIENT = "urn:oasis:names:tc:SAML:2.0:nameid-format:transient";

	/**
	 * With bearer confirmation, presenting the assertion is enough; holder-of-key also requires
	 * proof of possession of a key.
	 */
	public static final String CM_HOLDER_OF_KEY = "urn:oasis:names:tc:SAML:2.0:cm:holder-of-key";
	public static final String CM_SENDER_VOUCHES = "urn:oasis:names:tc:SAML:2.0:cm:sender-vouches";
	public static final String CM_BEARER = "urn:oasis:names:tc:SAML:2.0:cm:bearer";

	public static final String STATUS_SUCCESS = "urn:oasis:names:tc:SAML:2.0:status:Success";
	public static final String STATUS_REQUESTER = "urn:oasis:names:tc:SAML:2.0:status:Requester";
	public static final String STATUS_RESPONDER = "urn:oasis:names:tc:SAML:2.0:status:Responder";
	public static final String STATUS_VERSION_MISMATCH = "urn:oasis:names:tc:SAML:2.0:status:VersionMismatch";

	public static final String ATTRNAME_FORMAT_BASIC = "urn:oasis:names:tc:SAML:2.0:attrname-format:basic";

	/**
	 * SAML_VERSION is the Version attribute value for 2.0 messages. The AC_ constants that follow
	 * are authentication context class references describing how the user authenticated.
	 */
	public static final String SAML_VERSION = "2.0";
	public static final String AC_INTERNET_PROTOCOL = "urn:oasis:names:tc:SAML:2.0:ac:classes:InternetProtocol";
	public static final String AC_INTERNET_PROTOCOL_PASSWORD = "urn:oasis:names:tc:SAML:2.0:ac:classes:InternetProtocolPassword";
	public static final String AC_KERBEROS = "urn:oasis:names:tc:SAML:2.0:ac:classes:Kerberos";
	public static final String AC_MOBILE_ONE_FACTOR_UNREGISTERED = "urn:oasis:names:tc:SAML:2.0:ac:classes:MobileOneFactorUnregistered";
	public static final String AC_MOBILE_TWO_FACTOR_UNREGISTERED = "urn:oasis:names:tc:SAML:2.0:ac:classes:MobileTwoFactorUnregistered";
	public static final String AC_MOBILE_ONE_FACTOR_CONTRACT = "urn:oasis:names:tc:SAML:2.0:ac:classes:MobileOneFactorContract";
	public static final String AC_MOBILE_TWO_FACTOR_CONTRACT = "urn:oasis:names:tc:SAML:2.0:ac:classes:MobileTwoFactorContract";
	public static final String AC_PASSWORD = "urn:oasis:names:tc:SAML:2.0:ac:classes:Password";
	public static final String AC_PASSWORD_PROTECTED_TRANSPORT = "urn:oasis:names:tc:SAML:2.0:ac:classes:PasswordProtectedTransport";
	public static final String AC_PREVIOUS_SESSION = "urn:oasis:names:tc:SAML:2.0:ac:classes:PreviousSession";
	public static final String AC_X509 = "urn:oasis:names:tc:SAML:2.0:ac:classes:X509";
	public static final String AC_PGP = "urn:oasis:names:tc:SAML:2.0:ac:classes:PGP";
	public static final String AC_SPKI = "urn:oasis:names:tc:SAML:2.0:ac:classes:SPKI";
	public static final String AC_XMLDSIG = "urn:oasis:names:tc:SAML:2.0:ac:classes:XMLDSig";
	public static final String AC_SMARTCARD = "urn:oasis:names:tc:SAML:2.0:ac:classes:Smartcard";
	public static final String AC_SMARTCARD_PKI = "urn:oasis:names:tc:SAML:2.0:ac:classes:SmartcardPKI";
	public static final String AC_SOFTWARE_PKI = "urn:oasis:names:tc:SAML:2.0:ac:classes:SoftwarePKI";
	public static final String AC_TELEPHONY = "urn:oasis:names:tc:SAML:2.0:ac:classes:Telephony";
	public static final String AC_NOMAD_TELEPHONY = "urn:oasis:names:tc:SAML:2.0:ac:classes:NomadTelephony";
	public static final String AC_PERSONAL_TELEPHONY = "urn:oasis:names:tc:SAML:2.0:ac:classes:PersonalTelephony";
	public static final String AC_AUTHENTICATED_TELEPHONY = "urn:oasis:names:tc:SAML:2.0:ac:classes:AuthenticatedTelephony";
	public static final String AC_SECURE_REMOTE_PASSWORD = "urn:oasis:names:tc:SAML:2.0:ac:classes:SecureRemotePassword";
	public static final String AC_TLS_CLIENT = "urn:oasis:names:tc:SAML:2.0:ac:classes:TLSClient";
	public static final String AC_TIME_SYNC_TOKEN = "urn:oasis:names:tc:SAML:2.0:ac:classes:TimeSyncToken";
	public static final String AC_UNSPECIFIED = "urn:oasis:names:tc:SAML:2.0:ac:classes:unspecified";

	/**
	 * A SAML 1.0 authentication method URN, different in form from the 2.0 context classes above.
	 */
	public static final String AM_PASSWORD = "urn:oasis:names:tc:SAML:1.0:am:password";
	
	/**
	 * NS_CLAIMS, NS_CLAIMS_ALT and NS_CLAIMS_2 to NS_CLAIMS_5 all hold the same namespace, and
	 * NAMEID_EMAIL_ALT equals NAMEID_EMAIL. Comparing against any one of them gives the same
	 * result.
	 */
	public static final String NS_CLAIMS = "http://schemas.xmlsoap.org/claims";
	public static final String CLAIM_EMAIL_ADDRESS = "EmailAddress";
	public static final String NAMEID_EMAIL_ALT = "urn:oasis:names:tc:SAML:1.1:nameid-format:emailAddress";
	
	/**
	 * Each claim name is grouped with a directory attribute name: EmailAddress with mail, UPN with
	 * userPrincipalName, CommonName with cn. IdPConfiguration uses the same three attribute names
	 * as literal defaults, so changing a constant here leaves those defaults unchanged.
	 */
	public static final String NS_CLAIMS_ALT = "http://schemas.xmlsoap.org/claims";
	public static final String ATTR_MAIL = "mail"; 
	
	public static final String CLAIM_UPN_NAME = "UPN";
	/**
	 * CLAIM_UPN is the claims namespace followed by /UPN. It is written as a literal rather than
	 * built from NS_CLAIMS and CLAIM_UPN_NAME, so the two must be kept in step by hand.
	 */
	public static final String CLAIM_UPN = "http://schemas.xmlsoap.org/claims/UPN";
	
	public static final String NS_CLAIMS_2 = "http://schemas.xmlsoap.org/claims";
	public static final String ATTR_UPN = "userPrincipalName";
	
	public static final String CLAIM_COMMON_NAME_NAME = "CommonName";
	public static final String CLAIM_COMMON_NAME = "http://schemas.xmlsoap.org/claims/CommonName";
	
	public static final String NS_CLAIMS_3 = "http://schemas.xmlsoap.org/claims";
	public static final String ATTR_CN = "cn";
	
	/**
	 * Group and NameValue have short names only; no full claim URI constant is defined for them.
	 */
	public static final String CLAIM_GROUP = "Group";
	public static final String NS_CLAIMS_4 = "http://schemas.xmlsoap.org/claims";
	
	public static final String CLAIM_NAME_VALUE = "NameValue";
	public static final String NS_CLAIMS_5 = "http://schemas.xmlsoap.org/claims";

	// WS-Federation
	public static final String WSIGNIN_VERSION = "wsignin1.0";
	/**
	 * In WS-Federation, wa carries the action (WSIGNIN_VERSION for sign-in), wtrealm the relying
	 * party realm, wreply the return address, wctx context to echo back, wct the current time and
	 * wresult the issued token. SamlRequestData.toString labels its action, context and realm with
	 * wa, wctx and wtrealm.
	 */
	public static final String PARAM_WA = "wa";
	public static final String PARAM_WTREALM = "wtrealm";
	public static final String PARAM_WREPLY = "wreply";
	public static final String PARAM_WCTX = "wctx";
	public static final String PARAM_WCT = "wct";
	public static final String PARAM_WRESULT = "wresult";




}
