package com.lanlenix.mvpnms.authentication.ldap;

// Marker type for the package constructors of the IBMRACF helper classes
class RacfTag
{

}
