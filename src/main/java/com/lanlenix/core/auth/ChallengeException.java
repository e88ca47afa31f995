/*
 * Checked exception carrying an optional Packet, which is null when built with no argument;
 * EapHandler rethrows it unchanged.
 */
package com.lanlenix.core.auth;

/**
 * Exception for challenging authentication requests.
 *
 */
public class ChallengeException extends Exception {
    private Packet packet = null;

    public ChallengeException() {

    }

    public ChallengeException(Packet packet) {
        this.packet = packet;
    }

    public Packet getPacket() { return packet; }
}
