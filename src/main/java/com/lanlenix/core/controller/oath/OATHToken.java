package com.lanlenix.core.controller.oath;

/**
 * An OATH token: an identified token with an enabled flag and a revocation status.
 *
 * @param <A> the provider type
 * @param <B> the revocation status type
 */
public abstract class OATHToken<A extends Provider, B> extends OATHTokenIdentifier<A>
{
    /**
     * Only delegates. The provider is already typed A through OATHTokenIdentifier<A>.
     */
    @Override
    public A getProvider()
    {
        return super.getProvider();
    }

    public abstract boolean isEnabled();

    public abstract B getRevocationStatus();
}
