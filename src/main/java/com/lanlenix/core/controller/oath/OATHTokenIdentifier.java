package com.lanlenix.core.controller.oath;

/**
 * Identifies an OATH token by its token id and its provider.
 *
 * @param <P> the type of the provider identifier
 */
public class OATHTokenIdentifier<P extends ProviderIdentifier> implements java.io.Serializable
{
    private String tokenId;

    private P provider;

    /**
     * Leaves the token id and the provider null until the setters fill them in.
     */
    public OATHTokenIdentifier()
    {
    }

    /**
     * TokenListHandler builds these with a ProviderIdentifier that holds only the provider id.
     */
    public OATHTokenIdentifier(final String tokenId, final P provider)
    {
        this.tokenId = tokenId;
        this.provider = provider;
    }

    public String getTokenId()
    {
        return tokenId;
    }

    public void setTokenId(final String tokenId)
    {
        this.tokenId = tokenId;
    }

    public P getProvider()
    {
        return provider;
    }

    public void setProvider(final P provider)
    {
        this.provider = provider;
    }
}
