/*
 * Categories of storage failure carried by OathStorageException.
 */
package com.lanlenix.core.controller.oath;

public enum StorageError
{
    CANNOT_CONNECT, FAILED_QUERY, FAILED_UPDATE;
}
