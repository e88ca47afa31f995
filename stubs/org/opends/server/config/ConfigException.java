// Stand-in for the OpenDS 2.x class of this name: a configuration cannot be read or applied.
package org.opends.server.config;

import org.opends.messages.Message;

public class ConfigException extends Exception {

  private static final long serialVersionUID = 1L;

  public ConfigException(Message message) {
    super(String.valueOf(message));
  }

  public ConfigException(Message message, Throwable cause) {
    super(String.valueOf(message), cause);
  }
}
