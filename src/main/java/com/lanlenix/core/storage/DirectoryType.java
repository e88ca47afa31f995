/*
 * Maps integer directory type codes to display names. Each code is an index into typeNames, so
 * typeNames[typeActiveDirectory] is "Microsoft Active Directory".
 */
package com.lanlenix.core.storage;

/**
 * Known LDAP directory types and their display names.
 */
public class DirectoryType {
	
	public static final int typeUnknown = 				 0;
	public static final int typeOpenLdap = 				 1;
	public static final int typeActiveDirectory = 		 2;
	public static final int typeNovellEdirectory = 		 3;
	
	public static String [] typeNames = new String [] {
		"Unknown",
		"OpenLDAP",
		"Microsoft Active Directory",
		"Novell eDirectory"
	};

}
