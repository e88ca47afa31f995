/*
 * Integer indexes into termNames, the names of the system terms; Term.findSystemTermIndex and
 * Term.upgrade use them to find table rows by name. Names ending in a dot act as prefixes, which
 * Term.findByName joins with a holder name when their row carries an implementor class.
 */
package com.lanlenix.mvpnms.controller.expression.term;

public class TermConstants {

    public static final int NO_SUCH_PLACEHOLDER = 0;
    public static final int LAST_REQUESTED_RESOURCE = 1;
    public static final int ACCESS_CHANNEL = 2;
    public static final int USER_DISTINGUISHED_NAME = 3;
    public static final int USER_CONNECTION_KEY = 4;
    public static final int USER_REFERENCE_KEY = 5;
    public static final int ANY_AUTHENTICATION = 6;
    public static final int USER_PROPERTY = 7;
    public static final int DIRECTORY = 8;
    public static final int COMMON = 9;
    public static final int AUTHORIZATION_RESOURCE_URI = 10;
    public static final int EXACT_URI_MATCH = 11;
    public static final int MEMBERSHIP_REQUIRED = 12;
    public static final int AUTHORIZATION_REQUEST_URI = 13;
    public static final int AUTHORIZATION_REQUEST_ACCESS_CHANNEL = 14;
    public static final int AGENT = 15;
    public static final int SCRIPT = 16;
    public static final int DATE = 17;
    public static final int TIME = 18;
    public static final int DAY = 19;
    public static final int AUTHENTICATION = 20;
    /**
     * Term.upgrade also reads TermDefinitions.termTable row 21 directly for this term, and row 22
     * for USER_LOCATION.
     */
    public static final int USER_GROUP = 21;
    public static final int USER_LOCATION = 22;
    public static final int BOOLEAN_TRUE = 23;
    public static final int BOOLEAN_FALSE = 24;

    public static final int NUMBER_OF_AUTHENTICATIONS = 25;
    
    public static final int EPS = 26;
    public static final int DEVICE = 27;
    public static final int IP_RANGE = 28;
    public static final int ASSESSMENT = 29;
    public static final int ABOLISHMENT = 30;
    /**
     * Used by Term.addSystemTerm.
     */
    public static final int USER_DATA = 31;
    /**
     * Used by SystemTermLoader.
     */
    public static final int SAML = 32;
    
    /**
     * There are thirty-three entries, one per constant from 0 to 32, so each constant is the index
     * of its name, and adding a term needs both a constant and an entry at that position. The
     * array is public and not final, so its contents can change at runtime, and TERM_NAMES refers
     * to the same array.
     */
    public static String[] termNames = { "User Session.User Identification", // 0
            "User Session.Last Requested Resource", "User Session.Access Channel", "User Session.User Distinguish Name", "User Session.User Connection Key", // 4
            "User Session.User Reference Key", "User Session.Any Authentication", "User Property.", "Directory.", "Common.", // 9
            "Authorization Resource.URI", "Authorization Resource.Exact URI Match", "Authorization Resource.Membership Required", // 12
            "Authorization Request.URI", "Authorization Request.Access Channel", "Agent.", "Script.", "Date and Time.Date", "Date and Time.Time", // 18
            "Date and Time.Day", "Authentication.", "User Group.", "User Location.", "Boolean.True", "Boolean.False",
            "User Session.Number Of Authentications",
            "Eps.",
            "Device.",
            "IP Range.",
            "Assessment.",
            "Abolishment.",
            "User Data.",
            "SAML." };


    /**
     * Callers' name for termNames.
     */
    public static final String[] TERM_NAMES = termNames;
}
