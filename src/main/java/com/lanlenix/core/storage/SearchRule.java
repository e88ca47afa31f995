/*
 * Stored search rule: a root DN, member and unique attribute names, an object class, a search
 * scope and an optional extra filter, also usable as a keyed cache item. The setters normalize the
 * DN through DnUtils and trim the other strings, and trimFields runs each setter again on the
 * current value. The rule's name is its key, and getPassword reports the class revision "10" as
 * the target that SuperStorageEntity.upgradeEntity upgrades to.
 */
package com.lanlenix.core.storage;

import com.lanlenix.core.cache.KeyedCacheItem;
import com.lanlenix.core.storage.dn.DnUtils;

public class SearchRule extends SuperStorageEntity implements KeyedCacheItem, StorageMarker
{
    public static final int[] scopeValues = new int[] {1, 2, 4};
    public static final int[] emptyValues = new int[] {};

    private static String revision = "10";
    
    
    private String mRootDn;
    private String mMemberAttributeName;
    private String mUniqueAttributeName;
    private String mObjectClass;
    /**
     * Defaults to 2, which is one of the entries in scopeValues.
     */
    private int    mSearchScope = 2;
    private String mAdditionalFilter = null;
    


    /**
     * Passes each stored value back through its own setter so that old data gets normalized and
     * trimmed. The first exception, such as a null attribute reaching trim, is printed together
     * with the key, and the fields after it are left as they were.
     */
    public void trimFields() {
        try {
            setRootDn(getRootDn());
            setMemberAttributeName(getMemberAttributeName());
            setUniqueAttributeName(getUniqueAttributeName());
            setObjectClass(getObjectClass());
        }
        catch (Exception ex) {
            System.err.println("Could not trim search rule with key " + getKey() + ":" + ex.getMessage());
        }
    }
    
    
    public synchronized void setRootDn(String rootDn)
    {
        mRootDn = DnUtils.normalizeDn(rootDn);
    }

    public String getRootDn()
    {
        return mRootDn;
    }

    public void setMemberAttributeName(String memberAttributeName)
    {
        // trim throws NullPointerException on a null argument, as do the two setters below.
        mMemberAttributeName = memberAttributeName.trim();
    }

    public String getMemberAttributeName()
    {
        return mMemberAttributeName;
    }

    public void setUniqueAttributeName(String uniqueAttributeName)
    {
        mUniqueAttributeName = uniqueAttributeName.trim();
    }

    public String getUniqueAttributeName()
    {
        return mUniqueAttributeName;
    }

    public void setObjectClass(String objectClass)
    {
        mObjectClass = objectClass.trim();
    }

    public String getObjectClass()
    {
        return mObjectClass;
    }

    public void setSearchScope(int searchScope)
    {
        mSearchScope = searchScope;
    }

    public int getSearchScope()
    {
        return mSearchScope;
    }
    
    @Override
    public String getValue2() {
        return getKey();
    }

    @Override
    public void setValue2(String value2) {}

    @Override
    public String getPassword() { return revision; }
    
    public String getAdditionalFilter() {
        return mAdditionalFilter;
    }
    
    public void setAdditionalFilter(String additionalFilter) {
        // an empty string is stored as null
        if (additionalFilter!=null) {
            additionalFilter = additionalFilter.trim();
            // For example, "  " becomes null, so callers only have to test for null.
            if (additionalFilter.length() == 0) additionalFilter = null;
        }
        mAdditionalFilter = additionalFilter;
    }
    
    
}
