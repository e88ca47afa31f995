/*
 * Names three connection events, which ALL_EVENTS repeats in declaration order.
 */
package com.lanlenix.core.storage;

enum ConnectionEvent {
   CONNECT,
   FAILOVER,
   USER_AUTHENTICATE;
   
   private static final ConnectionEvent[] ALL_EVENTS = {CONNECT, FAILOVER, USER_AUTHENTICATE};
}
