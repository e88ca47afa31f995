/*
 * Same layout as SignerTypeOrdinals but numbered differently: IBM_CBT 1, NEXUS_PERSONAL 2,
 * NEXUS_PERSONAL_XML_DIGSIG 3. A number from this table must not be read against the other two
 * tables.
 */
package com.lanlenix.mvpnms.authentication.eid;

class SignerTypeOrdinalsB
{
	static final int[]	ordinalMap	= new int[SignerType.values().length];
	static
	{
		try
		{
			ordinalMap[SignerType.IBM_CBT.ordinal()] = 1;
		} catch (NoSuchFieldError ex)
		{
		}
		try
		{
			ordinalMap[SignerType.NEXUS_PERSONAL.ordinal()] = 2;
		} catch (NoSuchFieldError ex)
		{
		}
		try
		{
			ordinalMap[SignerType.NEXUS_PERSONAL_XML_DIGSIG.ordinal()] = 3;
		} catch (NoSuchFieldError ex)
		{
		}
		try
		{
			ordinalMap[SignerType.NETMAKER_NETID.ordinal()] = 4;
		} catch (NoSuchFieldError ex)
		{
		}
		try
		{
			ordinalMap[SignerType.NONE.ordinal()] = 5;
		} catch (NoSuchFieldError ex)
		{
		}
	}
}
