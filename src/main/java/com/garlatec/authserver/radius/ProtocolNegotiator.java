/*
 * Acts as the first protocol stage on each connection, placed after the TLS handler. On connect it
 * starts the handshake and leaves the outcome to HandshakeListener. It then reads one version
 * byte, answers with the single supported version, and swaps itself in the pipeline for the RADIUS
 * decoder, encoder and request handler. A static channel group, filled by HandshakeListener and
 * emptied here on disconnect, is shared by every instance.
 */
package com.garlatec.authserver.radius;

import java.io.IOException;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelEvent;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.group.ChannelGroup;
import org.jboss.netty.channel.group.DefaultChannelGroup;
import org.jboss.netty.handler.codec.frame.FrameDecoder;
import org.jboss.netty.handler.ssl.SslHandler;

import com.garlatec.authserver.AuthServerLoggers;

public final class ProtocolNegotiator extends FrameDecoder {

  /**
   * The one version answered to every client, whatever byte it sent; switchProtocol only builds a
   * pipeline for version 1.
   */
  private final static short protocolVersion= 1;

  /**
   * Static, so connections on every pipeline share one group.
   */
  private final static ChannelGroup channels= new DefaultChannelGroup();

  @Override
  public void handleUpstream(ChannelHandlerContext ctx, ChannelEvent e)
      throws Exception {
    if (e instanceof ChannelStateEvent)
      AuthServerLoggers.logsLogger.info(e.toString());

    super.handleUpstream(ctx, e);
  }

  @Override
  public void channelConnected(final ChannelHandlerContext ctx,
      ChannelStateEvent e) {
    // The pipeline must already hold an SslHandler ahead of this stage, as SslPipelineFactory adds
    // it.
    SslHandler sslHandler= ctx.getPipeline().get(SslHandler.class);

    // Begin handshake.
    ChannelFuture handshake= sslHandler.handshake();
    // The listener decides whether the connection survives: a failed handshake closes the channel.
    handshake.addListener(new HandshakeListener(sslHandler));
  }

  @Override
  public void channelDisconnected(ChannelHandlerContext ctx,
      ChannelStateEvent e) {
    // Keeps the shared group from holding disconnected channels.
    channels.remove(e.getChannel());
  }

  @Override
  public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) {
    AuthServerLoggers.logsLogger.warn(
        "Unexpected exception from downstream.", e.getCause());
    e.getChannel().close();
  }

  @Override
  protected Object decode(ChannelHandlerContext ctx, Channel channel,
      ChannelBuffer buf) throws Exception {
    // Need to get at least the version byte before we can determine
    // protocol version to use.
    if (buf.readableBytes() < 1) {
      // Returning null makes FrameDecoder wait for more bytes and call decode again.
      return null;
    }

    // The byte is only logged, never checked: a client sending 0x03 still gets 0x01 back and the
    // version 1 pipeline.
    byte version= buf.readByte();
    AuthServerLoggers.logsLogger.info("Received version " + version);

    // Only one protocol version is supported: acknowledge it and swap
    // protocol.

    ChannelBuffer response= ChannelBuffers.dynamicBuffer();
    response.writeByte((byte) protocolVersion);
    Channels.write(channel, response);
    // Swap protocol.
    switchProtocol(ctx, protocolVersion);

    // Pass the remaining bytes upstream for someone else to handle.
    return buf.readBytes(buf.readableBytes());

  }

  private void switchProtocol(ChannelHandlerContext ctx, short version)
      throws IOException {
    ChannelPipeline pipeline= ctx.getPipeline();
    switch (version) {
    case 1:
      // Removing this stage first also frees the name "handler" that SslPipelineFactory gave it,
      // which addLast reuses below; Netty rejects duplicate names in one pipeline.
      pipeline.remove(this);
      pipeline.addLast("decoder", new RadiusFrameDecoder());
      pipeline.addLast("encoder", new RadiusEncoder());
      pipeline.addLast("handler", new RadiusRequestHandler());

      if (!RadiusMessage.enabled)
        return;
      // falls through
    default:
      throw new IOException("Unsupported protocol " + version);
    }
  }

  /**
   * Package-private so HandshakeListener can register channels after the handshake.
   */
  static ChannelGroup getChannels() {
    return channels;
  }
}
