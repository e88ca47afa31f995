/*
 * Holds a private key's alias, encoded bytes and optional password as a storage entity, and builds
 * an RSAPrivateKey on demand, caching it in a transient field. getRSAPrivateKey strips PEM armor
 * as Certificate does, using a PRIVATE KEY----- footer, then parseRSAPrivateKey reads PKCS#8
 * bytes, first running decryptEncryptedKey on an EncryptedPrivateKeyInfo when a password is set.
 * getNames reports the encrypted field names. setEncodedData clears the cached key.
 */
package com.lanlenix.core.certificate;

import com.lanlenix.core.util.MessageBundle;
import com.lanlenix.core.util.encoding.base64.Base64Codec;
import com.lanlenix.core.storage.SuperStorageEntity;
import com.lanlenix.core.storage.NameProvider;
import com.lanlenix.core.storage.StorageException2;

import java.io.IOException;
import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.cert.CertificateException;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.EncryptedPrivateKeyInfo;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class PrivateKey extends SuperStorageEntity implements NameProvider {
  private static final long serialVersionUID = -8450854936620334926L;

  private String mAliasName;
  private String mPassword;
  private transient RSAPrivateKey mRSAKey;

  private boolean mBase64PemFormat = false;

  /**
   * The names of this class's password and data fields, returned by getNames for selector 0.
   */
  private final transient String[] mSharedEncryptedFields = {"mPassword", "mEncodedData"};
  private final transient String[] mInternalEncryptedFields = { };

  private final transient MessageBundle messages;

  private byte[] mEncodedData;

  private static final String PEM_BEGIN_MARKER = "-----BEGIN ";
  private static final String PEM_END_MARKER = "-----END ";
  private static final String PEM_KEY_FOOTER = "PRIVATE KEY-----";

  public PrivateKey() {
    this("", null, null);
  }

  public PrivateKey(String aliasName, byte[] encodedData, String password) {
    boolean flag = Certificate.controlFlowFlag;
    messages = MessageBundle.getBundle(getClass().getClassLoader(), CertificateMessages.PACKAGE_NAME);

    mEncodedData = encodedData;
    mPassword = password;
    mRSAKey = null;

    setAliasName(aliasName);

    if (SuperStorageEntity.debugMode) {
      Certificate.controlFlowFlag = !flag;
    }
  }

  public String getAliasName() {
    return mAliasName;
  }

  public void setAliasName(String aliasName) {
    mAliasName = aliasName;
    setEntityName(aliasName);
  }

  /**
   * Returns the stored key password; getPassword is overridden to return the type code instead.
   */
  public String getPassword2() {
    return mPassword;
  }

  public void setPassword(String password) {
    mPassword = password;
  }

  public byte[] getEncodedData() {
    return mEncodedData;
  }

  public void setEncodedData(byte[] encodedData) {
    mEncodedData = encodedData;
    mRSAKey = null;
  }

  @Override
  public String getPassword() {
    // Returns TYPE_CODE, not the key password; use getPassword2 for that.
    return TYPE_CODE;
  }

  // Nothing to do.
  public void onLoaded() {
  }

  @Override
  public String[] getNames(int fieldsRequired) {
    // Selector 0 gives the shared list, 1 the empty internal list, any other value null.
    switch (fieldsRequired) {
      case 0:
        return mSharedEncryptedFields;
      case 1:
        return mInternalEncryptedFields;
      default:
        return null;
    }
  }

  public RSAPrivateKey getRSAPrivateKey() throws IOException, GeneralSecurityException, StorageException2 {
    // CertificateException is a GeneralSecurityException, which fits the declared throws.
    if (mEncodedData == null)
      throw new CertificateException(messages.getString(CertificateMessages.PRIVATE_KEY_UNINITIALIZED_KEY));

    if (mRSAKey == null) {
      // Replaces stored PEM text with the decoded bytes, as Certificate does.
      mEncodedData = decodePemBody(mEncodedData);
      // A failure leaves mRSAKey null, so a later call tries again.
      mRSAKey = parseRSAPrivateKey(mEncodedData, mPassword);
    }

    return mRSAKey;
  }

  private byte[] decodePemBody(byte[] encodedData) {
    String inputStrPEM = new String(encodedData);

    int beginIndex = inputStrPEM.indexOf(PEM_BEGIN_MARKER);
    int endIndex = inputStrPEM.indexOf(PEM_END_MARKER);
    int contentIndex = inputStrPEM.indexOf(PEM_KEY_FOOTER);

    // The footer also matches inside "ENCRYPTED PRIVATE KEY-----", so both armor forms are
    // decoded.
    if(beginIndex == -1 || endIndex == -1 || contentIndex == -1 || beginIndex >= endIndex || contentIndex + PEM_KEY_FOOTER.length() >= endIndex) {
      return encodedData;
    }

    contentIndex += PEM_KEY_FOOTER.length();
    String certBodybase64Str = inputStrPEM.substring(contentIndex, endIndex);
    certBodybase64Str = certBodybase64Str.replaceAll("\n", "");
    certBodybase64Str = certBodybase64Str.replaceAll("\r", "");

    return Base64Codec.decode(certBodybase64Str);
  }

  private RSAPrivateKey parseRSAPrivateKey(byte[] encodedData, String password)
      throws IOException, GeneralSecurityException {

    // Null means the bytes are plain PKCS#8; an empty string still goes through decryption.
    if (password != null) {
      encodedData = decryptEncryptedKey(encodedData, password);
    }

    PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(encodedData);
    KeyFactory keyFactory = KeyFactory.getInstance("RSA");
    // Non-RSA key data makes generatePrivate throw.
    return (RSAPrivateKey) keyFactory.generatePrivate(keySpec);
  }

  private byte[] decryptEncryptedKey(byte[] encryptedKey, String password)
      throws IOException, GeneralSecurityException {
    AlgorithmParameters params;
    String algorithm;
    boolean useLegacyASN1Parser;

    String javaVersion = System.getProperty("java.version");
    // Runtime 1.5 and runtimes from 9 on, whose version string has no "1." prefix, read the
    // algorithm and parameters from the key structure. Older ones take the fixed byte-offset path
    // below.
    useLegacyASN1Parser = javaVersion.startsWith("1.5") || !javaVersion.startsWith("1.");

    EncryptedPrivateKeyInfo ki = new EncryptedPrivateKeyInfo(encryptedKey);

    if (useLegacyASN1Parser == true) {
      algorithm = ki.getAlgName();
      params = ki.getAlgParameters();

      // Null here means the provider could not read the parameters.
      if (params == null) {
        throw new GeneralSecurityException("The private key algorithm parameters are empty, the algorithm is probably not supported.");
      }
      // A PBES2 key names its key derivation and cipher in its parameters, for example
      // PBEWithHmacSHA256AndAES_256.
      if (algorithm.equals("PBES2")) {
        algorithm = params.toString();
      }

    } else {
      // Encoded algorithm parameters start at offset 17; the length byte excludes the two header bytes
      if (encryptedKey.length < 19) {
        throw new GeneralSecurityException("The private key algorithm parameters are malformed.");
      }
      // Byte 18 is the parameter length; adding 2 keeps the tag and length bytes, so a length of
      // 14 copies 16 bytes starting at offset 17.
      int saltLength = encryptedKey[18] & 0x0ff;

      saltLength += 2;
      // Rejects a length that would run past the array end.
      if (saltLength > encryptedKey.length - 17) {
        throw new GeneralSecurityException("The private key algorithm parameters are malformed.");
      }
      byte[] salt = new byte[saltLength];
      System.arraycopy(encryptedKey, 17, salt, 0, salt.length);

      algorithm = "PBEWithMD5AndDES";
      params = AlgorithmParameters.getInstance(algorithm);
      // init(byte[]) parses the encoded parameter structure, which is why the header bytes were
      // kept.
      params.init(salt);
    }

    // Decrypting the PKCS8 EncryptedPrivateKeyInfo
    PBEKeySpec keySpec = new PBEKeySpec(password.toCharArray());

    SecretKeyFactory skf = SecretKeyFactory.getInstance(algorithm);
    Key key = skf.generateSecret(keySpec);

    // The cipher is named by the derived key's algorithm and uses the parameters chosen above.
    Cipher cipher = Cipher.getInstance(key.getAlgorithm());
    cipher.init(Cipher.DECRYPT_MODE, key, params);

    // A wrong password or damaged data fails here with a GeneralSecurityException.
    byte[] encoding = cipher.doFinal(ki.getEncryptedData());

    return encoding;
  }

  public static final int[] RESTRICT_DIRECTLY = { };
  public static final int[] RESTRICT_INDIRECTLY = { 0 };

  private static final String TYPE_CODE = "10";

  public boolean isBase64PemFormat() {
    return mBase64PemFormat;
  }

  public void setBase64PemFormat(boolean base64PemFormat) {
    mBase64PemFormat = base64PemFormat;
  }
}
