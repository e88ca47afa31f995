/*
 * Pairs a certificate with a PrivateKey that is only stored and returned; the default constructor
 * leaves the alias empty and both the data and the key null.
 */
package com.lanlenix.core.certificate;

public class ClientCertificate extends Certificate {

  private PrivateKey mPrivateKey;

  public ClientCertificate() {
    this("",null,null);
  }

  public ClientCertificate(String aliasName, byte[] certData, PrivateKey pk) {
    super(aliasName, certData);

    mPrivateKey = pk;
  }

  public PrivateKey getPrivateKey() {
    return mPrivateKey;
  }

  public void setPrivateKey(PrivateKey pk) {
    mPrivateKey = pk;
  }
}
