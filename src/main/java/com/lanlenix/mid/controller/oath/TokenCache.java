package com.lanlenix.mid.controller.oath;

import java.util.concurrent.ConcurrentHashMap;

/**
 * In-memory cache of the tokens of one OATHStorage, keyed by provider id and token id.
 */
public class TokenCache
{
    private final OATHStorage storage;

    /**
     * Concurrent map, so lookups and updates need no external locking.
     */
    private final ConcurrentHashMap<String, OATHTokenEntity> tokens = new ConcurrentHashMap<String, OATHTokenEntity>();

    public TokenCache(final OATHStorage storage)
    {
        this.storage = storage;
    }

    public OATHStorage getStorage()
    {
        return storage;
    }

    private static String key(final OATHTokenEntity token)
    {
        // Example: provider 3 and token "abc" give "3/abc". A token without a provider gives
        // "null/abc", which get(null, "abc") also builds.
        Object providerId = null == token.getProvider() ? null : token.getProvider().getId();
        return providerId + "/" + token.getTokenId();
    }

    public void put(final OATHTokenEntity token)
    {
        tokens.put(key(token), token);
    }

    public OATHTokenEntity get(final Long providerId, final String tokenId)
    {
        return tokens.get(providerId + "/" + tokenId);
    }

    /**
     * Drops the cached copy of the token, so it is read again from the database.
     */
    public void evict(final OATHTokenEntity token)
    {
        // Same effect as remove; only the reason for dropping the entry differs.
        tokens.remove(key(token));
    }

    /**
     * Drops a token that was deleted from the database.
     */
    public void remove(final OATHTokenEntity token)
    {
        tokens.remove(key(token));
    }

    public void clear()
    {
        tokens.clear();
    }
}
