package com.lanlenix.core.sync;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

class Channel2Test {

    @Test
    void aSenderOverTheLimitWaitsUntilAMessageIsReceived() throws Exception {
        Channel2 channel = new Channel2();
        channel.enqueue(channel, 1, "first");
        Thread sender = new Thread(() -> channel.enqueueWithLimit(channel, 2, "second", 0));
        sender.start();
        while (sender.getState() != Thread.State.WAITING && sender.isAlive())
            Thread.sleep(10);
        assertEquals(Thread.State.WAITING, sender.getState());

        channel.waitFor(1);
        sender.join(5000);
        assertFalse(sender.isAlive());
        channel.waitFor(2);
        assertEquals("second", channel.getPayload());
    }
}
