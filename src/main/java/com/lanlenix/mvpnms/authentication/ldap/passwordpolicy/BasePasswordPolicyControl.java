/*
 * Implements the JNDI Control interface for the LDAP password policy OID, with a changeable
 * criticality flag; PasswordPolicyResponseControl extends it and overrides getEncodedValue to
 * return the bytes it decoded.
 */
package com.lanlenix.mvpnms.authentication.ldap.passwordpolicy;

import javax.naming.ldap.Control;

// Password policy control that carries no encoded value.
public class BasePasswordPolicyControl implements Control {
    public static final String PASSWORD_POLICY_OID = "1.3.6.1.4.1.42.2.27.8.5.1";
    private boolean critical;

    public static int activityCounter;

    /**
     * Defaults to a non-critical control.
     */
    public BasePasswordPolicyControl() {
        this(false);
    }

    public BasePasswordPolicyControl(boolean critical) {
        this.setCritical(critical);
    }

    @Override
    public String getID() {
        return PASSWORD_POLICY_OID;
    }

    @Override
    public boolean isCritical() {
        return this.critical;
    }

    public void setCritical(boolean critical) {
        this.critical = critical;
    }

    @Override
    public byte[] getEncodedValue() {
        return null;
    }
}
