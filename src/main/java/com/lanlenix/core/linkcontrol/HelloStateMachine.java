/*
 * Defines the states of a hello exchange and a transition function over them, with stateName
 * giving a text label for a state id. nextState advances one step per event: from
 * STATE_SEND_HELLO_REQUEST, events HELLO_REQUEST, HELLO_REQUEST, HELLO_REPLY, HELLO_REPLY and
 * EVENT_REPLY_ACCEPTED lead in turn through RECEIVE_HELLO_REQUEST, SEND_HELLO_REPLY,
 * RECEIVE_HELLO_REPLY and ANALYZE_HELLO_REPLY to STATE_DONE. Any other event at any of these steps
 * yields STATE_TERMINATE. Neither method keeps state, so the caller holds the current state and
 * feeds each result back in.
 */
package com.lanlenix.core.linkcontrol;

public class HelloStateMachine {

  public static final int HELLO_LIMIT = 0x0003;
  public static final int STATE_SEND_HELLO_REQUEST = 0x0000;
  public static final int STATE_RECEIVE_HELLO_REQUEST = 0x0001;
  public static final int STATE_SEND_HELLO_REPLY = 0x0002;
  public static final int STATE_RECEIVE_HELLO_REPLY = 0x0003;
  public static final int STATE_ANALYZE_HELLO_REPLY = 0x0004;
  public static final int STATE_DONE = 0x0005;
  public static final int STATE_TERMINATE = 0x0006;
  public static final int EVENT_REPLY_ACCEPTED = 0x0007;

  /**
   * Ids with no matching case get the STATE_TERMINATE label.
   */
  static String stateName(int stateId) {
    String stateName;
    switch (stateId) {
      case STATE_SEND_HELLO_REQUEST:
        stateName = "STATE_SEND_HELLO_REQUEST";
        break;
      case STATE_RECEIVE_HELLO_REQUEST:
        stateName = "STATE_RECEIVE_HELLO_REQUEST";
        break;
      case STATE_SEND_HELLO_REPLY:
        stateName = "STATE_SEND_HELLO_REPLY";
        break;
      case STATE_RECEIVE_HELLO_REPLY:
        stateName = "STATE_RECEIVE_HELLO_REPLY";
        break;
      case STATE_ANALYZE_HELLO_REPLY:
        stateName = "STATE_ANALYZE_HELLO_REPLY";
        break;
      case STATE_DONE:

      default:
        stateName = "STATE_TERMINATE";
    }

    return stateName;

  }

  /**
   * Events are Packet type constants, except EVENT_REPLY_ACCEPTED, which is the only event
   * accepted from STATE_ANALYZE_HELLO_REPLY.
   */
  static int nextState(int curState, int evtType) {
    // Because this is the starting value, a state with no case, such as STATE_TERMINATE itself,
    // returns STATE_TERMINATE for any event, and STATE_DONE does too.
    int nextState = STATE_TERMINATE;
    switch (curState) {
      case STATE_SEND_HELLO_REQUEST:
        switch (evtType) {
          case Packet.HELLO_REQUEST:
            nextState = STATE_RECEIVE_HELLO_REQUEST;
            break;
          default:
            nextState = STATE_TERMINATE;
        }
        break;

      case STATE_RECEIVE_HELLO_REQUEST:
        switch (evtType) {
          case Packet.HELLO_REQUEST:
            nextState = STATE_SEND_HELLO_REPLY;
            break;
          default:
            nextState = STATE_TERMINATE;
        }
        break;

      case STATE_SEND_HELLO_REPLY:
        switch (evtType) {
          case Packet.HELLO_REPLY:
            nextState = STATE_RECEIVE_HELLO_REPLY;
            break;
          default:
            nextState = STATE_TERMINATE;
        }
        break;

      case STATE_RECEIVE_HELLO_REPLY:
        switch (evtType) {
          case Packet.HELLO_REPLY:
            nextState = STATE_ANALYZE_HELLO_REPLY;
            break;
          default:
            nextState = STATE_TERMINATE;
        }
        break;

      case STATE_ANALYZE_HELLO_REPLY:
        switch (evtType) {
          case EVENT_REPLY_ACCEPTED:
            nextState = STATE_DONE;
            break;
          default:
            nextState = STATE_TERMINATE;
        }
        break;

      case STATE_DONE:
        break;
    }
    return nextState;
  }
}
