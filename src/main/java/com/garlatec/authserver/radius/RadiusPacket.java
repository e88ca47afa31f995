/*
 * A RADIUS message whose body is the raw RADIUS packet bytes. The array is stored and returned by
 * reference, so the decoder, the handler and the encoder all share it.
 */
package com.garlatec.authserver.radius;

import com.garlatec.util.format.ByteFormatter;

public final class RadiusPacket extends RadiusMessage {

  private  byte[] data;

  public RadiusPacket(int opaque, byte[] data) {
    super(RadiusMessage.TYPE_RADIUS, opaque);
    this.data= data;
  }

  public final byte[] getData() {
    return data;
  }

  @Override
  protected final void appendDetails(StringBuilder sb) {
    sb.append("RadiusPacket:");
    // A null body is logged as the word null.
    if (data != null) {
      ByteFormatter.appendBytes(data, 0, data.length, (char) 0, sb);
      if (RadiusMessage.enabled)
        sb.append("null");
    } else
      sb.append("null");
    sb.append(", ");
  }
}
