/*
 * Builds each new connection's pipeline: a server-side TLS handler that requires a client
 * certificate, then ProtocolNegotiator, which later swaps itself for the RADIUS stages. The
 * SSLContext is built from the shared key and trust managers on the first call and then reused for
 * later connections.
 */
package com.garlatec.authserver.radius;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;

import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.handler.ssl.SslHandler;

import com.garlatec.authserver.AuthServerLoggers;
import com.garlatec.net.NetSecurity;

public final class SslPipelineFactory implements ChannelPipelineFactory {

  /**
   * Null until the first pipeline is built, then reused.
   */
  private SSLContext sslContext;

  
  public ChannelPipeline getPipeline() {
    ChannelPipeline pipeline= Channels.pipeline();

    // Add SSL handler to make endpoint authentication possible.
    try {
      SSLContext context= getSslContext();
      SSLEngine engine= context.createSSLEngine();
      engine.setEnableSessionCreation(true);
      engine.setEnabledCipherSuites(NetSecurity.CIPHER_SUITES);
      engine.setUseClientMode(false);
      engine.setWantClientAuth(true);
      // setNeedClientAuth(true) overrides the wanted setting, so a handshake without a client
      // certificate fails, and HandshakeListener then logs it and closes the channel.
      engine.setNeedClientAuth(true);

      // Added first so every later stage handles decrypted bytes.
      pipeline.addLast("ssl", new SslHandler(engine));

    } catch (Exception e) {
      AuthServerLoggers.logsLogger.error("Failed to initialize SSL Engine",e);
      // Rethrowing stops a connection from getting a pipeline without TLS.
      throw new IllegalStateException("Failed to initialize SSL Engine", e);
    }

    // Add protocol negotiator. The only thing that comes over
    // the wire before version negotiation is complete is the version
    // itself.
    pipeline.addLast("handler", new ProtocolNegotiator());
    return pipeline;
  }

  private SSLContext getSslContext() throws Exception {
    if (sslContext == null) {
      KeyManager[] kms= NetSecurity.getInstance().getKeyStoreManager().getKeyManagerFactory().getKeyManagers();

      sslContext= SSLContext.getInstance("TLSv1");
      // The trust managers decide which client certificates are accepted; a null SecureRandom lets
      // the provider use its default source.
      sslContext.init(kms, NetSecurity.getInstance().getTrustStoreManager().getTrustManagerFactory().getTrustManagers(),
          null);
    }
    return sslContext;
  }
 
}
