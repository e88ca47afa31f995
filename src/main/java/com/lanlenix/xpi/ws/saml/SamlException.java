package com.lanlenix.xpi.ws.saml;

import com.lanlenix.xpi.ws.WSException;

/**
 * This exception class is the front-end for the Saml class (and so
 * in effect for the Saml 1.0 web service).
 */
public class SamlException extends WSException {

  /**
   * This value is shared by all instances and starts at 0. None of the constructors here read it,
   * so setting it does not change the code passed to the superclass.
   */
  public static int defaultErrorCode;



  /**
   * Constructs an SamlException without a message.
   */
  public SamlException()
  {
    super();
  }
  
  


  /**
   * Constructs an SamlException with the specified message.
   */
  public SamlException(String str)
  {
    super(str);
  }


  /**
   * Constructs an SamlException with the specified message and a specific
   * error code.
   */
  public SamlException(String str, int errorCode)
  {
    super(str, errorCode);
  }

}
