package com.lanlenix.xpi.ws.saml;

import com.lanlenix.xpi.ws.WSException;

import org.w3c.dom.Element;

/**
 * Facilitates the processing of ASSERTION and REQUEST elements for the SAML 1.0 web
 * service.
 * <p><b>Note: currently not implemented!</b></p>
 */
public class Saml {

  /**
   * Processes the given ASSERTION or REQUEST elements.
   * 
   * @param elements  The XML elements to be processed.
   *
   * @throws        SamlException  Always, as processing is not implemented yet.
   */
  public Element[] process(Element[] elements)
    throws WSException, SamlException {
    
    // Every call fails here, whatever the input, including null or empty arrays, so callers must
    // always be ready for a SamlException.
    throw new SamlException("Not yet implemented");
  }
}
