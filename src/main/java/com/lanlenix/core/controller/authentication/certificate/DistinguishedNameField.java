/*
 * Links six X.509 name OIDs each to an issuer-side and a subject-side CertificateAttribute, and
 * turns a certificate's issuer or subject name into a map or a comma-separated string through
 * BouncyCastle's X509Principal. getPrincipal re-parses the encoded X500 principal for both, and
 * both require the OID and value vectors to have the same length.
 */
package com.lanlenix.core.controller.authentication.certificate;

import java.io.IOException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.jce.X509Principal;

/**
 * Maps name OIDs to the ISSUER_* and SUBJECT_* attributes; other OIDs are ignored.
 */
enum DistinguishedNameField
{
  SURNAME(
    X509Principal.SURNAME, 
    CertificateAttribute.ISSUER_SURNAME, 
    CertificateAttribute.SUBJECT_SURNAME), 
  GIVENNAME(
    X509Principal.GIVENNAME, 
    CertificateAttribute.ISSUER_GIVENNAME, 
    CertificateAttribute.SUBJECT_GIVENNAME), 
  COMMONNAME(
    X509Principal.CN, 
    CertificateAttribute.ISSUER_COMMONNAME, 
    CertificateAttribute.SUBJECT_COMMONNAME), 
  EMAILADDRESS(
    X509Principal.EmailAddress, 
    CertificateAttribute.ISSUER_EMAIL_ADDRESS, 
    CertificateAttribute.SUBJECT_EMAIL_ADDRESS), 
  COUNTRY(
    X509Principal.C, 
    CertificateAttribute.ISSUER_COUNTRY, 
    CertificateAttribute.SUBJECT_COUNTRY), 
  ORGANIZATION(
    X509Principal.O, 
    CertificateAttribute.ISSUER_ORGANIZATION, 
    CertificateAttribute.SUBJECT_ORGANIZATION);

  /**
   * oid identifies the name part; attribute is the issuer-side constant and subjectAttribute the
   * subject-side one.
   */
  private DERObjectIdentifier oid;
  private CertificateAttribute attribute;
  private CertificateAttribute subjectAttribute;

  public DERObjectIdentifier getOID()
  {
    return this.oid;
  }

  public String getOIDvalue() {
    return this.oid.getId();
  }

  public CertificateAttribute getAttribute() {
    return this.attribute;
  }

  public String getAttributeName() {
    return this.attribute.getName();
  }

  public String getSubjectAttributeName() {
    return this.subjectAttribute.getName();
  }

  /**
   * Returns null for an OID outside the six constants.
   */
  public static DistinguishedNameField get(DERObjectIdentifier oid)
  {
    for (DistinguishedNameField fd : values())
    {
      if (fd.oid.equals(oid)) {
        return fd;
      }
    }
    return null;
  }

  /**
   * Compares against the issuer-side attribute only, so a SUBJECT_* constant, or any constant
   * without a name field, returns null.
   */
  public static DistinguishedNameField get(CertificateAttribute attribute) {
    for (DistinguishedNameField fd : values())
    {
      if (fd.getAttribute().equals(attribute)) {
        return fd;
      }
    }
    return null;
  }

  /**
   * Pairs OIDs and values by position. A name part whose OID has no constant is skipped, and when
   * an OID occurs twice, as with two common names, the later value replaces the earlier one in the
   * map.
   */
  static HashMap<DistinguishedNameField, String> toAttributeMap(X509Certificate source, boolean issuer) throws IOException
  {
    X509Principal p = getPrincipal(source, issuer);
    HashMap map = new HashMap();

    DERObjectIdentifier oid = null;
    String value = null;
    DistinguishedNameField field = null;

    Vector oids = p.getOIDs();
    Vector values = p.getValues();
    if (oids.size() != values.size()) {
      throw new IllegalArgumentException("Unmatched certificate contents!");
    }
    Iterator oidIterator = oids.iterator();
    for (Iterator valIterator = values.iterator(); (oidIterator.hasNext()) && (valIterator
      .hasNext()); ) {
      oid = (DERObjectIdentifier)oidIterator.next();
      value = (String)valIterator.next();
      field = get(oid);
      if (field == null)
      {
        continue;
      }

      map.put(field, value);
    }
    return map;
  }

  /**
   * Walks the name parts from last to first, with i and j counting down together, joining
   * SYMBOL=value with a comma and space. For OIDs C, O, CN with values XX, Org, Name the result is
   * CN=Name, O=Org, C=XX. An OID missing from X509Name.DefaultSymbols is written with the text
   * null as its symbol.
   */
  static String toDistinguishedString(X509Certificate subject, boolean issuer) throws IOException {
    StringBuilder sb = new StringBuilder();
    X509Principal p = getPrincipal(subject, issuer);

    DERObjectIdentifier oid = null;
    String value = null;
    String commonName = null;

    Vector oids = p.getOIDs();
    Vector values = p.getValues();
    if (oids.size() != values.size()) {
      throw new IllegalArgumentException("Unmatched certificate contents!");
    }
    int i = oids.size() - 1; for (int j = values.size() - 1; i >= 0; j--) {
      oid = (DERObjectIdentifier)oids.get(i);
      commonName = (String)X509Name.DefaultSymbols.get(oid);
      value = (String)values.get(j);
      sb.append(commonName).append("=").append(value);
      if (i > 0) {
        sb.append(", ");
      }
      i--;
    }

    return sb.toString();
  }

  /**
   * Reads the issuer name, or the subject name when issuer is false.
   */
  private static X509Principal getPrincipal(X509Certificate subject, boolean issuer) throws IOException
  {
    return new X509Principal((issuer ? subject
      .getIssuerX500Principal() : subject.getSubjectX500Principal()).getEncoded());
  }

  private DistinguishedNameField(DERObjectIdentifier oid, CertificateAttribute attribute, CertificateAttribute subjectAttribute)
  {
    this.oid = oid;
    this.attribute = attribute;
    this.subjectAttribute = subjectAttribute;
  }
}
