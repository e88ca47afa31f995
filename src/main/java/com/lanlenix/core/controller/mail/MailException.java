package com.lanlenix.core.controller.mail;

/**
 * A mail could not be composed or handed to the mail server.
 */
@SuppressWarnings("serial")
public class MailException extends Exception {

    public MailException(String message) {
        super(message);
    }

    /**
     * Keeps the javax.mail exception as the cause, with its details.
     */
    public MailException(String message, Throwable cause) {
        super(message, cause);
    }
}
