/*
 * Checked exception offering the four standard Exception constructors: no arguments, a message, a
 * cause, or both.
 */
package com.lanlenix.core;

public class TaskException extends Exception {

    public TaskException() {
        super();
    }

    public TaskException(String theMessage) {
        super(theMessage);
    }

    public TaskException(String theMessage, Throwable theThrowable) {
        super(theMessage, theThrowable);
    }

    public TaskException(Throwable theThrowable) {
        super(theThrowable);
    }
}
