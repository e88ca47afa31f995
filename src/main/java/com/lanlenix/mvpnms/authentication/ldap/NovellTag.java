package com.lanlenix.mvpnms.authentication.ldap;

// Marker type for the package constructors of the NovellDirectory helper classes
class NovellTag
{
}
