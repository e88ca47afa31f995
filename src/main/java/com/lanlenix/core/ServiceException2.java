/*
 * Checked exception offering the four standard Exception constructors: no arguments, a message, a
 * cause, or both of them.
 */
package com.lanlenix.core;

public class ServiceException2 extends Exception {

    public ServiceException2() {
        super();
    }

    public ServiceException2(String theMessage) {
        super(theMessage);
    }

    public ServiceException2(String theMessage, Throwable theThrowable) {
        super(theMessage, theThrowable);
    }

    public ServiceException2(Throwable theThrowable) {
        super(theThrowable);
    }
}
