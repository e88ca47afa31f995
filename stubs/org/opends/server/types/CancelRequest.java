// Stand-in for the OpenDS 2.x class of this name: a request to cancel an operation, with a reason.
package org.opends.server.types;

import org.opends.messages.Message;

public final class CancelRequest {

  private final boolean notifyOriginalRequestor;
  private final Message reason;

  public CancelRequest(boolean notifyOriginalRequestor, Message reason) {
    this.notifyOriginalRequestor = notifyOriginalRequestor;
    this.reason = reason;
  }
}
