/*
 * Defines the result codes -1 through 3 and their decimal string forms.
 */
package com.lanlenix.xpi.sms2;

public interface SmsResultCodes
{
   public static final int codeMinusOne = -1;
   public static final int codeZero     = 0;
   public static final byte codeOne     = 1;
   public static final byte codeTwo     = 2;
   public static final byte codeThree   = 3;

   /**
    * Holds "-1", "0", "1", "2", "3" in ascending order; the byte constants widen to int for
    * Integer.toString, so all five render the same way.
    */
   public static final String[] valueStrings 
                                =
                                  {   
    Integer.toString(codeMinusOne)
                                     , Integer.toString(codeZero)
                                     , Integer.toString(codeOne)
                                     , Integer.toString(codeTwo)
                                     , Integer.toString(codeThree)
                                  };
   }
