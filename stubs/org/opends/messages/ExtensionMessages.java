// Stand-in for the OpenDS 2.x class of this name: the extension messages the callers use.
package org.opends.messages;

public final class ExtensionMessages {

  public static final MessageDescriptor.Arg0 INFO_FILE_KEYMANAGER_DESCRIPTION_FILE =
      new MessageDescriptor.Arg0("Path of the file holding the key store, relative to the server root");

  private ExtensionMessages() {
  }
}
