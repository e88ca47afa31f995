package com.lanlenix.xpi.ws.user;

import com.lanlenix.xpi.ws.WSException;

/**
 * This exception class is the front-end for the user account services.
 */
public class UserAccountException extends WSException {

  /**
   * Error codes related to the user services.
   */
  public static final int ERROR_CODE_1501 = 1501;
  /**
   * Codes 1501 to 1514 belong to this service. They stay clear of the SSO range of 1401 to 1403
   * and the session range of 1601 to 1604, and new codes must not overlap those ranges.
   */
  public static final int ERROR_CODE_1502 = 1502;
  public static final int ERROR_CODE_1503 = 1503;
  public static final int ERROR_CODE_1504 = 1504;
  
  public static final int ERROR_CODE_1505 = 1505;
  public static final int ERROR_CODE_1506 = 1506;
  public static final int ERROR_CODE_1507 = 1507;
  public static final int ERROR_CODE_1508 = 1508;
  public static final int ERROR_CODE_1509 = 1509;

  public static final int ERROR_CODE_1510 = 1510;
  public static final int ERROR_CODE_1511 = 1511;
  public static final int ERROR_CODE_1512 = 1512;
  public static final int ERROR_CODE_1513 = 1513;
  public static final int ERROR_CODE_1514 = 1514;
  


  /**
   * Constructs an UserAccountException without a message.
   */
  public UserAccountException()
  {
    super();
  }
  


  /**
   * Constructs an UserAccountException with the specified detail message.
   */
  public UserAccountException(String str)
  {
    super(str);
  }


  /**
   * Constructs an UserAccountException with the specified detail message and an
   * error code for the fault structure.
   */
  public UserAccountException(String str, int errorCode)
  {
    // The code goes to the superclass for the fault structure. The other two constructors pass
    // none.
    super(str, errorCode);
  }


}
