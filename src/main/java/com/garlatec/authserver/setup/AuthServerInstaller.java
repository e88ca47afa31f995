/*
 * Provides a base for setting up the authentication server's embedded OpenDJ on top of the
 * quicksetup Installer. It pins the installation path to AuthServerConfiguration.installDir and
 * resolves the installation lazily as an AuthServerInstallation. Tool output goes to the
 * configuration logger through two LogOutputStreams. run, getRatio and getSummary do no installer
 * work, and subclasses supply authenticate and the two readiness checks. createKeyStore installs a
 * PEM key and certificate into OpenDJ's keystore and truststore, and runReplication drives the
 * replication CLI with the same log streams.
 */
package com.garlatec.authserver.setup;

import com.garlatec.auth.domain.AuthenticationData;
import com.garlatec.authserver.AuthServerLoggers;
import com.garlatec.authserver.conf.AuthServerConfiguration;
import com.garlatec.util.Numbers;
import com.garlatec.util.io.FileUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.List;

import org.apache.catalina.LifecycleException;
import org.bouncycastle.openssl.PEMReader;
import org.opends.messages.Message;
import org.opends.messages.QuickSetupMessages;
import org.opends.quicksetup.Installation;
import org.opends.quicksetup.ProgressStep;
import org.opends.quicksetup.installer.Installer;
import org.opends.quicksetup.util.PlainTextProgressMessageFormatter;
import org.opends.quicksetup.util.Utils;
import org.opends.server.config.ConfigException;
import org.opends.server.tools.dsreplication.ReplicationCliMain;
import org.opends.server.util.CertificateManager;

public abstract class AuthServerInstaller extends Installer {
  
  protected static final String ADMIN_USER = "admin";
  
  protected static final String PASSWORD = "password";
 
  protected static final String TRUSTSTORE_DIR = "truststore";
  
  protected static final String KEYSTORE_DIR = "keystore";
  
  private final AuthServerConfiguration config;
  private Installation installation;
  /**
   * outLog logs at error level and errLog at info level. getOutStream returns errLog and
   * getErrStream returns outLog, so standard output becomes info lines and error output becomes
   * error lines.
   */
  private final LogOutputStream outLog = new LogOutputStream(AuthServerLoggers.configurationLogger, true);
  private final LogOutputStream errLog = new LogOutputStream(AuthServerLoggers.configurationLogger, false);
 
  public AuthServerInstaller( final AuthServerConfiguration config ) {
    super();
    this.config = config;
    setProgressMessageFormatter(new PlainTextProgressMessageFormatter());
  }
  
  public final Installation getInstallation() {
    // The installation is created on the first call and reused afterwards.
    if(installation==null) {
      installation = new AuthServerInstallation();
    }
    return installation;
  }
  
  protected final OutputStream getOutStream() {
    return errLog;
  }
  
  protected final OutputStream getErrStream() {
    return outLog;
  }

  public final String getInstallationPath() {
    return AuthServerConfiguration.installDir;
  }

  public final String getInstancePath() {
    return Utils.getInstancePathFromInstallPath(getInstallationPath());
  }

  public abstract boolean authenticate(AuthenticationData request) throws Exception;
  
  protected abstract boolean isServerReady();

  protected abstract boolean isReady();
  
  protected AuthServerConfiguration getConfiguration() {
    return this.config;
  }
  
  protected final void createKeyStore( final com.garlatec.h2a.mgtserver.security.EncryptedData privateKey,
                                       final com.garlatec.h2a.mgtserver.security.EncryptedData certificate) throws Exception {
    
    try {
      // If either input is null, the method returns without touching any keystore, truststore or
      // pin file.
      if (privateKey == null || certificate == null) {
        return;
      }

      // Define the directory where we are going to put all our keystores.
      final String keyStoreDir = Utils.getPath(getInstancePath(), "config");

      final String keyStorePath;
      final String trustStoreDir = Utils.getPath(keyStoreDir, "truststore");

      // Theses 2 values are used to create a standalone keyStore and the
      // associated trustStore
      final String serverCertAlias = "server-cert";
      final String keyStorePwd;

      // An existing pin file supplies the keystore password, trimmed of surrounding whitespace,
      // and the keystore at the same path is overwritten below. Otherwise any old keystore and
      // truststore directory are deleted, a new password comes from getSelfSignedCertificatePwd,
      // and it is written to the pin file so later runs reuse it.
      final File pinFileShared = new File(Utils.getPath(keyStoreDir, "keystore.pin"));
      if (pinFileShared.exists()) {
        final FileInputStream fis = new FileInputStream(pinFileShared);
        final byte[] buffer = new byte[fis.available()];
        fis.read(buffer);
        fis.close();

        keyStorePwd = new String(buffer).trim();
        keyStorePath = getSelfSignedKeystorePath();
      } else {

        final File keyStoreFile = new File(getSelfSignedKeystorePath());
        try {
          if (keyStoreFile.exists()) {
            // Delete the existing keyStore file
            keyStoreFile.delete();

            // Delete the existing truststore directory.
            new File(trustStoreDir).delete();
          }
        } catch (Exception e) {
          throw e;
        }

        keyStorePwd = getSelfSignedCertificatePwd();

        //expose generated pin file
        final FileOutputStream fos = new FileOutputStream(pinFileShared);
        fos.write(keyStorePwd.getBytes());
        fos.close();

        keyStorePath = getSelfSignedKeystorePath();
      }

      try {
        final char[] keyStorePassword = keyStorePwd.toCharArray();

        // The private key PEM must decode to a KeyPair and the certificate PEM to an
        // X509Certificate. Any parse, cast or store failure is wrapped in LifecycleException.
        final PEMReader r = new PEMReader(new StringReader(privateKey.getDecryptedData()));
        final KeyPair keyPair = (KeyPair) r.readObject();
        final PrivateKey privateKeyObj = keyPair.getPrivate();          
        
        final PEMReader readerCert = new PEMReader(new StringReader(certificate.getDecryptedData()));
        final X509Certificate certObj = (X509Certificate) readerCert.readObject();
        
        // An empty JKS store is loaded, and its single entry "server-cert" holds the key with a
        // one-certificate chain. The store password also protects the key.
        final KeyStore keyStore = KeyStore.getInstance("JKS");
        Certificate[] certChain = new Certificate[] { certObj };
        
        keyStore.load(null, keyStorePassword);
        keyStore.setKeyEntry(serverCertAlias, privateKeyObj, keyStorePassword, certChain);          
        keyStore.store(new FileOutputStream(keyStorePath), keyStorePassword);

      } catch (Exception e) {
        throw new LifecycleException(
            "Failed to delete and re-create the KeyStore.", e);
      }

      // Create or attach to the truststore that holds the certificates in use.
      final CertificateManager certificateManager = new CertificateManager(trustStoreDir, "JKS",
          keyStorePwd);
      // Remove an existing entry with this alias.
      try {
        if (certificateManager.aliasInUse(serverCertAlias)) {
          certificateManager.removeCertificate(serverCertAlias);
        }
      } catch (Exception e) {
        throw e;
      }
      
      // Add the certificate to the trust store.
      final Certificate cert = CertificateFactory.getInstance("X509").generateCertificate(new ByteArrayInputStream(certificate.getDecryptedData().getBytes()));
      final File tempFile = FileUtils.createTempFile("export", ".cert", "cert");
      final FileOutputStream fos = new FileOutputStream(tempFile);
      fos.write(cert.getEncoded());
      fos.close();        
      certificateManager.addCertificate(serverCertAlias, tempFile);
      tempFile.delete();
      
    } catch (Exception e) {
      throw e;
    }
  } 
 
  /**
   * run does nothing and getRatio reports 0 for every step, so this installer shows no progress of
   * its own.
   */
  public final void run() {
    //NOTING_TO_DO
  }

  public final Integer getRatio(ProgressStep step) {
    return Numbers.valueOf(0);
  }

  public Message getSummary(ProgressStep step) {
    return QuickSetupMessages.INFO_SUMMARY_INSTALL_NOT_STARTED.get();
  }
  
  /**
   * Runs ReplicationCliMain with the given arguments.
   */
  protected final void runReplication(final List<String> arguments) throws ConfigException {
    try {
      // errLog (info) and outLog (error) are passed as the tool's two streams, and any nonzero
      // exit code becomes a ConfigException.
      final int exitCode = ReplicationCliMain.mainCLI(arguments.toArray(new String[arguments.size()]), false, errLog, outLog, null);
      if (exitCode != 0) {
        throw new ConfigException(Message.raw("Failed to invoke ReplicationCliMain.", new Object[0]));
      }
    } catch (ConfigException ex) {
      throw ex;
    }
  }
}
