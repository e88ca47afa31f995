// Stand-in for the OpenDS 2.x class of this name: the setup messages the callers use.
package org.opends.messages;

public final class QuickSetupMessages {

  public static final MessageDescriptor.Arg0 INFO_SUMMARY_INSTALL_NOT_STARTED =
      new MessageDescriptor.Arg0("Installation not started");

  private QuickSetupMessages() {
  }
}
