package com.lanlenix.mvpnms.controller.sso;

import com.lanlenix.core.storage.SuperStorageEntity;

/**
 * One credential of an SSO domain, such as "username" or "password". A user attribute is
 * supplied by the user; a static attribute has the same value for everyone; a referenced
 * attribute takes its value from the named property of the user.
 */
public class SSODomainAttribute extends SuperStorageEntity {

    static final long serialVersionUID = 1L;

    /**
     * Values of mType, stored as ints, so the numbers must stay as they are.
     */
    public static final int TYPE_USER = 0;
    public static final int TYPE_STATIC = 1;
    public static final int TYPE_REFERENCED = 2;

    private String mName;

    /**
     * New attributes are user attributes until set otherwise.
     */
    private int mType = TYPE_USER;

    /** The static value, or the name of the user property a referenced attribute reads. */
    private String mValue;

    public SSODomainAttribute() {
    }

    public SSODomainAttribute(String name, int type, String value) {
        mName = name;
        // The type is not checked against the TYPE_ constants.
        mType = type;
        mValue = value;
    }

    @Override
    public String getName() {
        return mName;
    }

    /**
     * The name lives in this class's own field; getName and setName do not use the base class
     * name.
     */
    @Override
    public void setName(String name) {
        mName = name;
    }

    public int getAttributeType() {
        return mType;
    }

    public void setAttributeType(int type) {
        mType = type;
    }

    public String getValue() {
        return mValue;
    }

    public void setValue(String value) {
        mValue = value;
    }
}
