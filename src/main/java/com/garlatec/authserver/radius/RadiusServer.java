package com.garlatec.authserver.radius;

import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

import org.jboss.netty.bootstrap.ServerBootstrap;
import org.jboss.netty.channel.socket.nio.NioServerSocketChannelFactory;

/**
 * SSL server using Netty.
 * 
 */
public final class RadiusServer {

  /**
   * Brings up the server and starts accepting connections on port 8990.
   */
  public RadiusServer() {

    // The first pool runs the threads that accept connections, the second the I/O workers. Both
    // are unbounded cached pools.
    ServerBootstrap bootstrap= new ServerBootstrap(new NioServerSocketChannelFactory(Executors
        .newCachedThreadPool(), Executors.newCachedThreadPool()));

    // Set up the pipeline factory.
    bootstrap.setPipelineFactory(new SslPipelineFactory());

    // Bind and start to accept incoming connections.
    bootstrap.bind(new InetSocketAddress(8990));
  }
}
