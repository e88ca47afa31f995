/*
 * Fixed catalogue of authentication methods, each with a display name, a numeric id, a local flag,
 * an optional license section path and a supported flag. isLicensevalid() asks the License
 * singleton about the method's section and returns true without asking when the section is null.
 * isAccounting() singles out the RADIUS accounting entry, whose id is -1.
 */
package com.garlatec.authserver.conf;

import com.lanlenix.core.license.License;

public enum AuthenticationMethod {

//	menuPath: the license section passed to License.getInstance().isSectionLicensed( menuPath);
//	null means no license check is needed.
//	
	ACCOUNTING( "radiusAccounting"      ,-1,true ,"Product/Authentication Service", true),
	BASIC_ID( "Basic ID"                , 0,false,"Authentication Method/Basic",     false), 
	NTLM_ID( "NTLM"                     , 1,false,"Authentication Method/NTLM",      false), 
	LDAP_ID( "LDAP"                     , 2,false,"Authentication Method/LDAP",      false),
	CERT_ID( "CERT"                     , 3,false,"Authentication Method/Certificate",   false), 
	WEB_ID( "web"                       , 4,true ,"Authentication Method/LanleNix Web", false),
	CHALLENGE_ID( "challenge"           , 5,true ,"Authentication Method/LanleNix Challenge", true),
	MOBILETEXT_ID( "mobileText"         , 6,true ,"Authentication Method/LanleNix Mobile Text", true),
	PASSWORD_ID( "password"             , 7,true ,"Authentication Method/LanleNix Password", true),
	/**
	 * SECURID_ID, SAFEWORD_ID and RADIUS_ID share one license section, so licensing it covers all
	 * three; CERT_ID and CERTIFICATESIGNATURECHALLENGE_ID likewise share theirs.
	 */
	SECURID_ID( "Secure ID"             , 8,false,"Authentication Method/RADIUS",    false),
	SAFEWORD_ID( "Safeword"             , 9,false,"Authentication Method/RADIUS",    false),
	EXTENDEDUSERBIND_ID( "Extended User Bind", 10,false,"Authentication Method/Extended User Bind", false),
	ACTIVEDIRECTORY_ID( "Active Directory", 11,false,"Authentication Method/Active Directory", false),
	SYNCHRONIZED_ID("synchronized"      , 12,true ,"Authentication Method/LanleNix Synchronized", true),
	BANKID_ID("Bank ID"                 , 13,false,"Authentication Method/Bank ID", false ),
	BANKIDSIGNER_ID ("Bank ID Signer"   , 14,false,"Authentication Method/Bank ID Signer", false ),
	/**
	 * EPS_ID, EPSCLIENTSCAN_ID, ACCESS_ID and CONFIDENCE_ONLINE have no section, so
	 * isLicensevalid() returns true for them without consulting License.
	 */
	EPS_ID( "EPS"                       , 15,false,null,             false ),
	FROM_ID( "FROM"                     , 16,false,"Authentication Method/Form-Based Authentication",  false ),
	WIL_ID( "WIL"                       , 17,false,"Authentication Method/Windows Integrated Login",   false ),
	EPSCLIENTSCAN_ID( "EPS Client Scan" , 18,false,null,             false ),
	ACCESS_ID( "Access"                 , 19,false,null,             false ),
	ABOLISH_ID( "Abolish"               , 20,false,"Feature/Abolishment",           false ),
	CONFIDENCE_ONLINE( "Confidence"     , 21,false, null,             false ),
	CERTIFICATESIGNATURECHALLENGE_ID("Certificate Signature Challenge" , 23,false,"Authentication Method/Certificate", false ),
	OATH_ID( "oath"                     , 24,true ,"Authentication Method/LanleNix OATH", false),
	IBMDIRECTORY_ID("IBM Directory"     , 31,false,"Authentication Method/IBM Tivoli",  false),
	IBMRACF_ID( "IBM RACF"              , 32,false,"Authentication Method/IBM RACF"  ,  false),
	NOVELLDIRECTORY_ID("Novell Directory",33,false,"Authentication Method/Novell eDirectory", false),
	RADIUS_ID( "RADIUS"                 , 50,false,"Authentication Method/RADIUS",      false),
	CERTIFICATESIGNER_ID( "Certificate Signer"  , 150,false,"Authentication Method/Certificate Signer",  false)

	;

	private final String methodName;
	/**
	 * Ids are not contiguous: 22, 25 to 30, 34 to 49 and 51 to 149 are unused. Nothing here
	 * enforces uniqueness, so lookups by id must not assume ordinal order.
	 */
	private final int code;
	private final boolean local;
	private final String menuPath;
	private final boolean supported;

	AuthenticationMethod( String methodName, int code, boolean local, String menuPath, boolean supported) {
		
		this.methodName= methodName;
		this.code= code;
		this.local= local;
		this.menuPath= menuPath;
		this.supported= supported;
	}
	
	/**
	 * Only ACCOUNTING, CHALLENGE_ID, MOBILETEXT_ID, PASSWORD_ID and SYNCHRONIZED_ID are built with
	 * supported true.
	 */
	public final boolean isSupported() { return supported; }
	public final String getName() { return methodName; }
	public final int getId() { return code; }	
	public final boolean isLocal() { return local; }
	
	/**
	 * Enum equals is reference equality, so this is the same as this == ACCOUNTING.
	 */
	public final boolean isAccounting() { return equals( ACCOUNTING); }
	public final boolean isLicensevalid() { return menuPath == null ? true : License.getInstance().isSectionLicensed( menuPath); }
}
