package com.lanlenix.mvpnms.controller.authorization;

import com.lanlenix.mvpnms.controller.accessrule.ResourceAccessRule;

import java.util.Vector;

/**
 * Authorization state class.
 */

public interface AuthorizationState {

    /**
     * Returns the access rule which is just evaluated.
     */

    public ResourceAccessRule getRule();

    /**
     * Sets the access rule which is just evaluated.
     */

    public void setRule(ResourceAccessRule rule);

    /**
     * Returns the mechanisms.
     */

    public Vector getMechanisms();

    /**
     * Sets the authorization attributes.
     */

    public void setAttributes(Vector attributes);

    /**
     * Returns the authorization attributes.
     */

    public Vector getAttributes();

}
