package com.lanlenix.core.http.auth;

import java.io.IOException;
import java.io.InputStream;
import java.security.cert.X509Certificate;

import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.util.encoding.base64.Base64Codec;

import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HeaderElement;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.NTCredentials;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.protocol.Protocol;

/**
 * This class uses the Apache httpclient API to fetch a test URL with HTTP
 * authentication.
 */
public class HttpAuthenticator
{
  private static final int MODE_BASIC = 0;
  private static final int MODE_NTLM = 1;
  private static final int MODE_NTLM_RETRY = 2;
  private static final int MODE_DIGEST = 3;

  private static CoreLogger logger = new CoreLogger();
  private static Object lock = new Object();
  private static boolean loggingConfigured = false;
  static int trace;

  public HttpAuthenticator ()
  {
    disableCommonsLogging();
  }

  /**
   * The lock and flag ensure the system property is set only once, however many instances or
   * createClient calls there are.
   */
  private static void disableCommonsLogging()
  {
    synchronized (lock)
      {
        if (! loggingConfigured)
          {
            loggingConfigured = true;
            logger.log.debug("Set the HTTPClient logging parameter once.");
            System.setProperty ("org.apache.commons.logging.Log", 
              "org.apache.commons.logging.impl.NoOpLog");
          }
      }
  }

  /**
   * Fetch a URL. Full URL consists of host name and path.
   * <p>
   * Clients must trap any exceptions that may occur.
   * @param host host name and optionally IP address
   * @param port a port number
   * @param timeout operation timeout in milliseconds
   * @param url the URL to be tested
   * @param useSsl SSL flag
   * @param cert the server certificate: optional, may be null
   * @return always true
   * @throws IOException any I/O exception
   */
  public boolean fetchUrl (String host, int port, int timeout, 
      String url, boolean useSsl, X509Certificate cert)
  throws IOException
  {
    final HttpClient client;

    client = createClient(host, port, timeout, useSsl, cert);

    final GetMethod method = new GetMethod(url);

    client.executeMethod(method);

    return true;
  }

  public boolean authenticateBasic (String host, int port, String url, 
      int timeout, boolean useSsl, X509Certificate cert, String username, 
      String password)
  throws IOException, Exception
  {
    Credentials defaultCredentials;

    logger.log.info("Host: " + host + " Port: " + port + " URL: " + url);
    defaultCredentials = new UsernamePasswordCredentials(username, password);

    return authenticate(MODE_BASIC, host, port, url, timeout, useSsl, cert, 
        defaultCredentials);
  }

  public boolean authenticateNtlm (String host, int port, String url, 
      int timeout, boolean useSsl, X509Certificate cert, String username, 
      String password, String domain, boolean NTLMv2)
  throws IOException, Exception
  {
    Credentials defaultCredentials;

    logger.log.info("Host: " + host + " Port: " + port + " URL: " + url + " Domain: "
        + domain);
    defaultCredentials = new NTCredentials(username, password, host, domain);

    int mode = NTLMv2 ? MODE_NTLM_RETRY : MODE_NTLM;

    return authenticate(mode, host, port, url, timeout, useSsl, cert, 
        defaultCredentials);
  }

  private boolean authenticate(int mode, String host, int port, String url, 
      int timeout, boolean useSsl, X509Certificate cert, 
      Credentials defaultCredentials)
  throws IOException, Exception
  {
    final HttpClient client;
    final GetMethod method; 

    client = createClient(host, port, timeout, useSsl, cert); 

    // The probe runs first without credentials. It throws unless the server answers 401 and offers
    // the scheme that matches the mode.
    probeChallenge(mode, client, url);

    //-- register the credentials for this host...
    client.getState().setCredentials(null, host, defaultCredentials);
 
    int statusCode = 0; 
    // The challenge probe and this request use separate GetMethod instances; only this one carries
    // the Authorization header for the final status.
    method = new GetMethod(url);

    switch (mode)
      {
        case MODE_NTLM_RETRY:
        case MODE_NTLM: {
          logger.log.debug("NTLM (URL path: {0})", new Object[]{url});

          //-- the NTLM handshake is performed manually
          method.setDoAuthentication (false);
  
          Header ntlmHeader;
          NTCredentials cred;
  
          cred = (NTCredentials) defaultCredentials;
  
          ntlmHeader = new Header ("Authorization", 
              "NTLM " + NtlmMessageCodec.encodeType1Message(cred.getDomain()));
  
          method.addRequestHeader (ntlmHeader);
  
          int status;
  
          try 
            {
              status = client.executeMethod (method);
            } 
          catch (IOException error)
            {
              logger.log.error("Error when performing HTTP request. {0}.", new Object[]{error});
              method.releaseConnection();
  
              throw error;
            }
  
          try 
            {
              // A 401 is the expected reply here, because it carries the server's Type 2
              // challenge; any other status ends the handshake with an exception.
              if (status != HttpStatus.SC_UNAUTHORIZED)
                {
                  logger.log.debug("Did not receive 401 when expecting NTLM Type 2.");
                  method.releaseConnection();
                  throw new Exception("Did not receive 401 when expecting " +
                      "NTLM Type 2.");
                }
            } 
          catch (IOException error)
            {
              throw error;
            }
  
          Header ntlmChallenge = method.getResponseHeader("WWW-Authenticate");
          logger.log.debug("NTLM Type2 Header: {0}.", ntlmChallenge);
  
          String value;
  
          value = ntlmChallenge.getValue();
  
          try 
            {
              // A non-NTLM challenge header leads to an exception here; a missing header fails
              // even earlier, because getValue is called on null.
              if (! value.startsWith("NTLM "))
                {
                  logger.log.debug("Did not receive NTLM Type 2 header.");
                  method.releaseConnection();
                  throw new Exception ("Did not receive NTLM Type 2 header.");
                }
            } 
          catch (IOException error)
            {
              throw error;
            }

          //-- strip the "NTLM " prefix
          value = value.substring(5);
  
          InputStream  bodyStream = method.getResponseBodyAsStream();
  
          //-- drain the response body
          try 
            {
              while (bodyStream.read () >= 0) ;
            } 
          catch (IOException error)
            {
              throw error;
            }
  
          GetMethod type3Method = new GetMethod(url);    //-- new instance
  
          String ntlmType3Response;
  
          // MODE_NTLM_RETRY, chosen when the NTLMv2 flag is set, is what makes the last argument
          // true.
          ntlmType3Response = NtlmMessageCodec.encodeType3Message(
              cred.getDomain(), cred.getUserName(), cred.getPassword(),
              value, (mode == MODE_NTLM_RETRY));
  
          logger.log.debug("NTLM Type3 length: {0}.", 
              new Integer(ntlmType3Response.length()));

          type3Method.addRequestHeader (new Header ("Authorization", 
                "NTLM " + ntlmType3Response));
  
          try 
            {
              statusCode = client.executeMethod (type3Method);
            } 
          catch (IOException error)
            {
              logger.log.error("Error when performing HTTP request. {0}.", new Object[]{error});
              // Both methods are released here because the first one is still held after the Type
              // 2 exchange.
              method.releaseConnection();
              type3Method.releaseConnection();
  
              throw error;
            }

          type3Method.releaseConnection();

          break;
        }
        case MODE_BASIC: {
          logger.log.debug("BASIC (URL path: {0})", new Object[]{url});

          Header cHeader;
          UsernamePasswordCredentials cred;

          cred = (UsernamePasswordCredentials) defaultCredentials;

          // For user "a" and password "b" this gives "a:b", which is Base64 encoded and sent
          // preemptively without waiting for the server to challenge.
          String responseString = new String(cred.getUserName() + ":" + cred.getPassword());
  
          // getBytes() uses the platform default charset, so non-ASCII credentials encode
          // differently from one platform to another.
          responseString = Base64Codec.encode(responseString.getBytes());
  
          cHeader = new Header ("Authorization", "Basic " + responseString);
  
          method.addRequestHeader (cHeader);
  
          try 
            {
              statusCode = client.executeMethod(method);
            } 
          catch (IOException error)
            {
              logger.log.error("Error when performing HTTP request. {0}.", new Object[]{error});
              method.releaseConnection();

              throw error;
            }

          break;
        }
        case MODE_DIGEST: {
          //-- not implemented
          logger.log.debug("DIGEST (URL path: {0})", new Object[]{url}); 
          break;
        }
        default: {
          logger.log.debug("UNKNOWN (URL path: {0})", new Object[]{url}); 
          break;
        }
      }
 
    // Every case ends here, so the first method is released once on the normal path; the Type 3
    // method was already released inside its case.
    method.releaseConnection();

    logger.log.debug("Received status code: {0}.", new Integer(statusCode));
 
    // Only a 200 counts as success. Digest and unknown modes leave statusCode at 0 and so always
    // return false.
    return ((statusCode == HttpStatus.SC_OK) ? true : false);
  }

  private void probeChallenge(int mode, HttpClient client, String url)
  throws Exception
  {
    GetMethod method;
    int statusCode;
    Header authHeader;

    method = new GetMethod(url);
    statusCode = client.executeMethod(method);

    authHeader = method.getResponseHeader("www-authenticate");

    // Other modes, such as MODE_DIGEST, skip the challenge check, so the probe response is not
    // released for them.
    switch (mode)
      {
        case MODE_NTLM_RETRY:
        case MODE_NTLM: {
          checkChallenge(method, statusCode, authHeader, "NTLM");
          break;
        }
        case MODE_BASIC: {
          checkChallenge(method, statusCode, authHeader, "BASIC");
          break;
        }
      }

    return;
  }

  private void checkChallenge(GetMethod method, int statusCode, 
      Header authHeader, String authChallengeName)
  throws Exception, HttpException
  {
    try
      {
        // Each exit path below releases the connection before leaving, so any new return or throw
        // must release it too.
        if (statusCode != HttpStatus.SC_UNAUTHORIZED)
          {
            //-- !! careful when adding new return or throw statements...
            method.releaseConnection();
            throw new Exception("Received no initial 401 HTTP response. " +
                "Received HTTP response: " + statusCode);
          }
      } 
    catch (Exception error)
      {
        throw error;
      }

    try 
      {
        if (authHeader == null)
          {
            //-- !! careful when adding new return or throw statements...
            method.releaseConnection();
            throw new Exception("Received no initial " + authChallengeName + 
                " challenge. Missing www-authenticate header.");
          }
      } 
    catch (Exception error)
      {
        throw error;
      }

    HeaderElement[] headerElements;
    int i = 0, length = 0;

    headerElements = authHeader.getValues();

    for (i = 0, length = headerElements.length; i < length; i++)
      {
        try
          {
            // The scheme name is matched case-insensitively anywhere in the element text, so for
            // "BASIC" a header element such as "Basic realm=x" matches.
            if (headerElements[i].toString().toLowerCase().indexOf(
                  authChallengeName.toLowerCase()) != -1)
              {
                logger.log.info("Found " + authChallengeName + " challenge. ");
                //-- leave immediately the scope and terminate the loop
                method.releaseConnection();
                return;
              }
          } 
        catch (Exception error)
          {
            throw error;
          }
      }

    //-- !! careful when adding new return or throw statements...
    method.releaseConnection();
    throw new Exception ("Received no initial " + authChallengeName + 
        " challenge. Found no www-authenticate header for this method.");
  }

  public static HttpClient createClient(String host, int port, 
      int timeout, boolean useSsl, X509Certificate cert)
  {
    HttpClient client;

    // A static caller that never builds an instance still switches commons logging to NoOpLog
    // first.
    disableCommonsLogging();

    logger.log.debug("Host: {0} Port: {1} Timeout: {2}", 
        new Object[]{host, new Integer(port), new Integer(timeout)});

    client = new HttpClient();

    if (useSsl)
      {
        logger.log.info("SSL ON");

        if (cert != null)
          {
            logger.log.debug("Subject DN: {0}", new Object[]{cert.getSubjectX500Principal()});
          }

        Protocol authHttps;

        // The socket factory receives cert, which may be null; the port is also the protocol's
        // default port.
        authHttps = new Protocol("https", new SslSocketFactory(cert), port);

        client.getHostConfiguration().setHost(host, port, authHttps);
      }
    else
      {
        logger.log.info("SSL OFF");
        client.getHostConfiguration().setHost(host, port);
      }

    // The same millisecond timeout applies to every request made through this client.
    client.setTimeout(timeout);

    return client;
  }

  public String placeholderResult(String host, int port, 
      String url, int timeout, boolean useSsl, String cert)
  {
    return "";
  }
}
