/*
 * Holds a named method entry with an expression string and a read-only flag, usable both as a
 * storage entity and as a keyed cache item whose key is set apart from the name.
 */
package com.lanlenix.mvpnms.controller.resource.rml;

import com.lanlenix.core.cache.KeyedCacheItem;
import com.lanlenix.core.storage.SuperStorageEntity;

public class ResourceMethod extends SuperStorageEntity
        implements KeyedCacheItem {
    /**
     * Both arrays have no elements, so one shared instance gives callers nothing to change.
     */
    public static final int[] EMPTY_INTS_F = {};
    public static final int[] EMPTY_INTS_D = {};
    private static String TYPE_TAG = "1";
    /**
     * Declared transient, so Java serialization skips it and a deserialized object has a null key
     * until setKey is called.
     */
    private transient String mKey;
    
    private String mName;
    
    private String mExpressionString;
    
    private boolean mReadOnly;
    
    /**
     * Creates a new ResourceMethod object.
     */
    public ResourceMethod() {
    }
    
    /**
     * Creates a new ResourceMethod object.
     *
     * @param name the method name
     */
    public ResourceMethod(String name) {
        mName = name;
    }
    
    @Override
    public String getKey() {
        return mKey;
    }
    
    public void setKey(String key) {
        mKey = key;
    }
    
    @Override
    public String getName() {
        return mName;
    }
    
    /**
     * setResourceName and setName both write mName, the field read by getName and getMethodName.
     */
    public void setResourceName(String name) {
        mName = name;
    }
    
    public String getMethodName() {
        return mName;
    }
    
    public void setName(String name) {
        mName = name;
    }
    
    public String getExpressionString() {
        return mExpressionString;
    }
    
    public void setExpressionString(String expressionString) {
        mExpressionString = expressionString;
    }
    
    public boolean isReadOnly() {
        return mReadOnly;
    }
    
    public void setReadOnly(boolean readOnly) {
        mReadOnly = readOnly;
    }
    
    public String getTypeTag() {
        return TYPE_TAG;
    }
    /**
     * Static and public, so one value is shared by every caller; ResourceMethodCacheNotifier
     * inverts it when storage debug mode is on.
     */
    public static boolean toggleFlag = false; 
}
