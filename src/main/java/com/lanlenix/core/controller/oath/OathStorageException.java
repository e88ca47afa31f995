/*
 * Checked exception for OATH storage failures that carries a StorageError category alongside
 * either a cause or a message; callers read the category through getErrorType.
 */
package com.lanlenix.core.controller.oath;

public class OathStorageException extends Exception
{

    private static final long serialVersionUID = 2772185177444662691L;

    /**
     * Set by both constructors and never changed afterwards.
     */
    private StorageError errorType;

    /**
     * @param cause The cause of the error.
     */
    public OathStorageException(final StorageError errorType, final Throwable cause)
    {
        super(cause);
        this.errorType = errorType;
    }

    /**
     * @param message The error message.
     */
    public OathStorageException(final StorageError errorType, final String message)
    {
        super(message);
        this.errorType = errorType;
    }

    public StorageError getErrorType()
    {
        return errorType;
    }

}
