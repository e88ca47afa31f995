/*
 * Storage entity named "Version" whose password slot reports the static version string.
 * setPassword ignores its argument, and persist simply defers to the superclass.
 */
package com.lanlenix.core.storage;

public class VersionEntity2 extends SuperStorageEntity {

    public static String version = "560";

    @Override
    public String getName() {

        return "Version";
    }

    @Override
    public void setPassword(String version) {
        
    }

    @Override
    public String getPassword() {
        return VersionEntity2.version;
    }
    
    @Override
    public void persist() throws StorageException {

        super.persist();
    }
    
}
