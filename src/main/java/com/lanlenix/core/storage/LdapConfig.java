/*
 * Holds LDAP attribute names, object class names, a match-all filter, search scopes and connection
 * constants. Some names also have mutable current copies, and the reference object ID attribute is
 * read lazily from Configuration.
 */
package com.lanlenix.core.storage;

import com.lanlenix.core.config.Configuration;

public class LdapConfig {
	
	public final static String ouAttribute = "ou";
	/**
	 * Each Current field starts equal to its fixed name and may be reassigned at run time;
	 * resetDefaults copies the fixed names back.
	 */
	public static String ouAttributeCurrent = LdapConfig.ouAttribute;
	
	public final static String localityAttribute = "l";
	public static String localityAttributeCurrent = LdapConfig.localityAttribute;
	
	public final static String searchGuideAttribute = "searchGuide";
	public static String searchGuideAttributeCurrent = LdapConfig.searchGuideAttribute;
	
	public final static String postalAddressAttribute = "postalAddress";
	
	public final static String searchGuideAlias = "searchGuide";
	
	public final static String searchGuideName = "searchGuide";
	
	public final static String loginScriptAttribute = "loginScript";
	
	public final static String stateAttribute = "st";
	
	public static String organizationalUnitClass = "organizationalUnit";
	public static String organizationalUnitClassCurrent = LdapConfig.organizationalUnitClass;
	
	public final static String allObjectsFilter = 		"(objectclass=*)";
	
	/**
	 * These arrays are filled from the Current fields once, when the class initializes, so
	 * reassigning a Current field later does not change their contents.
	 */
	public static String [] emptyAttributes = 		new String [] {};
	public static String [] searchGuideAttributes = new String[] {LdapConfig.searchGuideAttributeCurrent};
	public static String [] localityAndSearchGuide = new String [] {LdapConfig.localityAttributeCurrent,
																				   LdapConfig.searchGuideAttributeCurrent};
	public static String [] localityAttributes = 		new String [] {LdapConfig.localityAttributeCurrent};
	public static String [] localityAndOu =  		new String[]{LdapConfig.localityAttributeCurrent,
																				LdapConfig.ouAttributeCurrent};
	public static String [] ouAttributes = 				new String[]{LdapConfig.ouAttributeCurrent};
	
	/**
	 * Scope values equal those of JNDI SearchControls: 0 is object scope, 1 is one level, 2 is
	 * subtree.
	 */
	public static final int scopeBase = 0;
	public static final int scopeOne = 1;
	public static final int scopeSub = 2;
	
	public static final boolean referralsEnabled = false;
	
	public static final String rdnPrefix =	  "rdn:";
    
	/**
	 * Class name of the JDK's JNDI LDAP provider, for use as an initial context factory.
	 */
	public static String ldapContextFactory = "com.sun.jndi.ldap.LdapCtxFactory";
	
	public static final String objectClassAttribute=  			   "objectclass";
	public static final String objectCategoryAttribute = 		   "objectcategory";
	
	/**
	 * Stays null until getReferenceOidAttribute first reads it; after that, a non-null value is
	 * returned without consulting Configuration again.
	 */
	public static String referenceOidAttribute = null;
	
	/**
	 * Reads the reference object ID attribute name from the configuration
	 * on first use and caches it afterwards.
	 * @return returns the active object ID attribute name.
	 */
	public static String getReferenceOidAttribute() {
		
		if (referenceOidAttribute != null) return referenceOidAttribute;
		else referenceOidAttribute = Configuration.getInstance().getString(
				"com.lanlenix.core.storage.reference-oid-attribute",
				"objectGUID");
		return referenceOidAttribute;
	}
	
	/**
	 * Restores only the four Current fields; referenceOidAttribute and the prebuilt attribute
	 * arrays keep their values.
	 */
	public static void resetDefaults() {
		
		LdapConfig.ouAttributeCurrent = LdapConfig.ouAttribute;
		LdapConfig.localityAttributeCurrent = LdapConfig.localityAttribute;
		LdapConfig.searchGuideAttributeCurrent = LdapConfig.searchGuideAttribute;
		LdapConfig.organizationalUnitClassCurrent = LdapConfig.organizationalUnitClass;
		
	}
}
