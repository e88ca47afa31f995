package com.lanlenix.core.controller.user;


import java.math.BigInteger;
import java.security.cert.X509Certificate;
import java.util.Hashtable;
import java.util.Set;
import java.util.TreeSet;

/**
 * Account settings of a user's desktop (MS) account: the lock state, the certificate the account
 * is bound to and a set of named attributes, each a String or a Vector of Strings.
 */
public class MSAccountSettings extends AccountSettings {

    private static final long serialVersionUID = -6927345190436372581L;

    private boolean mLocked;

    /** The key of the bound certificate (getCertificateKey), or null. */
    private String mCertificateKey;

    /**
     * Hashtable takes no null keys or values; setAttribute turns a null value into a removal, so
     * only a null name reaches it and throws.
     */
    private Hashtable<String, Object> mAttributes = new Hashtable<String, Object>();

    public MSAccountSettings() {
        super();
    }

    public MSAccountSettings(User user) {
        super(user);
    }

    /**
     * The key a certificate is bound under: its issuer name and serial number in hex, for example
     * "CN=Issuing CA,O=Example:1f".
     */
    public static String getCertificateKey(X509Certificate certificate) {
        BigInteger serial = certificate.getSerialNumber();
        return certificate.getIssuerX500Principal().getName() + ":" + serial.toString(16);
    }

    public String getCertificateKey() {
        return mCertificateKey;
    }

    public void setCertificate(X509Certificate certificate) {
        // A null certificate unbinds the account, which with no attributes lets
        // isAutoRemoveAllowed answer true.
        mCertificateKey = (certificate == null) ? null : getCertificateKey(certificate);
    }

    @Override
    public boolean isLocked() {
        return mLocked;
    }

    @Override
    public void setLocked(boolean locked) {
        mLocked = locked;
    }

    /**
     * Settings without a bound certificate or attributes may be removed with the user.
     */
    @Override
    public boolean isAutoRemoveAllowed() {
        return mCertificateKey == null && mAttributes.isEmpty();
    }

    public Set<String> getDefinedAttributeNames() {
        // A sorted copy: callers may change it without touching the attributes, and the names come
        // in order.
        return new TreeSet<String>(mAttributes.keySet());
    }

    public Object getAttribute(String name) {
        return mAttributes.get(name);
    }

    /**
     * A null value removes the attribute.
     */
    public void setAttribute(String name, Object value) {
        if (value == null) {
            mAttributes.remove(name);
        } else {
            mAttributes.put(name, value);
        }
    }

    public void clearAttributes() {
        mAttributes.clear();
    }

    @Override
    public void clear() {
    }

}
