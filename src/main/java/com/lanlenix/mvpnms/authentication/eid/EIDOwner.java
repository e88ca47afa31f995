package com.lanlenix.mvpnms.authentication.eid;

/**
 * An e-ID mechanism, as the owner of the values (such as client versions) read for it.
 */
public interface EIDOwner
{
}
