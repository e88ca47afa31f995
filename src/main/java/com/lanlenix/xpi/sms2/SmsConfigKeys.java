/*
 * Names the configuration keys of an SMS gateway settings form, a general tab for host, port,
 * client, account, password, timeout and message class and a mobile-number tab for rewriting
 * numbers, together with an integer code for each.
 */
package com.lanlenix.xpi.sms2;

public interface SmsConfigKeys
{
   public static final String generalTab = "general-tab";
   public static final String host = "host";
   public static final String port = "port";
   public static final String timeout = "timeout";
   public static final String client = "client";
   public static final String account = "account";
   public static final String password = "password";
   public static final String messageClass = "message-class";

   public static final String mobileNumberTab = "mobile-number-tab";
   public static final String mobileNumberHeader = "mobile-number-header";
   public static final String removeCharacters = "remove-characters";
   public static final String replacePrefix = "replace-prefix";
   public static final String replaceWith = "replace-with";

   /**
    * Thirteen keys in form order; client sits before account here, while the constant declarations
    * list it after timeout.
    */
   public static final String[] keyNames = 
   {
      generalTab
      , host
      , port
      , client
      , account
      , password
      , timeout
      , messageClass
      , mobileNumberTab
      , mobileNumberHeader
      , removeCharacters
      , replacePrefix
      , replaceWith
   };
   
   /**
    * Codes run 0 to 7 without gaps and then 100 to 104.
    */
   public static final int
   codeZero              = 0
   , codeOne             = 1
   , codeTwo             = 2
   , codeThree           = 3
   , codeFour            = 4
   , codeFive            = 5
   , codeSix             = 6
   , codeSeven           = 7

   , code100             = 100
   , code101             = 101
   , code102             = 102
   , code103             = 103
   , code104             = 104
   ;

   /**
    * Thirteen codes, the same count as keyNames, in ascending order so the key at each index lines
    * up with one code, e.g. client at index 3 with codeThree.
    */
   public static final int [] codeIds =
   {
      codeZero, codeOne, codeTwo
      , codeThree, codeFour, codeFive
      , codeSix, codeSeven, code100
      , code101, code102, code103
      , code104
   };
   
}
