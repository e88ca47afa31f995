/*
 * Checked exception for EAP method failures, optionally keeping the underlying cause for chaining.
 */
package com.lanlenix.core.auth.handlers.eap;

public class EapMethodException extends Exception {
    public EapMethodException(String msg) {
        super(msg);
    }

    public EapMethodException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
