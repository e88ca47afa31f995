package com.lanlenix.xpi.assess.support;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * XmlConfig variant passed to plugins for verify, update and access callbacks.
 */
public class FileXmlConfig extends XmlConfig {

    // Default constructor
    public FileXmlConfig () throws ParserConfigurationException
    {
        super();
    }
    
    // Loads the configuration from a local file
    public FileXmlConfig (String path) throws ParserConfigurationException, IOException, SAXException
    {
        super(path);
    }
    
    // Builds the configuration from an encoded buffer
    public FileXmlConfig (ByteBuffer2 bb, int encoding) throws ParserConfigurationException, UnsupportedEncodingException, IOException, SAXException
    {
        super (bb,encoding);
    }
    
    
}
