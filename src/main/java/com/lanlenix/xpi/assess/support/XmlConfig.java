/*
 * Wraps one XML document together with the file path it came from, and reads, writes and encodes
 * it. Content arrives from a file, an encoded ByteBuffer2 or a ready document. Key strings are
 * node selectors handed to the document's selectNodes, and getValue, getValueOrDefault and
 * getBooleanValue stack on each other to give typed reads with defaults.
 */
package com.lanlenix.xpi.assess.support;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

import com.lanlenix.core.xml.XmlDocument;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class XmlConfig {

    private XmlDocument document = null;

    private String path = null;
    
    public static int debugFlags = 0;

    // Constructs a new XMLConfig
    public XmlConfig () throws ParserConfigurationException
    {
        this.document = new XmlDocument ();
    }
    
    public XmlConfig (String path) throws ParserConfigurationException, IOException, SAXException
    {
        this.document = new XmlDocument ();
        this.path = path;
        document.load ( new File ( path ));
    }
    
    public XmlConfig (ByteBuffer2 bb, int encoding) throws ParserConfigurationException, UnsupportedEncodingException, IOException, SAXException
    {
        this.document = new XmlDocument ();
        this.path = null;
        this.setContent ( bb, encoding );
    }
    
    public XmlConfig (XmlDocument doc, String path)
    {
        this.document = doc;
        this.path = path;
    }
    
    public synchronized void load (String path) throws IOException, SAXException
    {
        this.path = path;
        document.load ( new File ( this.path ));
    }
    
    public synchronized void save (String filename) throws FileNotFoundException, IOException 
    {
        // The path is updated before writing, so it changes even when the save fails.
        this.path = filename;
        try {
            document.save ( new File ( this.path ));
        } catch (TransformerException e) {
            // Transform errors are wrapped so callers only deal with IOException.
            throw new IOException(e);
        }
    }
    
    public void setContent ( ByteBuffer2 data, int encoding ) throws UnsupportedEncodingException, IOException, SAXException 
    {
        // Converts the caller's buffer in place, so after this call it holds raw bytes, not the
        // encoding it came in.
        data.convert ( encoding, ByteBuffer2.RAW);
        document.loadBuffer (data.getData());
    }
    
    /**
     * The string uses the platform charset before being encoded.
     */
    public ByteBuffer2 getEncodedContent ( int encoding ) throws UnsupportedEncodingException {
        String xmlString = document.toString();
        ByteBuffer2 buffer = new ByteBuffer2 ( xmlString.getBytes() );
        // With RAW the bytes come back unchanged; BASE64 or URL run the matching encoder over the
        // serialized text.
        buffer.convert ( ByteBuffer2.RAW, encoding );
        return buffer;
    }
    
    public boolean getBooleanValue ( String key, boolean val ) 
    {
        String value = null;        

        // A missing key falls back to the default as text, which then goes through the same match
        // below.
        if ( val ) 
            value = getValueOrDefault ( key, "true" );        
        else 
            value = getValueOrDefault ( key, "false" );        
        
        if ( value == null )
            return val;
            
        // Case is ignored for true and yes, but 1 must match exactly: TRUE gives true, while on,
        // 01 or a blank value give false.
        if ( value.equalsIgnoreCase("true") ||
             value.equalsIgnoreCase("yes") ||
             value.equals ( "1" ) )
            return true;
         
        return false;            
    }
    
    public String getValue ( String key ) 
    {
        Vector nodes = document.selectNodes ( key );
        if ( nodes.isEmpty() )
            return null;
        // Only the first matching node counts; later matches are ignored, and no match gives null.
        return XmlDocument.getValue ( (Node) nodes.get(0) );
    }

	public String getValueOrDefault ( String key, String val ) 
	{
		String value = getValue( key );
		
		// Fall back to the given default when the key is not set
		if ( value == null )
			return val;
		
		return value;
	}
    
    public Vector getValues ( String key ) 
    {
        // Returns every matching node, unlike getValue, which keeps only the first.
        return document.selectNodes ( key );
    }
    
    public void setValueForKey( String key, String val ) 
    {
        document.setValue ( key, val );    
    }
    
    @Override
    public String toString() 
    {
        return document.toString();
    }
    
    public synchronized XmlDocument getDocument() {
        return this.document;
    }
     
    public void setDocument ( XmlDocument document ) {
        this.document = document;
    }         

}
