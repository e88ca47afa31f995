package com.lanlenix.core.controller.oath;

import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * Holds one TokenState; the state may be null when built with the no-argument or String
 * constructor.
 */
public class TokenStatus
{
    private TokenState status;

    public static TokenStatus ofActive()
    {
        return new TokenStatus(TokenState.ACTIVE);
    }

    public static TokenStatus ofOnHold()
    {
        return new TokenStatus(TokenState.ON_HOLD);
    }

    public static TokenStatus ofRevoked()
    {
        return new TokenStatus(TokenState.REVOKED);
    }

    /**
     * Leaves the status null, so equals on this object throws until a status is set.
     */
    public TokenStatus() {}

    /**
     * Constructor that explicitly sets a state.
     * 
     * @param status The status to set.
     */
    public TokenStatus(final TokenState status)
    {
        this.status = status;
    }

    /**
     * Does not blow up. If the status does not
     * match any of the enum values then status
     * will be null.
     * 
     * @param status The status to set.
     */
    public TokenStatus(final String status)
    {
        for (TokenState ts : TokenState.values())
        {
            if (ts.name().equalsIgnoreCase(status))
            {
                this.status = ts;
                return;
            }
        }

        this.status = null;
    }

    /**
     * Constructor with state by ordinal.
     * 
     * @param status The ordinal to set.
     */
    public TokenStatus(final int status)
    {
        // Throws ArrayIndexOutOfBoundsException outside 0 to 2; the numbers follow the declaration
        // order of TokenState.
        this.status = (TokenState.values()[status]);
    }

    @Override
    public boolean equals(final Object aThat)
    {
        if (aThat == null) {
          return false;
        }

        if (this == aThat) {
          return true;
        }

        if (!(aThat instanceof TokenStatus)) {
          return false;
        }

        TokenStatus that = (TokenStatus) aThat;

        // Throws NullPointerException when this status is null; a null status on the other side
        // gives false.
        return this.getStatus().equals(that.getStatus());
    }

    /**
     * @return the status
     */
    public TokenState getStatus()
    {
        return status;
    }

    /**
     * @param status the status to set
     */
    public void setStatus(TokenState status)
    {
        this.status = status;
    }

    /**
     * @param status set the status from the String.
     * @return true if a matching state was found.
     */
    public boolean trySetStatus(final String status)
    {
        boolean worked = false;

        for (TokenState ts : TokenState.values())
        {
            if (ts.name().equalsIgnoreCase(status))
            {
                this.status = ts;
                worked = true;
                break;
            }
        }

        return worked;
    }

    @Override
    public String toString()
    {
        ToStringBuilder builder = new ToStringBuilder(this);

        builder.append("mStatus", status);

        return builder.toString();
    }

}
