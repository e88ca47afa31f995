/*
 * The three states a token can be in, wrapped by TokenStatus.
 */
package com.lanlenix.core.controller.oath;

public enum TokenState
{
    ACTIVE, ON_HOLD, REVOKED;
}
