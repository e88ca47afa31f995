/*
 * A PkiHandler whose three hooks do nothing, so its loop schedules no retrievals and ignores any
 * replies.
 */
package com.lanlenix.mvpnms.authentication.pki;

import com.lanlenix.core.revocation.crl.CertificateRevocationListImpl;

class NoOpPkiHandler extends PkiHandler {
 public NoOpPkiHandler(CdpInfo cdpInfo, CertificateRevocationListImpl certificate) {
  super(cdpInfo, certificate);
 }
 @Override
 protected void checkNextUpdate(CdpInfo cdpInfo, CertificateRevocationListImpl crl) {}
 @Override
 protected void handleRetrieved(Object crl, Object payload) {}
 @Override
 protected void onStart() {}
}
