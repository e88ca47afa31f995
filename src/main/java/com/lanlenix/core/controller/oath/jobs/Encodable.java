package com.lanlenix.core.controller.oath.jobs;

/**
 * Something that can be turned into a String and read back from one.
 */
public interface Encodable
{
    public abstract String encode();

    public abstract boolean decode(String data) throws Exception;

    /**
     * @return The operation specific type identifier.
     */
    public int getTypeId();
}
