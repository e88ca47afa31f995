/*
 * Root checked exception for PKI validation failures, extended by ValidationException and
 * CodedPkiException; its constructors only pass message and cause up to Exception.
 */
package com.lanlenix.core.cms;

/**
 * Base class for exceptions occurring during PKI validation.
 */
public class PkiException extends Exception {

    public static boolean debugEnabled = false;

    public PkiException() {
    }

    public PkiException(String message) {
        super(message);
    }

    public PkiException(Throwable cause) {
        super(cause);
    }

    public PkiException(String message, Throwable cause) {
        super(message, cause);
    }
}
