package com.lanlenix.core.controller.oath.jobs;

/**
 * A backup job failed to store its data.
 */
public class BackupException extends Exception
{
    private static final long serialVersionUID = 1L;

    public BackupException(final String message)
    {
        super(message);
    }

    /**
     * Keeps the underlying failure as the cause, with its message and stack.
     */
    public BackupException(final String message, final Throwable cause)
    {
        super(message, cause);
    }
}
