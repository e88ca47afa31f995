package com.lanlenix.xpi.assess;

import com.lanlenix.core.storage.SuperStorageEntity;

/**
 * Storage entity whose content is held through the superclass storage.
 */
public class StorageEntity extends SuperStorageEntity {
    

    public static final int[] DEFAULT_FLAGS = 
        { 
        1 };
    
    public static final int[] EMPTY_FLAGS =
        {};

    public String getContent ()
    {
        return this.getStoredContent();
    }

    public void setContent(String content)
    {
        this.setStoredContent(content);
    }
}
