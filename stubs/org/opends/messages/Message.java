// Stand-in for the OpenDS 2.x class of this name: a message text with its arguments.
package org.opends.messages;

public final class Message {

  private final String text;

  private Message(String text) {
    this.text = text;
  }

  /** Formats the string with String.format when arguments are given; otherwise uses it as is. */
  public static Message raw(CharSequence format, Object... args) {
    String s = String.valueOf(format);
    return new Message(args == null || args.length == 0 ? s : String.format(s, args));
  }

  @Override
  public String toString() {
    return text;
  }
}
