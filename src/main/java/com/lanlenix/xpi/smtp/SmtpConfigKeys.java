/*
 * Names every configuration key of the SMTP-based SMS sender's settings form, covering the
 * connection (server, credentials, TLS, timeouts, socket handling, debug, local host name),
 * mobile-number rewriting and the message template fields, and gives each key an integer code.
 * SmtpSmsSender returns keyNames and codeIds as its select values and ids and switches on these
 * codes to answer per-setting questions such as minimum, maximum and default.
 */
package com.lanlenix.xpi.smtp;

public interface SmtpConfigKeys
{
   public static final String connectionTab = "connection-tab";
   public static final String connectionHeader = "connection-header";
   public static final String host = "host";
   public static final String port = "port";
   public static final String account = "account";
   public static final String password = "password";
   public static final String startTls = "start-tls";    //optional parameters
   public static final String timeout = "timeout";    //optional parameters
   public static final String connectionTimeout = "connection-timeout";    //optional parameters

   public static final String mobileNumberTab = "mobile-number-tab";
   public static final String mobileNumberHeader = "mobile-number-header";
   public static final String removeCharacters = "remove-characters";
   public static final String replacePrefix = "replace-prefix";
   public static final String replaceWith = "replace-with";

   public static final String messageTab = "message-tab";
   public static final String messageHeader = "message-header";
   public static final String to = "to";
   public static final String toPersonal = "to-personal";
   public static final String from = "from";
   public static final String fromPersonal = "from-personal";
   public static final String subject = "subject";
   public static final String body = "body";
   
   public static final String debug = "debug";      //optional parameters
   public static final String closeSocket = "close-socket";      //optional parameters
   public static final String localhost = "localhost";      //optional parameters

   /**
    * Twenty-five keys in form order; the optional keys are grouped after the credentials rather
    * than in declaration order, and each position pairs with the same position in codeIds.
    */
   public static final String[] keyNames = 
   {
      connectionTab
      , connectionHeader
      , host
      , port
      , account
      , password
      , localhost         //optional parameters
      , startTls         //optional parameters
      , timeout         //optional parameters
      , connectionTimeout  //optional parameters
      , closeSocket    //optional parameters
      , debug          //optional parameters
      , mobileNumberTab
      , mobileNumberHeader
      , removeCharacters
      , replacePrefix
      , replaceWith
      , messageTab
      , messageHeader
      , to
      , toPersonal
      , from
      , fromPersonal
      , subject
      , body
   };
   
   /**
    * Code values follow neither sequence nor key order: tabs use 900 to 902, several optional
    * settings use 77 to 79, 100 and 102, and the personal-name fields use 111 and 120. Every value
    * is distinct, which the switches in SmtpSmsSender need because Java rejects duplicate case
    * labels.
    */
   public static final int
   codeError        = 900
   , codeZero         = 0
   , codeOne          = 1
   , codeTwo          = 2
   , codeThree        = 3
   , codeFour         = 4, code102 = 102
   , codeFive         = 5, code100 = 100
   
   
   , codeErrorText    = 901
   , codeSix          = 6
   , codeSeven        = 7
   , codeEight        = 8
   , codeNine         = 9
   
   
   , codeErrorDetail  = 902
   , codeTen          = 10
   , codeEleven       = 11, code111 = 111
   , codeTwelve       = 12, code120 = 120
   , codeThirteen     = 13
   , codeFourteen     = 14
   
   
   , code77 = 77, code78 = 78, code79 = 79
   
   ;

   /**
    * Twenty-five codes matched by position to keyNames, e.g. index 6 pairs localhost with code79
    * and index 20 pairs to-personal with code111; reordering one array without the other changes
    * which setting each code describes.
    */
   public static final int [] codeIds =
   {
      codeError, codeZero, codeOne
      , codeTwo, codeThree, codeFour
      , code79
      , code102, codeFive, code100
      
      , code78, code77
      
      , codeErrorText, codeSix, codeSeven
      , codeEight, codeNine, codeErrorDetail
      , codeTen, codeEleven, code111
      , codeTwelve, code120, codeThirteen
      , codeFourteen
   };
   
}
