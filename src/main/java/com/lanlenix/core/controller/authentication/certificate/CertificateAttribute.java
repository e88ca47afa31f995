/*
 * Lists certificate attributes, each with the dotted key under which its value is stored, for
 * example Certificate.Issuer.CommonName.
 */
package com.lanlenix.core.controller.authentication.certificate;

public enum CertificateAttribute
{
  SERIALNUMBER("Certificate.SerialNumber"), 
  ISSUER("Certificate.Issuer"), 
  ISSUER_COMMONNAME("Certificate.Issuer.CommonName"), 
  ISSUER_GIVENNAME("Certificate.Issuer.GivenName"), 
  ISSUER_SURNAME("Certificate.Issuer.Surname"), 
  ISSUER_ORGANIZATION("Certificate.Issuer.OrganizationName"), 
  ISSUER_COUNTRY("Certificate.Issuer.CountryName"), 
  ISSUER_EMAIL_ADDRESS("Certificate.Issuer.EmailAddress"), 
  SUBJECT("Certificate.Subject"), 
  SUBJECT_COMMONNAME("Certificate.Subject.CommonName"), 
  SUBJECT_GIVENNAME("Certificate.Subject.GivenName"), 
  SUBJECT_SURNAME("Certificate.Subject.Surname"), 
  SUBJECT_SERIALNUMBER("Certificate.Subject.SerialNumber"), 
  SUBJECT_ORGANIZATION("Certificate.Subject.OrganizationName"), 
  SUBJECT_COUNTRY("Certificate.Subject.CountryName"), 
  SUBJECT_EMAIL_ADDRESS("Certificate.Subject.EmailAddress"), 
  CA_SERIALNUMBER("CA.Certificate.SerialNumber");

  private String attributeName;

  /**
   * Returns the dotted key, which CertificateSessionStore uses as the session entry key.
   */
  public String getName()
  {
    return this.attributeName;
  }

  /**
   * Matches the constant's name, such as ISSUER_COMMONNAME in any letter case, not the dotted key;
   * "Certificate.Issuer.CommonName" therefore returns null, as does any unmatched or null name.
   */
  public static CertificateAttribute get(String name)
  {
    for (CertificateAttribute c : values()) {
      if (c.toString().equalsIgnoreCase(name)) {
        return c;
      }
    }
    return null;
  }

  private CertificateAttribute(String name) {
    this.attributeName = name;
  }
}
