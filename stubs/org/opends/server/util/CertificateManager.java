// Stand-in for the OpenDS 2.x class of this name: manages the certificates of one Java KeyStore
// file (path, type such as JKS, PIN). The file is created on the first change.
package org.opends.server.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

public final class CertificateManager {

  private final File keyStoreFile;
  private final String keyStoreType;
  private final char[] pin;

  public CertificateManager(String keyStorePath, String keyStoreType, String keyStorePIN) {
    this.keyStoreFile = new File(keyStorePath);
    this.keyStoreType = keyStoreType;
    this.pin = keyStorePIN == null ? null : keyStorePIN.toCharArray();
  }

  public boolean aliasInUse(String alias) throws KeyStoreException {
    return load().containsAlias(alias);
  }

  public void removeCertificate(String alias) throws KeyStoreException {
    KeyStore keyStore = load();
    if (!keyStore.containsAlias(alias)) {
      throw new KeyStoreException("No certificate with alias " + alias + " in " + keyStoreFile);
    }
    keyStore.deleteEntry(alias);
    store(keyStore);
  }

  /** Adds the certificate read from the file (DER or PEM) as a trusted certificate entry. */
  public void addCertificate(String alias, File certificateFile) throws KeyStoreException {
    KeyStore keyStore = load();
    if (keyStore.containsAlias(alias)) {
      throw new KeyStoreException("Alias " + alias + " is already in use in " + keyStoreFile);
    }
    try (InputStream in = new FileInputStream(certificateFile)) {
      keyStore.setCertificateEntry(alias, CertificateFactory.getInstance("X.509").generateCertificate(in));
    } catch (KeyStoreException e) {
      throw e;
    } catch (Exception e) {
      throw new KeyStoreException("Cannot read the certificate " + certificateFile, e);
    }
    store(keyStore);
  }

  /** Returns null when there is no certificate with this alias. */
  public Certificate getCertificate(String alias) throws KeyStoreException {
    return load().getCertificate(alias);
  }

  private KeyStore load() throws KeyStoreException {
    KeyStore keyStore = KeyStore.getInstance(keyStoreType);
    try {
      if (keyStoreFile.exists()) {
        try (InputStream in = new FileInputStream(keyStoreFile)) {
          keyStore.load(in, pin);
        }
      } else {
        keyStore.load(null, pin);
      }
    } catch (Exception e) {
      throw new KeyStoreException("Cannot load the key store " + keyStoreFile, e);
    }
    return keyStore;
  }

  private void store(KeyStore keyStore) throws KeyStoreException {
    try (OutputStream out = new FileOutputStream(keyStoreFile)) {
      keyStore.store(out, pin);
    } catch (KeyStoreException e) {
      throw e;
    } catch (Exception e) {
      throw new KeyStoreException("Cannot write the key store " + keyStoreFile, e);
    }
  }
}
