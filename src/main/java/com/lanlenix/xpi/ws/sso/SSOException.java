package com.lanlenix.xpi.ws.sso;

import com.lanlenix.xpi.ws.WSException;

/**
 * This exception class is the front-end for the Single Sign On Web Service.
 */
public class SSOException extends WSException {


  /**
   * Error codes related to the Single Sign On Web Service.
   */
  public static final int ERROR_CODE_1401 = 1401;
  /**
   * Codes 1401 to 1403 belong to this service. The user account and session exceptions use 1501 to
   * 1514 and 1601 to 1604.
   */
  public static final int ERROR_CODE_1402 = 1402;
  public static final int ERROR_CODE_1403 = 1403;


  /**
   * Constructs an SSOException without a message.
   */
  public SSOException()
  {
    super();
  }
  
  


  /**
   * Constructs an SSOException with the specified detail message.
   */
  public SSOException(String str)
  {
    super(str);
  }


  /**
   * Constructs an SSOException with the specified detail message and an
   * error code for the fault structure.
   */
  public SSOException(String str, int errorCode)
  {
    // The code goes to the superclass for the fault structure. The other constructors pass none.
    super(str, errorCode);
  }


}
