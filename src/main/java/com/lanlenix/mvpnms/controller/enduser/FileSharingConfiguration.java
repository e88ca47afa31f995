/*
 * Holds one named file-sharing setup as a storage entity: a list of shares, lists of startup and
 * shutdown commands, an associated Resource and a display name. The getters hand out the live
 * Vectors, so callers change the stored lists in place. Equality rests on the inherited first
 * value, compared without regard to case.
 */
package com.lanlenix.mvpnms.controller.enduser;

import com.lanlenix.core.storage.SuperStorageEntity;
import com.lanlenix.mvpnms.controller.resource.Resource;

import java.util.Vector;

public class FileSharingConfiguration extends SuperStorageEntity
{
    private String mName = null;
    /**
     * These are raw Vectors that callers fill through the getters or replace through the setters;
     * the type of their elements is not checked here.
     */
    private Vector mShares = new Vector();
    private Vector mStartupCommands = new Vector();
    private Vector mShutdownCommands = new Vector();
    private Resource mResource = null;
    private String mDisplayName = null;

    private static String typeCode = "1";

    public FileSharingConfiguration()
    {
        super();
    }


    /**
     * Sets only the display name; mName stays null.
     */
    public FileSharingConfiguration(String aDisplayName)
    {
        super();
        mDisplayName = aDisplayName;
    }

    /**
     * Returns the first value.
     *
     * @return String
     */
    public String getValue2()
    {
        return this.getValue1();
    }

    /**
     * Sets the mName.
     */
    public void setValue2(String aName)
    {
        // Stores into mName, but getValue2 does not read mName: it returns getValue1.
        this.mName = aName;
    }



    /**
     * Returns the typeCode.
     *
     * @return String
     *
     * @see com.lanlenix.core.storage.StorageMarker#getTypeCode()
     */
    public String getTypeCode()
    {
        return typeCode;
    }

    /**
     * Returns the mShares.
     *
     * @return Vector
     */
    public Vector getShares()
    {
        return mShares;
    }

    /**
     * Sets the mShares.
     */
    public void setShares(Vector aShares)
    {
        mShares = aShares;
    }


    public Vector getShutdownCommands()
    {
        return mShutdownCommands;
    }

    public void setShutdownCommands(Vector aShutdownCommands)
    {
        mShutdownCommands = aShutdownCommands;
    }

    public Vector getStartupCommands()
    {
        return mStartupCommands;
    }

    public void setStartupCommands(Vector aStartupCommands)
    {
        mStartupCommands = aStartupCommands;
    }

    public Resource getResource()
    {
        return mResource;
    }
    public void setResource(Resource aResource)
    {
        mResource = aResource;
    }

    public String getName()
    {
        return mName;
    }
    public void setName(String aName)
    {
        mName = aName;
    }

    public String getDisplayName()
    {
        return mDisplayName;
    }
    public void setDisplayName(String aDisplayName)
    {
        mDisplayName = aDisplayName;
    }


    /**
     * Compares the first values, ignoring case.
     *
     * @param aObj
     * @return boolean
     */
    public boolean equals(Object aObj)
    {
        if (aObj instanceof FileSharingConfiguration) {
            // Any other type, including null, yields false. For two configurations the inherited
            // first values decide, ignoring case, so first values "Share" and "share" compare
            // equal.
            return getValue1().equalsIgnoreCase(((FileSharingConfiguration)aObj).getValue1());
        }
        return false;
    }
}
