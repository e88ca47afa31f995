package com.lanlenix.core.controller.oath;

/**
 * Identifies an OATH token provider by its id.
 */
public class ProviderIdentifier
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
}
