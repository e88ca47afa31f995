/*
 * Checked exception offering the four standard Exception constructors: no arguments, a message, a
 * cause, or both.
 */
package com.lanlenix.core;

public class CoreException extends Exception {

    public CoreException() {
        super();
    }

    public CoreException(String theMessage) {
        super(theMessage);
    }

    public CoreException(String theMessage, Throwable theThrowable) {
        super(theMessage, theThrowable);
    }

    public CoreException(Throwable theThrowable) {
        super(theThrowable);
    }
}
