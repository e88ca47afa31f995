/*
 * Shared constants for eID handling: three signer type numbers that can be overridden through
 * system properties, attribute keys in Part.Field form, power-of-two codes, levels zero to six and
 * response numbers.
 */
package com.lanlenix.mvpnms.authentication.eid;

public final class EIDConstants
{
	/**
	 * Read once when the class loads. A non-numeric property makes Integer.parseInt throw, so
	 * class initialization fails with ExceptionInInitializerError. Because these are computed at
	 * run time they are not compile-time constants and cannot label switch cases.
	 */
	public static final int BANKID_TYPE					= Integer.parseInt(System.getProperty("com.lanlenix.mvpnms.authentication.eid.bankid", "1"));
	public static final int NEXUS_PERSONAL_TYPE			= Integer.parseInt(System.getProperty("com.lanlenix.mvpnms.authentication.eid.nexus_personal", "4"));
	public static final int NETMAKER_NETID_TYPE			= Integer.parseInt(System.getProperty("com.lanlenix.mvpnms.authentication.eid.netmaker_netid", "5"));

	/**
	 * Each key names a side of the certificate and then a field; the SUBJECT keys mirror the
	 * ISSUER keys one for one.
	 */
	public static final String ISSUER_COMMON_NAME		= "Issuer.CommonName";
	public static final String ISSUER_GIVEN_NAME		= "Issuer.GivenName";
	public static final String ISSUER_SURNAME			= "Issuer.Surname";
	public static final String ISSUER_SERIAL_NUMBER		= "Issuer.SerialNumber";
	public static final String ISSUER_ORGANIZATION_NAME	= "Issuer.OrganizationName";
	public static final String ISSUER_COUNTRY_NAME		= "Issuer.CountryName";

	public static final String SUBJECT_COMMON_NAME		= "Subject.CommonName";
	public static final String SUBJECT_GIVEN_NAME		= "Subject.GivenName";
	public static final String SUBJECT_SURNAME			= "Subject.Surname";
	public static final String SUBJECT_SERIAL_NUMBER	= "Subject.SerialNumber";
	public static final String SUBJECT_ORGANIZATION_NAME= "Subject.OrganizationName";
	public static final String SUBJECT_COUNTRY_NAME		= "Subject.CountryName";

	public static final String EXPIRE_DATE				= "Expiredate";

	/**
	 * Apart from CODE_0 and CODE_UNSET, each value is a distinct bit, so codes can be OR-combined
	 * and tested by mask; for example, CODE_4 | CODE_16 is 20. CODE_UNSET is -1 and so has every
	 * bit set.
	 */
	public static final int CODE_0						= 0;
	public static final int CODE_1						= 1;
	public static final int CODE_2						= 2;
	public static final int CODE_4						= 4;
	public static final int CODE_8						= 8;
	public static final int CODE_16						= 16;
	public static final int CODE_32						= 32;
	public static final int CODE_64						= 64;
	public static final int CODE_128					= 128;
	public static final int CODE_256					= 256;
	public static final int CODE_UNSET					= -1;

	public static final int LEVEL_ZERO					= 0;
	public static final int LEVEL_ONE					= 1;
	public static final int LEVEL_TWO					= 2;
	public static final int LEVEL_THREE					= 3;
	public static final int LEVEL_FOUR					= 4;
	public static final int LEVEL_FIVE					= 5;
	public static final int LEVEL_SIX					= 6;

	/**
	 * The numbers run from 200 to 220, with 201 to 204 and 213 absent.
	 */
	public static final int RESPONSE_200				= 200;
	public static final int RESPONSE_205				= 205;
	public static final int RESPONSE_206				= 206;
	public static final int RESPONSE_207				= 207;
	public static final int RESPONSE_208				= 208;
	public static final int RESPONSE_209				= 209;
	public static final int RESPONSE_210				= 210;
	public static final int RESPONSE_211				= 211;
	public static final int RESPONSE_212				= 212;
	public static final int RESPONSE_214				= 214;
	public static final int RESPONSE_215				= 215;
	public static final int RESPONSE_216				= 216;
	public static final int RESPONSE_217				= 217;
	public static final int RESPONSE_218				= 218;
	public static final int RESPONSE_219				= 219;
	public static final int RESPONSE_220				= 220;

	/**
	 * Has the same value as CODE_UNSET, so the two cannot be told apart by value.
	 */
	public static final int CODE_INVALID				= -1;

	public static final String SERVICE_IDENTIFIER		= "Service Identifier";
}
