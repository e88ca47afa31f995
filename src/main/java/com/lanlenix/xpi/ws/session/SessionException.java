package com.lanlenix.xpi.ws.session;

import com.lanlenix.xpi.ws.WSException;

/**
 * This exception class is the front-end for the Session Web Service.
 */
public class SessionException extends WSException {
  
  /**
   * Codes 1601 to 1604 sit apart from the SSO range of 1401 to 1403 and the user account range of
   * 1501 to 1514, so the ranges never overlap.
   */
  public static final int ERROR_CODE_1601 = 1601;
  public static final int ERROR_CODE_1602 = 1602;
  public static final int ERROR_CODE_1603 = 1603;
  public static final int ERROR_CODE_1604 = 1604;
  
  
  /**
   * Because this flag is static, changing it affects every SessionException. It starts as false.
   */
  public static boolean debugEnabled;



  /**
   * Constructs an SessionException without a message.
   */
  public SessionException()
  {
    super();
  }
  
  


  /**
   * Constructs an SessionException with the given message key.
   */
  public SessionException(String str)
  {
    super(str);
  }


  /**
   * Constructs an SessionException with the specified message and a
   * specific error code.
   */
  public SessionException(String str, int errorCode)
  {
    super(str, errorCode);
  }
  // ctor()

}
