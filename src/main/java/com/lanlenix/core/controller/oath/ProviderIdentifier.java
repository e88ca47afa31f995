package com.lanlenix.core.controller.oath;

/**
 * Identifies an OATH token provider by its id.
 */
public class ProviderIdentifier implements java.io.Serializable
{
    private Long id;

    public ProviderIdentifier()
    {
    }

    public ProviderIdentifier(final Long id)
    {
        this.id = id;
    }

    public Long getId()
    {
        return id;
    }

    public void setId(final Long id)
    {
        this.id = id;
    }

    /**
     * Providers are the same when their ids are, whatever else the objects carry.
     */
    @Override
    public boolean equals(final Object other)
    {
        // Two null ids count as equal. A Provider and a ProviderIdentifier with the same id are
        // equal.
        return other instanceof ProviderIdentifier && java.util.Objects.equals(getId(), ((ProviderIdentifier) other).getId());
    }

    @Override
    public int hashCode()
    {
        // A null id hashes to 0, which matches equals.
        return java.util.Objects.hashCode(getId());
    }
}
