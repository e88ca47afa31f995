/*
 * Runs once the TLS handshake future completes. On success it logs details of the peer's first
 * certificate and registers the channel in the group that ProtocolNegotiator shares. On failure it
 * logs the cause and closes the channel.
 */
package com.garlatec.authserver.radius;

import com.garlatec.authserver.AuthServerLoggers;
import com.garlatec.h2a.certificates.CertificateInfo;
import com.garlatec.net.securesocket.CertificateUtils;

import javax.net.ssl.SSLSession;

import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelFutureListener;
import org.jboss.netty.handler.ssl.SslHandler;

final class HandshakeListener implements ChannelFutureListener {

  private final SslHandler sslHandler;

  HandshakeListener(SslHandler sslHandler) {
    this.sslHandler= sslHandler;
  }

  @Override
  public void operationComplete(ChannelFuture future) {
    // Get the SSL session.
    SSLSession session= sslHandler.getEngine().getSession();

    // Check for errors.
    if (future.isSuccess()) {
      try {
        // Index 0 of the peer chain is the client's own certificate; if reading or decoding it
        // throws, the catch below only logs and registration still happens.
        byte[] cb= session.getPeerCertificates()[0].getEncoded();
        CertificateInfo ci= CertificateUtils.getInfo(CertificateUtils.decode(cb));
        if (ci != null)
          AuthServerLoggers.logsLogger.info("Received certificate from: "+ci);

      } catch (Exception e) {
        AuthServerLoggers.logsLogger.error("Failed to read engine certificate",e);
      }
      
      // Registering only after a successful handshake keeps unauthenticated channels out of the
      // group; ProtocolNegotiator removes them again on disconnect.
      ProtocolNegotiator.getChannels().add(future.getChannel());

      if (!RadiusMessage.enabled)
        return;
    }
    AuthServerLoggers.logsLogger.error("Engine authentication failed.",future.getCause());

    future.getChannel().close();
  }
}
