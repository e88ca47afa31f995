/*
 * Holds a state id, a ByteValue handler, a timeout and an options Vector, all set once in the
 * constructor and read through getters; getOptions returns the stored Vector itself, so callers
 * share it.
 */
package com.lanlenix.core.linkcontrol;

import java.util.Vector;

public class StateEntry {
  private int stateId;
  private ByteValue handler;
  private int timeout;
  private Vector options;

  public StateEntry(int argStateId, ByteValue argHandler, int argTimeout,
                    Vector argOptions) {
    stateId = argStateId;
    handler = argHandler;
    timeout = argTimeout;
    options = argOptions;
  }

  public int getStateId() {
    return stateId;
  }

  public ByteValue getHandler() {
    return handler;
  }

  public int getTimeout() {
    return timeout;
  }

  public Vector getOptions() {
    return options;
  }
}
