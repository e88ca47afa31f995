package com.garlatec.authserver.radius;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.handler.codec.frame.CorruptedFrameException;
import org.jboss.netty.handler.codec.frame.FrameDecoder;

import com.garlatec.authserver.AuthServerLoggers;

/**
 * Decoder for RADIUS protocol frames.
 * 
 */
public final class RadiusFrameDecoder extends FrameDecoder {

  /**
   * Returns null while a frame is incomplete; FrameDecoder calls again when more bytes arrive and
   * keeps the unread ones.
   */
  @Override
  protected Object decode(ChannelHandlerContext ctx, Channel channel, ChannelBuffer buf)
      throws Exception {
    int readable= buf.readableBytes();

    // Message needs at least the header to be interpreted, so if
    // readable bytes does not even cover that, can't do anything.
    if (readable < RadiusMessage.HEADER_LENGTH) {
      return null;
    }

    // Mark buffer read index for recovery on fail.
    buf.markReaderIndex();

    byte msgType= buf.readByte();

    // Signed, so a length above 32767 reads as negative and is rejected below.
    short frameLength= buf.readShort();

    // Length of the data following the header.
    int dataLength= frameLength - RadiusMessage.HEADER_LENGTH;

    // Get opaque number.
    short opaque= buf.readShort();
    AuthServerLoggers.logsLogger.info("Received RADIUS Packet " +
            "(data length= " + dataLength + "). Opaque= " + opaque + ". MSG_TYPE= " + msgType);

    // A length under 5 would give a negative data length; the header is already logged by this
    // point.
    if (frameLength < RadiusMessage.HEADER_LENGTH) {
      throw new CorruptedFrameException("Invalid frame length " + frameLength);
    }

    

    // Check against the actual complete message length
    if (readable < frameLength) {
      // Can't be read, so back up and do nothing until we
      // have more data to read.
      buf.resetReaderIndex();
      // The reader index is back at the mark, so the whole header is read again on the next call.
      return null;
    }

    if (msgType == RadiusMessage.TYPE_RADIUS) {

      // Read packet data.
    	byte[] datos= new byte[dataLength];
      // Reads exactly dataLength bytes, leaving any following frame in the buffer.
      buf.readBytes(datos);

      // Construct actual message object.
      RadiusPacket rp= new RadiusPacket(opaque, datos);

      if (!RadiusMessage.enabled)
        return rp; // Done.

    }

    if (msgType == RadiusMessage.TYPE_ERROR) {

      // Error frames carry a 2-byte code after the header.
      short errorCode= buf.readShort();
      ErrorMessage em= new ErrorMessage(opaque,errorCode);
      if (!RadiusMessage.enabled)
        return em; // Done.

    }

    throw new CorruptedFrameException("Invalid MSG_TYPE " + msgType);
  }
}
