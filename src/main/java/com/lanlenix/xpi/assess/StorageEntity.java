/*
 * Storage entity holding one content string, with two shared flag arrays: one holding the single
 * value 1 and one with no elements.
 */
package com.lanlenix.xpi.assess;

import com.lanlenix.core.storage.SuperStorageEntity;

public class StorageEntity extends SuperStorageEntity {
    

    public static final int[] DEFAULT_FLAGS = 
        { 
        1 };
    
    public static final int[] EMPTY_FLAGS =
        {};

    private String mContent;

    public String getContent ()
    {
        return this.mContent;
    }

    public void setContent(String content)
    {
        this.mContent = content;
    }
}
