/*
 * Holds a name, value and extra string describing one item of license information, as returned by
 * License.getPrimaryInfo and getSecondaryInfo; all three are set once in the constructor.
 */
package com.lanlenix.core.license;

/**
 * Contains general license information
 */
public class LicenseInfo {

    private String name;

    private String value;

    private String extra;

    public LicenseInfo(String name, String value, String extra) {
        this.name = name;
        this.value = value;
        this.extra = extra;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public String getExtra() {
        return extra;
    }

    @Override
    public String toString() {
        return name + ", " + value + ", " + extra;
    }
}
