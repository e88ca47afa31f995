package com.garlatec.h2a.log.logserver;

import java.rmi.Remote;

/**
 * Remote service the log server reaches the node through; it is registered in the node's
 * registries.
 */
public final class LogServerClient implements Remote {
}
