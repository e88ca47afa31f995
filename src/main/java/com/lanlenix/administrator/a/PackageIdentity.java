package com.lanlenix.administrator.a;

/**
 * Provides the name of this package, which serves as the message bundle name.
 */
public final class PackageIdentity {

    /**
     * Taken from this class's own package, so moving the class changes the bundle that gets
     * loaded.
     */
    public static final String PACKAGE_NAME = PackageIdentity.class.getPackage().getName();

    /**
     * Mutable static counter. Nothing in this class changes it.
     */
    public static int instanceCount;
}
