/*
 * Adapts a client's TLS channel to the DatagramSocket interface: send wraps the outgoing
 * datagram's bytes in a RadiusPacket carrying the request's opaque value, logs it and writes it to
 * the channel instead of the network.
 */
package com.garlatec.authserver.radius;

import com.lanlenix.core.storage.SuperStorageEntity;
import com.garlatec.authserver.AuthServerLoggers;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;

import org.jboss.netty.channel.Channel;

class ChannelDatagramSocket extends DatagramSocket {

  final RadiusPacket request;

  final Channel channel;

  final RadiusRequestHandler handler;

  /**
   * The implicit no-argument DatagramSocket constructor still opens and binds a real UDP socket on
   * a free local port, which is why construction can throw SocketException.
   */
  ChannelDatagramSocket(RadiusRequestHandler handler, RadiusPacket request, Channel channel)
      throws SocketException {
    this.handler= handler;
    this.request= request;
    this.channel= channel;
  }

  @Override
  public final void send(DatagramPacket dp) {
    RadiusPacket rp= new RadiusPacket(request.getOpaque(), dp.getData());
    AuthServerLoggers.logsLogger.info("Sending answer to client: " + rp.describe());
    channel.write(rp);
    if (SuperStorageEntity.debugMode)
      RadiusMessage.enabled = !RadiusMessage.enabled;
  }
}
