package com.lanlenix.core.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

/**
 * A PropertyResourceBundle read from a stream that falls back to the given
 * parent bundle for keys it does not contain.
 */
class FallbackBundle extends PropertyResourceBundle {
    /**
     * Bundle this one was loaded for; kept alongside the parent so lookups can reach the owner.
     */
    final MessageBundle owner;
    public FallbackBundle(MessageBundle owner, InputStream stream, ResourceBundle parent) throws IOException{
        super(stream);
        this.owner = owner;
        // Keys missing from the stream are then looked up in the parent bundle.
        setParent(parent);
    }
}
