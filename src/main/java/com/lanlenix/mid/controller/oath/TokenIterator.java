package com.lanlenix.mid.controller.oath;

import com.lanlenix.core.controller.oath.OathStorageException;

/**
 * Iterates over the tokens of the database, reading them in pages.
 *
 * @param <T> the token type
 */
public interface TokenIterator<T>
{
    /**
     * May run a database query, hence the storage exception.
     */
    boolean hasNext() throws OathStorageException;

    T next() throws OathStorageException;

    /**
     * @return the number of tokens in the database when the iterator was created
     */
    long size();
}
