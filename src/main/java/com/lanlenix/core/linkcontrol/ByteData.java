package com.lanlenix.core.linkcontrol;

/**
 * This class wraps a byte[].
 *
 */
public class ByteData
{

  private byte[] data = null;

    /**
     * Constructs a new ByteData object
     *
     * @param inData the data for this object to contain
     */
    public ByteData(byte[] inData)
    {
        // The array is kept without copying, so later changes by the caller show through getData.
        data = inData;
    }

    /**
     * Returns the contained data
     *
     * @return a byte[] containing the data
     */
    public byte[] getData()
    {
        return data;
    }

    /**
     * Returns the length of contained data
     *
     * @return the length of contained data
     */
    public int getLength()
    {
        // Throws a NullPointerException if constructed with null.
        return data.length;
    }

    /**
     * Returns the data as a String
     *
     * @return the data as a String
     */
    public String toString()
    {
        // Decodes with the platform default charset, so the result can differ between machines.
        return new String(data);
    }

}
