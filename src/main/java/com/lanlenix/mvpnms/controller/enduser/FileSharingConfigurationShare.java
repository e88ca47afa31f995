package com.lanlenix.mvpnms.controller.enduser;

import com.lanlenix.core.storage.SuperStorageEntity;
import com.lanlenix.mvpnms.controller.resource.Resource;

/**
 * A single mapped share, with type code 1, the same code as FileSharingConfiguration.
 */
public class FileSharingConfigurationShare extends SuperStorageEntity
{
    private String mName = null;
    private String mDriveLetter;
    private String mProtocol;
    private String mFileServer;
    private String mShare;
    private Resource mResource;

    private static String typeCode = "1";

    public FileSharingConfigurationShare()
    {
        super();
    }


    public FileSharingConfigurationShare(String aName)
    {
        super();
        mName = aName;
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
     * Gets the driveLetter
     * @return Returns a String
     */
    public String getDriveLetter()
    {
        return mDriveLetter;
    }

    /**
     * Sets the driveLetter
     * @param aDriveLetter The driveLetter to set
     */
    public void setDriveLetter(String aDriveLetter)
    {
        mDriveLetter = aDriveLetter;
    }

    /**
     * Gets the protocol
     * @return Returns a String
     */
    public String getProtocol()
    {
        return mProtocol;
    }

    /**
     * Sets the protocol
     * @param aProtocol The protocol to set
     */
    public void setProtocol(String aProtocol)
    {
        mProtocol = aProtocol;
    }

    public Resource getResource()
    {
        return mResource;
    }

    public void setResource(Resource aResource)
    {
        mResource = aResource;
    }

    public String getFileServer()
    {
      return mFileServer;
    }

    public void setFileServer(String aFileServer)
    {
      mFileServer=aFileServer;
    }

    public String getShare()
    {
      return mShare;
    }
    public void setShare(String aShare)
    {
      mShare=aShare;
    }


    /**
     * Compares the first values, ignoring case.
     *
     * @param aObj
     * @return boolean
     */
    public boolean equals(Object aObj)
    {
        if (aObj instanceof FileSharingConfigurationShare) {
            return getValue1().equalsIgnoreCase(((FileSharingConfigurationShare)aObj).getValue1());
        }
        return false;
    }

    /**
     * Renders the share as a UNC path followed by the drive letter. For example, server "fs1",
     * share "docs" and letter "H" give \\fs1\docs(H:). Null fields appear as the text "null".
     */
    public String toString() {
        return new StringBuffer().append("\\\\")
            .append(mFileServer)
            .append("\\")
            .append(mShare)
            .append("(")
            .append(mDriveLetter)
            .append(":)")
            .toString();
    }
}
