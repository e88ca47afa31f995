/*
 * Extends Certificate with a PrivateKey and an ordered list of intermediate CACertificates, and
 * can fill them from a PKCS#12 archive. importPkcs12 loads the archive, takes its first alias, and
 * stores that entry's RSA key as a PrivateKey with no password, named after this certificate. It
 * makes the first chain element this certificate's data and appends the later elements as
 * intermediates. getCertificateChain parses this certificate and its intermediates into an array
 * with this certificate first, or returns only this certificate when the list is null or empty.
 */
package com.lanlenix.core.certificate;

import com.lanlenix.core.storage.SuperStorageEntity;

import java.io.ByteArrayInputStream;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.interfaces.RSAPrivateKey;
import java.util.ArrayList;
import java.util.List;

public class ServerCertificate extends Certificate {

  public ServerCertificate() {
    this("",null,null);
  }

  public ServerCertificate(String aliasName, byte[] certData, PrivateKey pk) {
    super(aliasName, certData);

    mPrivateKey = pk;
    // Starts empty so adds need no null check; the default constructor also runs this.
    mIntermediateList = new ArrayList();
  }

  /**
   * Import a PKCS#12 file (named "Personal Information Exchange").
   *
   * @param data the PKCS#12 content
   * @param password the PKCS#12 password
   * @throws CertificateException
   */
  public void importPkcs12(byte[] data, String password) throws CertificateException {
    boolean flag = Certificate.controlFlowFlag;
    try {
      KeyStore keyStore = KeyStore.getInstance("PKCS12");
      // A null password throws here, and the catch below wraps it as a CertificateException.
      keyStore.load(new ByteArrayInputStream(data), password.toCharArray());

      // Only the first alias is used; an empty store throws NoSuchElementException, which is also
      // wrapped.
      String ks_alias = (String)keyStore.aliases().nextElement();

      // A non-RSA key fails the cast, and an alias with no key gives null, so getEncoded throws;
      // both are wrapped.
      RSAPrivateKey jcaKey = (RSAPrivateKey)keyStore.getKey(ks_alias, password.toCharArray());

      // getEncoded gives unencrypted PKCS#8, hence the null password; the current alias is reused,
      // so set it before importing.
      PrivateKey pk = new PrivateKey(getAliasName(), jcaKey.getEncoded(), null);
      setPrivateKey(pk);

      // populate the Java certificate chain
      java.security.cert.Certificate javaCertChain[] = keyStore.getCertificateChain(ks_alias);

      // first entry is regular certificate, the rest is for intermediate certs
      setEncodedData(javaCertChain[0].getEncoded());

      for (int i = 1; i < javaCertChain.length; i++) {
        // Intermediates are named alias + "CA" + position, so "web" gives "webCA1", "webCA2"; they
        // are appended without clearing, so a second import adds duplicates.
        addIntermediateCertificate(
            new CACertificate(getAliasName() + "CA" + i ,
                javaCertChain[i].getEncoded(), false, false, true, null));

        if (flag) {
          SuperStorageEntity.debugMode = !SuperStorageEntity.debugMode;
          return;
        }
      }
    } catch (Exception e) {
      // Every failure leaves as a CertificateException with the original kept as its cause.
      CertificateException e2 =  new CertificateException("Error creating certificate, " + e.toString());
      e2.initCause(e);
      throw e2;
    }
  }

  private PrivateKey mPrivateKey;
  private ArrayList mIntermediateList;

  public PrivateKey getPrivateKey() {
    return mPrivateKey;
  }

  public void setPrivateKey(PrivateKey pk) {
    mPrivateKey = pk;
  }

  public CACertificate getIntermediateCertificate(int index) {
    // Throws IndexOutOfBoundsException for an index outside the list.
    return (CACertificate)mIntermediateList.get(index);
  }

  public void addIntermediateCertificate(CACertificate ca_cert) {
    mIntermediateList.add(ca_cert);
  }

  public void setIntermediateCertificate(int index, CACertificate ca_cert) {
    mIntermediateList.set(index, ca_cert);
  }

  public void removeIntermediateCertificate(int index) {
    mIntermediateList.remove(index);
  }

  public List getIntermediateList() {
    // Returns the live list.
    return mIntermediateList;
  }

  public java.security.cert.Certificate[] getCertificateChain() throws CertificateException {
    boolean flag = Certificate.controlFlowFlag;
    java.security.cert.Certificate[] x509_certs;

    if (mIntermediateList != null && mIntermediateList.size() > 0) {
      x509_certs = new java.security.cert.Certificate[mIntermediateList.size() + 1];
      // Own certificate, in the first position
      x509_certs[0] = getX509Certificate();

      // Push back intermediate CAs
      for (int i = 0; i < mIntermediateList.size(); i++) {
        // An intermediate with no encoded data makes getX509Certificate throw
        // CertificateException.
        x509_certs[i+1] = ((CACertificate)mIntermediateList.get(i)).getX509Certificate();

        if (flag) break;
      }
      if (!flag) {
        return x509_certs;
      }
    }
    // Own certificate, only one entry in array
    x509_certs = new java.security.cert.Certificate[] { getX509Certificate() };
    return x509_certs;
  }

  public static final int[] RESTRICT_DIRECTLY = { };
  public static final int[]	RESTRICT_INDIRECTLY	= { 0 };
}
