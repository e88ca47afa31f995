// Stand-in for the OpenDS 2.x class of this name: the server or a tool cannot be initialized.
package org.opends.server.types;

import org.opends.messages.Message;

public class InitializationException extends Exception {

  private static final long serialVersionUID = 1L;

  public InitializationException(Message message) {
    super(String.valueOf(message));
  }

  public InitializationException(Message message, Throwable cause) {
    super(String.valueOf(message), cause);
  }
}
