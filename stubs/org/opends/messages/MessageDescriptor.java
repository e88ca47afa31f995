// Stand-in for the OpenDS 2.x class of this name: a message template; Arg0 takes no argument.
package org.opends.messages;

public class MessageDescriptor {

  protected final String format;

  MessageDescriptor(String format) {
    this.format = format;
  }

  public static final class Arg0 extends MessageDescriptor {

    Arg0(String format) {
      super(format);
    }

    public Message get() {
      return Message.raw(format);
    }
  }
}
