package com.lanlenix.mvpnms.authentication.ldap;

// Marker type for the package constructors of the IBMDirectory helper classes
class IbmDirectoryTag
{
}
