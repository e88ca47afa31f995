/*
 * Wraps a message string to use as a typed key, such as the MessageKeys constants; toString
 * returns it unchanged.
 */
package com.lanlenix.mid.radius.sockets;

public class Text {
    private String text = null;

    public Text(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
