/*
 * Checked exception for XML handling errors, with an optional message.
 */
package com.lanlenix.core.xml2;

public class XmlException2 extends Exception {

    public XmlException2(String message) {
	super(message);
    }

    public XmlException2() {
    }
}
