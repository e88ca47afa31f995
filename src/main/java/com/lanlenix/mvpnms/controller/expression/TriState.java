/*
 * Three-valued logic value: the shared TRUE, FALSE and UNKNOWN instances pair a boolean with codes
 * 1, 0 and 2.
 */
package com.lanlenix.mvpnms.controller.expression;

public class TriState
{
  private boolean truth;

  private int code;

  public static TriState TRUE=new TriState(true,1);

  public static TriState FALSE=new TriState(false,0);

  /**
   * UNKNOWN also reports false from isTruth, so only getCode tells it apart from FALSE.
   */
  public static TriState UNKNOWN=new TriState(false,2);

  public TriState(boolean pTruth, int pCode)
  {
    truth=pTruth;
    code=pCode;
  }

  /**
   * Returns the code.
   * @return int
   */
  public int getCode()
  {
    return code;
  }

  /**
   * Returns the truth.
   * @return boolean
   */
  public boolean isTruth()
  {
    return truth;
  }


}
