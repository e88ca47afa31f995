/*
 * Stores a certificate alias and its encoded bytes as a storage entity and builds an
 * X509Certificate from those bytes on demand, caching it in a transient field. getX509Certificate
 * first strips PEM armor: when BEGIN, END and a CERTIFICATE----- footer appear in a valid order,
 * the Base64 text between the footer and END is decoded; otherwise the bytes go to
 * CertificateFactory as they are. setEncodedData clears the cache so the next call parses again.
 */
package com.lanlenix.core.certificate;

import com.lanlenix.core.util.MessageBundle;
import com.lanlenix.core.util.encoding.base64.Base64Codec;
import com.lanlenix.core.storage.SuperStorageEntity;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class Certificate extends SuperStorageEntity {

  private String mAliasName;
  private byte[] mEncodedData;
  /**
   * Parsed form, not stored; null means the bytes have not been parsed yet.
   */
  private transient X509Certificate mX509Certificate;

  private final transient MessageBundle messages;

  private static final String PEM_BEGIN_MARKER = "-----BEGIN ";
  private static final String PEM_END_MARKER = "-----END ";
  private static final String PEM_CERTIFICATE_FOOTER = "CERTIFICATE-----";

  // Shared flag consulted by loop exits in the certificate classes
  public static boolean controlFlowFlag;

  public Certificate() {
    this("", null);
  }

  public Certificate(String aliasName, byte[] encodedData) {
    // Bundle for this package, used for exception text.
    messages = MessageBundle.getBundle(getClass().getClassLoader(), CertificateMessages.PACKAGE_NAME);

    mEncodedData = encodedData;
    mX509Certificate = null;

    // Goes through the setter so the entity name matches the alias.
    setAliasName(aliasName);
  }

  public String getAliasName() {
    return mAliasName;
  }

  public void setAliasName(String aliasName) {
    mAliasName = aliasName;
    setEntityName(aliasName);
  }

  public byte[] getEncodedData() {
    return mEncodedData;
  }

  public void setEncodedData(byte[] encodedData) {
    mEncodedData = encodedData;
    // Drops the cached parse so the next getX509Certificate reflects the new bytes.
    mX509Certificate = null;
  }

  public X509Certificate getX509Certificate() throws CertificateException {
    // Null data leaves nothing to parse, so this fails with the uninitialized message.
    if (mEncodedData == null)
      throw new CertificateException(messages.getString(CertificateMessages.CERT_UNINITIALIZED_KEY));

    if (mX509Certificate == null) {
      // Replaces the stored bytes with the decoded body, so after the first parse getEncodedData
      // returns the DER bytes rather than the PEM text.
      mEncodedData = decodePemBody(mEncodedData);
      CertificateFactory cf = CertificateFactory.getInstance("X.509");
      ByteArrayInputStream bis = new ByteArrayInputStream(mEncodedData);
      // Throws CertificateException on bad data; the cache then stays null, so a later call tries
      // again.
      mX509Certificate = (X509Certificate) cf.generateCertificate(bis);
    }

    return mX509Certificate;
  }

  @Override
  public String toString() {
    return mAliasName;
  }

  private byte[] decodePemBody(byte[] encodedData) {
    // Decoded with the platform default charset, which covers the ASCII text of PEM.
    String inputStrPEM = new String(encodedData);

    int beginIndex = inputStrPEM.indexOf(PEM_BEGIN_MARKER);
    int endIndex = inputStrPEM.indexOf(PEM_END_MARKER);
    int contentIndex = inputStrPEM.indexOf(PEM_CERTIFICATE_FOOTER);


    // indexOf finds the first footer, the one ending the BEGIN line; for "-----BEGIN
    // CERTIFICATE-----" the footer sits at 11 and ends at 27, before END, so decoding goes ahead.
    if(beginIndex == -1 || endIndex == -1 || contentIndex == -1 || beginIndex >= endIndex || contentIndex + PEM_CERTIFICATE_FOOTER.length() >= endIndex) {
      return encodedData;
    }

    contentIndex += PEM_CERTIFICATE_FOOTER.length();
    String certBodybase64Str = inputStrPEM.substring(contentIndex, endIndex);
    // Only line breaks are removed; any other whitespace reaches the decoder.
    certBodybase64Str = certBodybase64Str.replaceAll("\n", "");
    certBodybase64Str = certBodybase64Str.replaceAll("\r", "");

    return Base64Codec.decode(certBodybase64Str);
  }
}
