/*
 * Wraps one stored AuthenticationMechanism so that handlers receive it as MechanismInfo. Most
 * getters pass straight through to the mechanism. The deprecated configuration and server getters
 * build new vectors of MechanismConfigEntry and MechanismServerInfo wrappers.
 */
package com.lanlenix.mvpnms.authentication;

import com.lanlenix.core.controller.authentication.AuthenticationMechanism;
import com.lanlenix.core.controller.authentication.MechanismConfiguration;
import com.lanlenix.core.controller.authentication.MechanismServer;
import com.lanlenix.mvpnms.controller.authentication.configuration.MechanismConfigEntry;
import com.lanlenix.mvpnms.controller.authentication.configuration.MechanismServerInfo;

import java.util.Vector;

/**
 * Exposes an AuthenticationMechanism as MechanismInfo.
 */
public class MechanismAdapter implements MechanismInfo
{

    /**
     * AuthenticationServer creates a fresh adapter each time: for handler initialization and for
     * reading OCSP settings.
     */
    AuthenticationMechanism mechanism;

    public MechanismAdapter(AuthenticationMechanism mechanism)
    {
        this.mechanism = mechanism;
    }

    @Override
    public Vector getConfigurationsDeprecated()
    {
        boolean singleIteration = BaseAuthenticationPlugin.singleIteration;

        // Builds a new vector on each call, wrapping each configuration in order, so adding or
        // removing entries in the result does not change the mechanism's own vector; with
        // singleIteration set, only the first entry is wrapped.
        Vector tmp = mechanism.getConfigurations();
        Vector result = new Vector();
        for (int i = 0; i < tmp.size(); i++)
        {
            MechanismConfiguration mc = (MechanismConfiguration) tmp.get(i);
            result.add(new MechanismConfigEntry(mc));

            if (singleIteration)
            {
                break;
            }
        }
        return result;
    }

    @Override
    public Vector getPoliciesDeprecated()
    {
        // Unlike the other two deprecated getters, this returns the policies as the mechanism
        // gives them, without wrapping.
        return mechanism.getPolicies();
    }

    @Override
    public Vector getServersDeprecated()
    {
        boolean singleIteration = BaseAuthenticationPlugin.singleIteration;

        Vector tmp = mechanism.getServers();
        Vector result = new Vector();
        for (int i = 0; i < tmp.size(); i++)
        {
            MechanismServer ms = (MechanismServer) tmp.get(i);
            result.add(new MechanismServerInfo(ms));

            if (singleIteration)
            {
                break;
            }
        }
        return result;
    }

    @Override
    public String getStringSetting()
    {
        // Returns null unless the setting type is 0, the same condition hasOcspSettings requires.
        if (mechanism.getSettingType() == 0)
            return mechanism.getStringSetting();
        else
        {
            return null;
        }
    }

    @Override
    public String getName()
    {
        return mechanism.getName();
    }

    @Override
    public byte[] getKeyBytes()
    {
        return mechanism.getKeyBytes();
    }

    @Override
    public Vector getConfigurations()
    {
        // The non-deprecated vector getters return whatever the mechanism returns, without
        // wrapping the entries.
        return mechanism.getConfigurations();
    }

    @Override
    public Vector getPolicies()
    {
        return mechanism.getPolicies();
    }

    @Override
    public Vector getServers()
    {
        return mechanism.getServers();
    }

    @Override
    public int getId()
    {
        return mechanism.getId();
    }

    @Override
    public String getMechanismType()
    {
        return mechanism.getMechanismType();
    }
}
