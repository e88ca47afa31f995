/*
 * Carries an integer error code with the opaque value; RadiusEncoder writes the code as a two-byte
 * field after the five-byte header.
 */
package com.garlatec.authserver.radius;

public final class ErrorMessage extends RadiusMessage {
  
  private final int errorCode;

  public ErrorMessage(int opaque, int errorCode) {
    super(TYPE_ERROR, opaque);
    this.errorCode= errorCode;
  }

  public final int getErrorCode() {
    return errorCode;
  }

  @Override
  protected final void appendDetails(StringBuilder sb) {
    sb.append("Error Code: ").append(errorCode).append(", ");
  }
}
