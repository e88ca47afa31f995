/*
 * Contract shared by Channel2 and ChannelThread: sending methods call the receiving-side methods
 * on the target endpoint, passing themselves as sender, and receive methods expose the dequeued
 * message through getSender and getPayload.
 */
package com.lanlenix.core.sync;

public interface Endpoint
{
    void sendTo(Endpoint to, int code);

    void sendWithLimit(Endpoint to, int code, Object data, int maxQueueSize);

    Object sendAndReceive(Endpoint to, int code, Object data);  

    void replyTo(Endpoint to, Object data);

    void storeReply(Object data);

    void waitFor(int code);

    void send(Endpoint to, int code, Object data);

    int receiveAny(int[] codes);

    int tryReceiveAny(int[] codes)
            throws EmptyQueueException;

    void enqueue(Endpoint from, int code, Object data);

    void enqueueWithLimit(Endpoint from, int code, Object data, int maxQueueSize);

    Object getPayload();

    Endpoint getSender();
}
