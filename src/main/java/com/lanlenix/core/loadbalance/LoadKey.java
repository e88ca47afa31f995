/*
 * Holds one int value, which is set only by the package-private constructor and cannot be changed
 * afterwards.
 */
package com.lanlenix.core.loadbalance;

public class LoadKey {
    public int getValue() {
	return value;
    }

    LoadKey(int value) {
	this.value = value;
    }

    private int value;
}
