/*
 * Maps each SignerType, by its ordinal, to a fixed number from 1 to 5, so lookups through
 * ordinalMap[t.ordinal()] do not depend on the enum's declaration order. A constant absent at run
 * time is skipped, and an unmapped ordinal reads 0.
 */
package com.lanlenix.mvpnms.authentication.eid;

class SignerTypeOrdinals
{
	static final int[]	ordinalMap	= new int[SignerType.values().length];
	static
	{
		try	{ordinalMap[com.lanlenix.mvpnms.authentication.eid.SignerType.NEXUS_PERSONAL_XML_DIGSIG.ordinal()] = 1;} 	catch (NoSuchFieldError ex) {}
		try	{ordinalMap[com.lanlenix.mvpnms.authentication.eid.SignerType.IBM_CBT.ordinal()] = 2;} 						catch (NoSuchFieldError ex) {}
		try	{ordinalMap[com.lanlenix.mvpnms.authentication.eid.SignerType.NEXUS_PERSONAL.ordinal()] = 3;}	 			catch (NoSuchFieldError ex) {}
		try	{ordinalMap[com.lanlenix.mvpnms.authentication.eid.SignerType.NETMAKER_NETID.ordinal()] = 4;} 				catch (NoSuchFieldError ex) {}
		try	{ordinalMap[com.lanlenix.mvpnms.authentication.eid.SignerType.NONE.ordinal()] = 5;}							catch (NoSuchFieldError ex) {}
	}
}
