// Stand-in for the OpenDS 2.x class of this name: a setup or installation step failed.
package org.opends.quicksetup;

import org.opends.messages.Message;

public class ApplicationException extends Exception {

  private static final long serialVersionUID = 1L;

  public ApplicationException(Message message, Throwable cause) {
    super(String.valueOf(message), cause);
  }
}
