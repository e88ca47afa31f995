/*
 * Cache entry that ties a session id to one HTTP connection and its HttpState, so a later step of
 * a login can reuse both. The session id returned by getKey is the cache key, and owner keeps the
 * IntegratedLogin passed at construction.
 */
package com.lanlenix.mvpnms.authentication.windows;

import com.lanlenix.core.cache.KeyedCacheItem;

import org.apache.commons.httpclient.HttpConnection;
import org.apache.commons.httpclient.HttpState;

class WindowsLoginContext implements KeyedCacheItem {
    private String sessionId;
    private HttpConnection connection;
    private HttpState state;
    final  IntegratedLogin owner;

    public WindowsLoginContext(IntegratedLogin owner, String sessionId, HttpConnection connection, HttpState state) {
        this.owner = owner;
        this.sessionId = sessionId;
        this.connection = connection;
        this.state = state;
    }

    @Override
    public String getKey() {
        return sessionId;
    }

    public HttpConnection getConnection() {
        return connection;
    }

    public HttpState getState() {
        return state;
    }
}
