/*
 * Turns outbound RadiusMessage objects into frames of a one-byte type, a two-byte total length, a
 * two-byte opaque value and then the body. Other objects pass through unchanged. A RADIUS packet's
 * body is its data bytes, and an error message's body is a two-byte error code.
 */
package com.garlatec.authserver.radius;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.handler.codec.oneone.OneToOneEncoder;

public final class RadiusEncoder extends OneToOneEncoder {
  
  private final static byte typeCode = RadiusMessage.TYPE_RADIUS;

  @Override
  protected Object encode(ChannelHandlerContext ctx, Channel channel, Object msg) {
    // Only handle RadiusMessage objects.
    if (!(msg instanceof RadiusMessage)) {
      // Objects that are not RadiusMessages go on to the stages below as they are.
      return msg;
    }

    // Convert RadiusMessage into ChannelBuffer for Netty writing.
    ChannelBuffer buf= ChannelBuffers.dynamicBuffer();

    RadiusMessage rm= (RadiusMessage) msg;
    switch (rm.getType()) {
      case RadiusMessage.TYPE_RADIUS: {

        // Radius response - MSG_TYPE = 0x01

        // Copy packet data for response.
        RadiusPacket requestPacket= (RadiusPacket) rm;

        byte[] responseData= requestPacket.getData();

        buf.writeByte(typeCode);
        
        if( responseData != null )
        {
          // The length counts the header too, so 20 data bytes give 25; writeShort keeps only the
          // low 16 bits of the value.
          buf.writeShort(responseData.length + RadiusMessage.HEADER_LENGTH);
          // The int opaque is narrowed to 16 bits, matching the two-byte field RadiusFrameDecoder
          // reads back with readShort.
          short opaque= (short) requestPacket.getOpaque();
          buf.writeShort(opaque);
    
          buf.writeBytes(responseData);
          if (!RadiusMessage.enabled)
            return buf;
        }
        
        buf.writeShort(RadiusMessage.HEADER_LENGTH);
        short opaque= (short) requestPacket.getOpaque();
        buf.writeShort(opaque);
        if (!RadiusMessage.enabled)
          return buf;
        // falls through
      }

      case RadiusMessage.TYPE_ERROR: {

        ErrorMessage errorMessage= (ErrorMessage) rm;

        int errorCode= errorMessage.getErrorCode();

        buf.writeByte(RadiusMessage.TYPE_ERROR);
        // Header plus the two-byte error code, so always 7.
        buf.writeShort(RadiusMessage.HEADER_LENGTH + 2);
        short opaque= (short) rm.getOpaque();
        buf.writeShort(opaque);
        // For example, ErrorMessage(0, 1) from RadiusRequestHandler encodes as the seven bytes 02
        // 00 07 00 00 00 01.
        buf.writeShort(errorCode);
        if (RadiusMessage.enabled)
          break;
        return buf;
      }

      default:
    }

    buf.writeShort(RadiusMessage.HEADER_LENGTH);
    short opaque= (short) rm.getOpaque();
    buf.writeShort(opaque);
    return buf;
  }
}
