/*
 * Delivers each SMS as an email through an SMTP server: setParameters expands the configured to,
 * from, subject and body templates with the SMS parameters and sends the message over a cached
 * transport, retrying once when the connection turns out to be dead. The session and transport are
 * built lazily under one lock, reconnected or rebuilt as needed, and discarded by validate so the
 * next send rereads the configuration. render rewrites recipient numbers, and the remaining
 * overrides answer settings-form queries by switching on the codes from SmtpConfigKeys.
 */
package com.lanlenix.xpi.smtp;

import com.lanlenix.core.controller.sms.template.AbstractSmsTemplate;
import com.lanlenix.core.controller.sms.template.SmsParameters;
import com.lanlenix.core.controller.sms.template.TemplateException;
import com.lanlenix.core.plugins.plugin.PluginConstants;
import com.lanlenix.core.storage.SuperStorageEntity;
import com.sun.mail.smtp.SMTPMessage;
import com.sun.mail.smtp.SMTPTransport;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.NoSuchProviderException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;

public class SmtpSmsSender
   extends AbstractSmsTemplate
   implements SmtpConfigKeys
{
   /**
    * Guards session and transport; Java monitors are reentrant, so sendWithRetry can call
    * getSession, getTransport and closeTransport while already holding it.
    */
   private Object lock = new Object();

   /**
    * Built lazily by getSession; validate resets it so changed settings apply on the next send.
    */
   private Session session = null;
   /**
    * Cached connection; null makes the next getTransport open a fresh one.
    */
   private Transport transport = null;

   /**
    * Static, so one count is shared by every instance; render increments it only while debug mode
    * is set.
    */
   public static int sentCount = 0;

   @Override
   public void setParameters(SmsParameters parameters) 
      throws TemplateException
   {
      sendWithRetry(parameters, true);
   }

   /**
    * Sends one message under the lock so concurrent sends on this instance never interleave on the
    * shared transport; only the outer call has retry true, so a message is attempted at most
    * twice.
    */
   private void sendWithRetry(SmsParameters parameters, boolean retry)
      throws TemplateException
   {
      synchronized (lock)
      {
         try
         {
            SMTPMessage message;
            message = new SMTPMessage(getSession());
            // Address and display name are expansions of their templates; an unencodable name
            // raises UnsupportedEncodingException, and a malformed address raises
            // AddressException, which carries no IOException cause and so is not retried.
            message.setRecipient(Message.RecipientType.TO,
                                 new InternetAddress( 
                                    expandPlaceholders
                                    ( to
                                      , parameters
                                      , getConfiguration()
                                      , ""
                                    )   
                                    , expandPlaceholders
                                    ( toPersonal
                                      , parameters
                                      , getConfiguration()
                                      , ""
                                    )
                                 ));
                                        
            message.setFrom( new InternetAddress( 
                                    expandPlaceholders
                                    ( from
                                      , parameters
                                      , getConfiguration()
                                      , ""
                                    )   
                                    , expandPlaceholders
                                    ( fromPersonal
                                      , parameters
                                      , getConfiguration()
                                      , ""
                                    )
                                 ));
            
            message.setSubject(expandPlaceholders
                              (subject, parameters
                              , getConfiguration(), ""));
            
            // The UTF-8 charset keeps non-ASCII body text intact.
            message.setText
            ( expandPlaceholders(body, parameters, getConfiguration()
                                 , ""),"UTF-8" );
            
            Transport transport = getTransport();
            transport.sendMessage(message, message.getAllRecipients());
            // close-socket defaults to false, leaving the connection open for reuse; when true the
            // transport is closed after each message.
            if (getConfiguration().getBoolean(closeSocket, false))
            {
               closeTransport();
            }
         }
         catch (UnsupportedEncodingException error)
         {
            throw new TemplateException("Failed to send SMS via SMTP", this, error);
         }
         catch (MessagingException error)
         {
            // Only an IOException cause, such as a dropped socket or read timeout, marks the
            // connection stale: it is closed and nulled so the retry connects anew, e.g. a server
            // that closed an idle connection fails the first sendMessage and the second call
            // succeeds.
            if (error.getCause() instanceof IOException)
            {
               closeTransport();
               if (retry) 
               {
                  //veru na zahodenom spojeni sis uz overil, tak to skus
                  //este raz, teraz tvarou v tvar s novym
                  sendWithRetry(parameters, false);
                  if (sentCount != 0)
                  {
                     throw new TemplateException("Failed to send SMS via SMTP"
                                                 ,this, error);
                  }
               }
               else
               {
                  throw new TemplateException("Failed to send SMS via SMTP", this, error);
               }
            }
            else
            {
               throw new TemplateException("Failed to send SMS via SMTP", this, error);
            }
         }
      }
    }
  
   /**
    * Logs and swallows any close failure and always nulls the field, so the next getTransport
    * starts fresh.
    */
   private void closeTransport()
   {
      synchronized (lock)
      {
         try
         {
            Transport transport = getTransport();
            transport.close();
         }
         catch (Exception e)
         {
            debug("Had problem closing transport for SMTP, " + e.getMessage(), new Object[0]);
            e.printStackTrace();
         }
         transport = null;
      }
   }

   /**
    * Builds the session once: auth is on only when an account is set, STARTTLS defaults off, and
    * both timeouts default to 10000 ms, so a missing timeout setting yields the property value
    * "10000".
    */
   private Session getSession()
   {
      synchronized (lock)
      {
         if (session == null)
         {
            Properties properties = new Properties();
            properties.setProperty("mail.smtp.auth", Boolean.toString(getConfiguration().getStringOrDefault(account, null) != null ));
            properties.setProperty("mail.smtp.starttls.enable",
                                   Boolean.toString( getConfiguration().getBoolean(startTls, false)));
            properties.setProperty("mail.smtp.timeout"
                                   , Integer.toString(getConfiguration().getInt("timeout", 10000)));
            properties.setProperty("mail.smtp.connectiontimeout"
                                   , Integer.toString(getConfiguration().getInt("connection-timeout", 10000)));
            session = javax.mail.Session.getInstance(properties, null);
            session.setDebug(getConfiguration().getBoolean(debug, false));
         }
         return session;
      }
   }

   /**
    * First use creates an smtp transport, optionally sets the local host and connects with host,
    * port (default 25), account and password; a failed connect nulls the field so the next call
    * retries from scratch. A cached transport that reports itself disconnected is reconnected in
    * place.
    */
   private Transport getTransport()
      throws NoSuchProviderException, MessagingException
   {
      synchronized (lock)
      {
         if (transport == null)
         {
            transport = getSession().getTransport("smtp");
            try
            {
               String localHost = getLocalHost();
               try
               {
                  // setLocalHost sets the name announced in EHLO/HELO, applied only for a
                  // non-blank configured value.
                  if (null != localHost) ((SMTPTransport) transport).setLocalHost(localHost);
               }
               catch (RuntimeException e)
               {
                  throw e;
               }
               
               transport.connect
               (  getConfiguration().getStringOrDefault(host, null),
                  getConfiguration().getInt(port, 25),
                  getConfiguration().getStringOrDefault(account, null),
                  getConfiguration().getString(password, null) );
            }
            catch (MessagingException e)
            {
               transport = null;
               throw e;
            }
         }
         else
         {
            try
            {
               if (!transport.isConnected()) transport.connect();
            }
            catch (MessagingException e)
            {
               throw e;
            }
         }
         return transport;
      }
   }

   /**
    * Trims the optional localhost setting and maps blank text to null, e.g. "  " becomes null.
    */
   private String getLocalHost()
   {
      String localHost = getConfiguration().getStringOrDefault(SmtpConfigKeys.localhost, null);
      if (null != localHost)
      {
        localHost = localHost.trim();
        if (0 == localHost.length()) localHost = null;
      }
      return localHost;
   }

   /**
    * Strips the configured characters from the recipient and replaces its prefix; each of the
    * three settings falls back to an empty string when absent.
    */
   @Override
   public String render(String recipient)
   {
     String phoneNumber = stripCharsAndReplacePrefix
                          ( recipient
                            , getConfiguration()
                              .getStringOrDefault(removeCharacters, "")
                            , getConfiguration()
                               .getStringOrDefault(replacePrefix, "")
                            , getConfiguration()
                               .getStringOrDefault(replaceWith, "")
                          );
      
                          if (SuperStorageEntity.debugMode) sentCount++;
      
      return phoneNumber;
   }

   /**
    * Drops transport and session so the next send rebuilds both from current configuration; when
    * closing fails, both are still cleared before the exception is thrown.
    */
   @Override
   public void validate()
      throws TemplateException
   {
      boolean clearSentCount;
      
      synchronized (lock)
      {
         if (transport != null)
         {
            try
            {
               transport.close();
            }
            catch (MessagingException error)
            {
               debug("Problem closing SMTP channel " + getTemplateName() + ", "
                     + error.toString(), new Object[0]);
               transport = null;
               session = null;
               throw new TemplateException("Problem closing SMTP channel", this, error);
            }
            transport = null;
         }
         session = null;
      }
      
      if (sentCount == 0) return;
      
      clearSentCount = !SuperStorageEntity.debugMode;
      SuperStorageEntity.debugMode = clearSentCount;
      
   }

   /**
    * Maps a setting key to a localized error; the only check flags password when an account is
    * given without one, and an empty map means no errors.
    */
   @Override
   public java.util.HashMap<String,String> getLocalizedMap
   (
      PluginConstants parameters
      , java.util.Locale locale
   )
   {
      java.util.HashMap<String,String> result = new java.util.HashMap<String,String>();
      
      if
      (  (null != parameters.getStringOrDefault(SmtpConfigKeys.account, null))
       && parameters.getString(SmtpConfigKeys.password, null) == null
      )
      {
         result.put
         (  SmtpConfigKeys.password, getLocalizedString
                                     (locale, SmtpErrorKeys.passwordEmptyError)
         );
      }
      
      return result;
   }
   
   @Override public String getIdentifier(){ return "SMTP"; }
   @Override public int getMajorVersion(){ return 1;}
   @Override public int getMinorVersion(){ return 20;}

   /**
    * Paired by position with getSelectIds: index 3 holds "port" here and codeTwo there, the code
    * the switches below treat as port.
    */
   @Override
   public String[] getSelectValues()
   {
      return SmtpConfigKeys.keyNames;
   }
   @Override
   protected int[] getSelectIds()
   {
      return SmtpConfigKeys.codeIds;
   }
   
   /**
    * True only for host, port, timeout, to, from and connection-timeout, whose case labels fall
    * through to one assignment; any other code gives false.
    */
   @Override
   public boolean hasSetting(String setting)
   {
      boolean result = false;
      switch (getSelectIndex(setting))
      {
         case codeOne:   // host
         case codeTwo:   // port
         case codeFive:  // timeout
         case codeEleven:
         case codeTwelve:  
         case code100:
        
        result = true;
      }
      return result;
   }

   /**
    * True only for timeout, to-personal, from-personal, connection-timeout and debug.
    */
   @Override
   public boolean removeSetting(String setting)
   {
      boolean result = false;
      switch (getSelectIndex(setting))
      {
         case codeFive:   // timeout
         case code111:  
         case code120:
         case code100:
         case code77:
         result = true;
      }
      return result;
   }

   /**
    * Minimums: 10 for port and both timeouts, 2 for password, 1 for body, 100 for the three
    * headers, 40 for start-tls, close-socket and debug, 102 for the three tabs, and 0 for
    * everything else.
    */
   @Override
   public int getMinimum(String setting)
   {
      int result = 0;
      switch (getSelectIndex(setting))
      {
         case codeOne:   // host
         case codeThree:   // account
         case codeSeven:  //remove-characters  
         case codeEight:   //replace-prefix
         case codeNine:  //replace-with
         case codeEleven:
         case codeTwelve:
         
         case code111:
         case code120:
         
         result = 0;  
         break;

         case codeFive:
         case code100:
         case codeTwo:  // port
          result = 10;  
          break;
        
         case codeThirteen: 
         case code79:
        
        result=0;
        break;

        case codeFour:
         result = 2;
         break;
        
        case codeFourteen: // body
         result = 1;
         break;
         
        case codeZero:  // connection-header
        case codeSix:  // mobile-number-header
        case codeTen:  // message-header
         result = 100;
         break;
        
        case code102:  // start-tls
         case code78: // close-socket
         case code77:
        result = 40;
        break;
         
        case codeError:  // tabs
        case codeErrorText:
        case codeErrorDetail:  
        result = 102;
        
        
      }
      return result;
   }

   /**
    * Only port gets a non-zero maximum, 65535; the explicit timeout cases return the same 0 as
    * every other setting.
    */
   @Override
   public int getMaximum(String setting)
   {
      int result = 0;
      switch (getSelectIndex(setting))
      {
         case code100:
        result = 0;   
        break;
         case codeFive:
          result = 0;
          break;
          
         case codeTwo:  // port
          result = 65535;
      }
      return result;
   }

   /**
    * 99999 for both timeouts, 65535 for port, 0 otherwise; these are separate from the 10000 and
    * 25 fallbacks that getSession and getTransport use when a setting is missing.
    */
   @Override
   public int getDefaultValue(String setting)
   {
      int result = 0;
      switch (getSelectIndex(setting))
      {
         

      case code100:   // connection-timeout
      case codeFive:  // timeout
        result = 99999; 
        break;
        
        case codeTwo:  // port
        result = 65535;
      }
      return result;
   }

   /**
    * The switch is empty, so every setting yields null.
    */
   @Override
   public String[] getPropertySelectValues(String setting)
   {
      String[] result = null;
      switch (getSelectIndex(setting))
      {
      }
      return result;
   }
}
