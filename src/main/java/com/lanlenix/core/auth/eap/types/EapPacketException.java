/*
 * Signals that an attribute could not be turned into an EapPacket.
 */
package com.lanlenix.core.auth.eap.types;

public class EapPacketException extends Exception {
    public EapPacketException(String msg) {
        super(msg);
    }
}
