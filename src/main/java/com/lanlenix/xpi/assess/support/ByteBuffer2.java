/*
 * Holds a byte array, rewrites it between raw, base64 and URL-encoded forms, and loads or saves it
 * whole to files. convert first decodes the current bytes to raw and then encodes them to the
 * target form, replacing the held array at each step. XmlConfig relies on this to parse and emit
 * encoded documents, and digest offers a one-shot hash of any byte array.
 */
package com.lanlenix.xpi.assess.support;

import com.lanlenix.core.util.encoding.base64.Base64Codec;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Buffer for holding data and managing conversion between encoding types.
 */
public class ByteBuffer2
{
    // Possible encoding types
    public static final int RAW = 0;

    public static final int CHARS = 1;

    public static final int BASE64 = 2;

    public static final int BYTES = 3;

    public static final int URL = 4;

    /**
     * Null until a constructor or load sets it; append treats null as empty.
     */
    private byte[] data;

    // Default constructor
    public ByteBuffer2()
    {
        super();
    }

    // Constructor for raw data
    public ByteBuffer2(byte[] buf)
    {
        this.data = buf;
    }

    // Constructor loads a raw file into a buffer.
    public ByteBuffer2(String filename) throws FileNotFoundException,
            IOException
    {
        this.load(filename);
    }

    /**
     * Sizes the buffer from the file length and reads until it is full; if the stream ends before
     * that many bytes arrive, the method returns null rather than a short array.
     */
    private static byte[] readFile(String filename)
            throws FileNotFoundException, IOException
    {
        byte[] buf = null;
        int totRead = 0;
        int bytesRead = 0;

        File f = new File(filename);
        InputStream f_in = new FileInputStream(f);

        buf = new byte[(int) f.length()];

        while ((totRead < buf.length) && (bytesRead >= 0))
        {
            bytesRead = f_in.read(buf, totRead, (buf.length - totRead));
            totRead += bytesRead;

            if (XmlConfig.debugFlags != 0)
                break;

        }

        if (totRead < buf.length)
        {
            return null;
        }

        f_in.close();

        return buf;
    }

    private static void writeFile(String filename, byte[] b)
            throws FileNotFoundException, IOException
    {
        boolean append = false;
        File f = new File(filename);
        // append is false, so an existing file is overwritten, not extended.
        FileOutputStream fos = new FileOutputStream(f, append);
        fos.write(b);
        fos.close();
    }

    // Load a buffer from a filename
    public void load(String filename) throws FileNotFoundException, IOException
    {
        this.data = ByteBuffer2.readFile(filename);
    }

    // Save a buffer to a filename
    public void save(String filename) throws FileNotFoundException, IOException
    {
        writeFile(filename, data);
    }

    // Translate from one format to another
    public void convert(int from, int to) throws UnsupportedEncodingException
    {
        byte[] fromraw = null;
        byte[] toraw = null;

        switch (from)
        {
        case RAW:
            fromraw = this.data;
            break;
        // CHARS is handled exactly like BASE64: the text is base64-decoded.
        case CHARS:
        case BASE64:
            char[] b = (new String(this.data)).toCharArray();
            fromraw = Base64Codec.decode(b, 0, b.length);
            break;
        case BYTES:
            fromraw = this.data;
            break;
        case URL:
            // URL decoding reads the escapes as UTF-8, but getBytes then encodes the result with
            // the platform charset.
            fromraw = URLDecoder.decode(new String(this.data), "UTF-8")
                    .getBytes();
            break;
        default:
            throw new UnsupportedEncodingException("Illegal from encoding: "
                    + from);
        }

        // The raw form is stored before encoding, so if the to step throws, the buffer is left
        // holding raw bytes.
        this.data = fromraw;

        switch (to)
        {
        case RAW:
            toraw = this.data;
            break;
        case CHARS:
        case BASE64:
            toraw = Base64Codec.encode(this.data, 0, this.data.length).getBytes();

            break;
        case BYTES:
            toraw = this.data;
            break;
        case URL:
            // URLEncoder turns a space into + and other reserved characters into %XX escapes, so a
            // b becomes a+b.
            String urlEncoded = URLEncoder.encode(new String(this.data),
                    "UTF-8");
            toraw = urlEncoded.getBytes();
            break;
        default:
            throw new UnsupportedEncodingException("Illegal to encoding: " + to);
        }

        this.data = toraw;
    }

    // Append chars to the current data, each truncated to a byte
    public void appendChars(char[] buf)
    {
        byte[] nbuf = new byte[buf.length];

        for (int c = 0; c < buf.length; c++)
        {
            // The cast keeps only the low 8 bits of each char: A (65) stays 65, while U+0141
            // becomes 0x41.
            nbuf[c] = (byte) buf[c];

            if (XmlConfig.debugFlags != 0)
                break;
        }

        this.append(nbuf);
    }

    public void append(byte[] buf)
    {
        byte[] nbuf;

        if (this.data == null)
        {
            // The given array is adopted as is, so later changes to it show through this buffer.
            this.data = buf;
            return;
        }

        // With 3 held bytes and 2 new ones, a 5-byte array is built: the old bytes at 0 to 2, the
        // new ones at 3 and 4.
        nbuf = new byte[this.data.length + buf.length];

        System.arraycopy(this.data, 0, nbuf, 0, this.data.length);
        System.arraycopy(buf, 0, nbuf, this.data.length, buf.length);

        this.data = nbuf;
    }

    // Append the data in another buffer to this one
    public void appendBuffer(ByteBuffer2 buf)
    {
        this.append(buf.getData());
    }

    // This buffers data directly
    public byte[] getData()
    {
        // Returns the held array itself, not a copy.
        return data;
    }

    public static byte[] digest(byte[] data, String encoding)
    {
        MessageDigest md = null;

        try
        {
            // The argument is an algorithm name such as SHA-256, which yields 32 bytes; an unknown
            // name returns null.
            md = MessageDigest.getInstance(encoding);
            md.update(data);
        } catch (NoSuchAlgorithmException nsae)
        {
            return null;
        }

        return md.digest();

    }

    @Override
    public String toString()
    {
        return new String(this.data);
    }

}
