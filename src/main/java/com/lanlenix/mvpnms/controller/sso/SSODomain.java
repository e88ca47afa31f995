package com.lanlenix.mvpnms.controller.sso;

import com.lanlenix.core.storage.SuperStorageEntity;

import java.util.Vector;

/**
 * A named set of SSO credentials (its attributes) shared by the resources that belong to it.
 * The domain is stored under its name.
 */
public class SSODomain extends SuperStorageEntity {

    static final long serialVersionUID = 1L;

    private String mDomainName;

    /** SSODomainAttribute elements, in the order the credentials are sent. */
    private Vector mAttributes = new Vector();

    /** URIs of the resources whose single sign-on uses this domain. */
    private Vector mResources = new Vector();

    public SSODomain() {
    }

    public SSODomain(String name) {
        // getName returns this domain name.
        mDomainName = name;
    }

    /**
     * The storage key.
     */
    public String getId() {
        return getKey();
    }

    public String getDomainName() {
        return mDomainName;
    }

    public void setDomainName(String name) {
        mDomainName = name;
    }

    @Override
    public String getName() {
        return mDomainName;
    }

    public Vector getAttributes() {
        return mAttributes;
    }

    public void addAttribute(SSODomainAttribute attribute) {
        // Duplicates are not checked; getAttribute returns the first attribute with the name.
        mAttributes.add(attribute);
    }

    /**
     * The attribute with the name, or null.
     */
    public SSODomainAttribute getAttribute(String name) {
        for (int i = 0; i < mAttributes.size(); i++) {
            SSODomainAttribute attribute = (SSODomainAttribute) mAttributes.get(i);
            // Exact, case-sensitive match; attributes without a name never match, and a null name
            // finds nothing.
            if (attribute.getName() != null && attribute.getName().equals(name))
                return attribute;
        }
        return null;
    }

    public Vector getResources() {
        return mResources;
    }

    public void addResource(String uri) {
        // Each URI is kept once; contains uses equals, so the comparison is case-sensitive.
        if (!mResources.contains(uri))
            mResources.add(uri);
    }

    public boolean hasResource(String uri) {
        return mResources.contains(uri);
    }
}
