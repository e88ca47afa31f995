/*
 * Thrown by tryReceiveAny when no message with a requested code is queued.
 */
package com.lanlenix.core.sync;

public class EmptyQueueException
   extends java.lang.Exception
{
}
