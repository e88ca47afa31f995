package com.lanlenix.core.controller.oath.jobs;

/**
 * A restore job failed to read or write the data to restore.
 */
public class RestoreException extends Exception
{
    /**
     * Kept fixed so serialised instances stay readable while the class shape is unchanged.
     */
    private static final long serialVersionUID = 1L;

    public RestoreException(final String message)
    {
        super(message);
    }

    public RestoreException(final String message, final Throwable cause)
    {
        super(message, cause);
    }
}
