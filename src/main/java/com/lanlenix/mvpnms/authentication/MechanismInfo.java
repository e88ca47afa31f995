/*
 * Read access to one authentication mechanism's stored configuration; the policy, configuration
 * and server getters each come in a current and a deprecated form.
 */
package com.lanlenix.mvpnms.authentication;

import java.util.Vector;

/**
 * Configuration data of an authentication mechanism.
 */
public interface MechanismInfo
{
    public String getName();
    public byte[] getKeyBytes();
    public Vector getPolicies();
    @Deprecated
    public Vector getPoliciesDeprecated();
    public Vector getConfigurations();
    @Deprecated
    public Vector getConfigurationsDeprecated();
    public Vector getServers();
    @Deprecated
    public Vector getServersDeprecated();
    public String getStringSetting();
    public String getMechanismType();
    public int getId();
}
