package com.lanlenix.mvpnms.authentication.ldap;

// Marker type for the package constructors of the ActiveDirectory helper classes
class ActiveDirectoryTag
{

}
