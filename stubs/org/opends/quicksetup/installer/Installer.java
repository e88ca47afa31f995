// Stand-in for the OpenDS 2.x class of this name: the base of the directory server installers.
// Subclasses give the instance path; the self-signed key store goes to config/keystore under it.
package org.opends.quicksetup.installer;

import java.security.SecureRandom;

import org.opends.quicksetup.util.PlainTextProgressMessageFormatter;
import org.opends.quicksetup.util.Utils;

public abstract class Installer {

  private static final String PIN_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

  private PlainTextProgressMessageFormatter formatter;
  private String selfSignedCertificatePwd;

  protected Installer() {
  }

  public abstract String getInstancePath();

  public void setProgressMessageFormatter(PlainTextProgressMessageFormatter formatter) {
    this.formatter = formatter;
  }

  protected String getSelfSignedKeystorePath() {
    return Utils.getPath(Utils.getPath(getInstancePath(), "config"), "keystore");
  }

  /** A random 20-character password, made once per installer. */
  protected synchronized String getSelfSignedCertificatePwd() {
    if (selfSignedCertificatePwd == null) {
      SecureRandom random = new SecureRandom();
      StringBuilder sb = new StringBuilder();
      for (int i = 0; i < 20; i++) {
        sb.append(PIN_CHARS.charAt(random.nextInt(PIN_CHARS.length())));
      }
      selfSignedCertificatePwd = sb.toString();
    }
    return selfSignedCertificatePwd;
  }
}
