package com.lanlenix.mid.controller.oath;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * Encoding of the fields of an entity row in a backup line: fields are separated by ';', text is
 * URL-encoded and bytes are hex.
 */
final class Codec
{
    static final String SEPARATOR = ";";

    private Codec()
    {
    }

    static String text(final String value)
    {
        if (null == value)
        {
            // Null and empty text both encode to "", so untext gives back "", never null.
            return "";
        }
        try
        {
            // URL-encoding turns ';' into %3B, so a text field never contains the separator.
            return URLEncoder.encode(value, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            throw new IllegalStateException(e);
        }
    }

    static String untext(final String value)
    {
        try
        {
            return URLDecoder.decode(value, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            throw new IllegalStateException(e);
        }
    }

    static String hex(final byte[] bytes)
    {
        if (null == bytes)
        {
            return "";
        }
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes)
        {
            // Two lower-case digits per byte, high nibble first: 0xA5 becomes "a5".
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }

    static byte[] unhex(final String text)
    {
        // Accepts upper- and lower-case digits; an empty string gives an empty array.
        if (text.length() % 2 != 0)
        {
            throw new IllegalArgumentException("Odd number of hex digits");
        }
        byte[] bytes = new byte[text.length() / 2];
        for (int i = 0; i < bytes.length; i++)
        {
            int hi = Character.digit(text.charAt(2 * i), 16);
            int lo = Character.digit(text.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0)
            {
                throw new IllegalArgumentException("Not a hex digit in " + text);
            }
            bytes[i] = (byte) ((hi << 4) | lo);
        }
        return bytes;
    }

    static String[] fields(final String data, final int count)
    {
        // Limit -1 keeps trailing empty fields, so "a;;" counts as three fields, not one.
        String[] parts = data.split(SEPARATOR, -1);
        if (parts.length != count)
        {
            throw new IllegalArgumentException("Expected " + count + " fields in " + data);
        }
        return parts;
    }
}
