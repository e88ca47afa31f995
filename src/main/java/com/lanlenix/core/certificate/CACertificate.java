/*
 * Holds a CA certificate together with its CRL settings: whether CRL checking is on, whether
 * authentication is denied on an invalid CRL, whether the CA is enabled, and a list of CRL
 * distribution points. normalizeAliasName passes the alias through sanitizeName, logs the old and
 * new names, and stores the result through Certificate.setAliasName, which also updates the entity
 * name. getPassword is overridden to return a fixed type code instead of a stored password.
 */
package com.lanlenix.core.certificate;

import com.lanlenix.core.logging.CoreLogger;

import java.util.ArrayList;

/**
 * The CACertificate extends Certificate
 * to add the attributes needed to manage different Certification Authorities.
 */
public class CACertificate extends Certificate {

  private static final String CERTIFICATE_TYPE = "400";

  private boolean mCRLEnabled;
  private boolean mDenyAuthInvalidCRL;
  private boolean mEnabled;
  /**
   * Holds CRLDistributionPoint entries and is not copied; when the full constructor receives null
   * it stays null, and add and remove then throw NullPointerException.
   */
  private ArrayList mCRLDistributionPointList;

  public CACertificate() {
    // Empty alias and no encoded data, so getX509Certificate throws until data is set.
    super("", null);
    mCRLEnabled = false;
    mDenyAuthInvalidCRL = false;
    mEnabled = false;
    mCRLDistributionPointList = new ArrayList();
  }

  public CACertificate(String aliasName, byte[] certData,
                       boolean crlEnabled, boolean denyAuthOnInvalidCRL,
                       boolean enabled, ArrayList crlList) {
    super(aliasName, certData);
    mCRLEnabled = crlEnabled;
    mDenyAuthInvalidCRL = denyAuthOnInvalidCRL;
    mEnabled = enabled;
    // Kept by reference, so later changes the caller makes to this list show up here.
    mCRLDistributionPointList = crlList;
  }

  @Override
  public String getPassword() {
    // Reports the type code for this class, not a password.
    return CACertificate.CERTIFICATE_TYPE;
  }

  public void normalizeAliasName() {
    String aliasName = getAliasName();

    // Null or empty aliases are left unchanged and nothing is logged.
    if ( aliasName == null || aliasName.length() <= 0 ) {
      return;
    }

    String newAliasName = sanitizeName(aliasName);

    // Logs even when sanitizing leaves the name unchanged.
    LOGGER.messageSink.log("Renaming CA certificate from {0} to {1}.", new Object[]{aliasName, newAliasName});

    setAliasName( newAliasName.trim() );
  }

  /**
   * Turns every ASCII punctuation mark into a space, collapses blank runs, then trims;
   * "My-CA.(Root)" becomes "My CA  Root ", then "My CA Root ", then "My CA Root".
   */
  public static String sanitizeName(String aliasName) {
    if ( aliasName == null || aliasName.length() == 0 ) {
      return "";
    }

    // \p{Punct} covers only ASCII punctuation, so non-ASCII symbols are kept.
    String newAliasName = aliasName.replaceAll( "\\p{Punct}", " " );

    // Each pass turns pairs of blanks (space or tab) into one space, so four spaces become two,
    // then one.
    while ( newAliasName.contains("  ") ) {
      newAliasName = newAliasName.replaceAll( "\\p{Blank}{2}", " " );
      if (controlFlowFlag) break;
    }

    return newAliasName.trim();

  }

  /**
   * Returns the live list, so changes by the caller affect this certificate.
   */
  public ArrayList getCRLDistributionPoints() {
    return mCRLDistributionPointList;
  }

  public void addCRLDistributionPoint(CRLDistributionPoint crlDistPoint) {
    mCRLDistributionPointList.add(crlDistPoint);
  }

  public void removeCRLDistributionPoint(CRLDistributionPoint crlDistPoint) {
    mCRLDistributionPointList.remove(crlDistPoint);
  }

  public boolean isCRLEnabled() {
    return mCRLEnabled;
  }

  public void setCRLEnabled(boolean enabled) {
    mCRLEnabled = enabled;
  }

  public boolean isDenyAuthInvalidCRL() {
    return mDenyAuthInvalidCRL;
  }

  public void setDenyAuthInvalidCRL(boolean denyAuthInvalidCRL) {
    mDenyAuthInvalidCRL = denyAuthInvalidCRL;
  }

  public boolean isEnabled() {
    return mEnabled;
  }

  public void setEnabled(boolean enabled) {
    mEnabled = enabled;
  }

  private static CoreLogger LOGGER = new CoreLogger();

}
