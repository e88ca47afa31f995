package com.lanlenix.core.controller.oath;

/**
 * An OATH token provider: its id, its name and the number of digits of its one-time passwords.
 */
public class Provider extends ProviderIdentifier
{
    /**
     * Equality is by id only, so this equals a ProviderIdentifier with the same id.
     */
    private String providerName;

    /**
     * Number of digits in each one-time password. It is 0 until set.
     */
    private int digits;

    public Provider()
    {
    }

    public String getProviderName()
    {
        return providerName;
    }

    public void setProviderName(final String providerName)
    {
        this.providerName = providerName;
    }

    public int getDigits()
    {
        return digits;
    }

    public void setDigits(final int digits)
    {
        this.digits = digits;
    }
}
