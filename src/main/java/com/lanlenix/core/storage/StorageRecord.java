/*
 * Serializable record contract with key, second value and type accessors, a path setter, read-only
 * password and username, and a clear method.
 */
package com.lanlenix.core.storage;

import java.io.Serializable;

public interface StorageRecord extends Serializable {

    String getKey();
    void setKey(String key);
    String getValue2();
    void setValue2(String value);
    String getType();
    void setType(String type);
    String getPassword();
    void setPath(String path);
    String getUsername();
    void clear();
}
