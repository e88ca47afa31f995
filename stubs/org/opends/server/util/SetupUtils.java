// Stand-in for the OpenDS 2.x class of this name: port checks and certificate export used at setup.
package org.opends.server.util;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.security.KeyStoreException;
import java.security.cert.Certificate;

public final class SetupUtils {

  private SetupUtils() {
  }

  /** Writes the certificate of the alias, DER encoded, to the file at path. */
  public static void exportCertificate(CertificateManager certManager, String alias, String path) throws Exception {
    Certificate certificate = certManager.getCertificate(alias);
    if (certificate == null) {
      throw new KeyStoreException("No certificate with alias " + alias);
    }
    try (OutputStream out = new FileOutputStream(path)) {
      out.write(certificate.getEncoded());
    }
  }

  /** True when the port is in range and a server socket can bind to it now. */
  public static boolean canUseAsPort(int port) {
    if (port < 1 || port > 65535) {
      return false;
    }
    try (ServerSocket socket = new ServerSocket()) {
      socket.setReuseAddress(true);
      socket.bind(new InetSocketAddress(port));
      return true;
    } catch (IOException e) {
      return false;
    }
  }

  /** Ports below 1024 need privileges, except on Windows. */
  public static boolean isPriviledgedPort(int port) {
    return port < 1024 && !System.getProperty("os.name", "").toLowerCase().startsWith("windows");
  }
}
