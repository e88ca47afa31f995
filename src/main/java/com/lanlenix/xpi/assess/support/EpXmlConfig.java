package com.lanlenix.xpi.assess.support;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * XmlConfig variant used for endpoint configuration and server policy files.
 */
public class EpXmlConfig extends XmlConfig
{

    // Default constructor
    public EpXmlConfig() throws ParserConfigurationException
    {
        super();
    }

    // Loads the configuration from a local file
    public EpXmlConfig(String path) throws ParserConfigurationException,
            IOException, SAXException
    {
        super(path);
    }

    // Builds the configuration from an encoded buffer
    public EpXmlConfig(ByteBuffer2 bb, int encoding)
            throws ParserConfigurationException, UnsupportedEncodingException,
            IOException, SAXException
    {
        super(bb, encoding);
    }

}
