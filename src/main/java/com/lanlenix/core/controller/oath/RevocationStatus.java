package com.lanlenix.core.controller.oath;

/**
 * The revocation status of a token.
 */
public interface RevocationStatus
{
    /**
     * The current state of the token under this status.
     */
    TokenState getStatus();
}
