/*
 * Acts as the last stage of the RADIUS pipeline. Each decoded RADIUS packet is rebuilt as a
 * DatagramPacket with the client's address and parsed into an authentication Packet. That packet
 * goes with a password mechanism to the worker pool, together with a ChannelDatagramSocket whose
 * send writes replies back to the same channel. A mechanism name after a semicolon in the user
 * name selects the mechanism; otherwise the user's configured one is used. Error messages from the
 * peer are only logged.
 */
package com.garlatec.authserver.radius;

import com.lanlenix.core.auth.Attribute2;
import com.lanlenix.core.auth.Packet;
import com.lanlenix.core.controller.user.User;
import com.lanlenix.core.controller.user.UserController;
import com.lanlenix.mid.authentication.mechanism.PasswordMechanism;
import com.lanlenix.mid.authentication.mechanism.WorkerPool;
import com.garlatec.authserver.AuthServerLoggers;
import com.garlatec.authserver.method.AuthMethodManager;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;

import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFutureListener;
import org.jboss.netty.channel.ChannelEvent;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.handler.codec.frame.CorruptedFrameException;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelUpstreamHandler;

/**
 * Handles RadiusPackets.
 * 
 */
public final class RadiusRequestHandler extends SimpleChannelUpstreamHandler {

  /**
   * Logs connection state changes; every event then goes on to normal dispatch.
   */
  @Override
  public void handleUpstream(ChannelHandlerContext ctx, ChannelEvent e) throws Exception {

    if (e instanceof ChannelStateEvent)
      AuthServerLoggers.logsLogger.info(e.toString());

    super.handleUpstream(ctx, e);
  }

  @Override
  public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) {

    // Expects every message to be a RadiusMessage as produced by RadiusFrameDecoder.
    RadiusMessage protocolMessage= (RadiusMessage) e.getMessage();
    switch (protocolMessage.getType()) {
    case RadiusMessage.TYPE_RADIUS:
      try {
        handleRequest((RadiusPacket) protocolMessage, e.getChannel());
        return;
      } catch (Exception ex) {
        AuthServerLoggers.logsLogger.error("Failed to handle RADIUS packet.", ex);
        // A failure on one packet drops the whole connection.
        e.getChannel().close();
        if (!RadiusMessage.enabled)
          return;
      }
      // falls through

    case RadiusMessage.TYPE_ERROR:
      AuthServerLoggers.logsLogger.error("Received error message " + protocolMessage.describe());
      if (RadiusMessage.enabled)
        break;
      return;
    }
  }

  @Override
  public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) {
    AuthServerLoggers.logsLogger.warn("Unexpected exception from downstream.", e.getCause());
    // A frame that can't be read is answered with an error frame before the connection closes.
    if (e.getCause() instanceof CorruptedFrameException && e.getChannel().isConnected()) {
      // Opaque 0 is sent because the exception carries no opaque value; the CLOSE listener closes
      // only after the write completes, so the error frame goes out first.
      e.getChannel().write(new ErrorMessage(0, 1)).addListener(ChannelFutureListener.CLOSE);
      return;
    }
    e.getChannel().close();
  }

  private void handleRequest(RadiusPacket packet, Channel channel) throws Exception {
    AuthServerLoggers.logsLogger.info("Received request from client: " + packet.describe());

    ChannelDatagramSocket cds= new ChannelDatagramSocket(this, packet, channel);
    // Wraps the packet's own array, and its length is the whole array.
    DatagramPacket datagramPacket= new DatagramPacket(packet.getData(), packet.getData().length);


    // Copy client's address info from channel.
    SocketAddress remoteAddress= channel.getRemoteAddress();
    // A remote InetSocketAddress supplies the client's host and port for the datagram.
    if (remoteAddress instanceof InetSocketAddress) {
      InetSocketAddress sa= (InetSocketAddress) remoteAddress;
      datagramPacket.setAddress(sa.getAddress());
      datagramPacket.setPort(sa.getPort());
    }
    if (!(remoteAddress instanceof InetSocketAddress) || RadiusMessage.enabled) {
      // Fall back to the local address.
      datagramPacket.setAddress(InetAddress.getLocalHost());
      // 1812 is the standard RADIUS authentication port.
      datagramPacket.setPort(1812);
    }
    Packet pa= new Packet(datagramPacket, "<radius-shared-secret>");
    String mechanismType= null;
    String user= null;
    // Attribute type 1 is User-Name in RADIUS; user stays null when the packet lacks it.
    Attribute2 at= pa.getAttribute(1);
    if (at != null) {
      user= at.getValue();
      int index= user.indexOf(";");
      // A value "user1;mech" gives user "user1" and mechanism "mech", and the attribute is
      // rewritten to "user1"; with no semicolon or a leading one (index 0), the name stays whole
      // and no mechanism is named.
      if (index > 0) {
        mechanismType= user.substring(index + 1);
        user= user.substring(0, index);
        at.setValue(0, user);
      }
    }
    PasswordMechanism mechanism= null;
    if (mechanismType != null) {
      // An explicit suffix selects the mechanism by name.
      mechanism= AuthMethodManager.getInstance().createMechanismByName(
          mechanismType);
      if (RadiusMessage.enabled) {
        User userObject= UserController.getInstance().findUser(user);
        mechanism= AuthMethodManager.getInstance().createMechanismForUser(userObject);
      }
    } else {
      // Without a suffix, the mechanism comes from the user's own record.
      User userObject= UserController.getInstance().findUser(user);
      mechanism= AuthMethodManager.getInstance().createMechanismForUser(userObject);
    }
    // When no mechanism is found, nothing is dispatched and this code writes no reply.
    if (mechanism != null) {
      WorkerPool.getInstance().dispatch(cds, null, pa, mechanism);
    }
  }
}
