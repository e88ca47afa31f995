/*
 * Copies attributes of a client X.509 certificate into a session resource under
 * "client_certificate" and reads them back as a map of strings. Writing builds one KeyValueList in
 * a fixed order: serial numbers and the full issuer and subject names, then issuer name parts
 * under Certificate.Issuer.* keys, then subject name parts under Certificate.Subject.* keys. Both
 * directions acquire a manager from SessionManager and hand it back in a finally block.
 */
package com.lanlenix.core.controller.authentication.certificate;

import com.lanlenix.core.linkcontrol.ByteValue;
import com.lanlenix.core.linkcontrol.KeyValuePair;
import com.lanlenix.core.linkcontrol.KeyValueList;
import com.lanlenix.core.session.Session2;
import com.lanlenix.core.session.SessionException;
import com.lanlenix.core.session.SessionAccessException;
import com.lanlenix.core.session.SessionManager;
import com.lanlenix.core.session.SessionManager2;

import java.io.IOException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class CertificateSessionStore
{
  public static final String CERTIFICATE_SESSION_KEY = "client_certificate";

  /**
   * Stores the subject's name parts under their Certificate.Subject.* keys; parts whose OID has no
   * DistinguishedNameField constant were already dropped by toAttributeMap.
   */
  private static void addParsedAttributes(X509Certificate cert, KeyValueList kvlist)
    throws IOException
  {
    HashMap map = DistinguishedNameField.toAttributeMap(cert, false);

    for (DistinguishedNameField attribute : (Set<DistinguishedNameField>) map.keySet())
    {
      String key = attribute.getSubjectAttributeName();
      String value = (String)map.get(attribute);
      if ((key == null) || (value == null))
      {
        continue;
      }

      kvlist.addEntry(new KeyValuePair(new ByteValue(key), new ByteValue(value)));
    }
  }

  /**
   * Same as addParsedAttributes but for the issuer name, using the Certificate.Issuer.* keys.
   */
  private static void addPrincipalAttributes(X509Certificate cert, KeyValueList kvlist)
    throws IOException
  {
    HashMap fields = DistinguishedNameField.toAttributeMap(cert, true);
    for (DistinguishedNameField fieldToAdd : (Set<DistinguishedNameField>) fields.keySet()) {
      String key = fieldToAdd.getAttributeName();
      String value = (String)fields.get(fieldToAdd);
      if ((value == null) || (key == null))
      {
        continue;
      }

      kvlist.addEntry(new KeyValuePair(
        new ByteValue(key), new ByteValue(value)));
    }
  }

  /**
   * A null caCert is allowed and only leaves out the CA serial entry; a session that cannot be
   * checked out raises SessionAccessException.
   */
  public static void writeCertificateToSession(String sessionKey, X509Certificate clientCert, X509Certificate caCert)
    throws SessionAccessException, IOException
  {
    if (sessionKey == null) {
      throw new IllegalArgumentException(
        "Failed to write to session, session key is unassigned!");
    }
    if (clientCert == null) {
      throw new IllegalArgumentException(
        "Failed to write to session, client certificate is unassigned!");
    }

    Session2 sess = null;
    // The manager acquired here is returned in the finally block whether or not the write
    // succeeds, and a checked-out session is released before it.
    SessionManager2 mgr = SessionManager.getInstance().acquireManager();
    try
    {
      sess = mgr.checkOutSession(sessionKey);
      if (sess == null) {
        throw new SessionAccessException(
          "Failed to write to session, checkout session failed!");
      }

      KeyValueList kvlist = new KeyValueList();
      addCertificateFields(clientCert, caCert, kvlist);
      addPrincipalAttributes(clientCert, kvlist);
      addParsedAttributes(clientCert, kvlist);
      if (kvlist.iterator().hasNext())
        sess.putResource("client_certificate", kvlist);
    }
    finally
    {
      if (sess != null) {
        mgr.releaseSession(sess);
      }
      SessionManager.getInstance().releaseManager(mgr);
    }
  }

  private static void addCertificateFields(X509Certificate clientCert, X509Certificate caCert, KeyValueList kvlist)
    throws IOException
  {
    // Only the four constants with a case below get a value here; the others stay null and are
    // skipped, since their values come from the name-part methods.
    for (CertificateAttribute certAttrib : CertificateAttribute.values())
    {
      String value = null;
      switch (certAttrib) {
      case SERIALNUMBER:
        // Serial numbers are written as lower-case hex padded to an even length: serial 4095 gives
        // fff, stored as 0fff, while 255 gives ff unchanged.
        String val = clientCert.getSerialNumber().toString(16);
        if (val.length() % 2 != 0) {
          val = "0" + val;
        }
        value = val;
        break;
      case ISSUER:
        value = ("" + DistinguishedNameField.toDistinguishedString(clientCert, true));
        break;
      case SUBJECT:
        value = ("" + DistinguishedNameField.toDistinguishedString(clientCert, false));
        break;
      case CA_SERIALNUMBER:
        if (caCert != null) {
          String val1 = caCert.getSerialNumber().toString(16);
          if (val1.length() % 2 != 0)
            val1 = "0" + val1;
          value = val1;
        }break;
      }
      if (value != null)
        kvlist.addEntry(new KeyValuePair(new ByteValue(certAttrib.getName().toString()), new ByteValue(value)));
    }
  }

  /**
   * Returns an empty map when the session has no certificate resource; pairs with a null key or
   * value are skipped, and a repeated key keeps its last value.
   */
  public static HashMap<String, String> readCertificateFromSession(String sessionKey)
    throws SessionException
  {
    if (sessionKey == null) {
      throw new IllegalArgumentException(
        "Failed to read certificate attributes from session, session key is unassigned!");
    }

    Session2 sess = null;
    KeyValueList kvlist = null;
    SessionManager2 mgr = SessionManager.getInstance().acquireManager();
    try
    {
      // Uses getSession rather than checkOutSession, and the finally block releases only the
      // manager.
      sess = mgr.getSession(sessionKey);
      if (sess == null) {
        throw new SessionException(
          "Failed to read certificate attributes from session, lookup session failed!");
      }

      kvlist = sess.getResource("client_certificate");
      HashMap mapVals = new HashMap();
      if (kvlist == null) {
        return mapVals;
      }

      Iterator pairs = kvlist.iterator();
      while (pairs.hasNext()) {
        KeyValuePair pair = (KeyValuePair)pairs.next();
        if ((pair.getKey() == null) || (pair.getValue() == null))
        {
          continue;
        }

        String key = pair.getKey().toString();
        String value = pair.getValue().toString();
        mapVals.put(key, value);
      }

      return mapVals;
    }
    finally
    {
      SessionManager.getInstance().releaseManager(mgr);
    }
  }
}
