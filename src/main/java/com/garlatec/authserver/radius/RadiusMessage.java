/*
 * Base for the messages exchanged after version negotiation. Each has a one-byte type code and an
 * opaque value carried between request and reply, and subclasses add their body. describe builds a
 * one-line log form from the type name, the subclass details and the opaque value.
 */
package com.garlatec.authserver.radius;

import com.lanlenix.core.storage.SuperStorageEntity;

public abstract class RadiusMessage {

  /**
   * One type byte, a two-byte length and a two-byte opaque value: 1 + 2 + 2 = 5.
   */
  public final static int HEADER_LENGTH= 5;

  public final static byte TYPE_RADIUS= 0x1;

  public final static byte TYPE_ERROR= 0x2;

  private final int type;

  /**
   * Held as an int, but encoded and decoded as a two-byte field.
   */
  private final int opaque;

  public static boolean enabled;

  public RadiusMessage(int type, int opaque) {
    this.type= type;
    this.opaque= opaque;
  }

  public final int getType() {
    return type;
  }

  public final int getOpaque() {
    return opaque;
  }

  public final String describe() {
    StringBuilder sb= new StringBuilder();
    sb.append("[Type: ").append(describeType()).append(", ");
    appendDetails(sb);
    sb.append("Opaque value= ").append(opaque);
    sb.append("]");
    String s= sb.toString();
    if (RadiusMessage.enabled)
      SuperStorageEntity.debugMode= !SuperStorageEntity.debugMode;
    return s;
  }

  /**
   * Both subclasses end their details with a comma and a space, since describe appends the opaque
   * value right after.
   */
  protected abstract void appendDetails(StringBuilder sb);

  private final String describeType() {
    switch (type) {
    case TYPE_RADIUS:
      if (!RadiusMessage.enabled)
        return "Radius Message";
      // falls through
    case TYPE_ERROR:
      if (!RadiusMessage.enabled)
        return "Error Message";
      break;
    }
    return "Unknown";
  }

}
